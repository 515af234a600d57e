/*
 * Binds the sign-in fragment's views to its fields by resource id and attaches its three click
 * handlers. bind looks up each view in source, casts it to the field's type where needed, and
 * hooks auth, password-restore and registration clicks to debounced callbacks on the fragment.
 * unbind clears the six view fields again.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class SignInFragment$$ViewBinder<T extends com.elsaren.ui.fragment.SignInFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description text if the id is not present in source,
    // so every one of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.client_code_input, "field 'clientCode'");
    target.clientCode = finder.castView(view, R.id.client_code_input, "field 'clientCode'");
    view = finder.findRequiredView(source, R.id.password_input, "field 'password'");
    target.password = finder.castView(view, R.id.password_input, "field 'password'");
    view = finder.findRequiredView(source, R.id.save_password, "field 'passwordSaveRequired'");
    target.passwordSaveRequired = finder.castView(view, R.id.save_password, "field 'passwordSaveRequired'");
    view = finder.findRequiredView(source, R.id.auth_button, "field 'authBtn' and method 'onAuthClick'");
    target.authBtn = finder.castView(view, R.id.auth_button, "field 'authBtn'");
    // The listener goes on the same view just stored in authBtn, before the local variable is
    // reused for the next lookup.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAuthClick();
        }
      });
    view = finder.findRequiredView(source, R.id.loading_progress_bar, "field 'loadingProgressBar'");
    // The field is a plain View, so the looked-up view is stored without a cast.
    target.loadingProgressBar = view;
    view = finder.findRequiredView(source, R.id.password_restore, "field 'passwordRecoveryBtn' and method 'onRestorePasswordClick'");
    target.passwordRecoveryBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRestorePasswordClick();
        }
      });
    // The registration button only gets a click handler and has no field, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.registration_button, "method 'onRegisterClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRegisterClick();
        }
      });
  }

  /**
   * Only the field references are nulled; the click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.clientCode = null;
    target.password = null;
    target.passwordSaveRequired = null;
    target.authBtn = null;
    target.loadingProgressBar = null;
    target.passwordRecoveryBtn = null;
  }
}
