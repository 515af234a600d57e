/*
 * Groups per-flavor password management handles behind two weakly cached factories, Blue and Red,
 * all built from one FonProvider. Each getter reuses the instance still held by its weak cache, or
 * else creates and caches a new one. Repeated calls therefore return the same object only while
 * some caller keeps it. Blue's three getters return separate concrete handles under one abstract
 * type. Red's four getters share one handle class configured by a path, and they register the
 * caller's flow callback on every call.
 */
package com.meldalor.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.flavor_specific.red.registration.callback.ProcessFlowCallback;

import java.lang.ref.WeakReference;

public class FlavorSpecificHandle {

	private final FonProvider api;

	/**
	 * These are cleared once nothing else holds the Red or Blue object. The getters then rebuild
	 * it, and the new object starts with empty sub-handle caches.
	 */
	@Nullable private WeakReference<Red> red;
	@Nullable private WeakReference<Blue> blue;

	FlavorSpecificHandle(FonProvider api) {
		this.api = api;
	}

	@NonNull
	public Blue blue() {
		Blue handle = blue == null ? null : blue.get();
		if (handle == null) {
			handle = new Blue(api);
			blue = new WeakReference<>(handle);
		}
		return handle;
	}

	@NonNull
	public Red red() {
		Red handle = red == null ? null : red.get();
		if (handle == null) {
			handle = new Red(api);
			red = new WeakReference<>(handle);
		}
		return handle;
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
		 * Typed as the abstract base, so callers see one API for registration, password change and
		 * password restore.
		 */
		@NonNull
		public AbstractBluePasswordManagementHandle registration() {
			BlueRegistrationHandle handle = registration == null ? null : registration.get();
			if (handle == null) {
				handle = new BlueRegistrationHandle(api);
				registration = new WeakReference<>(handle);
			}
			return handle;
		}

		@NonNull
		public AbstractBluePasswordManagementHandle passwordChange() {
			BlueChangePasswordHandle handle = passwordChange == null ? null : passwordChange.get();
			if (handle == null) {
				handle = new BlueChangePasswordHandle(api);
				passwordChange = new WeakReference<>(handle);
			}
			return handle;
		}

		@NonNull
		public AbstractBluePasswordManagementHandle passwordRestore() {
			BlueRestorePasswordHandle handle = passwordRestore == null ? null : passwordRestore.get();
			if (handle == null) {
				handle = new BlueRestorePasswordHandle(api);
				passwordRestore = new WeakReference<>(handle);
			}
			return handle;
		}
	}

	public static class Red {

		private final FonProvider api;

		/**
		 * Each of these four caches holds the same handle class. Only the path given at creation
		 * tells their instances apart.
		 */
		@Nullable private WeakReference<RedPasswordManagementHandle> registrationViaQiwi;
		@Nullable private WeakReference<RedPasswordManagementHandle> registrationViaMeldalorCard;
		@Nullable private WeakReference<RedPasswordManagementHandle> passwordChange;
		@Nullable private WeakReference<RedPasswordManagementHandle> passwordRestore;

		Red(FonProvider api) {
			this.api = api;
		}

		@NonNull
		public RedPasswordManagementHandle registrationViaQiwi(@NonNull ProcessFlowCallback flowCallback) {
			// registerCallback is invoked on every call, including when a cached instance is
			// returned, so one handle can be given callbacks several times over its life.
			RedPasswordManagementHandle callback = registrationViaQiwi == null ? null : registrationViaQiwi.get();
			if (callback == null) {
				callback = new RedPasswordManagementHandle(api, "cps/registration/");
				registrationViaQiwi = new WeakReference<>(callback);
			}
			// Held in a local from the get or the creation on, so the instance cannot be collected
			// before the registration.
			callback.registerCallback(flowCallback);
			return callback;
		}

		@NonNull
		public RedPasswordManagementHandle registrationViaMeldalorCard(@NonNull ProcessFlowCallback flowCallback) {
			RedPasswordManagementHandle callback = registrationViaMeldalorCard == null ? null : registrationViaMeldalorCard.get();
			if (callback == null) {
				// Uses the "cps/registrationV2/" path and its own cache, so the two registration
				// flows never share an instance.
				callback = new RedPasswordManagementHandle(api, "cps/registrationV2/");
				registrationViaMeldalorCard = new WeakReference<>(callback);
			}
			callback.registerCallback(flowCallback);
			return callback;

		}

		@NonNull
		public RedPasswordManagementHandle passwordChange(@NonNull ProcessFlowCallback flowCallback) {
			RedPasswordManagementHandle callback = passwordChange == null ? null : passwordChange.get();
			if (callback == null) {
				callback = new RedPasswordManagementHandle(api, "client/changePassword");
				passwordChange = new WeakReference<>(callback);
			}
			callback.registerCallback(flowCallback);
			return callback;
		}

		@NonNull
		public RedPasswordManagementHandle passwordRestore(@NonNull ProcessFlowCallback flowCallback) {
			RedPasswordManagementHandle callback = passwordRestore == null ? null : passwordRestore.get();
			if (callback == null) {
				callback = new RedPasswordManagementHandle(api, "client/restorePassword/");
				passwordRestore = new WeakReference<>(callback);
			}
			callback.registerCallback(flowCallback);
			return callback;
		}
	}
}
