/*
 * Collects the application's shared constants in one holder: polling intervals and a cache
 * lifetime in milliseconds, negative sentinel item ids, notification ids and request codes, names
 * of preference stores and the keys saved in them, bundle and action strings, two sets of
 * analytics event names, date and regex patterns, redirect addresses and provider type codes. The
 * class has no state or methods, so nothing must be called in any order. Literal-valued fields are
 * compile-time constants that javac copies into the classes that read them. Only the three
 * TimeUnit-based intervals are read at runtime.
 */
package com.elsaren.util;

import java.util.concurrent.TimeUnit;

/**
 * Declares no constructor, so the implicit public one can make empty instances, but nothing here
 * uses an instance. Because fields with literal values are inlined into callers' class files,
 * changing a value reaches a caller only once that caller is recompiled too. java.lang.String and
 * String below name the same type.
 */
public class Constants {
    //Константы ScheduledService'ов
    public static final long UPD_LIVE_DEFAULT = TimeUnit.MILLISECONDS.convert(6, TimeUnit.SECONDS);
    /**
     * TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS) gives 20000, and the live interval above
     * gives 6000 in the same way. A method call is not a constant expression, so these fields are
     * set when Constants is initialized and are not inlined into callers.
     */
    public static final long UPD_LINE_DEFAULT = TimeUnit.MILLISECONDS.convert(20, TimeUnit.SECONDS);
    /**
     * 60 seconds converted the same way gives 60000 ms. That is ten times the live interval and
     * three times the line interval.
     */
    public static final long UPD_ANNOUNCEMENT_DEFAULT = TimeUnit.MILLISECONDS.convert(60, TimeUnit.SECONDS);
    /**
     * Unlike the three fields above, 5 * 1000 is folded by the compiler to the constant 5000 ms,
     * so this interval is inlined into callers.
     */
    public static final long UPD_SUBSCRIPTIONS_DEFAULT = 5 * 1000;
    /**
     * 86400000 ms is 24 * 60 * 60 * 1000, which is one day. The L suffix makes the literal a long
     * without any widening step.
     */
    public static final long CATALOG_CACHE_TIME = 86400000L;
    /**
     * Both sentinel ids are negative and differ from each other (-1 and -2). Code that compares an
     * item id against them can therefore tell "show all" from "favorites" by value alone.
     */
    public static final int ITEM_SHOW_ALL_ID = -1;
    public static final int ITEM_FAVORITES_ID = -2;
    /**
     * Three notification ids written in hexadecimal. The only property relied on here is that the
     * three values differ.
     */
    public static final int NOTIFICATION_PROGRESS_ID = 0x434343;
    public static final int NOTIFICATION_UPDATE_ID = 0x424242;
    public static final int NOTIFICATION_NEWS_ID = 0x444444;
    /**
     * The permission request codes here are 32, 31 and 30. A permission or activity-result
     * callback receives the code back and branches on it to know which request finished.
     */
    public static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 32;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 31;
    public static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 30;
    /**
     * Authorization request codes count down from 25 to 22. The remaining activity codes continue
     * upward from 26, so a new code should pick a value that no branch already tests.
     */
    public static final int AUTH_TOTO_AUTOBET_REQUEST_CODE = 25;
    public static final int AUTH_PAYMENT_REQUEST_CODE = 24;
    public static final int AUTH_FAST_BET_REQUEST_CODE = 23;
    public static final int AUTH_TRANSLATION_REQUEST_CODE = 22;
    public static final int PICK_FILE_REQUEST_CODE = 26;
    public static final int CREATE_TICKET_REQUEST_CODE = 27;
    public static final int PROFILE_DETAILS_REQUEST_CODE = 28;
    public static final int QUOTES_FILTER_REQUEST_CODE = 29;
    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 33;
    public static final int EXPRESS_CONSTRUCTOR_REQUEST_CODE = 33;

    /**
     * Names of preference stores. If a store is opened by one of these strings, editing the string
     * rather than the Java field name makes data saved under the old name unreachable. Renaming
     * only the field is a source-level change that leaves stored data alone.
     */
    public static final java.lang.String PROXY_SHARED_PREFERENCES = "MeldalorProxySharedPreferences";
    public static final java.lang.String OPERATIONS_CATALOG_SHARED_PREFERENCES = "MeldalorOperationsCatalogSharedPreferences";
    public static final java.lang.String STATS_SHARED_PREFERENCES = "MeldalorStatsSharedPreferences";
    public static final java.lang.String PAYMENT_SHARED_PREFERENCES = "MeldalorPaymentSharedPreferences";
    public static final java.lang.String PUSH_MESSAGING_SHARED_PREFERECES = "MeldalorPushMessagingSharedPreferences";
    public static final java.lang.String SUBSCRIPTIONS_SHARED_PREFERENCES = "MeldalorSubscriptionsSharedPreferences";
    public static final java.lang.String TEST_API_SHARED_PREFERENCES = "MeldalorTestApiSharedPreferences";
    public static final java.lang.String UPDATE_SHARED_PREFERENCES = "MeldalorUpdateSharedPreferences";
    public static final java.lang.String DOWNLOAD_MANAGER_PREFERENCES = "MeldalorDownloadManagerSharedPreferences";
    public static final java.lang.String CART_AUTOBET_SHARED_PREFERENCES = "MeldalorCartAutobetSharedPreferences";
    public static final java.lang.String CART_PRIMARY_SHARED_PREFERENCES = "MeldalorCartSharedPreferencesPrimary";
    public static final java.lang.String CART_SECONDARY_SHARED_PREFERENCES = "MeldalorCartSharedPreferencesSecondary";
    public static final java.lang.String HOST_CATALOG_SHARED_PREFERENCES = "HostCatalogSharedPreferences";
    public static final java.lang.String REG_PROCESS_SHARED_PREFERENCES = "RegProcessSharedPreferences";
    public static final java.lang.String READY_BET_SHARED_PREFERENCES = "READY_BET_SHARED_PREFERENCES";
    /**
     * From here most values act as keys rather than store names. The suffixes _PREF, _SHARED_PREF
     * and _KEY are the only grouping marker, and nothing in this class ties a key to a particular
     * store.
     */
    public static final java.lang.String LINE_SHARED_PREF = "MeldalorLineSharedPreferences";
    public static final java.lang.String ATTRIBUTES_PREF = "MeldalorAttributes";
    public static final java.lang.String PROXY_HOST_PREF = "MeldalorProxyHost";
    /**
     * The balance and its currency are kept under two separate keys. A reader that needs both must
     * fetch each one.
     */
    public static final java.lang.String BALANCE_SHARED_PREF = "MeldalorBalance";
    public static final java.lang.String BALANCE_CURRENCY_SHARED_PREF = "MeldalorBalanceCurrency";
    public static final java.lang.String LAST_BET_PLACED_PREF = "MeldalorLastBetPlaced";
    public static final java.lang.String CART_PREF = "MeldalorCart";
    public static final java.lang.String PASSWORD_SHARED_PREF = "MeldalorPassword";
    public static final java.lang.String CLIENT_CODE_SHARED_PREF = "MeldalorClientCode";
    public static final java.lang.String FSID_SHARED_PREF = "MeldalorFsid";
    public static final java.lang.String COVERAGE_TARGET_PREF = "CoverageTarget";
    public static final java.lang.String PROCESS_TARGET_PREF = "ProcessTarget";
    public static final java.lang.String PROCESS_RECOVERY_TARGET_PREF = "ProcessRecoveryTarget";
    public static final java.lang.String PROCESS_REG_ID_PREF = "ProcessRegId";
    public static final java.lang.String PROCESS_RECOVERY_ID_PREF = "ProcessRecoveryId";
    /**
     * These two keys use their own upper-case field names as their values. Searching for either
     * string therefore finds the field and its stored value alike.
     */
    public static final java.lang.String IS_FAST_BET_DIALOG_WAS_SHOWED_KEY = "IS_FAST_BET_DIALOG_WAS_SHOWED_KEY";
    public static final java.lang.String IS_READY_BET_VISIBLE_KEY = "IS_READY_BET_VISIBLE_KEY";
    public static final java.lang.String SUCCEEDED_URL_NUM_PREF = "MeldalorUrlNum";
    public static final java.lang.String DEVICE_ID_SHARED_PREF = "MeldalorDeviceId";
    /**
     * The retain-session, timestamp and last-saved keys are distinct strings. Values stored under
     * them cannot overwrite one another in the same store.
     */
    public static final java.lang.String RETAIN_SESSION_PREF = "MeldalorRetainSession";
    public static final java.lang.String NTP_TIMESTAMP_PREF = "MeldalorNTPTimestamp";
    public static final java.lang.String LAST_SAVED_PREF = "MeldalorLastSaved";
    public static final java.lang.String HOST_CATALOG_RESPONSE_PREF = "MeldalorHostCatalogResponse";
    public static final java.lang.String UPDATE_CHECK_ON_CONNECTION_PREF = "MeldalorUpdateCheckOnConnectionRequired";
    public static final java.lang.String UPDATE_LAST_RUN_PREF = "MeldalorUpdateLastRun";
    public static final java.lang.String UPDATE_NO_SOONER_THAN_PREF = "MeldalorUpdateNoSoonerThan";
    public static final java.lang.String UPDATE_REMOTE_VERSION_INFO_PREF = "MeldalorUpdateRemoteVersionInfo";
    public static final java.lang.String APP_FIRST_RUN_PREF = "MeldalorAppFirstRun";
    public static final java.lang.String APP_TEST_API_PREF = "MeldalorAppTestApi";
    /**
     * Six keys share the MIN_ prefix, and each has a different value, so each minimum is stored as
     * its own entry.
     */
    public static final java.lang.String MIN_WIN_PREF = "MeldalorMinWin";
    public static final java.lang.String MIN_VARIANT_PREF = "MeldalorMinVariant";
    public static final java.lang.String MIN_SINGLE_PREF = "MeldalorMinSingle";
    public static final java.lang.String MIN_EXPRESS_PREF = "MeldalorMinExpress";
    public static final java.lang.String MIN_SYSTEM_PREF = "MeldalorMinSystem";
    public static final java.lang.String MIN_TOTO_PREF = "MeldalorMinToto";
    public static final java.lang.String LANGUAGE_PREF = "MeldalorLanguage";
    /**
     * PROCESS_STATE_KEY and USER_STATE_KEY use short plain words without the shared prefix. They
     * still differ from every other key value in the class.
     */
    public static final java.lang.String PROCESS_STATE_KEY = "ProcessState";
    public static final java.lang.String USER_STATE_KEY = "UserState";
    public static final java.lang.String NAME_SHARED_PREF = "MeldalorAccountName";
    public static final java.lang.String REGISTRATION_FORM_PREF = "MeldalorRegistrationForm";
    public static final java.lang.String REGISTRATION_FORM_VERSION_PREF = "MeldalorRegistrationFormVersion";
    /**
     * This value is a request parameter name ("query1") and not a preference key. It is used
     * as-is, without the prefix the neighbouring keys share.
     */
    public static final java.lang.String REGISTRATION_REFCODE_REQUEST_PARAM = "query1";
    public static final java.lang.String SPORT_KINDS_PREF = "MeldalorSportKinds";
    public static final java.lang.String DOWNLOADED_FILES_PREF = "MeldalorDownloadedFiles";
    public static final java.lang.String SUBSCRIPTIONS_EVENTS_PREF = "MeldalorSubscriptionEvents";
    public static final java.lang.String CATALOG_PREF = "MeldalorCatalog";
    public static final java.lang.String BETS_HISTORY_COUPONS_PREF = "MeldalorBetsHistoryItems";
    public static final java.lang.String BETS_HISTORY_PREFS = "MeldalorBetsHistory";
    public static final java.lang.String DOWNLOADING_FILES_PREF = "MeldalorDownloadingFiles";
    /**
     * "Catalog" and "CatalogUpdate" differ from CATALOG_PREF's value. The three can sit in the
     * same map or bundle without colliding.
     */
    public static final java.lang.String CATALOG_KEY = "Catalog";
    public static final java.lang.String CATALOG_UPDATE_KEY = "CatalogUpdate";
    public static final java.lang.String PAYMENT_SYSTEMS_ITEMS = "MeldalorPaymentSystemsItem";
    public static final java.lang.String PAYMENT_SYSTEMS_VERSION = "MeldalorPaymentSystemsVersion";
    /**
     * This key has no shared prefix, unlike the stored-version keys just above it.
     */
    public static final java.lang.String LAST_COVERAGE_GEN_VERSION_PREF = "LastCoverageGenVersion";
    public static final java.lang.String FILE_CHECKSUMS_PREF = "MeldalorFileChecksums";
    public static final java.lang.String CURRENCY_RATE_SHARED_PREF = "MeldalorCurrencyRate";
    public static final java.lang.String SPORT_KIND_KEY = "SportKind";
    public static final java.lang.String CART_SHOW_KEY = "ShowCart";
    public static final java.lang.String FILTER_PREF = "MeldalorFilter";
    public static final java.lang.String ACTION_SHOW_REG_STATUS_CHANGE = "ShowRegStatusChange";
    public static final java.lang.String REGISTRATION_REFCODE = "RegistrationRefcode";
    public static final java.lang.String AUTH_REQUEST_KEY = "AuthRequest";
    public static final java.lang.String URL_KEY = "Url";
    public static final java.lang.String PROFILE_TAB_KEY = "ProfileTab";
    public static final java.lang.String BET_TRACKER_SHARED_PREFERENCES = "BetTrackerSharedPreferences";
    public static final java.lang.String AUTH_SHARED_PREFERENCES = "MeldalorAuthSharedPreferences";
    public static final java.lang.String QUOTES_FILTER_SHARED_PREFERENCES = "SKQuotesFilterSharedPreferences";
    public static final java.lang.String COLOR_RESID_KEY = "ColorResId";
    public static final java.lang.String MESSENGER = "Messenger";
    public static final java.lang.String DRAWER_ITEM_CLICKED_KEY = "DrawerItemClicked";
    /**
     * The four action strings "Resume", "Pause", "Stop" and "ShouldStop" are all different. An
     * equals comparison against an incoming action therefore picks out exactly one of them.
     */
    public static final java.lang.String ACTION_RESUME = "Resume";
    public static final java.lang.String ACTION_PAUSE = "Pause";
    public static final java.lang.String ACTION_STOP = "Stop";
    public static final java.lang.String ACTION_SHOULD_STOP = "ShouldStop";
    /**
     * The first %d prints an integer without padding. %02d pads the second integer to two digits
     * with a leading zero. String.format(PATTERN_TIMER, 5, 7) gives "5:07", and (12, 30) gives
     * "12:30".
     */
    public static final java.lang.String PATTERN_TIMER = "%d:%02d";
    public static final java.lang.String ACCOUNTS_SHARED_PREFERENCES = "AccountsSharedPreferences";
    public static final java.lang.String ACCOUNT_KEY = "Account";
    public static final java.lang.String TICKETS_TYPES = "TicketsTypes";
    public static final java.lang.String PAYMENT_POSITION_KEY = "PaymentPosition";
    public static final java.lang.String TRANSLATION_FILTER_KEY = "TranslationFilter";
    public static final java.lang.String TIMER_FILTER_KEY = "TranslationFilter";
    public static final java.lang.String TRANSLATION_PROVIDER_ID_KEY = "TranslationProviderIdKey";
    public static final java.lang.String TICKET_TYPE_NAME_KEY = "TicketTypeName";
    public static final java.lang.String TICKET_TYPE_CODE_KEY = "TicketTypeCode";
    public static final java.lang.String TICKET_TYPE = "TicketType";
    public static final java.lang.String TICKET_REUQEST_TYPE_KEY = "TicketRequestTyoe";
    public static final java.lang.String TICKET_STATUS_KEY = "TicketStatus";
    public static final java.lang.String TICKETS_THEMES_FOR_TYPE = "TicketsThemesForType";
    public static final java.lang.String ACTION_SHOW_NEWS_ITEM = "ShowNewsItem";
    public static final java.lang.String ACTION_SHOW_EVENT = "ShowEvent";
    public static final java.lang.String ACTION_SEND_FEEDBACK = "SendFeedback";
    public static final java.lang.String FEEDBACK_KEY = "Feedback";
    public static final java.lang.String EVENT_TYPE_KEY = "EventType";
    public static final java.lang.String REQUEST_IDS_KEY = "RequestIds";
    public static final java.lang.String IS_ATTACHED_KEY = "IsAttached";
    public static final java.lang.String SPINNER_KEY = "Spinner";
    public static final java.lang.String REQUEST_THEME_KEY = "RequestTheme";
    public static final java.lang.String EVENT_META_KEY = "EventMeta";
    public static final java.lang.String FULLSCREEN_KEY = "Fullscreen";
    public static final java.lang.String BET_CHANGES_SETTINGS_KEY = "BetChangesSettings";
    public static final java.lang.String REFRESH_KEY = "RefreshKey";
    public static final java.lang.String POSITION_KEY = "Position";
    public static final java.lang.String PAYMENT_OPERATOR_NAME_KEY = "PaymentOperatorName";
    public static final java.lang.String PAYMENT_OPERATOR_ID_KEY = "PaymentOperatorId";
    public static final java.lang.String AMOUNT_KEY = "Amount";
    public static final java.lang.String PASSWORD_KEY = "Password";
    public static final java.lang.String PASSWORD_MANAGEMENT_GOAL = "PasswordManagementGoal";
    public static final java.lang.String PAYMENT_COLUMNS_KEY = "PaymentColumns";
    public static final java.lang.String PAYMENT_ROWS_KEY = "PaymentRows";
    public static final java.lang.String PAYMENT_FORM_KEY = "PaymentForm";
    public static final java.lang.String PAYMENT_ITEMS_KEY = "PaymentItems";
    public static final java.lang.String REQUEST_TYPE_KEY = "RequestType";
    public static final java.lang.String TICKET_ID_KEY = "TicketId";
    public static final java.lang.String TICKET_KEY = "Ticket";
    public static final java.lang.String OPEN_TICKET_BY_ID = "OpenTicketById";
    public static final java.lang.String TICKET_THEME = "TicketTheme";
    public static final java.lang.String NEWS_ITEM_KEY = "NewsItem";
    public static final java.lang.String EVENT_ID_KEY = "EventId";
    public static final java.lang.String REDIRECT_ID_KEY = "RedirectId";
    public static final java.lang.String QUOTE_KEY = "Quote";
    public static final java.lang.String EVENT_KEY = "Event";
    public static final java.lang.String MARKER_KEY = "Marker";
    public static final java.lang.String BET_KEY = "Bet";
    public static final java.lang.String CURRENCY_LEY = "Currency";
    public static final java.lang.String CHAMPIONSHIP_KEY = "Championship";
    /**
     * The value "QuotesResponse" differs from QUOTE_KEY's "Quote". Both keys can therefore be
     * present in one bundle at once.
     */
    public static final java.lang.String QUOTES_KEY = "QuotesResponse";
    public static final java.lang.String PROFILE_POSITIONS_KEY = "ProfilePositions";
    public static final java.lang.String TRANSLATION_SCREEN = "TranslationScreen";
    public static final java.lang.String FRAGMENT_TYPE_KEY = "FragmentType";
    public static final java.lang.String LINE_FRAGMENT_TYPE_KEY = "LineFragmentType";
    public static final java.lang.String TICKETS_FILTER_KEY = "TicketsFilter";
    public static final java.lang.String DEVICE_ID_KEY = "DeviceId";
    public static final java.lang.String MODE = "Mode";
    public static final java.lang.String PROFILE_LAYOUT_MANAGER_KEY = "ProfileLayoutManager";
    public static final java.lang.String RESULTS_MODE_KEY = "ResultsMode";
    /**
     * As with the fast-bet keys, these two amount keys use their upper-case field names as their
     * values. The PREV_ one is a separate entry, not a suffix added at runtime.
     */
    public static final java.lang.String MIDDLE_USER_AMOUNT_KEY = "MIDDLE_USER_AMOUNT_KEY";
    public static final java.lang.String PREV_MIDDLE_USER_AMOUNT_KEY = "PREV_MIDDLE_USER_AMOUNT_KEY";
    public static final java.lang.String LINE_FRAGMENT_MODE_KEY = "LineFragmentMode";
    public static final java.lang.String LINE_TYPE_KEY = "LineType";
    public static final java.lang.String STREAM_URL_KEY = "ExtreaStreamUrl";
    /**
     * The phone values are "live_line" and "full_line", while the TABLET_ variants are the shorter
     * "live" and "line". A comparison must use the variant it was given, because "live" does not
     * equal "live_line".
     */
    public static final java.lang.String LIVE = "live_line";
    public static final java.lang.String LINE = "full_line";
    public static final java.lang.String TABLET_LIVE = "live";
    public static final java.lang.String TABLET_LINE = "line";
    public static final java.lang.String TICKETS_WITHDRAWAL_KEY = "TicketsWithdrawal";
    /**
     * These six WEB_ keys name switches, and each has a distinct value. Several of them can
     * therefore be set together in one bundle.
     */
    public static final java.lang.String WEB_PROXIFY = "WebProxify";
    public static final java.lang.String WEB_FORCE_TABLET_VERSION = "WebForceDesktopVersion";
    public static final java.lang.String WEB_DISABLE_WIDE_VIEW_PORT = "WebDisableWideViewPort";
    public static final java.lang.String WEB_FINISH_ON_MELDALOR_WEBSITE = "WebFinishOnMeldalorWebsite";
    public static final java.lang.String WEB_HANDLE_ERRORS_GRACEFULLY = "WebHandleErrorsGracefully";
    public static final java.lang.String WEB_AS_MAIN_ACTIVITY = "WebAsMainActivity";
    public static final java.lang.String USER_SETTINGS_KEY = "UserSettings";
    public static final java.lang.String GCM_TOKEN_REGISTRATION_ATTEMPTS = "GcmTokenRegistrationAttempts";
    public static final java.lang.String SOURCE_KEY = "Source";
    public static final java.lang.String PAYMENT_SOURCE_KEY = "PaymentSource";
    public static final java.lang.String PROGRESS_KEY = "Progress";
    public static final java.lang.String DETAILS_KEY = "Details";
    public static final java.lang.String PROCESS_ID_KEY = "ProcessId";
    public static final java.lang.String OPERATION_ID_KEY = "OperationId";
    public static final java.lang.String LIMITS_KEY = "LimitsKey";
    public static final java.lang.String TOTAL_PARAM_KEY = "TotalParam";
    /**
     * Analytics names under the FLURRY_ prefix are human-readable labels with spaces. If they are
     * reported as event names, changing a string starts a new event in the reports instead of
     * continuing the old one.
     */
    public static final java.lang.String FLURRY_EVENTS = "Events";
    public static final java.lang.String FLURRY_RESULTS = "Results";
    public static final java.lang.String FLURRY_LINE = "Line";
    public static final java.lang.String FLURRY_LIVE = "Live";
    public static final java.lang.String FLURRY_EVENT = "Event";
    public static final java.lang.String FLURRY_CHAMPIONSHIPS = "Championship";
    /**
     * This value contains a space ("Operation History"). Code that splits or matches event names
     * on whitespace would treat it as two words.
     */
    public static final java.lang.String FLURRY_OPERATIONS = "Operation History";
    public static final java.lang.String FLURRY_SUCCESS = "Success";
    public static final java.lang.String FLURRY_FAIL = "Fail";
    public static final java.lang.String FLURRY_AUTH_SUCCESS = "Auth Success";
    public static final java.lang.String FLURRY_AUTH_FAIL = "Auth Fail";
    public static final java.lang.String FLURRY_MENU_AUTHORIZATION = "Auth Profile";
    public static final java.lang.String FLURRY_MENU_SLIP = "Basket";
    public static final java.lang.String FLURRY_BET_AUTHORIZATION = "Auth Bet";
    public static final java.lang.String FLURRY_STREAM_AUTHORIZATION = "Auth Livestream";
    public static final java.lang.String FLURRY_BET_PLACED = "Bet";
    public static final java.lang.String FLURRY_QUOTE_BET = "Quote Bet";
    public static final java.lang.String FLURRY_STREAM_BET_PLACED = "Livestream Bet";
    /**
     * The Tap'n'Bet names contain apostrophes. Java string literals need no escaping for them, but
     * MessageFormat treats ' as a quote character, so these values would need doubling there.
     */
    public static final java.lang.String FLURRY_TAP_AND_BET_PLACED = "Tap'n'Bet Placed";
    public static final java.lang.String FLURRY_TAP_AND_BET_ACCEPTED = "Tap'n'Bet Accepted";
    public static final java.lang.String FLURRY_TAP_AND_BET_CANCELLED = "Tap'n'Bet Canceled";
    public static final java.lang.String FLURRY_TAP_AND_BET_REJECTED = "Tap'n'Bet Rejected";
    public static final java.lang.String FLURRY_BET_SUCCEEDED = "Bet Succeed";
    public static final java.lang.String FLURRY_BET_FAILED = "Bet Fail";
    public static final java.lang.String FLURRY_BET_PARAM_CHANGED = "Bet Param Changed";
    public static final java.lang.String FLURRY_BASKET_BET = "Basket Bet";
    public static final java.lang.String FLURRY_BASKET_BET_SUCCEEDED = "Basket Bet Succeed";
    public static final java.lang.String FLURRY_BAKSET_BET_FAILED = "Basket Bet Fail";
    public static final java.lang.String FLURRY_TOR_STATUS = "Tor Status";
    public static final java.lang.String FLURRY_DEPOSIT_BET = "Deposit Bet";
    public static final java.lang.String FLURRY_DEPOSIT_PROFILE = "Deposit Profile";
    public static final java.lang.String FLURRY_DEPOSIT_SUCCEEDED = "Deposit Success";
    public static final java.lang.String FLURRY_DEPOSIT_FAILED = "Deposit Fail";
    /**
     * Long multi-word labels like this are compared as whole strings. Changing any single word
     * produces a different event name.
     */
    public static final java.lang.String FLURRY_HAND_TOTAL_ACCEPT_PARAM_CHANGED = "Hand And Total Accept Param Changed";
    public static final java.lang.String FLURRY_ANNOUNCEMENT = "Live Announcement";
    public static final java.lang.String FLURRY_SUBSCRIPTIONS = "Subscription";
    public static final java.lang.String FLURRY_NEW_WITHDRAWAL_REQUEST = "New Payout Request";
    public static final java.lang.String FLURRY_NEW_GENERAL_REQUEST = "New General Request";
    public static final java.lang.String FLURRY_PROFILE = "Profile";
    public static final java.lang.String FLURRY_REQUESTS = "Requests";
    public static final java.lang.String FLURRY_REQUEST_DETAILS = "Request Detail";
    public static final java.lang.String FLURRY_REQUEST_FEEDBACK = "Request Feedback";
    public static final java.lang.String FLURRY_QUOTES_SLIP = "Basket Quotes";
    public static final java.lang.String FLURRY_TOTO = "Toto";
    public static final java.lang.String FLURRY_LINE_SPORT_KIND_MULTIPLE_SELECTION = "Line Sport Kind Multiple selection";
    public static final java.lang.String FLURRY_LINE_CHAMPIONSHIP_MULTIPLE_SELECTION = "Line Championship Multiple selection";
    public static final java.lang.String FLURRY_LIVE_SPORT_KIND_MULTIPLE_SELECTION = "Live Sport Kind Multiple selection";
    public static final java.lang.String FLURRY_LIVE_CHAMPIONSHIP_MULTIPLE_SELECTION = "Live Championship Multiple selection";
    public static final java.lang.String FLURRY_TIME_FILTER = "Line Time filter";
    public static final java.lang.String FLURRY_LIVE_NO_FILTER = "Live All filter";
    public static final java.lang.String FLURRY_LIVE_VIDEO_FILTER = "Live Video Broadcast filter";
    public static final java.lang.String FLURRY_LIVE_RADIO_FILTER = "Live Audio Broadcast filter";
    public static final java.lang.String FLURRY_LIVE_MATCH_CENTER_FILTER = "Live Match Center Broadcast filter";

    // Amplitude constants
    public static final String AMPLITUDE_REGISTRATION = "Registration";
    /**
     * These are the second set of analytics names. Several values equal strings in the FLURRY_
     * set, for example "Event", "Results", "Live Announcement" and "Subscription". Equal strings
     * compare equal, so a value alone does not show which set it came from.
     */
    public static final String AMPLITUDE_AUTH = "Auth";
    public static final String AMPLITUDE_EVENT = "Event";
    public static final String AMPLITUDE_MENU_BURGER = "Menu Burger";
    /**
     * The part before the underscore is shared by related names: Line_, Live_, Bet_ and Profile_.
     * For example, "Line_Sports Single" and "Line_Sports Multiple" both start with "Line_", so
     * grouping by that prefix gathers them.
     */
    public static final String AMPLITUDE_LINE_SPORTS_SINGLE = "Line_Sports Single";
    public static final String AMPLITUDE_LINE_SPORTS_MULTIPLE = "Line_Sports Multiple";
    public static final String AMPLITUDE_LIVE_SPORTS_SINGLE = "Live_Sports Single";
    public static final String AMPLITUDE_LIVE_SPORTS_MULTIPLE = "Live_Sports Multiple";
    public static final String AMPLITUDE_LINE_CHAMPIONSHIP_SINGLE = "Line_Championships Single";
    public static final String AMPLITUDE_LINE_CHAMPIONSHIP_MULTIPLE = "Line_Championships Multiple";
    /**
     * The Bet_ names share one prefix. A startsWith("Bet_") test selects all of them.
     */
    public static final String AMPLITUDE_BET_SINGLE = "Bet_Single";
    public static final String AMPLITUDE_BET_EXPRESS = "Bet_Express";
    public static final String AMPLITUDE_BET_SYSTEM = "Bet_System";
    public static final String AMPLITUDE_BET_FOLLOW = "Bet_Follow";
    public static final String AMPLITUDE_BET_AUTO_TOTO = "Bet_Auto TOTO";
    public static final String AMPLITUDE_BET_TOTO = "Bet_TOTO";
    public static final String AMPLITUDE_BET_ADD_TO_BASKET = "Bet_Add to Basket";
    public static final String AMPLITUDE_PROFILE_NEW_REQUEST = "Profile_New Request";
    public static final String AMPLITUDE_PROFILE_NEW_CLAIM = "Profile_New Claim";
    public static final String AMPLITUDE_PROFILE_REQUESTS = "Profile_Requests";
    public static final String AMPLITUDE_PROFILE_HISTORY = "Profile_History";
    public static final String AMPLITUDE_PROFILE_DEPOSIT_LIST = "Profile_Deposit_List";
    public static final String AMPLITUDE_PROFILE_DEPOSIT_SERVICE = "Profile_Deposit_Service";
    public static final String AMPLITUDE_PROFILE_CLAIM_WINNINGS = "Profile_Claim winnings";
    public static final String AMPLITUDE_PROFILE_VIEW_CHANGE = "Profile_View \u0421hange";
    public static final String AMPLITUDE_PROFILE_DEPOSIT = "Profile_Deposit";
    public static final String AMPLITUDE_LINE_FILTER = "Line_Events filter";
    public static final String AMPLITUDE_LIVE_FILTER = "Live_Events filter";
    public static final String AMPLITUDE_SUBSCRIPTIONS = "Subscription";
    public static final String AMPLITUDE_ADD_SUBSCRIPTION = "Add Subscription";
    public static final String AMPLITUDE_RESULTS = "Results";
    public static final String AMPLITUDE_LIVE_ANNOUNCEMENT = "Live Announcement";
    public static final String AMPLITUDE_ODDS_LIST_SETTINGS = "Odds List Settings";
    /**
     * This value also begins with "Bet_". Any grouping by that prefix includes it along with the
     * bet names above.
     */
    public static final String AMPLITUDE_FAST_BET_AND_ODDS_SETTINGS = "Bet_Fast Bet and Odds Settings";
    public static final String AMPLITUDE_NEIGHBOUR_EVENT = "Neighbour Event";
    public static final String AMPLITUDE_RESULTS_SPORTS_FILTER = "Results Sports Filter";
 

    //Строки форматирования и парсинга дат
    public static final java.lang.String PATTERN_EVENT_DATE = "dd.MM HH:mm";
    /**
     * In java.text.SimpleDateFormat letters, dd is a two-digit day, MM a month number, MMMM the
     * full month name, HH the hour from 0 to 23, mm minutes and yyyy the year. "d MMMM" leaves the
     * day unpadded, and its month name comes out in the Locale the formatter was built with.
     */
    public static final java.lang.String PATTERN_DATE_ONLY = "d MMMM";
    public static final java.lang.String PATTERN_TIME_ONLY = "HH:mm";
    public static final java.lang.String PATTERN_EVENT_DATE_ONLY = "dd.MM.yyyy";
    /**
     * The full pattern is the date-only and time-only patterns joined by a space. Patterns without
     * yyyy, such as PATTERN_EVENT_DATE, cannot carry a year, so parsing with them leaves the year
     * at the formatter's default.
     */
    public static final java.lang.String PATTERN_EVENT_DATE_FULL = "dd.MM.yyyy HH:mm";
    /**
     * Group 1 lazily takes the text before optional whitespace and an opening parenthesis. Group 2
     * takes the text inside the parentheses. With Matcher.matches(), "Total (2.5)" gives "Total"
     * and "2.5". On "A (b) (c)", group 1 stops at the first "(" as "A", while group 2 must stretch
     * to the last ")" as "b) (c". Input without parentheses does not match.
     */
    public static final java.lang.String PATTERN_COMPOSITE_QUOTE = "(.*?)\\s*\\((.*?)\\)";

    public static final java.lang.String TAB_KEY = "Tab";

    /**
     * This value is bracketed text, not a plain word. It therefore cannot equal a plain-word tag
     * such as "BackstackTickets".
     */
    public static final java.lang.String BACKSTACK_BACKTRACK_ONCE = "[popBackStack]";
    public static final java.lang.String BACKSTACK_STATE_TICKETS = "BackstackTickets";

    //Константы сообщений
    public static final java.lang.String PICKED_EVENTS_KEY = "PickedEvents";
    /**
     * The events keys and tickets keys have distinct values. Picked and all events can travel in
     * the same bundle without overwriting each other.
     */
    public static final java.lang.String ALL_EVENTS_KEY = "AllEvents";
    public static final java.lang.String ALL_TICKETS_KEY = "AllTickets";
    public static final java.lang.String TICKET_DETAILS_KEY = "TicketDetailsKey";

    //Константы url-адресов
    public static final java.lang.String URL_REDIRECT_SUCCESS = "meldalor://paySuccess";
    /**
     * The success and failure redirect addresses share a scheme and differ only in the part after
     * it. An equals check against each one tells which outcome a loaded address reports.
     */
    public static final java.lang.String URL_REDIRECT_FAIL = "meldalor://payFail";

    //Константы TYPE'ов
    public static final int PROVIDER_PERFORM = 1;
    /**
     * Provider codes are small positive ints. PROVIDER_PERFORM is 1 and PROVIDER_WEB is 7, so each
     * provider is told apart by comparing the int it carries against these fields.
     */
    public static final int PROVIDER_UNAS = 2;
    public static final int PROVIDER_IMG = 3;
    public static final int SYS_ID = 4;
    public static final int PROVIDER_SPORTRADAR = 4;
    public static final int PROVIDER_RADIO = 5;
    public static final int PROVIDER_MATCH_CENTER = 6;
    public static final int PROVIDER_WEB = 7;

    // Константа, регулирующая веса на панелях смены вида профайла
    public static final float PROFILE_EXTRA_WEIGHT = 0.4f;

    // Порог времени ожидания ставки, мс
    public static final long BET_TIMEOUT_THRESHOLD = 4 * 1000;

}
