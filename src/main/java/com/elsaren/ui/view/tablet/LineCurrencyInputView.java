/*
 * Tablet amount field that switches between hint mode and value mode. Hint mode shows a grey
 * limits hint, an optional progress bar and no clear button. Value mode shows the formatted amount
 * coloured by whether it fits the limits. The nested Input keypad edits valueText one key at a
 * time and calls setValueText, or setHintText when the text becomes empty. Each change ends with
 * InputListener.onValueChanged, which receives the numeric value and whether it is a shown value
 * within limits. setLimits variants rebuild the hint text and re-run the validity check.
 */
package com.elsaren.ui.view.tablet;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.util.CurrencyUtils;

public class LineCurrencyInputView extends LinearLayout {

	@Bind(R.id.extra_info)
	TextView extraInfo;

	@Bind(R.id.input_field)
	View inputContainer;

	@Bind(R.id.progress_bar)
	View progressBar;

	@Bind(R.id.input)
	TextView inputView;

	@Bind(R.id.remove_btn)
	ImageView clearBtn;

	/**
	 * Resolved once in initialize: grey for the hint, blue for a valid value and the primary
	 * colour for a value outside the limits.
	 */
	@ColorInt
	private int hintColor, valueValidColor, valueInvalidColor;

	private CharSequence hintText, valueText;

	/**
	 * hintShown picks the current mode. progressShown remembers a progress request so the bar can
	 * appear whenever hint mode is entered.
	 */
	private boolean hintShown, progressShown;

	/**
	 * A zero limit disables that bound in resetState. Max is set to Double.MAX_VALUE when there is
	 * no upper bound.
	 */
	private double limitMin, limitMax;
	private String limitCurrency;

	private InputListener inputListener;
	private View keyboardContainer;

	public interface InputListener {

		void onValueChanged(double newValue, boolean limitMinMaxResult);
	}

	public LineCurrencyInputView(Context context) {
		super(context);
		initialize(context);
	}

	public LineCurrencyInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LineCurrencyInputView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	private void initialize(Context context) {
		this.hintColor = ContextCompat.getColor(context, R.color.supplimentary_grey);
		this.valueValidColor = ContextCompat.getColor(context, R.color.secondary_blue);
		this.valueInvalidColor = ContextCompat.getColor(context, R.color.primary);

		setOrientation(HORIZONTAL);
		setLayoutTransition(new LayoutTransition());

		LayoutInflater.from(context).inflate(R.layout.view_line_input_tablet, this, true);

		ButterKnife.bind(this);

		inputView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keyboardContainer != null) {
					keyboardContainer.setVisibility(View.VISIBLE);
				}
			}
		});

		// Clearing empties the value and returns to hint mode with the current hint.
		clearBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				valueText = "";
				setHintText(hintText);
			}
		});

		// hintShown starts false, so this first call applies the hint styling and sets hintShown
		// to true.
		setHintText("");

		setPadding((int) getResources().getDimension(R.dimen.tablet_line_input_padding),
		           (int) getResources().getDimension(R.dimen.tablet_line_input_padding),
		           (int) getResources().getDimension(R.dimen.tablet_line_input_padding),
		           (int) getResources().getDimension(R.dimen.tablet_line_input_padding));
	}

	public InputListener getInputListener() {
		return inputListener;
	}

	public void setInputListener(InputListener inputListener) {
		this.inputListener = inputListener;
	}

	/**
	 * Links a keypad to this field. Clicking the input shows the container, and key presses edit
	 * this view's value.
	 */
	public void bindKeyboard(@NonNull View keyboardContainer, @NonNull Input keyboard) {
		this.keyboardContainer = keyboardContainer;
		keyboard.setInputView(this);
	}

	public void showKeyboard() {
		if (keyboardContainer != null) {
			keyboardContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On close, the field returns to the hint if the user left no value.
	 */
	public void hideKeyboard() {
		if (keyboardContainer != null) {
			keyboardContainer.setVisibility(View.GONE);
			if (!hintShown && valueText.length() == 0) {
				setHintText(hintText);
			}
		}
	}

	// //// GETTERS / SETTERS
	//////////////////////////////////	

	public CharSequence getHintText() {
		return hintText;
	}

	public TextView getExtraInfo() {
		return extraInfo;
	}

	/**
	 * Applies hint styling only on the switch from value mode. The listener always gets 0 with
	 * false, because a hint is never a valid amount.
	 */
	public void setHintText(CharSequence hintText) {
		this.hintText = hintText;
		if (!hintShown) {
			inputView.setTextColor(hintColor);
			clearBtn.setVisibility(GONE);
			progressBar.setVisibility(progressShown ? VISIBLE : GONE);
			inputContainer.setBackgroundResource(R.drawable.background_line_input_hint);
			hintShown = true;
		}
		inputView.setText(hintText);
		if (inputListener != null) {
			inputListener.onValueChanged(0, false);
		}
	}

	public CharSequence getValueText() {
		return valueText;
	}

	/**
	 * Parses the raw typed text, for example "12.5" gives 12.5. Empty or null text gives 0.
	 */
	private double getNumericValue(CharSequence valueText) {
		return TextUtils.isEmpty(valueText) ? 0 : Double.parseDouble(valueText.toString());
	}

	/**
	 * Re-checks the current value against the limits. With limitMin 10 and no max, a value of 5 is
	 * invalid and 15 is valid.
	 */
	private void resetState() {
		double newValue = getNumericValue(valueText);
		// if there's no any specified limit - everything will work out ok in
		// that block
		// if only min limit is specified - only min limitation will be executed
		// if only max limit is specified - only max limitation will be executed
		boolean limitMinMaxOk = (limitMin == 0 || newValue >= limitMin) && (limitMax == 0 || newValue <= limitMax);

		if (!hintShown) {
			inputView.setTextColor(limitMinMaxOk ? valueValidColor : valueInvalidColor);
		}
		if (inputListener != null) {
			// The value counts as valid only in value mode, so a hint never reports true.
			inputListener.onValueChanged(newValue, !hintShown && limitMinMaxOk);
		}
	}

	public void setValueText(CharSequence valueText) {
		this.valueText = valueText;
		if (hintShown) {
			clearBtn.setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			inputContainer.setBackgroundResource(R.drawable.background_line_input_value);
			hintShown = false;
		}
		if (TextUtils.isEmpty(valueText)) {
			inputView.setText("");
			resetState();
		} else {
			// Any typed decimal point asks for two decimals: "12." and "12.5" use precision 2, and
			// "12" uses 0.
			int presicion = valueText.toString().contains(".") ? 2 : 0;
			double newValue = getNumericValue(valueText);
			// Formats with the signed-in user's currency from the auth manager, not with
			// limitCurrency.
			inputView.setText(CurrencyUtils.format(newValue, MeldalorApplication.getAuthManager().getCurrency(), presicion, 2));
			resetState();
		}
	}

	/**
	 * The bar appears at once only in hint mode. Otherwise the flag makes setHintText show it
	 * later.
	 */
	public void showProgress() {
		if (hintShown) {
			progressBar.setVisibility(VISIBLE);
		}
		progressShown = true;
	}

	public void hideProgress() {
		progressBar.setVisibility(GONE);
		progressShown = false;
	}

	/**
	 * Unlike getNumericValue, this parses through CurrencyUtils.parseAmount.
	 */
	public double getValue() {
		return TextUtils.isEmpty(valueText) ? 0 : CurrencyUtils.parseAmount(valueText.toString());
	}

	/**
	 * Removes both bounds and blanks the hint. If hint mode is showing, it is redrawn with the
	 * empty hint.
	 */
	public void setLimits() {
		this.limitMin = 0;
		this.limitMax = Double.MAX_VALUE;

		this.hintText = "";
		if (hintShown) {
			setHintText(hintText);
		}
		resetState();
	}

	/**
	 * Sets the minimum and currency; limitMax becomes MAX_VALUE, so no maximum is applied.
	 */
	public void setLimits(double min, @NonNull String currency) {
		this.limitMin = min;
		this.limitMax = Double.MAX_VALUE;
		this.limitCurrency = currency;

		this.hintText = getContext().getString(R.string.string_FromLimits, CurrencyUtils.format(limitMin, currency));
		if (hintShown) {
			setHintText(hintText);
		}
		resetState();
	}

	/**
	 * Routes to the narrower overloads when bounds are absent. For example, (0, MAX_VALUE) clears
	 * the limits and (50, MAX_VALUE) sets a minimum only.
	 */
	public void setLimits(double min, double max, @NonNull String currency) {
		if (min == 0 && max == Double.MAX_VALUE) {
			setLimits();
		} else if (max == Double.MAX_VALUE) {
			setLimits(min, currency);
		} else {
			this.limitMin = min;
			this.limitMax = max;
			this.limitCurrency = currency;

			this.hintText = getContext().getString(R.string.string_FromToLimits, CurrencyUtils.format(limitMin, limitCurrency), CurrencyUtils.format(limitMax, limitCurrency));
			if (hintShown) {
				setHintText(hintText);
			}
			resetState();
		}
	}

	/**
	 * For null limits only the hint is cleared and the earlier bounds stay in force. A minimum of
	 * 100 with no max goes to setLimits(100, currency). A max of 500 with no min becomes
	 * setLimits(0, 500, currency).
	 */
	public void setLimits(PaymentFacility.Limits paymentLimits) {
		if (paymentLimits == null) {
			this.hintText = "";
			if (hintShown) {
				setHintText(hintText);
			}
			resetState();
		} else {
			Double min = paymentLimits.getMin();
			Double max = paymentLimits.getMax();
			if (min != null && max == null) {
				setLimits(min, paymentLimits.getCurrency());
			} else {
				setLimits(min == null ? 0 : min, max == null ? Double.MAX_VALUE : max, paymentLimits.getCurrency());
			}
		}
	}

	/**
	 * Numeric keyboard made of inner buttons, used instead of the default android keyboard
	 */
	public static class Input extends GridLayout implements OnClickListener {

		private LineCurrencyInputView inputView;

		public Input(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			initialize(context);
		}

		public Input(Context context, AttributeSet attrs) {
			super(context, attrs);

			initialize(context);
		}

		public Input(Context context) {
			super(context);

			initialize(context);
		}

		/**
		 * Lays out a 3-column, 4-row grid and routes every inflated child's clicks to onClick,
		 * which reads each child's tag.
		 */
		private void initialize(Context context) {
			setBackgroundResource(android.R.color.transparent);
			setAlignmentMode(ALIGN_BOUNDS);
			setColumnCount(3);
			setRowCount(4);

			LayoutInflater.from(context).inflate(R.layout.view_numeric_keyboard, this, true);

			ButterKnife.bind(this);

			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setOnClickListener(this);
			}
		}

		/**
		 * Private, so only the outer view's bindKeyboard can attach a target field.
		 */
		private void setInputView(LineCurrencyInputView inputView) {
			this.inputView = inputView;
		}

		@Override
		public void onClick(View v) {
			// The tag "dec" adds one point to non-empty text, "back" deletes the last character,
			// and any other tag is appended as typed.
			String tag = (String) v.getTag();
			if (inputView != null) {
				String text = inputView.getValueText() == null ? "" : inputView.getValueText().toString();
				if ("dec".equals(tag)) {
					if (!text.contains(".") && text.length() > 0) {
						text += ".";
					}
				} else if ("back".equals(tag)) {
					if (text.length() > 0) {
						text = text.substring(0, text.length() - 1);
					}
				} else {
					// TODO: maybe we need to check if there's something like
					// "0.0*"?
					int pos = text.indexOf(".");
					// Allows at most two digits after the point: "12.3" (point at 2, length 4 < 5)
					// accepts a digit, but "12.34" does not.
					if (pos == -1 || text.length() < pos + 3) { // 2 - max
																// available
																// decimal
																// places
						text += tag;
					}
				}
				// Empty text returns the field to its hint by writing valueText directly, so
				// setValueText is not called with an empty value.
				if (TextUtils.isEmpty(text)) {
					inputView.valueText = "";
					inputView.setHintText(inputView.hintText);
				} else {
					inputView.setValueText(text);
				}
			}
		}
	}
}
