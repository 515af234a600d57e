/*
 * Removes the user's toto autobet as a whole and returns the API's TotoAutobetResponse. It sends
 * only the Auth, which is read from the application's auth manager when the request runs.
 */
package com.elsaren.network.request.toto_autobet;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.TotoAutobetApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TotoAutobetDeleteRequest extends RetrofitSpiceRequest<TotoAutobetResponse, TotoAutobetApi> {

    public TotoAutobetDeleteRequest() {
        super(TotoAutobetResponse.class, TotoAutobetApi.class);
    }

    @Override
    public TotoAutobetResponse loadDataFromNetwork() throws Exception {
        return getService().removeAutobet(MeldalorApplication.getAuthManager().getAuth());
    }
}
