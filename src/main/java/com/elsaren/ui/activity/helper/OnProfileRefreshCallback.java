/*
 * Lets an implementer be notified when a profile refresh is requested.
 */
package com.elsaren.ui.activity.helper;

public interface OnProfileRefreshCallback {

	void onRefreshRequested();
}
