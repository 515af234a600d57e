/*
 * Checks a set of selected bets with the line service. Each bet becomes a CouponQuote made of its
 * event id, quote id and line type. Callers go through forBets, and the resulting Body is sent as
 * is to checkCoupon.
 */
package com.elsaren.network.request;

import android.support.annotation.NonNull;

import com.elsaren.model.bets.Bet;
import com.elsaren.model.response.CouponCheckResponse;
import com.elsaren.network.LineApi;
import com.elsaren.util.DeviceInfoUtils;
import com.meldalor.sdk.bet.model.CouponQuote;
import com.meldalor.sdk.line.model.LineType;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CouponCheckRequest extends RetrofitSpiceRequest<CouponCheckResponse, LineApi> {

    private final Body body;

    public static CouponCheckRequest forBets(@NonNull Set<Bet> bets) {
        return new CouponCheckRequest(Body.forBets(bets));
    }

    private CouponCheckRequest(Body body) {
        super(CouponCheckResponse.class, LineApi.class);
        this.body = body;
    }

    @Override
    public CouponCheckResponse loadDataFromNetwork() throws Exception {
        return getService().checkCoupon(body);
    }

    public static class Body implements Serializable {

        /**
         * Set from the device language constant when the body is created, and included in every
         * body.
         */
        private final String lang = DeviceInfoUtils.LANG_ISO3;
        /**
         * The list is sent under the JSON key "factors".
         */
        @SerializedName("factors")
        private List<CouponQuote> quotes;

        public static Body forBets(@NonNull Set<Bet> bets) {
            Body body = new Body();
            body.quotes = new ArrayList<>();

            // One quote is added per bet. An empty set gives an empty factors list, and the quote
            // order follows the set's iteration order.
            for (Bet bet : bets) {
                CouponQuote quote = new CouponQuote();
                quote.setEventId(bet.getEvent().getId());
                quote.setQuoteId(bet.getQuote().getId());
                // The bet's line type is converted through LineType.byJsonMobile before it is
                // stored on the quote.
                quote.setLineType(LineType.byJsonMobile(bet.getLineType()));
                body.quotes.add(quote);
            }

            return body;
        }
    }
}
