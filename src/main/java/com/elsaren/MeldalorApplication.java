/*
 * Sets up the whole app when the process starts, then hands out single shared instances of its
 * managers through static getters. onCreate turns on crash reporting and Flurry, builds the SDK
 * provider, and creates each manager on its own private preference file. The provider's auth
 * callback and its session and credential modules read authManager only when they are called. That
 * is why it works to build the provider before the managers are assigned, as long as the SDK makes
 * no call before onCreate ends. After setup it registers the push token, starts the update check
 * and the autobet service, and logs out unless the session is set to be kept.
 */
package com.elsaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.elsaren.model.profile.Auth;
import com.elsaren.network.FileDownloadManager;
import com.elsaren.ui.activity.UnsupportedVersionActivity;
import com.elsaren.util.ApiManager;
import com.elsaren.util.AuthManager;
import com.elsaren.util.AutobetService;
import com.elsaren.util.BetHistoryManager;
import com.elsaren.util.Cart;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.elsaren.util.PaymentManager;
import com.elsaren.util.QuotesFilterManager;
import com.elsaren.util.StatsManager;
import com.elsaren.util.SubscriptionManager;
import com.elsaren.util.host_fetch.HostCatalog;
import com.elsaren.util.push.FcmManager;
import com.elsaren.util.ready_bet.ReadyBetHelper;
import com.elsaren.util.updater.UpdateManager;
import com.elsaren.util.updater.UpdateService;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.meldalor.sdk.AuthHandle;
import com.meldalor.sdk.AuthModule;
import com.meldalor.sdk.Credentials;
import com.meldalor.sdk.CredentialsModule;
import com.meldalor.sdk.FonProvider;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SessionInfoModule;
import com.squareup.leakcanary.RefWatcher;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Extends MultiDexApplication and also installs MultiDex itself in attachBaseContext, so the
 * secondary dex files are loaded before any other startup code runs.
 */
public class MeldalorApplication extends MultiDexApplication {

    private static AuthManager authManager;
    private static ApiManager apiManager;
    private static Cart cart;
    private static Cart trackerCart;
    private static Cart autobetCart;
    private static PaymentManager paymentManager;
    private static SubscriptionManager subscriptionManager;
    private static ReadyBetHelper readyBetHelper;
    /**
     * Starts at Long.MAX_VALUE, the largest long, until setTimeFilterValue replaces it.
     */
    private static long timeFilterValue = Long.MAX_VALUE;
    private static FcmManager fcmManager;

    /**
     * Untyped holder that one component sets and another reads. As a static field it lasts only as
     * long as the process.
     */
    public static Object getExchangeData() {
        return exchangeData;
    }

    public static void setExchangeData(Object exchangeData) {
        MeldalorApplication.exchangeData = exchangeData;
    }

    @Nullable
    private static BetHistoryManager betHistoryManager;

    private static Context context;
    private static StatsManager statsManager;
    private static UpdateManager updateManager;
    private static Object exchangeData;
    private static HostCatalog hostCatalog;
    private static QuotesFilterManager quotesFilterManager;
    private static FileDownloadManager downloadManager;

    /**
     * Built once in onCreate. The auth callback also reads it back to fetch the local session
     * after sign-in.
     */
    private static FonProvider provider;

    /**
     * onCreate sets this to true, so it reads true after each process start until a caller clears
     * it through setProfileRefreshRequired.
     */
    private static boolean profileRefreshRequired;

    private static RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must come after super.attachBaseContext, because MultiDex needs the base context to find
        // and load the extra dex files.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Crash reporting and analytics start first, so failures in the rest of onCreate are
        // reported. The Flurry key comes from a string resource.
        enableCrashlytics(this);
        enableFlurry(this, getString(R.string.key_flurry));


        CurrencyUtils.initialize(this);
        // The Application object is stored, not an Activity, so holding it in a static field keeps
        // no screen alive.
        context = this;


        // RxJava 2 treats errors with no subscriber to receive them as fatal when no global
        // handler is set. This handler logs them through DeviceInfoUtils instead.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                DeviceInfoUtils.logException(throwable);
            }
        });

        // On sign-in it copies the SDK's local SessionInfo into authManager, and on sign-out it
        // calls authManager.logout. Both provider and authManager are assigned later in onCreate,
        // so neither callback may run before then.
        AuthModule.Callback authCallback = new AuthModule.Callback() {
            @Override
            public void onSignedIn() {
                SessionInfo sessionInfo = provider.local().sessionInfo();
                authManager.saveSessionResponse(sessionInfo);
            }

            @Override
            public void onSignedOut() {
                authManager.logout();
            }
        };

        // The auth handle and the signer depend on the same check. When appTsupisVersion() is true
        // it uses RedDefault with SignSHA512, and when false it uses BlueDefault with
        // SignIdentity. HTTP logging is turned off.
        provider = new FonProvider.Builder()
            .context(context)
            .userAgent(DeviceInfoUtils.getDefaultUserAgent())
            .allowUnsafeRequests(true)
            .deviceInfo(new FonProvider.DummyDeviceInfo() {
                @Override public String locale_ISO2() {
                    return DeviceInfoUtils.LANG_ISO2;
                }
                @Override public String locale_ISO3() {
                    return DeviceInfoUtils.LANG_ISO3;
                }
            })
            .auth(DeviceInfoUtils.appTsupisVersion() ? new AuthHandle.RedDefault(authCallback) : new AuthHandle.BlueDefault(authCallback))
            .logger(new FonProvider.DefaultLogger())
            .httpLoggingLevel(HttpLoggingInterceptor.Level.NONE)
            .signer(DeviceInfoUtils.appTsupisVersion() ? new FonProvider.SignSHA512() : new FonProvider.SignIdentity())
            .sessionInfoModule(new SessionInfoModule() {

                // Each call returns a new SessionInfo whose getters read authManager at the moment
                // they are called. The provider therefore sees login, logout and balance changes
                // without being rebuilt.
                @Nullable
                @Override
                public SessionInfo sessionInfo() {
                    return new SessionInfo() {

                        @Override
                        public long getClientId() {
                            Auth auth = authManager.getAuth();
                            // With no stored Auth this returns 0 as the client id, instead of
                            // throwing.
                            return auth == null ? 0 : auth.getClientCode();
                        }

                        @Nullable
                        @Override
                        public String getFsid() {
                            return authManager.getFsid();
                        }

                        @Nullable
                        @Override
                        public Attributes getAttributes() {
                            return authManager.getRestrictions();
                        }

                        @Nullable
                        @Override
                        public CurrencyInfo getCurrencyInfo() {
                            // The currency code and rate are read again on every getter call, so a
                            // later currency change shows up right away.
                            return new CurrencyInfo() {
                                @Override public String getCurrency() {
                                    return authManager.getCurrency();
                                }
                                @Override public double getRate() {
                                    return authManager.getCurrencyRate();
                                }
                            };
                        }

                        @Nullable
                        @Override
                        public ClientInfo getClientInfo() {
                            return new ClientInfo() {
                                @Override public String getName() {
                                    return authManager.getName();
                                }
                                @Override public String getGender() {
                                    // Gender is always reported as null, and the limit group below
                                    // is always 0.
                                    return null;
                                }
                            };
                        }

                        @Override
                        public double getSaldo() {
                            return authManager.getBalance();
                        }

                        @Override
                        public int getLimitGroup() {
                            return 0;
                        }

                        @Override
                        public boolean hasRestrictions() {
                            // Returns false when getAttributes() gives null, that is, when
                            // authManager holds no restrictions.
                            Attributes attributes = getAttributes();
                            return attributes != null && attributes.hasRestrictions();
                        }

                        @Nullable
                        @Override
                        public String getLang() {
                            return DeviceInfoUtils.LANG_ISO2;
                        }
                    };
                }
            })
            .credentialsModule(new CredentialsModule() {
                @Override
                public Credentials credentials() {
                    // Credentials are also read live from the stored Auth. With no Auth the client
                    // id is 0 and the password is null.
                    return new Credentials() {

                        @Override
                        public long clientId() {
                            Auth auth = authManager.getAuth();
                            return auth == null ? 0 : auth.getClientCode();
                        }

                        @Override
                        public String password() {
                            Auth auth = authManager.getAuth();
                            return auth == null ? null : auth.getPassword();
                        }
                    };
                }
            })
            .build();

        // Each manager gets its own private SharedPreferences file. These file names are where
        // data is stored, so renaming one makes the saved data for it disappear.
        authManager = new AuthManager(getSharedPreferences("MeldalorAuthSharedPreferences", MODE_PRIVATE));
        cart = new Cart(getSharedPreferences("MeldalorCartSharedPreferencesPrimary", MODE_PRIVATE));
        trackerCart = new Cart(getSharedPreferences("MeldalorCartSharedPreferencesSecondary", MODE_PRIVATE));
        autobetCart = new Cart(getSharedPreferences("MeldalorCartAutobetSharedPreferences", MODE_PRIVATE));
        paymentManager = new PaymentManager(getSharedPreferences("MeldalorPaymentSharedPreferences", MODE_PRIVATE));
        subscriptionManager = new SubscriptionManager(context);
        fcmManager = new FcmManager(getSharedPreferences("MeldalorPushMessagingSharedPreferences", MODE_PRIVATE));
        statsManager = new StatsManager(getSharedPreferences("MeldalorStatsSharedPreferences", Context.MODE_PRIVATE));
        updateManager = new UpdateManager(context);
        apiManager = new ApiManager(getSharedPreferences("MeldalorTestApiSharedPreferences", MODE_PRIVATE));
        hostCatalog = new HostCatalog(getSharedPreferences("HostCatalogSharedPreferences", MODE_PRIVATE));
        quotesFilterManager = new QuotesFilterManager(getSharedPreferences("SKQuotesFilterSharedPreferences", MODE_PRIVATE));
        readyBetHelper = new ReadyBetHelper(getSharedPreferences("READY_BET_SHARED_PREFERENCES", MODE_PRIVATE));
        betHistoryManager = new BetHistoryManager(getSharedPreferences("MeldalorBetsHistory", MODE_PRIVATE));

        // Set on every cold start, so the profile is reloaded once per process.
        profileRefreshRequired = true;

        // Makes the next news load skip any cached result at startup.
        authManager.getUserSettings().setForceNewsFetch(true);

        // These calls go after the managers are created because registerGcmToken and
        // logoutIfSessionNotRetained read authManager. The token is registered before the logout
        // check runs.
        registerGcmToken();
        checkForUpdate();
        // The autobet cart's polling (it reschedules itself while the cart holds bets).
        startService(new Intent(this, AutobetService.class));
        logoutIfSessionNotRetained();

        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                DeviceInfoUtils.logException(throwable);
            }
        });
    }

    /**
     * Fabric.with starts the Crashlytics kit for this context.
     */
    public static void enableCrashlytics(Context context) {
        Crashlytics crashlyticsKit = new Crashlytics.Builder().build();
        Fabric.with(context, crashlyticsKit);
    }

    public static void enableFlurry(Context context, String flurryKey) {
        // Starts the Flurry session with its log output turned on.
        new FlurryAgent.Builder().withLogEnabled(true).build(context, flurryKey);
    }

    /**
     * Needs an Activity because the conversion listener is registered with it, while tracking is
     * started on its Application.
     */
    public static void enableAppsflyer(Activity context, String devKey) {
        AppsFlyerLib.getInstance().startTracking(context.getApplication(), devKey);
        AppsFlyerLib.getInstance().registerConversionListener(context, new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Example: media_source "x" with af_sub1 "7" gives "x&subid=7". If af_sub1 is
                // missing, empty, or the text "null", the refcode stays "x".
                if (conversionData != null && conversionData.containsKey("media_source")) {
                    String refcode = conversionData.get("media_source");
                    if (refcode != null) {
                        String subid = conversionData.get("af_sub1");
                        if (subid != null && !subid.equals("") && !subid.equals("null")) {
                            refcode = refcode + "&subid=" + subid;
                        }
                        Log.i("Meldalor-AF", "Got install from referrer " + refcode);
                    }
                    // Runs whenever the media_source key is present, so a key whose value is null
                    // stores null.
                    getAuthManager().saveRefcode(refcode);
                }
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.i("Meldalor-AF", "Error getting conversion data " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {}
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.i("Meldalor-AF", "Error attribution failure " + errorMessage);
            }
        });
    }

    public static ReadyBetHelper getReadyBetHelper() {
        return readyBetHelper;
    }

    public static AuthManager getAuthManager() {
        return authManager;
    }

    public static Cart getCart() {
        return cart;
    }

    public static Cart getTrackerCart() {
        return trackerCart;
    }

    public static Cart getAutobetCart() {
        return autobetCart;
    }

    public static PaymentManager getPaymentManager() {
        return paymentManager;
    }

    public static SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public static long getTimeFilterValue() {
        return timeFilterValue;
    }

    /**
     * Synchronized, so only one thread writes the value at a time.
     */
    public static synchronized void setTimeFilterValue(long value) {
        timeFilterValue = value;
    }

    public static Context getContext() {
        return context;
    }

    public static FcmManager getFcmManager() {
        return fcmManager;
    }

    public static StatsManager getStatsManager() {
        return statsManager;
    }

    public static UpdateManager getUpdateManager() {
        return updateManager;
    }

    public static ApiManager getApiManager() {
        return apiManager;
    }

    @Nullable
    public static BetHistoryManager getBetHistoryManager() {
        return betHistoryManager;
    }

    public static HostCatalog getHostCatalog() {
        return hostCatalog;
    }

    public static QuotesFilterManager getQuotesFilterManager() {
        return quotesFilterManager;
    }

    /**
     * Created on the first call, not in onCreate. It needs context to be set already, otherwise
     * the call throws a NullPointerException.
     */
    public static FileDownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new FileDownloadManager(context.getSharedPreferences("MeldalorDownloadManagerSharedPreferences", Context.MODE_PRIVATE));
        }
        return downloadManager;
    }

    public static FonProvider getProvider() {
        return provider;
    }

    public static boolean isProfileRefreshRequired() {
        return profileRefreshRequired;
    }

    public static void setProfileRefreshRequired(boolean profileRefreshRequired) {
        MeldalorApplication.profileRefreshRequired = profileRefreshRequired;
    }

    /**
     * Does nothing unless the remote version info has a non-empty download URL. It posts
     * UnsupportedVersionEvent on the default EventBus and then opens the blocking screen.
     */
    public static void createUnsupportedVersionAlert() {
        if (updateManager.getRemoteVersionInfo() != null && !TextUtils.isEmpty(updateManager.getRemoteVersionInfo().getUrl())) {
            EventBus.getDefault().post(new UpdateManager.UnsupportedVersionEvent());

            Intent intent = new Intent(context, UnsupportedVersionActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the Application context, not an Activity,
            // starts this activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns the package's ApplicationInfo with its meta-data. If the lookup fails it returns
     * null and logs a nonfatal exception.
     */
    private ApplicationInfo fetchAppData() {
        ApplicationInfo ai = null;
        try {
            ai = getPackageManager().getApplicationInfo(
                getPackageName(),
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            DeviceInfoUtils.logException(new NonfatalException("Could not fetch app data"));
        }
        return ai;
    }

    private void checkForUpdate() {
        Intent intent = new Intent(this, UpdateService.class);
        // UpdateService decides what to do by this action string, so it must match the value the
        // service expects.
        intent.setAction("com.elsaren.util.updater.UpdateService.CHECK_FOR_UPDATE");
        startService(intent);
    }

    /**
     * Registers only when an Auth is stored and FCM is available on the device. The token is tied
     * to the user's client code.
     */
    private void registerGcmToken() {
        Auth auth = authManager.getAuth();
        if (auth != null && FcmManager.isAvailable(context)) {
            FcmManager.registerToken(context, auth.getClientCode());
        }
    }

    /**
     * If the user chose not to keep the session, each cold start clears the stored login.
     */
    private void logoutIfSessionNotRetained() {
        if (!authManager.getRetainSession()) {
            authManager.logout();
        }
    }
}
