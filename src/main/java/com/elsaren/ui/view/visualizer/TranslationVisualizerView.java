/*
 * Draws FFT capture data as white vertical lines mirrored about the horizontal middle, with an
 * empty band 6 dp high between the two halves. The view only returns its renderer to
 * AudioVisualizerView. The renderer reuses two point arrays across frames, filling one with lines
 * running from the band toward larger y and the other with lines running toward smaller y.
 * Compared with the radio bar view it uses a factor and offset of 10 instead of 8, so bars come
 * out taller.
 */
package com.elsaren.ui.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.elsaren.util.UiUtil;

public class TranslationVisualizerView extends AudioVisualizerView {

    /**
     * This initializer runs after the View super constructor returns, so getContext() is already
     * valid when the renderer computes its spacing.
     */
    private DefaultRenderer renderer = new DefaultRenderer();

    public TranslationVisualizerView(Context context) {
        super(context);
    }

    public TranslationVisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslationVisualizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TranslationVisualizerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Renderer getRenderer() {
        return renderer;
    }

    protected class DefaultRenderer extends Renderer {

        private final int divisions = 3; // lines = captured samples/divisions

        private final Paint paint;
        private float spacing;

        private float[] upperPoints;
        private float[] lowerPoints;

        public DefaultRenderer() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            // getContext() here is the enclosing view's context, reached from the inner class, and
            // is used to convert 6 dp into pixels once.
            spacing = UiUtil.dpToPx(6, getContext());
        }

        @Override
        void render(final Canvas canvas, byte[] fftData, Rect rect) {
            if (fftData == null) {
                return;
            }
            // The arrays are reallocated only when missing or shorter than four floats per byte;
            // otherwise the previous frame's arrays are overwritten.
            if (upperPoints == null || lowerPoints == null || upperPoints.length < fftData.length * 4 || lowerPoints.length < fftData.length * 4) {
                upperPoints = new float[fftData.length * 4];
                lowerPoints = new float[fftData.length * 4];
            }
            for (int i = 0; i < fftData.length / divisions; i++) {
                // Each line uses four floats (x0, y0, x1, y1), and both x values are i * 12 px,
                // which keeps every line vertical.
                upperPoints[i * 4] = i * 4 * divisions;
                upperPoints[i * 4 + 2] = i * 4 * divisions;
                lowerPoints[i * 4] = i * 4 * divisions;
                lowerPoints[i * 4 + 2] = i * 4 * divisions;

                byte rfk = fftData[divisions * i];
                byte ifk = fftData[divisions * i + 1];
                float magnitude = (rfk * rfk + ifk * ifk);
                // For example, a magnitude of 100 gives 10 * 2 = 20, then 40, then 30 px. A zero
                // magnitude yields negative infinity, which the clamp sets to 0.
                float dbValue = (float) (10.0 * Math.log10(magnitude));
                dbValue *= 2;
                dbValue -= 10;
                if (dbValue < 0)
                    dbValue = 0;

                // Each half starts spacing / 2 away from the middle, so even a zero-length bar
                // leaves the 6 dp gap empty.
                upperPoints[i * 4 + 1] = rect.height() / 2 + spacing / 2;
                upperPoints[i * 4 + 3] = rect.height() / 2 + spacing / 2 + dbValue;
                lowerPoints[i * 4 + 1] = rect.height() / 2 - spacing / 2;
                lowerPoints[i * 4 + 3] = rect.height() / 2 - spacing / 2 - dbValue;
            }

            canvas.drawLines(upperPoints, paint);
            canvas.drawLines(lowerPoints, paint);

        }

    }
}
