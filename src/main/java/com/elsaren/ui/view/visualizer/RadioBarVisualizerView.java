/*
 * Draws FFT capture data as vertical white lines mirrored above and below the horizontal middle of
 * the view. The view only supplies this renderer to AudioVisualizerView. The renderer keeps two
 * point arrays across frames and fills both on each render call. One array holds lines running
 * from the middle toward larger y, and the other holds lines running toward smaller y, both with
 * the same length.
 */
package com.elsaren.ui.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class RadioBarVisualizerView extends AudioVisualizerView {

    private DefaultRenderer renderer = new DefaultRenderer();

    public RadioBarVisualizerView(Context context) {
        super(context);
    }

    public RadioBarVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioBarVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RadioBarVisualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Renderer getRenderer() {
        return renderer;
    }

    protected class DefaultRenderer extends Renderer {

        private final int divisions = 3; // lines = captured samples/divisions

        private final Paint paint;

        private float[] upperPoints;
        private float[] lowerPoints;

        public DefaultRenderer() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
        }

        @Override
        void render(final Canvas canvas, byte[] fftData, Rect rect) {
            if (fftData == null) {
                return;
            }
            // The arrays are only reallocated when missing or too short, so frames of equal size
            // reuse them instead of allocating on every draw.
            if (upperPoints == null || lowerPoints == null || upperPoints.length < fftData.length * 4 || lowerPoints.length < fftData.length * 4) {
                upperPoints = new float[fftData.length * 4];
                lowerPoints = new float[fftData.length * 4];
            }
            for (int i = 0; i < fftData.length / divisions; i++) {
                // Lines are placed at a fixed step of 4 times divisions, which is 12 px (0, 12, 24
                // and so on), and are not scaled to the width of rect.
                upperPoints[i * 4] = i * 4 * divisions;
                upperPoints[i * 4 + 2] = i * 4 * divisions;
                lowerPoints[i * 4] = i * 4 * divisions;
                lowerPoints[i * 4 + 2] = i * 4 * divisions;

                byte rfk = fftData[divisions * i];
                byte ifk = fftData[divisions * i + 1];
                // Both values are bytes, so each square is at most 16384 and the sum fits in an
                // int before it becomes a float.
                float magnitude = (rfk * rfk + ifk * ifk);
                // For example, a real part of 10 and an imaginary part of 0 give a magnitude of
                // 100 and a log10 of 2, so 16, then 32, then 24 px. A magnitude of 0 gives
                // negative infinity, which the clamp below turns into 0.
                float dbValue = (float) (8.0 * Math.log10(magnitude));
                dbValue *= 2;
                dbValue -= 8;
                if (dbValue < 0)
                    dbValue = 0;
                // rect.height() / 2 is integer division, so for odd heights the middle is rounded
                // down.
                upperPoints[i * 4 + 1] = rect.height() / 2;
                upperPoints[i * 4 + 3] = rect.height() / 2 + dbValue;
                lowerPoints[i * 4 + 1] = rect.height() / 2;
                lowerPoints[i * 4 + 3] = rect.height() / 2 - dbValue;
            }

            canvas.drawLines(upperPoints, paint);
            canvas.drawLines(lowerPoints, paint);

        }

    }
}
