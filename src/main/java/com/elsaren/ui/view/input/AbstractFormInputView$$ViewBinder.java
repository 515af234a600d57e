package com.elsaren.ui.view.input;

import butterknife.ButterKnife;

/**
 * The base class binds no views of its own; each field's binder calls this first and then binds
 * the views of its layout.
 */
public class AbstractFormInputView$$ViewBinder<T extends AbstractFormInputView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
  }

  @Override
  public void unbind(T target) {
  }
}
