/*
 * Pager adapter that shows one row of combo events as swipeable pages, plus a trailing placeholder
 * page while the row can still grow. update swaps in the events and flags and clears the cached
 * heights. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged destroys and
 * re-creates every page, which rebinds content and restarts or stops the placeholder shimmer. Each
 * new page measures its natural height after its first layout, stores it by position and passes it
 * to the optional callback, so the host can resize the pager.
 */
package com.elsaren.ui.adapter.express_constructor;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.view.LineCategoryView;
import com.elsaren.ui.view.QuoteView;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse.ComboEvent;

import java.text.SimpleDateFormat;
import java.util.List;

class ExpressConstructorInnerAdapter extends PagerAdapter {

    /**
     * Called once per created page, right after that page's first layout, with the height it needs
     * for its content.
     */
    interface OnHeightMeasuredCallback {
        void onHeightMeasured(int position, int height);
    }

    /**
     * Measured page heights keyed by page position; a missing entry reads as 0, which
     * getItemHeight treats as "not measured yet".
     */
    private final SparseIntArray heights;
    private final @Nullable OnHeightMeasuredCallback onHeightMeasuredCallback;

    private final FragmentActivity context;
    /**
     * Stays null until update runs, and bind and updateShimmering read events.size() directly, so
     * update must be called before any page is created.
     */
    private List<ComboEvent> events;
    /**
     * When either isFixed or isExhausted is true, getCount drops the placeholder page; isFixed
     * also shows the pin icon on event pages.
     */
    private boolean isFixed;
    private boolean isExhausted;

    private int currentPosition;
    private int prevPosition;

    ExpressConstructorInnerAdapter(FragmentActivity context, @Nullable OnHeightMeasuredCallback onHeightMeasuredCallback) {
        this.context = context;
        this.heights = new SparseIntArray();
        this.onHeightMeasuredCallback = onHeightMeasuredCallback;
    }

    /**
     * Heights are cleared because the same positions may now hold different events with different
     * heights.
     */
    public void update(ViewPager viewPager, List<ComboEvent> events, boolean isFixed, boolean isExhausted) {
        this.events = events;
        this.isFixed = isFixed;
        this.isExhausted = isExhausted;

        heights.clear();

        notifyDataSetChanged();
    }

    /**
     * prevPosition keeps the page being left, so updateShimmering can tell whether the move was
     * onto or off the placeholder.
     */
    public void setCurrentPosition(int position) {
        prevPosition = currentPosition;
        currentPosition = position;
        updateShimmering();
    }

    public void updateShimmering() {
        // An index at or past events.size() is the placeholder page. With three events, moving
        // from page 2 to page 3 triggers a full refresh so the placeholder starts shimmering;
        // moving between pages 0 and 1 changes nothing.
        if (prevPosition >= events.size() || currentPosition >= events.size()) {
            notifyDataSetChanged();
        }
    }

    @Nullable
    public ComboEvent getEvent(int position) {
        // Returns null both for the placeholder index and before the first update.
        return (events == null || position >= events.size()) ? null : events.get(position);
    }

    @Override
    public int getCount() {
        // one trailing placeholder page while the row can still be extended
        int additionalSize = (isExhausted || isFixed) ? 0 : 1;
        // With two events and neither flag set this returns 3, and page index 2 is the
        // placeholder.
        return (events == null ? 0 : events.size()) + additionalSize;
    }

    @Override
    public ComboEventView instantiateItem(ViewGroup collection, final int position) {
        // Every page gets a new view; nothing is reused between positions.
        final ComboEventView view = new ComboEventView(context);
        view.bind(position);
        // Measuring waits for the first global layout so the page already has its real width.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // The listener is removed on its first call so each page is measured only once;
                // the removal method changed its name at API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // An exact width with an unspecified height gives the height the content needs,
                // even when the pager is currently shorter or taller.
                view.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                int height = view.getMeasuredHeight();

                // The height is stored before the callback runs because the callback reads it back
                // through getItemHeight.
                heights.put(position, height);

                if (onHeightMeasuredCallback != null) {
                    onHeightMeasuredCallback.onHeightMeasured(position, heights.get(position));
                }
            }
        });
        collection.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager throw away and re-create every page on
        // notifyDataSetChanged; update and updateShimmering depend on this to refresh page
        // content.
        return POSITION_NONE;
    }

    public int getItemHeight(int position, int defaultValue) {
        // SparseIntArray returns 0 for a missing key, so an unmeasured page, or one measured at
        // zero height, yields defaultValue.
        final int height = heights.get(position);
        return height != 0 ? height : defaultValue;
    }

    @Nullable
    private LineCategoryView.Content getTitle(ComboEvent event) {
        return event != null ? new LineCategoryView.Content(event.getDisciplineId(), event.getTournamentName()) : null;
    }

    /**
     * One page of the inner pager: either an event card or a grey, shimmering placeholder.
     */
    class ComboEventView extends FrameLayout {

        @Bind(R.id.shimmer_view_container) ShimmerFrameLayout shimmerContainer;
        @Bind(R.id.category) LineCategoryView category;
        @Bind(R.id.event_name) TextView eventName;
        @Bind(R.id.quote_name) TextView quoteName;
        @Bind(R.id.quote) QuoteView quote;
        @Bind(R.id.timer) TextView timer;
        @Bind(R.id.pin_icon) ImageView pinIcon;

        /**
         * Records which branch bind took last time.
         */
        boolean isPlaceholder;

        public ComboEventView(Context context) {
            super(context);

            // The layout is attached to this FrameLayout, so the bound views are its children, and
            // ButterKnife.bind must come after the inflate.
            LayoutInflater
                .from(context)
                .inflate(R.layout.list_item_express_constuctor_inner, this, true);

            ButterKnife.bind(this);

            shimmerContainer.setBaseAlpha(0.75f);
        }

        void bind(int position) {
            if (position >= events.size()) {
                // Only the placeholder that is the current page shimmers; if it is off-screen it
                // stays still until updateShimmering forces a rebind.
                if (!shimmerContainer.isAnimationStarted() && position == currentPosition) {
                    shimmerContainer.startShimmerAnimation();
                }
                category.setBackgroundResource(R.color.placeholder_background);
                eventName.setVisibility(INVISIBLE);
                quoteName.setVisibility(INVISIBLE);
                quote.setVisibility(INVISIBLE);
                timer.setVisibility(INVISIBLE);
                pinIcon.setVisibility(GONE);
                isPlaceholder = true;
            } else {
                // Stops any running shimmer so an event page never animates.
                if (shimmerContainer.isAnimationStarted()) {
                    shimmerContainer.stopShimmerAnimation();
                }
                final ComboEvent event = events.get(position);
                category.setContent(getTitle(event));
                eventName.setText(event.getEventName());
                quoteName.setText(event.getBetName());
                quote.setCurrentQuote(String.valueOf(event.getFactor().getV()));
                // The start timestamp is multiplied by 1000, which treats it as seconds and turns
                // it into the milliseconds SimpleDateFormat expects. The result is shown as
                // day.month hours:minutes in the device's default time zone.
                timer.setText(new SimpleDateFormat("dd.MM HH:mm").format(1000L * event.getStartTimestamp()));
                eventName.setVisibility(VISIBLE);
                quoteName.setVisibility(VISIBLE);
                quote.setVisibility(VISIBLE);
                timer.setVisibility(VISIBLE);
                // The pin appears only when the whole row is fixed.
                pinIcon.setVisibility(isFixed ? VISIBLE : GONE);
                isPlaceholder = false;
            }
        }
    }
}
