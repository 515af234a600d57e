/*
 * Describes one input field of a server-defined form: its wire data, display texts, choice options
 * and limits. Type turns a raw type string into Android keyboard flags plus a validatable flag.
 * Value holds one entry of the field's option list. Validation holds min and max bounds.
 * composeHelper picks the text to show for the field, taking text over caption.
 */
package com.elsaren.model.profile.general;

import android.support.annotation.Nullable;
import android.text.InputType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Field implements Serializable {

    /**
     * Each constant ties together three things: the string used on the wire, the InputType bit
     * flags for the keyboard, and whether the field is validatable.
     */
    public enum Type {
        /**
         * Flags are combined with bitwise OR. Here the text class is joined with sentence
         * capitalisation, so the keyboard starts each sentence in upper case.
         */
        PLAIN_TEXT("text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, true),
        STRING("string", InputType.TYPE_CLASS_TEXT, true),
        PLAIN_MULTILINE_TEXT("textarea", InputType.TYPE_CLASS_TEXT, true),
        MASKED("masked", InputType.TYPE_CLASS_TEXT, true),
        NUMBER("number", InputType.TYPE_CLASS_NUMBER, true),
        AMOUNT("amount", InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER, true),
        CLIENT_ID("clientId", InputType.TYPE_CLASS_NUMBER, true),
        PASSWORD("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true),
        PASSWORD_NUMBER("numberPassword", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, true),
        PIN("pin", InputType.TYPE_CLASS_NUMBER, true),
        PIN_MASKED("pinMasked", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, true),
        CAPTCHA("captcha", InputType.TYPE_CLASS_TEXT, true),
        DATE("date", InputType.TYPE_CLASS_DATETIME, true),
        DATETIME("datetime", InputType.TYPE_DATETIME_VARIATION_DATE | InputType.TYPE_CLASS_DATETIME, true),
        EMAIL("email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT, true),
        PHONE("phone", InputType.TYPE_CLASS_PHONE, true),
        /**
         * Every constant from SELECT through ACTION passes false for validatable. Every constant
         * above it passes true.
         */
        SELECT("select", InputType.TYPE_CLASS_TEXT, false),
        CURRENCY("currency", InputType.TYPE_CLASS_TEXT, false),
        HEADER("staticHeader", InputType.TYPE_CLASS_TEXT, false),
        STATIC("static", InputType.TYPE_CLASS_TEXT, false),
        ALERT("alert", InputType.TYPE_CLASS_TEXT, false),
        CHECKBOX("checkBox", InputType.TYPE_CLASS_TEXT, false),
        HTML("html", InputType.TYPE_CLASS_TEXT, false),
        UPLOAD("upload", InputType.TYPE_CLASS_TEXT, false),
        HIDDEN("hidden", InputType.TYPE_CLASS_TEXT, false),
        ACTION("action", InputType.TYPE_CLASS_TEXT, false);

        public String getValue() {
            return value;
        }

        public int getInputType() {
            return inputType;
        }

        private String value;
        private int inputType;
        private boolean validatable;

        Type(String value, int inputType, boolean validatable) {
            this.value = value;
            this.inputType = inputType;
            this.validatable = validatable;
        }

        /**
         * The map is built once, when the enum class initialises, by an instance initialiser of an
         * anonymous HashMap. It must come after the constants so that values() is complete. All
         * the wire strings differ, so no entry overwrites another.
         */
        private static Map<String, Type> map = new HashMap<String, Type>() {{
            for (Type constant : Type.values()) put(constant.value, constant);
        }};

        /**
         * The lookup is exact and case-sensitive. "checkBox" gives CHECKBOX, but "checkbox" or
         * null gives null, so callers must handle a null result.
         */
        public static Type fromValue(String value) {
            return map.get(value);
        }

        public boolean isValidatable() {
            return validatable;
        }

    }

    /**
     * One entry of a field's values list: the text to display, the value to submit, and whether it
     * starts out selected.
     */
    public static class Value implements Serializable {

        private String text;
        private boolean selected;
        private String value;

        public Value() {
        }

        public Value(String text, String value, boolean selected) {
            this.text = text;
            this.value = value;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Numeric bounds for a field. No constructor here sets optional or type, so objects built
     * through these constructors keep false and null for them.
     */
    public static class Validation implements Serializable {

        private int min;
        private int max;
        private boolean optional;
        private String type;

        public Validation() {

        }

        /**
         * Uses one number as both bounds. For example, Validation(4) gives min 4 and max 4.
         */
        public Validation(int minAndMax) {
            this(minAndMax, minAndMax);
        }

        public Validation(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public boolean isOptional() {
            return optional;
        }

        public String getType() {
            return type;
        }

    }

    private String name;
    private String text;
    private String value;
    private String type;
    private String dataType;
    private String caption;
    private String comment;
    private Validation validation;
    private List<Value> values;
    private String example;
    private String mask;
    private String error;
    private boolean readOnly;
    private boolean isAccount;
    private boolean important;
    private boolean disabled;
    private int activeIn;
    /**
     * Kept separately from the optional flag inside validation. The two can disagree.
     */
    private boolean optional;
    private String regex;
    /**
     * These limits are boxed Longs, so an absent limit reads as null rather than 0.
     */
    private Long maxLen;
    private Long minLen;
    private Long maxValue;
    private Long minValue;

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValues(List<Value> values) {
        this.values = values;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getDataType() {
        return dataType;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Never returns null. When no list is set, a new empty list is returned on each call, and
     * anything added to it is not kept by the field.
     */
    public List<Value> getValues() {
        return (values == null) ? new ArrayList<Value>() : values;
    }

    public String getCaption() {
        return caption;
    }

    public String getComment() {
        return comment;
    }

    public String getExample() {
        return example;
    }

    public String getMask() {
        return mask;
    }

    public String getError() {
        return error;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isAccount() {
        return isAccount;
    }

    public boolean isImportant() {
        return important;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public int getActiveIn() {
        return activeIn;
    }

    public Validation getValidation() {
        return validation;
    }

    public boolean isOptional() {
        return optional;
    }

    public Long getMinLen() {
        return minLen;
    }

    public Long getMaxLen() {
        return maxLen;
    }

    public String getRegex() {
        return regex;
    }

    public Long getMinValue() {
        return minValue;
    }

    public Long getMaxValue() {
        return maxValue;
    }

    @Nullable
    public String composeHelper() {
        // Uses text when it is non-null, falls back to caption, and returns null only when both
        // are null. For example, text null with caption "Amount" gives "Amount". An empty text
        // still wins, because only null is checked.
        return getText() == null && getCaption() == null ? null :
               getText() == null ? getCaption() : getText();
    }

}
