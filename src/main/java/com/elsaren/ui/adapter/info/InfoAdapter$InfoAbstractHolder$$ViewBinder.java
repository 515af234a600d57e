/*
 * Wires the four views of an info row into a holder's fields. bind looks up each id in the source
 * view, failing when one is absent, casts it to the field's declared type and stores it. unbind
 * clears the same four fields to null.
 */
package com.elsaren.ui.adapter.info;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsaren.R;

public class InfoAdapter$InfoAbstractHolder$$ViewBinder<T extends InfoAdapter.InfoAbstractHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = finder.castView(view, R.id.text, "field 'text'");
    view = finder.findRequiredView(source, R.id.footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.footer, "field 'footer'");
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
    target.buttonsContainer = finder.castView(view, R.id.buttons_container, "field 'buttonsContainer'");
  }

  /**
   * Must null exactly the fields that bind set, so the holder keeps no references to the row's
   * views afterwards.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.text = null;
    target.footer = null;
    target.buttonsContainer = null;
  }
}
