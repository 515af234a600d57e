/*
 * Connects LineExtraFragment's view fields and click handlers to a layout. bind looks up five
 * required views by id and assigns them to the target, then attaches debounced click listeners to
 * two buttons that call signIn and signUp. unbind clears the five fields again.
 */
package com.elsaren.ui.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class LineExtraFragment$$ViewBinder<T extends LineExtraFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from source, and the quoted text names the member
    // in that failure message.
    view = finder.findRequiredView(source, R.id.container_root, "field 'root'");
    target.root = finder.castView(view, R.id.container_root, "field 'root'");
    view = finder.findRequiredView(source, R.id.double_layer_container, "field 'doubleLayerContainer'");
    target.doubleLayerContainer = view;
    view = finder.findRequiredView(source, R.id.event_container, "field 'extraContainer'");
    target.extraContainer = view;
    view = finder.findRequiredView(source, R.id.radio_bar_container, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.radio_bar_container, "field 'mainContainer'");
    view = finder.findRequiredView(source, R.id.auth_layout, "field 'authContainer'");
    target.authContainer = view;
    // The two buttons are not stored in fields; only their debounced click listeners reach the
    // target.
    view = finder.findRequiredView(source, R.id.auth_button, "method 'signIn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signIn();
      }
    });
    view = finder.findRequiredView(source, R.id.sign_up_button, "method 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signUp();
      }
    });
  }

  /**
   * Only the fields are cleared here; the click listeners stay on their views and still refer to
   * the target.
   */
  @Override public void unbind(T target) {
    target.root = null;
    target.doubleLayerContainer = null;
    target.extraContainer = null;
    target.mainContainer = null;
    target.authContainer = null;
  }
}
