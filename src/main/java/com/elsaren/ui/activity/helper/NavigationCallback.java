/*
 * Receives the view id of a clicked side-menu item from its caller.
 */
package com.elsaren.ui.activity.helper;

import android.support.annotation.IdRes;

public interface NavigationCallback {

	void onSideMenuItemClick(@IdRes int id);
}
