/*
 * Builds a configured SDK entry object, loads a config through one of several prepare paths, and
 * hands out per-area handles that share that config. Builder.build collects the required context,
 * device info and auth modules, fills defaults for the rest, and links internal session and
 * credential modules back to the new provider. Each prepare overload returns a lazy Single.
 * Subscribing it runs init once, gets a ConfigWrapper from a given config, an encrypted string,
 * direct endpoints or an ordered list of sources, then initializes that wrapper with the logger,
 * NTP wrapper and fallback endpoints. Accessors such as bet() or local() require a prepared config
 * and cache handles through weak references. replayPrepare repeats the last endpoint- or
 * source-based fetch recorded in updateMethod.
 */
package com.meldalor.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.config.ConfigWrapper;
import com.meldalor.sdk.config.fetcher.AbstractFetcher;
import com.meldalor.sdk.config.fetcher.DirectConfigFetcher;
import com.meldalor.sdk.config.fetcher.FetcherFactory;
import com.meldalor.sdk.util.EncryptionUtils;
import com.meldalor.sdk.util.GeneralUtils;
import com.meldalor.sdk.util.NetworkUtils;
import com.meldalor.sdk.util.NtpWrapper;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds the modules set through Builder and the current ConfigWrapper, which every accessor checks
 * before use. local and utility stay unset until a Single from a prepare overload is subscribed,
 * so a prepare call must be subscribed before any accessor is used.
 */
@SuppressWarnings({"WeakerAccess"})
public class FonProvider {

    // Messages for the IllegalStateException raised when a prepare path ends with no config, and
    // for accessors and replayPrepare called while configWrapper is still null.
    private static final String ERR_CONFIG_EMPTY = "Config is empty";
    private static final String ERR_NOT_PREPARED = "You must call prepare() prior to requesting any data";


    // Device info module whose every query returns null, for callers that have no device data to
    // supply; it keeps no state.
    public static class DummyDeviceInfo implements DeviceInfoModule {

        @Nullable
        @Override
        public Boolean hasInternetConnection() {
            return null;
        }

        @Nullable
        @Override
        public String locale_ISO2() {
            return null;
        }
        @Nullable
        @Override
        public String locale_ISO3() {
            return null;
        }

        @Nullable
        @Override
        public Double latitude() {
            return null;
        }
        @Nullable
        @Override
        public Double longitude() {
            return null;
        }

        @Nullable
        @Override
        public String deviceManufacturer() {
            return null;
        }
        @Nullable
        @Override
        public String deviceModel() {
            return null;
        }
        @Nullable
        @Override
        public String deviceId() {
            return null;
        }
        @Nullable
        @Override
        public String pushToken() {
            return null;
        }
        @Nullable
        @Override
        public String carrier() {
            return null;
        }
        @Nullable
        @Override
        public Boolean isRooted() {
            return null;
        }
        @Nullable
        @Override
        public String ipAddress() {
            return null;
        }

        @Nullable
        @Override
        public String appVersionName() {
            return null;
        }

        @Nullable
        @Override
        public Integer sdkVersion() {
            return null;
        }

        @Nullable
        @Override
        public String requestPlatform() {
            return null;
        }
    }


    // The one-argument methods delegate with the "MeldalorSDK" tag. The two-argument methods have
    // empty bodies, so this logger outputs nothing.
    public static class DefaultLogger implements FonLogger {
        private static String TAG_DEFAULT = "MeldalorSDK";

        @Override
        public void log(String message) {
            log(TAG_DEFAULT, message);
        }

        @Override
        public void log(String tag, String message) {
        }

        @Override
        public void logException(Throwable throwable) {
            logException(TAG_DEFAULT, throwable);
        }

        @Override
        public void logException(String tag, Throwable throwable) {
        }
    }

    // Logger with four no-op methods; Builder.build uses it when no logger was set, so the
    // provider's logger is never null.
    public static class DummyLogger implements FonLogger {

        @Override
        public void log(String message) {
            // nothing
        }
        @Override
        public void log(String tag, String message) {
            // nothing
        }
        @Override
        public void logException(Throwable throwable) {
            // nothing
        }
        @Override
        public void logException(String tag, Throwable throwable) {
            // nothing
        }
    }

    // Signing module that returns the key unchanged; Builder.build uses it when no signer was
    // given.
    public static class SignIdentity implements SignModule {

        @Override
        public String transformKey(String key) {
            return key;
        }
    }

    // Signing module that replaces the key with the SHA-512 digest that EncryptionUtils.sha512
    // computes from the key's characters.
    public static class SignSHA512 implements SignModule {

        @Override
        public String transformKey(String key) {
            try {
                // The checked NoSuchAlgorithmException is rethrown unchecked, so transformKey
                // keeps the interface signature and a missing algorithm surfaces as a
                // RuntimeException.
                return EncryptionUtils.sha512(key.toCharArray());
            } catch (NoSuchAlgorithmException e) {
                // very unlikely
                throw new RuntimeException("Could not compute hash", e);
            }
        }
    }

    // Record of the last fetch-based prepare call, kept so replayPrepare can repeat it. method is
    // 1 for the endpoints form and 2 for the sources form; the fields belonging to the other form
    // stay null.
    private static class UpdateMethod {

        final int method;
        final String[] endpoints;
        final String fileName;
        final byte[] key;
        /**
         * Held weakly, so a replay can find the callback gone; replayPrepare then falls back to
         * the overload that supplies a logging callback.
         */
        final WeakReference<OnionCallback> onionCallback;
        final Source[] sources;

        /**
         * Endpoint form: sets method 1 and leaves onionCallback and sources null.
         */
        UpdateMethod(String[] endpoints, String fileName, byte[] key) {
            this.method = 1;
            this.endpoints = endpoints;
            this.fileName = fileName;
            this.key = key;
            this.onionCallback = null;
            this.sources = null;
        }

        /**
         * Source form: sets method 2. The callback is wrapped even when it is null, so
         * onionCallback itself is non-null here and only its get() can return null.
         */
        UpdateMethod(String fileName, byte[] key, @Nullable OnionCallback onionCallback, Source... sources) {
            this.method = 2;
            this.endpoints = null;
            this.fileName = fileName;
            this.key = key;
            this.onionCallback = new WeakReference<>(onionCallback);
            this.sources = sources;
        }
    }

    // One NTP wrapper per provider. init prepares it once, and every ConfigWrapper.init call and
    // every fetcher the factory creates receives this same instance.
    final NtpWrapper ntpWrapper = new NtpWrapper();

    // Set by the first init; it keeps later prepare subscriptions from rebuilding local and
    // utility and from preparing NTP again.
    private boolean initialized;
    // Null after a direct-config or encrypted-string prepare, which replayPrepare takes to mean
    // there is nothing to refetch.
    @Nullable private UpdateMethod updateMethod;
    // Current config; null until a prepare sets it. Accessors and replayPrepare treat null as not
    // prepared.
    @Nullable ConfigWrapper configWrapper;


    final Context context;
    @Nullable
    final String userAgent;
    @NonNull
    final DeviceInfoModule deviceInfoModule;
    @NonNull final AuthModule authModule;
    @NonNull
    final FonLogger logger;
    @NonNull
    final HttpLoggingInterceptor.Level httpLoggingLevel;
    @NonNull
    final SignModule signModule;
    // Passed to NetworkUtils.createClientBuilder along with the other HTTP settings; Builder
    // leaves it false unless it is set.
    final boolean allowUnsafeRequests;
    // Config supplied through Builder.withConfig. It gives the request timeout for
    // httpClientBuilder and is handed to each fetcher the factory creates.
    @Nullable
    final Config oldConfig;
    @Nullable
    final FallbackEndpointsModule fallbackEndpointsModule;
    @Nullable
    final IllegalApiHandleRetrievalCallback illegalApiHandleRetrievalCallback;
    @NonNull final SessionInfoModule sessionInfoModule;
    @NonNull final CredentialsModule credentialsModule;

    // Created by init, so both stay unset until a prepare Single is subscribed; local() and
    // utility() return them after the prepared check.
    @NonNull Local local;
    @NonNull Utility utility;

    // Handle cache, one entry per area, held weakly so the provider does not keep a handle alive.
    // An accessor builds a new handle whenever its reference is null or has been cleared.
    @Nullable WeakReference<LineMobileHandle> lineMobile;
    @Nullable WeakReference<LineFullHandle> lineFull;
    @Nullable WeakReference<AuthHandle> auth;
    @Nullable WeakReference<BetHandle> bet;
    @Nullable WeakReference<SuperexpressHandle> superexpress;
    @Nullable WeakReference<ResultsHandle> results;
    @Nullable WeakReference<HistoryHandle> history;
    @Nullable WeakReference<DepositHandle> deposit;
    // Per-type customer support handles. The map itself is also weakly held, so once it is
    // reclaimed the next customerSupport call starts a fresh map.
    @Nullable WeakReference<HashMap<String, WeakReference<CustomerSupportHandle>>> customerSupportByType;
    @Nullable WeakReference<SubscriptionHandle> subscription;
    @Nullable WeakReference<FeaturesHandle> features;
    @Nullable WeakReference<FlavorSpecificHandle> flavorSpecific;
    @Nullable WeakReference<GenericHandle> generic;


    // Private; instances come only from Builder.build, which checks the required modules and
    // supplies defaults before calling this.
    private FonProvider(Context context,
                        @Nullable String userAgent,
                        @NonNull DeviceInfoModule deviceInfoModule,
                        @NonNull AuthModule authModule,
                        @NonNull FonLogger logger,
                        @NonNull HttpLoggingInterceptor.Level httpLoggingLevel,
                        @NonNull SignModule signModule,
                        boolean allowUnsafeRequests,
                        @Nullable Config oldConfig,
                        @Nullable FallbackEndpointsModule fallbackEndpointsModule,
                        @Nullable IllegalApiHandleRetrievalCallback illegalApiHandleRetrievalCallback,
                        @NonNull SessionInfoModule sessionInfoModule,
                        @NonNull CredentialsModule credentialsModule) {
        this.context = context;
        this.userAgent = userAgent;
        this.deviceInfoModule = deviceInfoModule;
        this.authModule = authModule;
        this.logger = logger;
        this.httpLoggingLevel = httpLoggingLevel;
        this.signModule = signModule;
        this.allowUnsafeRequests = allowUnsafeRequests;
        this.oldConfig = oldConfig;
        this.fallbackEndpointsModule = fallbackEndpointsModule;
        this.illegalApiHandleRetrievalCallback = illegalApiHandleRetrievalCallback;
        this.sessionInfoModule = sessionInfoModule;
        this.credentialsModule = credentialsModule;
    }

    // Runs on every prepare subscription but does work only the first time. local and utility
    // receive this provider, so they are built only after all final fields are set.
    private void init() {
        if(!initialized) {
            local = new Local(this);
            utility = new Utility(this);
            ntpWrapper.prepare();
        }
        initialized = true;
    }

    // True once a prepare Single has been subscribed and init has run, even if that prepare then
    // failed to obtain a config.
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * @param config  already retrieved external config
     */
    @NonNull
    public Single<Config> prepare(@NonNull final Config config) {

        // The work runs on each subscription, not when prepare is called, so nothing changes until
        // the caller subscribes, and each subscribe repeats it.
        return new Single<Config>() {

            @Override
            protected void subscribeActual(SingleObserver<? super Config> observer) {
                init();

                // Clearing updateMethod makes replayPrepare emit this config as it is rather than
                // repeating an older fetch.
                updateMethod = null;
                // configWrapper is replaced before the empty check, so an empty config overwrites
                // any earlier one.
                configWrapper = new ConfigWrapper(config);

                if(configWrapper.getConfig() == null) {
                    throw new IllegalStateException(ERR_CONFIG_EMPTY);
                }
                // init hands the wrapper the logger, the shared NTP wrapper and the fallback
                // endpoints before the config is emitted, so observers receive an initialized
                // config.
                configWrapper.init(logger, ntpWrapper, fallbackEndpointsModule);
                observer.onSuccess(configWrapper.getConfig());
            }
        };
    }

    /**
     * @param encryptedRawConfig  config contents in encrypted form
     * @param key  decryption key
     */
    @NonNull
    public Single<Config> prepare(@NonNull final String encryptedRawConfig,
                                  @NonNull final byte[] key) {

        return new Single<Config>() {

            @Override
            protected void subscribeActual(SingleObserver<? super Config> observer) {
                try{
                    init();

                    updateMethod = null;
                    // The result is assigned before the check, so when decoding yields null,
                    // configWrapper becomes null and the accessors then report not prepared.
                    configWrapper = ConfigWrapper.retrieveConfigFromEncryptedSource(
                            encryptedRawConfig, key);

                    if(configWrapper == null || configWrapper.getConfig() == null) {
                        throw new IllegalStateException(ERR_CONFIG_EMPTY);
                    }
                    configWrapper.init(logger, ntpWrapper, fallbackEndpointsModule);
                    observer.onSuccess(configWrapper.getConfig());

                } catch (Exception e) {
                    // Any failure, including the empty-config check, goes to onError instead of
                    // escaping subscribeActual.
                    observer.onError(e);
                }
            }
        };
    }

    /**
     * @param endpoints  list of endpoints to fetch config from
     * @param fileName  name of the config file
     * @param key  decryption key
     */
    @NonNull
    public Single<Config> prepare(@NonNull final String[] endpoints,
                                  @NonNull final String fileName,
                                  @NonNull final byte[] key) {

        return new Single<Config>() {

            @Override
            protected void subscribeActual(SingleObserver<? super Config> observer) {
                try {
                    init();

                    // Recorded before fetching, so replayPrepare repeats these endpoints even if
                    // this attempt fails, as long as an earlier prepare left a config.
                    updateMethod = new UpdateMethod(endpoints, fileName, key);
                    // Every endpoint is tried, even after one succeeds. A later successful fetch
                    // replaces an earlier one. A failing or empty fetch leaves the fetched result
                    // as it was, and a failing endpoint also logs. An empty endpoints array
                    // reaches the check below with no result, and configWrapper keeps its
                    // earlier value.
                    ConfigWrapper fetchedWrapper = null;
                    for(String endpoint : endpoints) {
                        try {
                            // A new DirectConfigFetcher is built for each endpoint with the
                            // provider's logger.
                            DirectConfigFetcher fetcher = new DirectConfigFetcher(logger, endpoint);
                            ConfigWrapper wrapper = fetcher.fetch(fileName, key);
                            if(wrapper != null && wrapper.getConfig() != null) {
                                fetchedWrapper = wrapper;
                            }
                        } catch (Exception e) {
                            logger.logException(e);
                        }
                    }

                    // Example: with endpoints A and B, where A returns a config and B throws,
                    // fetchedWrapper holds A's result and B's exception is only logged, so this
                    // check passes.
                    if(fetchedWrapper == null) {
                        throw new IllegalStateException(ERR_CONFIG_EMPTY);
                    }
                    configWrapper = fetchedWrapper;
                    configWrapper.init(logger, ntpWrapper, fallbackEndpointsModule);
                    observer.onSuccess(configWrapper.getConfig());

                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        };
    }

    /**
     * Calls {@link #prepare(String, byte[], OnionCallback, Source...)}.
     * TOR bootstrap progress is logged via {@link #logger} provided during {@link FonProvider}
     *   construction.
     *
     * @param fileName  name of the config file
     * @param key  decryption key
     * @param sources  ordered list of sources to fetch config from
     */
    @NonNull
    public Single<Config> prepare(@NonNull final String fileName,
                                  @NonNull final byte[] key,
                                  Source... sources) {
        // UpdateMethod holds this anonymous callback only weakly, so a replay may find it
        // collected and build an equivalent one through this overload again.
        return prepare(fileName, key, new OnionCallback() {
            @Override public void onOnionFetchingBegin() {
                logger.log("TOR: fetching started");
            }
            @Override public void onOnionBootstrapProgress(final int progress, final String message){
                // Locale.US fixes the number format whatever the device locale. For example,
                // progress 45 with message "Loading" logs "TOR: bootstrap progress: 45% |
                // Loading".
                logger.log(String.format(Locale.US, "TOR: bootstrap progress: %d%% | %s", progress, message));
            }
            @Override public void onOnionFetchingEnd() {
                logger.log("TOR: fetching finished");
            }
        }, sources);
    }

    /**
     * @param fileName  name of the config file
     * @param key  decryption key
     * @param onionCallback  optional callback for TOR events
     * @param sources  ordered list of sources to fetch config from
     */
    @NonNull
    public Single<Config> prepare(@NonNull final String fileName,
                                  @NonNull final byte[] key,
                                  @Nullable final OnionCallback onionCallback,
                                  Source... sources) {

        return new Single<Config>() {

            @Override
            protected void subscribeActual(SingleObserver<? super Config> observer) {
                init();

                // Recorded up front so replayPrepare repeats these sources, with the callback held
                // weakly.
                updateMethod = new UpdateMethod(fileName, key, onionCallback, sources);
                FetcherFactory fetcherFactory = new FetcherFactory();
                // Sources are tried in the given order, and within each source every fetcher the
                // factory creates for it; the first non-empty config wins and ends the search.
                for(Source source : sources) {
                    // Each fetcher receives the context, oldConfig, logger, shared NTP wrapper and
                    // onion callback from the factory.
                    for(AbstractFetcher fetcher : fetcherFactory
                            .create(context, oldConfig, source, logger, ntpWrapper, onionCallback)) {
                        logger.log("Fetching from "+source+" source");
                        ConfigWrapper fetchedWrapper;
                        try {
                            // A throwing fetcher is logged and skipped, and the loop moves on to
                            // the next fetcher or source.
                            fetchedWrapper = fetcher.fetch(fileName, key);
                        } catch (Exception e) {
                            logger.logException(e);
                            continue;
                        }
                        if(fetchedWrapper != null && fetchedWrapper.getConfig() != null) {
                            logger.log("Config fetched");
                            configWrapper = fetchedWrapper;
                            configWrapper.init(logger, ntpWrapper, fallbackEndpointsModule);
                            observer.onSuccess(configWrapper.getConfig());
                            // Returning here stops the remaining fetchers from running and keeps
                            // onError from firing after onSuccess.
                            return;
                        } else {
                            logger.log("Config NOT fetched");
                        }
                    }
                }
                // Reached only when every fetcher of every source failed or returned no config,
                // including when sources is empty; configWrapper keeps its earlier value.
                observer.onError(new Exception("Failed to retrieve config"));
            }
        };
    }

    /**
     * Repeats the last prepare call with the same sources
     * @return a new {@link Single}, or the current config if there is nothing to repeat
     */
    @SuppressWarnings("WeakerAccess")
    @NonNull
    public Single<Config> replayPrepare() {
        // A provider that was never prepared cannot replay. This throws at the call itself rather
        // than through a Single.
        if (configWrapper == null) {
            throw new IllegalStateException(ERR_NOT_PREPARED);
        }

        // Null after the direct-config and encrypted-string forms, so the current config is
        // emitted again without refetching.
        if (updateMethod == null) {
            return Single.just(configWrapper.getConfig());
        }

        Single<Config> call;
        // Example: after prepare(fileName, key, cb, sources), if cb has since been collected,
        // method is 2, get() returns null and the call goes through the overload that logs onion
        // progress instead.
        switch (updateMethod.method) {
            case 1:
                assert updateMethod.endpoints != null;
                call = prepare(updateMethod.endpoints, updateMethod.fileName, updateMethod.key);
                break;
            case 2:
                final OnionCallback onionCallback = updateMethod.onionCallback == null ? null
                        : updateMethod.onionCallback.get();
                call = onionCallback == null
                        ? prepare(updateMethod.fileName, updateMethod.key, updateMethod.sources)
                        : prepare(updateMethod.fileName, updateMethod.key, onionCallback, updateMethod.sources);
                break;
            // Neither UpdateMethod constructor produces this value; the current config is emitted
            // unchanged.
            default:
                call= Single.just(configWrapper.getConfig());
                break;
        }
        // The returned Single does nothing until it is subscribed, like the prepare overloads it
        // wraps.
        return call;
    }

    @NonNull
    public ConfigWrapper configWrapper() {
        // Throws rather than returning null, so callers that get the wrapper can rely on a
        // prepared config.
        if (configWrapper == null) {
            throw new IllegalStateException(ERR_NOT_PREPARED);
        }
        return configWrapper;
    }

    @NonNull
    public LineMobileHandle lineMobile() {
        // When configWrapper is null and a callback is registered, the callback gets the exception
        // and the handle is still built and returned. Otherwise GeneralUtils.requireNonNull
        // receives configWrapper together with the not-prepared exception. Every accessor below
        // repeats this check.
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        // The cached handle is reused while something else still holds it; an absent or cleared
        // reference gets a new handle bound to this provider.
        LineMobileHandle handle = lineMobile == null ? null : lineMobile.get();
        if (handle == null) {
            handle = new LineMobileHandle(this);
            lineMobile = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public LineFullHandle lineFull() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        LineFullHandle handle = lineFull == null ? null : lineFull.get();
        if (handle == null) {
            handle = new LineFullHandle(this);
            lineFull = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public AuthHandle auth() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        AuthHandle handle = auth == null ? null : auth.get();
        if (handle == null) {
            handle = new AuthHandle(this);
            auth = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public BetHandle bet() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        BetHandle handle = bet == null ? null : bet.get();
        if (handle == null) {
            handle = new BetHandle(this);
            bet = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public SuperexpressHandle superexpress() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        SuperexpressHandle handle = superexpress == null ? null : superexpress.get();
        if (handle == null) {
            handle = new SuperexpressHandle(this);
            superexpress = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public ResultsHandle results() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        ResultsHandle handle = results == null ? null : results.get();
        if (handle == null) {
            handle = new ResultsHandle(this);
            results = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public HistoryHandle history() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        HistoryHandle handle = history == null ? null : history.get();
        if (handle == null) {
            handle = new HistoryHandle(this);
            history = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public DepositHandle deposit() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        DepositHandle handle = deposit == null ? null : deposit.get();
        if (handle == null) {
            handle = new DepositHandle(this);
            deposit = new WeakReference<>(handle);
        }
        return handle;
    }

    /**
     * {@link CustomerSupportHandle} from this method uses a timestep of 31 days
     */
    public CustomerSupportHandle customerSupport(@NonNull @CustomerSupportHandle.Type String type) {
        // 31 days is 31 × 86,400 = 2,678,400 seconds, which the two-argument overload receives as
        // the timestep.
        return customerSupport(type, TimeUnit.SECONDS.convert(31, TimeUnit.DAYS));
    }

    public CustomerSupportHandle customerSupport(@NonNull @CustomerSupportHandle.Type String type,
                                                 long timestepSeconds) {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        // The type is checked after the prepared check, so on an unprepared provider the
        // not-prepared handling happens first.
        GeneralUtils.requireNonNull(type, new NullPointerException("type must not be null"));

        HashMap<String, WeakReference<CustomerSupportHandle>> handles =
                customerSupportByType == null ? null : customerSupportByType.get();
        if(handles == null) {
            handles = new HashMap<String, WeakReference<CustomerSupportHandle>>();
            customerSupportByType = new WeakReference<>(handles);
        }
        WeakReference<CustomerSupportHandle> handleRef = handles.get(type);
        CustomerSupportHandle handle = handleRef == null ? null : handleRef.get();
        // A cached handle is reused only when its timestep matches. For example, asking for the
        // same type with 60 instead of 2,678,400 builds a new handle and replaces the map entry,
        // so the earlier handle is no longer cached.
        if (handle == null || handle.getTimestepSeconds() != timestepSeconds) {
            handle = new CustomerSupportHandle(this, type, timestepSeconds);
            handles.put(type, new WeakReference<>(handle));
        }
        return handle;
    }

    @NonNull
    public SubscriptionHandle subscription() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        SubscriptionHandle handle = subscription == null ? null : subscription.get();
        if (handle == null) {
            handle = new SubscriptionHandle(this);
            subscription = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public FeaturesHandle features() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        FeaturesHandle handle = features == null ? null : features.get();
        if (handle == null) {
            handle = new FeaturesHandle(this);
            features = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public FlavorSpecificHandle flavorSpecific() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        FlavorSpecificHandle handle = flavorSpecific == null ? null : flavorSpecific.get();
        if (handle == null) {
            handle = new FlavorSpecificHandle(this);
            flavorSpecific = new WeakReference<>(handle);
        }
        return handle;
    }

    @NonNull
    public GenericHandle generic() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        GenericHandle handle = generic == null ? null : generic.get();
        if (handle == null) {
            handle = new GenericHandle(this);
            generic = new WeakReference<>(handle);
        }
        return handle;
    }

    // local and utility are made once by init and held strongly, unlike the weakly cached handles
    // above.
    @NonNull
    public Local local() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        return local;
    }

    @NonNull
    public Utility utility() {
        if (configWrapper == null && illegalApiHandleRetrievalCallback != null) {
            illegalApiHandleRetrievalCallback.onIllegalRetrieval(new IllegalStateException(ERR_NOT_PREPARED));
        } else {
            GeneralUtils.requireNonNull(configWrapper, new IllegalStateException(ERR_NOT_PREPARED));
        }
        return utility;
    }

    @NonNull
    OkHttpClient.Builder httpClientBuilder() {
        return NetworkUtils.createClientBuilder(
                deviceInfoModule, logger, httpLoggingLevel, userAgent,
                oldConfig == null ? 0L : oldConfig.getRequestTimeout(),
                allowUnsafeRequests
        );
    }


    // Collects settings for a provider. context, deviceInfo and auth are required; the other
    // setters are optional, and build fills defaults for those left unset.
    public static class Builder {
        private Context context;
        private DeviceInfoModule deviceInfoModule;
        private AuthModule authModule;
        private FonLogger logger;
        private HttpLoggingInterceptor.Level httpLoggingLevel;
        private SignModule signModule;
        private Config oldConfig;
        private IllegalApiHandleRetrievalCallback illegalApiHandleRetrievalCallback;
        private String userAgent;
        private FallbackEndpointsModule fallbackEndpointsModule;
        /**
         * Stays false unless allowUnsafeRequests is called.
         */
        private boolean allowUnsafeRequests = false;
        private SessionInfoModule sessionInfoModule;
        private CredentialsModule credentialsModule;

        public Builder context (@NonNull Context context){
            this.context = context;
            return this;
        }

        /**
         * User agent passed to the HTTP client builder
         */
        public Builder userAgent(@NonNull String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * Previous working config; its request timeout is used for the HTTP client
         */
        public Builder withConfig(@Nullable Config oldConfig) {
            this.oldConfig = oldConfig;
            return this;
        }

        public Builder deviceInfo(@NonNull DeviceInfoModule deviceInfoModule){
            this.deviceInfoModule = deviceInfoModule;
            return this;
        }

        public Builder auth(@NonNull AuthModule authModule){
            this.authModule = authModule;
            return this;
        }

        public Builder logger(@NonNull FonLogger logger){
            this.logger = logger;
            return this;
        }

        public Builder httpLoggingLevel(@NonNull HttpLoggingInterceptor.Level logLevel) {
            this.httpLoggingLevel = logLevel;
            return this;
        }

        public Builder signer(@NonNull SignModule signModule) {
            this.signModule = signModule;
            return this;
        }

        public Builder illegalApiHandleRetrievalCallback(
                @NonNull IllegalApiHandleRetrievalCallback illegalApiHandleRetrievalCallback) {
            this.illegalApiHandleRetrievalCallback = illegalApiHandleRetrievalCallback;
            return this;
        }

        public Builder fallbackEndpoints(@NonNull FallbackEndpointsModule fallbackEndpointsModule) {
            this.fallbackEndpointsModule = fallbackEndpointsModule;
            return this;
        }

        public Builder allowUnsafeRequests(boolean allowUnsafeRequests) {
            this.allowUnsafeRequests = allowUnsafeRequests;
            return this;
        }

        public Builder sessionInfoModule(@NonNull SessionInfoModule sessionInfoModule) {
            this.sessionInfoModule = sessionInfoModule;
            return this;
        }

        public Builder credentialsModule(@NonNull CredentialsModule credentialsModule) {
            this.credentialsModule = credentialsModule;
            return this;
        }

        public FonProvider build() {

            // The internal modules are made here, before the provider exists, and are given it
            // after construction below.
            if (sessionInfoModule == null) {
                sessionInfoModule = new InternalSessionInfoModule();
            }

            if (credentialsModule == null) {
                credentialsModule = new InternalCredentialsModule();
            }

            // requireNonNull gets a descriptive message from nullParamErrorMessage for each
            // required module. The logger, HTTP logging level and signer fall back to DummyLogger,
            // Level.NONE and SignIdentity.
            FonProvider provider = new FonProvider(
                    GeneralUtils.requireNonNull(
                            context, nullParamErrorMessage(Context.class, "context")),
                    userAgent,
                    GeneralUtils.requireNonNull(
                            deviceInfoModule, nullParamErrorMessage(
                                    DeviceInfoModule.class, "deviceInfo")),
                    GeneralUtils.requireNonNull(
                            authModule, nullParamErrorMessage(
                                    AuthModule.class, "authModule")),
                    logger == null ? new DummyLogger() : logger,
                    httpLoggingLevel == null ? HttpLoggingInterceptor.Level.NONE : httpLoggingLevel,
                    signModule == null ? new SignIdentity() : signModule,
                    allowUnsafeRequests,
                    oldConfig,
                    fallbackEndpointsModule,
                    illegalApiHandleRetrievalCallback,
                    sessionInfoModule,
                    credentialsModule);

            // Only the internal defaults get the back reference; modules supplied by the caller
            // are used as given. The internal ones read through local(), so they work only once
            // the provider is prepared.
            if (sessionInfoModule instanceof InternalSessionInfoModule) {
                ((InternalSessionInfoModule) sessionInfoModule).setProvider(provider);
            }
            if (credentialsModule instanceof InternalCredentialsModule) {
                ((InternalCredentialsModule) credentialsModule).setProvider(provider);
            }

            return provider;
        }

        /**
         * For context, this gives "Non-null android.content.Context must be provided with
         * com.meldalor.sdk.FonProvider.context()".
         */
        private String nullParamErrorMessage(Class clazz, String methodName) {
            return "Non-null " + clazz.getCanonicalName()
                    + " must be provided with " + FonProvider.class.getCanonicalName()
                    + "." + methodName + "()";
        }
    }

    // Default session module that reads session info from the provider's Local. api is set by
    // Builder.build right after the provider is created.
    private static class InternalSessionInfoModule implements SessionInfoModule {

        private FonProvider api;

        void setProvider(@NonNull FonProvider api){
            this.api = api;
        }

        @Nullable
        @Override
        public SessionInfo sessionInfo() {
            // Goes through local(), so it is subject to the same not-prepared check as the handle
            // accessors.
            return api.local().internalSessionInfo();
        }
    }

    // Default credentials module backed by the provider's Local, with api set by Builder.build.
    private static class InternalCredentialsModule implements CredentialsModule {

        private FonProvider api;

        void setProvider(@NonNull FonProvider api){
            this.api = api;
        }

        @Override
        public Credentials credentials() {
            // The values are read on each call to clientId or password rather than when
            // credentials() runs, so they follow later changes in Local.
            return new Credentials() {

                @Override
                public long clientId() {
                    return api.local().internalClientId();
                }

                @Override
                public String password() {
                    return api.local().internalPassword();
                }
            };
        }
    }
}
