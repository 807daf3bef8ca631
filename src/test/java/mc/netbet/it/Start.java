/*
 * A runnable walk-through under Robolectric. It sends the log to stdout, starts MelrerelServer,
 * taps Splash's first button, builds the MainActivity from the resulting intent, then keeps
 * running the main looper so the registration's background work and callbacks run and log.
 */
package mc.netbet.it;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.melrerel.server.MelrerelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start, not a test: Splash launched under Robolectric, its first button tapped, and
 * the MainActivity that it starts run against the Melrerel server stand-in, with the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The returned server is never stopped here, so it keeps serving while the looper runs.
        MelrerelServer.start(8471);
        Splash splash = Robolectric.setupActivity(Splash.class);
        Button first = splash.findViewById(R.id.first);
        System.out.println("Splash shown, tapping " + first.getText());
        first.performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("MainActivity's web view loads " + shadowOf(main.mWebView).getLastLoadedUrl());
        // 40 rounds of 50 ms give about two seconds for registration and the calls logged after it
        // to finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
