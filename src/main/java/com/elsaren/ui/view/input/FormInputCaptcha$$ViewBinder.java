/*
 * Binds the captcha's four child views (nested input, hint label, image and progress indicator)
 * after the fields the parent binder sets, and nulls them in unbind after the parent. Each lookup
 * is required, so a layout without any one of the four ids fails at bind time.
 */
package com.elsaren.ui.view.input;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class FormInputCaptcha$$ViewBinder<T extends FormInputCaptcha> extends AbstractFormInputView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.captcha_input, "field 'input'");
    target.input = (FormInputView) finder.castView(view, R.id.captcha_input, "field 'input'");
    view = finder.findRequiredView(source, R.id.captcha_hint, "field 'hint'");
    target.hint = (TextView) finder.castView(view, R.id.captcha_hint, "field 'hint'");
    view = finder.findRequiredView(source, R.id.captcha_image, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.captcha_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.captcha_progress, "field 'progressBar'");
    // The progress view is stored as a plain View, so it needs no cast.
    target.progressBar = view;
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.input = null;
    target.hint = null;
    target.image = null;
    target.progressBar = null;
  }
}
