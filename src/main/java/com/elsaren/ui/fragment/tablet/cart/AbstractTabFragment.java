/*
 * Base for the tab pages inside MainCartFragment. On attach, each tab casts its parent fragment to
 * MainCartFragment and caches the numeric keyboard it exposes. Subclasses supply an icon, say
 * whether they need the keyboard, and handle selection changes and submit.
 */
package com.elsaren.ui.fragment.tablet.cart;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

import com.elsaren.ui.view.tablet.FlexibleNumericKeyboard;

public abstract class AbstractTabFragment extends Fragment {
    protected boolean selected;

    protected MainCartFragment mainCartFragment;
    protected FlexibleNumericKeyboard keyboard;

    @Override
    @CallSuper
    public void onAttach(Context context) {
        super.onAttach(context);
        mainCartFragment = (MainCartFragment) getParentFragment();
        keyboard = mainCartFragment.getKeyboard();
    }

    @DrawableRes
    abstract int getIconResId();

    abstract boolean requiresKeyboard();

    abstract void onSelected();

    abstract void onUnselected();

    void setSelected(boolean selected) {
        boolean selectedPrev = this.selected;
        this.selected = selected;
        // Only a real transition fires a hook, so calling setSelected(true) twice runs onSelected
        // once, and setting false while unselected runs nothing.
        if ( !selectedPrev && selected )
            onSelected();
        else if ( selectedPrev && !selected )
            onUnselected();
    }

    boolean shouldShowKeyboard() {
        return mainCartFragment.shouldShowKeyboard();
    }

    abstract void submit();
}
