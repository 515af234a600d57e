/*
 * Relays amount limits to one optional listener, passing on the currency with its minimum and
 * maximum.
 */
package com.meldalor.sdk.form;

import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.util.Currency;

public class AmountLimitsNotifier {
	public interface Callback {
		void onChange(Currency currency, BigDecimal min, BigDecimal max);
	}

	@Nullable
	private Callback callback;

	public void setCallback(@Nullable Callback callback) {
		this.callback = callback;
	}

	/**
	 * With no callback set the limits are dropped, not stored for later.
	 */
	void setLimits(Currency currency, BigDecimal min, BigDecimal max) {
		if (callback != null)
			callback.onChange(currency, min, max);
	}
}
