/*
 * Horizontal quote picker: a hinted seek bar between two labels that show the minimum and maximum
 * quote. Progress from 0 to 100 maps linearly onto the range from minQuote to maxQuote. User
 * changes update currentQuote, rounded to two decimals, while setCurrentQuote goes the other way
 * and turns a quote into progress, optionally animated. A listener is told when a drag starts and
 * gets the current quote when it ends. setMinAndMax must be called with a nonzero maximum before
 * any progress change, because the change callback throws otherwise.
 */
package com.elsaren.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;

import java.util.Locale;

public class ExpressConstructorSeekBar extends LinearLayout {

    public interface QuotePickerListener {
        void onQuotePicked(double quote);
        void onQuotePicking();
    }

    @Bind(R.id.quote_picker) SeekBarWithHint quotePicker;
    @Bind(R.id.quote_min) TextView quoteMin;
    @Bind(R.id.quote_max) TextView quoteMax;

    @Nullable private QuotePickerListener quotePickerListener;
    /**
     * Both are zero until setMinAndMax, and every conversion between quote and progress uses them.
     */
    private double minQuote, maxQuote;
    /**
     * Holds the picked quote itself; progress is only an integer approximation of it.
     */
    private double currentQuote;

    public ExpressConstructorSeekBar(@NonNull Context context) {
        this(context, null);
    }

    public ExpressConstructorSeekBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressConstructorSeekBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.view_express_constructor_seekbar, this, true);
        ButterKnife.bind(this, view);

        Drawable thumbDrawable = ContextCompat.getDrawable(context, R.drawable.background_circle_quote_picker);
        // SRC_IN keeps the drawable's shape and replaces its colors with the supplementary color.
        thumbDrawable.setColorFilter(ContextCompat.getColor(context, R.color.supplimentary), PorterDuff.Mode.SRC_IN);
        quotePicker.setThumb(thumbDrawable);
        // The offset is a quarter of the thumb's intrinsic width.
        quotePicker.setThumbOffset(thumbDrawable.getIntrinsicWidth() / 4);
        quotePicker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires for programmatic changes, such as setProgress in setCurrentQuote, so
                // the range has to be set before those happen.
                if (maxQuote == 0) {
                    throw new IllegalStateException("Max quote must be > 0");
                }
                // Only user-initiated changes recompute the quote. Programmatic changes keep the
                // exact value from setCurrentQuote instead of one derived again from truncated
                // progress. Example: min 1.5, max 3.5 and progress 40 give 1.5 + 2.0 * 0.4 = 2.3.
                if (fromUser) {
                    currentQuote = trimDouble(minQuote + (maxQuote - minQuote) * (progress / 100d));
                }
                quotePicker.setTextLabel(formatDouble(currentQuote));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (quotePickerListener != null) quotePickerListener.onQuotePicking();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reports currentQuote as last computed in onProgressChanged.
                if (quotePickerListener != null) quotePickerListener.onQuotePicked(currentQuote);
            }
        });
    }

    public void setQuotePickerListener(@Nullable QuotePickerListener quotePickerListener) {
        this.quotePickerListener = quotePickerListener;
    }

    public void setMinAndMax(double min, double max) {
        this.minQuote = min;
        this.maxQuote = max;

        // String.valueOf prints the raw double, e.g. 1.5 rather than 1.50.
        this.quoteMin.setText(String.valueOf(min));
        this.quoteMax.setText(String.valueOf(max));
    }

    /**
     * Both elements are unboxed, so a pair holding a null throws NullPointerException.
     */
    public void setMinAndMax(@NonNull Pair<Double, Double> minAndMax) {
        setMinAndMax(minAndMax.first, minAndMax.second);
    }

    public double getCurrentQuote() {
        return currentQuote;
    }

    public void setCurrentQuote(final double quote, boolean animate) {
        // Truncates toward zero: with min 1.5 and max 3.5, quote 2.0 gives 100 * 0.5 / 2.0 = 25,
        // while quote 2.25 gives 37.5, which is stored as 37.
        int progress = (int)(100 * (quote - minQuote) / (maxQuote - minQuote));

        // Set before the progress changes, so onProgressChanged, which keeps currentQuote for
        // non-user changes, labels the bar with this value.
        this.currentQuote = quote;
        quotePicker.setTextLabel(formatDouble(quote));
        if (animate) {
            // Animates the bar's progress property over 500 ms, and the numeric label is set only
            // when the animation ends. A cancelled animator also calls onAnimationEnd, so the
            // label is still set.
            ObjectAnimator adjustAnimation = ObjectAnimator.ofInt(quotePicker, "progress", progress);
            adjustAnimation.setDuration(500);
            adjustAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            adjustAnimation.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {}
                @Override public void onAnimationEnd(Animator animation) {
                    quotePicker.setNumericLabel(quote);
                }
                @Override public void onAnimationCancel(Animator animation) {}
                @Override public void onAnimationRepeat(Animator animation) {}
            });
            adjustAnimation.start();
        } else {
            quotePicker.setProgress(progress);
            quotePicker.setNumericLabel(quote);
        }
    }

    private double trimDouble(double value) {
        // Rounds to two decimals by formatting and parsing back, e.g. 2.3456 becomes 2.35.
        // Locale.US gives a dot separator, which Double.valueOf accepts.
        return Double.valueOf(formatDouble(value));
    }

    private String formatDouble(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
