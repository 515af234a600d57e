/*
 * A tab layout can disable single tabs, show different custom views for enabled and disabled tabs,
 * and shift its tab strip when the tabs are wider than the screen. enableTab installs a touch
 * listener that swallows touches on a disabled tab and records its position in disabledTabs. It
 * then either shows the view registered through setCustomView for that state, or swaps in a dimmed
 * TextView built from the tab's own text color with alpha 64. Registered views only take effect on
 * the next enableTab call for that position. onLayout adds up the tab widths and, on phones
 * running KitKat or later, pads the strip on the left when that sum exceeds the display width.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class ExtendedTabLayout extends TabLayout {

    /**
     * Reused on each layout pass and refilled with the display size in onLayout.
     */
    private DisplayMetrics metrics;
    /**
     * Positions disabled through enableTab; tabEnabled reads this set.
     */
    private HashSet<Integer> disabledTabs;
    /**
     * Both maps are created together on the first setCustomView call and stay null until then.
     */
    private Map<Integer, View> customViewsEnabled;
    private Map<Integer, View> customViewsDisabled;
    /**
     * This exact instance marks the dimmed TextViews this class creates, because enableTab later
     * checks for them by reference with ==.
     */
    private ColorStateList transparentTextColor;

    public ExtendedTabLayout(Context context) {
        super(context);
        initialize();
    }

    public ExtendedTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ExtendedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public void enableTab(final int position, final boolean enable) {
        // The first child is taken to be the strip holding one view per tab; an out-of-range
        // position yields null and the call does nothing.
        final View tabStrip = ((LinearLayout) this.getChildAt(0)).getChildAt(position);
        if (tabStrip != null) {
            tabStrip.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every touch, so a disabled tab cannot be tapped;
                    // false leaves normal handling in place.
                    return !enable;
                }
            });
            Tab tab = getTabAt(position);
            if (tab != null) {
                final boolean hasCustomView = customViewsEnabled != null && customViewsEnabled.containsKey(position);
                if (hasCustomView) {
                    tab.setCustomView(null);
                }
                if (enable) {
                    disabledTabs.remove(position);
                    if (hasCustomView) {
                        tab.setCustomView(customViewsEnabled.get(position));
                    } else if (tab.getCustomView() instanceof TextView
                            && ((TextView) tab.getCustomView()).getTextColors() == transparentTextColor) {
                        tab.setCustomView(null);
                    }
                } else {
                    disabledTabs.add(position);
                    if (hasCustomView) {
                        tab.setCustomView(customViewsDisabled.get(position));
                    } else if (tab.getCustomView() == null) {
                        TextView text = new TextView(getContext());
                        text.setText(tab.getText());
                        // setTextAppearance(int) exists only from API 23, so older versions set
                        // 12sp all-caps text directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            text.setTextAppearance(R.style.TabText);
                        } else {
                            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            text.setAllCaps(true);
                        }
                        text.setTextColor(transparentTextColor);
                        tab.setCustomView(text);
                    }
                }
            }
        }
    }

    public void enableTabs(boolean enable) {
        for (int i = 0; i < getTabCount(); i++) {
            enableTab(i, enable);
        }
    }

    public void setCustomView(final int position, final View customView) {
        setCustomView(position, customView, customView);
    }

    /**
     * Passing the same view for both states is allowed; the tab is unchanged until enableTab is
     * next called for this position.
     */
    public void setCustomView(final int position, final View customViewEnabled, final View customViewDisabled) {
        if (customViewsEnabled == null) {
            customViewsEnabled = new HashMap<Integer, View>();
            customViewsDisabled = new HashMap<Integer, View>();
        }
        customViewsEnabled.put(position, customViewEnabled);
        customViewsDisabled.put(position, customViewDisabled);
    }

    public boolean selectTabAt(int position) {
        // The bounds check comes before getTabAt, and the method returns false for an out-of-range
        // position or a null tab.
        if (position >= 0 && position < getTabCount()) {
            Tab tab = getTabAt(position);
            if (tab != null) {
                tab.select();
                return true;
            }
        }
        return false;
    }

    public boolean tabEnabled(int index) {
        // Negative indices count as disabled, while any non-negative index not in the set, even
        // past the last tab, counts as enabled.
        return index >= 0 && !disabledTabs.contains(index);
    }

    private void initialize() {
        metrics = new DisplayMetrics();
        disabledTabs = new HashSet<Integer>();
        // Alpha 64 of 255 dims the tab text color; the value is computed once, so a later change
        // to the tab text colors does not update it.
        transparentTextColor = getTabTextColors().withAlpha(64);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        LinearLayout tabLinear = (LinearLayout) getChildAt(0);
        int extraWidth = 0;
        // Example: three tabs 400 px wide give 1200 px, which exceeds a 1080 px wide display, so
        // the left padding is applied.
        for (int i = 0; i < getTabCount(); i++) {
            extraWidth += tabLinear.getChildAt(i).getWidth();
        }
        // On tablets or before KitKat, the strip's padding is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceInfoUtils.isTablet(getContext())) {
            if (extraWidth > metrics.widthPixels) {
                tabLinear.setPadding((int)getResources().getDimension(R.dimen.tabs_left_padding), 0, 0, 0);
            } else {
                tabLinear.setPadding(0, 0, 0, 0);
            }
        }
    }
}
