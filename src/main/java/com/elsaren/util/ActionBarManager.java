/*
 * Wraps the support action bar of an AppCompat activity so callers can change, restore and hide
 * its title and bar, and read its height. Every operation does nothing when no bar was found, and
 * setTitle keeps the prior title so restore can put it back once.
 */
package com.elsaren.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;

public class ActionBarManager {

    private Context context;
    private ActionBar actionBar;

    // original action bar title.
    private String originalTitle;

    /**
     * Only an AppCompatActivity sets both fields. For any other activity they stay null, and the
     * null checks below turn each call into a no-op.
     */
    public ActionBarManager(@NonNull Activity context) {
        if (context instanceof AppCompatActivity) {
            this.context = context;
            this.actionBar = ((AppCompatActivity) context).getSupportActionBar();
        }
    }

    public String getTitle() {
        return actionBar == null ? "" : actionBar.getTitle().toString();
    }

    public void setTitle(String title) {
        if (actionBar != null) {
            // Each call overwrites the saved title, so restore brings back the title from just
            // before the most recent setTitle.
            originalTitle = actionBar.getTitle() == null ? "" : actionBar.getTitle().toString();
            actionBar.setTitle(title);
        }
    }

    public void setTitle(int titleResId) {
        setTitle(context.getString(titleResId));
    }

    public void restore() {
        if (actionBar != null && originalTitle != null) {
            actionBar.setTitle(originalTitle);
            originalTitle = null;
        }
    }

    public void hide() {
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void unhide() {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Prefers the bar's measured height. That is 0 before layout, so the method then falls back to
     * the theme's actionBarSize converted to pixels, and returns 0 if neither is available.
     */
    public int getHeight() {
        int height = 0;
        if (actionBar != null) {
            height = actionBar.getHeight();
            if (height != 0) {
                return height;
            }
        }

        final TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            height = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return height;
    }
}
