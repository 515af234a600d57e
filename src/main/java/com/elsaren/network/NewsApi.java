/*
 * Declares one GET for the latest news, starting from the given announce id.
 */
package com.elsaren.network;

import com.elsaren.model.response.NewsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface NewsApi {
    @GET("/news/latest")
    NewsResponse getNews(@Query("from") Long fromAnnounceId);
}
