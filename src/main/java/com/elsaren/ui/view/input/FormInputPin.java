package com.elsaren.ui.view.input;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Field for a short numeric code (a PIN or a code sent by SMS): one line of spaced, centred digits
 * whose length the field's validation bounds.
 */
public class FormInputPin extends FormInputView {

    private static final float DIGIT_SPACING_EM = 0.5f;

    public FormInputPin(@NonNull Context context) {
        super(context);
    }

    public FormInputPin(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputPin(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);

        input.setSingleLine(true);
        input.setGravity(Gravity.CENTER_HORIZONTAL);
        input.setTypeface(Typeface.MONOSPACE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            input.setLetterSpacing(DIGIT_SPACING_EM);
        }
    }

    /**
     * Monospace has to be set again, as a new input type may reset the typeface.
     */
    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        input.setTypeface(Typeface.MONOSPACE);
    }
}
