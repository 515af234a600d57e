/*
 * Builds and runs HTTP calls to a payment backend as RoboSpice requests, and turns each reply into
 * a typed response object. A Builder resolves the URL from the request Type and merges client info
 * and claim flags into one parameter map. It then prepares an OkHttp request: a GET with query
 * parameters for external calls and ruble rates, a plain GET for operator icons, and otherwise a
 * POST carrying the map as a JSON body. loadDataFromNetwork executes that prebuilt request and
 * switches on the same Type to parse JSON, decode a bitmap or read a rates map. A single static
 * Gson instance both writes request bodies and parses replies.
 */
package com.elsaren.network.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.profile.PaymentFacility;
import com.elsaren.model.profile.general.Field;
import com.elsaren.model.profile.general.Form;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.BufferedSink;

public class PaymentRequest extends OkHttpSpiceRequest<PaymentRequest.BasePaymentResponse> {

    /**
     * The claim constants are distinct bits, so they can be OR-ed into Builder.setClaims; for
     * example CLAIM_MAIN | CLAIM_FORM = 9 produces the claims list ["main", "form"].
     */
    public static final int CLAIM_MAIN = 1;

    public static final int CLAIM_LIMITS = 2;

    public static final int CLAIM_PERSONAL_LIMITS = 4;

    public static final int CLAIM_FORM = 8;

    /**
     * Copied into the platform field of every ClientInfo, and from there into each request's
     * parameters.
     */
    private static final String PLATFORM = "mobile_android";

    /**
     * These paths are appended to getBaseUrl() in Builder.build.
     */
    private static final String PATH_PAYMENT_SYSTEMS = "/api/v3/ps/group/load";

    private static final String PATH_CAPTCHA = "/api/v3/captcha";

    private static final String PATH_RUB_CONVERTER = "/api/v3/currency/ratesToRub";

    private static final boolean LOGGING_ON = false;

    private static final String LOG_TAG = PaymentRequest.class.getSimpleName();

    /**
     * Gson instances are thread-safe, so this one instance serves every request and every
     * MapWrapper body.
     */
    private static final Gson gson = new Gson();

    /**
     * Chooses how loadDataFromNetwork parses the reply, and must match the type the request was
     * built for.
     */
    private final Type type;
    private final Request request;
    /**
     * Only the RETRIEVE_OPERATOR_ICON branch reads this; it hands the value back inside the
     * response so the caller knows which item the icon belongs to.
     */
    private final Object extra;

    private PaymentRequest(Type type, Request request) {
        this(type, request, null);
    }

    private PaymentRequest(Type type, Request request, Object extra) {
        // RoboSpice is given the base class, so every branch below may return any
        // BasePaymentResponse subclass.
        super(BasePaymentResponse.class);
        this.type = type;
        this.request = request;
        this.extra = extra;
    }

    @Override
    public BasePaymentResponse loadDataFromNetwork() throws Exception {
        // Whether the client goes through a proxy is decided by the host catalog entry named
        // "payment".
        OkHttpClient client = AbstractRetrofitSpiceService.getOkHttpClient(
                MeldalorApplication.getHostCatalog().shouldUseProxy("payment"));
        // The HTTP status is not looked at before parsing, except in the captcha branch's
        // exception path, so a non-2xx reply goes through the same parsing as a success.
        Response response = client.newCall(request).execute();

        ResponseBody body = response.body();
        String jsonResponse;
        BasePaymentResponse result;
        switch (type) {

            case RETRIEVE_PAYMENT_SYSTEMS:
                jsonResponse = body.string();
                result = gson.fromJson(jsonResponse, new TypeToken<PaymentSystemsRetrievedResponse>(){}.getType());
                break;
            case PERFORM_PAYMENT:
                jsonResponse = body.string();
                result = gson.fromJson(jsonResponse, new TypeToken<PaymentPerformedResponse>(){}.getType());
                break;
            case RETRIEVE_CAPTCHA:
                // The bytes are read once and kept, so the same body can be tried first as an
                // image and then as UTF-8 JSON text.
                byte[] bytes = body.bytes();
                try {
                    // decodeByteArray returns null for data it cannot decode, so a non-image reply
                    // falls to the JSON parse in the else branch.
                    Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (img != null) {
                        result = new CaptchaRetrievedResponse(img);
                    } else {
                        result = gson.fromJson(new String(bytes, "UTF-8"), new TypeToken<CaptchaRetrievedResponse>() {}.getType());
                    }
                } catch (Exception e) {
                    // If decoding or parsing throws, a 200 reply gets one more JSON parse; any
                    // other status rethrows the original exception.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        result = gson.fromJson(new String(bytes, "UTF-8"), new TypeToken<CaptchaRetrievedResponse>(){}.getType());
                    } else {
                        throw e;
                    }
                }
                break;
            case RETRIEVE_RUB_RATES:
                jsonResponse = body.string();
                // The reply must be a JSON object whose values each carry rate and scale fields;
                // Gson maps it directly to string keys and Rate objects.
                Map<String, Rate> rates = gson.fromJson(jsonResponse, new TypeToken<Map<String, Rate>>(){}.getType());
                result = new RatesRetrievedResponse(rates);
                break;
            case RETRIEVE_OPERATOR_ICON:
                // The Item must be passed through Builder.setExtra; build does not check it, so a
                // wrong or missing extra is only reported here, after the network call has
                // finished.
                if (extra == null) {
                    throw new IllegalArgumentException(PaymentFacility.Item.class.getSimpleName() + " expected");
                } else if (!(extra instanceof PaymentFacility.Item)) {
                    throw new IllegalArgumentException(PaymentFacility.Item.class.getSimpleName() + " expected; " +
                            extra.getClass().getSimpleName() + " passed");
                } else {
                    try {
                        // decodeStream returns null for undecodable data, and thrown exceptions
                        // are also turned into a null icon, so the caller always gets the item
                        // back with a possibly null icon.
                        Bitmap img = BitmapFactory.decodeStream(body.byteStream());
                        result = new IconRetrievedResponse(img, (PaymentFacility.Item) extra);
                    } catch (Exception e) {
                        DeviceInfoUtils.logException(e);
                        result = new IconRetrievedResponse(null, (PaymentFacility.Item) extra);
                    }
                }
                break;
            // Every Type value has its own case, so this branch runs only for a value added to
            // Type later.
            default:
                jsonResponse = body.string();
                result = gson.fromJson(jsonResponse, new TypeToken<BasePaymentResponse>(){}.getType());
        }

        return result;
    }

    public String getUrlAsString() {
        // For GET requests this includes the encoded query string built in Builder.build.
        return request.urlString();
    }

    public Type getType() {
        return type;
    }

    public Object getExtra() {
        return extra;
    }

    private static String getBaseUrl() {
        // Falls back to the bundled host_payment string when the catalog returns null or an empty
        // URL.
        String url = MeldalorApplication.getHostCatalog().getUrl("payment");
        if (TextUtils.isEmpty(url)) {
            url = MeldalorApplication.getContext().getString(R.string.host_payment);
        }
        return url;
    }

    public enum Type {
        RETRIEVE_PAYMENT_SYSTEMS, PERFORM_PAYMENT, RETRIEVE_CAPTCHA, RETRIEVE_RUB_RATES, RETRIEVE_OPERATOR_ICON
    }

    public static class BasePaymentResponse extends BaseJsAgentResponse {

        /**
         * Gson fills this from the reply's version field, and it is inherited by every response
         * type.
         */
        private String version;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }

    public static class PaymentSystemsRetrievedResponse extends BasePaymentResponse {

        private List<PaymentFacility> items;

        public List<PaymentFacility> getItems() {
            return items;
        }

        public void setItems(List<PaymentFacility> items) {
            this.items = items;
        }
    }

    public static class PaymentPerformedResponse extends BasePaymentResponse {

        private String location;
        @SerializedName("form")
        private Form form;
        private List<Field> items;

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public List<Field> getItems() {
            return items;
        }

        public void setItems(List<Field> items) {
            this.items = items;
        }

        public Form getForm() {
            return form;
        }

        public void setForm(Form form) {
            this.form = form;
        }
    }

    public static class CaptchaRetrievedResponse extends BasePaymentResponse {

        private Bitmap captcha;

        /**
         * Instances parsed by Gson in loadDataFromNetwork do not come through this constructor, so
         * getCaptcha can still return null.
         */
        public CaptchaRetrievedResponse(@NonNull Bitmap captcha) {
            this.captcha = captcha;
        }

        public Bitmap getCaptcha() {
            return captcha;
        }
    }

    public static class IconRetrievedResponse extends BasePaymentResponse {

        private Bitmap icon;
        private PaymentFacility.Item item;

        /**
         * icon is null when the icon bytes could not be decoded.
         */
        public IconRetrievedResponse(Bitmap icon, PaymentFacility.Item item) {
            this.item = item;
            this.icon = icon;
        }

        public PaymentFacility.Item getItem() {
            return item;
        }

        public Bitmap getIcon() {
            return icon;
        }
    }


    public static class RatesRetrievedResponse extends BasePaymentResponse {

        private Map<String, Rate> rates;

        public RatesRetrievedResponse(Map<String, Rate> rates) {
            this.rates = rates;
        }

        public Map<String, Rate> getRates() {
            return rates;
        }

        public void setRates(Map<String, Rate> rates) {
            this.rates = rates;
        }
    }

    /**
     * Gson fills one Rate for each value in the rates reply.
     */
    public static class Rate {

        private double rate;
        private int scale;

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }
    }

    /**
     * The map is converted to JSON only when writeTo runs, so the body reflects the map's contents
     * at send time, not at build time.
     */
    private static class MapWrapper extends RequestBody {
        final Map map;

        public MapWrapper(Map map) {
            this.map = map;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/json; charset=utf-8");
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            String json = gson.toJson(map);
            sink.writeUtf8(json);
        }
    }

    public static class ClientInfo {

        private final long clientId;
        private final String fsid;

        private final String platform;
        private final String version;
        private final String lang;

        /**
         * platform and lang are fixed here and are not taken from the caller.
         */
        public ClientInfo(long clientId, String fsid, String version) {
            this.clientId = clientId;
            this.fsid = fsid;
            this.version = version;
            this.platform = PLATFORM;
            this.lang = DeviceInfoUtils.LANG_ISO2;
        }

        public long getClientId() {
            return clientId;
        }

        public String getFsid() {
            return fsid;
        }

        public String getPlatform() {
            return platform;
        }

        public String getVersion() {
            return version;
        }

        public String getLang() {
            return lang;
        }

        /**
         * Writes five keys into the caller's map, replacing any existing entries with the same
         * names.
         */
        public void addContentToMap(Map<String, Object> map) {
            map.put("clientId", getClientId());
            map.put("fsid", getFsid());
            map.put("platform", getPlatform());
            map.put("version", getVersion());
            map.put("lang", getLang());
        }
    }


    /**
     * build mutates url and requestParams, so reusing a Builder keeps the resolved URL and the
     * parameters already merged in.
     */
    public static class Builder {

        private Type type;

        private String url;
        private boolean external;
        private int claims;
        private ClientInfo clientInfo;
        private Map<String, Object> requestParams;
        private Object extra;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        public Builder setRequestParams(Map<String, Object> params) {
            this.requestParams = params;
            return this;
        }

        public Builder setExternal(boolean external) {
            this.external = external;
            return this;
        }

        public Builder setClaims(int claims) {
            this.claims = claims;
            return this;
        }

        public Builder setExtra(Object extra) {
            this.extra = extra;
            return this;
        }

        public PaymentRequest build(Context context) {
            // Operator icons are the only type that may be built without client info.
            if (clientInfo == null && type != Type.RETRIEVE_OPERATOR_ICON) {
                throw new IllegalStateException("Client info must be supplied with setClientInfo()");
            }

            switch (type) {
                case RETRIEVE_PAYMENT_SYSTEMS:
                    if (TextUtils.isEmpty(url)) {
                        // A caller-supplied URL is kept; the default path is used only when none
                        // was set.
                        url = getBaseUrl() + PATH_PAYMENT_SYSTEMS;
                    }
                    break;
                case PERFORM_PAYMENT:
                    if (TextUtils.isEmpty(url)) {
                        throw new IllegalStateException("URL must be supplied with setUrl()");
                    }
                    if (requestParams == null) {
                        throw new IllegalStateException("Form parameters must be supplied with setRequestParams()");
                    }
                    // A URL without a scheme is treated as a path on the payment host; for example
                    // "/pay/x" becomes getBaseUrl() + "/pay/x".
                    if (!url.contains("http://") && !url.contains("https://")) {
                        url = getBaseUrl() + url;
                    }
                    break;
                case RETRIEVE_CAPTCHA:
                    // Captcha and rates always use their fixed paths and override any URL passed
                    // to setUrl.
                    url = getBaseUrl() + PATH_CAPTCHA;
                    break;
                case RETRIEVE_RUB_RATES:
                    url = getBaseUrl() + PATH_RUB_CONVERTER;
                    break;
                case RETRIEVE_OPERATOR_ICON:
                    if (TextUtils.isEmpty(url)) {
                        throw new IllegalStateException("URL must be supplied with setUrl()");
                    }
                    break;
                default:
                    throw new IllegalStateException("Type must be supplied with setType()");
            }

            // A caller's map is modified in place, so client info and claims end up in the
            // caller's own object.
            if (requestParams == null) {
                requestParams = new HashMap<>();
            }
            if (clientInfo != null) {
                clientInfo.addContentToMap(requestParams);
            }
            // Bits above CLAIM_FORM are ignored; for example claims = 5 gives ["main",
            // "personalLimits"].
            if (claims > 0) {
                List<String> claimsList = new ArrayList<>();
                if ((claims & CLAIM_MAIN) > 0) {
                    claimsList.add("main");
                }
                if ((claims & CLAIM_LIMITS) > 0) {
                    claimsList.add("limits");
                }
                if ((claims & CLAIM_PERSONAL_LIMITS) > 0) {
                    claimsList.add("personalLimits");
                }
                if ((claims & CLAIM_FORM) > 0) {
                    claimsList.add("form");
                }
                requestParams.put("claims", claimsList);
            }

            PaymentRequest request = null;
            try {
                // A malformed URL throws URISyntaxException here; the catch below logs it and
                // build returns null.
                URI endpoint = new URI(url);
                Request okHttpRequest;
                // External requests and RUB rates are sent as GET with the parameters in the query
                if (external || type == Type.RETRIEVE_RUB_RATES) {

                    HttpUrl.Builder builder = null;
                    if (requestParams != null) {
                        // Values are URL-encoded here, and HttpUrl encodes them again, so the
                        // decode below removes one layer; for example "a b" becomes "a%20b", then
                        // "a%2520b", then "a%20b" again.
                        builder = new HttpUrl.Builder()
                                .scheme(endpoint.getScheme())
                                .host(endpoint.getHost())
                                .addPathSegment(endpoint.getPath());
                        // getPort() returns -1 when the URL has no explicit port, and then the
                        // scheme's default port is used.
                        if (endpoint.getPort() > 0) {
                            builder.port(endpoint.getPort());
                        }

                        for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                            // A null value is sent as an empty parameter. The + produced by
                            // URLEncoder is replaced with %20 so that URLDecoder does not turn it
                            // back into a raw space.
                            builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" :
                                    URLEncoder.encode(entry.getValue().toString(), "UTF-8").replace("+", "%20"));
                        }
                        endpoint = new URI(URLDecoder.decode(builder.build().toString(), "UTF-8"));
                    }

                    Request.Builder okRequestBuilder = new Request.Builder()
                            .url(endpoint.toString().replaceAll("(?<!(http:|https:))[//]+", "/"))
                            .addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent())
                            .get();
                    okHttpRequest = okRequestBuilder.build();

                } else {

                    // Internal requests post the parameters as JSON, except icons which are fetched with GET
                    if (type == Type.RETRIEVE_OPERATOR_ICON) {
                        // Icon URLs are used exactly as given, with no base prefix and no
                        // parameters.
                        Request.Builder okRequestBuilder = new Request.Builder()
                                .url(endpoint.toString())
                                .addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent())
                                .get();
                        okHttpRequest = okRequestBuilder.build();
                    } else {
                        // The POST body carries the whole parameter map as JSON, including the
                        // client info and claims merged in above.
                        Request.Builder okRequestBuilder = new Request.Builder()
                                .url(endpoint.toString())
                                .addHeader("User-Agent", DeviceInfoUtils.getDefaultUserAgent())
                                .post(new MapWrapper(requestParams));
                        okHttpRequest = okRequestBuilder.build();
                    }
                }
                request = new PaymentRequest(type, okHttpRequest, extra);
            } catch (Exception e) {
                // Any failure while building is only logged, so callers must check the returned
                // request for null.
                DeviceInfoUtils.logException(e);
            }

            return request;
        }
    }
}
