/*
 * Registers a coupon with the JS agent service under a request id and returns a
 * CouponRegistrationResponse. The Body carries the auth, the coupon and the request id. When
 * withExtras is set, it also carries platform and device details read at construction time. The
 * three-argument constructor turns the extras on, and loadDataFromNetwork sends the body as it was
 * built.
 */
package com.elsaren.network.request;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.bets.Coupon;
import com.elsaren.model.core.BaseJsAgentRequestBody;
import com.elsaren.model.core.BaseSignedRequestBody;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.CouponRegistrationResponse;
import com.elsaren.network.JSAgentApi;
import com.elsaren.util.DeviceInfoUtils;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class CouponRegistrationRequest extends RetrofitSpiceRequest<CouponRegistrationResponse, JSAgentApi> {
    private final Body body;
    private final boolean withExtras;

    public CouponRegistrationRequest(@NonNull Auth auth, @NonNull Coupon coupon, long requestId, boolean withExtras) {
        super(CouponRegistrationResponse.class, JSAgentApi.class);
        this.body = new Body(auth, coupon, requestId, withExtras);
        this.withExtras = withExtras;
    }

    /**
     * Defaults withExtras to true, so the body includes the platform and device details.
     */
    public CouponRegistrationRequest(@NonNull Auth auth, @NonNull Coupon coupon, long requestId) {
        this(auth, coupon, requestId, true);
    }

    @Override
    public CouponRegistrationResponse loadDataFromNetwork() throws Exception {
        return getService().registerCoupon(body);
    }

    public static class Body extends BaseJsAgentRequestBody {
        /**
         * transient keeps the auth out of the serialized body; it is held for sign().
         */
        private final transient Auth auth;
        private final Coupon coupon;
        private final long requestId;

        /**
         * These four fields stay null when withExtras is false, and any that had not yet been set
         * stay null when reading device info throws.
         */
        private String platform;
        private String appVersion;
        private String deviceManufacturer;
        private String deviceModel;

        public Body(@NonNull Auth auth, @NonNull Coupon coupon, long requestId, boolean withExtras) {
            super(auth);
            this.auth = auth;
            this.coupon = coupon;
            this.requestId = requestId;
            if (withExtras) {
                // Any exception while reading device info is logged and swallowed, so construction
                // still succeeds. Fields set before the failure keep their values: for example,
                // platform is already "android" if appVersion throws.
                try {
                    Context context = MeldalorApplication.getContext();
                    platform = "android";
                    appVersion = DeviceInfoUtils.appVersion(context);
                    deviceManufacturer = DeviceInfoUtils.manufacturer();
                    deviceModel = DeviceInfoUtils.model();
                } catch (Exception ex) {
                    DeviceInfoUtils.logException(ex);
                }
            }
        }

        @Override
        public Body sign() {
            return BaseSignedRequestBody.Signer.sign(this, auth);
        }
    }
}
