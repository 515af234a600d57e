/*
 * Shows one event per pager page. The pages come from a list of neighbouring events handed over
 * through the application's exchange slot, or, without a list, from the single event in the intent
 * or saved state. Each page is an EventFragment cached by position in the adapter. The selected
 * one is held in eventFragment, which is connected when selected or started and disconnected when
 * left or stopped. A slider with a floating button moves the pager by fake drags and by a timed
 * slide show, and a "ShowEvent" broadcast can jump to an event in the list.
 */
package com.elsaren.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.EventFragment;
import com.elsaren.ui.view.CountdownToolbar;
import com.elsaren.ui.view.SubscriptionArea;
import com.elsaren.ui.view.pager.FragmentStatePagerAdapter;
import com.elsaren.ui.view.pager.NonPageableViewPager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.UiUtil;
import com.github.clans.fab.FloatingActionButton;
import com.squeezymo.slider.Slider;

import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Event panel screen
 */
public class EventsActivity extends NavigationDrawerActivity implements SubscriptionArea.ExpansionListener {

    private LineAdapter.Type eventType;
    /**
     * Defaults to -1 when neither the intent nor the saved state holds it.
     */
    private int source;
    private String lineType;

    /**
     * Null when the screen was opened without a list; the pager then has a single page for the
     * launch event.
     */
    private List<Event> events;

    private EventBroadcastReceiver eventBroadcastReceiver;

    /**
     * Records whether the slider button was visible when the subscription area expanded, so
     * collapsing brings it back only in that case.
     */
    private boolean shouldShowSlider;

    /**
     * The page fragment currently selected; set in onCreate and replaced on each page selection.
     */
    @Nullable
    private EventFragment eventFragment;

    @Nullable
    @Bind(R.id.pager)
    NonPageableViewPager pager;
    private EventPagerAdapter pagerAdapter;

    @Nullable
    private EventsSlider eventsSlider;

    private Event event;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_event;
    }

    @Override
    public CountdownToolbar getCountdownToolbar() {
        return null;
    }

    @Override
    public PaymentFloatingMenu getPaymentMenu() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // A fresh launch reads its arguments from the intent, and a recreated activity reads the
        // same keys from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            lineType = getIntent().getStringExtra("LineType");
            eventType = (LineAdapter.Type) getIntent().getSerializableExtra("EventType");
            source = getIntent().getIntExtra("Source", -1);
            event = (Event) getIntent().getSerializableExtra("Event");
        } else {
            lineType = savedInstanceState.getString("LineType");
            eventType = (LineAdapter.Type) savedInstanceState.getSerializable("EventType");
            source = savedInstanceState.getInt("Source", -1);
            event = (Event) savedInstanceState.getSerializable("Event");
        }

        // The event list is passed through the application-wide exchange slot rather than the
        // intent. Only a screen opened from a list row has an event type, so only such a screen
        // reads the slot; screens opened without a list (push, radio) show their own event. The
        // slot is cleared right after, so a stale list is not picked up by a later screen.
        if (eventType != null && MeldalorApplication.getExchangeData() instanceof List) {
            // noinspection unchecked
            events = (List<Event>) MeldalorApplication.getExchangeData();
        }

        MeldalorApplication.setExchangeData(null);

        pagerAdapter = new EventPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // One page is kept on each side of the current one, and onDragStarted derives the slider's
        // drag step from this limit.
        pager.setOffscreenPageLimit(1);

        eventsSlider = new EventsSlider((Slider) findViewById(R.id.slider),
                (FloatingActionButton) findViewById(R.id.sliding_fab));

        EventPagerListener pagerListener = new EventPagerListener();
        pager.addOnPageChangeListener(pagerListener);
        // Both listeners receive page changes: the first swaps the connected fragment, and the
        // second tracks the page for the slide show and the button icon.
        pager.addOnPageChangeListener(eventsSlider);

        // Both listeners are also called directly with the start page so their state matches it.
        // An event not found in the list leaves the pager on the first page.
        if(events != null) {
            int currentPage = events.indexOf(event);
            if(currentPage >= 0) {
                pager.setCurrentItem(currentPage);
                pagerListener.onPageSelected(currentPage);
                eventsSlider.onPageSelected(currentPage);
            }
        }

        // Comes from the adapter's cache, so it is the same instance the listener picked when the
        // start page was selected.
        eventFragment = pagerAdapter.getItem(pager.getCurrentItem());
        eventFragment.setFloatingActionButton(eventsSlider.fab);

        eventBroadcastReceiver = new EventBroadcastReceiver();

        // Immersive mode is enabled only in landscape orientation.
        UiUtil.enableImmersiveMode(this, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("LineType", lineType);
        outState.putSerializable("EventType", eventType);
        outState.putInt("Source", source);
        // Saves the event on screen, falling back to the launch event, so recreation opens on the
        // page last viewed.
        outState.putSerializable("Event", eventFragment != null && eventFragment.getEvent() != null
                ? eventFragment.getEvent() : event);

        // The list is not stored in the bundle, so it goes back into the exchange slot, where
        // onCreate reads it and then clears it.
        MeldalorApplication.setExchangeData(events);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // From API 33 a receiver must declare whether it is exported; this one is not exported, so
        // other apps cannot deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(eventBroadcastReceiver, new IntentFilter("ShowEvent"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(eventBroadcastReceiver, new IntentFilter("ShowEvent"));
        }

        if (eventFragment != null) {
            eventFragment.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the current fragment has no view yet, the radio bar gets the launch event;
        // otherwise it gets the fragment's event.
        getRadioBar().useHostEvent(eventFragment.getView() == null ? event : eventFragment.getEvent());
    }

    @Override
    protected void onPause() {
        // Cleared before pausing so the radio bar stops using this screen's event while it is
        // hidden.
        getRadioBar().useHostEvent(null);

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (eventFragment != null) {
            eventFragment.disconnect();
        }

        // Unregistered here to pair with the registration in onStart.
        unregisterReceiver(eventBroadcastReceiver);

        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is shown to the current page fragment first and is then dispatched as usual.
        if (eventFragment != null) {
            eventFragment.processTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setActionBarArrowDependingOnFragmentsBackStack(CountdownToolbar toolbar) {
        if (drawerToggle != null) {
            // The drawer indicator and hamburger are used only when this activity is the task
            // root; otherwise the toolbar gets a back arrow.
            drawerToggle.setDrawerIndicatorEnabled(isTaskRoot());
        }

        if (toolbar != null) {
            if (isTaskRoot()) {
                toolbar.setNavigationIcon(R.drawable.ic_hamburger);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceInfoUtils.amplitudeLog("Menu Burger");

                        drawerLayout.openDrawer(Gravity.LEFT);
                    }
                });
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    protected void openFragment(BaseSpiceFragment fragment, @IdRes int menuItem) {
        // Drawer fragments are not opened here. LineActivity receives the fragment class name and
        // menu item, and this screen stays open.
        Intent intent = new Intent(getApplicationContext(), LineActivity.class);
        intent.putExtra("FragmentType", fragment.getClass().getCanonicalName());
        intent.putExtra("DrawerItemClicked", menuItem);
        startActivity(intent);
    }

    public class EventBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Event event = (Event) intent.getSerializableExtra("Event");
            // Only an event found in the current list moves the pager. The result code is set to
            // OK only in that case, so the sender of an ordered broadcast can tell that a screen
            // showed it.
            if(event != null && events != null) {
                int targetPosition = events.indexOf(event);
                if(targetPosition >= 0 && pager != null) {
                    pager.setCurrentItem(targetPosition);
                    if(eventsSlider != null){
                        eventsSlider.onPageSelected(targetPosition);
                    }

                    setResultCode(Activity.RESULT_OK);
                }
            }
        }
    }

    @Override
    public void onSubscriptionAreaExpanded() {
        if(eventsSlider != null && eventsSlider.fab != null){
            shouldShowSlider = eventsSlider.fab.isShown();

            eventsSlider.fab.hide(true);
        }
    }

    @Override
    public void onSubscriptionAreaCollapsed() {
        if(shouldShowSlider && eventsSlider != null && eventsSlider.fab != null){
            eventsSlider.fab.show(true);
        }
    }

    private class EventPagerListener extends NonPageableViewPager.SimpleOnPageChangeListener {

        private int lastPage;

        /**
         * Connects the newly selected fragment, then disconnects the page just left. That page is
         * the fragment that was current until now.
         */
        @Override
        public void onPageSelected(int position) {
            // For example, moving from page 2 to page 3 keeps the page-2 fragment as lastFragment,
            // connects page 3, and then disconnects page 2. Re-selecting the same page leaves
            // lastFragment null, so nothing is disconnected, although connect runs again.
            EventFragment lastFragment = null;

            if (position != lastPage) {
                lastFragment = eventFragment;
            }

            eventFragment = pagerAdapter.getItem(position);
            if(eventsSlider != null) {
                eventFragment.setFloatingActionButton(eventsSlider.fab);
            }
            eventFragment.connect();

            getRadioBar().useHostEvent(eventFragment.getEvent());

            if (lastFragment != null && lastFragment != eventFragment) {
                lastFragment.disconnect();
            }

            lastPage = position;

            DeviceInfoUtils.amplitudeLog("Neighbour Event");
        }
    }

    /**
     * Couples the slider to the pager. Dragging fake-drags the pager a little, and past the
     * threshold it switches page and enters slide-show mode. The slider's discrete position sets
     * how fast the slide show moves, and each page selection schedules the next step.
     */
    private class EventsSlider extends NonPageableViewPager.SimpleOnPageChangeListener
            implements Slider.OnDragListener, Slider.OnRelativePositionChangeListener,
            Slider.OnDiscretePositionChangeListener {

        /**
         * Fraction of the slider range at which a drag turns into a page change.
         */
        private final float SLIDE_THRESHOLD = 0.95F;

        @Nullable
        private final FloatingActionButton fab;

        @Nullable
        private final Slider slider;

        @Slider.Direction
        private int lastDirection;
        /**
         * Discrete slider position; 0 is the rest position, which stops the slide show.
         */
        private int lastPosition;
        private float lastRatio;

        private int currentPage;
        private float maxOffset;
        private boolean slideShowMode;

        /**
         * Moves one page in the last slider direction. Because setCurrentItem leads to
         * onPageSelected, which posts this runnable again while the slider is off rest, the show
         * keeps going until slide-show mode ends or the slider rests.
         */
        private final Runnable slideShowPaginator = new Runnable() {
            @Override
            public void run() {
                // position 0 means the slider is at rest
                if(slideShowMode && lastPosition != 0) {
                    switch (lastDirection) {
                        case 1:
                            pager.setCurrentItem(currentPage - 1);
                            break;
                        case 2:
                            pager.setCurrentItem(currentPage + 1);
                            break;
                    }
                }
            }
        };

        public EventsSlider(@Nullable Slider slider, @Nullable FloatingActionButton fab) {
            this.slider = slider;
            this.fab = fab;

            if(slider != null) {
                // The slider is shown only for a list of at least two events that are not
                // announcements; otherwise it is hidden and gets no listeners.
                if (events != null && events.size() >= 2 && eventType != LineAdapter.Type.ANNOUNCEMENT) {
                    resetFabIcon();
                    slider.setOnDragListener(this);
                    slider.setOnRelativePositionChangeListener(this);
                    slider.setOnDiscretePositionChangeListener(this);
                    slider.setVisibility(View.VISIBLE);
                } else {
                    slider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onDragStarted(Slider slider) {
            // This uses integer division. For example, a 1080 px pager with a limit of 1 gives
            // 1080 / (3 * 20) = 18 px as the largest drag per move.
            maxOffset = pager.getWidth() / ((pager.getOffscreenPageLimit() * 2 + 1) * 20);
            pager.beginFakeDrag();
        }

        @Override
        public void onDragFinished(Slider slider) {
            // Releasing the slider ends slide-show mode, and a fake drag still in progress ends on
            // the current page.
            slideShowMode = false;

            if (pager.isFakeDragging()) {
                pager.endFakeDrag(currentPage);
            }
        }

        @Override
        public void onPositionChanged(Slider slider, @Slider.Direction int direction, float positionRatio) {
            if(!slideShowMode) {
                int viewPagerDirection;
                // Direction 2 maps to a forward drag and 1 to a backward one; any other direction
                // returns without updating lastRatio.
                switch (direction) {
                    case 2:
                        viewPagerDirection = 1;
                        break;

                    case 1:
                        viewPagerDirection = -1;
                        break;

                    default:
                        return;
                }

                // At 95% or more, the fake drag ends on the neighbouring page and slide-show mode
                // starts, which blocks further continuous handling until the drag finishes.
                if (positionRatio >= SLIDE_THRESHOLD) {
                    slideShowMode = true;

                    pager.endFakeDrag(currentPage + viewPagerDirection);
                } else {
                    // The sign flips while the ratio grows and stays when it shrinks. For example,
                    // going forward at ratio 0.5 after 0.4 with maxOffset 18 drags by -9 px.
                    int newDirection = viewPagerDirection;
                    if (positionRatio >= lastRatio) {
                        newDirection = -newDirection;
                    }

                    pager.fakeDragBy(newDirection * positionRatio * maxOffset);
                }

                lastRatio = positionRatio;
            }
        }

        @Override
        public void onPositionChanged(Slider slider, @Slider.Direction int direction, int position) {
            this.lastDirection = direction;
            this.lastPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;

            // A page change schedules the next slide-show step only when the slider is held off
            // rest, and it replaces any step already pending.
            if (lastPosition != 0 && EventsSlider.this.slider != null) {
                slider.removeCallbacks(slideShowPaginator);
                slider.postDelayed(slideShowPaginator, getSlideShowFrequency(lastPosition));
            }

            resetFabIcon();
        }

        private long getSlideShowFrequency(int lastPosition) {
            // The delay is 7 minus the position, in seconds: position 1 waits 6 s and position 4
            // waits 3 s, so the show pages faster the farther the slider is from rest.
            int seconds = (4 - lastPosition) + 3;

            return TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);
        }

        private void resetFabIcon() {
            if (fab != null) {
                // The first page shows the next icon, the last page shows the previous icon, and
                // others show the two-way icon. A single page counts as the first.
                if (currentPage == 0) {
                    fab.setImageResource(R.drawable.ic_events_switcher_next);
                } else if (currentPage == pagerAdapter.getCount() - 1) {
                    fab.setImageResource(R.drawable.ic_events_switcher_prev);
                } else {
                    fab.setImageResource(R.drawable.ic_events_switcher);
                }
            }
        }
    }

    private class EventPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Caches created page fragments by position, so repeated getItem calls for one position
         * return the same instance; an entry is removed when its page is destroyed.
         */
        private Map<Integer, EventFragment> fragments;

        public EventPagerAdapter() {
            super(getSupportFragmentManager());

            fragments = new HashMap<>();
        }

        @Override
        public int getCount() {
            // Without a list there is exactly one page, which shows the launch event.
            return events == null ? 1 : events.size();
        }

        @Override
        public EventFragment getItem(int position) {
            EventFragment eventFragment;
            if (fragments.get(position) != null) {
                eventFragment = fragments.get(position);
            } else {
                Event event = events == null ? EventsActivity.this.event : events.get(position);
                eventFragment = EventFragment.create(lineType, event, eventType, source);
                fragments.put(position, eventFragment);
            }

            return eventFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry makes the next getItem for this position create a new fragment.
            fragments.remove(position);

            super.destroyItem(container, position, object);
        }
    }

}
