package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.flavor_specific.red.registration.callback.ProcessFlowCallback;

import java.lang.ref.WeakReference;

/**
 * Lazily builds the Red and Blue handle sets, caching each one behind a weak reference.
 */
public class FlavorSpecificHandle {

	private final FonProvider api;

	@Nullable private WeakReference<Red> red;
	@Nullable private WeakReference<Blue> blue;

	FlavorSpecificHandle(FonProvider api) {
		this.api = api;
	}

	@NonNull
	public Blue blue() {
		if (blue == null || blue.get() == null) {
			blue = new WeakReference<>(new Blue(api));
		}
		return blue.get();
	}

	@NonNull
	public Red red() {
		if (red == null || red.get() == null) {
			red = new WeakReference<>(new Red(api));
		}
		return red.get();
	}

	public static class Blue {

		private final FonProvider api;

		@Nullable private WeakReference<BlueRegistrationHandle> registration;
		@Nullable private WeakReference<BlueChangePasswordHandle> passwordChange;
		@Nullable private WeakReference<BlueRestorePasswordHandle> passwordRestore;

		Blue(FonProvider api) {
			this.api = api;
		}

		/**
		 * Each getter returns the shared abstract type, so callers cannot tell registration,
		 * change and restore apart by type.
		 */
		@NonNull
		public AbstractBluePasswordManagementHandle registration() {
			if (registration == null || registration.get() == null) {
				registration = new WeakReference<>(new BlueRegistrationHandle(api));
			}
			return registration.get();
		}

		@NonNull
		public AbstractBluePasswordManagementHandle passwordChange() {
			if (passwordChange == null || passwordChange.get() == null) {
				passwordChange = new WeakReference<>(new BlueChangePasswordHandle(api));
			}
			return passwordChange.get();
		}

		@NonNull
		public AbstractBluePasswordManagementHandle passwordRestore() {
			if (passwordRestore == null || passwordRestore.get() == null) {
				passwordRestore = new WeakReference<>(new BlueRestorePasswordHandle(api));
			}
			return passwordRestore.get();
		}
	}

	/**
	 * Every handle here is a RedPasswordManagementHandle that differs only in the endpoint path it
	 * is built with.
	 */
	public static class Red {

		private final FonProvider api;

		@Nullable private WeakReference<RedPasswordManagementHandle> registrationViaQiwi;
		@Nullable private WeakReference<RedPasswordManagementHandle> registrationViaMeldalorCard;
		@Nullable private WeakReference<RedPasswordManagementHandle> passwordChange;
		@Nullable private WeakReference<RedPasswordManagementHandle> passwordRestore;

		Red(FonProvider api) {
			this.api = api;
		}

		/**
		 * The callback is registered on every call, even when the cached handle is reused.
		 * Repeated calls with different callbacks all reach the same instance.
		 */
		@NonNull
		public RedPasswordManagementHandle registrationViaQiwi(@NonNull ProcessFlowCallback flowCallback) {
			if (registrationViaQiwi == null || registrationViaQiwi.get() == null) {
				registrationViaQiwi = new WeakReference<>(new RedPasswordManagementHandle(api, "cps/registration/"));
			}
			// Held in a local so the instance cannot be collected between the get and the
			// registration.
			RedPasswordManagementHandle callback = registrationViaQiwi.get();
			callback.registerCallback(flowCallback);
			return callback;
		}

		@NonNull
		public RedPasswordManagementHandle registrationViaMeldalorCard(@NonNull ProcessFlowCallback flowCallback) {
			if (registrationViaMeldalorCard == null || registrationViaMeldalorCard.get() == null) {
				registrationViaMeldalorCard = new WeakReference<>(new RedPasswordManagementHandle(api, "cps/registrationV2/"));
			}
			RedPasswordManagementHandle callback = registrationViaMeldalorCard.get();
			callback.registerCallback(flowCallback);
			return callback;

		}

		@NonNull
		public RedPasswordManagementHandle passwordChange(@NonNull ProcessFlowCallback flowCallback) {
			if (passwordChange == null || passwordChange.get() == null) {
				passwordChange = new WeakReference<>(new RedPasswordManagementHandle(api, "client/changePassword"));
			}
			RedPasswordManagementHandle callback = passwordChange.get();
			callback.registerCallback(flowCallback);
			return callback;
		}

		@NonNull
		public RedPasswordManagementHandle passwordRestore(@NonNull ProcessFlowCallback flowCallback) {
			if (passwordRestore == null || passwordRestore.get() == null) {
				passwordRestore = new WeakReference<>(new RedPasswordManagementHandle(api, "client/restorePassword/"));
			}
			RedPasswordManagementHandle callback = passwordRestore.get();
			callback.registerCallback(flowCallback);
			return callback;
		}
	}
}
