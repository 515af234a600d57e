/*
 * Fetches the user's current toto autobet as a TotoAutobetResponse. Its only input is the Auth
 * taken from the application's auth manager at execution time, so the request keeps no state of
 * its own.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.TotoAutobetApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TotoAutobetInfoRequest extends RetrofitSpiceRequest<TotoAutobetResponse, TotoAutobetApi> {

    public TotoAutobetInfoRequest() {
        super(TotoAutobetResponse.class, TotoAutobetApi.class);
    }

    @Override
    public TotoAutobetResponse loadDataFromNetwork() throws Exception {
        return getService().getAutobet(MeldalorApplication.getAuthManager().getAuth());
    }
}
