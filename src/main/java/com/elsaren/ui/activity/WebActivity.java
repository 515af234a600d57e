/*
 * Shows a URL from the intent in a WebView with JavaScript, zoom and DOM storage enabled and a
 * fixed user agent, and covers the first load with a progress dialog. When
 * WebFinishOnMeldalorWebsite is true, every navigation and loaded resource URL is checked, and the
 * activity finishes once one matches the app's scheme or host rules. Every stop flags the profile
 * for refresh.
 */
package com.elsaren.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;

import java.net.URI;
import java.net.URISyntaxException;

public class WebActivity extends AppCompatActivity {

    private static final String LOG_TAG = WebActivity.class.getSimpleName();
    private static final String MOBILE_USER_AGENT = "Meldalor Mobile App";
    @Bind(R.id.web_view) WebView webView;
    @Bind(R.id.status_bar_filler) View statusBarFiller;
    private String url;
    private boolean shouldFinishOnMeldalorWebsite;

    @SuppressLint("SetJavaScriptEnabled") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_web);

        ButterKnife.bind(this);

        // On KitKat and newer the filler takes the status bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && statusBarFiller != null) {
            statusBarFiller.getLayoutParams().height = DeviceInfoUtils.getStatusBarHeight(this);
        }
        // Indeterminate, and dismissed at the first finished page; later page finishes find it
        // already hidden.
        final ProgressDialog pd = ProgressDialog.show(this, null, getResources().getString(R.string.general_PleaseWait), true);

        // Requires extras containing Url; the finish flag defaults to false when absent.
        url = getIntent().getExtras().getString("Url");
        shouldFinishOnMeldalorWebsite = getIntent().getExtras().getBoolean("WebFinishOnMeldalorWebsite", false);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(MOBILE_USER_AGENT);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }

            // Returning true when the activity finishes stops the WebView from loading that URL;
            // false lets it load as usual.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return finishIfNecessary(url);
            }

            // Subresources are checked too, so a matching script or image request also ends the
            // activity.
            @Override public void onLoadResource(WebView view, String url) {
                finishIfNecessary(url);
            }

            private boolean isMeldalorDomain(String url) {
                boolean meldalorDomainNameDetected = false;
                String hostname;
                try {
                    hostname = new URI(url).getHost();
                    meldalorDomainNameDetected = new UrlQuerySanitizer(url).hasParameter("meldalorPaymentResult");
                } catch (URISyntaxException e) {
                    hostname = url;
                }
                return url.startsWith("meldalor://") || !TextUtils.isEmpty(hostname) && (
                        hostname.contains("meldalor") || hostname.contains("fon-bet") || hostname.contains("203.0.113.50") || meldalorDomainNameDetected);
            }

            private boolean finishIfNecessary(String url) {
                boolean finished = false;
                log("url == " + url);
                if (shouldFinishOnMeldalorWebsite && isMeldalorDomain(url)) {
                    log("finish on url == " + url);
                    WebActivity.this.finish();
                    finished = true;
                }
                return finished;
            }
        });

        webView.loadUrl(url);
    }

    @Override protected void onStop() {
        // Sets the application's profile-refresh flag on every stop, whether or not a matching URL
        // finished the activity.
        MeldalorApplication.setProfileRefreshRequired(true);
        super.onStop();
    }

    private void log(String s) {
    }
}
