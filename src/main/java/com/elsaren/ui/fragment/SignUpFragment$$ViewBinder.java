/*
 * Connects SignUpFragment's annotated view fields to the inflated layout and releases them again.
 * bind looks up each view by id, casts it to the field's type where needed, and adds a debounced
 * click listener on the auth button that calls onAuthClick. unbind nulls every field so the
 * fragment keeps no views after teardown.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class SignUpFragment$$ViewBinder<T extends com.elsaren.ui.fragment.SignUpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description when the id is missing, so all six views
    // must be present in the layout.
    view = finder.findRequiredView(source, R.id.form_scroller, "field 'formScroller'");
    target.formScroller = finder.castView(view, R.id.form_scroller, "field 'formScroller'");
    view = finder.findRequiredView(source, R.id.form_container, "field 'formContainer'");
    target.formContainer = finder.castView(view, R.id.form_container, "field 'formContainer'");
    view = finder.findRequiredView(source, R.id.form_loading_progress_bar, "field 'formProgressBar'");
    // Fields declared as plain View take the found view directly, with no cast.
    target.formProgressBar = view;
    view = finder.findRequiredView(source, R.id.auth_button, "field 'authButton' and method 'onAuthClick'");
    target.authButton = finder.castView(view, R.id.auth_button, "field 'authButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onAuthClick();
      }
    });
    view = finder.findRequiredView(source, R.id.signing_up_progress_bar, "field 'signingUpProgressBar'");
    target.signingUpProgressBar = view;
    view = finder.findRequiredView(source, R.id.error_layout, "field 'serverErrorNotification'");
    target.serverErrorNotification = view;
  }

  @Override public void unbind(final T target) {
    target.formScroller = null;
    target.formContainer = null;
    target.formProgressBar = null;
    target.authButton = null;
    target.signingUpProgressBar = null;
    target.serverErrorNotification = null;
  }
}
