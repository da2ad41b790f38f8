/*
 * Starts the app through the harness and waits up to ten seconds for its connection before each
 * test. The tests press the Exit menu, Back or the toolbar's navigation button, then check the
 * exit confirmation or About dialog. The last test builds a second StarterActivity outside the
 * harness to check that its service bindings are released on destroy.
 */
package au.com.pribetia.obfuscated;

import android.content.ServiceConnection;
import android.support.v7.widget.Toolbar;
import android.view.View;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.starter.R;
import au.com.pribetia.wirelesstiming.starter.StarterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Back, Home, Exit and About, which every activity of the app shares. */
@RunWith(RobolectricTestRunner.class)
public class WtBaseActivityTest {

    private AppHarness h;
    private Connection connection;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness(System.out).start();
        connection = ((BaseApplication) h.app).getConnection();
        assertTrue(h.waitUntil(() -> connection.isConnected(), 10000));
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    private void assertAsksToExit() {
        // One looper step lets the dialog show before its title and message are read.
        h.step();
        assertEquals(h.app.getString(R.string.exit_confirm_title), h.dialogTitle());
        assertEquals(h.app.getString(R.string.exit_confirm_message), h.dialogMessage());
    }

    @Test
    public void exitAsksThenStopsTheServiceAndClosesTheApp() throws Exception {
        h.menu("menu_exit");
        assertAsksToExit();
        h.dialog("positive");
        // Waits until the last activity has closed and the connection has dropped. The half-second
        // settle then checks that it stays down and nothing threw.
        assertTrue(h.waitUntil(() -> h.top() == null && !connection.isConnected(), 10000));
        h.settle(500);
        assertFalse(connection.isConnected());
        assertTrue(h.thrown.isEmpty());
    }

    @Test
    public void backAndHomeAskToExitAndCancelKeepsTheApp() throws Exception {
        h.back();
        assertAsksToExit();
        h.dialog("negative");
        h.step();
        assertNull(h.dialog());
        // The navigation button has no id, so it is found by matching the toolbar's navigation
        // content description.
        Toolbar toolbar = (Toolbar) h.top().findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (toolbar.getNavigationContentDescription().equals(v.getContentDescription())) {
                v.performClick();
            }
        }
        assertAsksToExit();
        h.dialog("negative");
        h.settle(500);
        // After both cancels the main screen stays in front and connected.
        assertTrue(h.top() instanceof StarterActivity);
        assertTrue(connection.isConnected());
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        h.menu("menu_about");
        h.step();
        assertEquals(h.app.getString(R.string.app_name), h.dialogTitle());
        // The version text is the about_version string formatted with "1.0".
        assertEquals(h.app.getString(R.string.about_version, "1.0"), h.dialogMessage());
    }

    @Test
    public void aScreenClosedBeforeItsServiceConnectsStillUnbindsIt() throws Exception {
        ShadowApplication host = shadowOf(h.app);
        List<ServiceConnection> before = new ArrayList<ServiceConnection>(host.getBoundServiceConnections());
        // Built outside the harness, so no binding of this activity is ever connected before it is
        // destroyed.
        ActivityController<StarterActivity> second = Robolectric.buildActivity(StarterActivity.class).setup();
        List<ServiceConnection> own = new ArrayList<ServiceConnection>(host.getBoundServiceConnections());
        // Diffing against the earlier list leaves only the connections this activity bound.
        own.removeAll(before);
        second.destroy();
        assertTrue(own.size() > 1);
        // Every connection it bound, and it binds more than one, must be unbound even though none
        // ever connected.
        assertTrue(host.getUnboundServiceConnections().containsAll(own));
    }
}
