/*
 * Keeps the set of events the user is subscribed to, stored as JSON in SharedPreferences, and
 * sends subscribe or unsubscribe requests to the server. The static subscribe and unsubscribe
 * methods all go through execute. It builds a SubscriptionRequest keyed by the FCM token and runs
 * it on a SpiceManager. On success, the listener updates the item set of the application-wide
 * manager. Changes made through addItem, removeEvent or clear post an OnUpdateEvent on the default
 * EventBus and rewrite the stored JSON, while removeItem and updateItem only rewrite it; every
 * instance method is synchronized on the manager.
 */
package com.elsaren.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.SubscriptionEvent;
import com.elsaren.network.listener.BaseJsAgentRequestListener;
import com.elsaren.network.request.SubscriptionRequest;
import com.elsaren.util.push.FcmManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SubscriptionManager {

    private final SharedPreferences prefs;
    private final Gson gson;
    /**
     * Sorted by Item.compareTo and wrapped for synchronized access. TreeSet treats two Items that
     * compare as 0 as one element, so this ordering also decides what counts as a duplicate.
     */
    private Set<Item> items;

    public SubscriptionManager(Context context) {
        this.items = Collections.synchronizedSet(new TreeSet<Item>());
        this.prefs = context.getSharedPreferences("MeldalorSubscriptionsSharedPreferences", Context.MODE_PRIVATE);
        this.gson = new Gson();
        // Filled from storage during construction, so the set holds the last saved state before
        // any caller can reach it.
        this.load();
    }

    /**
     * Returns the backing set itself, not a copy, so changes made through it neither post
     * OnUpdateEvent nor call save.
     */
    public synchronized Set<SubscriptionManager.Item> getItems() {
        return items;
    }

    public synchronized int size() {
        return items == null ? 0 : items.size();
    }

    /**
     * Turns each item that has a non-null event into a SubscriptionEvent, in set order; items
     * without an event are skipped.
     */
    public synchronized List<SubscriptionEvent> prepareEvents() {
        List<SubscriptionEvent> events = null;
        if (this.items != null) {
            events = new ArrayList<>();
            for (Item item : this.items) {
                Event event = item.getEvent();
                if (event != null) {
                    events.add(new SubscriptionEvent(event));
                }
            }
        }
        return events;
    }

    /**
     * Posts OnUpdateEvent and saves only when the set actually grew. Adding an item that compares
     * equal to one already held returns false and does nothing else.
     */
    private synchronized boolean addItem(Item item, boolean isSilent) {
        boolean result = items.add(item);
        if (result) {
            EventBus.getDefault().post(new OnUpdateEvent(isSilent));
            save();
        }
        return result;
    }

    public synchronized boolean addItem(Item item) {
        return addItem(item, false);
    }

    public synchronized boolean addItemSilently(Item item) {
        return addItem(item, true);
    }

    /**
     * Linear scan that matches on event id alone, because the set is ordered by sport kind first
     * and cannot be searched by id. Returns null when no item's event has that id.
     */
    public synchronized Item getItem(long eventId) {
        Iterator<Item> iterator = items.iterator();
        Item item;
        while (iterator.hasNext()) {
            item = iterator.next();
            if (item.getEvent() != null && item.getEvent().getId() == eventId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Posts the update event and saves even when the set was already empty.
     */
    public synchronized void clear(boolean isSilent) {
        items.clear();
        EventBus.getDefault().post(new OnUpdateEvent(isSilent));
        save();
    }

    /**
     * Same filter as composeSubscriptionEvents, but returns the Event objects themselves instead
     * of wrapping them.
     */
    public synchronized List<Event> composeEventsList() {
        List<com.elsaren.model.line.Event> events = new ArrayList<>();
        for (Item item : items) {
            Event event = item.getEvent();
            if (event != null) {
                events.add(event);
            }
        }
        return events;
    }

    public synchronized List<SubscriptionEvent> composeSubscriptionEvents() {
        List<SubscriptionEvent> events = new ArrayList<>();
        for (Item item : items) {
            Event event = item.getEvent();
            if (event != null) {
                events.add(new SubscriptionEvent(event));
            }
        }
        return events;
    }

    /**
     * Удаление как по eventId, так и по полному equals.
     */
    public synchronized boolean removeEvent(Event event, boolean isSilent) {
        boolean innerResult = false;
        if (event != null) {
            Iterator<Item> iterator = items.iterator();
            while (iterator.hasNext()) {
                Item item = iterator.next();
                if (item.getEvent() != null) {
                    if (event.getId() == item.getEvent().getId() || item.getEvent().equals(event)) {
                        innerResult = items.remove(item);
                    }
                    // Stops after the first removal. The item was removed through the set rather
                    // than the iterator, so continuing the loop would use an iterator invalidated
                    // by that change.
                    if (innerResult) {
                        break;
                    }
                }
            }
        }
        if (innerResult) {
            EventBus.getDefault().post(new OnUpdateEvent(isSilent));
            save();
        }
        return innerResult;
    }

    /**
     * Unlike removeEvent, this matches by compareTo only and posts no OnUpdateEvent.
     */
    public synchronized boolean removeItem(Item item) {
        boolean result = items.remove(item);
        if (result)
            save();
        return result;
    }

    public synchronized boolean updateItem(Item item) {
        // Succeeds only when an equal item was present; the && skips the add when remove fails, so
        // an absent item is not inserted. Re-adding places the item where its current values sort.
        boolean result = items.remove(item) && items.add(item);
        if (result)
            save();
        return result;
    }

    public synchronized boolean removeEvent(Event event) {
        return removeEvent(event, false);
    }

    public synchronized boolean removeEventSilently(Event event) {
        return removeEvent(event, true);
    }

    /**
     * Writes the whole set as one JSON array under a fixed key. apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public synchronized void save() {
        prefs.edit()
                .putString("MeldalorSubscriptionEvents", gson.toJson(items))
                .apply();
    }

    private synchronized void load() {
        try {
            Type collectionType = new TypeToken<List<Item>>() {
            }.getType();
            // Defaults to an empty JSON array, so a first launch parses to an empty list.
            String json = prefs.getString("MeldalorSubscriptionEvents", "[]");
            List<Item> items = gson.fromJson(json, collectionType);
            this.items.addAll(items);
        } catch (Exception e) {
            Log.e("Meldalor-Log", "Error loading subscriptions", e);
        }
    }


    /**
     * Logs an analytics event before sending; the return value comes straight from execute.
     */
    public static boolean subscribeToEvent(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, Event event, boolean isSilent) {
        DeviceInfoUtils.amplitudeLog("Add Subscription", "Type", "All events");
        return execute(Action.SUBSCRIBE_TO_EVENT, event, null, context, spiceManager, authSpiceManager, isSilent);
    }

    public static boolean unsubscribeFromEvent(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, Event event, boolean isSilent) {
        return execute(Action.UNSUBSCRIBE_FROM_EVENT, event, null, context, spiceManager, authSpiceManager, isSilent);
    }

    public static boolean subscribeToResult(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, Event event, boolean isSilent) {
        DeviceInfoUtils.amplitudeLog("Add Subscription", "Type", "Result");
        return execute(Action.SUBSCRIBE_TO_RESULT, event, null, context, spiceManager, authSpiceManager, isSilent);
    }

    public static boolean unsubscribeFromResult(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, Event event, boolean isSilent) {
        return execute(Action.UNSUBSCRIBE_FROM_RESULT, event, null, context, spiceManager, authSpiceManager, isSilent);
    }

    public static boolean subscribeToCoupon(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, long flagCouponId, boolean isSilent) {
        return execute(Action.SUBSCRIBE_TO_COUPON, null, flagCouponId, context, spiceManager, authSpiceManager, isSilent);
    }

    public static boolean unsubscribeFromCoupon(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, long flagCouponId, boolean isSilent) {
        return execute(Action.UNSUBSCRIBE_FROM_COUPON, null, flagCouponId, context, spiceManager, authSpiceManager, isSilent);
    }

    private static boolean execute(Action action, Event event, Long flagCouponId, Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, boolean isSilent) {
        // Any non-Activity context proceeds without the FCM check; with an Activity, the request
        // is sent only if FcmManager.isAvailable reports true.
        if (!(context instanceof Activity) || FcmManager.isAvailable((Activity) context, false)) {
            ProgressDialog progressDialog = null;
            if (context instanceof Activity) {
                // Indeterminate wait dialog that only an Activity can host; the listener dismisses
                // it when the request completes.
                progressDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.general_PleaseWait), true);
            }
            String deviceId = FirebaseInstanceId.getInstance().getToken();
            // Example: UNSUBSCRIBE_FROM_RESULT for event 42 sends event id 42, coupon null, type
            // "result" and subscribe flag false. SUBSCRIBE_TO_COUPON sends event null, the coupon
            // id, type null and flag true.
            SubscriptionRequest request = new SubscriptionRequest(
                    deviceId,
                    event == null ? null : event.getId(),
                    flagCouponId,
                    (action == Action.SUBSCRIBE_TO_RESULT || action == Action.UNSUBSCRIBE_FROM_RESULT) ? "result" : null,
                    action == Action.SUBSCRIBE_TO_RESULT || action == Action.SUBSCRIBE_TO_EVENT || action == Action.SUBSCRIBE_TO_COUPON || action == Action.SUBSCRIBE_TO_EVENT_AND_COUPON
            );
            SubscriptionRequestListener listener = new SubscriptionRequestListener(context, spiceManager, authSpiceManager, action, event, flagCouponId, progressDialog, isSilent);
            spiceManager.execute(request, null, -1L, listener);
        }
        // Returns true in every case, including when the FCM check stops the request.
        return true;
    }


    /**
     * The four SUBSCRIBE_ values set the request's subscribe flag to true, and the two RESULT
     * values add the "result" type.
     */
    public enum Action {
        SUBSCRIBE_TO_RESULT,
        SUBSCRIBE_TO_EVENT,
        SUBSCRIBE_TO_COUPON,
        SUBSCRIBE_TO_EVENT_AND_COUPON,
        UNSUBSCRIBE_FROM_RESULT,
        UNSUBSCRIBE_FROM_EVENT,
        UNSUBSCRIBE_FROM_COUPON;
    }


    /**
     * Posted on the default EventBus after addItem, removeEvent or clear change the set; isSilent
     * passes the caller's flag on to subscribers.
     */
    public static class OnUpdateEvent {

        private final boolean isSilent;

        public OnUpdateEvent(boolean isSilent) {
            this.isSilent = isSilent;
        }

        public boolean isSilent() {
            return isSilent;
        }

    }

    /**
     * Holds the arguments of execute so the same subscription call can be run later against an
     * Activity.
     */
    public static class UserActionEvent {

        private final Action action;
        private final Event event;
        private final Long flagCouponId;
        private final boolean isSilent;

        public UserActionEvent(Action action, Event event, Long flagCouponId, boolean isSilent) {
            this.action = action;
            this.event = event;
            this.flagCouponId = flagCouponId;
            this.isSilent = isSilent;
        }

        public boolean execute(Activity activity, SpiceManager spiceManager, SpiceManager authSpiceManager) {
            return SubscriptionManager.execute(action, event, flagCouponId, activity, spiceManager, authSpiceManager, isSilent);
        }

    }

    /**
     * Wraps one subscribed Event; Gson stores and restores each item through its event field.
     */
    public static class Item implements Comparable {

        private Event event;

        public Item(Event event) {
            this.event = event;
        }

        @Nullable
        public Event getEvent() {
            return this.event;
        }

        @Override
        public int compareTo(Object object) {
            // Orders by sport kind, then id, then sport name; for example, kinds 1 and 3 give -1
            // whatever the ids. Returns 0 when either event is null or the argument is not an
            // Item, and TreeSet reads that as equal.
            int result = 0;
            if (object != null && object instanceof Item) {
                Event first = this.event;
                Event second = ((Item) object).event;
                if (first != null && second != null) {
                    if (first.getSportKind() != second.getSportKind()) {
                        result = Integer.valueOf(first.getSportKind()).compareTo(second.getSportKind());
                    } else if (first.getId() != second.getId()) {
                        result = Integer.valueOf(first.getId()).compareTo(second.getId());
                    } else {
                        result = first.getSportName().compareTo(second.getSportName());
                    }
                }
            }
            return result;
        }

    }

    /**
     * Handles the server's answer to one SubscriptionRequest. On success it applies the change to
     * the application-wide manager; on failure it shows a dialog or a toast.
     */
    private static class SubscriptionRequestListener extends BaseJsAgentRequestListener<BaseJsAgentResponse> {

        private final Action action;
        private final Event event;
        private final Long flagCouponId;
        private final boolean isSilent;

        @Nullable
        private final ProgressDialog progressDialog;
        private final Context activityContext;

        public SubscriptionRequestListener(Context context, SpiceManager spiceManager, SpiceManager authSpiceManager, Action action, Event event, Long flagCouponId, ProgressDialog progressDialog, boolean isSilent) {
            super(context, spiceManager, authSpiceManager);
            this.action = action;
            this.event = event;
            this.flagCouponId = flagCouponId;
            this.progressDialog = progressDialog;
            this.isSilent = isSilent;
            this.activityContext = context;
        }

        /**
         * Shows a dialog only while the Activity is still alive. After the Activity finishes, or
         * for a non-Activity context, it falls back to a toast on the application context.
         */
        private void showMessage(int titleRes, CharSequence content) {
            if (activityContext instanceof Activity && !((Activity) activityContext).isFinishing()) {
                new MaterialDialog.Builder(activityContext)
                        .title(titleRes)
                        .content(content)
                        .positiveText(R.string.general_Ok)
                        .cancelable(false)
                        .build()
                        .show();
            } else {
                Toast.makeText(MeldalorApplication.getContext(), content, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestComplete() {
            // Dismisses only a dialog still on screen; for a non-Activity caller progressDialog is
            // null.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void success(BaseJsAgentResponse baseResponse) {
            SubscriptionManager subscriptionManager = MeldalorApplication.getSubscriptionManager();
            // The coupon actions have no case, so a coupon change leaves the local set unchanged.
            switch (action) {
                case SUBSCRIBE_TO_RESULT:
                    // The toast shows when there is no event or the local add took effect, and
                    // only if the call is not silent. Subscribing again to an event already held
                    // makes addItem return false, so no toast appears.
                    if ((event == null || subscriptionManager.addItem(new Item(event))) && !isSilent) {
                        Toast.makeText(MeldalorApplication.getContext(), R.string.string_SubsciptionAdded_Result, Toast.LENGTH_LONG).show();
                    }
                    break;
                case SUBSCRIBE_TO_EVENT:
                    if ((event == null || subscriptionManager.addItem(new Item(event))) && !isSilent) {
                        Toast.makeText(MeldalorApplication.getContext(), R.string.string_SubsciptionAdded_Event, Toast.LENGTH_LONG).show();
                    }
                    break;
                case UNSUBSCRIBE_FROM_RESULT:
                    // Removal first matches by id or equals; if nothing matched locally, no toast
                    // is shown even though the server call succeeded.
                    if ((event == null || subscriptionManager.removeEvent(event)) && !isSilent) {
                        Toast.makeText(MeldalorApplication.getContext(), R.string.string_SubscriptionRemoved, Toast.LENGTH_LONG).show();
                    }
                    break;
                case UNSUBSCRIBE_FROM_EVENT:
                    if ((event == null || subscriptionManager.removeEvent(event)) && !isSilent) {
                        Toast.makeText(MeldalorApplication.getContext(), R.string.string_SubscriptionRemoved, Toast.LENGTH_LONG).show();
                    }
                    break;
                case SUBSCRIBE_TO_EVENT_AND_COUPON:
                    if ((event == null || subscriptionManager.addItem(new Item(event))) && !isSilent) {
                        Toast.makeText(MeldalorApplication.getContext(), R.string.string_SubsciptionAdded_Event, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        @Override
        public boolean retry() {
            // The request is never retried automatically.
            return false;
        }

        @Override
        public boolean handleError(BaseJsAgentResponse errorResponse) {
            // Shown on the Activity when there is one, otherwise as a toast.
            showMessage(R.string.general_Error, MeldalorApplication.getContext().getString(R.string.error_ErrorFmt, errorResponse.getErrorCode(), errorResponse.getErrorMessage()));
            return true;
        }

        @Override
        public void handleNoConnection() {
            showMessage(R.string.general_Attention, MeldalorApplication.getContext().getString(R.string.error_NoInternetConnection));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            // Every network exception maps to the same generic unknown-error text.
            showMessage(R.string.general_Attention, MeldalorApplication.getContext().getString(R.string.error_UnknownError));
        }

    }


}
