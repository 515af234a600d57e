package com.elsaren.ui.view.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Draws a short text (a quote value, a currency symbol) as a drawable, so it can stand where an
 * icon or a compound drawable goes. Its intrinsic size is the text's own, the width multiplied by
 * the width multiplier; the text is laid out across the bounds with the chosen alignment and
 * centred vertically.
 */
public class TextDrawable extends Drawable {

    private final Resources resources;
    private final TextPaint textPaint;
    private CharSequence text = "";
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
    private float widthMultiplier = 1f;
    private Layout layout;

    public TextDrawable(Context context) {
        resources = context.getResources();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = resources.getDisplayMetrics().density;
        textPaint.setColor(0xFF000000);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

    public void setText(@Nullable CharSequence text) {
        this.text = text == null ? "" : text;
        invalidateLayout();
    }

    public void setTextColor(@ColorInt int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    /**
     * The size in scaled pixels, as TextView.setTextSize(float).
     */
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTextSize(int unit, float size) {
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
        invalidateLayout();
    }

    /**
     * A null typeface falls back to the default one.
     */
    public void setTypeface(@Nullable Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidateLayout();
    }

    public void setTextAlign(@NonNull Layout.Alignment align) {
        textAlign = align;
        invalidateLayout();
    }

    /**
     * Widens the intrinsic width: 2 gives room of one more text width, shared out by the alignment.
     */
    public void setWidthMultiplier(float widthMultiplier) {
        this.widthMultiplier = widthMultiplier;
        invalidateLayout();
    }

    private void invalidateLayout() {
        layout = null;
        invalidateSelf();
    }

    private int getTextWidth() {
        return (int) Math.ceil(Layout.getDesiredWidth(text, textPaint));
    }

    private Layout getLayout(int width) {
        if (layout == null || layout.getWidth() != width) {
            layout = new StaticLayout(text, textPaint, width, textAlign, 1f, 0f, false);
        }
        return layout;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) Math.ceil(getTextWidth() * widthMultiplier);
    }

    @Override
    public int getIntrinsicHeight() {
        return getLayout(Math.max(getIntrinsicWidth(), 1)).getHeight();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width() > 0 ? bounds.width() : getIntrinsicWidth();
        Layout textLayout = getLayout(Math.max(width, 1));
        int top = bounds.top + (bounds.height() - textLayout.getHeight()) / 2;

        canvas.save();
        canvas.translate(bounds.left, top);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
