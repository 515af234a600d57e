/*
 * Immutable holder for the URL of a form action.
 */
package com.meldalor.sdk.form;

public class ActionInfo {
	private final String url;

	public ActionInfo(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
