/*
 * Checks the race state that EventRouter derives from Recorder pushes, both through the running
 * app and directly. The screen test starts AppHarness, sends marshal, delete and meet commands,
 * and reads the raceDescription and stopWatch views. The other tests never start the app. They
 * call the router's eventSubscriber directly, cast to EventRouter.Subscriber, and compare the
 * RaceSnapshot in router.state after each push. That router is built with a null argument and
 * registered on no bus, so only these direct calls change it.
 */
package au.com.pribetia.obfuscated;

import au.com.pribetia.wirelesstiming.AppHarness;
import au.com.pribetia.wirelesstiming.event.ClientConfigResponse;
import au.com.pribetia.wirelesstiming.event.MeetSelected;
import au.com.pribetia.wirelesstiming.event.RaceDeleted;
import au.com.pribetia.wirelesstiming.event.RaceFinalised;
import au.com.pribetia.wirelesstiming.event.RaceMarshalled;
import au.com.pribetia.wirelesstiming.event.RaceModified;
import au.com.pribetia.wirelesstiming.event.RaceReset;
import au.com.pribetia.wirelesstiming.event.RaceStarted;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The race state the EventRouter keeps from the Recorder's pushes, and what the race screen shows of it. */
@RunWith(RobolectricTestRunner.class)
public class EventRouterTest {

    private AppHarness h;
    private final EventRouter router = new EventRouter(null);
    private final EventRouter.Subscriber push = (EventRouter.Subscriber) router.eventSubscriber;
    /**
     * Race 7 serves as the current race. assertState checks details by identity, so the same
     * object must be both pushed and expected.
     */
    private final RaceDetail heat = new RaceDetail(7, 3, 2, null, "Boys 100m");

    @Before
    public void setUp() {
        h = new AppHarness(System.out);
    }

    @After
    public void tearDown() throws Exception {
        h.stop();
    }

    /**
     * Compares each field of router.state and uses the snapshot's toString as the failure message.
     * The detail is checked with assertSame rather than equals.
     */
    private void assertState(RaceState raceState, Integer raceId, RaceDetail detail, long startTime) {
        RaceSnapshot s = router.state;
        assertEquals(s.toString(), raceState, s.raceState);
        assertEquals(s.toString(), raceId, s.raceId);
        assertSame(s.toString(), detail, s.raceDetail);
        assertEquals(s.toString(), startTime, s.startTime);
    }

    @Test
    public void theRecordersRacePushesChangeTheRaceScreen() throws Exception {
        h.start();
        assertTrue(h.waitUntil(() -> "Connected".equals(h.text("connectionState")), 20000));
        h.recorder("marshal 3 2 Boys 100m");
        // The marshal command's words come back as "Event 3 Heat 2 Boys 100m" once description()
        // has collapsed the whitespace.
        assertTrue(h.waitUntil(() -> "Event 3 Heat 2 Boys 100m".equals(description()), 10000));
        h.recorder("delete");
        // Deleting the current race clears both views, which text() then reports as null.
        assertTrue(h.waitUntil(() -> h.text("raceDescription") == null && h.text("stopWatch") == null, 10000));
        h.recorder("marshal 4 1");
        assertTrue(h.waitUntil(() -> "Event 4 Heat 1".equals(description()), 10000));
        h.recorder("meet 2");
        // Selecting another meet clears the race screen the same way a delete does.
        assertTrue(h.waitUntil(() -> h.text("raceDescription") == null && h.text("stopWatch") == null, 10000));
    }

    private String description() {
        String shown = h.text("raceDescription");
        // Line breaks and repeated spaces become single spaces, so the comparison does not depend
        // on the view's layout.
        return shown == null ? null : shown.replaceAll("\\s+", " ");
    }

    @Test
    public void pushesOfTheCurrentRaceMoveItThroughItsStates() {
        // A config response leaves the router with no race: Unmarshalled, no id, no detail and
        // start time 0.
        push.onEvent(new ClientConfigResponse(1, 1, null, null, null, null, null, 1, null, null, null, null, null));
        assertState(RaceState.Unmarshalled, null, null, 0);
        push.onEvent(new RaceMarshalled(2, 7, heat, null, null, null, null));
        assertState(RaceState.Marshalled, 7, heat, 0);
        push.onEvent(new RaceStarted(3, 7, 5000L, null));
        assertState(RaceState.Started, 7, heat, 5000);
        push.onEvent(new RaceFinalised(4, 7));
        assertState(RaceState.RaceFinalised, 7, heat, 5000);
        // A reset goes back to Marshalled and sets the start time to 0, but keeps the detail.
        push.onEvent(new RaceReset(5, 7));
        assertState(RaceState.Marshalled, 7, heat, 0);
        RaceDetail renamed = new RaceDetail(7, 3, 2, null, "Girls 100m");
        push.onEvent(new RaceModified(6, 7, renamed, null, null, null));
        assertState(RaceState.Marshalled, 7, renamed, 0);
        push.onEvent(new RaceDeleted(7, 7));
        // The deleted race's id stays, for the screens to tell it was theirs.
        assertState(RaceState.Unmarshalled, 7, null, 0);
        // MeetSelected sets the whole state at once. Id 9, the detail, Started and start time 1234
        // replace what the deleted race left behind.
        push.onEvent(new MeetSelected(8, 2, null, 9, heat, RaceState.Started, 1234L, null, null, null));
        assertState(RaceState.Started, 9, heat, 1234);
    }

    @Test
    public void pushesForAnotherRaceLeaveTheCurrentOneAlone() {
        push.onEvent(new RaceMarshalled(1, 7, heat, null, null, null, null));
        // Held by reference, because the pushes for race 8 must leave this exact snapshot object
        // in place.
        RaceSnapshot current = router.state;
        push.onEvent(new RaceStarted(2, 8, 5000L, null));
        push.onEvent(new RaceReset(3, 8));
        push.onEvent(new RaceFinalised(4, 8));
        push.onEvent(new RaceModified(5, 8, null, RaceState.Started, null, null));
        push.onEvent(new RaceDeleted(6, 8));
        assertSame(current, router.state);
    }

    @Test
    public void whileNoRaceIsKnownAStartIsTakenButNotAChangeOrDelete() {
        push.onEvent(new RaceModified(1, 8, heat, RaceState.Marshalled, null, null));
        push.onEvent(new RaceDeleted(2, 8));
        // A change or delete for an unknown race leaves the IDLE constant itself in place.
        assertSame(RouterState.IDLE, router.state);
        push.onEvent(new RaceStarted(3, 8, 5000L, null));
        // The start for race 8 is adopted with a null detail, since no detail was ever pushed for
        // it.
        assertState(RaceState.Started, 8, null, 5000);
    }

    /** This device's start is stored ahead of the Recorder's RaceStarted, which may come without a time. */
    @Test
    public void aStartWithoutATimeKeepsTheOneStoredForThisDevicesStart() {
        push.onEvent(new RaceMarshalled(1, 7, heat, null, null, null, null));
        // The stored time appears in the snapshot while the race is still Marshalled.
        router.setServerStartMillis(4000L);
        assertState(RaceState.Marshalled, 7, heat, 4000);
        // This RaceStarted has a null time, so Started keeps 4000 rather than resetting it to 0.
        push.onEvent(new RaceStarted(2, 7, null, null));
        assertState(RaceState.Started, 7, heat, 4000);
    }
}
