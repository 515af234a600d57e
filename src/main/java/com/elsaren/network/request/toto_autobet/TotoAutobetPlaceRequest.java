/*
 * Sends the user's autobet settings to the toto autobet API. The TotoAutobetInfo passed in is kept
 * as it is and is only flattened into a Body, together with the current Auth, when
 * loadDataFromNetwork runs.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.TotoAutobetApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TotoAutobetPlaceRequest extends RetrofitSpiceRequest<TotoAutobetResponse, TotoAutobetApi> {

    /**
     * Read at execution time, so edits made to this object after construction but before the
     * request runs are sent. A null value fails with a NullPointerException inside the Body
     * constructor.
     */
    private final UserSettings.TotoAutobetInfo info;

    public TotoAutobetPlaceRequest(UserSettings.TotoAutobetInfo info) {
        super(TotoAutobetResponse.class, TotoAutobetApi.class);
        this.info = info;
    }

    @Override
    public TotoAutobetResponse loadDataFromNetwork() throws Exception {
        return getService().placeAutobet(new Body(MeldalorApplication.getAuthManager().getAuth(), info));
    }

    public static class Body {

        private final Auth auth;
        private final boolean autoBetEnabled;
        private final double sum;
        private final int betCount;

        /**
         * Copies the on flag, the sum and the bet count out of info, so the body carries plain
         * values rather than the settings object.
         */
        public Body(Auth auth, UserSettings.TotoAutobetInfo info) {
            this.auth = auth;
            this.autoBetEnabled = info.isOn();
            this.sum = info.getSum();
            this.betCount = info.getBetsCount();
        }
    }
}
