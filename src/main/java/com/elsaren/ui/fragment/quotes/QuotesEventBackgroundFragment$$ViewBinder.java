/*
 * Binds each of the fragment's seven view fields to the view with the matching id in the inflated
 * layout, and unbind sets all seven back to null. Every view is looked up as required, so a layout
 * lacking one of these ids fails at bind time instead of leaving a field null. Fields typed as
 * ImageView, ViewPager, CirclePageIndicator or CompetitionProgressView go through castView, while
 * plain View fields are assigned directly.
 */
package com.elsaren.ui.fragment.quotes;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.CirclePageIndicator;
import com.elsaren.ui.view.CompetitionProgressView;

public class QuotesEventBackgroundFragment$$ViewBinder<T extends QuotesEventBackgroundFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading_progress_bar, "field 'loadingProgressBar'");
    target.loadingProgressBar = view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.event_container, "field 'eventContainer'");
    target.eventContainer = view;
    view = finder.findRequiredView(source, R.id.progress_transparency, "field 'progressTransparency'");
    target.progressTransparency = view;
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = (ViewPager) finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = (CirclePageIndicator) finder.castView(view, R.id.pager_indicator, "field 'pagerIndicator'");
    view = finder.findRequiredView(source, R.id.competition_progress, "field 'competitionProgress'");
    target.competitionProgress = (CompetitionProgressView) finder.castView(view, R.id.competition_progress, "field 'competitionProgress'");
  }

  /**
   * Drops every reference set in bind, so the fragment holds no views once its hierarchy is gone
   * and must be bound again before any field is used.
   */
  @Override public void unbind(T target) {
    target.loadingProgressBar = null;
    target.imageView = null;
    target.eventContainer = null;
    target.progressTransparency = null;
    target.pager = null;
    target.pagerIndicator = null;
    target.competitionProgress = null;
  }
}
