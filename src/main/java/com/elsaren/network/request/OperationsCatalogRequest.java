/*
 * Fetches the operations catalog from HistoryApi; it takes no parameters and no auth, so every
 * instance makes the same call.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.OperationsCatalog;
import com.elsaren.network.HistoryApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class OperationsCatalogRequest extends RetrofitSpiceRequest<OperationsCatalog, HistoryApi> {

    public OperationsCatalogRequest() {
        super(OperationsCatalog.class, HistoryApi.class);
    }

    @Override
    public OperationsCatalog loadDataFromNetwork() throws Exception {
        return getService().getOperationsCatalogResponse();
    }

}
