package com.elsaren.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Material edit text of FormInputMaskedView's layout; the field's mask (fixed text before and after
 * the typed part) is kept by the form input view around it.
 */
public class MaskedMaterialEditText extends MaterialEditText {

    public MaskedMaterialEditText(Context context) {
        super(context);
    }

    public MaskedMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskedMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
