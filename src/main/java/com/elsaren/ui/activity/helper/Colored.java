/*
 * Declares one accessor for a color resource id that implementers supply.
 */
package com.elsaren.ui.activity.helper;

import android.support.annotation.ColorRes;

public interface Colored {

	@ColorRes int getColor();
}
