/*
 * Shows a sign-in page in a WebView and watches where it redirects. When the redirect carries an
 * authorization result, it opens ResetGuideNumberActivity so the lock number can be reset without
 * the old password. onCreate and onNewIntent both call loadAuthPage, which builds the
 * authorization URL from the constants and installs a WebViewClient that checks the URL at each
 * page start. A handled flag is set once a token or a denial is seen, and it keeps later token or
 * code redirects from opening the reset screen again. A denied sign-in cancels the activity.
 */
package com.pelvorix.vbox.main.lock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.pelvorix.vbox.helper.utils.EsLog;
import com.pelvorix.vbox.main.R;
import com.pelvorix.vbox.main.abs.ui.EsActivity;
import com.pelvorix.vbox.main.util.StatusBarUtil;
import com.bellevo.ui.statistics.ReportService;

public class AppLockFindPasswordActivity extends EsActivity {

    /**
     * Sent as the WebView user agent for every page that loadAuthPage loads.
     */
    public static final String USER_AGENT = "Mozilla/5.0 Firefox/53.0";
    private static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    private static final String REDIRECT_URI = "http://localhost";
    private static final String TOKEN_URL = "https://accounts.google.com/o/oauth2/token";
    private static final String REVOKE_URL = "https://accounts.google.com/o/oauth2/revoke";
    private static final String AUTH_URL = "https://accounts.google.com/o/oauth2/auth";
    private static final String SCOPE = "email";

    private WebView webView;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        webView = (WebView) findViewById(R.id.webv);
        StatusBarUtil.setStatusBar(this, false, R.drawable.shape_gradient_title);

        ReportService.reportEvent("FORGET_PASSWORD_SHOW");

        loadAuthPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadAuthPage();
    }

    /**
     * Each call installs a new WebViewClient, so its handled flag and resultIntent start fresh on
     * every load, including a load triggered by onNewIntent.
     */
    private void loadAuthPage() {
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(USER_AGENT);
        webView.loadUrl(AUTH_URL + "?redirect_uri=" + REDIRECT_URI + "&approval_prompt=force" + "&response_type=code&client_id="
                + CLIENT_ID + "&scope=" + SCOPE);
        webView.setWebViewClient(new WebViewClient() {

            Intent resultIntent = new Intent();
            boolean handled = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Replacing '#' with '?' turns a fragment into a query that Uri.getQueryParameter
                // can read; for example "redirect#access_token=abc" becomes
                // "redirect?access_token=abc".
                url = url.replace('#', '?');
                Uri uri = Uri.parse(url);

                // Only the first token redirect acts, because handled is set right after the reset
                // screen opens; the token value itself is written to the log only as "***" or
                // "null".
                if (url.contains("?access_token=") && !handled) {
                    String token = uri.getQueryParameter("access_token");
                    EsLog.i("ssssssssss", "TOKEN : " + (token == null ? "null" : "***"));
                    openResetGuide();
                    handled = true;
                } else if (url.contains("error=access_denied")) {
                    EsLog.i("ssssssssss", "ACCESS_DENIED_HERE");
                    handled = true;
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    Toast.makeText(getApplicationContext(), "Error Occurred", Toast.LENGTH_SHORT).show();
                    webView.setVisibility(View.INVISIBLE);
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (url.contains("?code=") && !handled) {
                    EsLog.i("ssssssssss", "ACCESS_DENIED_HERE1111");
                    openResetGuide();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
    }

    /**
     * Passes SkipVerifyOldPassword as true to ResetGuideNumberActivity. It then finishes this
     * activity, so Back from the reset screen does not return to the sign-in page.
     */
    private void openResetGuide() {
        Intent intent = new Intent(this, ResetGuideNumberActivity.class);
        intent.putExtra("SkipVerifyOldPassword", true);
        startActivity(intent);
        finish();
    }
}
