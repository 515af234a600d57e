/*
 * Turns a stream-provider answer into either a URL with a null error or a null URL with a
 * localized error message. wrap picks the parser by provider id: XML token for 2, JSON for 3.
 * Every other id is logged and reported as a loading error. Instances are immutable and are only
 * made through wrap.
 */
package com.elsaren.model.response;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.XMLUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StreamUrlResponse implements Serializable {
    private final String url;
    private final String error;

    /**
     * The stream is read here but not closed; the caller keeps ownership of it.
     */
    public static StreamUrlResponse wrap(int providerId, InputStream stream) {
        switch (providerId) {
            case 2: {
                // XML answer: <token status=".." url=".."/>
                Document document = XMLUtil.parse(stream);
                // Uses only the first token element. A failed parse or a missing tag leaves status
                // null, which falls through to the generic error.
                Element element = document == null ? null : (Element) document.getElementsByTagName("token").item(0);
                String status = element == null ? null : element.getAttribute("status");
                if ("0".equals(status)) {
                    // getAttribute returns an empty string, not null, when the url attribute is
                    // absent, so this can yield an empty URL.
                    return new StreamUrlResponse(element.getAttribute("url"), null);
                } else if ("-1".equals(status)) {
                    // Status "-1" gets the region message; any other status, including null, gets
                    // the generic loading error.
                    return new StreamUrlResponse(null, MeldalorApplication.getContext().getString(R.string.error_BroadcastUnavailableInRegion));
                } else {
                    return new StreamUrlResponse(null, MeldalorApplication.getContext().getString(R.string.error_BroadcastLoadingError));
                }
            }
            case 3: {
                // JSON answer carrying an "hlsUrl" field
                Scanner scanner = new Scanner(stream).useDelimiter("\\A");
                String data = scanner.hasNext() ? scanner.next() : "";
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.has("hlsUrl")) {
                        return new StreamUrlResponse(jsonObject.getString("hlsUrl"), null);
                    } else {
                        return new StreamUrlResponse(null, MeldalorApplication.getContext().getString(R.string.error_BroadcastLoadingError));
                    }
                } catch (JSONException e) {
                    return new StreamUrlResponse(null, MeldalorApplication.getContext().getString(R.string.error_BroadcastLoadingError));
                }
            }
            default:
                // Unknown ids are logged but not thrown, so the caller still gets an error
                // response.
                DeviceInfoUtils.logException(new Exception("Unknown provider id: " + providerId));
                return new StreamUrlResponse(null, MeldalorApplication.getContext().getString(R.string.error_BroadcastLoadingError));
        }
    }

    private StreamUrlResponse(String url, String error) {
        this.url = url;
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public String getError() {
        return error;
    }
}
