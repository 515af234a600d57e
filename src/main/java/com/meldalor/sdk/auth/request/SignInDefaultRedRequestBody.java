/*
 * Sign-in request body that accepts a client number, a phone number with a leading plus, or an
 * email address as the username. It stores the username in the matching field and records which
 * kind it was. Device and session details are copied in at construction. sign() uses a key derived
 * from the password.
 */
package com.meldalor.sdk.auth.request;

import android.support.annotation.Nullable;
import android.util.Patterns;

import com.meldalor.sdk.DeviceInfoModule;
import com.meldalor.sdk.SessionInfo;
import com.meldalor.sdk.SignModule;
import com.meldalor.sdk.core.request.BaseSignedRequestBody;
import com.meldalor.sdk.util.Signer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SignInDefaultRedRequestBody extends BaseSignedRequestBody {

    /**
     * Type has source-only retention, so its constants are plain ints at runtime and are returned
     * by getType().
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int BY_CLIENT_ID = 1, BY_PHONE = 2, BY_EMAIL = 3;
    }

    /**
     * The transient fields only drive signing and type reporting; they are not serialized with the
     * body.
     */
    protected final transient String password;
    protected final transient int type;
    protected final transient SignModule signModule;
    protected int sysId;
    protected Long clientId;
    protected String mail;
    protected String phoneNumber;
    protected String fsid;
    protected String lang;
    protected Boolean rooted;
    protected String appVersion;
    protected String ipAddress;
    protected Double lat;
    protected Double lon;
    protected String carrier;
    protected Integer sdkVersion;
    protected String deviceManufacturer;
    protected String deviceModel;


    public SignInDefaultRedRequestBody(String username,
                                       String password,
                                       DeviceInfoModule deviceInfoModule,
                                       @Nullable SessionInfo sessionInfo,
                                       SignModule signModule) {
        this.password = password;
        this.sysId = 4;
        this.signModule = signModule;
        if (sessionInfo != null) {
            this.fsid = sessionInfo.getFsid();
        }
        if (username.matches("\\+[0-9]+")) {
            this.phoneNumber = username;
            this.type = Type.BY_PHONE;
        } else if (username.matches("[0-9]+")) {
            this.clientId = Long.parseLong(username);
            this.type = Type.BY_CLIENT_ID;
        } else if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            this.mail = username;
            this.type = Type.BY_EMAIL;
        } else {
            throw new IllegalArgumentException("Pattern not recognized: " + username);
        }
        this.lang = deviceInfoModule.locale_ISO2();
        this.rooted = deviceInfoModule.isRooted();
        this.appVersion = deviceInfoModule.appVersionName();
        this.ipAddress = deviceInfoModule.ipAddress();
        this.lat = deviceInfoModule.latitude();
        this.lon = deviceInfoModule.longitude();
        this.carrier = deviceInfoModule.carrier();
        this.sdkVersion = deviceInfoModule.sdkVersion();
        this.deviceManufacturer = deviceInfoModule.deviceManufacturer();
        this.deviceModel = deviceInfoModule.deviceModel();
    }

    /**
     * Returns one of the Type constants, as decided by the username pattern in the constructor.
     */
    public int getType() {
        return type;
    }

    @Override
    public SignInDefaultRedRequestBody sign() {
        return Signer.sign(this, signModule.transformKey(password));
    }

}
