/*
 * Keeps an in-memory model of sport kinds, sports, events, custom factors and blocks for one line
 * type, built from a cached catalog and incremental line packets fetched over two RoboSpice
 * managers. getDefault hands out one instance per line type, and start() must run before any
 * update call. An update loads the catalog first if none is held, then requests the line with the
 * last packet version. The reply is merged on an AsyncTask background thread, and the results are
 * delivered to the registered listeners on the main thread. In periodic mode, each reply or
 * failure starts a countdown timer that triggers the next line request.
 */
package com.elsaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.badoo.mobile.util.WeakHandler;
import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.line.Catalog;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.EventFactor;
import com.elsaren.model.line.LineInfo;
import com.elsaren.model.line.Sport;
import com.elsaren.model.line.SportKind;
import com.elsaren.model.line.Table;
import com.elsaren.model.line.TableEntry;
import com.elsaren.model.line.js.JsBlock;
import com.elsaren.model.line.js.JsCustomFactor;
import com.elsaren.model.line.js.JsEvent;
import com.elsaren.model.line.js.JsEventMisc;
import com.elsaren.model.line.js.JsSport;
import com.elsaren.model.response.js.JsCatalogResponse;
import com.elsaren.model.response.js.JsLineResponse;
import com.elsaren.network.JSAgentLineSpiceService;
import com.elsaren.network.JSAgentSpiceService;
import com.elsaren.network.request.TabletCatalogRequest;
import com.elsaren.network.request.TabletLineRequest;
import com.elsaren.ui.view.ProgressVisualizer;
import com.elsaren.util.listeners.EventMiscsListener;
import com.elsaren.util.listeners.FactorListener;
import com.elsaren.util.listeners.LineListener;
import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Instances live in a static map keyed by line type, and the private constructor forces callers
 * through getDefault; shouldStop removes the entry, so the next getDefault builds a fresh manager
 * with empty maps and version 0.
 */
public class LineManager {
    /**
     * Event kinds listed here count as independent in isEventIndependent, in addition to the kind
     * ranges checked there.
     */
    private static final Set<Integer> INDEPENDENT_KINDS = new HashSet<Integer>() {{
        add(101200);
        add(101300);
        add(101800);
        add(100599);
        add(103101);
        add(103102);
        add(103103);
        add(103104);
        add(103105);
        add(400100);
        add(400200); }};

    /**
     * Translation provider ids allowed on an event; ids in a misc's tv list that are not in this
     * set are removed before the list is stored.
     */
    private static final Set<Integer> ALLOWED_TV_IDS = new HashSet<Integer>() {{
        add(1);
        add(2);
        add(3);
        add(4);
        add(5);
        add(6);
        add(7);
    }};

    /**
     * Lazily created by getDefault and holding one manager per line type string.
     */
    private static Map<String, LineManager> instances;

    /**
     * Formats event start times as day, full month name, hours and minutes in the default locale;
     * it is called from the merge task's background thread through updateEvent.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, HH:mm");

    /**
     * Held weakly because the manager sits in a static map; get() returns null once the activity
     * is collected, and several paths call methods on the result directly.
     */
    private WeakReference<Activity> context;
    private final String lineType;
    private SharedPreferences sharedPreferences;
    /**
     * Counts down to the next periodic line request; scheduleUpdate cancels and replaces it.
     */
    private CountDownTimer updateTimer;

    /**
     * Null until loaded; update uses this to decide whether the catalog must be fetched before the
     * line.
     */
    private Catalog catalog;

    /**
     * Root sports by id, each holding its sports and their events; this tree is what line
     * listeners receive.
     */
    private Map<Integer, SportKind> sportKinds;
    /**
     * Flat index of every event added so far, by event id, used to resolve parents, miscs, blocks
     * and factors.
     */
    private Map<Integer, Event> events;
    /**
     * Raw sport nodes by id, kept across packets so events can be resolved against sports sent
     * earlier.
     */
    private Map<Integer, JsSport> rawSports;
    /**
     * Current factors per event id, kept in TreeSets, so ordering and duplicate detection follow
     * JsCustomFactor's compareTo.
     */
    private Map<Integer, Set<JsCustomFactor>> rawCustomFactors;
    /**
     * Factor ids blocked by partial blocks, per event; an unblocked state for the event clears its
     * entry.
     */
    private Map<Integer, Set<Integer>> blockedFactors;
    /**
     * Child event ids per parent id, appended when an event is first added; used by hasQuotes and
     * getFullComment.
     */
    private Map<Integer, List<Integer>> eventsByParentId;

    private ProgressVisualizer progressVisualizer;

    /**
     * Packet version of the last merged response, sent with each line request; it starts at 0 for
     * a new manager.
     */
    private long version;
    /**
     * Catalog requests go through this manager.
     */
    private SpiceManager jsSpiceManager;
    /**
     * Line packet requests go through this manager; both it and jsSpiceManager must be started
     * before update.
     */
    private SpiceManager jsLineSpiceManager;

    private EventComparator comparator;
    /**
     * Notified of line loads, updates, removals and request errors.
     */
    private Set<LineListener> lineListeners;
    private Set<AnnouncementListener> announcementListeners;
    /**
     * Per event and factor pair, the listeners that receive TableEntry updates; keys are removed
     * when their last listener goes.
     */
    private Map<EventFactor, Set<FactorListener>> factorListeners;
    /**
     * Per event id, the listeners told when that event's score, comment, timer or translation data
     * arrive.
     */
    private Map<Integer, Set<EventMiscsListener>> eventMiscsListeners;

    /**
     * Runs the delayed catalog retry; shouldStop clears it so no retry fires after stopping.
     */
    private WeakHandler updateHandler;

    /**
     * Returns the manager for lineType, creating it on first use; the activity is used only at
     * creation, so later calls with another activity keep the first one's weak reference.
     */
    public static synchronized LineManager getDefault(Activity context, String lineType) {
        if (instances == null) {
            instances = new HashMap<String, LineManager>();
        }
        LineManager lineManager;
        if (instances.containsKey(lineType)) {
            lineManager = instances.get(lineType);
        } else {
            // All line types share this preferences file, so the cached catalog and its timestamp
            // are shared between them too.
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("MeldalorLineSharedPreferences", Context.MODE_PRIVATE);
            lineManager = new LineManager(context, lineType, sharedPreferences);
            instances.put(lineType, lineManager);
        }
        return lineManager;
    }

    private LineManager(Activity context, String lineType, SharedPreferences sharedPreferences) {
        this.context = new WeakReference<Activity>(context);
        this.lineType = lineType;
        this.sharedPreferences = sharedPreferences;
        // The collections exist before anything reads them; the same method later replaces them
        // when a full line packet arrives.
        initDataCollections();
        jsSpiceManager = new SpiceManager(JSAgentSpiceService.class);
        jsLineSpiceManager = new SpiceManager(JSAgentLineSpiceService.class);
        comparator = new EventComparator();
        lineListeners = new HashSet<LineListener>();
        announcementListeners = new HashSet<AnnouncementListener>();
        factorListeners = new HashMap<EventFactor, Set<FactorListener>>();
        eventMiscsListeners = new HashMap<Integer, Set<EventMiscsListener>>();
        updateHandler = new WeakHandler();
    }

    private void initDataCollections() {
        sportKinds = new HashMap<Integer, SportKind>();
        events = new HashMap<Integer, Event>();
        rawSports = new HashMap<Integer, JsSport>();
        rawCustomFactors = new HashMap<Integer, Set<JsCustomFactor>>();
        blockedFactors = new HashMap<Integer, Set<Integer>>();
        eventsByParentId = new HashMap<Integer, List<Integer>>();
    }

    public String getLineType() {
        return lineType;
    }

    /**
     * Starts each manager only if it is not already running, so repeated calls start nothing new;
     * both bind to the activity held in the weak reference.
     */
    public void start() {
        if (!jsSpiceManager.isStarted()) {
            jsSpiceManager.start(context.get());
        }
        if (!jsLineSpiceManager.isStarted()) {
            jsLineSpiceManager.start(context.get());
        }
    }

    /**
     * Stores the visualizer that the countdown timer reports progress to, then begins periodic
     * updates.
     */
    public void updatePeriodically(ProgressVisualizer progressVisualizer) {
        this.progressVisualizer = progressVisualizer;
        updatePeriodically();
    }

    public void updatePeriodically() {
        update(false);
    }

    public void updateOnce() {
        update(true);
    }

    /**
     * Throws IllegalStateException unless both managers are started. Without a catalog, the
     * catalog is loaded first and the line request follows from there; otherwise only the line is
     * requested. once decides whether a next request is scheduled after the reply.
     */
    private void update(boolean once) {
        if (!jsSpiceManager.isStarted() || !jsLineSpiceManager.isStarted()) {
            throw new IllegalStateException("start() must be called prior to updating attempt");
        }
        if (catalog == null) {
            updateCatalog(once);
        } else {
            updateLine(once);
        }
    }

    /**
     * Cancels the pending countdown and any delayed catalog retry, stops both managers and drops
     * this instance from the static map, so a later getDefault for the same line type returns a
     * new manager that starts again from version 0.
     */
    public void shouldStop() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateHandler.removeCallbacksAndMessages(null);
        jsSpiceManager.shouldStop();
        jsLineSpiceManager.shouldStop();
        instances.remove(lineType);
    }

    public boolean isStarted() {
        return jsSpiceManager.isStarted() && jsLineSpiceManager.isStarted();
    }

    /**
     * True only if at least one factor is stored; an event whose set has been emptied by
     * zero-valued factors counts as having none.
     */
    public boolean hasTables(int eventId) {
        return rawCustomFactors.containsKey(eventId) && !rawCustomFactors.get(eventId).isEmpty();
    }

    /**
     * Passes the event with its factor set and blocked ids to the catalog; either may be null if
     * nothing arrived for the event, and the catalog must already be loaded.
     */
    public Set<Table> getTables(int eventId) {
        Event event = events.get(eventId);
        return catalog.getTables(event, rawCustomFactors.get(eventId), blockedFactors.get(eventId));
    }

    public Event getEventById(int eventId) {
        return events.get(eventId);
    }

    public EventComparator getEventComparator() {
        return comparator;
    }

    public void setComparator(EventComparator comparator) {
        this.comparator = comparator;
    }

    /**
     * Cancelling first keeps at most one countdown running. The duration is the line default only
     * for lineType "line", and the live default for every other type.
     */
    private void scheduleUpdate() {
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        updateTimer = new UpdateCountDownTimer("line".equals(lineType) ? Constants.UPD_LINE_DEFAULT
                : Constants.UPD_LIVE_DEFAULT);
        updateTimer.start();
    }

    /**
     * A timestamp of 0 means nothing was ever stored. If that is the case or the copy is older
     * than a day, the catalog is fetched over the network. Otherwise the stored JSON, or the asset
     * fallback, is parsed and the line is requested at once. Example: a copy saved 23 hours ago is
     * 82800000 ms old, under 86400000, so it is reused. If the activity is gone, nothing is
     * requested and no later update is scheduled.
     */
    private void updateCatalog(final boolean once) {
        long lastUpdate = sharedPreferences.getLong("CatalogUpdate", 0);
        // the stored catalog is considered fresh for one day
        if (lastUpdate == 0 || System.currentTimeMillis() - lastUpdate > 86400000L) {
            jsSpiceManager.execute(new TabletCatalogRequest(), null, -1L, new CatalogUpdateListener(once));
        } else {
            String catalogString = getCatalogFromPreferences();
            if (catalogString == null) {
                // Reached only when neither preferences nor the asset yielded a string.
                jsSpiceManager.execute(new TabletCatalogRequest(), null, -1L, new CatalogUpdateListener(once));
            } else {
                Activity activity = context.get();
                if (activity != null) {
                    JsCatalogResponse jsCatalog = new Gson().fromJson(catalogString, JsCatalogResponse.class);
                    catalog = new Catalog(jsCatalog, activity);
                    updateLine(once);
                }
            }
        }
    }

    /**
     * Joins lines without separators, so line breaks in the asset are dropped; any failure,
     * including a missing asset or a collected activity, is logged and yields null.
     */
    private String getCatalogFromAssets() {
        String result = null;
        try {
            StringBuilder catalogString = new StringBuilder();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(context.get().getAssets().open("catalog.json", 0)));
            String str;
            while ((str = reader.readLine()) != null) {
                catalogString.append(str);
            }
            result = catalogString.toString();
        } catch (Exception e) {
            Log.e("Meldalor", "Error getting catalog from assets", e);
        }
        return result;
    }

    /**
     * The asset copy is not written back, so the stored timestamp stays unchanged and the next
     * call reads the asset again.
     */
    private String getCatalogFromPreferences() {
        String catalogString = sharedPreferences.getString("Catalog", null);
        if (catalogString == null) {
            catalogString = getCatalogFromAssets();
        }
        return catalogString;
    }

    /**
     * Stores the JSON and the current time in one commit, so updateCatalog reuses this copy for
     * the following day.
     */
    private void writeCatalog(String catalog) {
        sharedPreferences.edit().putString("Catalog", catalog).putLong("CatalogUpdate", System.currentTimeMillis()).commit();
    }

    /**
     * Sends the line type, the last packet version and the device language; LineUpdateListener
     * merges the reply and, unless once is set, schedules the next request.
     */
    private void updateLine(final boolean once) {
        jsLineSpiceManager.execute(
                new TabletLineRequest(lineType, version, DeviceInfoUtils.LANG_ISO2), null,
                -1L, new LineUpdateListener(once));
    }

    /**
     * Set semantics: adding the same listener twice keeps one entry, so it is notified once.
     */
    public void addLineListener(LineListener lineListener) {
        if (lineListeners == null) {
            lineListeners = new HashSet<LineListener>();
        }
        lineListeners.add(lineListener);
    }

    public void removeLineListener(LineListener lineListener) {
        if (lineListeners != null) {
            lineListeners.remove(lineListener);
        }
    }

    public void addAnnouncementListener(AnnouncementListener announcementListener) {
        if (announcementListeners == null) {
            announcementListeners = new HashSet<AnnouncementListener>();
        }
        announcementListeners.add(announcementListener);
    }

    public void removeAnnouncementListener(AnnouncementListener announcementListener) {
        if (announcementListeners != null) {
            announcementListeners.remove(announcementListener);
        }
    }

    /**
     * A fresh EventFactor is built for each call, so lookups depend on EventFactor's equals and
     * hashCode matching for equal ids.
     */
    public void addFactorListener(int eventId, int factorId, FactorListener factorListener) {
        EventFactor eventFactor = new EventFactor(eventId, factorId);
        if (factorListeners.get(eventFactor) == null) {
            factorListeners.put(eventFactor, new HashSet<FactorListener>());
        }
        factorListeners.get(eventFactor).add(factorListener);
    }

    /**
     * Dropping the key with its last listener lets the merge skip factors that nobody watches.
     */
    public void removeFactorListener(int eventId, int factorId, FactorListener factorListener) {
        EventFactor eventFactor = new EventFactor(eventId, factorId);
        if (factorListeners.containsKey(eventFactor)) {
            factorListeners.get(eventFactor).remove(factorListener);
            if (factorListeners.get(eventFactor).isEmpty()) {
                factorListeners.remove(eventFactor);
            }
        }
    }

    /**
     * Listeners are grouped per event id and created on first registration.
     */
    public void addEventMiscListener(int eventId, EventMiscsListener eventMiscsListener) {
        if (eventMiscsListeners.get(eventId) == null) {
            eventMiscsListeners.put(eventId, new HashSet<EventMiscsListener>());
        }
        eventMiscsListeners.get(eventId).add(eventMiscsListener);
    }

    public void removeEventMiscListener(int eventId, EventMiscsListener eventMiscsListener) {
        if (eventMiscsListeners.containsKey(eventId)) {
            eventMiscsListeners.get(eventId).remove(eventMiscsListener);
            if (eventMiscsListeners.get(eventId).isEmpty()) {
                eventMiscsListeners.remove(eventId);
            }
        }
    }

    /**
     * Finds the factor with id factorId by a linear scan of the event's set. If the event, its
     * factor set or the factor is missing, an empty TableEntry is returned; otherwise the catalog
     * fills a new entry with cart names.
     */
    public TableEntry getCartNames(int eventId, int factorId) {
        Event event = events.get(eventId);
        if (event != null) {
            Set<JsCustomFactor> factors = rawCustomFactors.get(eventId);
            JsCustomFactor factor = null;
            if (factors != null) {
                for (JsCustomFactor f : factors) {
                    if (f.getF() == factorId) {
                        factor = f;
                        break;
                    }
                }
            }
            if (factor != null) {
                return catalog.generateCartQuoteNames(new TableEntry(), event, factor);
            }
        }
        return new TableEntry();
    }

    /**
     * Collects every watched key for eventId, but only when a listener is registered under factor
     * id -1 for that event; otherwise the list is empty. The block loop uses it to queue block
     * state per watched factor.
     */
    private List<EventFactor> getSubscribedFactorsForEvent(int eventId) {
        EventFactor ef = new EventFactor(eventId, -1);
        List<EventFactor> result = new ArrayList<EventFactor>();
        if (factorListeners.containsKey(ef)) {
            for (EventFactor key : factorListeners.keySet()) {
                if (key.getEventId() == eventId) {
                    result.add(key);
                }
            }
        }
        return result;
    }

    /**
     * Ticks every 10 ms to drive the refresh progress bar and requests the line when time runs
     * out; the request passes once=false, so the periodic cycle continues through the reply.
     */
    private class UpdateCountDownTimer extends CountDownTimer {
        private static final int COUNT_DOWN_INTERVAL = 10;

        public UpdateCountDownTimer(long duration) {
            super(duration, COUNT_DOWN_INTERVAL);
            // Progress max equals the countdown length, so progress runs from 0 up to the
            // duration.
            if (progressVisualizer != null) {
                progressVisualizer.setRefreshProgressMax(duration);
                progressVisualizer.resetRefreshProgress();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (progressVisualizer != null) {
                // Progress is the elapsed time: with a max of 30000 ms and 12000 ms left, it is
                // 18000.
                long progress = progressVisualizer.getRefreshProgressMax() - millisUntilFinished;
                progressVisualizer.setRefreshProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            if (progressVisualizer != null) {
                progressVisualizer.resetRefreshProgress();
            }
            updateLine(false);
        }
    }

    /**
     * Receives the catalog reply and continues to the line request with the same once flag.
     */
    public class CatalogUpdateListener implements RequestListener<JsCatalogResponse> {
        private final boolean once;

        public CatalogUpdateListener(boolean once) {
            this.once = once;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            if (lineListeners != null) {
                for (LineListener listener : lineListeners) {
                    listener.onLineError(e);
                }
            }
            updateHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCatalog(once);
                }
            }, Constants.UPD_LIVE_DEFAULT);
        }

        @Override
        public void onRequestSuccess(JsCatalogResponse jsCatalogResponse) {
            // Built with context.get(), which is null if the activity is gone; the response is
            // serialized back to JSON and stored with a timestamp before the line is requested.
            catalog = new Catalog(jsCatalogResponse, context.get());
            Gson gson = new Gson();
            writeCatalog(gson.toJson(jsCatalogResponse));
            updateLine(once);
        }
    }

    /**
     * Receives a line packet, merges it off the main thread and then notifies listeners.
     */
    public class LineUpdateListener implements RequestListener<JsLineResponse> {
        private final boolean once;

        public LineUpdateListener(boolean once) {
            this.once = once;
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            if (lineListeners != null) {
                for (LineListener listener : lineListeners) {
                    listener.onLineError(e);
                }
            }
            if (!once) {
                scheduleUpdate();
            }
        }

        @Override
        public void onRequestSuccess(final JsLineResponse response) {
            // The data maps are changed in doInBackground while the public getters read them from
            // the caller's thread; notifications happen in onPostExecute on the main thread.
            new AsyncTask<Void, Void, LineInfo>() {
                @Override
                protected LineInfo doInBackground(Void... j) {
                    // The version is taken first, so the next request carries this packet's
                    // version.
                    version = response.getPacketVersion();

                    // fromVersion 0 marks a full line: every data map is replaced with an empty
                    // one before merging. A null fromVersion counts as an incremental packet.
                    if (response.getFromVersion() != null && response.getFromVersion() == 0) {
                        initDataCollections();
                    }

                    // Entries to deliver per watched factor. Blocks are processed before factors,
                    // so a factor entry replaces a block-only entry for the same key.
                    Map<EventFactor, TableEntry> subscribedFactors = new HashMap<EventFactor, TableEntry>();
                    // One mutable key reused for lookups in the factor loop; it is cloned whenever
                    // it is stored, because its ids keep changing.
                    EventFactor eventFactor = new EventFactor(0, 0);

                    // Ids of every event touched by events, miscs, blocks or factors in this
                    // packet; later loops relink parents and recompute quotes for these.
                    Set<Integer> eventsChanged = new HashSet<Integer>();
                    Set<Event> eventMiscsChanged = new HashSet<Event>();
                    // Events removed from their sport as inactive during an update, reported to
                    // line listeners.
                    Set<Event> deletedEvents = new HashSet<Event>();
                    // Events that received their first factor set in this packet.
                    Set<Integer> eventsAdded = new HashSet<Integer>();
                    List<Event> announcements = new ArrayList<Event>();

                    // Sports are stored before events, so an event can refer to a sport sent in
                    // the same packet.
                    for (JsSport sport : response.getSports()) {
                        rawSports.put(sport.getId(), sport);
                    }

                    for (JsEvent event : response.getEvents()) {
                        JsSport sport = rawSports.get(event.getSportId());

                        // Events whose sport is unknown are logged and skipped, so they reach
                        // neither events nor the tree.
                        if (sport == null) {
                            Log.i("Meldalor-Line", "Null sport " + event.getId() + " " + event.getSportId());
                            continue;
                        }

                        // walk up to the root sport, which is the sport kind
                        JsSport sportKind = rawSports.get(sport.getParentId());
                        // The walk starts at the sport's parent, so the sport must have one: a
                        // sport 5 with parent 2, where 2 has no parent, ends at kind 2.
                        while (sportKind.getParentId() != null) {
                            sportKind = rawSports.get(sportKind.getParentId());
                        }

                        // Kinds and sports are created once and kept, so later packets do not
                        // refresh their names or sort orders.
                        SportKind mSportKind = sportKinds.get(sportKind.getId());
                        if (mSportKind == null) {
                            mSportKind = new SportKind(sportKind.getId(), sportKind.getName(), 0);
                            mSportKind.setSortOrder(sportKind.getSortOrder());
                            sportKinds.put(sportKind.getId(), mSportKind);
                        }

                        Sport mSport = mSportKind.getSports().get(sport.getId());
                        if (mSport == null) {
                            mSport = new Sport();
                            mSport.setId(sport.getId());
                            // The kind name plus a dot is stripped: a sport named "Football. Cup"
                            // under kind "Football" becomes "Cup".
                            mSport.setName(sport.getName().replace(mSportKind.getName() + ".", "").trim());
                            mSport.setSportKind(mSportKind.getName());
                            mSport.setSportKindId(mSportKind.getId());
                            mSport.setSortOrder(sport.getSortOrder());
                            mSport.setTime(0);
                            mSportKind.getSports().put(sport.getId(), mSport);
                        }
                        // The lookup is per sport, so an event that appears under another sport
                        // takes the new-event branch there.
                        Event mEvent = mSport.getEvents().get(event.getId());
                        eventsChanged.add(event.getId());

                        if (mEvent != null) {
                            // SIMPLY UPDATE EVENT
                            updateEvent(mEvent, event, mSport, sportKind);
                            // An event whose place no longer matches this line type loses its
                            // stored factors, which also makes hasQuotes false for it.
                            if (mEvent.getPlace() != null && !mEvent.getPlace().equals(lineType)) {
                                rawCustomFactors.remove(event.getId());
                            }
                            // Inactive events leave the sport's map and are reported as deleted,
                            // but stay in events and eventsByParentId, so miscs, blocks and
                            // children can still find them.
                            if (!eventActive(mEvent)) {
                                Event removedEvent = mSport.getEvents().remove(event.getId());
                                if (removedEvent != null) {
                                    deletedEvents.add(removedEvent);
                                }
                            }
                        } else {
                            if (mEvent == null) {
                                mEvent = new Event();
                            }
                            updateEvent(mEvent, event, mSport, sportKind);
                            mSport.getEvents().put(event.getId(), mEvent);
                            // The flat index and the child list are filled only for new events; a
                            // changed parent id on an existing event does not move it in
                            // eventsByParentId.
                            events.put(event.getId(), mEvent);
                            if (!eventsByParentId.containsKey(event.getParentId())) {
                                eventsByParentId.put(event.getParentId(), new ArrayList<Integer>(Arrays.asList(event.getId())));
                            } else {
                                eventsByParentId.get(event.getParentId()).add(event.getId());
                            }
                        }
                    }

                    // Miscs may be absent; each one expects its event to be in events already,
                    // from this packet or an earlier one.
                    if (response.getEventMiscs() != null) {
                        for (JsEventMisc misc : response.getEventMiscs()) {
                            eventsChanged.add(misc.getId());

                            Event event = events.get(misc.getId());

                            // A score is set only when both sides are present: 2 and 1 give "2:1".
                            if (misc.getScore1() != null && misc.getScore2() != null) {
                                event.setScore(String.format("%d:%d", misc.getScore1(), misc.getScore2()));
                            }

                            // The comment is overwritten even when the misc carries none.
                            event.setComment(misc.getComment());

                            // The timer text is a direction letter, then minutes and seconds:
                            // direction -1 with 125 seconds gives "D-02:05". An unlisted direction
                            // keeps "S".
                            if (misc.getTimerDirection() != null && misc.getTimerSeconds() != null) {
                                String dir = "S";
                                switch (misc.getTimerDirection()) {
                                    case -1:
                                        dir = "D";
                                        break;
                                    case 0:
                                        dir = "S";
                                        break;
                                    case 1:
                                        dir = "U";
                                        break;
                                }
                                event.setTimer(String.format("%s-%02d:%02d", dir, misc.getTimerSeconds() / 60, misc.getTimerSeconds() % 60));
                            }

                            // The parent object is linked, then the walk climbs while the next
                            // parent id is still indexed and stops at the highest known ancestor;
                            // that ancestor's teams are copied only when the event has neither
                            // team.
                            if (event.getParentId() != 0) {
                                Event parent = events.get(event.getParentId());
                                event.setParent(parent);
                                if (parent != null) {
                                    while (events.containsKey(parent.getParentId())) {
                                        parent = events.get(parent.getParentId());
                                    }
                                    if (event.getTeam1() == null && event.getTeam2() == null) {
                                        event.setTeam1(parent.getTeam1());
                                        event.setTeam2(parent.getTeam2());
                                    }
                                }
                            }

                            // The response's tv list is filtered in place and then stored on the
                            // event as is.
                            if (misc.getTv() != null) {
                                Iterator<Integer> iterator = misc.getTv().iterator();
                                while (iterator.hasNext()) {
                                    if (!ALLOWED_TV_IDS.contains(iterator.next())) {
                                        iterator.remove();
                                    }
                                }
                                event.setTranslationProviders(misc.getTv());
                            }

                            // Translation is flagged when at least one allowed provider remains.
                            event.setTranslation(misc.getTv() != null && misc.getTv().size() > 0);
                            // Only events that have misc listeners are queued for notification.
                            if (eventMiscsListeners.containsKey(event.getId())) {
                                eventMiscsChanged.add(event);
                            }
                        }
                    }

                    // Blocks set the event's blocked flag and the per-event blocked factor ids. A
                    // partial block adds to the earlier ids without clearing them, a full block
                    // leaves them as they are, and only the unblocked state removes them.
                    for (JsBlock block : response.getBlocks()) {
                        eventsChanged.add(block.getEventId());

                        Event event = events.get(block.getEventId());
                        List<EventFactor> subscribedFactorsForEvent = getSubscribedFactorsForEvent(block.getEventId());

                        switch (block.getState()) {
                            case unblocked:
                                event.setBlocked(false);
                                blockedFactors.remove(block.getEventId());
                                break;
                            case blocked:
                                event.setBlocked(true);
                                break;
                            case partial:
                                event.setBlocked(false);
                                if (blockedFactors.containsKey(block.getEventId())) {
                                    blockedFactors.get(block.getEventId()).addAll(block.getFactors());
                                } else {
                                    blockedFactors.put(block.getEventId(), new HashSet<Integer>(block.getFactors()));
                                }
                                break;
                        }

                        // For each watched factor, an entry carrying only its id and blocked state
                        // is queued. It is blocked if the whole event is blocked or the factor is
                        // listed in this block: a partial block of {10, 11} marks factor 10
                        // blocked but not 12.
                        for (EventFactor ef : subscribedFactorsForEvent) {
                            TableEntry e = new TableEntry();
                            e.setFactorId(ef.getFactorId());
                            e.setBlocked(event.isBlocked() || block.getFactors() != null && block.getFactors().contains(ef.getFactorId()));
                            subscribedFactors.put(ef.clone(), e);
                        }
                    }

                    // Factors are keyed by event id (getE) and factor id (getF). A value of 0
                    // deletes the factor; any other value replaces it by removing and then adding,
                    // because add alone leaves an equal element in a TreeSet untouched.
                    for (JsCustomFactor factor : response.getCustomFactors()) {
                        eventsChanged.add(factor.getE());
                        Set<JsCustomFactor> customFactors = rawCustomFactors.get(factor.getE());

                        if (customFactors == null) {
                            customFactors = new TreeSet<JsCustomFactor>();
                            rawCustomFactors.put(factor.getE(), customFactors);
                            // The event is marked only when its set is first created, which
                            // happens after a full reset or on its first factor.
                            eventsAdded.add(factor.getE());
                        }

                        if (factor.getV() == 0) {
                            customFactors.remove(factor);
                        } else {
                            customFactors.remove(factor);
                            customFactors.add(factor);
                        }

                        // Skipped entirely while nobody listens to any factor.
                        if (factorListeners.size() > 0) {
                            eventFactor.setEventId(factor.getE());
                            eventFactor.setFactorId(factor.getF());

                            if (factorListeners.containsKey(eventFactor)) {
                                TableEntry entry = new TableEntry();
                                entry.setFactorId(factor.getF());
                                // The blocked state here comes from partial blocks only; without
                                // an entry for the event, the TableEntry keeps its default.
                                if (blockedFactors.containsKey(factor.getE())) {
                                    entry.setBlocked(blockedFactors.get(factor.getE()).contains(factor.getF()));
                                }

                                Event event = events.get(factor.getE());
                                Log.i("Meldalor-Line", "Got factorListener for event " + event.getFullName());

                                entry.setValue(factor.getV());
                                entry.setParam(factor.getPt());
                                entry.setParamValue(factor.getP());

                                entry.setBet(true);
                                // The catalog writes the cart names into the same entry, which is
                                // then stored under a clone of the reused key.
                                catalog.generateCartQuoteNames(entry, event, factor);
                                subscribedFactors.put(eventFactor.clone(), entry);
                            }
                        }
                    }

                    // Announcements are converted only when someone listens; otherwise an empty
                    // list is delivered.
                    if (announcementListeners != null && !announcementListeners.isEmpty()) {
                        for (JsEvent event : response.getAnnouncements()) {
                            announcements.add(new Event(event));
                        }
                    }

                    // Kinds are sorted by their natural order, then each kind sorts its own
                    // contents; the list is a new list, but it holds the same live objects as the
                    // map.
                    List<SportKind> result = new ArrayList<SportKind>(sportKinds.values());
                    Collections.sort(result);

                    for (SportKind kind : result) {
                        kind.sort();
                    }

                    // For an incremental packet on the "line" type, an event that received its
                    // first factors is put back into its sport's map, restoring one that an
                    // earlier packet removed as inactive.
                    for (Integer eventId : eventsChanged) {
                        Event event = events.get(eventId);

                        if (lineType.equals("line") && (response.getFromVersion() == null || response.getFromVersion() != 0) && eventsAdded.contains(eventId)) {
                            sportKinds.get(event.getSportKind()).getSports().get(event.getSportId()).getEvents().put(event.getId(), event);
                        }

                        // Only events without a parent object yet are linked here; rootParentId
                        // becomes the highest indexed ancestor, whose teams fill in when the event
                        // has neither team.
                        if (event.getParentId() != 0 && event.getParent() == null) {
                            Event parent = events.get(event.getParentId());
                            event.setParent(parent);
                            if (parent != null) {
                                while (events.containsKey(parent.getParentId())) {
                                    parent = events.get(parent.getParentId());
                                }
                                event.setRootParentId(parent.getId());

                                if (event.getTeam1() == null && event.getTeam2() == null) {
                                    event.setTeam1(parent.getTeam1());
                                    event.setTeam2(parent.getTeam2());
                                }
                            }
                        }
                    }

                    // Main quotes and the table flag are recomputed for every touched event from
                    // its current factors and blocked ids, both of which may be null.
                    for (Integer eventId : eventsChanged) {
                        Event event = events.get(eventId);

                        Collection<JsCustomFactor> factors = rawCustomFactors.get(event.getId());
                        event.setMainQuotes(catalog.getMainQuotes(event, rawCustomFactors.get(event.getId()), blockedFactors.get(event.getId())));
                        event.setHasTables(catalog.hasTables(factors));
                    }

                    // On a full packet for the "line" type, events with no factors at this place
                    // on themselves or any descendant are removed from their sport's map; they are
                    // not added to deletedEvents.
                    if (response.getFromVersion() != null && response.getFromVersion() == 0 && lineType.equals("line")) {
                        for (JsEvent jsEvent : response.getEvents()) {
                            Event event = events.get(jsEvent.getId());
                            if (event != null && !eventActive(event)) {
                                sportKinds.get(event.getSportKind()).getSports().get(event.getSportId()).getEvents().remove(jsEvent.getId());
                            }
                        }
                    }

                    // LineInfo carries the merge results from the background thread to
                    // onPostExecute.
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.setNewLine(response.getFromVersion() != null && response.getFromVersion() == 0);
                    lineInfo.setSportKinds(result);
                    lineInfo.setDeletedEvents(deletedEvents);
                    lineInfo.setSubscribedFactors(subscribedFactors);
                    lineInfo.setEventMiscsChanged(eventMiscsChanged);
                    lineInfo.setAnnouncements(announcements);

                    return lineInfo;
                }

                @Override
                protected void onPostExecute(LineInfo lineInfo) {
                    if (lineListeners != null) {
                        for (LineListener listener : lineListeners) {
                            if (lineInfo.isNewLine()) {
                                listener.onLineLoaded(lineInfo.getSportKinds());
                            } else {
                                listener.onLineUpdated(lineInfo.getSportKinds());
                            }
                            if (lineInfo.getDeletedEvents() != null && lineInfo.getDeletedEvents().size() > 0) {
                                listener.onRemovedEvents(lineInfo.getDeletedEvents());
                            }
                        }
                    }
                    if (lineInfo.getEventMiscsChanged() != null) {
                        for (Event event : lineInfo.getEventMiscsChanged()) {
                            // Listeners are looked up again, so one removed between the merge and
                            // delivery is not called.
                            if (eventMiscsListeners.containsKey(event.getId())) {
                                for (EventMiscsListener listener : eventMiscsListeners.get(event.getId())) {
                                    listener.onEventMiscsChanged(event);
                                }
                            }
                        }
                    }
                    if (lineInfo.getSubscribedFactors().size() > 0) {
                        for (EventFactor key : lineInfo.getSubscribedFactors().keySet()) {
                            // Looked up again at delivery, so a key whose listeners were all
                            // removed is skipped.
                            Set<FactorListener> listeners = factorListeners.get(key);
                            if (listeners != null && !listeners.isEmpty()) {
                                for (FactorListener listener : listeners) {
                                    listener.onFactorChanged(key.getEventId(), lineInfo.getSubscribedFactors().get(key));
                                }
                            }
                        }
                    }
                    // Announcement listeners are called for every packet, with an empty list when
                    // none were collected.
                    if (announcementListeners != null) {
                        for (AnnouncementListener listener : announcementListeners) {
                            listener.onAnnouncementLoaded(lineInfo.getAnnouncements());
                        }
                    }
                    // Rescheduling happens only here and in the failure path, so a once update
                    // ends after one delivery.
                    if (!once) {
                        scheduleUpdate();
                    }
                }
            }.execute();
        }
    }

    /**
     * Copies the raw event into the model and stamps it with this manager's line type and sport
     * data. startTime is in seconds and is multiplied by 1000 for Date; a null parentId leaves the
     * previous parent id in place.
     */
    private void updateEvent(Event mEvent, JsEvent event, Sport mSport, JsSport mSportKind) {
        mEvent.setId(event.getId());
        mEvent.setStartTimestamp(event.getStartTime());
        mEvent.setDate(dateFormat.format(new Date(1000L * event.getStartTime())));
        if (event.getParentId() != null) {
            mEvent.setParentId(event.getParentId());
        }
        mEvent.setTeam1(event.getTeam1());
        mEvent.setTeam2(event.getTeam2());
        mEvent.setName(event.getName());
        mEvent.setSportKind(mSportKind.getId());
        mEvent.setSportId(mSport.getId());
        mEvent.setSportName(mSport.getName());
        mEvent.setSortOrder(event.getSortOrder());
        mEvent.setKind(event.getKind());
        mEvent.setNamePrefix(event.getNameprefix());
        // The live flag follows the manager's line type, not the event.
        mEvent.setLive("live".equals(lineType));
        mEvent.setPlace(event.getPlace());
        // Carries the sport and kind sort orders that EventComparator compares first.
        mEvent.setJsSportSortOrder(new Event.SortOrder(mSport.getSortOrder(), mSportKind.getSortOrder()));
    }

    public boolean hasQuotes(Event event) {
        return hasQuotes(event, false);
    }

    /**
     * For a top-level event that has a comment, appends the non-empty comments of its children,
     * sorted by a new EventComparator and separated by spaces; otherwise it returns the event's
     * own comment.
     */
    public String getFullComment(Event event, boolean removeMarkup) {
        String eventComment = event.getComment(removeMarkup);
        if (event.getParentId() == 0 && eventComment != null) {
            List<Integer> childIds = eventsByParentId.get(event.getId());
            if (childIds != null && childIds.size() > 0) {
                List<Event> children = new ArrayList<Event>();
                for (Integer childId : childIds) {
                    children.add(events.get(childId));
                }
                Collections.sort(children, new EventComparator());
                StringBuilder comment = new StringBuilder(eventComment);
                for (Event child : children) {
                    if (!TextUtils.isEmpty(child.getComment())) {
                        comment.append(" ").append(child.getComment());
                    }
                }
                return comment.toString();
            }
        }
        return eventComment;
    }

    /**
     * For "live", an event is active while its place is live; for any other type, while it or a
     * descendant has factors stored at this line type's place.
     */
    private boolean eventActive(Event event) {
        return lineType.equals("live") ?
                event.getPlace() != null && event.getPlace().equals(lineType) :
                hasQuotes(event, true);
    }

    /**
     * True if the event is placed in this line type and has at least one factor. With anywhere
     * set, it is also true if any descendant in eventsByParentId qualifies, searched depth-first;
     * without it, children are not checked.
     */
    public boolean hasQuotes(Event event, boolean anywhere) {
        if (event.getPlace() != null && event.getPlace().equals(lineType) && rawCustomFactors.containsKey(event.getId())
                && rawCustomFactors.get(event.getId()).size() > 0) {
            return true;
        } else if (anywhere) {
            List<Integer> childs = eventsByParentId.get(event.getId());
            if (childs != null) {
                for (Integer childId : childs) {
                    Event child = events.get(childId);
                    if (child != null && hasQuotes(child, anywhere)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * A null kind never qualifies. Otherwise the kind qualifies if it is listed or if kind / 10000
     * (integer division) falls in 40 to 44 or 90 to 94: 425000 gives 42 and qualifies, while
     * 450000 gives 45 and does not.
     */
    public boolean isEventIndependent(Event event) {
        Integer kind = event.getKind();
        return kind != null && (INDEPENDENT_KINDS.contains(kind) || kind / 10000 >= 40 &&
                kind / 10000 <= 44 || kind / 10000 >= 90 && kind / 10000 <= 94);
    }

    /**
     * Orders events by sport kind sort order, then sport sort order, then Event's own compareTo;
     * it is used by getFullComment and exposed to callers.
     */
    public class EventComparator implements Comparator<Event> {
        private final UserSettings.FavoriteEvents favorites;

        public EventComparator() {
            favorites = MeldalorApplication.getAuthManager().getUserSettings().getFavoriteEvents();
        }

        @Override
        public int compare(Event lhs, Event rhs) {
            int result = lhs.getJsSportSortOrder().getSportKindSortOrder()
                    .compareTo(rhs.getJsSportSortOrder().getSportKindSortOrder());

            if (result == 0) {
                result = lhs.getJsSportSortOrder().getSportSortOrder()
                        .compareTo(rhs.getJsSportSortOrder().getSportSortOrder());

                if (result == 0) {
                    result = lhs.compareTo(rhs);
                }
            }

            return result;
        }
    }
}
