/*
 * Plain holder for one event's live details: two scores, a comment, timer fields and an integer
 * list under tv, with no logic beyond getters and setters. Boxed fields stay null until set, so a
 * missing score or timer can be told apart from zero, while the primitive id defaults to 0.
 */
package com.elsaren.model.line.js;

import java.util.List;

public class JsEventMisc {

    private int id;
    private Integer score1;
    private Integer score2;
    private String comment;
    private Integer timerDirection;
    private Long timerSeconds;
    private Long timerUpdateTimestamp;
    /**
     * The list is stored and returned by reference, so later changes to the caller's list show
     * through.
     */
    private List<Integer> tv;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public Integer getScore1() {
        return score1;
    }

    public void setScore1(final Integer score1) {
        this.score1 = score1;
    }

    public Integer getScore2() {
        return score2;
    }

    public void setScore2(final Integer score2) {
        this.score2 = score2;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public Integer getTimerDirection() {
        return timerDirection;
    }

    public void setTimerDirection(final Integer timerDirection) {
        this.timerDirection = timerDirection;
    }

    public Long getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(final Long timerSeconds) {
        this.timerSeconds = timerSeconds;
    }

    public Long getTimerUpdateTimestamp() {
        return timerUpdateTimestamp;
    }

    public void setTimerUpdateTimestamp(final Long timerUpdateTimestamp) {
        this.timerUpdateTimestamp = timerUpdateTimestamp;
    }

    public List<Integer> getTv() {
        return tv;
    }

    public void setTv(final List<Integer> tv) {
        this.tv = tv;
    }
}
