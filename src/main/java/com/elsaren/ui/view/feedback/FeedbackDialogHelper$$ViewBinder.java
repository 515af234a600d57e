/*
 * Generated binder that fills the three view fields of a FeedbackDialogHelper from a bound view
 * and clears them again; ButterKnife.bind calls bind, and each lookup fails, naming the quoted
 * field, when its required id is absent.
 */
package com.elsaren.ui.view.feedback;

import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.input.FormInputView;

public class FeedbackDialogHelper$$ViewBinder<T extends FeedbackDialogHelper> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rating, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.rating, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.feedback_input, "field 'feedbackView'");
    target.feedbackView = finder.castView(view, R.id.feedback_input, "field 'feedbackView'");
    view = finder.findRequiredView(source, R.id.email_input, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.email_input, "field 'emailView'");
  }

  @Override
  public void unbind(T target) {
    // Unbind drops the view references so the helper no longer holds the dialog's views.
    target.ratingBar = null;
    target.feedbackView = null;
    target.emailView = null;
  }
}
