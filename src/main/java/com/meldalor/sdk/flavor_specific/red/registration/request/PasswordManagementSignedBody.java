/*
 * Extends the password management body with the session's client id and fsid entries, and lets the
 * body be signed with a key derived from the new password. The random value and the signature are
 * kept as ordinary map entries, so once set they are sent along with the other keys.
 */
package com.meldalor.sdk.flavor_specific.red.registration.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.FonLogger;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.flavor_specific.red.registration.model.PasswordManagementFormData;
import com.meldalor.sdk.util.Signer;
import com.meldalor.sdk.util.signing.Signable;

@SuppressWarnings("unused")
public class PasswordManagementSignedBody extends PasswordManagementBody implements Signable<PasswordManagementSignedBody> {
	/**
	 * Being transient, these two fields are left out of Java serialization of the body; only map
	 * entries carry request data.
	 */
	protected final transient SignModule signModule;
	protected final transient String password;

	private static final String KEY_RANDOM = "random";
	private static final String KEY_SIGN = "sign";

	public PasswordManagementSignedBody(@Nullable String processId, @Nullable PasswordManagementFormData formData, @NonNull DeviceInfoModule deviceInfoModule, @NonNull FonLogger logger, @NonNull SignModule signModule, @NonNull SessionInfo sessionInfo, @NonNull String newPassword) {
		super(processId, formData, deviceInfoModule, logger);
		put("clientId", sessionInfo.getClientId());
		put("fsid", sessionInfo.getFsid());
		this.signModule = signModule;
		this.password = newPassword;
	}

	/**
	 * Reads back the entry written by setRandom; the cast expects a String under that key.
	 */
	@Override
	public String getRandom() {
		return (String) get(KEY_RANDOM);
	}

	@Override
	public void setRandom(String random) {
		put(KEY_RANDOM, random);
	}

	@Override
	public String getSign() {
		return (String) get(KEY_SIGN);
	}

	@Override
	public void setSign(String sign) {
		put(KEY_SIGN, sign);
	}

	/**
	 * Hands this body to Signer together with the new password as transformed by the sign module,
	 * and returns what Signer produces.
	 */
	@Override
	public PasswordManagementSignedBody sign() {
		return Signer.sign(this, signModule.transformKey(password));
	}
}
