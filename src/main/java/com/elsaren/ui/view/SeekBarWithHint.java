/*
 * Seek bar that draws a text label centred over its thumb, so the label follows the thumb as
 * progress changes. setThumb records the thumb's intrinsic width so onDraw can correct the label's
 * x position, and setTextLabel or setNumericLabel store the text and request a redraw.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.elsaren.util.UiUtil;

import java.util.Locale;

public class SeekBarWithHint extends AppCompatSeekBar {

  /**
   * Reused on every draw; bounds receives the label's measured text box.
   */
  private final Paint paint;
  private final Rect bounds;

  @Nullable private Drawable thumb;
  /**
   * Updated by setThumb only for non-null drawables and used in onDraw to offset the label.
   */
  private int thumbWidth;
  private String label;

  public SeekBarWithHint(Context context) {
    super(context);

    paint = new TextPaint();
    bounds = new Rect();

    init(context);
  }

  public SeekBarWithHint(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new TextPaint();
    bounds = new Rect();

    init(context);
  }

  public SeekBarWithHint(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    paint = new TextPaint();
    bounds = new Rect();

    init(context);
  }

  private void init(Context context) {
    paint.setColor(Color.WHITE);
    paint.setTextSize(UiUtil.dpToPx(14f, context));
    paint.setStyle(Paint.Style.STROKE);
    paint.setTextAlign(Paint.Align.CENTER);

    // Non-null default so onDraw can call label.length() before any label is set.
    label = "";
  }

  @Override
  public void setThumb(@Nullable Drawable thumb) {
    this.thumb = thumb;
    if (thumb != null) {
      this.thumbWidth = thumb.getIntrinsicWidth();
    }

    super.setThumb(thumb);
  }

  public void setTextLabel(String label) {
    this.label = label;
    invalidate();
  }

  public void setNumericLabel(double number) {
    // Two decimals in US locale keep the separator a dot; for example, 3.14159 becomes 3.14.
    setTextLabel(String.format(Locale.US, "%.2f", number));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    paint.getTextBounds(label, 0, label.length(), bounds);

    // The track span is the width minus both paddings, each reduced by the thumb offset the thumb
    // may overhang.
    int hPadding = (getPaddingLeft() - getThumbOffset()) + (getPaddingRight() - getThumbOffset());
    int delta = getWidth() - hPadding;
    float progressPercentage = ((float) getProgress() / (float) getMax());
    // Shifts the label by up to half the thumb width, right at 0 and left at full; with thumbWidth
    // 40 and progress 25 of 100 it gives (0.5 - 0.25) * 40 = 10.
    float thumbCentration = (0.5f - progressPercentage) * thumbWidth;
    float x = (getPaddingLeft() - getThumbOffset()) + (delta * progressPercentage) + thumbCentration;
    // The baseline sits half the text height below the vertical centre so the text appears
    // vertically centred.
    float y = (getHeight() / 2f) + bounds.height() / 2f;

    canvas.drawText(label, x, y, paint);
  }
}
