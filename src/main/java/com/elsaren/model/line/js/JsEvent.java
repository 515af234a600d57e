package com.elsaren.model.line.js;

/**
 * An event of the JS line. startTime is in seconds since the epoch.
 */
public class JsEvent {

    private int id;

    /**
     * Null for a root event.
     */
    private Integer parentId;

    private int sportId;

    private int num;

    private String name;

    private String nameprefix;

    private String team1;

    private String team2;

    private long startTime;

    private String sortOrder;

    private String segmentName;

    private String segmentSortOrder;

    private Integer kind;

    /**
     * Line the event belongs to, "line" or "live".
     */
    private String place;

    public int getId() {
        return id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public int getSportId() {
        return sportId;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public String getNameprefix() {
        return nameprefix;
    }

    public String getTeam1() {
        return team1;
    }

    public String getTeam2() {
        return team2;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public String getSegmentSortOrder() {
        return segmentSortOrder;
    }

    public Integer getKind() {
        return kind;
    }

    public String getPlace() {
        return place;
    }
}
