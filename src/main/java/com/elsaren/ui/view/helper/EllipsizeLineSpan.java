package com.elsaren.ui.view.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineBackgroundSpan;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

/**
 * Keeps the spanned text on one line: instead of wrapping, it is cut with an ellipsis where the
 * line of the text's layout ends. The line's right edge is taken from the layout's background pass,
 * which runs before the text is drawn.
 */
public class EllipsizeLineSpan extends ReplacementSpan implements LineBackgroundSpan, LineHeightSpan {

    private int lineRight = -1;

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return (int) Math.ceil(paint.measureText(text, start, end));
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        // As plain text: measured with this span on it, the text would count as one piece.
        String line = text.subSequence(start, end).toString();
        // Until the layout's bounds are known the text is drawn whole.
        float available = lineRight < 0 ? paint.measureText(line, 0, line.length()) : lineRight - x;
        CharSequence ellipsized = TextUtils.ellipsize(line, new TextPaint(paint),
                Math.max(available, 0), TextUtils.TruncateAt.END);
        canvas.drawText(ellipsized, 0, ellipsized.length(), x, y, paint);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top,
                               int baseline, int bottom, CharSequence text, int start, int end,
                               int lineNumber) {
        lineRight = right;
    }

    /**
     * Text wider than the layout leaves the line break after it on a line of its own: that line
     * takes no room.
     */
    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
        if (text instanceof Spanned && start >= ((Spanned) text).getSpanEnd(this)
                && end - start == 1 && text.charAt(start) == '\n') {
            fm.top = 0;
            fm.ascent = 0;
            fm.descent = 0;
            fm.bottom = 0;
        }
    }
}
