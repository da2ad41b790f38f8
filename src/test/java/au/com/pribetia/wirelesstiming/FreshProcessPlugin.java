package au.com.pribetia.wirelesstiming;

import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric plugin (listed in META-INF/services): before each test's application is created, drops
 * what a new process on a phone would not have, the default EventBus (StarterApplication installs its
 * own and fails if one exists), ACRA's reporter and JobIntentService's enqueuers (else bound to the
 * application of an earlier test). A thread the last test left running can make a new default bus
 * after AppHarness.stop() dropped it.
 */
@DoNotInstrument
public final class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // The sandbox's own copies of the classes, not this loader's.
        ClassLoader sandbox = Thread.currentThread().getContextClassLoader();
        try {
            // Set to null on the static field; StarterApplication then installs its own default
            // bus while the test's application is created.
            Field bus = Class.forName("de.greenrobot.event.EventBus", true, sandbox).getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field reporter = Class.forName("org.acra.ACRA", true, sandbox).getDeclaredField("errorReporterSingleton");
            reporter.setAccessible(true);
            // ACRA's stub is put back instead of null, so the reporter is in the state it has
            // before ACRA is set up again.
            reporter.set(null, Class.forName("org.acra.util.StubCreator", true, sandbox)
                    .getMethod("createErrorReporterStub").invoke(null));
            Field enqueuers = Class.forName("android.support.v4.app.JobIntentService", true, sandbox).getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails every test's setup instead of leaving an earlier
            // test's state behind.
            throw new IllegalStateException(e);
        }
    }
}
