/*
 * Loads news from NewsApi, starting from a given from value.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.NewsResponse;
import com.elsaren.network.NewsApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class NewsRequest extends RetrofitSpiceRequest<NewsResponse, NewsApi> {

    private final long from;

    public NewsRequest(long from) {
        super(NewsResponse.class, NewsApi.class);
        this.from = from;
    }

    @Override
    public NewsResponse loadDataFromNetwork() throws Exception {
        // A from of zero is passed as null, so the service gets null rather than 0.
        return getService().getNews(from == 0 ? null : from);
    }

}
