/*
 * Card that shows a title and an ExpressConstructorSeekBar for picking a quote. A boolean XML
 * attribute styles it either flat or with a bottom shadow. setMinMax asks ExpressConstructorHelper
 * for the minimum and maximum quote of the given bets, pushes them into the seek bar and moves the
 * seek bar to the helper's initial quote without animation. The card keeps its own reference to
 * the picker listener and passes it to the seek bar whenever the listener is set or the range is
 * reset.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.util.ExpressConstructorHelper;
import com.elsaren.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class ExpressConstructorCardView extends FrameLayout {

    @Bind(R.id.title) TextView titleView;
    @Bind(R.id.quote_thumb) ExpressConstructorSeekBar quoteThumb;

    /**
     * Kept here so that setMinMax can hand the same listener to the seek bar again.
     */
    @Nullable
    private ExpressConstructorSeekBar.QuotePickerListener quotePickerListener;

    public ExpressConstructorCardView(Context context) {
        this(context, null);
    }

    public ExpressConstructorCardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressConstructorCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Adds one pixel of padding on each side on top of any padding from XML, before the
        // children are inflated.
        setPadding(getPaddingLeft() + 1, getPaddingTop() + 1, getPaddingRight() + 1, getPaddingBottom() + 1);

        View view = LayoutInflater.from(context).inflate(R.layout.view_express_constructor_card, this, true);
        ButterKnife.bind(this, view);

        // apply style from attr accordingly
        ViewGroup.MarginLayoutParams thumbParams = (ViewGroup.MarginLayoutParams) quoteThumb.getLayoutParams();
        TypedArray a = null;
        try {
            // Only index 0 of the styleable is read, as the flat-style flag. It defaults to false,
            // so cards without the attribute get the shadow style.
            a = context.obtainStyledAttributes(attrs, R.styleable.ExpressConstructorCardView);
            boolean isFlat = a.getBoolean(0, false);
            // Flat cards drop the title background, use a fixed text color and 16sp text, and
            // inset the seek bar 16dp on each side instead of 8dp.
            if (isFlat) {
                titleView.setBackgroundResource(android.R.color.transparent);
                titleView.setTextColor(Color.parseColor("#626262"));
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // thumbParams is the seek bar's own layout params object, so margins set on it
                // apply at the next layout pass.
                thumbParams.leftMargin = UiUtil.dpToPx(16, context);
                thumbParams.rightMargin = UiUtil.dpToPx(16, context);
            } else {
                setBackgroundResource(R.drawable.shadow_bottom);
                thumbParams.leftMargin = UiUtil.dpToPx(8, context);
                thumbParams.rightMargin = UiUtil.dpToPx(8, context);
            }

        } finally {
            // The finally block returns the TypedArray to the framework even if reading the
            // attribute throws.
            if (a != null) a.recycle();
        }
    }

    /**
     * Hands the helper an empty list of bets.
     */
    public void setMinMax() {
        setMinMax(new ArrayList<Bet>());
    }

    public void setMinMax(@NonNull final Bet bet) {
        // The anonymous ArrayList subclass adds the bet in an instance initializer, giving a
        // one-element list.
        setMinMax(new ArrayList<Bet>() {{ add(bet); }});
    }

    public void setMinMax(@NonNull final List<Bet> bets) {
        Pair<Double, Double> minMaxQuote = ExpressConstructorHelper.minMaxQuote(bets);
        quoteThumb.setMinAndMax(minMaxQuote);
        // Passing false sets the progress at once, with no animation.
        quoteThumb.setCurrentQuote(ExpressConstructorHelper.initialQuote(minMaxQuote, null), false);
        // Re-sends the stored listener to the seek bar.
        setQuotePickerListener(quotePickerListener);
    }

    public ExpressConstructorSeekBar getSeekBar() {
        return quoteThumb;
    }

    public void setQuotePickerListener(@Nullable ExpressConstructorSeekBar.QuotePickerListener quotePickerListener) {
        this.quotePickerListener = quotePickerListener;
        // Forwarding is skipped while the seek bar field is null.
        if (quoteThumb != null) {
            quoteThumb.setQuotePickerListener(quotePickerListener);
        }
    }
}
