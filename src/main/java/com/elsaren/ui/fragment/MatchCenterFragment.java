/*
 * Shows one of three screens for a sport event, picked by the "state" argument that the two
 * factory methods put in the fragment's arguments: an embedded match center web page, a loading or
 * error placeholder, or a sign-in prompt. onCreateView reads the arguments, binds the views and
 * sets up the screen for that state. In the web page state, a WebViewClient retries failed loads
 * through each configured proxy in turn before dropping back to a direct connection. The lifecycle
 * callbacks pass saving, restoring, resume, pause and destroy on to the web view.
 */
package com.elsaren.ui.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.ui.view.ProxifiedWebView;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.flurry.android.FlurryAgent;
import com.meldalor.sdk.config.Config;

/**
 * Match center page
 */
public class MatchCenterFragment extends Fragment {

    /**
     * These are the three values of the "state" argument. create always uses MATCH_CENTER, while
     * createForState takes any of them.
     */
    public static final int MATCH_CENTER = 0;
    public static final int LOGIN = 1;
    public static final int LOADING = 2;

    /**
     * This is an empty marker annotation and does not restrict which ints are passed.
     */
    public @interface State {
    }

    @State
    private int state;

    private String url;

    private Event event;

    @Bind(R.id.web_view)
    ProxifiedWebView webView;

    @Bind(R.id.status_bar_filler)
    View statusBarFiller;

    @Bind(R.id.auth_text)
    TextView authText;

    @Bind(R.id.auth_button_container)
    View authContainer;

    @Bind(R.id.auth_button)
    TextView authButton;

    @Bind(R.id.overlay)
    OverlayView overlay;

    /**
     * The batch index is stored under "index" and later picks which match center URL is loaded.
     */
    public static MatchCenterFragment create(Event event, int batchIndex) {
        Bundle args = new Bundle();
        args.putSerializable("event", event);
        args.putInt("index", batchIndex);
        args.putInt("state", MATCH_CENTER);

        MatchCenterFragment fragment = new MatchCenterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No "index" is stored here. Only the MATCH_CENTER branch reads it, and there getInt falls
     * back to 0.
     */
    public static MatchCenterFragment createForState(Event event, @State int state) {
        Bundle args = new Bundle();
        args.putSerializable("event", event);
        args.putInt("state", state);

        MatchCenterFragment fragment = new MatchCenterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @State
    public int getState() {
        return state;
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both factories always set arguments, so a fragment created without them fails here
        // instead of later.
        if (getArguments() == null) {
            throw new IllegalArgumentException("Arguments not provided");
        }

        View view = inflater.inflate(R.layout.fragment_match_center, container, false);
        ButterKnife.bind(this, view);

        // A missing "state" defaults to MATCH_CENTER.
        state = getArguments().getInt("state", MATCH_CENTER);
        event = (Event) getArguments().getSerializable("event");

        if (state == MATCH_CENTER) {
            authText.setVisibility(View.GONE);
            authContainer.setVisibility(View.GONE);
            authButton.setVisibility(View.GONE);
            final int batch = getArguments().getInt("index");
            url = event.getTranslationInfo().getMatchCenterInfo().getUrl(batch);
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient() {

                // The proxy list is read once, when the client is created. A currentProxy of -1
                // means the web view is not using a proxy.
                private final Config.ProxyList proxyList = MeldalorApplication.getHostCatalog().getProxyList();
                private int currentProxy = -1;

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The page stays invisible behind the progress overlay until the first load
                    // finishes.
                    webView.setVisibility(View.VISIBLE);
                    overlay.hideAll();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    DeviceInfoUtils.log("WebView", "onReceivedError()\nERROR CODE: " + errorCode +
                        "\nDESCRIPTION: " + description + "\nURL: " + failingUrl);

                    // Only these four codes are treated as connection failures that a different
                    // proxy might get past. Any other error goes straight to the default handling.
                    boolean proxyError = errorCode == WebViewClient.ERROR_TIMEOUT ||
                        errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
                        errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION ||
                        errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE;

                    //Connection error can occur if no internet or if proxy server is unavaliable.
                    //So, try to switch between proxies or drop to default host
                    if (proxyError && proxyList != null && proxyList.getHosts() != null && !proxyList.getHosts().isEmpty()) {

                        // This is the proxy rotation. With getProxyCount() at 2, the first error
                        // moves to index 0, the second to index 1, and the third resets to -1,
                        // clears the proxy and passes the error on. A later failure starts again
                        // at index 0.
                        if (currentProxy >= MeldalorApplication.getHostCatalog().getProxyCount() - 1) {
                            currentProxy = -1;
                            webView.unsetProxy();
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        } else {
                            // Pre-incrementing from -1 makes index 0 the first proxy tried. The
                            // failing URL is then reloaded through it.
                            webView.setProxy(proxyList.getHosts().get(++currentProxy), proxyList.getPort());
                            webView.loadUrl(failingUrl);
                        }
                    } else {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }

                // Newer platforms report errors through this overload; main frame errors are
                // forwarded to the code-based one so both paths share the proxy rotation.
                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors on subresources do not trigger proxy switching.
                    if (!request.isForMainFrame()) {
                        super.onReceivedError(view, request, error);
                        return;
                    }
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(),
                        request.getUrl().toString());
                }
            });
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            // The web view is hidden while loading and shown by onPageFinished.
            overlay.showProgress();
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl(url);
        } else if (state == LOADING) {
            authText.setVisibility(View.GONE);
            authContainer.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            // In the LOADING state, the overlay shows a failure result if the match center info is
            // flagged as an error, and a spinner otherwise.
            if (event.getTranslationInfo().getMatchCenterInfo().isError()) {
                overlay.showResult(R.string.error_MatchCentreFailure, R.drawable.connection_lost);
            } else {
                overlay.showProgress();
            }
        } else if (state == LOGIN) {
            authText.setVisibility(View.VISIBLE);
            authContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            overlay.hideAll();
            authButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On tablets the hosting activity must be a TabletBaseActivity. On phones,
                    // LineActivity is started for a result with request code 22 and extras asking
                    // for authentication.
                    if (DeviceInfoUtils.isTablet(getActivity())) {
                        ((TabletBaseActivity) getActivity()).showSignInForm();
                    } else {
                        Intent intent = new Intent(getActivity(), LineActivity.class);
                        intent.putExtra("DrawerItemClicked", R.id.header);
                        intent.putExtra("AuthRequest", true);
                        FlurryAgent.logEvent("Auth Livestream");
                        startActivityForResult(intent, 22);
                    }
                }
            });
        }

        // From KitKat on, the filler view is sized to the status bar height and tinted with the
        // sport's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarFiller.getLayoutParams().height = DeviceInfoUtils.getStatusBarHeight(getActivity());

            if (event != null) {
                statusBarFiller.setBackgroundResource(UiUtil.getColorResId(event.getSportKind()));
            }
        }

        view.setBackgroundResource(UiUtil.getColorResId(event.getSportKind()));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null until onCreateView binds it.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        // The web view is resumed before super.onResume and paused after super.onPause.
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed before the fragment finishes its own destruction.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
