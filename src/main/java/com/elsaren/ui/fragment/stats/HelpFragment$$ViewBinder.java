/*
 * Fills the help screen's three view fields: the mode description text, the heading above the
 * abbreviations list, and that list. Each id is looked up in the source and cast to the field's
 * type. Every lookup is required, so binding fails if the layout lacks one; unbind sets all three
 * fields back to null.
 */
package com.elsaren.ui.fragment.stats;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class HelpFragment$$ViewBinder<T extends HelpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mode_description, "field 'description'");
    target.description = finder.castView(view, R.id.mode_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.shortenings_title, "field 'shorteningsTitle'");
    target.shorteningsTitle = finder.castView(view, R.id.shortenings_title, "field 'shorteningsTitle'");
    view = finder.findRequiredView(source, R.id.shortenings_list, "field 'shortenings'");
    target.shortenings = finder.castView(view, R.id.shortenings_list, "field 'shortenings'");
  }

  @Override public void unbind(T target) {
    target.description = null;
    target.shorteningsTitle = null;
    target.shortenings = null;
  }
}
