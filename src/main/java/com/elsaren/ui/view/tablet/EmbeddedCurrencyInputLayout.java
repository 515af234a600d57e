/*
 * Currency amount field that is not typed into directly. Tapping the layout asks the Listener to
 * expand, and key codes from a NumericKeyboard are replayed into the amount view's edit text.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.elsaren.R;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.elsaren.ui.view.NumericKeyboard;
import com.elsaren.ui.view.input.FormInputNonFocusableView;

public class EmbeddedCurrencyInputLayout extends CurrencyInputLayout implements NumericKeyboard.Listener {
    private Listener listener;

    @Override
    protected @LayoutRes int getLayoutResId() {
        return R.layout.view_sum_edit_text_non_focusable;
    }

    public EmbeddedCurrencyInputLayout(@NonNull Context context) {
        this(context, null);
    }

    public EmbeddedCurrencyInputLayout(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmbeddedCurrencyInputLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public FormInputNonFocusableView getAmountView() {
        return (FormInputNonFocusableView) super.getAmountView();
    }

    /**
     * The listener is not stored, only captured by a click listener on the whole layout. It
     * replaces any earlier click listener and must not be null.
     */
    public void setListener(@NonNull final Listener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExpand();
            }
        });
    }

    @Override
    public void onKeyboardInputEvent(int keycode) {
        // Sends a press and then a release with the same key code, so the edit text handles them
        // as one keystroke; for example, a digit key inserts that digit at the cursor.
        getAmountView().getEditText().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keycode, 0));
        getAmountView().getEditText().dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keycode, 0));
    }

    public interface Listener {
        void onExpand();
    }
}
