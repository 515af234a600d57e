/*
 * Serializable event record whose field names follow the JSON it is read from, with Gson's
 * @SerializedName mapping the keys scoreComment and skSortOrder. Several getters merge alternate
 * fields, preferring one and falling back to the other: startTimeTimestamp over startTimestamp,
 * sportKind over skId when nonzero, skName over sportKindName, and rootParentId over parentId when
 * nonzero. Display helpers reshape strings by changing score separators, stripping URLs and
 * joining names, and the kind code classifies statistics and player bets. Identity rests on the
 * id, or for zero-id events on parent id plus name, and translation info is built lazily from the
 * event itself.
 */
package com.meldalor.sdk.line.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meldalor.sdk.Local;
import com.elsaren.network.annotation.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Event implements Serializable {
    private int id;
    public String number;
    private int parentId;
    private int rootParentId;
    private Event parent;
    private int sportId;
    private String name;
    private String date;
    private String startTime;
    /**
     * Two start timestamps can arrive; getStartTimestamp prefers startTimeTimestamp and falls back
     * to this one, while getTime reads only this one.
     */
    private Long startTimestamp;
    private Long startTimeTimestamp;
    private String team1;
    private String team2;
    /**
     * Filled from the JSON key scoreComment; getComment(true) strips URLs from it.
     */
    @SerializedName("scoreComment")
    private String comment;
    private String timer;
    private Integer timerSeconds;
    private Integer timerDirection;
    private Long timerTimestamp;
    private String score;
    /**
     * getSportKind returns this only when sportKind is 0.
     */
    private int skId; //sportKind
    private int sportKind;
    /**
     * getSportKindName prefers this over sportKindName whenever it is non-null.
     */
    private String skName;
    private String sportKindName;
    private String sportName;

    private SortOrder jsSportSortOrder;
    private int sportSortOrder;
    @SerializedName("skSortOrder")
    private int sportKindSortOrder;
    private String sortOrder;
    private String segmentSortOrder;
    private boolean blocked;
    private boolean translation;
    private List<Integer> translationProviders;
    private boolean line;
    private boolean live;
    private List<JsCustomFactor> factors;
    private List<Goal> goals;
    private List<Subcategory> subcategories;
    private List<String> extScores;
    private String place;

    private String namePrefix;
    private boolean hasTables;

    /**
     * Minutes until start; when it is 0, getTime derives the value from startTimestamp instead.
     */
    private long time;

    /**
     * isBetOnPlayer and isPlayerStatistics also read this code, and each such check unboxes it, so
     * it must be non-null there.
     */
    private Integer kind; //Tournament statistics (120)

    private Integer state;

    /**
     * Created lazily by getTranslationInfo from this event while it is still null.
     */
    @Exclude
    private TranslationInfo translationInfo;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public Integer getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(Integer timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public Integer getTimerDirection() {
        return timerDirection;
    }

    public void setTimerDirection(Integer timerDirection) {
        this.timerDirection = timerDirection;
    }

    /**
     * timerTimestamp is in seconds; this scales it to milliseconds and keeps null as null, e.g.
     * 1700 gives 1700000.
     */
    @Nullable
    public Long getTimerTimestampMillis() {
        return timerTimestamp == null ? null : timerTimestamp * 1000;
    }

    public void setTimerTimestamp(Long timerTimestamp) {
        this.timerTimestamp = timerTimestamp;
    }

    /**
     * Replaces every hyphen with a colon, so "2-1" reads "2:1"; a null score stays null.
     */
    public String getScore() {
        return score == null ? null : score.replace("-", ":");
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment() {
        return getComment(false);
    }

    public String getComment(boolean removeUrls) {
        String fullComment = comment;
        if (!TextUtils.isEmpty(fullComment)) {
            fullComment = removeUrls ? fullComment.replaceAll("https?://\\S+\\s?", "") : fullComment;
        }
        return fullComment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Prefers startTimeTimestamp and falls back to startTimestamp when it is null; both may be
     * null.
     */
    public Long getStartTimestamp() {
        return startTimeTimestamp == null ? startTimestamp : startTimeTimestamp;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Removes every "<sportKindName>. " from sportName, e.g. "Tennis. ATP" with kind name "Tennis"
     * gives "ATP"; it reads the sportKindName field, not the skName that getSportKindName prefers,
     * and returns sportName unchanged when that field is null or empty.
     */
    public String getShortSportName() {
        return sportName != null && sportKindName != null && !TextUtils.isEmpty(sportKindName)
                ? sportName.replace(sportKindName + ". ", "")
                : sportName;
    }

    /**
     * Joins the non-empty parts as name, space, team1, " - ", team2, e.g. "Final A - B"; with only
     * a name the result keeps a trailing space, and with only team2 it starts with " - ".
     */
    public String getFullName() {
        StringBuilder eventName = new StringBuilder();
        if (!TextUtils.isEmpty(getName())) {
            eventName.append(getName()).append(" ");
        }
        if (!TextUtils.isEmpty(getTeam1())) {
            eventName.append(getTeam1());
        }
        if (!TextUtils.isEmpty(getTeam2())) {
            eventName.append(" - ").append(getTeam2());
        }
        return eventName.toString();
    }

    /**
     * Checks kind for null first because both helpers unbox it.
     */
    public boolean showFullName() {
        return kind != null && (isPlayerStatistics() || isBetOnPlayer());
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Example: startTimestamp 1000600 and local.currentTimeMillis() 1000000000 give (1000600 -
     * 1000000) / 60 = 10; integer division truncates toward zero, and a start in the past gives a
     * negative count.
     */
    public long getTime(Local local) {
        // minutes until start, derived from the start timestamp when no time is given
        return time == 0 && startTimestamp != null ? (startTimestamp - local.currentTimeMillis() / 1000) / 60 : time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Since getFullName starts with the name, a named event shows it twice, e.g. "Final|Final A -
     * B".
     */
    @Override
    public String toString() {
        return getName() + "|" + getFullName();
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
     * Falls back to parentId when rootParentId is 0.
     */
    public int getRootParentId() {
        return rootParentId == 0 ? parentId : rootParentId;
    }

    public void setRootParentId(int rootParentId) {
        this.rootParentId = rootParentId;
    }

    public Event getParent() {
        return parent;
    }

    public void setParent(Event parent) {
        this.parent = parent;
    }

    /**
     * Returns skId when sportKind is 0, so the result is 0 only when both are 0.
     */
    public int getSportKind() {
        return sportKind == 0 ? skId : sportKind;
    }

    public void setSportKind(int sportKind) {
        this.sportKind = sportKind;
    }

    public String getSportKindName() {
        return skName == null ? sportKindName : skName;
    }

    public void setSportKindName(String sportKindName) {
        this.sportKindName = sportKindName;
    }

    public SortOrder getJsSportSortOrder() {
        return jsSportSortOrder;
    }

    public void setJsSportSortOrder(SortOrder jsSportSortOrder) {
        this.jsSportSortOrder = jsSportSortOrder;
    }

    public int getSportSortOrder() {
        return sportSortOrder;
    }

    public int getSportKindSortOrder() {
        return sportKindSortOrder;
    }

    public void setSportKindSortOrder(int sportKindSortOrder) {
        this.sportKindSortOrder = sportKindSortOrder;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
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

    public boolean isLine() {
        return line;
    }

    public void setLine(boolean line) {
        this.line = line;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    /**
     * "none" maps to null; any other place, null included, goes through byUpdateType, which yields
     * UPCOMING for "line" and LIVE for everything else.
     */
    @Nullable
    public LineType getLineType() {
        return "none".equals(place) ? null : LineType.byUpdateType(place);
    }

    /**
     * Stores null as "none" so that getLineType returns null again instead of the LIVE fallback.
     */
    public void setLineType(LineType lineType) {
        if (lineType == null) {
            place = "none";
        } else {
            place = lineType.updateType();
        }
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public List<Goal> getGoals() {
        return goals;
    }

    public void setGoals(List<Goal> goals) {
        this.goals = goals;
    }

    public List<String> getExtScores() {
        return extScores;
    }

    public void setExtScores(List<String> extScores) {
        this.extScores = extScores;
    }

    public List<JsCustomFactor> getFactors() {
        return factors;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSegmentSortOrder() {
        return segmentSortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Unboxes kind, so kind must be non-null.
     */
    public boolean isTourStatistics() {
        return kind == 120;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public Integer getKind() {
        return kind;
    }

    public void setKind(Integer kind) {
        this.kind = kind;
    }

    /**
     * Matches the codes 90, 91 and 92 only; kind must be non-null.
     */
    public boolean isBetOnPlayer() {
        return kind == 90 || kind == 91 || kind == 92;
    }

    /**
     * Integer division keeps the code's leading part, e.g. 905000 / 10000 = 90 gives true and
     * 950000 gives 95, false; kind must be non-null.
     */
    public boolean isPlayerStatistics() {
        return kind / 10000 >= 90 && kind / 10000 <= 94;
    }

    public boolean hasTables() {
        return hasTables;
    }

    public void setHasTables(boolean hasTables) {
        this.hasTables = hasTables;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Example: an event with id 0 and parentId 7 hashes to 14, and one with id 5 hashes to 5.
     */
    @Override
    public int hashCode() {
        // Non-zero ids are hashed alone, as equals compares only them, and zero-id events also
        // need matching parent ids, so this stays consistent with equals.
        return getId() == 0 ? getParentId() * 2 : getId();
    }

    /**
     * An event with a nonzero id matches any Event with the same id; a zero-id event matches only
     * zero-id events with the same parent id and either an equal name or, if its own name is
     * empty, an empty name.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Event)) {
            return false;
        }

        final Event another = (Event) obj;

        if (getId() == 0) {
            if (!TextUtils.isEmpty(getName())) {
                return another.getId() == 0
                        && getParentId() == another.getParentId()
                        && getName().equals(another.getName());
            } else {
                return another.getId() == 0
                        && getParentId() == another.getParentId()
                        && TextUtils.isEmpty(another.getName());
            }
        }

        return getId() == another.getId();
    }

    public void setTranslationInfo(TranslationInfo translationInfo) {
        this.translationInfo = translationInfo;
    }

    /**
     * Builds a TranslationInfo from this event on the first call and returns that same instance
     * afterwards, until setTranslationInfo replaces it.
     */
    public TranslationInfo getTranslationInfo() {
        if (translationInfo == null) {
            translationInfo = new TranslationInfo(this);
        }
        return translationInfo;
    }

    /**
     * Minute, team and number of one entry in the list returned by getGoals.
     */
    public static class Goal implements Serializable {
        private int minute;
        private int team;
        private int number;

        public int getMinute() {
            return minute;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public int getTeam() {
            return team;
        }

        public void setTeam(int team) {
            this.team = team;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Immutable pair of sport and sport-kind sort-order strings, set only through the constructor.
     */
    public static class SortOrder implements Serializable {
        private String sportSortOrder;
        private String sportKindSortOrder;

        public SortOrder(String sportSortOrder, String sportKindSortOrder) {
            this.sportSortOrder = sportSortOrder;
            this.sportKindSortOrder = sportKindSortOrder;
        }

        public String getSportSortOrder() {
            return sportSortOrder;
        }

        public String getSportKindSortOrder() {
            return sportKindSortOrder;
        }
    }
}
