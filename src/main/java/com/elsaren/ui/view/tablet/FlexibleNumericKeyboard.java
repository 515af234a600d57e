/*
 * Shows a numeric keyboard with hide and submit buttons as one vertical layout. Digit input goes
 * to a NumericKeyboard.Listener held by the inner keyboard, while the hide and submit buttons
 * report to a separate optional Listener. Both listeners and the buttons' enabled state are set by
 * the owner; this view only forwards events to them.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.R;
import com.elsaren.ui.view.NumericKeyboard;

public class FlexibleNumericKeyboard extends LinearLayout {

    @Bind(R.id.numeric_keyboard) NumericKeyboard keyboard;
    @Bind(R.id.hide_btn) Button hideBtn;
    @Bind(R.id.submit_btn) Button submitBtn;
    /**
     * May be null; hide() and submit() do nothing until it is set.
     */
    private Listener navigationListener;

    public FlexibleNumericKeyboard(Context context) {
        this(context, null);
    }

    public FlexibleNumericKeyboard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleNumericKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // Set before inflating, so the inflated children stack vertically inside this layout.
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_wrapped_numeric_keyboard, this, true);

        // Binding against this view works because inflate attached the layout's children to it.
        ButterKnife.bind(this);
    }

    public Listener getNavigationListener() {
        return navigationListener;
    }

    public void setNavigationListener(Listener listener) {
        this.navigationListener = listener;
    }

    public NumericKeyboard.Listener getInputListener() {
        // The input listener lives on the inner keyboard and is not copied here, so get and set
        // both go through it.
        return keyboard.getListener();
    }

    public void setButtonsAvailability(boolean hideBtnAvailable, boolean submitBtnAvailable) {
        // Disabling a button stops its clicks, so hide() or submit() will not be called from that
        // button.
        hideBtn.setEnabled(hideBtnAvailable);
        submitBtn.setEnabled(submitBtnAvailable);
    }

    public void setInputListener(NumericKeyboard.Listener listener) {
        keyboard.setListener(listener);
    }

    @OnClick(R.id.hide_btn)
    public void hide() {
        // Tapping hide with no listener set has no effect.
        if (navigationListener != null) {
            navigationListener.onKeyboardDismiss();
        }
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        if (navigationListener != null) {
            navigationListener.onKeyboardSubmit();
        }
    }

    /**
     * This view calls onKeyboardDismiss and onKeyboardSubmit; it never calls onKeyboardShow.
     */
    public interface Listener {
        void onKeyboardShow();
        void onKeyboardDismiss();
        void onKeyboardSubmit();
    }
}
