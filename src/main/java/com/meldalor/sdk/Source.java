/*
 * A fixed set of four constants with no fields or behavior.
 */
package com.meldalor.sdk;

public enum Source {
	DAILY,
	PUBLIC,
	ONION,
	CURRENT_CONFIG
}
