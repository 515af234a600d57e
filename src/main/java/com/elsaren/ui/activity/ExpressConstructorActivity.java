package com.elsaren.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.TsupisAuthService;
import com.elsaren.ui.adapter.express_constructor.ExpressConstructorOuterAdapter;
import com.elsaren.ui.fragment.helper.ExpressConstructorCallback;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.ExpressConstructorBottomSheet;
import com.elsaren.ui.view.ExpressConstructorSeekBar;
import com.elsaren.ui.view.ExpressConstructorSettings;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.util.Cart;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.ExpressConstructorHelper;
import com.elsaren.util.bet_placer.BetPlacer;
import com.elsaren.util.bet_placer.SimpleBetPlacerUI;
import com.meldalor.sdk.FeaturesHandle;
import com.meldalor.sdk.features.combo_constructor.model.ComboEventInfo;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse;
import com.meldalor.sdk.features.combo_constructor.response.ComboConstructorResponse.ComboEvent;
import com.meldalor.sdk.line.DisciplinesResponse;
import com.meldalor.sdk.line.model.JsCustomFactor;
import com.meldalor.sdk.line.model.LineType;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Builds an express for a total quote picked on the seek bar: the express builder server suggests
 * one event per row, the bets the screen was opened with stay pinned, and each other row can be
 * swiped on to another suggestion. The bottom sheet places the shown express. The picked quote is
 * handed back as the "Quote" extra of the result.
 */
public class ExpressConstructorActivity extends AppCompatActivity implements ExpressConstructorCallback {

    private static final String EXTRA_BETS = "Bets";
    private static final String EXTRA_QUOTE = "Quote";
    private static final int REQUEST_SIGN_IN = 22;

    private ArrayList<Bet> fixedBets;
    private final List<Integer> fixedEventIds = new ArrayList<>();
    /**
     * Ids of the events each row has shown, so a swipe asks for one it has not shown yet.
     */
    private final List<Set<Integer>> shownEventIds = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private ExpressConstructorSeekBar seekBar;
    private OverlayView overlayView;
    private ExpressConstructorBottomSheet bottomSheet;
    private ExpressConstructorOuterAdapter adapter;
    private ProgressDialog progressDialog;

    private final SpiceManager jsSpiceManager = new SpiceManager(JSAgentSpiceService.class);
    private final SpiceManager meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);
    private final SpiceManager tsupisSpiceManager = new SpiceManager(TsupisAuthService.class);

    public static Intent createIntent(Context context, double quote) {
        return createIntent(context, new ArrayList<Bet>(), quote);
    }

    public static Intent createIntent(Context context, Bet bet, double quote) {
        ArrayList<Bet> bets = new ArrayList<>();
        bets.add(bet);
        return createIntent(context, bets, quote);
    }

    /**
     * The bets are pinned into the express; the quote is the total the express should reach.
     */
    public static Intent createIntent(Context context, ArrayList<Bet> bets, double quote) {
        Intent intent = new Intent(context, ExpressConstructorActivity.class);
        intent.putExtra(EXTRA_BETS, bets);
        intent.putExtra(EXTRA_QUOTE, quote);
        return intent;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_constructor);

        fixedBets = (ArrayList<Bet>) getIntent().getSerializableExtra(EXTRA_BETS);
        if (fixedBets == null) {
            fixedBets = new ArrayList<>();
        }
        for (Bet bet : fixedBets) {
            fixedEventIds.add(bet.getEvent().getId());
        }

        View statusBarFiller = findViewById(R.id.status_bar_filler);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarFiller.getLayoutParams().height = DeviceInfoUtils.getStatusBarHeight(this);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_ExpressConstructor);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        seekBar = (ExpressConstructorSeekBar) findViewById(R.id.quote_thumb);
        ViewCompat.setTransitionName(seekBar, getString(R.string.transition_express_seekbar));
        seekBar.setMinAndMax(ExpressConstructorHelper.minMaxQuote(fixedBets));
        double quote = savedInstanceState == null
                ? getIntent().getDoubleExtra(EXTRA_QUOTE, 0)
                : savedInstanceState.getDouble(EXTRA_QUOTE);
        seekBar.setCurrentQuote(ExpressConstructorHelper.initialQuote(
                ExpressConstructorHelper.minMaxQuote(fixedBets), quote), false);
        seekBar.setQuotePickerListener(new ExpressConstructorSeekBar.QuotePickerListener() {
            @Override
            public void onQuotePicking() {
            }

            @Override
            public void onQuotePicked(double quote) {
                generate();
            }
        });

        overlayView = (OverlayView) findViewById(R.id.overlay);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ExpressConstructorOuterAdapter(this, getResources().getDisplayMetrics().widthPixels,
                this, fixedEventIds);
        recyclerView.setAdapter(adapter);

        bottomSheet = (ExpressConstructorBottomSheet) findViewById(R.id.express_bottom_sheet);
        bottomSheet.setBetPlaceListener(new ExpressConstructorBottomSheet.BetPlaceListener() {
            @Override
            public void onBetPlaced(double sum) {
                placeBet(sum);
            }
        });

        progressDialog = new BetProgressDialog(this);
        generate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        jsSpiceManager.start(this);
        meldalorSpiceManager.start(this);
        tsupisSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        jsSpiceManager.shouldStop();
        meldalorSpiceManager.shouldStop();
        tsupisSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDouble(EXTRA_QUOTE, seekBar.getCurrentQuote());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SIGN_IN) {
            onSelectionChanged(adapter.getSelectedEvents());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.express_constructor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.item_express_settings) {
            showSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private FeaturesHandle.ComboConstructorHandle comboConstructor() {
        return MeldalorApplication.getProvider().features().comboConstructor();
    }

    private List<Integer> excludedDisciplineIds() {
        return MeldalorApplication.getAuthManager().getUserSettings().getExpressConstructorExcludedDisciplineIds();
    }

    /**
     * Asks for an express of the picked total quote around the pinned bets, replacing every
     * suggestion shown so far.
     */
    private void generate() {
        double outcome = seekBar.getCurrentQuote();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_QUOTE, outcome));

        disposables.clear();
        overlayView.showProgress();
        bottomSheet.setBettable(false, true);

        Single<ComboConstructorResponse> request;
        if (fixedBets.isEmpty()) {
            request = comboConstructor().generate(outcome, null, null, null, excludedDisciplineIds());
        } else {
            List<ComboEventInfo> events = new ArrayList<>();
            for (Bet bet : fixedBets) {
                events.add(new ComboEventInfo(bet.getEvent().getId(), bet.getQuote().getId()));
            }
            request = comboConstructor().complete(outcome, null, null, null, events, null, excludedDisciplineIds());
        }

        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ComboConstructorResponse>() {
                    @Override
                    public void accept(ComboConstructorResponse response) {
                        showCombo(response.getEvents());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DeviceInfoUtils.logException(throwable);
                        showCombo(null);
                        overlayView.showResult(R.string.error_ServerError, R.drawable.connection_lost);
                    }
                }));
    }

    private void showCombo(@Nullable List<ComboEvent> events) {
        List<ComboEvent> comboEvents = events == null ? new ArrayList<ComboEvent>() : events;
        shownEventIds.clear();
        for (ComboEvent event : comboEvents) {
            Set<Integer> shown = new HashSet<>();
            shown.add(eventId(event));
            shownEventIds.add(shown);
        }
        adapter.updateAll(comboEvents, true);

        if (comboEvents.isEmpty()) {
            overlayView.showResult(R.string.error_ExpressConstructorNoEvents);
        } else {
            overlayView.hideAll();
        }
        onSelectionChanged(comboEvents);
    }

    @Override
    public void onEventSwipedAway(final int itemPosition, @Nullable ComboEvent newEvent,
                                  @NonNull final List<ComboEvent> statuses) {
        // The row has gone past its last suggestion: the express without it is sent to be made
        // up again, leaving out every event the row has shown.
        onSelectionChanged(statuses);
        if (itemPosition < 0 || itemPosition >= shownEventIds.size()) {
            return;
        }
        final Set<Integer> shown = shownEventIds.get(itemPosition);
        if (newEvent != null) {
            shown.add(eventId(newEvent));
        }
        final Set<Integer> selectedIds = new HashSet<>();
        for (ComboEvent event : statuses) {
            selectedIds.add(eventId(event));
        }

        disposables.add(comboConstructor()
                .complete(seekBar.getCurrentQuote(), null, null, null,
                        ComboEventInfo.fromComboEvents(statuses), new ArrayList<>(shown), excludedDisciplineIds())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ComboConstructorResponse>() {
                    @Override
                    public void accept(ComboConstructorResponse response) {
                        ComboEvent replacement = null;
                        if (response.getEvents() != null) {
                            for (ComboEvent event : response.getEvents()) {
                                int id = eventId(event);
                                if (!selectedIds.contains(id) && !shown.contains(id)) {
                                    replacement = event;
                                    break;
                                }
                            }
                        }
                        if (replacement != null) {
                            shown.add(eventId(replacement));
                            List<ComboEvent> selected = new ArrayList<>(statuses);
                            selected.add(replacement);
                            onSelectionChanged(selected);
                        }
                        // No new event marks the row as having no more to offer.
                        adapter.append(itemPosition, replacement);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DeviceInfoUtils.logException(throwable);
                        adapter.append(itemPosition, null);
                    }
                }));
    }

    @Override
    public void onEventSelectionChanged() {
        onSelectionChanged(adapter.getSelectedEvents());
    }

    /**
     * The bottom sheet shows the total quote of the chosen events; an express needs two of them
     * and a signed-in user to be placed.
     */
    private void onSelectionChanged(List<ComboEvent> selected) {
        bottomSheet.setCurrentQuote(selected.isEmpty() ? 0 : totalQuote(selected));
        bottomSheet.setBettable(selected.size() > 1 && MeldalorApplication.getAuthManager().getAuth() != null, false);
    }

    /**
     * The product of the events' quotes, to two places: 1.5, 2 and 1.2 give 3.6.
     */
    static double totalQuote(List<ComboEvent> events) {
        double total = 1;
        for (ComboEvent event : events) {
            Double value = event.getFactor() == null ? null : event.getFactor().getV();
            total *= value == null ? 1 : value;
        }
        return Math.round(total * 100) / 100.0;
    }

    private static int eventId(ComboEvent event) {
        return event.getFactor() == null || event.getFactor().getE() == null ? 0 : event.getFactor().getE();
    }

    // placing

    private void placeBet(double sum) {
        if (MeldalorApplication.getAuthManager().getAuth() == null) {
            Intent signIn = new Intent(this, LineActivity.class);
            signIn.putExtra("DrawerItemClicked", R.id.header);
            signIn.putExtra("AuthRequest", true);
            startActivityForResult(signIn, REQUEST_SIGN_IN);
            return;
        }

        List<Bet> bets = new ArrayList<>();
        for (ComboEvent event : adapter.getSelectedEvents()) {
            bets.add(toBet(event));
        }
        if (bets.size() < 2) {
            return;
        }

        new SimpleBetPlacerUI(this, jsSpiceManager, meldalorSpiceManager,
                DeviceInfoUtils.appTsupisVersion() ? tsupisSpiceManager : jsSpiceManager) {
            @NonNull
            @Override
            protected Cart getCart() {
                return MeldalorApplication.getCart();
            }

            @NonNull
            @Override
            protected ProgressDialog getProgressDialog() {
                return progressDialog;
            }
        }.placeBet(new Coupon(sum, bets), BetPlacer.SOURCE_EXPRESS_CONSTRUCTOR);
    }

    /**
     * A pinned bet is placed as it is; a suggested event becomes a bet on its suggested quote.
     */
    private Bet toBet(ComboEvent comboEvent) {
        int eventId = eventId(comboEvent);
        for (Bet bet : fixedBets) {
            if (bet.getEvent().getId() == eventId) {
                return bet;
            }
        }
        return toBet(comboEvent, eventId);
    }

    static Bet toBet(ComboEvent comboEvent, int eventId) {
        JsCustomFactor factor = comboEvent.getFactor();

        Event event = new Event();
        event.setId(eventId);
        event.setName(comboEvent.getEventName());
        event.setSportKind(comboEvent.getDisciplineId());
        event.setSportName(comboEvent.getTournamentName());
        event.setStartTimestamp(comboEvent.getStartTimestamp());

        Quote quote = new Quote();
        quote.setId(factor.getF());
        quote.setName(comboEvent.getBetName());
        if (factor.getV() != null) {
            quote.setValue(factor.getV());
            quote.setQuote(String.format(Locale.US, "%.2f", factor.getV()));
        }
        if (factor.getP() != null) {
            quote.setParamValue(factor.getP());
        }
        quote.setParam(factor.getPt());
        quote.setCartEventName(comboEvent.getEventName());
        quote.setCartQuoteName(comboEvent.getBetName());

        return new Bet(event, quote, null, LineType.UPCOMING.jsonMobile());
    }

    // settings

    /**
     * The sports the suggestions may come from; a changed choice makes the express anew.
     */
    private void showSettings() {
        final ExpressConstructorSettings settingsView = new ExpressConstructorSettings(this);
        disposables.add(MeldalorApplication.getProvider().lineMobile().disciplines(LineType.UPCOMING)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DisciplinesResponse>() {
                    @Override
                    public void accept(DisciplinesResponse response) {
                        showSettings(settingsView, response.getDisciplines());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        DeviceInfoUtils.logException(throwable);
                        showSettings(settingsView, null);
                    }
                }));
    }

    private void showSettings(final ExpressConstructorSettings settingsView,
                              @Nullable List<com.meldalor.sdk.line.model.Discipline> disciplines) {
        if (isFinishing()) {
            return;
        }
        settingsView.beginEditing(disciplines);
        new MaterialDialog.Builder(this)
                .title(R.string.string_ExpressConstructorSettings)
                .customView(settingsView, false)
                .positiveText(R.string.general_Ok)
                .negativeText(R.string.general_Cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (settingsView.confirmEditing()) {
                            generate();
                        }
                    }
                })
                .show();
    }
}
