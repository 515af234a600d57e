/*
 * Binds the navigation drawer activity's views after the base binder has run. The toolbar is
 * looked up as optional, while the drawer layout and menu are required. Each is cast to its field
 * type, and unbind clears all three.
 */
package com.elsaren.ui.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.MainMenu;

public class NavigationDrawerActivity$$ViewBinder<T extends NavigationDrawerActivity> extends MeldalorBaseActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Passing null as the description makes this lookup optional, so a layout without the toolbar
    // leaves countdownToolbar null, which onCreate checks before building the drawer toggle.
    view = finder.findOptionalView(source, R.id.countdown_toolbar, null);
    target.countdownToolbar = finder.castView(view, R.id.countdown_toolbar, "field 'countdownToolbar'");
    // Required lookups fail with the quoted field name when the id is missing from the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.main_menu, "field 'mainMenu'");
    target.mainMenu = finder.castView(view, R.id.main_menu, "field 'mainMenu'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.countdownToolbar = null;
    target.drawerLayout = null;
    target.mainMenu = null;
  }
}
