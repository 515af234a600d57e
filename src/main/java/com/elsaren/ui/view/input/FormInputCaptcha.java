/*
 * A captcha form field. A nested FormInputView takes the typed answer and its validation, a
 * separate TextView shows the hint, and an ImageView shows the challenge picture, with a progress
 * view swapped in while it loads. setLoading decides which of those two is visible, and
 * setImageBitmap, the Glide callbacks and setErrorImage each end loading by showing the image.
 * Helper texts and errors collected by the base class are forwarded to the nested input instead of
 * being drawn here.
 */
package com.elsaren.ui.view.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.elsaren.R;
import com.elsaren.model.profile.general.Field;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class FormInputCaptcha extends AbstractFormInputView {
    @Bind(R.id.captcha_input)
    FormInputView input;

    @Bind(R.id.captcha_hint)
    TextView hint;

    @Bind(R.id.captcha_image)
    ImageView image;

    @Bind(R.id.captcha_progress)
    View progressBar;

    public FormInputCaptcha(@NonNull Context context) {
        super(context);
    }

    public FormInputCaptcha(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormInputCaptcha(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.form_captcha_layout;
    }

    @Override
    protected void renderHelperTexts() {
        // Forwarded as one newline-joined string. An empty list sends null.
        input.addHelperText(helperTexts.isEmpty() ? null : TextUtils.join("\n", helperTexts));
    }

    @Override
    protected void renderErrors() {
        input.addError(errors.isEmpty() ? null : TextUtils.join("\n", errors));
    }

    @Override
    public CharSequence getHint() {
        // getHint reads the nested input's hint, while setHint writes the separate hint label, so
        // text given to setHint is not what getHint returns.
        return input.getHint();
    }

    @Override
    public void setHint(CharSequence hintText) {
        hint.setText(hintText);
    }

    @Override
    public void setValidation(Field.Validation validation) {
        // Validation is handed to the nested input, which stores it and applies positive character
        // limits. Null is ignored.
        if (validation != null) {
            input.setValidation(validation);
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
        // A ready bitmap needs no fetch, so loading ends at once.
        setLoading(false);
    }

    public void setImageBitmap(Context context, String url) {
        // Blanks the previous picture with a transparent drawable and keeps the image view visible
        // while Glide fetches the new one.
        image.setImageResource(android.R.color.transparent);
        image.setVisibility(VISIBLE);

        Glide.with(context).load(url).into(Glide.with(context)
                .load(url)
                .into(new GlideDrawableImageViewTarget(image) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        // Loading is turned off when Glide delivers the drawable; a failed load
                        // shows the error image instead.
                        setLoading(false);
                        super.setResource(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // The base call lets Glide set its error drawable first. setErrorImage
                        // then replaces it with the refresh icon and ends loading.
                        super.onLoadFailed(e, errorDrawable);
                        setErrorImage();
                    }
                })
        );
    }

    public void setLoading(boolean loading) {
        if (loading) {
            // INVISIBLE rather than GONE keeps each view's space in the layout, so the field does
            // not change size when loading toggles.
            image.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
        } else {
            image.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }
    }

    public void setErrorImage() {
        // Shows the refresh icon in place of the captcha and hides the progress view.
        image.setImageResource(R.drawable.ic_refresh_err);
        setLoading(false);
    }

    public ImageView getImage() {
        return image;
    }
}
