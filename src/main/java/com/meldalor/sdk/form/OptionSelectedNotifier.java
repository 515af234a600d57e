/*
 * Links a field's view metadata to a view callback, so package code registers the listener and any
 * holder of the notifier can signal a selection change.
 */
package com.meldalor.sdk.form;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Notifies a view about currently selected option
 */
public class OptionSelectedNotifier {
	interface Callback {
		void notifySelectedOptionChanged();
	}

	@NonNull
	private final ViewMeta viewMeta;
	@Nullable
	private Callback callback;

	OptionSelectedNotifier(@NonNull ViewMeta viewMeta) {
		this.viewMeta = viewMeta;
	}

	@NonNull
	ViewMeta getViewMeta() {
		return viewMeta;
	}

	void setCallback(@Nullable Callback callback) {
		this.callback = callback;
	}

	/**
	 * Does nothing when no callback is registered.
	 */
	public void notifySelectedOptionChanged() {
		if (callback != null)
			callback.notifySelectedOptionChanged();
	}
}
