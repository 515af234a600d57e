package com.elsaren.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsaren.MeldalorApplication;
import com.meldalor.sdk.config.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebView whose page loads can go through a proxy of the config's proxy list. While a proxy is
 * set, every GET the page makes over http(s) is fetched through it and handed to the WebView; a
 * page that can't be fetched so is reported to the WebViewClient's onReceivedError with the code
 * that fits the failure, and shows empty, so that the client can move on to another proxy. With no
 * proxy set the WebView loads directly.
 */
public class ProxifiedWebView extends WebView {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Proxy proxy;

    public ProxifiedWebView(Context context) {
        super(context);
    }

    public ProxifiedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxifiedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads go through host:port from now on, with the type (http or socks) the config's proxy
     * list names.
     */
    public void setProxy(String host, int port) {
        Config.ProxyList proxyList = MeldalorApplication.getHostCatalog().getProxyList();
        Proxy.Type type = proxyList == null ? Proxy.Type.HTTP : proxyList.getType();
        proxy = type == Proxy.Type.DIRECT ? null : new Proxy(type, InetSocketAddress.createUnresolved(host, port));
    }

    public void unsetProxy() {
        proxy = null;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ProxyingClient(client == null ? new WebViewClient() : client));
    }

    /**
     * Passes the page's events on to the client it wraps and fetches the page's loads through the
     * proxy while one is set.
     */
    private class ProxyingClient extends WebViewClient {
        private final WebViewClient client;

        ProxyingClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Proxy current = proxy;
            if (current == null) {
                return client.shouldInterceptRequest(view, url);
            }
            // Before Lollipop the request's kind is not told: each load is fetched as a page.
            return fetch(view, current, url, Collections.<String, String>emptyMap(), true);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Proxy current = proxy;
            if (current == null || !"GET".equalsIgnoreCase(request.getMethod())) {
                return client.shouldInterceptRequest(view, request);
            }
            return fetch(view, current, request.getUrl().toString(), request.getRequestHeaders(),
                    request.isForMainFrame());
        }

        private WebResourceResponse fetch(final WebView view, Proxy current, final String url,
                                          Map<String, String> headers, boolean mainFrame) {
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                return null;
            }

            Request.Builder request = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            String cookies = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                request.header("Cookie", cookies);
            }

            try {
                Response response = HTTP_CLIENT.newBuilder().proxy(current).build()
                        .newCall(request.build()).execute();
                if (response.code() == 407) {
                    response.close();
                    throw new ProxyAuthenticationException();
                }
                for (String cookie : response.headers("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                return toWebResponse(response);
            } catch (final IOException e) {
                if (mainFrame) {
                    mainHandler.post(new Runnable() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void run() {
                            client.onReceivedError(view, errorCode(e), String.valueOf(e.getMessage()), url);
                        }
                    });
                }
                // An empty answer, so the WebView does not go round the proxy by itself.
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
        }
    }

    private static WebResourceResponse toWebResponse(Response response) {
        ResponseBody body = response.body();
        MediaType contentType = body == null ? null : body.contentType();
        String mimeType = contentType == null ? "text/html"
                : contentType.type() + "/" + contentType.subtype();
        String encoding = contentType == null || contentType.charset() == null ? null
                : contentType.charset().name();
        InputStream data = body == null ? new ByteArrayInputStream(new byte[0]) : body.byteStream();

        // The framework takes no status in 300-399 (a 304, which OkHttp does not follow): such an
        // answer is handed over without its status, as before Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && response.code() / 100 != 3) {
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                List<String> values = response.headers(name);
                headers.put(name, TextUtils.join(", ", values));
            }
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            return new WebResourceResponse(mimeType, encoding, response.code(), reason, headers, data);
        }
        return new WebResourceResponse(mimeType, encoding, data);
    }

    /**
     * The WebViewClient error code that tells what kind of failure the fetch met.
     */
    static int errorCode(IOException e) {
        if (e instanceof ProxyAuthenticationException) {
            return WebViewClient.ERROR_PROXY_AUTHENTICATION;
        } else if (e instanceof SocketTimeoutException) {
            return WebViewClient.ERROR_TIMEOUT;
        } else if (e instanceof UnknownHostException) {
            return WebViewClient.ERROR_HOST_LOOKUP;
        } else if (e instanceof SSLException) {
            return WebViewClient.ERROR_FAILED_SSL_HANDSHAKE;
        }
        return WebViewClient.ERROR_CONNECT;
    }

    private static class ProxyAuthenticationException extends IOException {
        ProxyAuthenticationException() {
            super("Proxy authentication required");
        }
    }
}
