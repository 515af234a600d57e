/*
 * Binds the text field and trailing image views used by FormInputView and its subclasses after the
 * parent binder has run, and nulls them in unbind after the parent.
 */
package com.elsaren.ui.view.input;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FormInputView$$ViewBinder<T extends FormInputView> extends AbstractFormInputView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // The cast to FormInputView selects the parent's input field, which a subclass such as
    // FormInputMaskedView hides with its own field of the same name.
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    ((FormInputView) target).input = (MaterialEditText) finder.castView(view, R.id.input, "field 'input'");
    target.image = (ImageView) finder.castView(finder.findRequiredView(source, R.id.image, "field 'image'"), R.id.image, "field 'image'");
    // secondImageView is looked up as optional, so layouts may omit it.
    target.secondImageView = (ImageView) finder.castView(finder.findOptionalView(source, R.id.secondImageView, null), R.id.secondImageView, "field 'secondImageView'");
    // imageContainer is stored as a plain View. FormInputView casts it to LinearLayout only when
    // getImageContainer is called.
    target.imageContainer = finder.findRequiredView(source, R.id.image_container, "field 'imageContainer'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    ((FormInputView) target).input = null;
    target.image = null;
    target.secondImageView = null;
    target.imageContainer = null;
  }
}
