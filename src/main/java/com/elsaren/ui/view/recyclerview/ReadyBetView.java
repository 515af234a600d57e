/*
 * Shows a horizontal strip of one-tap bets built from a list of subcategories, with a toggle that
 * slides the strip open or shut. initByCategories asks the application's ready-bet helper for the
 * quotes and the stake amount, fills one item view per quote, and hides the whole view when
 * nothing is shown. Tapping an item reads the stake back from its displayed text and hands the
 * quote and amount to the registered BetObservable. Whether the strip is open is stored in the
 * ready-bet helper, not in this view, so the state carries over when the list is rebuilt.
 */
package com.elsaren.ui.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.ui.view.helper.TextDrawable;
import com.elsaren.util.CurrencyUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

public class ReadyBetView extends LinearLayout {
    /**
     * Null until setBetObservableCallback is called, and taps do nothing while it is null.
     */
    private BetObservable betObservableCallback;
    private LinearLayout subcategoryLinearLayout;
    private TextView hideTextView;
    public FrameLayout buttonLayout;
    private HorizontalScrollView scrollView;
    /**
     * One listener shared by every item view. The view's tag holds its Quote, set in the holder
     * constructor, and a tap on a blocked quote does nothing.
     */
    private OnClickListener onBetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (betObservableCallback != null) {
                Quote quote = (Quote) v.getTag();
                if (!quote.isBlocked()) {
                    // Keeps only digits and dots from the displayed stake, so a label such as
                    // "1,250.50 $" becomes "1250.50". The amount is recovered from the label
                    // rather than stored alongside the quote.
                    String amountText = ((TextView) v.findViewById(R.id.firstCountTextView)).getText().toString().replaceAll("[^\\d.]", "");
                    betObservableCallback.onBetNeeded((Quote) v.getTag(), new Double(amountText));
                }
            }
        }
    };

    public ReadyBetView(Context context) {
        super(context);
        init();
    }

    public ReadyBetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadyBetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor. It inflates the layout into this view and starts GONE, so
     * nothing shows until initByCategories finds items.
     */
    public void init() {
        inflate(getContext(), R.layout.view_ready_rate, this);
        subcategoryLinearLayout = (LinearLayout) findViewById(R.id.subcategoryLinearLayout);
        hideTextView = (TextView) findViewById(R.id.hideTextView);
        buttonLayout = (FrameLayout) findViewById(R.id.buttonLayout);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        setVisibility(GONE);
        hideTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Height of the open strip is one item's height, plus the toggle bar, plus the
                // navigator padding. The closed height is the toggle bar alone, so buttonLayout
                // must already be laid out when the toggle is tapped.
                final int fullHeight = getContext().getResources().getDimensionPixelSize(R.dimen.ready_bet_item_height)
                        + buttonLayout.getHeight()
                        + getContext().getResources().getDimensionPixelSize(R.dimen.navigator_item_padding);
                int fromY;
                int toY;

                // Flips the stored state before animating. Opening grows from the bar height to
                // the full height, and closing does the reverse. When closing, scrollView stays
                // visible and is only clipped by the shrinking height.
                if (MeldalorApplication.getReadyBetHelper().getReadyBetVisibility()) {
                    fromY = fullHeight;
                    toY = buttonLayout.getHeight();
                    MeldalorApplication.getReadyBetHelper().setReadyBetVisibility(false);
                    hideTextView.setText(getContext().getString(R.string.general_Show));
                } else {
                    fromY = buttonLayout.getHeight();
                    toY = fullHeight;
                    MeldalorApplication.getReadyBetHelper().setReadyBetVisibility(true);
                    hideTextView.setText(getContext().getString(R.string.general_Hide));
                    scrollView.setVisibility(View.VISIBLE);
                }

                // Over 200 ms, each step writes the animated integer into this view's layout
                // height and requests layout. For example, with a 48 px bar and a 160 px full
                // height, opening grows the view through values from 48 to 160.
                ValueAnimator va = ValueAnimator.ofInt(fromY, toY);
                va.setDuration(200);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final Integer value = (Integer) animation.getAnimatedValue();
                        getLayoutParams().height = value;
                        requestLayout();
                    }
                });
                va.start();
            }
        });
    }

    /**
     * Rebuilds the strip from scratch on each call, first matching the scroll area and the toggle
     * label to the stored open state.
     */
    public void initByCategories(List<Subcategory> subcategories) {
        if (!MeldalorApplication.getReadyBetHelper().getReadyBetVisibility()) {
            scrollView.setVisibility(GONE);
            hideTextView.setText(getContext().getString(R.string.general_Show));
        } else {
            scrollView.setVisibility(VISIBLE);
            hideTextView.setText(getContext().getString(R.string.general_Hide));
        }

        String currency = MeldalorApplication.getAuthManager().getCurrency();
        subcategoryLinearLayout.removeAllViews();
        // The current mean is stored as the previous amount for the next call. A stored value of 0
        // counts as unset and is replaced by the current mean.
        float currentReadyAmount = MeldalorApplication.getReadyBetHelper().getMeanBet();
        float prevReadyAmount = MeldalorApplication.getReadyBetHelper().getPrevMiddleAmount();
        if (prevReadyAmount == 0) {
            prevReadyAmount = currentReadyAmount;
        }
        MeldalorApplication.getReadyBetHelper().setPrevMiddleAmount(currentReadyAmount);

        boolean isFirstItem = true;
        // The helper decides which quotes from these subcategories appear. Null entries in its
        // result are skipped below.
        List<Quote> filteredQuotes = MeldalorApplication.getReadyBetHelper().filterSubcategories(subcategories);

        // Items are built only when the mean bet is positive and getAuth is not null. Otherwise
        // the view is hidden and stays empty, because the old items were already removed above.
        if (currentReadyAmount > 0 && MeldalorApplication.getAuthManager().getAuth() != null) {
            for (Quote quote : filteredQuotes) {
                if (quote != null) {
                    // Each item gets a freshly inflated layout. The holder binds its text views,
                    // attaches the shared tap listener and tags the view with the quote.
                    ReadyBetViewHolder readyBetViewHolder = new ReadyBetViewHolder(inflate(getContext(), R.layout.list_item_ready_rate, null), quote);
                    float resultAmount;
                    if (isFirstItem) {
                        resultAmount = currentReadyAmount;
                    } else {
                        resultAmount = prevReadyAmount;
                    }

                    readyBetViewHolder.coefficientTextView.setText(quote.getQuote());
                    readyBetViewHolder.betTypeTextView.setText(quote.subcategoryName);
                    readyBetViewHolder.playerNameTextView.setText(quote.quoteName);
                    readyBetViewHolder.firstCountTextView.setText(CurrencyUtils.format(resultAmount, currency));
                    // Payout is the stake times the quote's value, in the same currency format;
                    // for example, a stake of 100 at 2.5 shows 250.
                    readyBetViewHolder.secondCountTextView.setText(CurrencyUtils.format(resultAmount * quote.getValue(), currency));

                    // Blocked quotes are dimmed to half opacity, and onBetClickListener ignores
                    // taps on them.
                    if (quote.isBlocked()) {
                        readyBetViewHolder.playerNameTextView.setAlpha(0.5f);
                        readyBetViewHolder.firstCountTextView.setAlpha(0.5f);
                    } else {
                        readyBetViewHolder.playerNameTextView.setAlpha(1f);
                        readyBetViewHolder.firstCountTextView.setAlpha(1f);
                    }

                    subcategoryLinearLayout.addView(readyBetViewHolder.itemView);
                }
            }

            // The view is visible only if at least one non-null quote produced an item.
            if (subcategoryLinearLayout.getChildCount() == 0) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    public void setBetObservableCallback(BetObservable betObservableCallback) {
        this.betObservableCallback = betObservableCallback;
    }

    /**
     * Binds and configures a single item view for this strip, without any RecyclerView. As an
     * inner class, it reaches the outer view's shared listener and context.
     */
    public class ReadyBetViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.coefficientTextView)
        public TextView coefficientTextView;
        @Bind(R.id.betTypeTextView)
        public TextView betTypeTextView;
        @Bind(R.id.playerNameTextView)
        public TextView playerNameTextView;
        @Bind(R.id.firstCountTextView)
        public TextView firstCountTextView;
        @Bind(R.id.secondCountTextView)
        public TextView secondCountTextView;

        public ReadyBetViewHolder(View itemView, Quote quote) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(onBetClickListener);
            itemView.setTag(quote);
        }

        /**
         * Draws the currency symbol as text at 18sp, in the currency's typeface, and places it to
         * the right of the given text view. The symbol sits 25 px from the text.
         */
        public void setCurrency(String currency, TextView currencyTextView) {
            TextDrawable currencySymbol = new TextDrawable(getContext());
            currencySymbol.setTypeface(CurrencyUtils.getTypeface(currency));
            currencySymbol.setText(CurrencyUtils.format(currency));
            currencySymbol.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            currencySymbol.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            currencySymbol.setWidthMultiplier(2f);

            currencyTextView.setTypeface(CurrencyUtils.getTypeface(currency));
            currencyTextView.setCompoundDrawablePadding(25);
            currencyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, currencySymbol, null);
        }
    }

    /**
     * Receives the tapped quote and the stake parsed from its label.
     */
    public interface BetObservable {
        void onBetNeeded(Quote quote, Double summ);
    }
}
