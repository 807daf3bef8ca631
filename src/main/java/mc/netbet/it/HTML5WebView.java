/*
 * A WebView that builds its own FrameLayout holding itself and a hidden container. Its chrome
 * client swaps the two when the page asks for a custom view, and hideCustomView swaps them back.
 * mCustomView is the state both sides share: it is non-null exactly while a custom view is shown,
 * which is what inCustomView reports to callers such as the activity's back handling.
 */
package mc.netbet.it;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A web view with JavaScript on, in a layout that also holds a page's
 * full-screen custom view (HTML5 video); while that is shown it takes the web view's place.
 */
public class HTML5WebView extends WebView {

    private FrameLayout mLayout;
    private FrameLayout mCustomViewContainer;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public HTML5WebView(Context context) {
        super(context);
        // Callers put getLayout() on screen, not the web view itself, because mLayout is already
        // its parent and Android throws when a view with a parent is added elsewhere.
        mLayout = new FrameLayout(context);
        mCustomViewContainer = new FrameLayout(context);
        mCustomViewContainer.setVisibility(View.GONE);
        mLayout.addView(this);
        // It is added after the web view, so in the FrameLayout the container draws on top.
        mLayout.addView(mCustomViewContainer);

        getSettings().setJavaScriptEnabled(true);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                mCustomView = view;
                mCustomViewCallback = callback;
                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                // This is the web view's own setVisibility, which hides the page while the custom
                // view fills the layout.
                setVisibility(View.GONE);
            }

            // The page left full screen by itself.
            @Override
            public void onHideCustomView() {
                // The guard skips the swap when no custom view is up, because hideCustomView
                // relies on the view and callback stored above.
                if (inCustomView()) {
                    hideCustomView();
                }
            }
        });
    }

    public FrameLayout getLayout() {
        return mLayout;
    }

    public boolean inCustomView() {
        return mCustomView != null;
    }

    /**
     * Precondition: a custom view is showing, so callers check inCustomView first; the method
     * removes the stored view and invokes the stored callback.
     */
    public void hideCustomView() {
        mCustomViewContainer.removeView(mCustomView);
        mCustomViewContainer.setVisibility(View.GONE);
        mCustomView = null;
        setVisibility(View.VISIBLE);
        // The page is told the custom view is gone only after the web view is visible again.
        mCustomViewCallback.onCustomViewHidden();
    }
}
