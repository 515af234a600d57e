package com.meldalor.sdk.features.combo_constructor.request;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldalor.sdk.features.combo_constructor.model.ComboEventInfo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Asks to complete a combo around the given events; the keys match the generate call's query
 * parameters. Null values are left out of the JSON.
 */
public class ComboConstructorComplementRequestBody {

    @SerializedName("desired_outcome")
    private final double outcome;

    @SerializedName("precision")
    private final Double precision;

    @SerializedName("lower_border")
    private final Integer lowerBorder;

    @SerializedName("upper_border")
    private final Integer upperBorder;

    @SerializedName("events")
    private final List<ComboEventInfo> events;

    @SerializedName("excluded_events")
    private final List<Integer> excludedEventIds;

    @SerializedName("excluded_sports")
    private final List<Integer> excludedDisciplineIds;

    public ComboConstructorComplementRequestBody(double outcome,
                                                 @Nullable Double precision,
                                                 @Nullable Integer lowerBorder,
                                                 @Nullable Integer upperBorder,
                                                 @NonNull List<ComboEventInfo> events,
                                                 @Nullable List<Integer> excludedEventIds,
                                                 @Nullable List<Integer> excludedDisciplineIds) {
        this.outcome = outcome;
        this.precision = precision;
        this.lowerBorder = lowerBorder;
        this.upperBorder = upperBorder;
        this.events = events;
        this.excludedEventIds = excludedEventIds;
        this.excludedDisciplineIds = excludedDisciplineIds;
    }
}
