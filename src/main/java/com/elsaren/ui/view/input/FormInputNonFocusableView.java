/*
 * A FormInputView with a layout of its own in which the container can take focus ahead of its
 * children. It also defines MaterialEditTextNonFocusable, an edit text that tells the input method
 * framework it is not a text editor.
 */
package com.elsaren.ui.view.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.elsaren.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FormInputNonFocusableView extends FormInputView {
    public FormInputNonFocusableView(@NonNull Context context) {
        super(context);
    }

    public FormInputNonFocusableView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputNonFocusableView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);

        // Touch-mode focusability plus FOCUS_BEFORE_DESCENDANTS lets this container take focus
        // before any child, so the inner field does not claim it first.
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_input_non_focusable;
    }

    public static class MaterialEditTextNonFocusable extends MaterialEditText {

        public MaterialEditTextNonFocusable(Context context) {
            this(context, null);
        }

        public MaterialEditTextNonFocusable(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public MaterialEditTextNonFocusable(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public boolean onCheckIsTextEditor() {
            return false;
        }
    }
}
