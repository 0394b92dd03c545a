/*
 * Drives the app's connectivity receiver through Robolectric's ConnectivityManager shadow and
 * counts the NetworkStateEvents it posts on the default EventBus. Each wifi call swaps the Wi-Fi
 * NetworkInfo, broadcasts CONNECTIVITY_ACTION and runs the main looper through the delayed check.
 */
package com.sellalia.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * M6: the app's network listener (registered by QlMobileApp at start) tells the screens once per
 * connection that the network is back: repeated broadcasts while Wi-Fi stays up say nothing more,
 * Wi-Fi going down and up again says it again. The check waits 600 ms without holding up the main
 * thread.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangedReceiverTest {

    private final List<Boolean> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NetworkStateEvent event) {
        events.add(event.getConnected());
    }

    @Test
    public void postsOncePerConnection() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no mobile network, the Wi-Fi info set by each step is the only connection state the
        // receiver can see.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The test registers on the process-wide default bus, so it unregisters at the end.
        EventBus.getDefault().register(this);

        wifi(app, cm, true);
        wifi(app, cm, true);
        // Trace: the first up posts one event, and the second up while still connected posts none.
        // Going down posts none, and coming up again posts the second event, true.
        assertEquals(1, events.size());
        wifi(app, cm, false);
        assertEquals(1, events.size());
        wifi(app, cm, true);
        assertEquals(2, events.size());
        assertEquals(true, events.get(1));
        EventBus.getDefault().unregister(this);
    }

    private static void wifi(Application app, ConnectivityManager cm, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        long start = System.nanoTime();
        // idle runs only the tasks due now; returning in under 500 ms shows the receiver did not
        // block the main thread for its wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the main thread waited", System.nanoTime() - start < 500_000_000L);
        // Advancing the looper's clock by 600 ms lets the delayed check run before the next step
        // changes the state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
