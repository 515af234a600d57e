/*
 * A collapsing toolbar that inflates its own layout of status bar filler, Toolbar, collapsing
 * backdrop, shared background and foreground containers and a refresh indicator, then routes most
 * calls to those parts. Refresh progress goes to a ProgressVisualizer built around the refresh
 * indicator. Competition progress is applied as a percentage width to extra views registered with
 * addExtraCompetitionIndicator, and the last ratio is kept so views added later catch up.
 * Fragments are placed in the backdrop and shared containers through a caller's FragmentManager,
 * and container heights that depend on measured sizes are computed in posted runnables. expand and
 * collapse only act after setAsSupportActionBar has stored the activity.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.DeviceInfoUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CountdownToolbar extends CollapsingToolbarLayout {

    /**
     * Default refresh indicator drawable. It is replaced by the first attribute of the
     * CountdownToolbar styleable when XML sets one, and initialize applies it only after
     * attributes are read.
     */
    @DrawableRes
    private int refreshIndicatorBackground = R.drawable.refresh_countdown_transparent_to_black;

    @Bind(R.id.toolbar_refresh_indicator)
    View refreshView;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.top_filler)
    View statusBarFiller;

    /**
     * Collapsing background
     */
    @Bind(R.id.toolbar_backdrop)
    FrameLayout backdrop;

    /**
     * Toolbar background
     */
    @Bind(R.id.toolbar_common_background)
    FrameLayout sharedBackground;

    /**
     * Foreground (e.g. indicators, ...)
     */
    @Bind(R.id.toolbar_common_foreground)
    FrameLayout sharedForeground;

    /**
     * Most recent ratio passed to setCompetitionProgress. It is reapplied to each view added later
     * so that view matches the ones already registered.
     */
    private float lastCompetitionProgressRatio;

    private ProgressVisualizer progressVisualizer;

    /**
     * Views whose percent width follows competition progress, held in a synchronized set wrapper.
     */
    private Set<View> backgroundTransparencyExtraViews;

    /**
     * Set by setAsSupportActionBar. Until then it is null, and expand and collapse do nothing.
     */
    private AppCompatActivity activity;

    private Spinner spinner;

    /**
     * Registered with the parent AppBarLayout only in onAttachedToWindow, so it must be set before
     * attachment to take effect.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener;

    /**
     * The other two constructors delegate here, so initialize runs once per instance whichever
     * constructor is used.
     */
    public CountdownToolbar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public CountdownToolbar(@NonNull Context context) {
        this(context, null);
    }

    public CountdownToolbar(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. Binding must come first because the ProgressVisualizer needs
     * refreshView. Attributes must be read before the indicator background is applied in the last
     * step.
     */
    private void initialize(Context context, AttributeSet attrs) {
        ButterKnife.bind(this, LayoutInflater.from(context).inflate(R.layout.countdown_toolbar, this, true));
        backgroundTransparencyExtraViews = Collections.synchronizedSet(new HashSet<View>());
        progressVisualizer = new ProgressVisualizer(refreshView);

        if (attrs != null) {
            initializeAttributes(context, attrs);
        }

        // Sizes the filler to the device status bar height by editing its layout params in place
        // before the first layout, so toolbar content sits below the status bar.
        statusBarFiller.getLayoutParams().height = DeviceInfoUtils.getStatusBarHeight(context);

        refreshView.setBackgroundResource(refreshIndicatorBackground);
    }

    /**
     * Reads index 0 of the styleable as a drawable resource and keeps the default when it is
     * absent. The TypedArray is recycled in finally even if reading throws.
     */
    private void initializeAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttrs =
                context.obtainStyledAttributes(attrs, R.styleable.CountdownToolbar);
        try {
            refreshIndicatorBackground =
                    styledAttrs.getResourceId(0, refreshIndicatorBackground);

        } finally {
            styledAttrs.recycle();
        }
    }

    public void setAsSupportActionBar(@NonNull AppCompatActivity activity) {
        this.activity = activity;
        // Makes the inner Toolbar, not this collapsing layout, the support action bar.
        this.activity.setSupportActionBar(getToolbar());
    }

    // TODO: support other activities, fragments
    public void expand(boolean animate) {
        // Only LineActivity handles expanding. With any other activity, or none, the call is
        // ignored; collapse behaves the same way.
        if (activity instanceof LineActivity) {
            ((LineActivity)activity).expandToolbar(animate);
        }
    }

    // TODO: support other activities, fragments
    public void collapse(boolean animate) {
        if (activity instanceof LineActivity) {
            ((LineActivity)activity).collapseToolbar(animate);
        }
    }

    /**
     * Sets the value (progress).
     */
    public void setRefreshProgress(@FloatRange(from = 0.0, to = 1.0) float progressRatio) {
        progressVisualizer.setRefreshProgress(progressRatio);
    }

    public void setRefreshProgress(long progress) {
        progressVisualizer.setRefreshProgress(progress);
    }

    public void resetRefreshProgress() {
        progressVisualizer.resetRefreshProgress();
    }

    public void reset() {
        // Clears refresh progress and competition progress together. The latter shrinks every
        // extra indicator to zero width.
        progressVisualizer.resetRefreshProgress();
        resetCompetitionProgress();
    }

    /**
     * Each registered view carries PercentLayoutParams, which addExtraCompetitionIndicator checks.
     * Its width percent is set to the ratio, and requestLayout makes the change visible. Example:
     * 0.25 makes each view a quarter of its percent-layout parent's width.
     */
    public void setCompetitionProgress(float progressRatio) {
        for (View backgroundTransparencyExtraView : backgroundTransparencyExtraViews) {
            PercentLayoutHelper.PercentLayoutParams layoutParams =
                    (PercentLayoutHelper.PercentLayoutParams) backgroundTransparencyExtraView.getLayoutParams();
            layoutParams.getPercentLayoutInfo().widthPercent = progressRatio;
            backgroundTransparencyExtraView.requestLayout();
        }

        // Stored even when no views are registered, so a view added later gets this ratio.
        lastCompetitionProgressRatio = progressRatio;
    }

    public void resetCompetitionProgress() {
        setCompetitionProgress(0f);
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        // getToolbar is declared nullable, and these guards turn the call into a no-op when
        // toolbar is null.
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    public void setNavigationIcon(@Nullable Drawable icon) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    /**
     * Overridden so a background resource goes to the toolbar and status bar filler instead of
     * this layout. The filler update sits under the same toolbar null check.
     */
    @Override
    public void setBackgroundResource(@DrawableRes int resid) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(resid);
            statusBarFiller.setBackgroundResource(resid);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets the inner Toolbar's title rather than the collapsing layout's own title.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        progressVisualizer.setIndeterminate(indeterminate);
    }

    public void setNavigationItem(Drawable icon) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(icon);
        }
    }

    public void setNavigationItem(@DrawableRes int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    /**
     * Replaces any fragment in the backdrop and gives the backdrop full width, with a height that
     * either fills or wraps. After layout, it makes the shared background tall enough to span the
     * backdrop, toolbar and filler.
     */
    public void setCollapsingFragment(FragmentManager fragmentManager, Fragment fragment, boolean matchParent) {
        fragmentManager.beginTransaction().replace(backdrop.getId(), fragment).commit();

        // LinearLayout.LayoutParams are installed, so the backdrop's parent is expected to be a
        // LinearLayout.
        backdrop.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                matchParent ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT));

        // Posting defers the height reads until layout has measured the views. Example: backdrop
        // 300, toolbar 56 and filler 24 give a shared background 380 px tall.
        backdrop.post(new Runnable() {
            @Override
            public void run() {
                int sharedBackgroundHeight = backdrop.getHeight()
                        + toolbar.getHeight()
                        + statusBarFiller.getHeight();

                sharedBackground.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        sharedBackgroundHeight));
            }
        });
    }

    public Fragment getCollapsingFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(backdrop.getId());
    }

    public void setCollapsingFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Wrap-content height is the default.
        setCollapsingFragment(fragmentManager, fragment, false);
    }

    /**
     * Does nothing when the backdrop holds no fragment.
     */
    public void removeCollapsingFragment(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentById(backdrop.getId());

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    public Fragment getSharedBackground(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentById(sharedBackground.getId());
    }

    public void setSharedBackground(FragmentManager fragmentManager,
                                    Fragment fragment,
                                    ActionBarManager actionBarManager) {
        fragmentManager.beginTransaction().replace(sharedBackground.getId(), fragment).commit();
    }

    public void removeSharedBackground(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager.findFragmentById(sharedBackground.getId());

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * The height sum is queued before the replace transaction is committed, and the layout params
     * object is changed in place rather than replaced.
     */
    public void setSharedForeground(FragmentManager fragmentManager,
                                    Fragment fragment,
                                    ActionBarManager actionBarManager) {
        sharedForeground.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams =
                        sharedForeground.getLayoutParams();

                layoutParams.height = backdrop.getHeight() +
                        toolbar.getHeight() +
                        statusBarFiller.getHeight();
            }
        });
        fragmentManager.beginTransaction().replace(sharedForeground.getId(), fragment).commit();
    }

    /**
     * Only when a fragment is present does this remove it and, after the next layout, set the
     * foreground container's height to zero.
     */
    public void removeSharedForeground(FragmentManager fragmentManager) {
        Fragment fragment = fragmentManager
                .findFragmentById(sharedForeground.getId());

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();

            sharedForeground.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams =
                            sharedForeground.getLayoutParams();
                    layoutParams.height = 0;
                }
            });
        }
    }

    /**
     * Toggles the backdrop and both shared containers together. GONE also frees their layout
     * space.
     */
    public void showCollapsingFragment(boolean show) {
        sharedBackground.setVisibility(show ? VISIBLE : GONE);
        sharedForeground.setVisibility(show ? VISIBLE : GONE);
        backdrop.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Creates the spinner once, themed from the action bar's context, tints its background with
     * the default title colour using SRC_ATOP, and inserts it as the toolbar's first child.
     * Repeated calls while it exists do nothing.
     */
    public void showSpinner(ActionBar actionBar) {
        if (spinner == null) {
            spinner = new Spinner(actionBar.getThemedContext());
            spinner.getBackground().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.toolbar_title_default),
                    PorterDuff.Mode.SRC_ATOP);
            toolbar.addView(spinner, 0);
        }
    }

    public void hideSpinner() {
        if (spinner != null) {
            toolbar.removeView(spinner);
            // Dropping the reference lets showSpinner build a fresh spinner next time.
            spinner = null;
        }
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public long getRefreshProgressMax() {
        return progressVisualizer.getRefreshProgressMax();
    }

    public void setRefreshProgressMax(long refreshProgressMax) {
        progressVisualizer.setRefreshProgressMax(refreshProgressMax);
    }

    @Nullable
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showIndicators() {
        refreshView.setVisibility(VISIBLE);
    }

    public void hideIndicators() {
        // INVISIBLE keeps the refresh indicator's space in the layout, unlike GONE.
        refreshView.setVisibility(INVISIBLE);
    }

    /**
     * Rejects views without PercentLayoutParams, because setCompetitionProgress casts to that
     * type. A view with no layout params fails with NullPointerException while the message is
     * built. An accepted view immediately gets the last competition ratio.
     */
    public void addExtraCompetitionIndicator(@NonNull View view) {
        if (!(view.getLayoutParams() instanceof PercentLayoutHelper.PercentLayoutParams)) {
            throw new IllegalArgumentException("PercentLayoutParams expected; "
                    + view.getLayoutParams().getClass().getSimpleName() + " found");
        }

        backgroundTransparencyExtraViews.add(view);
        setCompetitionProgress(lastCompetitionProgressRatio);
    }

    public void removeExtraCompetitionIndicator(View view) {
        // Removed views keep the width they were given last.
        backgroundTransparencyExtraViews.remove(view);
    }

    public void removeExtraCompetitionIndicators() {
        backgroundTransparencyExtraViews.clear();
    }

    /**
     * Registers the offset listener only when one was set beforehand and the direct parent is an
     * AppBarLayout.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewParent parent = getParent();
        if (parent instanceof AppBarLayout && mOnOffsetChangedListener != null) {
            ((AppBarLayout) parent).addOnOffsetChangedListener(mOnOffsetChangedListener);
        }
    }

    public void setOnOffsetChangeListener(AppBarLayout.OnOffsetChangedListener onOffsetChangedListener) {
        mOnOffsetChangedListener = onOffsetChangedListener;
    }

    public void setStatusBarFillerShown(boolean visible) {
        // Below KitKat the call is ignored and the filler keeps its current visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarFiller.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
