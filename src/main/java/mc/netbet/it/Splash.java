/*
 * Shows the splash layout, and each of two click handlers opens MainActivity with a "link" extra.
 * The two links differ only in the locale query parameter, and MainActivity loads that link on a
 * fresh start instead of its default url.
 */
package mc.netbet.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Splash extends Activity {

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mContext = this;
    }

    public void onClickFirst(View v) {
        Intent i = new Intent(mContext, MainActivity.class);
        i.putExtra("link", "https://mc.brand-portal.example/cookie.html?locale=en");
        startActivity(i);
    }

    public void onClickSecond(View v) {
        Intent i = new Intent(mContext, MainActivity.class);
        i.putExtra("link", "https://mc.brand-portal.example/cookie.html?locale=ja");
        startActivity(i);
    }
}
