/*
 * Shows the subscription controls for one event and forwards touch gestures and subscribe requests
 * to them. forEvent stores the line type, event and event type as arguments, and onCreateView
 * reads them back and gives the event and listeners to the SubscriptionArea. update only records
 * whether the event is live, and processTouchEvent passes gestures to the area only for live
 * events outside translation mode. The area's subscribe and unsubscribe callbacks go to
 * SubscriptionManager together with this fragment's event.
 */
package com.elsaren.ui.fragment.quotes;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.view.SubscriptionArea;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.SubscriptionManager;

public class QuotesSubscriptionPlaceholderFragment extends BaseSpiceFragment implements QuotesUpdatable, SubscriptionArea.SubscriptionListener {

    public static QuotesSubscriptionPlaceholderFragment forEvent(String lineType, Event event, LineAdapter.Type eventType) {
        final Bundle arguments = new Bundle();
        arguments.putString("LineType", lineType);
        arguments.putSerializable("Event", event);
        arguments.putSerializable("EventType", eventType);

        final QuotesSubscriptionPlaceholderFragment fragment = new QuotesSubscriptionPlaceholderFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Bind(R.id.subscription_area) SubscriptionArea subscriptionArea;

    private String lineType;
    private Event event;
    private LineAdapter.Type eventType;
    private ProgressDialog progressDialog;

    private boolean isLiveEvent;
    private boolean isTranslationMode;

    @Override
    public boolean requiresScreenOrientationCheck() {
        return false;
    }

    /**
     * Tablets are never locked. On phones the screen is locked when the fragment has no arguments,
     * when translation is off, or when the provider id is 0 or 5; translation on with provider 3,
     * for instance, leaves it unlocked. Before onCreateView, event is still null, which gives
     * provider 0 and so a lock.
     */
    @Override
    public boolean lockedInPortraitMode() {
        if (DeviceInfoUtils.isTablet(getActivity()))
            return false;

        final int translationProviderId;

        if (event != null && event.getTranslationInfo().isOn()) {
            translationProviderId = event.getTranslationInfo().getProviderId();
        } else {
            translationProviderId = 0;
        }

        return getArguments() == null || translationProviderId == 0 || translationProviderId == 5;
    }

    @Override
    public int getToolbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_quotes_event_placeholder, container, false);
        ButterKnife.bind(this, rootView);

        lineType = getArguments().getString("LineType");
        event = (Event) getArguments().getSerializable("Event");
        eventType = (LineAdapter.Type) getArguments().getSerializable("EventType");

        subscriptionArea.setEvent(event);
        subscriptionArea.setSubscriptionListener(this);

        // The expansion listener is set only when the hosting activity implements it; otherwise it
        // is left unset here.
        if (getActivity() instanceof SubscriptionArea.ExpansionListener) {
            subscriptionArea.setExpansionListener((SubscriptionArea.ExpansionListener) getActivity());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Поскольку в этой активити используется translucent статус бар, нужно
            // при его наличии сместить элементы управления на его высоту.
            final int barHeight = DeviceInfoUtils.getStatusBarHeight(getActivity());
            subscriptionArea.setTranslationY(barHeight);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels a dialog that is still showing before the fragment goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void update(QuotesResponse quotes) {
        isLiveEvent = "live_line".equals(quotes.getLineType()) && LineAdapter.Type.ANNOUNCEMENT != eventType;
    }

    public void setTranslationMode(boolean isTranslationMode) {
        this.isTranslationMode = isTranslationMode;
    }

    public boolean isDecomposed() {
        return subscriptionArea.isDecomposed();
    }

    public void processTouchEvent(MotionEvent event, View dragHandler) {
        // A decomposed area takes touches over the whole fragment view. Otherwise only the drag
        // handler counts, and with no handler nothing is forwarded.
        View area = null;
        if (isDecomposed()) {
            area = getView();
        } else if (dragHandler != null) {
            area = dragHandler;
        }

        if (area != null && isLiveEvent && !isTranslationMode) {
            final int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A gesture starts only if the touch Y lies between the area's top and bottom,
                    // so top 100 and bottom 300 accept Y 250 but not Y 350. MOVE and UP are
                    // forwarded even when the DOWN was refused, and CANCEL is dropped.
                    boolean gesture = event.getY() >= area.getTop() && event.getY() <= area.getBottom();
                    if (gesture) {
                        subscriptionArea.processTouchEvent(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    subscriptionArea.processTouchEvent(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }
    }

    @Override
    public boolean subscribeToEvent() {
        return SubscriptionManager.subscribeToEvent(getActivity(), meldalorSpiceManager, getAuthSpiceManager(), event, false);
    }

    @Override
    public boolean subscribeToResult() {
        return SubscriptionManager.subscribeToResult(getActivity(), meldalorSpiceManager, getAuthSpiceManager(), event, false);
    }

    @Override
    public boolean unsubscribe() {
        return SubscriptionManager.unsubscribeFromEvent(getActivity(), meldalorSpiceManager, getAuthSpiceManager(), event, false);
    }
}
