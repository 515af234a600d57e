/*
 * Tab with the history icon that never asks for the keyboard and does nothing on selection,
 * deselection or submit.
 */
package com.elsaren.ui.fragment.tablet.cart;

import com.elsaren.R;

public class HistoryTabFragment extends AbstractTabFragment {
    @Override
    int getIconResId() {
        return R.drawable.tab_history;
    }

    @Override
    boolean requiresKeyboard() {
        return false;
    }

    @Override
    void onSelected() {}

    @Override
    void onUnselected() {}

    @Override
    void submit() {}
}
