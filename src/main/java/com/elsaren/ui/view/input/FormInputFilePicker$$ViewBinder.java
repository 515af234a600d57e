/*
 * Binds the file picker's text field and its file preview strip after the parent binder's fields,
 * and nulls both after the parent's unbind. Both lookups are required, so a layout without
 * R.id.input or R.id.preview fails when binding.
 */
package com.elsaren.ui.view.input;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.FilePreviewScroller;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FormInputFilePicker$$ViewBinder<T extends FormInputFilePicker> extends AbstractFormInputView$$ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.input, "field 'input'");
    target.input = (MaterialEditText) finder.castView(view, R.id.input, "field 'input'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = (FilePreviewScroller) finder.castView(view, R.id.preview, "field 'preview'");
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.input = null;
    target.preview = null;
  }
}
