/*
 * Declares one accessor that returns a name string for implementers.
 */
package com.elsaren.ui.activity.helper;

public interface Named {

	String getName();
}
