/*
 * Server response for a ticket form: a list of field descriptions under objects and a ticket id
 * under object, added to the shared base response. Each Field describes one input. Its helpers
 * turn the server's raw type string into Android keyboard flags and present the select options
 * inverted, keyed by their original values.
 */
package com.elsaren.model.profile;

import android.text.InputType;

import com.elsaren.model.core.BaseServerResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TicketForm extends BaseServerResponse implements Serializable {

    @SerializedName("objects")
    private List<Field> fields;

    @SerializedName("object")
    private String ticketId;

    public static final int INCORRECT_TEMP_PASSWORD_ERR_ID = -18;
    public static final int SMS_CONFIRMATION_ERR_ID = -16;
    public static final int NOT_WITHIN_LIMITS_ERR_ID = -13;

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(final List<Field> fields) {
        this.fields = fields;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(final String ticketId) {
        this.ticketId = ticketId;
    }

    public static class Field implements Serializable {

        /**
         * Pattern of day.month.year followed by hours and minutes, where HH means a 24-hour clock
         * running from 0 to 23.
         */
        public static final String DATETIME_PATTERN = "dd.MM.yyyy HH:mm";

        private String name;
        private String type;
        private String def;
        private String formatDesc;
        private boolean disabled;
        private boolean required;

        private List<String> regions;
        private String cardEnd;
        private String cardBin;

        private Map<String, String> selectMap;

        /**
         * Only "date" and "double" get special keyboards, and every other type falls back to plain
         * text in inputType.
         */
        private static final Map<String, Integer> fieldTypeToInputType = new HashMap<>();

        static {
            fieldTypeToInputType.put("date", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_NORMAL);
            fieldTypeToInputType.put("double", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isDisabled() {
            return disabled;
        }

        public void setDisabled(boolean disabled) {
            this.disabled = disabled;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public String getFormatDesc() {
            return formatDesc;
        }

        public void setFormatDesc(String formatDesc) {
            this.formatDesc = formatDesc;
        }

        public Map<String, String> getSelectMap() {
            // Builds a new insertion-ordered map with each value as key and each key as value, so
            // {"1": "Red", "2": "Blue"} becomes {"Red": "1", "Blue": "2"}. If two keys share a
            // value, the later one in iteration order wins. A null selectMap throws a
            // NullPointerException, and edits to the result never reach the stored map.
            Map<String, String> swappedMap = new LinkedHashMap<>();

            for (Map.Entry<String, String> entry : selectMap.entrySet()) {
                swappedMap.put(entry.getValue(), entry.getKey());
            }

            return swappedMap;
        }

        public void setSelectMap(Map<String, String> selectMap) {
            this.selectMap = selectMap;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDef() {
            return def;
        }

        public void setDef(final String def) {
            this.def = def;
        }

        public List<String> getRegions() {
            return regions;
        }

        public void setRegions(final List<String> regions) {
            this.regions = regions;
        }

        public String getCardEnd() {
            return cardEnd;
        }

        public void setCardEnd(final String cardEnd) {
            this.cardEnd = cardEnd;
        }

        public String getCardBin() {
            return cardBin;
        }

        public void setCardBin(final String cardBin) {
            this.cardBin = cardBin;
        }

        public int inputType() {
            // A null or unknown type such as "string" misses the map and yields TYPE_CLASS_TEXT,
            // while "double" yields a numeric keyboard that accepts a decimal point.
            return fieldTypeToInputType.containsKey(getType()) ? fieldTypeToInputType.get(getType()) : InputType.TYPE_CLASS_TEXT;
        }
    }
}
