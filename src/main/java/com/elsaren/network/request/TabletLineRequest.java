/*
 * Fetches a line snapshot from TabletLineApi for a line type, version and language, forwarding the
 * three fields unchanged to getLine.
 */
package com.elsaren.network.request;

import com.elsaren.model.response.js.JsLineResponse;
import com.elsaren.network.TabletLineApi;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class TabletLineRequest extends RetrofitSpiceRequest<JsLineResponse, TabletLineApi> {

    /**
     * The no-argument constructor keeps these defaults, so it requests the "live" line at version
     * 0 in "ru".
     */
    private String lineType = "live";
    private long version = 0;
    private String lang = "ru";

    public TabletLineRequest() {
        super(JsLineResponse.class, TabletLineApi.class);
    }

    public TabletLineRequest(String lineType, long version, String lang) {
        super(JsLineResponse.class, TabletLineApi.class);
        this.lineType = lineType;
        this.version = version;
        this.lang = lang;
    }

    @Override
    public JsLineResponse loadDataFromNetwork() throws Exception {
        return getService().getLine(lineType, version, lang);
    }

}
