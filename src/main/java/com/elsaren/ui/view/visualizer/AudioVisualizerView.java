package com.elsaren.ui.view.visualizer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the FFT captures of an audio session, which VisualizerManager hands in from the capture
 * thread; how they look is up to the subclass's Renderer.
 */
public abstract class AudioVisualizerView extends View {

    private final Rect rect = new Rect();

    private volatile byte[] fftData;

    /**
     * Session the view was registered for in VisualizerManager; 0 means none.
     */
    private int audioSessionId;

    public AudioVisualizerView(Context context) {
        super(context);
    }

    public AudioVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AudioVisualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected abstract Renderer getRenderer();

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    /**
     * Takes a new capture; called off the main thread, so the redraw is posted.
     */
    public void invalidate(byte[] fftData) {
        this.fftData = fftData;
        postInvalidate();
    }

    /**
     * Drops the last capture, leaving the view empty.
     */
    public void clear() {
        invalidate((byte[]) null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] data = fftData;
        if (data != null) {
            rect.set(0, 0, getWidth(), getHeight());
            getRenderer().render(canvas, data, rect);
        }
    }

    protected abstract class Renderer {

        abstract void render(Canvas canvas, byte[] fftData, Rect rect);
    }
}
