/*
 * Builds a state machine from a JSON recipe with two Probe components, b wired to a under the name
 * peer. It checks the rules the runtime keeps: handlers matched by signal class, delivery on the
 * main thread, transitions taken from the recipe and announced by state signals, and disposal.
 * Each Probe records every Ping and every state signal in one list, so the tests read results by
 * index. After setup each list holds the two construction Pings, and later entries follow in
 * delivery order.
 */
package com.renlevex.abaf.runtime;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlevex.abaf.api.AbstractComponent;
import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.visiomoveessential.EventNames;
import com.renlevex.visiomoveessential.internal.data.RequestType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The rules the components rest on: handlers, delivery, transitions, state signals, disposal. */
@RunWith(RobolectricTestRunner.class)
public class VgAfStateMachineTest {

    public static class Ping extends AbstractSignal {}
    public static class LoudPing extends Ping {}
    public static class Other extends AbstractSignal {}

    /** Records what its handlers receive; broadcasts a Ping from its constructor. */
    @Component
    public static class Probe extends VgAfComponent {
        final List<Object> received = new ArrayList<>();
        /**
         * A field initializer runs after super(sm, recipe) returns, so mComponents is read only
         * once the superclass constructor has run; for b the recipe maps peer to a, which the
         * first test checks.
         */
        final AbstractComponent peer = mComponents.get("peer");
        Thread thread;
        int disposals;

        public Probe(VgAfStateMachine sm, JSONObject recipe) throws JSONException {
            super(sm, recipe);
            sm.sendBroadcast(new Ping());
        }

        @SignalHandler(signal = Ping.class)
        public class PingHandler extends VgAfSignalHandler {
            @Override
            public void handleSignal(Object signal) {
                received.add(signal);
                // Kept so the threading test can check which thread ran the handler.
                thread = Thread.currentThread();
            }
        }

        /**
         * State signals share the list with Pings, so a transition adds one entry right after the
         * Ping that caused it.
         */
        @SignalHandler(signal = VgAfStateSignal.class)
        public class StateHandler extends VgAfSignalHandler {
            @Override
            public void handleSignal(Object signal) {
                received.add(signal);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
            // Counted after super.dispose() so the disposal test can tell how many times the
            // machine disposed each component.
            disposals++;
        }
    }

    private VgAfStateMachine sm;
    private Probe a;
    private Probe b;

    @Before
    public void build() throws Exception {
        HashMap<String, Class<? extends AbstractComponent>> components = new HashMap<>();
        components.put("Probe", Probe.class);
        HashMap<String, Class<? extends AbstractSignal>> signals = new HashMap<>();
        signals.put("Ping", Ping.class);
        signals.put("State", VgAfStateSignal.class);
        // The recipe starts in unknown, enters updateBundle on startMachine, moves to map on a
        // Ping and stays in map on later Pings; the tests expect these as RequestType.UNKNOWN,
        // UPDATE_BUNDLE and MAP.
        sm = new VgAfStateMachine(RuntimeEnvironment.getApplication(), components, signals,
                EventNames.eventNames, RequestType.class, new JSONObject("{'initialState':'unknown',"
                + "'startEvent':'updateBundle','components':[{'name':'a','class':'Probe'},"
                + "{'name':'b','class':'Probe','components':{'peer':'a'}}],"
                + "'transitions':{'updateBundle':{'Ping':'map'},'map':{'Ping':'map'}}}"));
        a = (Probe) sm.getComponent("a");
        b = (Probe) sm.getComponent("b");
    }

    @Test
    public void handlersMatchSubclassesAndReachEverySubscriber() {
        // Both construction broadcasts reach both components, the later-built one included.
        assertEquals(2, a.received.size());
        assertEquals(2, b.received.size());
        assertSame(a, b.peer);
        assertNotSame(a.mID, b.mID);

        // LoudPing extends Ping, so PingHandler takes it; Other has no handler, so each list grows
        // by one, from 2 to 3.
        LoudPing loud = new LoudPing();
        sm.sendBroadcast(loud);
        sm.sendBroadcast(new Other());
        assertSame(loud, a.received.get(2));
        assertSame(loud, b.received.get(2));
        assertEquals(3, a.received.size());
    }

    @Test
    public void signalsFromOtherThreadsAreDeliveredOnTheMainThread() throws Exception {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                sm.sendBroadcast(new Ping());
            }
        });
        worker.start();
        // The worker has finished sending, yet the list still holds 2: the Ping waits on the main
        // looper.
        worker.join();
        assertEquals(2, a.received.size());

        // Running the queued main-looper work delivers the Ping, on the looper's own thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, a.received.size());
        assertSame(Looper.getMainLooper().getThread(), a.thread);
    }

    @Test
    public void transitionsFollowTheSignalAndAnnounceOldAndNewState() {
        sm.sendBroadcast(new Ping());
        assertEquals(3, a.received.size()); // no transition before start

        // startMachine announces the move from unknown to updateBundle, landing at index 3 after
        // the three Pings.
        sm.startMachine();
        VgAfStateSignal start = (VgAfStateSignal) a.received.get(3);
        assertEquals(RequestType.UNKNOWN, start.mOldState);
        assertEquals(RequestType.UPDATE_BUNDLE, start.mNewState);

        Ping ping = new LoudPing();
        // A LoudPing fires the recipe's Ping transition: the Ping is delivered first, at index 4,
        // then the state signal at 5.
        sm.sendBroadcast(ping);
        assertSame(ping, a.received.get(4));
        VgAfStateSignal change = (VgAfStateSignal) a.received.get(5);
        assertEquals(RequestType.UPDATE_BUNDLE, change.mOldState);
        assertEquals(RequestType.MAP, change.mNewState);

        // In map a Ping leads back to map; the self transition is still announced, at index 7
        // after its Ping at 6.
        sm.sendBroadcast(new Ping());
        VgAfStateSignal self = (VgAfStateSignal) a.received.get(7);
        assertEquals(RequestType.MAP, self.mOldState);
        assertEquals(RequestType.MAP, self.mNewState);
    }

    @Test
    public void disposeTwiceDisposesOnceAndStopsDelivery() {
        final boolean[] ran = {false};
        // Queued but never run before dispose, so the test can check that disposal drops pending
        // work.
        sm.post(new Runnable() {
            @Override
            public void run() {
                ran[0] = true;
            }
        });
        sm.dispose();
        sm.dispose();
        assertEquals(1, a.disposals);
        assertEquals(1, b.disposals);

        // After disposal neither this Ping nor the posted runnable runs, even once the looper is
        // idled; the lists keep their 2 construction Pings.
        sm.sendBroadcast(new Ping());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.received.size());
        assertFalse(ran[0]);
    }
}
