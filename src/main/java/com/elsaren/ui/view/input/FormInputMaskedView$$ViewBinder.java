/*
 * Extends the FormInputView binder so the shared fields, including the parent's input, are bound
 * first. It then binds R.id.input again to the subclass's own MaskedMaterialEditText field and
 * clears that field on unbind.
 */
package com.elsaren.ui.view.input;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.MaskedMaterialEditText;

public class FormInputMaskedView$$ViewBinder<T extends FormInputMaskedView> extends FormInputView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    target.input = (MaskedMaterialEditText) finder.castView(view, R.id.input, "field 'input'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.input = null;
  }
}
