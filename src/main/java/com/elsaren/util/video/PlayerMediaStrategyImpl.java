package com.elsaren.util.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;

import com.elsaren.util.NonfatalException;

import java.io.IOException;

/**
 * Plays a stream with the platform MediaPlayer onto a TextureView. start() may come before the
 * view's surface exists; playback then begins as soon as the surface is available. While
 * registered it listens to the view's surface and passes each callback on to the listener the view
 * had before, which gets the view back on unregister().
 */
public class PlayerMediaStrategyImpl implements PlayerStrategy, TextureView.SurfaceTextureListener {

    protected final Context context;
    protected final TextureView videoView;

    private MediaPlayer mediaPlayer;
    /**
     * The path mediaPlayer was given; a start() for it while it prepares or plays changes nothing.
     */
    private String playerPath;
    private TextureView.SurfaceTextureListener viewListener;
    private Surface surface;
    private String videoPath;
    private boolean startRequested;

    private OnStartListener onStartListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;

    public PlayerMediaStrategyImpl(Context context, TextureView videoView) {
        this.context = context;
        this.videoView = videoView;
    }

    @Override
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public void register() {
        if (videoView.getSurfaceTextureListener() != this) {
            viewListener = videoView.getSurfaceTextureListener();
        }
        videoView.setSurfaceTextureListener(this);
        if (videoView.isAvailable()) {
            surface = new Surface(videoView.getSurfaceTexture());
        }
    }

    @Override
    public void unregister() {
        startRequested = false;
        releasePlayer();
        videoView.setSurfaceTextureListener(viewListener);
        releaseSurface();
    }

    @Override
    public void start() {
        startRequested = true;
        if (surface != null && (mediaPlayer == null || !TextUtils.equals(playerPath, videoPath))) {
            prepare();
        }
    }

    @Override
    public void setOnStartListener(OnStartListener onStartListener) {
        this.onStartListener = onStartListener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Called with the video's size once it is known.
     */
    protected void onVideoSizeChanged(int width, int height) {
    }

    private void prepare() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setSurface(surface);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (onStartListener != null) {
                    onStartListener.onStart();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                releasePlayer();
                reportError(new NonfatalException("MediaPlayer error " + what + " " + extra + " (" + videoPath + ")"));
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                releasePlayer();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                PlayerMediaStrategyImpl.this.onVideoSizeChanged(width, height);
            }
        });
        playerPath = videoPath;
        try {
            mediaPlayer.setDataSource(context, Uri.parse(videoPath));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        if (onErrorListener != null) {
            onErrorListener.onError(e);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            playerPath = null;
        }
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (startRequested) {
            prepare();
        }
        if (viewListener != null) {
            viewListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (viewListener != null) {
            viewListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        releaseSurface();
        if (viewListener != null) {
            viewListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (viewListener != null) {
            viewListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }
}
