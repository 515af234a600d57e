/*
 * Decides which list positions get a scroll thumb and supplies its label.
 */
package com.elsaren.ui.adapter.helper;

public interface ThumbScrollableAdapter {
    boolean isInAllowableRange(int position);

    CharSequence getThumbText(int position);
}
