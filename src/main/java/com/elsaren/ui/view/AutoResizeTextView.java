package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

/**
 * Text view that shrinks its text, down to a minimum size, until the text fits its width, height
 * and line limit. The size it starts from is the one last set through setTextSize or
 * setTextSizeExact; a listener hears of every size it picks.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public interface OnTextSizeAdjustListener {
        void onAdjust();
    }

    private static final float STEP_PX = 0.5f;

    private float maxTextSize;
    private float minTextSize;
    private boolean needsResize;
    private boolean adjusting;

    @Nullable
    private OnTextSizeAdjustListener onTextSizeAdjustListener;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = maxTextSize;
    }

    /**
     * Smallest size, in pixels, the text may shrink to.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestResize();
    }

    /**
     * Sets the size in pixels as it is; it also becomes the largest size later fitting may use.
     */
    public void setTextSizeExact(float size) {
        maxTextSize = size;
        adjusting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        adjusting = false;
        requestResize();
    }

    public void setOnTextSizeAdjustListener(@Nullable OnTextSizeAdjustListener listener) {
        onTextSizeAdjustListener = listener;
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!adjusting) {
            maxTextSize = getTextSize();
            requestResize();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestResize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void requestResize() {
        needsResize = true;
        requestLayout();
        invalidate();
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (width <= 0 || (height <= 0 && heightFixed()) || text == null || text.length() == 0 || maxTextSize <= 0) {
            return;
        }
        needsResize = false;

        float lowest = Math.min(minTextSize, maxTextSize);
        float size = maxTextSize;
        TextPaint paint = new TextPaint(getPaint());
        while (size > lowest && !fits(text, paint, size, width, height)) {
            size = Math.max(lowest, size - STEP_PX);
        }

        if (size != getTextSize()) {
            adjusting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            adjusting = false;
            if (onTextSizeAdjustListener != null) {
                onTextSizeAdjustListener.onAdjust();
            }
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        int maxLines = getMaxLines();
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width
                    && (!heightFixed() || paint.getFontSpacing() <= height);
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        if (maxLines > 0 && layout.getLineCount() > maxLines) {
            return false;
        }
        // Every word has to fit on a line, or it would be broken in the middle.
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineWidth(i) > width) {
                return false;
            }
        }
        return !heightFixed() || layout.getHeight() <= height;
    }

    /**
     * Only a fixed height bounds the text; a wrapping height follows the text size.
     */
    private boolean heightFixed() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
