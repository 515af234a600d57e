/*
 * Binds the autocomplete field's view after the parent binder has bound the shared fields, and
 * clears it in unbind after the parent has unbound.
 */
package com.elsaren.ui.view.input;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

public class FormInputAutocompleteView$$ViewBinder<T extends FormInputAutocompleteView> extends AbstractFormInputView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the given field description if R.id.input is missing from the
    // inflated layout.
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    target.input = (MaterialAutoCompleteTextView) finder.castView(view, R.id.input, "field 'input'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.input = null;
  }
}
