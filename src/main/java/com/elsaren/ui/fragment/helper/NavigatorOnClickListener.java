/*
 * Receives the position of the navigator item that was picked.
 */
package com.elsaren.ui.fragment.helper;

public interface NavigatorOnClickListener {
    void onNavigatorItemPicked(int position);
}
