package com.elsaren.util.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.elsaren.util.NonfatalException;

import java.io.IOException;

/**
 * Plays a stream with the platform MediaPlayer onto a TextureView. start() may come before the
 * view's surface exists; playback then begins as soon as the surface is available.
 */
public class PlayerMediaStrategyImpl implements PlayerStrategy, TextureView.SurfaceTextureListener {

    protected final Context context;
    protected final TextureView videoView;

    private MediaPlayer mediaPlayer;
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
        videoView.setSurfaceTextureListener(this);
        if (videoView.isAvailable()) {
            surface = new Surface(videoView.getSurfaceTexture());
        }
    }

    @Override
    public void unregister() {
        startRequested = false;
        releasePlayer();
        videoView.setSurfaceTextureListener(null);
        releaseSurface();
    }

    @Override
    public void start() {
        startRequested = true;
        if (surface != null) {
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
                reportError(new NonfatalException("MediaPlayer error " + what + " " + extra + " (" + videoPath + ")"));
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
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
        try {
            mediaPlayer.setDataSource(context, Uri.parse(videoPath));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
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
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releasePlayer();
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
