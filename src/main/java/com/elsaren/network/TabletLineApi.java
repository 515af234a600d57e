/*
 * GET calls for the line catalog and for line updates. getLine fills all three path segments, so
 * type "t", version 42 and lang "en" give /t/updatesFromVersion/42/en.
 */
package com.elsaren.network;

import com.elsaren.model.response.js.JsCatalogResponse;
import com.elsaren.model.response.js.JsLineResponse;

import retrofit.http.GET;
import retrofit.http.Path;

public interface TabletLineApi {
    @GET("/lineCatalog/noDeflateKab")
    JsCatalogResponse getCatalog();

    @GET("/{type}/updatesFromVersion/{version}/{lang}")
    JsLineResponse getLine(@Path("type") String responseType, @Path("version") long versionNumber, @Path("lang") String langCode);
}
