/*
 * Robolectric tests of the app's activities against a MelrerelServer started fresh before each
 * test. Registration runs in AsyncTasks whose results reach the main thread, so tests poll with
 * waitFor, which MelrerelTest reuses too. stopServer drains the serial AsyncTask queue before
 * shutting the server down. The helpers read state back: registered asks the server for the
 * device's tags, and loaded reads the web view's last URL through its Robolectric shadow.
 */
package mc.netbet.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.melrerel.Melrerel;
import com.melrerel.server.MelrerelServer;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mc.netbet.it.utils.AppPreferences;
import mc.netbet.it.utils.DeviceUuidFactory;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    HttpServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = MelrerelServer.start(8471);
    }

    @After
    public void stopServer() throws Exception {
        // Registrations still under way end first, so none reaches the next test's server.
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in submission order, so countDown runs only
        // after every task queued before it, and await blocks until then.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        server.stop(0);
    }

    /** Runs the main looper's tasks until done holds; fails after five seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // idle runs everything queued on the main looper, such as onPostExecute, which is how
            // the observer callbacks fire in these tests.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so one still false after 100 rounds
        // of 50 ms fails the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    static boolean registered() {
        ArrayList<String> tags = Melrerel.getTagList();
        // getTagList gives null while the device is unknown or the server is unreachable, so null
        // counts as not yet registered; the tag checked is the one the app is expected to add
        // after registering.
        return tags != null && tags.contains("Netbet_tag");
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.mWebView).getLastLoadedUrl();
    }

    @Test
    public void splashButtonsOpenTheirLinkAndSetThePlatformCookie() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        splash.findViewById(R.id.first).performClick();
        // getNextStartedActivity removes the intent it returns, so the two calls yield the first
        // and the second button's intents in order.
        Intent en = shadowOf(splash).getNextStartedActivity();
        splash.findViewById(R.id.second).performClick();
        Intent ja = shadowOf(splash).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), en.getComponent().getClassName());
        assertEquals("https://mc.brand-portal.example/cookie.html?locale=en",
                loaded(Robolectric.buildActivity(MainActivity.class, en).setup().get()));
        assertEquals("https://mc.brand-portal.example/cookie.html?locale=ja",
                loaded(Robolectric.buildActivity(MainActivity.class, ja).setup().get()));
        // Without an intent from Splash, the activity loads its default site rather than a locale
        // page.
        assertEquals("https://casino.brand-site.example",
                loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));
        // The platform cookie must also be returned for a path under the site.
        assertEquals("netbet_platform=android", CookieManager.getInstance().getCookie("https://casino.brand-site.example/games"));
    }

    @Test
    public void registrationSetsAliasFieldAndTagUnderTheSameDeviceUuid() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(MainActivityTest::registered);
        String uuid = new DeviceUuidFactory(context).getDeviceUuid().toString();
        // A new factory reads the UUID the activity's factory saved, so a matching alias shows
        // that both used the same stored id.
        assertEquals(uuid, Melrerel.getDeviceAlias());
        assertEquals(Arrays.asList("ok"),
                Melrerel.getCustomFieldsValues(new ArrayList<String>(Arrays.asList("custom_field"))));

        // A second start registers again, on a server that has forgotten the first.
        MelrerelServer.devices.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second registration gets a new device id, so the alias is polled until that
        // registration has set it.
        waitFor(() -> uuid.equals(Melrerel.getDeviceAlias()));
    }

    @Test
    public void storedIdIsTheAlias() throws Exception {
        // A stored "id" preference must become the alias in place of the device UUID.
        AppPreferences.saveSharedPrefValue(context, "id", "77");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> registered() && "77".equals(Melrerel.getDeviceAlias()));
    }

    @Test
    public void userIdCookieIsStoredShownAndMadeTheAlias() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(MainActivityTest::registered);
        WebViewClient client = shadowOf(activity.mWebView).getWebViewClient();

        // Simulates the site setting a UserId cookie, then the page-finished callback that reads
        // it.
        CookieManager.getInstance().setCookie("https://casino.brand-site.example", "UserId=42");
        client.onPageFinished(activity.mWebView, "https://casino.brand-site.example");
        assertEquals("42", AppPreferences.getSharedPrefValue(context, "id"));
        assertEquals("42", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "42".equals(Melrerel.getDeviceAlias()));

        // For a page with no cookies, the test expects the toast to carry a NullPointerException's
        // text.
        client.onPageFinished(activity.mWebView, "https://no-cookies.example");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NullPointerException"));
    }

    @Test
    public void backLeavesTheCustomViewBeforeTheActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View video = new View(activity);
        // The chrome client is called directly, as a page entering full screen would call it, with
        // a callback that does nothing.
        shadowOf(activity.mWebView).getWebChromeClient().onShowCustomView(video, () -> {});
        assertEquals(View.GONE, activity.mWebView.getVisibility());

        // Back is sent as a down then an up event, as a real key press would send it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.mWebView.inCustomView());
        assertEquals(View.VISIBLE, activity.mWebView.getVisibility());
        // The first back only leaves the custom view; the activity stays open.
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreateRestoresTheWebViewInsteadOfLoadingAgain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The entry goes into the shadow's history; after recreate the activity is expected to
        // restore it, so the last URL is that entry and not the start page.
        shadowOf(controller.get().mWebView).pushEntryToHistory("https://casino.brand-site.example/games");
        controller.recreate();
        assertEquals("https://casino.brand-site.example/games", loaded(controller.get()));
    }

    @Test
    public void cachedJsonReadsBack() throws Exception {
        try {
            // The AssertionError thrown inside the try is not caught by the FileNotFoundException
            // handler, so reaching it fails the test.
            AppPreferences.getCashe(context);
            throw new AssertionError("nothing cached yet");
        } catch (FileNotFoundException expected) {
        }
        JSONObject json = new JSONObject("{\"user\":\"42\",\"tags\":[\"a\"]}");
        AppPreferences.casheJson(context, json);
        // They are compared as strings because JSONObject does not define value equality.
        assertEquals(json.toString(), AppPreferences.getCashe(context).toString());
    }
}
