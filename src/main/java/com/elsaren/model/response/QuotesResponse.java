/*
 * Holds one event's betting line as parsed by Gson. It carries event details, a list of quotes and
 * a list of subcategories. Callers read it through getters, look up quotes or subcategories by id,
 * or turn it into an Event with getEvent. getEventDate and getEventScore reformat the stored
 * strings only on read; the setters keep raw values. translationInfo is built lazily and is not
 * serialized.
 */
package com.elsaren.model.response;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BaseJsAgentResponse;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.model.line.TranslationInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class QuotesResponse extends BaseJsAgentResponse implements Serializable {
    /**
     * Day-month pattern that getEventDate compares against the first token of eventDate. The copy
     * constructor passes it on by reference, so copies share one formatter instance.
     */
    private DateFormat format = new SimpleDateFormat("dd.MM");
    @SerializedName("id")
    private int eventId;
    @SerializedName("name")
    private String eventName;
    @SerializedName("startTime")
    private String eventDate;
    @SerializedName("team1")
    private String eventTeam1;
    @SerializedName("team2")
    private String eventTeam2;
    @SerializedName("score")
    private String eventScore;
    @SerializedName("scoreComment")
    private String eventComment;
    @SerializedName("timer")
    private String eventTimer;
    @SerializedName("timerDirection")
    private Integer eventTimerDirection;
    @SerializedName("timerSeconds")
    private Integer eventTimerSeconds;
    @SerializedName("sportName")
    private String sport;
    @SerializedName("skId")
    private int sportKind;
    @SerializedName("blocked")
    private boolean eventBlocked;
    @SerializedName("parentId")
    private int eventParentId;
    @SerializedName("quotes")
    private List<Quote> quotes = new ArrayList<>();
    @SerializedName("subcategories")
    private List<Subcategory> subcategories = new ArrayList<>();
    /**
     * Has no SerializedName, so Gson matches it by its field name, as it does lineType, update and
     * translation.
     */
    private List<Integer> translationProviders = new ArrayList<>();
    private String lineType;
    private long update;
    private boolean translation;
    @SerializedName("progressBar")
    private ProgressInfo progressInfo;
    /**
     * Transient, so both Java serialization and Gson skip it. After deserialization it is null
     * until getTranslationInfo rebuilds it.
     */
    private transient TranslationInfo translationInfo;

    public QuotesResponse() {
    }

    /**
     * Shallow copy: the lists, progressInfo and translationInfo are shared with the source, not
     * duplicated. A null argument leaves every field at its default.
     */
    public QuotesResponse(QuotesResponse response) {
        if (response != null) {
            this.update = response.update;
            this.format = response.format;
            this.quotes = response.quotes;
            this.subcategories = response.subcategories;
            this.eventId = response.eventId;
            this.eventName = response.eventName;
            this.eventDate = response.eventDate;
            this.eventTeam1 = response.eventTeam1;
            this.eventTeam2 = response.eventTeam2;
            this.eventScore = response.eventScore;
            this.eventComment = response.eventComment;
            this.eventTimer = response.eventTimer;
            this.eventTimerDirection = response.eventTimerDirection;
            this.eventTimerSeconds = response.eventTimerSeconds;
            this.sport = response.sport;
            this.sportKind = response.sportKind;
            this.eventBlocked = response.eventBlocked;
            this.eventParentId = response.eventParentId;
            this.lineType = response.lineType;
            this.translation = response.translation;
            this.progressInfo = response.progressInfo;
            this.translationProviders = response.translationProviders;
            this.translationInfo = response.translationInfo;
        }
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        try {
            // Takes the text before the first space, e.g. "05.03 18:30" gives "05.03". A null
            // eventDate throws here and lands in the catch.
            String baseDate = eventDate.split(" ")[0];
            String currentDate = format.format(new Date());
            // yesterdayDate is computed as today plus one day, so it holds tomorrow's day-month.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            String yesterdayDate = format.format(c.getTime());
            if (currentDate.equals(baseDate)) {
                // Swaps the date prefix for the localized words, e.g. "05.03 18:30" on that day
                // becomes "<Today> <At> 18:30". String.replace changes every occurrence of
                // baseDate, not only the prefix.
                return eventDate.replace(baseDate, MeldalorApplication.getContext().getString(R.string.general_Today) + " " + MeldalorApplication.getContext().getString(R.string.general_At));
            } else if (yesterdayDate.equals(baseDate)) {
                return eventDate.replace(baseDate, MeldalorApplication.getContext().getString(R.string.general_Tomorrow) + " " + MeldalorApplication.getContext().getString(R.string.general_At));
            } else {
                return eventDate;
            }
        } catch (Exception e) {
            return eventDate;
        }
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventTeam1() {
        return eventTeam1;
    }

    public void setEventTeam1(String eventTeam1) {
        this.eventTeam1 = eventTeam1;
    }

    public String getEventTeam2() {
        return eventTeam2;
    }

    public void setEventTeam2(String eventTeam2) {
        this.eventTeam2 = eventTeam2;
    }

    public String getEventScore() {
        // Shows scores with a colon, e.g. "2-1" becomes "2:1". Every hyphen is replaced, and null
        // stays null.
        return eventScore == null ? null : eventScore.replace("-", ":");
    }

    public void setEventScore(String eventScore) {
        this.eventScore = eventScore;
    }

    public String getEventComment() {
        return eventComment;
    }

    public void setEventComment(String eventComment) {
        this.eventComment = eventComment;
    }

    public String getEventTimer() {
        return eventTimer;
    }

    public void setEventTimer(String eventTimer) {
        this.eventTimer = eventTimer;
    }

    public Integer getEventTimerDirection() {
        return eventTimerDirection;
    }

    public void setEventTimerDirection(Integer eventTimerDirection) {
        this.eventTimerDirection = eventTimerDirection;
    }

    public Integer getEventTimerSeconds() {
        return eventTimerSeconds;
    }

    public void setEventTimerSeconds(Integer eventTimerSeconds) {
        this.eventTimerSeconds = eventTimerSeconds;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public int getEventParentId() {
        return eventParentId;
    }

    public void setEventParentId(int eventParentId) {
        this.eventParentId = eventParentId;
    }

    public long getUpdate() {
        return update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public boolean isEventBlocked() {
        return eventBlocked;
    }

    public void setEventBlocked(boolean eventBlocked) {
        this.eventBlocked = eventBlocked;
    }

    public boolean isTranslation() {
        return translation;
    }

    public void setTranslation(boolean translation) {
        this.translation = translation;
    }

    public List<Integer> getTranslationProviders() {
        return translationProviders;
    }

    public void setTranslationProviders(List<Integer> translationProviders) {
        this.translationProviders = translationProviders;
    }

    /**
     * Builds a new Event on each call from the raw fields. Date and score are passed unformatted,
     * and the lists are shared, not copied. Timer direction, timer seconds, quotes and
     * progressInfo are not transferred. Calling getTranslationInfo here may create the cached
     * TranslationInfo as a side effect.
     */
    public Event getEvent() {
        Event event = new Event();
        event.setId(eventId);
        event.setName(eventName);
        event.setDate(eventDate);
        event.setTeam1(eventTeam1);
        event.setTeam2(eventTeam2);
        event.setScore(eventScore);
        event.setComment(eventComment);
        event.setTimer(eventTimer);
        event.setSportName(sport);
        event.setSportKind(sportKind);
        event.setBlocked(eventBlocked);
        event.setParentId(eventParentId);
        event.setTranslationProviders(translationProviders);
        event.setSubcategories(subcategories);
        event.setTranslationInfo(getTranslationInfo());
        return event;
    }

    public int getSportKind() {
        return sportKind;
    }

    public void setSportKind(int sportKind) {
        this.sportKind = sportKind;
    }

    public String getLineType() {
        return lineType;
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    /**
     * Linear scan that returns the first quote with a matching id, or null if none matches.
     */
    public Quote getMainQuoteById(int id) {
        for (Quote quote : quotes) {
            if (quote.getId() == id) {
                return quote;
            }
        }
        return null;
    }

    /**
     * Returns the first subcategory with this id, whatever its type; null if none matches.
     */
    public Subcategory getSubcategoryById(int id) {
        for (Subcategory subcategory : subcategories) {
            if (subcategory.getId() == id) {
                return subcategory;
            }
        }
        return null;
    }

    /**
     * Both id and type must match, so an entry with the right id but another type is skipped; null
     * if none matches.
     */
    public Subcategory getSubcategoryByIdAndType(int id, int type) {
        for (Subcategory subcategory : subcategories) {
            if (subcategory.getId() == id && subcategory.getType() == type) {
                return subcategory;
            }
        }
        return null;
    }

    public ProgressInfo getProgressInfo() {
        return progressInfo;
    }

    public void setProgressInfo(ProgressInfo progressInfo) {
        this.progressInfo = progressInfo;
    }

    /**
     * Created on first use from this response and then cached. It is also recreated after
     * deserialization, because the field is transient.
     */
    public TranslationInfo getTranslationInfo() {
        if (translationInfo == null) {
            translationInfo = new TranslationInfo(this);
        }
        return translationInfo;
    }

    /**
     * Maps the "progressBar" JSON object; its fields are matched by name.
     */
    public static class ProgressInfo implements Serializable {
        private int eventId;
        private float position;

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public float getPosition() {
            return position;
        }

        public void setPosition(float position) {
            this.position = position;
        }
    }
}
