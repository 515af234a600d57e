/*
 * The standard text form field built on MaterialEditText, and the base for the masked and
 * non-focusable variants. initialize reads a hide-underline flag from the CustomInput attributes,
 * and the render hooks turn the base class's helper-text and error lists into single
 * newline-joined strings on the field. setValidation turns positive min and max limits into
 * character counters and a max length, and clearValidation resets the counters and every input
 * filter. A trailing image container can show one or two clickable icons.
 */
package com.elsaren.ui.view.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FormInputView extends AbstractFormInputView {
    @Bind(R.id.input)
    MaterialEditText input;

    @Bind(R.id.image)
    ImageView image;

    @Nullable
    @Bind(R.id.secondImageView)
    ImageView secondImageView;

    @Bind(R.id.image_container)
    View imageContainer;

    public FormInputView(@NonNull Context context) {
        super(context);
    }

    public FormInputView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_input;
    }

    @Override
    protected void renderHelperTexts() {
        input.setHelperText(helperTexts.isEmpty() ? null : TextUtils.join("\n", helperTexts));
    }

    @Override
    protected void renderErrors() {
        input.setError(errors.isEmpty() ? null : TextUtils.join("\n", errors));
    }

    @Override
    public CharSequence getHint() {
        return input.getHint();
    }

    @Override
    public void setHint(CharSequence hintText) {
        input.setHint(hintText);
        input.setFloatingLabelText(hintText);
    }

    @Override
    protected void initialize(Context context, AttributeSet attrs) {
        super.initialize(context, attrs);

        input.setHelperTextAlwaysShown(true);

        // Views created in code pass null attrs and keep the default underline.
        if (attrs != null) {
            TypedArray ta = null;
            try {
                ta = context.obtainStyledAttributes(attrs, R.styleable.CustomInput);
                // The flag is read by position 10 in R.styleable.CustomInput, so reordering that
                // styleable changes which attribute is read. False is used when the attribute is
                // unset.
                setHideUnderline(ta.getBoolean(10, false));
            } finally {
                // The finally block recycles the TypedArray even if reading throws. ta stays null
                // only if obtainStyledAttributes itself fails.
                if (ta != null) {
                    ta.recycle();
                }
            }
        }
    }

    @Override
    public void setValidation(Field.Validation validation) {
        if (validation != null) {
            this.validation = validation;

            // Only positive limits are applied, and 0 or less leaves earlier settings as they
            // were. For example, min 0 and max 50 sets only the 50-character counter and max
            // length.
            if (validation.getMin() > 0) {
                input.setMinCharacters(validation.getMin());
            }

            if (validation.getMax() > 0) {
                input.setMaxCharacters(validation.getMax());
                setMaxLength(validation.getMax());
            }
        }
    }

    @Override
    public void clearValidation() {
        // Zero for both counters and an empty filter array undo what setValidation applied, and
        // then super.clearValidation runs.
        input.setMinCharacters(0);
        input.setMaxCharacters(0);
        input.setFilters(new InputFilter[]{});

        super.clearValidation();
    }

    public void setHideUnderline(boolean hideUnderline) {
        input.setHideUnderline(hideUnderline);
    }

    public void setImageResource(@DrawableRes int resId) {
        setImageResource(resId, null);
    }

    public void setImageResource(@DrawableRes int resId, @Nullable OnClickListener clickListener) {
        image.setImageResource(resId);
        // A null listener leaves any earlier click listener on the image in place.
        // setSecondImageViewAndListener, by contrast, replaces its listener even with null.
        if (clickListener != null) image.setOnClickListener(clickListener);
        // The whole container is made visible, not only the image.
        imageContainer.setVisibility(VISIBLE);
    }

    public void setSecondImageViewAndListener (@DrawableRes int resId, @Nullable OnClickListener clickListener){
        secondImageView.setVisibility(VISIBLE);
        secondImageView.setImageResource(resId);
        secondImageView.setOnClickListener(clickListener);
    }

    public LinearLayout getImageContainer() {
        // The cast requires image_container to be a LinearLayout in the layout, because the field
        // itself is typed only as View.
        return (LinearLayout) imageContainer;
    }

    public MaterialEditText getInput() {
        return input;
    }
}
