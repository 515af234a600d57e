/*
 * Wraps a FormInputView for entering an amount, draws the chosen currency's symbol as a right-hand
 * drawable, and checks the entered number against optional lower and upper limits. Every text
 * change posts a Value event on the default EventBus, and the event's getters read the current
 * amount and limit check back from this layout. The setLimits overloads lead to one of three
 * states: no limits, minimum only, or minimum and maximum. Each of these also rewrites the input
 * hint. getValue parses the text on each call, so no number is cached between edits.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.ui.view.helper.TextDrawable;
import com.elsaren.ui.view.input.FormInputView;
import com.elsaren.util.CurrencyUtils;

import de.greenrobot.event.EventBus;

/**
 * Amount input field showing the currency symbol as a drawable, with optional min/max limits.
 */
public class CurrencyInputLayout extends LinearLayout {

    /**
     * Set once in initialize; text, hint, currency drawable and listener calls on this layout all
     * go through it.
     */
    private FormInputView amountView;
    private View progressBar;
    private String currency;

    /**
     * limitMin and limitMax default to 0 and Double.MAX_VALUE, the same values setLimits() writes,
     * and getLimits returns them as they are, so "no maximum" comes back as Double.MAX_VALUE.
     */
    private double limitMin;
    private double limitMax;
    private String limitCurrency;
    /**
     * Only when true does withinLimits compare the value at all; the no-argument setLimits clears
     * it.
     */
    private boolean limitsSet;

    /**
     * Event posted whenever the entered amount changes.
     */
    public static class Value {
        /**
         * Holds the layout itself rather than a snapshot, so getValue and withinLimits read the
         * text as it is when a subscriber calls them, which may be after later edits.
         */
        private CurrencyInputLayout layout;

        public Value(CurrencyInputLayout layout) {
            this.layout = layout;
        }

        public CurrencyInputLayout getView() {
            return layout;
        }

        public double getValue() {
            return layout.getValue();
        }

        public boolean withinLimits() {
            return layout.withinLimits();
        }
    }

    public CurrencyInputLayout(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public CurrencyInputLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CurrencyInputLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Called from initialize during construction, so an override runs before a subclass's own
     * field initializers and must not rely on them; the layout it names must contain an
     * amount_input view, and setLoading uses progress_bar.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.view_sum_edit_text;
    }

    private void initialize(Context context) {
        // attachToRoot is true, so the returned view is this layout and the lookups below search
        // its newly added children.
        View parent = LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        progressBar = ButterKnife.findById(parent, R.id.progress_bar);
        amountView = ButterKnife.findById(parent, R.id.amount_input);

        // Must come after amountView is found, because addTextChangedListener forwards to its
        // EditText.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Posted after every edit, including text set by setAmount, so subscribers also
                // see changes made in code.
                EventBus.getDefault().post(new Value(CurrencyInputLayout.this));
            }
        });

        // Starts with no limits and an empty hint; currency is still null here, so limitCurrency
        // is null too.
        setLimits();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        amountView.getEditText().addTextChangedListener(watcher);
    }

    /**
     * After this, withinLimits returns true for any value, and limitCurrency takes the currency
     * last passed to setCurrency or setAmount.
     */
    public void setLimits() {
        limitMin = 0;
        limitMax = Double.MAX_VALUE;
        limitCurrency = currency;
        limitsSet = false;
        setHint(""); // Clear hint
    }

    /**
     * Lower bound only; limitMax is reset to Double.MAX_VALUE, so no maximum from an earlier
     * call applies in withinLimits().
     */
    public void setLimits(double limitMin, @NonNull String currency) {
        this.limitMin = limitMin;
        this.limitMax = Double.MAX_VALUE;
        this.limitCurrency = currency;

        limitsSet = true;
        setHint(getContext().getString(R.string.string_FromLimits, CurrencyUtils.format(this.limitMin, currency)));
    }

    /**
     * Example: (10, 500, "EUR") takes the last branch with a from-to hint; (10, Double.MAX_VALUE,
     * "EUR") becomes minimum-only; (0, Double.MAX_VALUE, "EUR") goes to setLimits(), which drops
     * the given currency.
     */
    public void setLimits(double limitMin, double limitMax, @NonNull String currency) {
        if (limitMin == 0 && limitMax == Double.MAX_VALUE) {
            setLimits();
        } else if (limitMax == Double.MAX_VALUE) {
            setLimits(limitMin, currency);
        } else {
            this.limitMin = limitMin;
            this.limitMax = limitMax;
            this.limitCurrency = currency;

            limitsSet = true;
            setHint(getContext().getString(R.string.string_FromToLimits,
                    CurrencyUtils.format(this.limitMin, limitCurrency), CurrencyUtils.format(this.limitMax, limitCurrency)));
        }
    }

    /**
     * A null max with a non-null min gives a minimum-only limit; a null min with max 200 becomes
     * the range 0 to 200; both null pass (0, Double.MAX_VALUE) on and end in setLimits(), clearing
     * the limits.
     */
    public void setLimits(@Nullable PaymentFacility.Limits limits) {
        if (limits == null) {
            setLimits();
        } else {
            Double min = limits.getMin();
            Double max = limits.getMax();
            if (min != null && max == null) {
                setLimits(min, limits.getCurrency());
            } else {
                setLimits((min != null) ? min : 0, (max != null) ? max : Double.MAX_VALUE, limits.getCurrency());
            }
        }
    }

    /**
     * Builds a new Limits on each call from the stored fields.
     */
    public PaymentFacility.Limits getLimits() {
        PaymentFacility.Limits limits = new PaymentFacility.Limits();
        limits.setMin(limitMin);
        limits.setMax(limitMax);
        limits.setCurrency(limitCurrency);
        return limits;
    }

    public boolean withinLimits() {
        // Bounds are inclusive: with limits 10 to 500, both 10 and 500 pass and 500.01 fails.
        return !isLimitsSet() || (limitMin <= getValue() && getValue() <= limitMax);
    }

    public void setHint(String hint) {
        amountView.setHint(hint);
    }

    public String getHint() {
        return amountView.getHint().toString();
    }

    public void setAmount(double value, @NonNull String currency) {
        // String.format uses the default locale, so 12.5 may become "12,50" with a comma; getValue
        // turns the comma back into a dot before parsing.
        amountView.setText(String.format("%.2f", value));
        // Text is set before the currency, so the Value event fired by setText runs while the old
        // currency drawable is still shown.
        setCurrency(currency);
    }

    public void setCurrency(String currency) {
        this.currency = currency;

        // Set currency drawable
        TextDrawable currencyDrawable = new TextDrawable(getContext());
        // Builds a new symbol drawable on each call, and the currency's typeface is applied both
        // to it and to the typed digits.
        currencyDrawable.setTypeface(CurrencyUtils.getTypeface(currency));
        currencyDrawable.setText(CurrencyUtils.format(currency));
        currencyDrawable.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        currencyDrawable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        currencyDrawable.setWidthMultiplier(2);
        amountView.getEditText().setTypeface(CurrencyUtils.getTypeface(currency));
        // Padding in pixels between the digits and the symbol drawable; the drawable's bounds come
        // from its intrinsic size.
        amountView.getEditText().setCompoundDrawablePadding(25);
        // Only the right slot is filled; any left, top or bottom compound drawables set earlier
        // are cleared.
        amountView.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, currencyDrawable, null);
    }

    public String getCurrency() {
        return currency;
    }

    public FormInputView getAmountView() {
        return amountView;
    }

    public Editable getText() {
        return amountView.getText();
    }

    /**
     * The three listener overrides attach to the inner input rather than this LinearLayout, so
     * focus, touches and clicks on the field reach them.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        amountView.setOnFocusChangeListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        amountView.setOnTouchListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        amountView.setOnClickListener(listener);
    }

    public double getValue() {
        // Reads the text on each call; "12,5" is handed to CurrencyUtils.parseAmount as "12.5".
        return CurrencyUtils.parseAmount(getText().toString().replace(',', '.'));
    }

    public boolean isEmpty() {
        // Checks the raw text only, so a lone space or "0" counts as not empty.
        return TextUtils.isEmpty(getText().toString());
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden bar takes no room in the row.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public boolean isLimitsSet() {
        return limitsSet;
    }

}
