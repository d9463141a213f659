/*
 * Runs the Strava OAuth authorization page inside a WebView and hands the resulting token back to
 * the activity that started it. initialize clears cookies and cache and loads the authorize page,
 * and webViewClient watches navigation for the loopback redirect that carries the authorization
 * code. Once a code is found, StravaAPIUtils.getToken exchanges it, and onGetTokenComplete returns
 * the TokenModel under the "token" extra with RESULT_OK and closes the screen.
 */
package com.callelia.cycliqplus2.ui.strava;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.callelia.cycliqplus2.R;
import com.callelia.cycliqplus2.data.model.TokenModel;
import com.callelia.cycliqplus2.ui.bases.BaseActivity;
import com.callelia.cycliqplus2.utils.StravaAPIUtils;

public class StravaOauthActivity extends BaseActivity implements StravaAPIUtils.GetTokenComplete {

    private final String TAG = StravaOauthActivity.class.getSimpleName();

    private ProgressBar mProgressBar;

    /**
     * Code captured from an intercepted redirect. It is kept so onPageFinished can still request
     * the token after the redirect was replaced by the placeholder page, and it stays null until a
     * redirect with a code is seen.
     */
    private String code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strava_oauth);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initialize();
    }

    private void initialize() {

        initToolbar(false, getString(R.string.strava_oauth), R.drawable.ico_back);

        mProgressBar = findViewById(R.id.progress);

        final WebView webView = findViewById(R.id.web_oauth);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-gb; Nexus One Build/FRF50) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        webSettings.setLoadWithOverviewMode(true);
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Removing all cookies drops any stored Strava session, so an earlier sign-in is not
        // reused by the authorize page.
        CookieManager.getInstance().removeAllCookies(v -> {
        });
        webView.loadUrl("https://www.strava.com/oauth/mobile/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=http://127.0.0.1&approval_prompt=auto&scope=activity:read_all&");
        webView.setWebViewClient(webViewClient);

        // The Back key steps back through the WebView's history. When there is no page to return
        // to, the event is left unconsumed so the activity handles Back normally.
        webView.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mProgressBar.getVisibility() == View.GONE) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The redirect target is the loopback address, so it is not loaded; the view shows a
            // local placeholder instead and the code is read from the query. Example:
            // "...?state=&code=abc&scope=read" splits on "&" into ["...?state=", "code=abc",
            // "scope=read"], and element 1 split on "=" gives "abc".
            if (url.startsWith("http://127.0.0.1")) {
                view.loadData("Please wait...", "text/html", null);

                if (url.contains("&code=")) {
                    code = url.split("&")[1].split("=")[1];
                }

                return true;
            }

            // Any other URL loads in this same WebView, and returning true marks the navigation as
            // handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Two routes reach getToken. One is a finished URL that itself carries "&code=". The
            // other is the placeholder page, whose URL holds its "Please wait..." text, once a
            // code was saved earlier.
            if (url.contains("&code=")) {
                String code = url.split("&")[1].split("=")[1];
                StravaAPIUtils.getToken(code, StravaOauthActivity.this);
            }
            else if (url.contains("Please wait...") && code != null) {
                    StravaAPIUtils.getToken(code, StravaOauthActivity.this);
            }

            if (mProgressBar.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onGetTokenComplete(TokenModel tokenModel) {
        Intent intent = new Intent();
        intent.putExtra("token", tokenModel);
        setResult(RESULT_OK, intent);
        finish();
    }
}
