/*
 * Binds the fullscreen and detach buttons of an EventFragment layout to its fields and sends
 * clicks on them, and on the close button, to goFullscreen, detachTranslation and onCloseClick.
 * unbind clears only the two fields, because the close button is bound to a method and has no
 * field.
 */
package com.elsaren.ui.fragment.tablet;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class EventFragment$$ViewBinder<T extends EventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fullscreen_btn, "field 'fullscreenBtn' and method 'goFullscreen'");
    target.fullscreenBtn = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier click is still
    // pending, so a fast double tap reaches the target once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.goFullscreen();
        }
      });
    view = finder.findRequiredView(source, R.id.detach_btn, "field 'detachBtn' and method 'detachTranslation'");
    target.detachBtn = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.detachTranslation();
        }
      });
    // Only the click handler is attached here; the close view is not stored on the target.
    view = finder.findRequiredView(source, R.id.close_btn, "method 'onCloseClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onCloseClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.fullscreenBtn = null;
    target.detachBtn = null;
  }
}
