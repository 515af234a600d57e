package com.elsaren.bets;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.request.EventsJsRequest;
import com.elsaren.network.request.QuotesRequest;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.adapter.LineAdapter;
import com.elsaren.ui.fragment.EventFragment;
import com.elsaren.ui.view.CurrencyInputLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the bet tests do on the app's screens: find a quote, open a screen, type, wait, read dialogs. */
final class BetScreens {

    static final int WIN1 = 921;

    private BetScreens() {
    }

    /** A bet on a quote of an event as the event screen makes it, from the app's own quotes request. */
    static Bet bet(String lineType, int eventId, int factorId) throws Exception {
        QuotesResponse response = TestBackend.execute(JSAgentLineSpiceService.class, new QuotesRequest(lineType, eventId));
        for (Subcategory subcategory : response.getSubcategories()) {
            for (Quote quote : subcategory.getQuotes()) {
                if (quote.getId() == factorId) return new Bet(response.getEvent(), quote, subcategory, lineType);
            }
        }
        throw new AssertionError("no quote " + factorId + " on event " + eventId);
    }

    /**
     * The event screen of an event of the line, started as an event row starts it (the sport's
     * events handed along), with its quotes shown.
     */
    static EventsActivity eventScreen(String lineType, int sportId, int eventId) throws Exception {
        return eventScreenController(lineType, sportId, eventId).get();
    }

    static ActivityController<EventsActivity> eventScreenController(String lineType, int sportId, int eventId) throws Exception {
        List<Event> events = TestBackend.execute(JSAgentLineSpiceService.class,
                new EventsJsRequest(lineType, Collections.singletonList(sportId))).getEvents();
        Event event = null;
        for (Event e : events) {
            if (e.getId() == eventId) event = e;
        }
        assertNotNull("no event " + eventId, event);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        intent.putExtra("LineType", lineType);
        intent.putExtra("EventType", LineAdapter.Type.LINE_LIVE);
        intent.putExtra("Event", event);
        intent.putExtra("Source", EventFragment.FROM_EVENTS);
        MeldalorApplication.setExchangeData(new ArrayList<>(events));
        ActivityController<EventsActivity> screen = Robolectric.buildActivity(EventsActivity.class, intent).setup();
        passUntil(() -> {
            RecyclerView quotes = screen.get().findViewById(R.id.quotes_list);
            return quotes != null && quotes.getAdapter() != null && quotes.getAdapter().getItemCount() > 0;
        });
        return screen;
    }

    /** Taps the quote with the given value in the event screen's quote list, as a finger on its cell. */
    static void tapQuote(Activity screen, double quote) {
        tapQuote(screen.findViewById(R.id.quotes_list), quote);
    }

    /** Taps the quote with the given value shown under a view. */
    static void tapQuote(View root, double quote) {
        View view = TestBackend.find(root, value(quote), false);
        assertNotNull("no quote " + value(quote), view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Robolectric.flushForegroundThreadScheduler();
    }

    /** A quote's value as the app shows it. */
    static String value(double quote) {
        return String.format(Locale.US, "%.2f", quote);
    }

    /** The bet screen for a bet, started the way a quote tap starts it. */
    static BetActivity betScreen(Bet bet) {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        BetActivity.startForBet(host, bet, bet.getQuote(), true);
        BetActivity screen = openNext(host, BetActivity.class);
        CurrencyInputLayout sum = screen.findViewById(R.id.sum_layout);
        if (MeldalorApplication.getAuthManager().getAuth() != null) passUntil(sum::isLimitsSet);
        return screen;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen the activity started last, opened as the system would. */
    static <T extends Activity> T openNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return open(type, next);
    }

    static void enterSum(Activity activity, String sum) {
        CurrencyInputLayout sumView = activity.findViewById(R.id.sum_layout);
        sumView.getAmountView().getInput().setText(sum);
        Robolectric.flushForegroundThreadScheduler();
    }

    /** Lets real time and the app's main-looper time pass together (server delays, timers). */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    /** Runs the app (looper time passing with real time) until the condition holds. */
    static void passUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
    }

    private static void sleep(long millis) {
        try {
            TimeUnit.MILLISECONDS.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The text of the latest dialog the app showed, or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) return null;
        TextView content = ((MaterialDialog) dialog).getContentView();
        return content == null ? null : content.getText().toString();
    }

    static void pressDialog(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        Robolectric.flushForegroundThreadScheduler();
    }
}
