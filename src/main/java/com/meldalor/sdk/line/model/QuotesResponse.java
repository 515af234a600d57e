/*
 * Holds one event's line data as Gson maps it from JSON: flat event fields, a list of quotes and a
 * list of subcategories. Callers read single fields through the getters, or call getEvent to
 * gather most of the event fields into a new Event. The quote and subcategory lookups scan their
 * lists in order and return the first match or null. They iterate the lists directly, so both
 * lists must be non-null when a lookup runs. The score getter rewrites the stored score text,
 * while getEvent passes the stored text on unchanged.
 */
package com.meldalor.sdk.line.model;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuotesResponse extends BaseJsAgentResponse {
    @SuppressWarnings("SpellCheckingInspection")
    private DateFormat format = new SimpleDateFormat("dd.MM");
    /**
     * Starts as an empty list, so getMainQuoteById returns null rather than throwing while no
     * quotes have been set.
     */
    @SerializedName("quotes")
    private List<Quote> quotes = new ArrayList<>();
    /**
     * Starts empty for the same reason as quotes; getEvent hands this list object to the Event it
     * builds.
     */
    @SerializedName("subcategories")
    private List<Subcategory> subcategories = new ArrayList<>();
    @SerializedName("name")
    private String eventName;
    @SerializedName("startTime")
    private String eventDate;
    /**
     * Only its own getter and setter touch it; getEvent leaves it out.
     */
    @SerializedName("startTimeTimestamp")
    private long eventStartTimestamp;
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
    /**
     * These timer fields are boxed, so a value absent from the JSON stays null instead of becoming
     * 0; getEvent forwards them as they are.
     */
    @SerializedName("timerSeconds")
    private Integer eventTimerSeconds;
    @SerializedName("timerDirection")
    private Integer eventTimerDirection;
    /**
     * Has no getter in this class, so callers reach it only through the Event from getEvent.
     */
    @SerializedName("timerTimestamp")
    private Long eventTimerTimestamp;
    @SerializedName("sportName")
    private String sport;
    /**
     * Primitive fields such as this one and eventBlocked, eventId and sportKind read as 0 or false
     * when the JSON omits them.
     */
    @SerializedName("parentId")
    private int eventParentId;
    @SerializedName("blocked")
    private boolean eventBlocked;
    /**
     * Null when the JSON has no progressBar value.
     */
    @SerializedName("progressBar")
    private ProgressInfo progressInfo;
    @SerializedName("id")
    private int eventId;
    @SerializedName("skId")
    private int sportKind;
    private long update;
    private boolean translation;
    /**
     * TranslationInfo reads this list through getTranslationProviders, and getEvent passes it on
     * to the Event.
     */
    private List<Integer> translationProviders = new ArrayList<>();
    private String lineType;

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
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public long getEventStartTimestamp() {
        return eventStartTimestamp;
    }

    public void setEventStartTimestamp(long eventStartTimestamp) {
        this.eventStartTimestamp = eventStartTimestamp;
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
        // Replaces every hyphen with a colon, for example "2-1" becomes "2:1" and "1-0-3" becomes
        // "1:0:3". The stored field keeps the hyphens, and null stays null.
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
     * Builds a new Event from the current field values on each call. It sets the stored eventScore
     * text, so the Event receives "2-1" where getEventScore would give "2:1". Quotes,
     * progressInfo, update, lineType and eventStartTimestamp are not passed to the Event.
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
        event.setTimerSeconds(eventTimerSeconds);
        event.setTimerDirection(eventTimerDirection);
        event.setTimerTimestamp(eventTimerTimestamp);
        event.setSportName(sport);
        event.setSportKind(sportKind);
        event.setBlocked(eventBlocked);
        event.setParentId(eventParentId);
        event.setTranslationProviders(translationProviders);
        event.setSubcategories(subcategories);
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

    public Quote getMainQuoteById(int id) {
        // Linear scan in list order. With duplicate ids the earliest quote wins, and no match
        // gives null.
        for (Quote quote : quotes) {
            if (quote.getId() == id) {
                return quote;
            }
        }
        return null;
    }

    public Subcategory getSubcategoryById(int id) {
        // Compares the id alone and returns the first match in list order, or null when none
        // matches.
        for (Subcategory subcategory : subcategories) {
            if (subcategory.getId() == id) {
                return subcategory;
            }
        }
        return null;
    }

    //in line quote ids and actual quote ids can collide, so you may want to check for type as well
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
     * Gson fills this from the progressBar object, matching eventId and position by their field
     * names.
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
