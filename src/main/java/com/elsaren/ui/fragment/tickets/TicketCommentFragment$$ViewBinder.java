/*
 * Binds the comment fragment's text input, send button and preview scroller from a layout source,
 * treating each as required, and wires the send button's click to tryToSendComment. The unbind
 * method nulls all three fields so the fragment no longer holds the views.
 */
package com.elsaren.ui.fragment.tickets;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;
import com.elsaren.ui.view.FilePreviewScroller;

public class TicketCommentFragment$$ViewBinder<T extends TicketCommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_input, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment_input, "field 'comment'");
    view = finder.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'tryToSendComment'");
    target.sendBtn = view;
    // The debouncing listener ignores repeated taps until the next frame, so one quick double tap
    // starts one send.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tryToSendComment();
      }
    });
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
  }

  @Override public void unbind(T target) {
    target.comment = null;
    target.sendBtn = null;
    target.preview = null;
  }
}
