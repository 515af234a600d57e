/*
 * Asks the toto autobet API to remove one coupon, identified by the id given at construction. The
 * Auth is read from the application's auth manager only when the request runs, not when it is
 * created, so it reflects the session at execution time.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.TotoAutobetApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TotoAutobetCouponDeleteRequest extends RetrofitSpiceRequest<TotoAutobetResponse, TotoAutobetApi> {

    private final String couponId;

    public TotoAutobetCouponDeleteRequest(String couponId) {
        super(TotoAutobetResponse.class, TotoAutobetApi.class);
        this.couponId = couponId;
    }

    public String getCouponId() {
        return couponId;
    }

    @Override
    public TotoAutobetResponse loadDataFromNetwork() throws Exception {
        return getService().removeAutobetCoupon(MeldalorApplication.getAuthManager().getAuth(), couponId);
    }
}
