package com.elsaren.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.host_fetch.HostCatalog;

/**
 * The betting shops' addresses: the page of the config's "addresses" server, shown in place. A
 * config without that server, or a page that fails to load, shows an error instead.
 */
public class AddressesFragment extends BaseSpiceFragment {

    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.overlay)
    OverlayView overlayView;

    @Override
    public String getTitle() {
        return getString(R.string.title_Addresses);
    }

    @Override
    public String getFlurryEvent() {
        return "Addresses";
    }

    @Override
    @Nullable
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addresses, container, false);
        ButterKnife.bind(this, view);

        String url = MeldalorApplication.getHostCatalog().getUrl(HostCatalog.SERVER_ADDRESSES);
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
            return view;
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (overlayView != null) {
                    overlayView.hideProgress();
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                    overlayView.showResult(R.string.error_NoInternetConnection, R.drawable.connection_lost);
                }
            }
        });

        overlayView.showProgress();
        // A state saved while the view was gone holds no page, and restores nothing.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(url);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        ButterKnife.unbind(this);
        super.onDestroyView();
    }
}
