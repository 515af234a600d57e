/*
 * Loads the whole catalog from TabletLineApi with no parameters; the request carries no state, so
 * every instance makes the same call.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.js.JsCatalogResponse;
import com.elsaren.network.TabletLineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TabletCatalogRequest extends RetrofitSpiceRequest<JsCatalogResponse, TabletLineApi> {
    public TabletCatalogRequest() {
        super(JsCatalogResponse.class, TabletLineApi.class);
    }

    @Override
    public JsCatalogResponse loadDataFromNetwork() throws Exception {
        return getService().getCatalog();
    }

}
