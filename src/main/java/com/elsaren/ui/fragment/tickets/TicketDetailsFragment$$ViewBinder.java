/*
 * Connects the ticket details fragment's four view fields to views in its inflated layout, and
 * clears them again. bind finds each view by id in the source, casts it to the field's type and
 * assigns it to the target. unbind sets the same four fields to null, so the fragment keeps no
 * reference to the views of a layout that is gone.
 */
package com.elsaren.ui.fragment.tickets;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.OverlayView;
import com.github.clans.fab.FloatingActionButton;

public class TicketDetailsFragment$$ViewBinder<T extends TicketDetailsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description ButterKnife puts in the error it raises when a
    // required view is absent.
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.new_comment_btn, "field 'newCommentBtn'");
    target.newCommentBtn = (FloatingActionButton) finder.castView(view, R.id.new_comment_btn, "field 'newCommentBtn'");
    view = finder.findRequiredView(source, R.id.resume_draft_btn, "field 'resumeDraftBtn'");
    target.resumeDraftBtn = (FloatingActionButton) finder.castView(view, R.id.resume_draft_btn, "field 'resumeDraftBtn'");
    view = finder.findRequiredView(source, R.id.overlay, "field 'overlayView'");
    target.overlayView = (OverlayView) finder.castView(view, R.id.overlay, "field 'overlayView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
    target.newCommentBtn = null;
    target.resumeDraftBtn = null;
    target.overlayView = null;
  }
}
