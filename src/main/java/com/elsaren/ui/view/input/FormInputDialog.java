package com.elsaren.ui.view.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.elsaren.R;

/**
 * Field whose value is picked in a dialog rather than typed: the text cannot be focused, so a tap
 * goes to the click listener that opens the choice, and an arrow marks it as a drop-down.
 */
public class FormInputDialog extends FormInputView {

    public FormInputDialog(@NonNull Context context) {
        super(context);
    }

    public FormInputDialog(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputDialog(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);

        makeNonFocusable();
        input.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_down, 0);
    }

    /**
     * A new input type gives the text a key listener, which makes it focusable again.
     */
    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        makeNonFocusable();
    }

    private void makeNonFocusable() {
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        input.setCursorVisible(false);
        input.setLongClickable(false);
    }
}
