/*
 * Holds the signed-in account's state as fields mirrored from SharedPreferences: credentials,
 * session id, balance, currency and rate, minimum bets, bet and user settings, and registration
 * data. Writers either put values and then call load() to re-read every field, or set one field
 * and persist it directly. Doubles are stored as raw long bits because the preferences have no
 * double type. The registration form is read lazily. Logout removes the account keys, re-reads the
 * state and clears payment and bet-history data held by the application.
 */
package com.elsaren.util;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.model.core.MinBet;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.core.UserState;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.profile.general.Form;
import com.elsaren.model.response.SessionLoginResponse;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.auth.response.AuthInfo;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.apache.commons.lang3.RandomStringUtils;

public class AuthManager {
    private static final String DEFAULT_CURRENCY = "rub";

    private final SharedPreferences prefs;
    private final Gson gson;

    /**
     * Mirrors of preference values, all refreshed together by load(). clientCode is 0 and password
     * is null when no credentials are stored.
     */
    private Long clientCode;
    private String password;
    private String fsid;
    private String name;
    private Double balance;
    private String currency;
    private double currencyRate;
    private Long lastSaved;
    private Long lastBetPlaced;
    private boolean retainSession;
    private String deviceId;
    private SessionLoginResponse.Attributes restrictions;

    private MinBet minBet;
    private BetChangeSettings betChangeSettings;
    private UserSettings userSettings;
    private UserState userState;

    private String registrationRefcode;

    private Form registrationForm;
    private String formVersion;

    public AuthManager(SharedPreferences prefs) {
        this.prefs = prefs;
        this.gson = new Gson();

        load();
    }

    /**
     * Reloads after writing so that getAuth() returns the new credentials at once.
     */
    public void saveCredentials(Long clientCode, String password) {
        prefs.edit()
                .putLong("MeldalorClientCode", clientCode)
                .putString("MeldalorPassword", password)
                .apply();
        load();
    }

    /**
     * Stores a login result: the session id, account name, balance, currency and rate, and the
     * minimum stakes scaled by the rate, then reloads every field. A null response is logged and
     * changes nothing.
     */
    public void saveSessionResponse(SessionInfo response) {
        if (response == null) {
            DeviceInfoUtils.logException(new IllegalStateException("SessionLoginResponse is null"));
            return;
        }

        // A missing currency block counts as rate 1, so amounts stay unscaled.
        double rate = response.getCurrencyInfo() == null ? 1 : response.getCurrencyInfo().getRate();
        SharedPreferences.Editor editor = prefs.edit();
        // An empty fsid leaves the previously stored one in place.
        if (!TextUtils.isEmpty(response.getFsid())) {
            editor.putString("MeldalorFsid", response.getFsid());
        }

        // The fast bet sum is reset only for a newly created session and only while the user has
        // not edited the bet settings. It becomes 30 divided by the rate, so rate 2 gives 15. This
        // write is applied separately from the editor below.
        if (!betChangeSettings.isEdited() && (response instanceof SessionLoginResponse && ((SessionLoginResponse) response).isSessionCreated() || response instanceof AuthInfo && ((AuthInfo) response).isSessionCreated())) {
            betChangeSettings.setFastBetSum(30d / rate);
            setBetChangeSettings(betChangeSettings);
        }

        // Each minimum is a base amount divided by the rate. With rate 0.5 the single minimum is
        // 30 / 0.5 = 60 and the win minimum is 5 / 0.5 = 10. The timestamp saved here is what
        // AuthSessionUpdater compares to throttle re-logins.
        editor
                .putString("MeldalorAccountName", response.getClientInfo().getName())
                .putLong("MeldalorBalance", Double.doubleToRawLongBits(response.getSaldo()))
                .putString("MeldalorBalanceCurrency", response.getCurrencyInfo() == null ? DEFAULT_CURRENCY : response.getCurrencyInfo().getCurrency())
                .putLong("MeldalorCurrencyRate", Double.doubleToRawLongBits(rate))
                .putLong("MeldalorMinSingle", Double.doubleToRawLongBits(30d / rate))
                .putLong("MeldalorMinExpress", Double.doubleToRawLongBits(20d / rate))
                .putLong("MeldalorMinSystem", Double.doubleToRawLongBits(50d / rate))
                .putLong("MeldalorMinVariant", Double.doubleToRawLongBits(50d / rate))
                .putLong("MeldalorMinToto", Double.doubleToRawLongBits(50d / rate))
                .putLong("MeldalorMinWin", Double.doubleToRawLongBits(5d / rate))
                .putString("MeldalorAttributes", gson.toJson(response.getAttributes()))
                .putLong("MeldalorLastSaved", System.currentTimeMillis())
                .apply();
        // Reloading replaces every field, including betChangeSettings, with what the preferences
        // now hold.
        load();
    }

    /**
     * Updates the fields and preferences without a reload, and unlike saveSessionResponse it
     * leaves the rate and minimums untouched.
     */
    public void saveBalance(Double balance, String currency) {
        this.balance = balance;
        this.currency = currency;
        prefs.edit()
                .putLong("MeldalorBalance", Double.doubleToRawLongBits(balance))
                .putString("MeldalorBalanceCurrency", currency)
                .apply();
    }

    public void saveRegistrationForm(String formVersion, Form form) {
        this.formVersion = formVersion;
        this.registrationForm = form;
        prefs.edit()
                .putString("MeldalorRegistrationFormVersion", formVersion)
                .putString("MeldalorRegistrationForm", gson.toJson(form))
                .apply();
    }

    public void saveRefcode(String refcode) {
        this.registrationRefcode = refcode;
        prefs.edit()
                .putString("RegistrationRefcode", refcode)
                .apply();
    }

    public void setRetainSession(boolean retainSession) {
        this.retainSession = retainSession;
        prefs.edit().putBoolean("MeldalorRetainSession", retainSession).apply();
    }

    public boolean getRetainSession() {
        return retainSession;
    }

    /**
     * Null exactly when no password is stored, which callers treat as signed out.
     */
    public Auth getAuth() {
        return password == null ? null : new Auth(clientCode, password);
    }

    public String getName() {
        return name;
    }

    public String getFsid() {
        return fsid;
    }

    public Double getBalance() {
        return balance;
    }

    public String getRefcode() {
        return registrationRefcode;
    }

    public String getCurrency() {
        return currency == null ? DEFAULT_CURRENCY : currency;
    }

    public double getCurrencyRate() {
        return currencyRate;
    }

    public MinBet getMinBet() {
        return minBet;
    }

    public BetChangeSettings getBetChangeSettings() {
        return betChangeSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public UserState getUserState() {
        return userState;
    }

    /**
     * load() does not read the form or its version. Both are read from the preferences on first
     * request.
     */
    public String getFormVersion() {
        if (formVersion == null) {
            loadRegistrationForm();
        }
        return formVersion;
    }

    public Form getRegistrationForm() {
        if (registrationForm == null) {
            loadRegistrationForm();
        }
        return registrationForm;
    }

    public SessionLoginResponse.Attributes getRestrictions() {
        return restrictions;
    }

    public Long getLastSaved() {
        return lastSaved;
    }

    public Long getLastBetPlaced() {
        return lastBetPlaced;
    }

    /**
     * Resolution order is the platform ANDROID_ID, then a stored id, then a new random
     * 16-character alphanumeric id that is persisted. The "A5-" prefix is added only to the cached
     * field, so the stored value never carries it. Once set, the field is non-empty, so the result
     * is computed once per instance.
     */
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(MeldalorApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = prefs.getString("MeldalorDeviceId", null);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = RandomStringUtils.randomAlphanumeric(16);
                    prefs.edit().putString("MeldalorDeviceId", deviceId).apply();
                }
            }

            deviceId = "A5-" + deviceId;
        }
        return deviceId;
    }

    public void setBetChangeSettings(BetChangeSettings betChangeSettings) {
        this.betChangeSettings = betChangeSettings;
        prefs.edit().putString("BetChangesSettings", gson.toJson(betChangeSettings)).apply();
    }

    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
        prefs.edit().putString("UserSettings", gson.toJson(userSettings)).apply();
    }

    public void setUserState(UserState userState) {
        this.userState = userState;
        prefs.edit().putString("UserState", gson.toJson(userState)).apply();
    }

    public void setLastBetPlaced(Long lastBetPlaced) {
        this.lastBetPlaced = lastBetPlaced;
        prefs.edit().putLong("MeldalorLastBetPlaced", lastBetPlaced).apply();
    }

    /**
     * Unless the user edited them, the fast bet sum returns to the unscaled 30.
     */
    public void logout() {
        if (!betChangeSettings.isEdited()) {
            betChangeSettings.setFastBetSum(30d);
            setBetChangeSettings(betChangeSettings);
        }

        // Only the account keys are removed. The fsid, name, rate, last-saved and last-bet times,
        // retain flag and refcode stay stored.
        prefs.edit()
                .remove("MeldalorClientCode")
                .remove("MeldalorPassword")
                .remove("MeldalorBalanceCurrency")
                .remove("MeldalorBalance")
                .remove("MeldalorMinSingle")
                .remove("MeldalorMinExpress")
                .remove("MeldalorMinSystem")
                .remove("MeldalorMinVariant")
                .remove("MeldalorMinToto")
                .remove("MeldalorMinWin")
                .remove("MeldalorAttributes")
                .apply();
        // After the reload, getAuth() returns null because the password key is gone, and the
        // currency falls back to the default.
        load();

        MeldalorApplication.getPaymentManager().erase();

        // clear bet history on logout
        if (MeldalorApplication.getBetHistoryManager() != null) {
            MeldalorApplication.getBetHistoryManager().clear();
        }

        // load() only builds minBet when the minimum keys exist, so without this line the previous
        // account's minimums would remain.
        minBet = null;
    }

    private void load() {
        clientCode = prefs.getLong("MeldalorClientCode", 0);
        password = prefs.getString("MeldalorPassword", null);
        fsid = prefs.getString("MeldalorFsid", null);
        name = prefs.getString("MeldalorAccountName", null);
        // An absent balance reads as bits 0, which is 0.0.
        balance = Double.longBitsToDouble(prefs.getLong("MeldalorBalance", 0));
        currency = prefs.getString("MeldalorBalanceCurrency", DEFAULT_CURRENCY);
        // the rate is stored as raw double bits, so the default must be the bits of 1.0
        currencyRate = Double.longBitsToDouble(prefs.getLong("MeldalorCurrencyRate", Double.doubleToRawLongBits(1d)));
        lastSaved = prefs.getLong("MeldalorLastSaved", 0);
        lastBetPlaced = prefs.getLong("MeldalorLastBetPlaced", 0);
        retainSession = prefs.getBoolean("MeldalorRetainSession", false);
        // Gson yields null for an empty string, so restrictions stay null until a session response
        // has been saved.
        restrictions = gson.fromJson(prefs.getString("MeldalorAttributes", ""), SessionLoginResponse.Attributes.class);
        registrationRefcode = prefs.getString("RegistrationRefcode", null);

        // A client code of 0 means none is stored, so the analytics user property is set only for
        // a real account.
        if (clientCode != 0) {
            FirebaseAnalytics.getInstance(MeldalorApplication.getContext()).setUserProperty("cid", String.valueOf(clientCode));
        }

        // The single-minimum key stands for the whole group, since saveSessionResponse writes all
        // six together.
        if (prefs.contains("MeldalorMinSingle")) {
            minBet = new MinBet();
            minBet.setMinSingle(Double.longBitsToDouble(prefs.getLong("MeldalorMinSingle", 0)));
            minBet.setMinExpress(Double.longBitsToDouble(prefs.getLong("MeldalorMinExpress", 0)));
            minBet.setMinSystem(Double.longBitsToDouble(prefs.getLong("MeldalorMinSystem", 0)));
            minBet.setMinVariant(Double.longBitsToDouble(prefs.getLong("MeldalorMinVariant", 0)));
            minBet.setMinToto(Double.longBitsToDouble(prefs.getLong("MeldalorMinToto", 0)));
            minBet.setMinWin(Double.longBitsToDouble(prefs.getLong("MeldalorMinWin", 0)));
        }

        // For these three settings, a missing or unparsable value is replaced with the default
        // through its setter. The setter also writes the default back, so the next load parses it.
        try {
            betChangeSettings = gson.fromJson(prefs.getString("BetChangesSettings", ""), BetChangeSettings.class);
            if (betChangeSettings == null) {
                setBetChangeSettings(BetChangeSettings.getDefault());
            }
        } catch (Exception e) {
            setBetChangeSettings(BetChangeSettings.getDefault());
        }

        try {
            userSettings = gson.fromJson(prefs.getString("UserSettings", ""), UserSettings.class);
            if (userSettings == null) {
                setUserSettings(UserSettings.getDefault());
            }
        } catch (Exception e) {
            setUserSettings(UserSettings.getDefault());
        }

        try {
            userState = gson.fromJson(prefs.getString("UserState", ""), UserState.class);
            if (userState == null) {
                setUserState(UserState.getDefault());
            }
        } catch (Exception e) {
            setUserState(UserState.getDefault());
        }
    }

    /**
     * Leaves the form null when nothing is stored. The version then stays null too, so each getter
     * call reads the preferences again.
     */
    private void loadRegistrationForm() {
        formVersion = prefs.getString("MeldalorRegistrationFormVersion", null);
        registrationForm = gson.fromJson(prefs.getString("MeldalorRegistrationForm", ""), Form.class);
    }
}
