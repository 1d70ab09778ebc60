/*
 * Hosts a login page in a WebView and checks the cookies of each url it navigates to until the
 * helper accepts them as a logged-in session. The intent's "type" extra picks the start page: the
 * site root for "fb", the login page otherwise. On a valid cookie it hands the cookie to
 * InstaExtraHelper, finishes the other open login and main screens, and starts MainActivity again.
 * The inner WebViewClient routes every navigation through handleUrl, and the WebChromeClient hides
 * the page behind a spinner until loading reaches 100.
 */
package inst.savestoryig;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

public class loginWithFb extends Activity {
    String TAG = "LoginFB";
    private ProgressBar progressBar;
    private WebView mWebview;


    /**
     * Built with this before onCreate runs. It only reads progressBar and mWebview when progress
     * is reported, which happens after initView has set them.
     */
    private WebChrome webChrome = new WebChrome(this);
    private FBextraHelper fBhelper;
    String type = "";

    private void initView() {
        mWebview = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void startWebview() {
        // Has to be set before any navigation, because handleUrl validates cookies through
        // fBhelper.
        fBhelper = MyApplication.getApp().getHelperCls();
        fBhelper.createCookiManger(this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies and mixed content are enabled only from API 21, where these
            // settings exist.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
            mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Password saving is turned off on versions below JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mWebview.getSettings().setSavePassword(false);
        }
        mWebview.setWebViewClient(new WebViewClass(this));
        mWebview.setWebChromeClient(webChrome);
        if (type.equals("fb")) {
            mWebview.loadUrl("https://www.instagram.com/");
        } else {
            mWebview.loadUrl("https://www.instagram.com/accounts/login/");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Inflating the layout fails when the system WebView is missing; the toast describes that
        // case, and the screen closes as it has no page to show.
        try {
            setContentView(R.layout.activity_login_with_fb);
        } catch (Exception e) {
            ExtraHelper.showToast(this, "Error(Webview Not Installed) With Login, Try Again Later or Restart Your Phone or Install/Uninstall Android System Webview On PlayStore", Toast.LENGTH_LONG);
            finish();
            return;
        }
        // Must be read before startWebview, which picks the start page from it.
        type = getIntent().getExtras().getString("type");
        initView();
        startWebview();
    }

    @Override
    protected void onDestroy() {
        // mWebview stays null when inflation failed in onCreate, because initView never ran. The
        // view is detached from its parent before destroy.
        if (mWebview != null) {
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
        }
        super.onDestroy();


    }

    private class WebViewClass extends WebViewClient {
        loginWithFb activity;

        private WebViewClass(loginWithFb activity) {
            this.activity = activity;
        }

        /**
         * Returns true for every url, so the WebView never loads a url on its own. The last branch
         * loads it itself and then reads that url's cookie. The store branch opens the market link
         * and leaves the page where it is.
         */
        private boolean handleUrl(WebView view, String url) {
            if (url.contains("play.google.com/store/apps/details?id=com.instagram.android")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.instagram.android"));

                startActivity(intent);

            } else if (url.contains("https://m.facebook.com/v2.2/dialog/oauth?channel")) {
                // An OAuth dialog url is replaced by the login page instead of being loaded.
                view.loadUrl("https://www.instagram.com/accounts/login/");
                return true;
            } else {

                view.loadUrl(url);
                // loadUrl is asynchronous, so this reads whatever cookies the manager already
                // holds for the url.
                String cookie = CookieManager.getInstance().getCookie(url);

                if (activity.fBhelper.mValadateCooki(cookie)) {
                    InstaExtraHelper.extractsetcookifb(cookie, loginWithFb.this);
                    view.stopLoading();
                    // The other screens are finished through static references. If
                    // LoginActivity.loginActivity is null, the exception is swallowed and the
                    // remaining finish calls are skipped.
                    try {
                        LoginActivity.loginActivity.finish();
                        if (AccountsActivity.activity != null) {
                            AccountsActivity.activity.finish();
                        }
                        if (MainActivity.activity != null) {
                            MainActivity.activity.finish();
                        }
                    } catch (Exception e) {
                    }

                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);

                    // This screen finishes and the new MainActivity opens with a slide animation.
                    finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view,
                                    WebResourceRequest request, WebResourceError error) {
            Log.e(TAG, "onReceivedError");

        }

        /**
         * API 21 and up passes a request object. Both overloads end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
            return handleUrl(view, url.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(view, url);
        }


    }

    private class WebChrome extends WebChromeClient {
        loginWithFb activity = null;

        private WebChrome(loginWithFb activity) {
            this.activity = activity;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Below 100 the page stays hidden behind the spinner, so a partly loaded page is never
            // shown.
            if (newProgress < 100) {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.mWebview.setVisibility(View.GONE);
            } else {
                activity.progressBar.setVisibility(View.GONE);
                activity.mWebview.setVisibility(View.VISIBLE);
            }
        }


    }


}
