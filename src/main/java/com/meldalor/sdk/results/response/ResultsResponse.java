package com.meldalor.sdk.results.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.meldalor.sdk.results.model.ResultDiscipline;
import com.meldalor.sdk.results.model.ResultEvent;
import com.meldalor.sdk.results.model.ResultTournament;
import com.meldalor.sdk.results.util.ResolvedResultsResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Gson-mapped results payload; a full list response and an archive response share this shape, the
 * archive one carrying an extra line date field.
 */
public class ResultsResponse extends BaseJsAgentResponse {

    @SerializedName("lang") @Nullable
    private String languageISO2;

    /**
     * Время генерации ответа в секундах от unix эпохи.
     */
    @SerializedName("generated")
    private long timestampSeconds;

    /**
     * Время, на которое составлена линия (в секундах от unix эпохи).
     */
    @SerializedName("lineDate")
    private long lineDateSeconds;

    /**
     * Время создания линии в пересчёте на время генерации ответа (в секундах от unix эпохи).
     */
    @SerializedName("lastChangeTimeFromOffice")
    private long latestLineUpdateSeconds;

    @SerializedName("sports") @Nullable
    private List<ResultDiscipline> disciplines;

    @SerializedName("sections") @Nullable
    private List<ResultTournament> tournaments;

    @SerializedName("events") @Nullable
    private List<ResultEvent> events;

    /** Archived result response contains extra field that short normal one lacks. */
    private boolean isArchive;

    /** Archived result response contains extra field that short normal one lacks. */
    @SerializedName("lastArchiveLineDate")
    private long latestArchiveLineDateSeconds;

    /**
     * Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000; a missing field stays 0 and
     * maps to 0.
     */
    public long getTimestampMillis() {
        return timestampSeconds * 1000;
    }

    public long getLineDateMillis() {
        return lineDateSeconds * 1000;
    }

    /** Should be available for results archive only. */
    public boolean isArchive() {
        return isArchive;
    }

    /** Available for results archive only. */
    public long getLatestArchiveLineDateMillis() {
        // Stays 0 when the response is not an archive, since the field is then absent.
        return latestArchiveLineDateSeconds * 1000;
    }

    public long getLatestLineUpdateMillis() {
        return latestLineUpdateSeconds * 1000;
    }

    @Nullable
    public String getLanguageISO2() {
        return languageISO2;
    }

    @NonNull
    public List<ResultDiscipline> getDisciplines() {
        // Null when the payload omits the list, so callers always get a list and can iterate
        // without checks.
        return disciplines == null ? Collections.emptyList() : disciplines;
    }

    @NonNull
    public List<ResultTournament> getTournaments() {
        return tournaments == null ? Collections.emptyList() : tournaments;
    }

    @NonNull
    public List<ResultEvent> getEvents() {
        return events == null ? Collections.emptyList() : events;
    }

    /**
     * Builds a new indexed view on each call; AbstractQuery caches the result per response
     * instance.
     */
    public ResolvedResultsResponse resolve() {
        return new ResolvedResultsResponse(this);
    }
}
