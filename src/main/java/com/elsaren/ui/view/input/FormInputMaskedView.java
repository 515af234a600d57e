/*
 * A FormInputView variant whose layout holds a masked text field. Its own input field hides the
 * parent's, but both are bound to the same R.id.input view, so the parent's rendering and
 * validation act on the masked field. getEditText returns that field with its concrete type.
 */
package com.elsaren.ui.view.input;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.ui.view.MaskedMaterialEditText;

public class FormInputMaskedView extends FormInputView {
    @Bind(R.id.input)
    MaskedMaterialEditText input;

    public FormInputMaskedView(@NonNull Context context) {
        super(context);
    }

    public FormInputMaskedView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputMaskedView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        // This layout must also contain R.id.image and R.id.image_container, because the parent
        // binder requires them.
        return R.layout.view_input_masked;
    }

    @Override
    public MaskedMaterialEditText getEditText() {
        return input;
    }
}
