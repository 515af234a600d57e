/*
 * Pairs a form's parameter map with a flag telling whether it passed validation; the map is kept
 * as passed, not copied.
 */
package com.meldalor.sdk.form;

import java.util.Map;

public class FormData {
	private final boolean isValidated;
	private final Map<String, Object> params;

	public FormData(boolean isValidated, Map<String, Object> params) {
		this.isValidated = isValidated;
		this.params = params;
	}

	public boolean isValidated() {
		return isValidated;
	}

	public Map<String, Object> getParams() {
		return params;
	}
}
