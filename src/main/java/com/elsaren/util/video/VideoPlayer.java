/*
 * Shows a video either as a page in a WebView or in a TextureView through a PlayerStrategy, and
 * register picks the mode. In native mode, register builds an exo-based strategy on SDK 16 and
 * later or a media-based one below. The listeners held at that moment go to the strategy, so in
 * native mode they must be set before register. play registers on demand with the last mode. It
 * then either loads the path in the WebView, with a client that maps page events to the listeners,
 * or sets the path on the strategy and starts it. unregister stops playback for the current mode.
 */
package com.elsaren.util.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.google.android.exoplayer.AspectRatioFrameLayout;

public class VideoPlayer {

    private PlayerStrategy.OnStartListener onStartListener;
    private PlayerStrategy.OnErrorListener onErrorListener;
    private PlayerStrategy.OnCompletionListener onCompletionListener;
    private Context context;
    private TextureView videoView;
    private AspectRatioFrameLayout videoFrame;
    private PlayerStrategy player;
    private WebView webView;
    /**
     * True from register until unregister, and play checks it to register lazily.
     */
    private boolean isRegistered;
    /**
     * Mode of the last register call; it is false until then, so play before any register uses the
     * native player.
     */
    private boolean playAsWebStream;

    public VideoPlayer(Context context, @NonNull TextureView videoView,
                       @NonNull WebView webView, @NonNull AspectRatioFrameLayout videoFrame) {
        this.context = context;
        this.videoView = videoView;
        this.webView = webView;
        this.videoFrame = videoFrame;
    }

    public synchronized void register(boolean playAsWebStream) {
        this.playAsWebStream = playAsWebStream;
        if (playAsWebStream) {
            videoView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            // A blank page clears any earlier content before play loads the video URL.
            webView.loadUrl("about:blank");
            // This client only clears the background, and play replaces it with one that reports
            // events to the listeners.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    // ARGB with alpha 0, fully transparent.
                    webView.setBackgroundColor(0x00000000);
                }
            });
        } else {
            videoView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            // SDK 16 and later get the exo-based strategy, older versions the media-based one.
            if (Build.VERSION.SDK_INT >= 16) {
                player = new PlayerExoStrategyImpl(context, videoView, videoFrame);
            } else {
                player = new PlayerMediaStrategyImpl(context, videoView);
            }
            // Listeners are copied into the strategy only here, so a listener set later reaches
            // the native player only at the next register.
            player.setOnStartListener(onStartListener);
            player.setOnErrorListener(onErrorListener);
            player.setOnCompletionListener(onCompletionListener);

            player.register();
        }

        isRegistered = true;
    }

    public synchronized void play(final String videoPath) {
        // A null or empty path is only logged, and no error listener is called.
        if (TextUtils.isEmpty(videoPath)) {
            DeviceInfoUtils.logException(new RuntimeException("Video path is empty"));
        } else {
            // Lazy registration reuses the mode of the last register call, or native mode if there
            // was none.
            if (!isRegistered)
                register(playAsWebStream);

            if (playAsWebStream) {
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // onPageFinished also fires for other pages, such as the blank page, so
                        // onStart runs only when the finished URL equals the requested path
                        // exactly.
                        if (onStartListener != null && url != null && url.equals(videoPath))
                            onStartListener.onStart();
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        if (onErrorListener != null)
                            onErrorListener.onError(new NonfatalException(errorCode + " " + description + "(" + failingUrl + ")"));
                    }

                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        if (onErrorListener != null)
                            onErrorListener.onError(
                                    new NonfatalException(error.getErrorCode() + " " + error.getDescription() + "(" + request.getUrl() + ")")
                            );
                    }
                });
                // Required for auto-play android >= 4.2
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                // The video is played by loading its path as a page in the WebView.
                webView.loadUrl(videoPath);
            } else {
                // Native mode relies on the strategy that register created.
                player.setVideoPath(videoPath);
                player.start();
            }
        }
    }

    public synchronized void unregister() {
        if (isRegistered) {
            if (playAsWebStream) {
                // Stopping the load and showing a blank page ends web playback.
                webView.stopLoading();
                webView.loadUrl("about:blank");
            } else {
                player.unregister();
            }
        }
        // Cleared even when the player was not registered, so repeated calls have no effect.
        isRegistered = false;
    }

    public synchronized boolean isRegistered() {
        return isRegistered;
    }

    /**
     * Unlike the playback methods, the listener setters are not synchronized.
     */
    public void setOnStartListener(PlayerStrategy.OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    public void setOnErrorListener(PlayerStrategy.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnCompletionListener(PlayerStrategy.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * WebView subclass that adds only constructors, each shorter one passing null attributes and
     * style 0 down. The four-argument form is marked for Lollipop and later.
     */
    public static class CustomWebView extends WebView {

        public CustomWebView(Context context) {
            this(context, null);
        }

        public CustomWebView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }
    }
}
