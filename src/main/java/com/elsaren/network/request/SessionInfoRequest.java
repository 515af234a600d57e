/*
 * Requests session information from JSAgentApi for an Auth. The constructor builds the Body at
 * once, so device details are captured when the request is created. loadDataFromNetwork then sends
 * that body to info without signing it. Body extends the common JS agent body with optional device
 * and location fields, which are filled only when extras are requested.
 */
package com.elsaren.network.request;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.network.JSAgentApi;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.LocationWatcher;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class SessionInfoRequest extends RetrofitSpiceRequest<SessionLoginResponse, JSAgentApi> {
    private final Body body;
    private final boolean withExtras;

    public SessionInfoRequest(@NonNull Auth auth, boolean withExtras) {
        super(SessionLoginResponse.class, JSAgentApi.class);
        this.body = new Body(auth, withExtras);
        this.withExtras = withExtras;
    }

    public SessionInfoRequest(@NonNull Auth auth) {
        // The one-argument form always collects the extra device fields.
        this(auth, true);
    }

    @Override
    public SessionLoginResponse loadDataFromNetwork() throws Exception {
        return getService().info(body);
    }

    public static class Body extends BaseJsAgentRequestBody {
        private String locale;
        private String appVersion;
        private Integer sdkVersion;
        private String deviceManufacturer;
        private String deviceModel;
        private String ipAddress;
        private Double lat;
        private Double lon;
        private Boolean rooted;
        private String carrier;

        /**
         * Marked transient so serializers that honour the modifier, such as Gson by default, leave
         * the Auth out of the body; it is kept only for sign.
         */
        private final transient Auth auth;

        public Body(@NonNull Auth auth, boolean withExtras) {
            super(auth);
            this.auth = auth;
            // Values are read in this order inside one try, so the first exception stops
            // collection. For example, if carrierName throws, locale, rooted and appVersion keep
            // their values while every later field stays null. The exception is only logged, so
            // construction still succeeds.
            if (withExtras) {
                try {
                    Context context = MeldalorApplication.getContext();
                    locale = DeviceInfoUtils.LANG_ISO2;
                    rooted = DeviceInfoUtils.isDeviceRooted();
                    appVersion = DeviceInfoUtils.appVersion(context);
                    carrier = DeviceInfoUtils.carrierName(context);
                    sdkVersion = DeviceInfoUtils.sdkVersion();
                    deviceManufacturer = DeviceInfoUtils.manufacturer();
                    deviceModel = DeviceInfoUtils.model();
                    ipAddress = DeviceInfoUtils.internalIp(context);
                    Location location = LocationWatcher.getLastKnownLocation();
                    // With no last known location, lat and lon stay null.
                    if (location != null) {
                        lat = location.getLatitude();
                        lon = location.getLongitude();
                    }
                } catch (Exception e) {
                    DeviceInfoUtils.logException(e);
                }
            }
        }

        @Override
        public Body sign() {
            // Delegates to Signer with the stored Auth; info in this class sends the body without
            // calling it.
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}
