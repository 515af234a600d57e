/*
 * Receives start, bootstrap percent with tag, and end of onion fetching.
 */
package com.meldalor.sdk;

import java.io.Serializable;

public interface OnionCallback extends Serializable {
	void onOnionFetchingBegin();
	void onOnionBootstrapProgress(int percent, String tag);
	void onOnionFetchingEnd();
}
