/*
 * Performs one HTTP GET or POST with OkHttp and returns the body either as an object deserialised
 * by Gson or as a decoded Bitmap. Callers set up an instance through the nested Builder, then call
 * getFromJson or getAsBitmap. Both go through getResponse, which builds the URL, puts values into
 * the query for GET or into a JSON body for POST, runs the call synchronously and keeps the
 * Response in a field so later calls reuse it.
 */
package com.elsaren.network.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Map;

import okio.BufferedSink;

public class GenericHttpRequest {

    private static final boolean LOGGING_ON = false;

    private static final String LOG_TAG = GenericHttpRequest.class.getSimpleName();

    /**
     * Shared by instances and MapWrapper; complex map key serialization writes maps with
     * non-string keys as arrays of key/value pairs instead of using key.toString().
     */
    private static final Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();

    private OkHttpClient client;
    private RequestMethod requestMethod;
    private URL url;
    private String userAgent;
    private Map<String, Object> values;
    /**
     * Null until getResponse first succeeds; after that it holds the executed response for this
     * instance.
     */
    private Response response;

    /**
     * Reads the whole body as a string and lets Gson map it to type; T is inferred where the
     * method is called, so a type that does not match T only fails when the result is used.
     */
    public <T> T getFromJson(Type type) throws IOException {
        Response response = getResponse();
        String jsonResponse = response.body().string();

        return gson.fromJson(jsonResponse, type);
    }

    /**
     * Decodes the body stream straight into a Bitmap and then closes the body; BitmapFactory
     * returns null, rather than throwing, for bytes that are not an image.
     */
    public Bitmap getAsBitmap() throws IOException {
        Response response = getResponse();
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        response.body().close();
        return bitmap;
    }

    // The response is executed once and cached for subsequent reads
    private Response getResponse() throws IOException {
        if (response != null) {
            return response;
        }

        // Only scheme, host, path and port are taken from url; an empty path, as from a URL with
        // nothing after the host, becomes / because encodedPath needs a leading slash.
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(url.getProtocol())
                .host(url.getHost()).encodedPath(url.getPath().isEmpty() ? "/" : url.getPath());

        // URL.getPort returns -1 when no port was written, and then the scheme's default port
        // applies.
        if (url.getPort() > 0) {
            builder.port(url.getPort());
        }

        Request.Builder requestBuilder = new Request.Builder();
        // values must be non-null for both methods, and for GET every value must be non-null
        // because toString is called on it; a GET with key page and value 3 adds ?page=3.
        switch (requestMethod) {
            case POST:
                requestBuilder.post(new MapWrapper(values));
                break;
            case GET:
                for (Map.Entry<String, Object> value : values.entrySet()) {
                    builder.addQueryParameter(value.getKey(), value.getValue().toString());
                }
                requestBuilder.get();
                break;
        }
        Request request = requestBuilder
                .url(new URL(builder.build().toString()))
                .addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent())
                .build();

        // Runs on the calling thread; an IOException propagates before the field is set, so a
        // later call tries again.
        Response response = client.newCall(request).execute();
        this.response = response;

        return response;
    }

    public enum RequestMethod {
        GET, POST
    }

    /**
     * The map is serialised only in writeTo, so its contents at send time are what goes into the
     * body.
     */
    private static class MapWrapper extends RequestBody {
        final Map<String, Object> map;

        public MapWrapper(Map<String, Object> map) {
            this.map = map;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json; charset=utf-8");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            sink.writeUtf8(toJson());
        }

        private String toJson() {
            return gson.toJson(map, new TypeToken<Map<String, Object>>() {}.getType());
        }
    }

    public static class Builder {
        private OkHttpClient client;
        private URL url;
        private String userAgent;
        private Map<String, Object> values;
        private RequestMethod requestMethod;

        public Builder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder setValues(Map values) {
            this.values = values;
            return this;
        }

        public Builder setRequestMethod(RequestMethod requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        /**
         * client, url and requestMethod are copied without checks, so a missing one only fails
         * when getResponse runs; a null user agent falls back to the device default.
         */
        public GenericHttpRequest build() {
            GenericHttpRequest instance = new GenericHttpRequest();
            instance.client = client;
            instance.url = url;
            instance.values = values;
            instance.requestMethod = requestMethod;
            instance.userAgent = userAgent != null ? userAgent : DeviceInfoUtils.getDefaultUserAgent();
            return instance;
        }
    }
}
