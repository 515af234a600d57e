/*
 * Describes a server-defined registration form: a submit action and method, plus an ordered list
 * of fields read from the fieldSet key. Each field gives its type as a string, along with optional
 * choice values and validation limits. Type maps that string to an enum constant that holds the
 * Android input type an editor should use, with 0 for non-text kinds. The class has no setters, so
 * all of its state arrives through deserialization.
 */
package com.elsaren.model.profile;

import android.text.InputType;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationForm implements Serializable {
    private String action;
    private String method;
    @SerializedName("fieldSet")
    private List<Field> fields;

    public String getAction() {
        return action;
    }

    public String getMethod() {
        return method;
    }

    public List<Field> getFields() {
        return fields;
    }

    public static class Field implements Serializable {

        private Validation validation;
        private String value;
        /**
         * Choice options, where each Value pairs display text with a submitted value and a
         * preselected flag.
         */
        private List<Value> values;
        private String type;
        private String name;
        private String text;
        private String group;
        private String error;
        private String comment;

        public String getValue() {
            return value;
        }

        public List<Value> getValues() {
            return values;
        }

        public Validation getValidation() {
            return validation;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public String getGroup() {
            return group;
        }

        public String getError() {
            return error;
        }

        public String getComment() {
            return comment;
        }

        public static class Value implements Serializable {
            private String text;
            private String value;
            private boolean selected;

            public String getText() {
                return text;
            }

            public String getValue() {
                return value;
            }

            public boolean isSelected() {
                return selected;
            }
        }

        public static class Validation implements Serializable {
            private int min;
            private int max;
            private boolean optional;
            private String type;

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

        /**
         * Each constant pairs the wire type string with Android InputType flags. Constants given 0
         * carry no input class at all.
         */
        public enum Type {
            PLAIN_TEXT("text", InputType.TYPE_CLASS_TEXT),
            CLIENT_ID("clientId", InputType.TYPE_CLASS_NUMBER),
            PASSWORD("password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD),
            CAPTCHA("captcha", InputType.TYPE_CLASS_TEXT),
            DATE("date", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE),
            EMAIL("email", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            PHONE("phone", InputType.TYPE_CLASS_PHONE),
            SELECT("select", 0),
            CURRENCY("currency", 0),
            HEADER("staticHeader", 0),
            STATIC("static", 0),
            CHECKBOX("checkBox", 0),
            HTML("html", 0);

            private String value;
            private int inputType;

            Type(String value, int inputType) {
                this.value = value;
                this.inputType = inputType;
            }

            public static Type fromValue(String value) {
                // The lookup is case-sensitive: "checkBox" yields CHECKBOX, while "checkbox", any
                // unknown string or null yields null, so callers must handle a missing type.
                return map.get(value);
            }

            /**
             * Enum static fields are initialized after all constants are built, so values() is
             * complete when this block fills the map. The constructor cannot use the map.
             */
            private static Map<String, Type> map = new HashMap<String, Type>() {{
                for (Type result : Type.values()) {
                    put(result.value, result);
                }
            }};

            public String getValue() {
                return value;
            }

            public int getInputType() {
                return inputType;
            }
        }

    }
}
