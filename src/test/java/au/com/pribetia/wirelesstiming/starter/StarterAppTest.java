package au.com.pribetia.wirelesstiming.starter;

import au.com.pribetia.obfuscated.Message;
import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StarterAppTest {

    private AppHarness h;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness(System.out).start();
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    @Test
    public void connectsToTheRecorderAndAsksForItsConfig() throws Exception {
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 10000));
        boolean asked = false;
        for (Message m : h.recorder.received) {
            asked |= m instanceof ClientConfigRequest;
        }
        assertTrue(asked);
        assertTrue(h.thrown.isEmpty());
    }
}
