/*
 * Holds one event with its teams, score, timer, start time, parent links, kind code and main
 * quotes, either filled field by field or built from a JsEvent. Several getters derive a value
 * rather than return a field. Some pick between two fields: startTimeTimestamp or startTimestamp,
 * rootParentId or parentId, sportKind or skId, skName or sportKindName. Others compute minutes to
 * start or clean up score and comment text. Equality and hashing use the id, or the parent id and
 * name when the id is 0, so events work as set and map keys. TranslationInfo is created lazily
 * from this event on first access.
 */
package com.elsaren.model.line;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.line.js.JsCustomFactor;
import com.elsaren.model.line.js.JsEvent;
import com.elsaren.network.annotation.Exclude;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Event implements Serializable,Comparable<Event> {
  private int id;
  public String number;
  private int sportId;
  // дата и время начала события
  private String date;
  /**
   * Zero means not set, and getTime then derives the value from startTimestamp.
   */
  private long time; // количество минут до начала
  // результат в виде "счет"
  private String score;
  private String timer;
  // Id парента
  private int parentId;
  private Long timerTimestamp;
  private Integer timerDirection;
  private Integer timerSeconds;
  /**
   * Refreshed to System.currentTimeMillis() each time setTimer stores a timer string.
   */
  @Exclude private long timerLastUpdate;
  @SerializedName("scoreComment") private String comment;
  private String team1;
  private String team2;
  // наименование
  private String name;
  private String sportName;
  /**
   * Read from the JSON key skSortOrder; the JsEvent constructor fills it with the sport id.
   */
  @SerializedName("skSortOrder")  private int sportKindSortOrder;
  private String segmentSortOrder;
  private String sortOrder;
  private Long startTimestamp;
  private String startTime;
  /**
   * When non-null, getStartTimestamp returns this in place of startTimestamp.
   */
  private Long startTimeTimestamp;
  private String place;
  private String skName;
  private List<String> extScores;
  private List<Goal> goals;
  private List<Subcategory> subcategories;
  private boolean live;
  private Integer state;
  /**
   * Starts as an empty MainQuotes, so getMainQuotes is non-null unless setMainQuotes is given
   * null.
   */
  private MainQuotes mainQuotes = new MainQuotes();
  private int skId;
  private int rootParentId;
  /**
   * Built lazily by getTranslationInfo when first needed.
   */
  @Exclude private TranslationInfo translationInfo;
  private int sportKind;
  private String namePrefix;
  private Integer kind;
  private boolean translation;
  private boolean blocked;
  private Event parent;
  private SortOrder jsSportSortOrder;
  private List<Integer> translationProviders;
  private int sportSortOrder;
  private List<JsCustomFactor> factors;
  private boolean line;
  private boolean hasTables;
  private String sportKindName;

  public Event() {
    super();
  }

  /**
   * Copies what a JsEvent carries: the sport id fills both sportKind and sportKindSortOrder. The
   * name is the string_VS resource formatted with team1 and team2, which needs the application
   * context. Other fields keep Java defaults, so time stays 0 and getTime derives minutes from
   * startTimestamp.
   */
  public Event(JsEvent jsEvent) {
    this.id = jsEvent.getId();
    this.number = String.valueOf(jsEvent.getNum());
    this.sportKind = jsEvent.getSportId();
    this.sportKindSortOrder = jsEvent.getSportId();
    this.sportName = jsEvent.getSegmentName();
    this.name = String.format(MeldalorApplication.getContext().getString(R.string.string_VS), jsEvent.getTeam1(), jsEvent.getTeam2());
    this.team1 = jsEvent.getTeam1();
    this.team2 = jsEvent.getTeam2();
    this.sortOrder = jsEvent.getSortOrder();
    this.segmentSortOrder = jsEvent.getSegmentSortOrder();
    this.startTimestamp = jsEvent.getStartTime();
  }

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

  /**
   * Stamps timerLastUpdate on every call, even when the string is unchanged.
   */
  public void setTimer(String timer) {
    this.timer = timer;
    this.timerLastUpdate = System.currentTimeMillis();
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

  public Long getTimerTimestamp() {
    return timerTimestamp;
  }

  public void setTimerTimestamp(Long timerTimestamp) {
    this.timerTimestamp = timerTimestamp;
  }

  public long getTimerLastUpdate() {
    return timerLastUpdate;
  }

  public void setTimerLastUpdate(long timerLastUpdate) {
    this.timerLastUpdate = timerLastUpdate;
  }

  public String getScore() {
    // Every dash becomes a colon, e.g. "2-1" is returned as "2:1"; a null score stays null.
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
      fullComment = removeUrls ? fullComment.replaceAll("https?://\\S+\\s?","") : fullComment;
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

  public Long getStartTimestamp() {
    // Prefers startTimeTimestamp and falls back to startTimestamp only when it is null.
    return startTimeTimestamp == null ? startTimestamp : startTimeTimestamp;
  }

  public void setStartTimestamp(Long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  public String getShortSportName() {
    // Removes every occurrence of sportKindName followed by ". ", e.g. sportName "Tennis. Open"
    // with sportKindName "Tennis" gives "Open". Only the sportKindName field is used here, not the
    // skName that getSportKindName prefers.
    return sportName != null && this.sportKindName != null && !TextUtils.isEmpty(sportKindName)
        ? sportName.replace(this.sportKindName + ". ", "") : sportName;
  }

  @Nullable
  public List<JsCustomFactor> getFactors() {
    return factors;
  }

  public MainQuotes getMainQuotes() {
    return mainQuotes;
  }

  public void setMainQuotes(MainQuotes mainQuotes) {
    this.mainQuotes = mainQuotes;
  }

  public String getFullName() {
    // Joins name, team1 and team2 and skips empty parts, e.g. "Match", "A", "B" gives "Match A -
    // B". With only a name, the result keeps a trailing space.
    StringBuilder eventName = new StringBuilder();
    if (!TextUtils.isEmpty(getName())) eventName.append(getName()).append(" ");
    if (!TextUtils.isEmpty(getTeam1())) eventName.append(getTeam1());
    if (!TextUtils.isEmpty(getTeam2())) eventName.append(" - ").append(getTeam2());
    return eventName.toString();
  }

  public boolean showFullName() {
    // The null check must come first because both helpers unbox kind.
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

  public long getTime() {
    // When time is 0 and startTimestamp is set, treats startTimestamp as epoch seconds and returns
    // whole minutes until the start, e.g. a start 3600 s ahead gives 60. It reads the
    // startTimestamp field directly, not getStartTimestamp.
    return time == 0 && startTimestamp != null ? (startTimestamp - System.currentTimeMillis() / 1000) / 60 : time;
  }

  public void setTime(long time) {
    this.time = time;
  }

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

  public int getRootParentId() {
    // A rootParentId of 0 falls back to the direct parentId.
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

  public int getSportKind() {
    // A sportKind of 0 falls back to skId.
    return sportKind == 0 ? skId : sportKind;
  }

  public void setSportKind(int sportKind) {
    this.sportKind = sportKind;
  }

  public String getSportKindName() {
    // Prefers skName and uses sportKindName only when skName is null.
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

  public boolean isVideoTranslation() {
    // Goes through getTranslationInfo, so the first call creates the TranslationInfo.
    return getTranslationInfo().isVideo();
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

  public boolean isBetOnPlayer() {
    return kind == 90 || kind == 91 || kind == 92;
  }

  public boolean isPlayerStatistics() {
    // Integer division by 10000 keeps the leading digits, so any kind from 900000 through 949999
    // matches, e.g. 915432 / 10000 = 91.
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

  public String composeDetails(Context context) {
    // Each extra score is wrapped in parentheses and joined by ", ", e.g. ["6:4", "3:6"] gives
    // "(6:4), (3:6)". Goals then add the string_LastGoal text between spaces, followed by each
    // goal's team number joined the same way; with no extra scores the text begins with a space.
    // Null or empty lists add nothing, so an event with neither gives "".
    StringBuilder builder = new StringBuilder();
    if (extScores != null && extScores.size() > 0) {
      for (int i = 0; i < extScores.size(); i++) {
        builder.append("(").append(extScores.get(i)).append(")");
        if (i < extScores.size() - 1) {
          builder.append(", ");
        }
      }
    }
    if (goals != null && goals.size() > 0) {
      builder.append(" ").append(context.getString(R.string.string_LastGoal)).append(" ");
      for (int i = 0; i < goals.size(); i++) {
        builder.append(goals.get(i).getTeam());
        if (i < goals.size() - 1) {
          builder.append(", ");
        }
      }
    }
    return builder.toString();
  }

  public String composeResultStatus(Context context) {
    // Looks the state code up in State; a code with no matching constant gives an empty string
    // instead of a resource lookup.
    State stateObj = State.getStateByCode(state);
    return stateObj == null ? "" : context.getString(stateObj.getResId());
  }

  @Override public int hashCode() {
    // Kept consistent with equals: events with an id hash by it, and events with id 0 hash by
    // parentId * 2, so id-less events that equals matches by parent id share a bucket.
    return getId() != 0 ? getId() : getParentId() * 2;
  }

  @Override public boolean equals(Object obj) {

    boolean isEquals = false;

    if (obj != null && obj instanceof Event) {
      Event another = (Event) obj;
      // An id of 0 marks an event without its own id. It matches only another id-less event with
      // the same parentId and either the same non-empty name or an empty name on both.
      if (this.getId() == 0) {
        if (!TextUtils.isEmpty(this.getName())) {
          if (another.getId() == 0 && this.getParentId() == another.getParentId() && this.getName().equals(another.getName())) {
            isEquals = true;
          }
        } else if (another.getId() == 0 && this.getParentId() == another.getParentId() && TextUtils.isEmpty(another.getName())) {
          isEquals = true;
        }
      } else if (this.getId() == another.getId()) {
        isEquals = true;
      }
    }

    return isEquals;
  }

  @Override
  public int compareTo(Event event) {
    // A null argument sorts before this event. Sort orders compare as strings, so "10" comes
    // before "9"; when either side has no sortOrder the two count as equal.
    if (event == null) {
      return 1;
    } else if (!TextUtils.isEmpty(sortOrder) && !TextUtils.isEmpty(event.getSortOrder())) {
      return sortOrder.compareTo(event.getSortOrder());
    }
    return 0;
  }

  public void setTranslationInfo(TranslationInfo translationInfo) {
    this.translationInfo = translationInfo;
  }

  public TranslationInfo getTranslationInfo() {
    // Passes this event in, so the info is tied to the instance that first asked for it.
    if (translationInfo == null) {
      translationInfo = new TranslationInfo(this);
    }
    return translationInfo;
  }

  /**
   * Pair of sport and sport-kind sort keys kept as strings, set only through the constructor.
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

  /**
   * Maps an event's numeric state code to the string resource that describes it.
   */
  public enum State {

    INACTIVE(0, R.string.string_unactive),
    ACTIVE(1, R.string.string_active),
    ENDED(2, R.string.string_terminated),
    INTERRUPTED(3, R.string.string_interrupted),
    CANCELLED(4, R.string.string_cancelled);

    /**
     * Filled once by the static block from every constant and keyed by code, so lookups go by code
     * rather than ordinal.
     */
    private static Map<Integer, State> map = new HashMap<>();

    static {
      for (State state : State.values()) {
        map.put(state.getCode(), state);
      }
    }

    private int code;
    private int resId;

    State(int code, @StringRes int resId) {
      this.code = code;
      this.resId = resId;
    }

    public int getCode() {
      return code;
    }

    public int getResId() {
      return resId;
    }

    /**
     * Returns null for any code other than 0 to 4.
     */
    public static State getStateByCode(int code) {
      return map.get(code);
    }
  }

  /**
   * One goal entry; composeDetails prints only its team number.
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
}
