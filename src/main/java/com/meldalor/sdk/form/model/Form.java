/*
 * Models a server form. It holds message lists for the top and bottom, a field list that can
 * arrive under either the `"fields"` or the `"fieldSet"` JSON key, and submission attributes such
 * as action, method and auto-post. `getFields` chooses between the two lists and never returns
 * null. Both lookups by name scan that list in order and return the first match.
 */
package com.meldalor.sdk.form.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Form implements Serializable {

    /**
     * The six message lists are returned as stored and may be null.
     */
    private List<String> topAlerts;
    private List<String> topNotices;
    private List<String> topMessages;

    private List<String> bottomAlerts;
    private List<String> bottomNotices;
    private List<String> bottomMessages;

    /**
     * Gson fills whichever key the JSON carries, and `getFields` decides which list is used.
     */
    @SerializedName("fields")
    private List<Field> fields;
    @SerializedName("fieldSet")
    private List<Field> fieldSet;

    private String action;
    private String title;
    private String method;
    private boolean external;
    private boolean autoPost;

    //region Getters
    public List<String> getTopAlerts() {
        return topAlerts;
    }

    public List<String> getTopNotices() {
        return topNotices;
    }

    public List<String> getTopMessages() {
        return topMessages;
    }

    public List<String> getBottomAlerts() {
        return bottomAlerts;
    }

    public List<String> getBottomNotices() {
        return bottomNotices;
    }

    public List<String> getBottomMessages() {
        return bottomMessages;
    }

    @NonNull
    public List<Field> getFields() {
        // If both lists are null, the result is an immutable empty list. If both are present,
        // `fields` wins and `fieldSet` is ignored. For example, `fields=[a]` with `fieldSet=[b,c]`
        // yields `[a]`.
        if (fields == null && fieldSet == null) {
            return Collections.emptyList();
        }

        return fields == null ? fieldSet : fields;
    }

    @Nullable
    public Field getFieldByName(@NonNull String name) {
        // Calling `equals` on the non-null argument skips fields with a null name. With duplicate
        // names, the earliest field is returned.
        for (Field field : getFields()) {
            if (name.equals(field.getName())) {
                return field;
            }
        }

        return null;
    }

    public String getAction() {
        return action;
    }

    public String getTitle() {
        return title;
    }

    public String getMethod() {
        return method;
    }

    public boolean isExternal() {
        return external;
    }

    public boolean isAutoPost() {
        return autoPost;
    }

    /**
     * Calls getName() on each field and skips fields that have no name. Returns null when no
     * field matches.
     */
    public String getCaptionByName(String targetName) {
        // A null `targetName` never matches. A matching field whose caption is null also returns
        // null, which looks the same as no match.
        String caption = null;
        for (Field field : getFields()) {
            if (field.getName() != null && field.getName().equals(targetName)) {
                caption = field.getCaption();
                break;
            }
        }
        return caption;
    }
    //endregion
}
