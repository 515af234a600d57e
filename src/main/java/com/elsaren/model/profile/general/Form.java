/*
 * Describes a server-defined form: alert, notice and message lists shown above and below it, the
 * submission settings, and its fields. The fields may arrive under the "fields" key or the
 * "fieldSet" key. getFields merges the two into one non-null list, and both name lookups search
 * that list.
 */
package com.elsaren.model.profile.general;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Form implements Serializable {

    private List<String> topAlerts;
    private List<String> topNotices;
    private List<String> topMessages;
    private List<String> bottomAlerts;
    private List<String> bottomNotices;
    private List<String> bottomMessages;
    @SerializedName("fields")
    private List<Field> fields;
    @SerializedName("fieldSet")
    private List<Field> fieldSet;
    private String title;
    private String action;
    private String method;
    private boolean external;
    private boolean autoPost;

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

    /**
     * Prefers "fields". Falls back to "fieldSet" only when "fields" is null, and to a new empty
     * list when both are null. When both are present, fieldSet is ignored.
     */
    public List<Field> getFields() {
        return (fields == null && fieldSet == null) ? new ArrayList<Field>() :
               (fields == null) ? fieldSet : fields;
    }

    /**
     * Scans the fields in order and returns the first one whose name matches, or null if none
     * does. The argument must be non-null, because equals is called on it.
     */
    public Field getFieldByName(String name) {
        List<Field> fields = getFields();

        if (fields != null) {
            for (Field field: getFields()) {
                if (name.equals(field.getName())) {
                    return field;
                }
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
     * Fields with a null name are skipped.
     */
    public String getCaptionByName(String targetName) {
        // The first field with a matching name decides the result. That field's caption can itself
        // be null, so a null result does not prove the name is absent.
        for (Field field: getFields()) {
            if (field.getName() != null && field.getName().equals(targetName)) {
                return field.getCaption();
            }
        }

        return null;
    }

}
