/*
 * At startup it picks the user identifier, from the "id" preference or else a device UUID, then
 * starts SDK init through initAsync and loads the page. Once registration completes, the observer
 * queues three tasks on a single-thread executor, so the alias, custom field and tag calls run in
 * that order off the UI thread. After each page load the WebViewClient scans the cookies; a UserId
 * entry is written to the "id" preference and sent as the alias by an AsyncTask, so a later launch
 * starts with that id. The web view's state is saved in onSaveInstanceState and restored in
 * onCreate.
 */
package mc.netbet.it;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melrerel.Melrerel;
import com.melrerel.MelrerelManager;
import com.melrerel.MelrerelObserver;
import com.melrerel.asyncs.initAsync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mc.netbet.it.utils.AppPreferences;
import mc.netbet.it.utils.DeviceUuidFactory;

/**
 * Hosts the web view, starts the Melrerel SDK under a per-user alias, and copies the UserId cookie
 * into preferences after every page load.
 */
public class MainActivity extends Activity {

    String url = "https://casino.brand-site.example";

    HTML5WebView mWebView;
    Context mContext;
    Activity activity;

    /**
     * One worker thread, so the three tasks submitted on registration run one after another in
     * submission order.
     */
    ExecutorService threadPool = Executors.newSingleThreadExecutor();
    private final static String TAG = "MainActivity";

    /**
     * Key and secret are passed to initAsync in onCreate, together with this class name and the
     * observer.
     */
    private final static String MELREREL_SDK_KEY = "YOUR_MELREREL_SDK_KEY";

    private final static String MELREREL_SDK_SECRET = "YOUR_MELREREL_SDK_SECRET";

    /**
     * Not final because onCreate replaces it before SDK init starts; the registration callback
     * reads the value chosen there.
     */
    private static String SOME_UNIQUE_USER_IDENTIFIER = "example";

    /**
     * Name of the custom field that is set to "ok" after registration and then read back by name.
     */
    private final static String SOME_CUSTOM_FIELD = "custom_field";

    /**
     * initAsync receives this observer; only the registration callbacks have bodies, and the
     * failure one just logs.
     */
    private MelrerelObserver melrerelCallbacksObserver = new MelrerelObserver() {

        public void onRegistrationCompleted() {
            Log.d(TAG, "melrerel is ready");

            threadPool.submit(new Runnable() {

                public void run() {
                    // Sets the identifier chosen in onCreate, not the UserId cookie; an id found
                    // in a cookie later is set as the alias by LongOperation.
                    boolean success = Melrerel.setDeviceAlias(SOME_UNIQUE_USER_IDENTIFIER);
                    Log.d(TAG, "alias had been set: " + success);
                    String alias = Melrerel.getDeviceAlias();
                    Log.d(TAG, "alias: " + alias);
                    return;
                }
            });

            threadPool.submit(new Runnable() {

                public void run() {
                    boolean success = Melrerel.setCustomField(SOME_CUSTOM_FIELD, "ok");
                    Log.d(TAG, "custom field set success: " + success);

                    ArrayList<String> fieldArray = new ArrayList<String>();
                    fieldArray.add(SOME_CUSTOM_FIELD);
                    ArrayList<String> fieldValue = Melrerel.getCustomFieldsValues(fieldArray);
                    // A null or empty result list is logged as a warning instead of being indexed.
                    if ((fieldValue != null) && (fieldValue.size() > 0))
                        Log.d(TAG, "field value: " + fieldValue.get(0));
                    else
                        Log.w(TAG, "couldn't get field value");
                    return;
                }

            });

            threadPool.submit(new Runnable() {

                public void run() {
                    String[] tagArray = new String[] { "Netbet_tag" };
                    boolean success = Melrerel.addTagsToDevice(new ArrayList<String>(Arrays.asList(tagArray)));
                    Log.d(TAG, "custom field set success: " + success);

                    ArrayList<String> tags = Melrerel.getTagList();

                    Log.d(TAG, "tags list: " + tags);
                }

            });
        }

        public void onRegistrationFailure() {
            Log.d(TAG, "melrerel registration failed");
        }

        public void onGeoRegistrationFailure() {
        }

        public void onMessagesUpdateCompleted() {

        }
    };

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWebView = new HTML5WebView(this);
        mContext = this;
        activity = this;
        // getSharedPrefValue returns "" when the key was never saved, which the check below treats
        // as having no stored id.
        String netbetId = AppPreferences.getSharedPrefValue(mContext, "id");

        // Use the stored user id, or fall back to a device-derived id
        if (netbetId.equals("")) {
            DeviceUuidFactory deviceId = new DeviceUuidFactory(mContext);
            UUID id = deviceId.getDeviceUuid();
            // The concatenation uses UUID.toString(), the 36-character hyphenated form.
            SOME_UNIQUE_USER_IDENTIFIER = "" + id;
        } else {
            SOME_UNIQUE_USER_IDENTIFIER = netbetId;
        }


        // init melrerel SDK
        new initAsync(this, MELREREL_SDK_KEY, MELREREL_SDK_SECRET, MainActivity.class.getName(), true, melrerelCallbacksObserver).execute();

        // enable melrerel log
        MelrerelManager.setDebug(true);

        // A recreated activity restores history and position instead of loading again; only a
        // fresh start loads the link that Splash passed, or url without one.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(getIntent().hasExtra("link") ? getIntent().getStringExtra("link") : url);
        }

        setContentView(mWebView.getLayout());
        
        /* Set browser-custom cookie */
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is set for the fixed url field, whichever link was loaded above.
        cookieManager.setAcceptCookie(true);
        // The Domain attribute's leading dot scopes the cookie to the domain and all its
        // subdomains, so every page served under it receives it.
        cookieManager.setCookie(url, "netbet_platform=android; Domain=.brand-site.example");
        cookieSyncManager.sync();

        /* Read the UserId cookie after each page load and register it as the device alias */
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieSyncManager.getInstance().sync();
                CookieManager cookieManager = CookieManager.getInstance();
                // Here url is the callback parameter, the page that just finished, and it shadows
                // the field; getCookie returns all cookies for that page as one "name=value;
                // name=value" string.
                String cookie = cookieManager.getCookie(url);

                try {
                    String[] separated = cookie.split(";");
                    for (int i = 0; i < separated.length; i++) {
                        int eq = separated[i].indexOf('=');
                        // Entries after the first keep the leading space from "; ", so cookieName
                        // can start with a space; an entry without '=' is logged whole.
                        String cookieName = eq < 0 ? separated[i] : separated[i].substring(0, eq);
                        Log.d("cookies", "cookies" + cookieName);
                        if (separated[i].contains("UserId")) {
                            // Example: "lang=en; UserId=42" splits into "lang=en" and "
                            // UserId=42"; the second entry contains "UserId", replace leaves "
                            // 42", and trim gives "42".
                            String userId = separated[i].replace("UserId=", "");
                            userId = userId.trim();

                            // Saved before the alias call, so onCreate on the next launch uses
                            // this id instead of the device UUID.
                            AppPreferences.saveSharedPrefValue(mContext, "id", userId);

                            // A new task per match, since an AsyncTask instance can execute only
                            // once; the alias call with the cookie's id runs off the UI thread.
                            LongOperation longOperation = new LongOperation();
                            longOperation.execute(userId);
                            Toast.makeText(mContext, userId, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, such as split on a null cookie string, is printed and its
                    // text shown in a long toast, so a failed parse does not escape the page
                    // callback.
                    Toast.makeText(mContext, e + "", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with restoreState in onCreate, this keeps the web view's history across
        // recreation.
        mWebView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any page load still running once the activity is no longer visible.
        mWebView.stopLoading();
    }


    /**
     * Sets the device alias on a background thread; doInBackground returns "true" or "false" as
     * text, and the other callbacks have empty bodies.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Only the first argument is used; the single call site passes one id.
            boolean success = Melrerel.setDeviceAlias(params[0]);
            Log.d(TAG, "alias had been set: " + success);
            return "" + success;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the web view reports a custom view, back hides it and returns true to consume the
        // key; otherwise the default handling applies, which finishes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.inCustomView()) {
            mWebView.hideCustomView();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /* To handle orientation changes */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }
}
