/*
 * Profile response whose payload sits under an item object holding the profile plus top and bottom
 * message lists. The outer getters hide that wrapper and return null whenever item is absent. A
 * profile is split into main, contact and money sections, each of which may be missing, and the
 * sex string is mapped to the Gender enum on read.
 */
package com.meldalor.sdk.auth.response;

import android.support.annotation.Nullable;

import com.meldalor.sdk.core.response.BaseJsAgentResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProfileInfo extends BaseJsAgentResponse {

    /**
     * Null when the response carries no item, which makes all three public getters return null.
     */
    private Item item;

    @Nullable
    public Profile getProfile() {
        return item == null ? null : item.getProfile();
    }

    @Nullable
    public List<String> getTopMessages() {
        return item == null ? null : item.getTopMessages();
    }

    @Nullable
    public List<String> getBottomMessages() {
        return item == null ? null : item.getBottomMessages();
    }

    /**
     * Private wrapper that mirrors the JSON nesting; callers reach its contents only through the
     * outer getters.
     */
    private class Item {
        private Profile profile;
        private List<String> topMessages;
        private List<String> bottomMessages;

        @Nullable
        Profile getProfile() {
            return profile;
        }

        @Nullable
        List<String> getTopMessages() {
            return topMessages;
        }

        @Nullable
        List<String> getBottomMessages() {
            return bottomMessages;
        }
    }

    public class Profile {
        /**
         * The JSON key "pin" holds the client id, which is kept as a string.
         */
        @SerializedName("pin")
        private String clientId;
        private MainData mainData;
        private ContactData contactData;
        private Money money;

        @Nullable
        public String getClientId() {
            return clientId;
        }

        @Nullable
        public MainData getMainData() {
            return mainData;
        }

        @Nullable
        public ContactData getContactData() {
            return contactData;
        }

        @Nullable
        public Money getMoney() {
            return money;
        }

        public class MainData {
            private String firstName;
            private String lastName;
            private String email;
            private String sex;

            @Nullable
            public String getFirstName() {
                return firstName;
            }

            @Nullable
            public String getLastName() {
                return lastName;
            }

            @Nullable
            public String getEmail() {
                return email;
            }

            /**
             * Walks all Gender values and matches the raw string against each constant's name
             * exactly. "MALE" returns MALE, while "male", an unknown value or null returns null.
             */
            @Nullable
            public Gender getSex() {
                for (Gender type : Gender.values()) {
                    if (type.toString().equals(this.sex)) {
                        return type;
                    }
                }
                return null;
            }
        }

        public class ContactData {
            private String country;
            private String language;
            private String region;
            private String city;
            private String phone;
            private String address;

            @Nullable
            public String getCountry() {
                return country;
            }

            @Nullable
            public String getLanguage() {
                return language;
            }

            @Nullable
            public String getRegion() {
                return region;
            }

            @Nullable
            public String getCity() {
                return city;
            }

            @Nullable
            public String getPhone() {
                return phone;
            }

            @Nullable
            public String getAddress() {
                return address;
            }
        }

        public class Money {
            private double amount;
            private String currency;

            /**
             * A primitive, so a missing amount reads as 0.0 rather than null.
             */
            public double getAmount() {
                return amount;
            }

            @Nullable
            public String getCurrency() {
                return currency;
            }

        }
    }

    /**
     * Constant names must equal the sex strings in the response exactly, because getSex() matches
     * on toString().
     */
    public enum Gender {
        MALE,
        FEMALE
    }
}
