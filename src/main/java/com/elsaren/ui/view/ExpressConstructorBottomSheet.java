/*
 * Bottom panel for building a combined bet: the user picks a quote range from a spinner, enters a
 * sum, sees the possible win and taps a button that hands the sum to a registered listener. The
 * owner calls setCurrentQuote with a base quote, which rebuilds the spinner's adapter of four
 * ranges around that quote and refreshes the possible-win line. The owner also calls setBettable,
 * which enables or disables the button and the spinner. The spinner's selection is mirrored into
 * the adapter, so drop-down rows can highlight the chosen range and the position carries over to
 * the next adapter.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.FloatRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.CurrencyUtils;

import java.util.Locale;

public class ExpressConstructorBottomSheet extends LinearLayout {

    /**
     * Receives the value of the sum field when the place-bet button is tapped; the chosen quote
     * range is not passed along.
     */
    public interface BetPlaceListener {
        void onBetPlaced(double sum);
    }

    @Bind(R.id.quote) AppCompatSpinner quoteCurrent;
    @Bind(R.id.sum_layout) CurrencyInputLayout sumView;
    @Bind(R.id.place_bet_button) Button placeBetBtn;
    @Bind(R.id.possible_win) TextView possibleWin;

    /**
     * While null, taps on the button do nothing.
     */
    @Nullable private BetPlaceListener betPlaceListener;
    /**
     * Null until the first setCurrentQuote, and replaced by a new instance on every later call to
     * it.
     */
    private QuoteRangeSpinnerAdapter spinnerAdapter;

    public ExpressConstructorBottomSheet(Context context) {
        this(context, null);
    }

    public ExpressConstructorBottomSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressConstructorBottomSheet(Context context, AttributeSet attrs,
                                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout
        // and returns this sheet as view. Binding has to come after inflation because it looks the
        // ids up among those children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_express_sheet, this, true);
        ButterKnife.bind(this, view);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Starts with the button and spinner disabled. Passing false for the second flag leaves
        // spinnerAdapter null, so the spinner has no items until setCurrentQuote is called.
        setBettable(false, false);
        sumView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());

        quoteCurrent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // spinnerAdapter is non-null here, because the spinner only gets an adapter, and
                // so only reports selections, after setCurrentQuote has assigned that same adapter
                // to spinnerAdapter.
                spinnerAdapter.setSelectedItemPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    public void setBetPlaceListener(@Nullable BetPlaceListener betPlaceListener) {
        this.betPlaceListener = betPlaceListener;
    }

    /**
     * Runs when the view binder's debounced click listener fires.
     */
    @OnClick(R.id.place_bet_button)
    public void placeBet() {
        if (betPlaceListener != null) {
            betPlaceListener.onBetPlaced(sumView.getValue());
        }
    }

    /**
     * Adds the vertical padding to the measured height; before the first layout pass getHeight is
     * 0, so only the padding is returned.
     */
    public int getFullHeight() {
        return getHeight() + getPaddingTop() + getPaddingBottom();
    }

    /**
     * Integer division, e.g. a full height of 301 gives 150.
     */
    public int getPeekHeight() {
        return getFullHeight() / 2;
    }

    /**
     * Keeps the old adapter's selection across the rebuild, e.g. position 2 stays selected when
     * the quote changes from 1.8 to 2.1. A quote of 0 forces position 0. On the first call there
     * is no adapter, the value is -1, and the spinner's default selection is left as it is.
     */
    public void setCurrentQuote(double quote) {
        int selectedItemPosition = spinnerAdapter != null ? spinnerAdapter.getSelectedItemPosition() : -1;

        spinnerAdapter = new QuoteRangeSpinnerAdapter(quote);
        quoteCurrent.setAdapter(spinnerAdapter);

        if (selectedItemPosition > -1) {
            quoteCurrent.setSelection(quote == 0 ? 0 : selectedItemPosition);
        }
        // Recomputes the possible win with the sum already entered, since the quote it is
        // multiplied by has changed.
        update(sumView.getValue(), quote);
    }

    /**
     * Shows quote times sum after the prefix string, e.g. quote 2.5 and sum 100 give 250 formatted
     * in the user's currency. A zero or negative value for either hides the line, and INVISIBLE
     * rather than GONE keeps its space in the layout.
     */
    public void update(double sum, double quote) {
        if (quote > 0 && sum > 0) {
            possibleWin.setText(getContext().getString(R.string.string_PossibleWin) +
                    CurrencyUtils.format(quote * sum, MeldalorApplication.getAuthManager().getCurrency()));
            possibleWin.setVisibility(VISIBLE);
        } else {
            possibleWin.setVisibility(INVISIBLE);
        }
    }

    /**
     * Update state
     * @param bettable - should express bet be available?
     * @param shouldHideQuote - should hide quote (if it hasn't yet been picked)
     */
    public void setBettable(boolean bettable, boolean shouldHideQuote) {
        placeBetBtn.setEnabled(bettable);
        quoteCurrent.setEnabled(bettable);
        // Resetting the quote to 0 rebuilds the adapter so that its first entry reads as a dash
        // and the possible win is hidden.
        if (shouldHideQuote) {
            setCurrentQuote(0);
        }
    }

    /**
     * Spinner entries are ranges of plus or minus 0, 10, 20 and 30 percent around baseQuote, one
     * per position. A new Range is built on each getItem call rather than stored.
     */
    private class QuoteRangeSpinnerAdapter extends BaseAdapter {

        private final double baseQuote;
        /**
         * Mirrors the spinner's current selection, set from the sheet's item-selected listener;
         * starts at 0.
         */
        private int selectedItemPosition;

        QuoteRangeSpinnerAdapter(double baseDouble) {
            this.baseQuote = baseDouble;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public QuoteRangeSpinnerAdapter.Range getItem(int position) {
            // The precision is position times 0.1, e.g. position 2 gives 0.2.
            return new QuoteRangeSpinnerAdapter.Range(position * 0.1f);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // For the collapsed view, the spinner's own selected position replaces the requested
            // one, so the closed spinner shows the chosen range.
            int localPosition = position;
            if (parent instanceof AdapterView) {
                localPosition = ((AdapterView) parent).getSelectedItemPosition();
            }

            return makeLayout(localPosition, convertView, parent,
                    R.layout.express_quote_collapsed_item);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return makeLayout(position, convertView, parent, R.layout.express_quote_dropdown_item);
        }

        private View makeLayout(int position, View convertView, ViewGroup parent,
                                     @LayoutRes int layout) {
            // Only drop-down rows get the picked or default background; collapsed views keep the
            // layout's own background.
            boolean isDropDownItem = layout == R.layout.express_quote_dropdown_item;
            TextView layoutToInflate;
            // Reuses a recycled row when one is given. Both layouts need a TextView as their root
            // for the casts to hold.
            if (convertView == null)
                layoutToInflate = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            else {
                layoutToInflate = (TextView) convertView;
            }
            layoutToInflate.setText(getItem(position).toString());
            if (isDropDownItem) {
                layoutToInflate.setBackgroundResource(position == selectedItemPosition ?
                        R.color.spinner_picked
                        : R.color.spinner_default);
            }
            return layoutToInflate;
        }

        public int getSelectedItemPosition() {
            return selectedItemPosition;
        }

        public void setSelectedItemPosition(int selectedItemPosition) {
            this.selectedItemPosition = selectedItemPosition;
        }

        public Range getSelectedRange() {
            // Builds a fresh Range for the remembered position.
            return getItem(selectedItemPosition);
        }

        class Range {

            /**
             * Fraction of baseQuote that is both subtracted from it and added to it.
             */
            final float precision;
            final double min, max;

            Range(@FloatRange(from=0, to=1) float precision) {
                this.precision = precision;
                // Example: baseQuote 2.0 with precision 0.1 gives min 1.8 and max 2.2.
                min = baseQuote - precision * baseQuote;
                max = baseQuote + precision * baseQuote;
            }

            @Override
            public String toString() {
                // Precision 0 shows just the base quote with two decimals, or a dash when it is 0.
                // The other entries read like 1.80 - 2.20 — 10%, and Locale.US keeps a dot as the
                // decimal separator.
                return precision == 0
                        ? (baseQuote == 0 ? "—" : String.format(Locale.US, "%.2f", baseQuote))
                        : String.format(Locale.US, "%.2f - %.2f — %d%%", min, max, (int)(precision * 100));
            }
        }
    }
}
