/*
 * Loads either bets history or balance history through HistoryApi, using one date range, page and
 * numeric type filter taken from a Body. The request defaults to balance history, so
 * setRequestType must be called before RoboSpice runs it to get bets instead. Body holds the
 * filter and converts its day.month.year strings to and from Date and Calendar with its own
 * formatter, so callers can step through results by calling turnPage and sending again.
 */
package com.elsaren.network.request;

import com.elsaren.model.profile.Auth;
import com.elsaren.model.response.HistoryResponse;
import com.elsaren.network.HistoryApi;
import com.elsaren.util.DeviceInfoUtils;
import com.google.gson.annotations.SerializedName;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HistoryRequest extends RetrofitSpiceRequest<HistoryResponse, HistoryApi> {

    final Auth auth;
    final Body body;
    /**
     * Not final: it can be switched after construction, and loadDataFromNetwork reads it when the
     * request runs.
     */
    Type type;

    public HistoryRequest(Auth auth, Body body) {
        super(HistoryResponse.class, HistoryApi.class);
        this.auth = auth;
        this.body = body;
        type = Type.BALANCE_HISTORY;
    }

    public Body getBody() {
        return body;
    }

    public void setRequestType(Type type) {
        this.type = type;
    }

    @Override
    public HistoryResponse loadDataFromNetwork() throws Exception {
        HistoryResponse response = null;

        // Both branches pass the same Body fields and auth; only the service method differs.
        switch (type) {
            case BETS_HISTORY:
                response = getService().getBetsHistoryResponse(
                        body.getDateFrom(),
                        body.getDateTo(),
                        body.getPage(),
                        body.getType(),
                        auth
                );
                break;
            case BALANCE_HISTORY:
                response = getService().getBalanceHistoryResponse(
                        body.getDateFrom(),
                        body.getDateTo(),
                        body.getPage(),
                        body.getType(),
                        auth
                );
                break;
        }

        return response;
    }

    public enum Type {
        BETS_HISTORY, BALANCE_HISTORY
    }

    public static class Body {

        @SerializedName("from")
        private String dateFrom;
        @SerializedName("to")
        private String dateTo;

        private Integer page;
        /**
         * Numeric filter passed straight to the service; it is separate from the request's Type
         * enum.
         */
        private Integer type;

        /**
         * Pattern d.M.yyyy writes day and month without leading zeros, and parsing also accepts
         * them with leading zeros.
         */
        private final SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy", Locale.getDefault());

        public String getDateFrom() {
            return dateFrom;
        }

        /**
         * A string that does not match the pattern is logged and the current time is returned
         * instead, so the caller always gets a Calendar.
         */
        public Calendar getDateFromAsCalendar() {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(formatter.parse(getDateFrom()));
                return calendar;
            } catch (ParseException e) {
                DeviceInfoUtils.logException(e);
            }

            return Calendar.getInstance();
        }

        public void setDateFrom(String date) {
            this.dateFrom = date;
        }

        /**
         * Stores only day, month and year, so the time of day in date is dropped.
         */
        public void setDateFrom(Date date) {
            this.dateFrom = formatter.format(date);
        }

        public String getDateTo() {
            return dateTo;
        }

        public Calendar getDateToAsCalendar() {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(formatter.parse(getDateTo()));
                return calendar;
            } catch (ParseException e) {
                DeviceInfoUtils.logException(e);
            }

            return Calendar.getInstance();
        }

        public void setDateTo(String date) {
            this.dateTo = date;
        }

        public void setDateTo(Date date) {
            this.dateTo = formatter.format(date);
        }

        public Integer getPage() {
            return page;
        }

        public void setPage(Integer page) {
            this.page = page;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        /**
         * Adds one to page, so 2 becomes 3; page must already be set because the Integer is
         * unboxed.
         */
        public void turnPage() {
            page = ++page;
        }

    }
}
