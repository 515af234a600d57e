/*
 * Holds one result as Gson reads it: a text id, a start time in seconds, a numeric status code, a
 * score string and up to three comments. Values are derived on each call: getStatus maps the code
 * through a fixed table, and the two score getters both reparse the score text through getScores.
 * Equality and hashing use the id string alone, which must be non-null.
 */
package com.meldalor.sdk.results.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Базовое отображение результата
 */
public class ResultEvent implements Serializable {
    /**
     * Possessive quantifiers. Each match is two digit runs joined by one colon or hyphen.
     */
    private static final String PATTERN_SCORE = "(\\d++)[:-](\\d++)";

    protected String id;
    protected String name;
    @SerializedName("startTime")
    protected long startTimeSeconds;
    @SerializedName("status")
    protected int statusCode;

    protected String score;
    protected String comment1;
    protected String comment2;
    protected String comment3;
    protected String goalOrder;

    public long getId() {
        return Long.parseLong(id);
    }

    public String getName() {
        return name;
    }

    public long getStartTimeMillis() {
        // 1500000000 s becomes 1500000000000 ms; the field is long, so the product does not
        // overflow int.
        return startTimeSeconds * 1000;
    }

    @SuppressWarnings("unused")
    @NonNull
    public Status getStatus() {
        return Status.getByCode(statusCode);
    }

    @SuppressWarnings("unused")
    @Nullable
    public Pair<Integer, Integer> getPrimaryScore() {
        List<Pair<Integer, Integer>> scores = getScores();
        return scores.isEmpty() ? null : scores.get(0);
    }

    @SuppressWarnings("unused")
    @NonNull
    public List<Pair<Integer, Integer>> getSecondaryScores() {
        List<Pair<Integer, Integer>> scores = getScores();
        // For "2:1 (1-0, 1-1)" this returns [(1,0), (1,1)]. With zero or one pair it returns an
        // immutable empty list.
        return scores.size() <= 1 ? Collections.<Pair<Integer, Integer>>emptyList() : scores.subList(1, scores.size());
    }

    @SuppressWarnings("unused")
    @NonNull
    public List<String> getComments() {
        // Keeps the order comment1 to comment3 and skips null and empty entries.
        List<String> comments = new ArrayList<>();
        if (!TextUtils.isEmpty(comment1)) comments.add(comment1);
        if (!TextUtils.isEmpty(comment2)) comments.add(comment2);
        if (!TextUtils.isEmpty(comment3)) comments.add(comment3);
        return comments;
    }

    @SuppressWarnings("unused")
    public String getGoalOrder() {
        return goalOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResultEvent event = (ResultEvent) o;

        // A null id here throws NullPointerException.
        return id.equals(event.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @NonNull
    private List<Pair<Integer, Integer>> getScores() {
        if (TextUtils.isEmpty(score)) return Collections.emptyList();

        List<Pair<Integer, Integer>> scores = new ArrayList<>();

        // find moves left to right over non-overlapping pairs and ignores the text between them,
        // so "2:1 (1-0, 1-1)" yields (2,1), (1,0), (1,1). A digit run too large for int makes
        // parseInt throw NumberFormatException.
        Matcher matcher = Pattern.compile(PATTERN_SCORE).matcher(score);
        while (matcher.find()) {
            // The pattern has exactly two groups, so this check always passes.
            if (matcher.groupCount() == 2) {
                scores.add(new Pair<>(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))));
            }
        }

        return scores;
    }

    @SuppressWarnings("unused")
    public enum Status {
        /**
         * Еще не начался
         */
        PENDING,
        /**
         * В процессе
         */
        LIVE,
        /**
         * Завершилось
         */
        FINISHED,
        /**
         * Отменено
         */
        CANCELLED,
        /**
         * Прервано
         */
        ABANDONED,
        /**
         * Статус не определен
         */
        UNKNOWN;

        /**
         * Maps status codes to statuses; several codes share one status, such as 0, 1 and 8 for
         * PENDING.
         */
        private static SparseArray<Status> statuses = new SparseArray<>();

        static {
            statuses.put(0, PENDING);
            statuses.put(1, PENDING);
            statuses.put(8, PENDING);
            statuses.put(2, LIVE);
            statuses.put(7, LIVE);
            statuses.put(3, FINISHED);
            statuses.put(4, CANCELLED);
            statuses.put(9, ABANDONED);
        }

        @NonNull
        static Status getByCode(int statusCode) {
            // SparseArray.get returns null for a missing key, so codes such as 5 or -1 map to
            // UNKNOWN.
            Status status = statuses.get(statusCode);
            if (status == null) status = UNKNOWN;
            return status;
        }
    }
}
