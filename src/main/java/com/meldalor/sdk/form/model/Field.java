/*
 * Models one server-described form field and the option and validation types it uses. The `Type`
 * enum ties each wire string to an Android `InputType` bitmask and a validatable flag. `type` is
 * stored as a raw string, so callers turn it into a constant with `Type.fromValue`. `Value` holds
 * one selectable option, and `Validation` holds integer bounds. Only four setters change a `Field`
 * after it is created; every other field has no writer in this class.
 */
package com.meldalor.sdk.form.model;

import android.text.InputType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Field implements Serializable {

    /**
     * Each constant pairs a wire string with an `InputType` mask built by OR-ing a class with a
     * flag or variation. For example, `AMOUNT` is `TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL`,
     * which allows decimal digits. The third argument is `true` for entry types such as text,
     * number, date and phone, and `false` for `select`, `currency`, `staticHeader`, `static`,
     * `alert`, `checkBox`, `html`, `upload`, `hidden` and `action`.
     */
    public enum Type {
        PLAIN_TEXT("text", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, true),
        STRING("string", InputType.TYPE_CLASS_TEXT, true),
        PLAIN_MULTILINE_TEXT("textarea", InputType.TYPE_CLASS_TEXT, true), //TODO determine if we need to have special input type for textarea values as well as for input fields
        MASKED("masked", InputType.TYPE_CLASS_TEXT, true),
        NUMBER("number", InputType.TYPE_CLASS_NUMBER, true),
        AMOUNT("amount", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true),
        CLIENT_ID("clientId", InputType.TYPE_CLASS_NUMBER, true),
        PASSWORD("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true),
        PASSWORD_NUMBER("numberPassword", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, true),
        PIN("pin", InputType.TYPE_CLASS_NUMBER, true),
        PIN_MASKED("pinMasked", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, true),
        CAPTCHA("captcha", InputType.TYPE_CLASS_TEXT, true),
        DATE("date", InputType.TYPE_CLASS_DATETIME, true),
        DATETIME("datetime", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, true),
        EMAIL("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, true),
        PHONE("phone", InputType.TYPE_CLASS_PHONE, true),
        PHONES("phones", InputType.TYPE_CLASS_PHONE, true),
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

        /**
         * Enum static fields are initialized after the constants, so `values()` is already
         * complete when this initializer block runs. Every wire string is distinct, so no constant
         * overwrites another. Keys are case-sensitive: `"checkBox"` matches, but `"checkbox"` does
         * not.
         */
        private static Map<String, Type> map = new HashMap<String, Type>() {{
            for (Type result : Type.values()) {
                put(result.value, result);
            }
        }};

        private String value;

        private int inputType;
        private boolean validatable;

        Type(String value, int inputType, boolean validatable) {
            this.value = value;
            this.inputType = inputType;
            this.validatable = validatable;
        }

        /**
         * Returns null for an unknown string or a null argument, so callers must handle a missing
         * type before calling `getInputType` or `isValidatable`.
         */
        public static Type fromValue(String value) {
            return map.get(value);
        }

        public String getValue() {
            return value;
        }

        public int getInputType() {
            return inputType;
        }

        public boolean isValidatable() {
            return validatable;
        }
    }

    private String name;
    private String text;
    private String dataType;
    private String type;           //  one of the Type values above
    private String value;
    private List<Value> values;    //  used for `select`
    private String caption;        //  заголовок поля для пользователя
    private String comment;        //  комментарий/пояснение (опциональное) всегда под полем, в маленьком тексте серого цвета
    private String example;        //  показывается под полем ввода как пример заполнения поля если задано
    private String mask;
    private String error;          //  error отдельно приходит на каждое поле
    private boolean readOnly;
    private boolean isAccount;
    private boolean important;
    private boolean disabled;
    private int activeIn;
    /**
     * `Validation` holds primitive `int` bounds, while `minLen`, `maxLen`, `minValue` and
     * `maxValue` are nullable `Long`, so null there means no limit was given. This class does not
     * reconcile the two sets of limits.
     */
    private Validation validation;
    private boolean optional;
    private Long minLen;
    private Long maxLen;
    private String regex;
    private Long minValue;
    private Long maxValue;

    //region Setters
    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Accepts null; `getValues` hides that from readers.
     */
    public void setValues(List<Value> values) {
        this.values = values;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
    //endregion

    //region Getters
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

    public List<Value> getValues() {
        // When no list is set, a fresh empty list is returned, so items added to it are not stored
        // in the field. When a list is set, the same instance is returned, and changes to it
        // affect the field.
        return values == null ? new ArrayList<Value>() : values;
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
    //endregion

    public static class Value implements Serializable {

        /**
         * `text` is what the user sees, and `value` is the option's value.
         */
        private String text;
        private String value;

        private boolean selected;

        /**
         * Leaves `text` and `value` null and `selected` false.
         */
        public Value() {
        }

        public Value(String text, String value, boolean selected) {
            this.text = text;
            this.value = value;
            this.selected = selected;
        }

        //region Getters
        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public String getValue() {
            return value;
        }
        //endregion
    }

    public static class Validation implements Serializable {

        /**
         * These default to 0 when the no-argument constructor is used.
         */
        private int min;
        private int max;

        private boolean optional;

        private String type;

        public Validation() {
        }

        /**
         * A single size gives equal bounds: `Validation(4)` yields min 4 and max 4. The `optional`
         * and `type` fields stay false and null with this constructor and the two-argument one.
         */
        public Validation(int size) {
            this(size, size);
        }

        public Validation(int min, int max) {
            this.min = min;
            this.max = max;
        }

        //region Getters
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
        //endregion
    }
}
