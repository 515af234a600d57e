/*
 * Abstract base for responses whose error code and message arrive under the JSON keys ERROR and
 * ERROR_MESSAGE.
 */
package com.elsaren.model.core;

import com.google.gson.annotations.SerializedName;

public abstract class BaseStatsResponse {
    @SerializedName("ERROR")
    private int error;

    @SerializedName("ERROR_MESSAGE")
    private String errorMessage;

    public int getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
