/*
 * Logging sink for messages and exceptions; Serializable so objects holding it can be serialized.
 */
package com.meldalor.sdk;

import java.io.Serializable;

public interface FonLogger extends Serializable {
	void log(String message);
	void log(String tag, String message);
	void logException(String message, Throwable throwable);
	void logException(Throwable throwable);
}
