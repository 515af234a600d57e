/*
 * Logs a user in by client ID, phone number or email, and picks the login call from the shape of
 * the identifier. create builds a Body holding device details and the password as signing key,
 * sets exactly one identifier field and records the matching Type. The constructor is private, so
 * create is the only way to get an instance. When the request runs, loadDataFromNetwork signs the
 * body and calls the API method for the recorded type.
 */
package com.elsaren.network.tsupis;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Patterns;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.TsupisAuthApi;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LocationWatcher;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Request for log in using phone, email or client ID.
 */
public class LogInRequest extends RetrofitSpiceRequest<SessionLoginResponse, TsupisAuthApi> {

    /**
     * Plain int constants, one for each login method, which the type field and constructor
     * parameter are tagged with.
     */
    @interface Type {
        int BY_CLIENT_ID = 1;
        int BY_PHONE = 2;
        int BY_EMAIL = 3;
    }

    public static class Body extends BaseSignedRequestBody {

        /**
         * The password, kept only to sign the body. It is transient, so serializers that honour
         * the keyword, Gson by default among them, leave it out of the sent JSON.
         */
        private final transient String signingKey;
        private int sysId;
        private String locale;
        private Boolean rooted;
        private String appVersion;
        private String carrier;
        private Integer sdkVersion;
        private String deviceManufacturer;
        private String deviceModel;
        private String ipAddress;
        private Double lat;
        private Double lon;

        // WARNING: just one of the following must be set!
        private Long clientId;
        private String phoneNumber;
        private String mail;

        /**
         * Device details are collected on a best-effort basis. The first exception stops the
         * collection at that point and is only logged, so later fields stay null, while the
         * signing key and sysId are always set.
         */
        public Body(@NonNull String password) {
            signingKey = password;
            sysId = 4;

            try {
                final Context ctx = MeldalorApplication.getContext();
                locale = DeviceInfoUtils.LANG_ISO2;
                rooted = DeviceInfoUtils.isDeviceRooted();
                appVersion = DeviceInfoUtils.appVersion(ctx);
                carrier = DeviceInfoUtils.carrierName(ctx);
                sdkVersion = DeviceInfoUtils.sdkVersion();
                deviceManufacturer = DeviceInfoUtils.manufacturer();
                deviceModel = DeviceInfoUtils.model();
                ipAddress = DeviceInfoUtils.internalIp(ctx);

                final Location lastKnownLocation = LocationWatcher.getLastKnownLocation();
                // Coordinates are sent only when a last known location exists; otherwise lat and
                // lon stay null.
                if (lastKnownLocation != null) {
                    lat = lastKnownLocation.getLatitude();
                    lon = lastKnownLocation.getLongitude();
                }
            } catch (Exception e) {
                //never mind this bullshit
                DeviceInfoUtils.logException(e);
            }
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, signingKey);
        }
    }

    final @Type int type;
    final Body body;

    /**
     * Creates an instance of {@link LogInRequest}. The type of request is determined by the format of {@code id}.
     *
     * @param id         one of client ID, phone, email
     * @param password   password
     * @return instance of {@link LogInRequest} or {@code null} if type is not defined
     */
    public static @Nullable LogInRequest create(@NonNull String id, @NonNull String password) {
        final Body body = new Body(password);
        final LogInRequest request;
        // The checks run in this order. A plus followed only by digits, e.g. "+79991234567", is a
        // phone. Digits only, e.g. "12345", is a client ID and becomes 12345L. Anything else is
        // tested as an email. An empty string or "abc" matches nothing and yields null.
        if (id.matches("\\+[0-9]+")) {
            // it's phone
            body.phoneNumber = id;
            request = new LogInRequest(Type.BY_PHONE, body);
        } else if (id.matches("[0-9]+")){
            // it's client ID
            body.clientId = Long.parseLong(id);
            request = new LogInRequest(Type.BY_CLIENT_ID, body);
        } else if (Patterns.EMAIL_ADDRESS.matcher(id).matches()){
            // it's email
            body.mail = id;
            request = new LogInRequest(Type.BY_EMAIL, body);
        } else {
            // type undetermined
            request = null;
        }
        return request;
    }

    private LogInRequest(@Type int type, Body body) {
        super(SessionLoginResponse.class, TsupisAuthApi.class);
        this.type = type;
        this.body = body;
    }

    @Override
    public SessionLoginResponse loadDataFromNetwork() throws Exception {
        final SessionLoginResponse response;
        // create only ever records one of the three types, so requests built through it never
        // reach the null default.
        switch (type) {
            case Type.BY_CLIENT_ID: response = getService().loginById(body.sign());                   break;
            case Type.BY_PHONE:     response = getService().loginByPhone(body.sign());                break;
            case Type.BY_EMAIL:     response = getService().loginByMail(body.sign());                 break;
                default:                response = null;
        }
        return response;
    }
}
