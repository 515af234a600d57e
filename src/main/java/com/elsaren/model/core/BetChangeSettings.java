/*
 * Holds user preferences for quick bets and for how changed odds or handicap/total values are
 * handled. getDefault() builds the starting values, and ApplyChangesType maps each choice to the
 * string that PlaceBetBody sends as flexBet, while applyHandTotalChanges becomes flexParam there.
 */
package com.elsaren.model.core;

public class BetChangeSettings {
    private double fastBetSum;
    private boolean fastBet;
    private boolean applyHandTotalChanges;
    /**
     * UP is set here as well as in getDefault(), so an instance made by the bare constructor also
     * starts with UP.
     */
    private ApplyChangesType applyChangesType = ApplyChangesType.UP;
    private boolean edited;

    /**
     * Differs from a bare instance only in fastBetSum: 100 here, 0 from the plain constructor.
     */
    public static BetChangeSettings getDefault() {
        BetChangeSettings settings = new BetChangeSettings();
        settings.fastBetSum = 100;
        settings.fastBet = false;
        settings.applyHandTotalChanges = false;
        settings.applyChangesType = ApplyChangesType.UP;
        settings.edited = false;
        return settings;
    }

    public double getFastBetSum() {
        return fastBetSum;
    }

    public void setFastBetSum(double fastBetSum) {
        this.fastBetSum = fastBetSum;
    }

    public boolean isFastBet() {
        return fastBet;
    }

    public void setFastBet(boolean fastBet) {
        this.fastBet = fastBet;
    }

    public boolean isApplyHandTotalChanges() {
        return applyHandTotalChanges;
    }

    public void setApplyHandTotalChanges(boolean applyHandTotalChanges) {
        this.applyHandTotalChanges = applyHandTotalChanges;
    }

    public ApplyChangesType getApplyChangesType() {
        return applyChangesType;
    }

    public void setApplyChangesType(ApplyChangesType applyChangesType) {
        this.applyChangesType = applyChangesType;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * Wire values don't match the constant names for NONE ("no") and ALL ("any"), so
     * getJsonValue() must be used instead of name() when building requests.
     */
    public enum ApplyChangesType {
        NONE("no"),
        UP("up"),
        ALL("any");

        private String jsonValue;

        ApplyChangesType(String jsonValue) {
            this.jsonValue = jsonValue;
        }

        public String getJsonValue() {
            return jsonValue;
        }
    }
}
