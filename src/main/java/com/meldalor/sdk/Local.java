/*
 * Keeps SDK state in one private SharedPreferences file and in fields of this object: session,
 * password, client id, process ids, operations catalog, currency rates, bet change settings, last
 * bet time and deposit facilities. Save methods update the matching field where one exists and
 * then write the preference with apply(). Retrieve methods read the preference back and
 * deserialize JSON, falling back to a default. Session, password and last bet time load in the
 * constructor; other cached values load on first read. Catalog and rate saves are stamped with
 * api.ntpWrapper time, and a Config can be encrypted or decrypted as JSON.
 */
package com.meldalor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.auth.response.AuthInfo;
import com.elsaren.model.core.BetChangeSettings;
import com.meldalor.sdk.config.Config;
import com.meldalor.sdk.config.ConfigWrapper;
import com.meldalor.sdk.deposit.model.CurrencyRate;
import com.meldalor.sdk.deposit.response.FacilitiesResponse;
import com.meldalor.sdk.exception.NoAuthorizationInfoException;
import com.meldalor.sdk.history.model.OperationsCatalog;
import com.meldalor.sdk.util.EncryptionUtils;
import com.meldalor.sdk.util.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Loader and keeper for cached information
 */
public class Local {
	/**
	 * Single preferences file used by every read and write here; the key strings below are the
	 * stored names, so renaming any of them leaves earlier saved values unread.
	 */
	private static final String SHARED_PREFS = "FonSDK_Prefs";
	private static final String AUTH_SHARED_PREF = "Auth_Pref";
	private static final String CLIENT_ID_PREF = "ClientId_Pref";
	private static final String PASSWORD_PREF = "Password_Pref";
	private static final String PROCESS_IDS_PREF = "ProcessIds_Pref";
	private static final String LAST_SIGN_IN_TIMESTAMP_PREF = "LastSignInTimestamp_Pref";
	private static final String OPERATIONS_CATALOG_PREF = "OperationsCatalog_Pref";
	private static final String OPERATIONS_CATALOG_TIMESTAMP_PREF = "OperationsCatalogTimestamp_Pref";
	private static final String CURRENCY_RATES_PREF = "CurrencyRates_Pref";
	private static final String CURRENCY_RATES_TIMESTAMP_PREF = "CurrencyRatesTimestamp_Pref";
	private static final String BET_CHANGE_SETTINGS_PREF = "BetChangeSettings_Pref";
	private static final String LAST_BET_TIMESTAMP_PREF = "LastBetTimestamp_Pref";
	private static final String DEPOSIT_FACILITIES_PREF = "DepositFacilites_Pref";

	/**
	 * Supplies the Context for preferences, the credential and session modules behind the public
	 * getters, and the clock.
	 */
	@NonNull
	private final FonProvider api;
	/**
	 * Session as last saved or loaded here; the public sessionInfo() asks api.sessionInfoModule
	 * instead, so the two can differ.
	 */
	@Nullable
	SessionInfo sessionInfo;
	/**
	 * Loaded from preferences on first use by getProcessId or saveProcessId.
	 */
	@Nullable
	Map<String, String> processIds;
	@Nullable
	String password;
	/**
	 * Lazily loaded; null means either not read yet or nothing stored, so a missing catalog is
	 * reread from preferences on every call.
	 */
	@Nullable
	OperationsCatalog operationsCatalog;
	@Nullable
	Map<String, CurrencyRate> currencyRates;
	@Nullable
	BetChangeSettings betChangeSettings;
	/**
	 * 0 when no bet time was ever saved.
	 */
	long lastBetPlaced;

	/**
	 * Reads preferences right away, so api.context must already be usable when this is
	 * constructed.
	 */
	Local(@NonNull FonProvider api) {
		this.api = api;
		sessionInfo = retrieveAuthInfo();
		password = retrievePassword();
		lastBetPlaced = retrieveLastBetPlaced();
	}

	@NonNull
	public BetChangeSettings betChangeSettings() {
		// Falls back to BetChangeSettings.getDefault() when nothing is stored, so this never
		// returns null.
		if (betChangeSettings == null) betChangeSettings = retrieveChangeSettings();
		return betChangeSettings;
	}

	public long lastBetPlaced() {
		return lastBetPlaced;
	}

	@Nullable
	public FacilitiesResponse depositFacilities() {
		// Reads and deserializes the preference on every call; nothing is cached in a field.
		return retrieveDepositFacilities();
	}

	public long clientId() {
		// Comes from the credentials module, not from the value saved here; internalClientId reads
		// the saved one.
		return api.credentialsModule.credentials().clientId();
	}

	long clientIdOrFail() {
		final long clientId = clientId();
		// 0 counts as no client id, matching saveAuth, which removes the key for 0.
		if (clientId != 0) return clientId;
		throw new NoAuthorizationInfoException();
	}

	long internalClientId() {
		// 0 when saveAuth never ran or was given 0.
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(CLIENT_ID_PREF, 0L);
	}

	@Nullable
	public String password() {
		return api.credentialsModule.credentials().password();
	}

	@NonNull
	String passwordOrFail() {
		final String password = password();
		if (password != null) return password;
		throw new NoAuthorizationInfoException();
	}

	String internalPassword() {
		// Cached field set at construction or by saveAuth, not the credentials module's value.
		return password;
	}

	@Nullable
	public SessionInfo sessionInfo() {
		return api.sessionInfoModule.sessionInfo();
	}

	@NonNull
	SessionInfo sessionInfoOrFail() {
		final SessionInfo sessionInfo = sessionInfo();
		if (sessionInfo != null) return sessionInfo;
		throw new NoAuthorizationInfoException();
	}

	@Nullable
	SessionInfo internalSessionInfo() {
		return sessionInfo;
	}

	long lastSignInTimestamp() {
		// 0 until saveLastSignInTimestamp has been called.
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(LAST_SIGN_IN_TIMESTAMP_PREF, 0L);
	}

	@Nullable
	OperationsCatalog operationsCatalog() {
		if (operationsCatalog == null) operationsCatalog = retrieveOperationsCatalog();
		return operationsCatalog;
	}

	@Nullable
	Map<String, CurrencyRate> currencyRates() {
		if (currencyRates == null) currencyRates = retrieveCurrencyRates();
		return currencyRates;
	}

	long operationsCatalogTimestamp() {
		// -1 means no catalog save ever happened; saveOperationsCatalog writes the time even when
		// the catalog is null.
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(OPERATIONS_CATALOG_TIMESTAMP_PREF, -1L);
	}

	long currencyRatesTimestamp() {
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(CURRENCY_RATES_TIMESTAMP_PREF, -1L);
	}

	void saveAuth(@Nullable SessionInfo sessionInfo) {
		// Re-saves the credentials currently held by the credentials module together with the new
		// session.
		saveAuth(clientId(), password(), sessionInfo);
	}

	/**
	 * Client id and password go in one edit, then the session in a second; client id 0 or a null
	 * password removes the key instead of storing a value.
	 */
	void saveAuth(final long clientId, @Nullable String password, @Nullable SessionInfo sessionInfo) {
		this.password = password;

		final SharedPreferences.Editor editor = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
		if (clientId == 0L) editor.remove(CLIENT_ID_PREF);
		else editor.putLong(CLIENT_ID_PREF, clientId);

		if (password == null) editor.remove(PASSWORD_PREF);
		else editor.putString(PASSWORD_PREF, password);

		editor.apply();

		saveSessionInfo(sessionInfo);
	}

	void saveSessionInfo(@Nullable SessionInfo sessionInfo) {
		// The field is set before the asynchronous apply(), so internalSessionInfo sees the new
		// value immediately; null removes the stored session.
		this.sessionInfo = sessionInfo;
		final SharedPreferences.Editor editor = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
		if (sessionInfo == null) editor.remove(AUTH_SHARED_PREF);
		else editor.putString(AUTH_SHARED_PREF, JsonSerializer.serialize(sessionInfo));
		editor.apply();
	}

	void saveLastSignInTimestamp(long timestamp) {
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putLong(LAST_SIGN_IN_TIMESTAMP_PREF, timestamp)
				.apply();
	}

	void saveOperationsCatalog(@Nullable OperationsCatalog operationsCatalog) {
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(OPERATIONS_CATALOG_PREF, operationsCatalog == null ? null : JsonSerializer.serialize(operationsCatalog))
				.putLong(OPERATIONS_CATALOG_TIMESTAMP_PREF, currentTimeMillis())
				.apply();
	}

	void saveCurrencyRates(@Nullable Map<String, CurrencyRate> currencyRates) {
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(CURRENCY_RATES_PREF, currencyRates == null ? null : JsonSerializer.serialize(new HashMap<>(currencyRates)))
				.putLong(CURRENCY_RATES_TIMESTAMP_PREF, currentTimeMillis())
				.apply();
	}

	public void saveBetChangeSettings(@Nullable BetChangeSettings settings) {
		// Null becomes the default, so both the field and the stored JSON always hold settings.
		if (settings == null) settings = BetChangeSettings.getDefault();
		betChangeSettings = settings;
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(BET_CHANGE_SETTINGS_PREF, JsonSerializer.serialize(settings))
				.apply();
	}

	void saveLastBetPlaced(long timestamp) {
		lastBetPlaced = timestamp;
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putLong(LAST_BET_TIMESTAMP_PREF, timestamp)
				.apply();
	}

	/**
	 * No field is kept; depositFacilities deserializes this preference on each call.
	 */
	void saveDepositFacilities(@NonNull FacilitiesResponse response) {
		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(DEPOSIT_FACILITIES_PREF, JsonSerializer.serialize(response))
				.apply();
	}

	@Nullable
	String getProcessId(String processKey) {
		// retrieveProcessIds is given an empty HashMap as its fallback, so the map is loaded
		// before get runs.
		if (processIds == null) processIds = retrieveProcessIds();
		return processIds.get(processKey);
	}

	/**
	 * Null removes the key, otherwise the id is put; the whole map is then re-serialized, so
	 * saving ("a","1") and then ("a", null) stores an empty map.
	 */
	void saveProcessId(String processKey, @Nullable String processId) {
		if (processIds == null) processIds = retrieveProcessIds();

		if (processId == null) processIds.remove(processKey);
		else processIds.put(processKey, processId);

		api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
				.edit()
				.putString(PROCESS_IDS_PREF, JsonSerializer.serialize(processIds))
				.apply();
	}

	@NonNull
	private HashMap<String, String> retrieveProcessIds() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(PROCESS_IDS_PREF, null);
		// The anonymous TypeToken subclass keeps the generic HashMap<String, String> type for
		// deserialization.
		Type mapType = new TypeToken<HashMap<String, String>>(){}.getType();
		return JsonSerializer.deserialize(mapType, json, new HashMap<String, String>());
	}

	@Nullable
	private String retrievePassword() {
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(PASSWORD_PREF, null);
	}

	@Nullable
	private AuthInfo retrieveAuthInfo() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(AUTH_SHARED_PREF, null);
		// The AuthInfo read here is what the constructor stores in the sessionInfo field.
		return JsonSerializer.deserialize(AuthInfo.class, json, null);
	}

	@NonNull
	private BetChangeSettings retrieveChangeSettings() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(BET_CHANGE_SETTINGS_PREF, null);
		return JsonSerializer.deserialize(BetChangeSettings.class, json, BetChangeSettings.getDefault());
	}

	@Nullable
	private OperationsCatalog retrieveOperationsCatalog() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(OPERATIONS_CATALOG_PREF, null);
		return JsonSerializer.deserialize(OperationsCatalog.class, json, null);
	}

	@Nullable
	private Map<String, CurrencyRate> retrieveCurrencyRates() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(CURRENCY_RATES_PREF, null);
		Type mapType = new TypeToken<HashMap<String, CurrencyRate>>(){}.getType();
		return JsonSerializer.deserialize(mapType, json, null);
	}

	@Nullable
	private FacilitiesResponse retrieveDepositFacilities() {
		final String json = api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getString(DEPOSIT_FACILITIES_PREF, null);
		return JsonSerializer.deserialize(FacilitiesResponse.class, json, null);
	}

	private long retrieveLastBetPlaced() {
		return api.context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).getLong(LAST_BET_TIMESTAMP_PREF, 0L);
	}

	/**
	 * Catalog and rate timestamps use this clock; sign-in and last-bet times are passed in by the
	 * caller.
	 */
	public long currentTimeMillis() {
		return api.ntpWrapper.get();
	}

	public String encryptConfig(@NonNull Config config, @NonNull byte[] key)
			throws NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, NoSuchPaddingException, IllegalBlockSizeException {
		// Wraps the config in ConfigWrapper, serializes it to JSON and encrypts that string with
		// the given key; decryptConfig reverses these steps.
		final String rawConfig = JsonSerializer.serialize(new ConfigWrapper(config));
		return EncryptionUtils.encryptConfig(rawConfig, key);
	}

	public Config decryptConfig(@NonNull String encryptedRawConfig, @NonNull byte[] key)
			throws InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, NoSuchPaddingException {
		final String rawConfig = EncryptionUtils.decryptConfig(encryptedRawConfig, key);
		// Deserializes with a null fallback, then unwraps the Config from the ConfigWrapper.
		final ConfigWrapper configWrapper = JsonSerializer.deserialize(ConfigWrapper.class, rawConfig, null);
		return configWrapper.getConfig();
	}
}
