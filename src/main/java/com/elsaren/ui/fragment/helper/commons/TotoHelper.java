/*
 * Shared stake logic for toto bet screens: scaling the minimum stake, plus two event objects.
 * BetChangedEvent carries loading, outcome-count and all-bets-set state, and its render method
 * applies that state and the loaded limits to an optional place-bet button and stake input.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.support.annotation.Nullable;
import android.widget.Button;

import com.elsaren.MeldalorApplication;
import com.elsaren.model.response.SessionLoginResponse;
import com.elsaren.ui.view.CurrencyInputLayout;
import com.meldalor.sdk.superexpress.response.SuperexpressResponse;

public class TotoHelper {

    /**
     * Multiplies the minimum by the multiplier and rounds to two decimals; a multiplier of 0
     * returns the minimum unchanged. Example: 0.333 × 2 = 0.666, ×100 = 66.6, rounds to 67, giving
     * 0.67.
     */
    public static double adjustMinToto(double tmin, double multiplier) {
        if (multiplier != 0) {
            tmin *= multiplier;
            tmin = Math.round(tmin * 100) / 100.0;
        }
        return tmin;
    }

    public static class BetPlacedEvent {
        private double sum;

        public BetPlacedEvent(double sum) {
            this.sum = sum;
        }

        public double getSum() {
            return sum;
        }
    }

    public static class BetChangedEvent {
        private int outcomes;
        private boolean loading;
        private boolean allBetsSet;

        public boolean isLoading() {
            return loading;
        }

        public boolean allBetsSet() {
            return allBetsSet;
        }

        public int getOutcomes() {
            return outcomes;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public void setAllBetsSet(boolean allBetsSet) {
            this.allBetsSet = allBetsSet;
        }

        public void setOutcomes(int outcomes) {
            this.outcomes = outcomes;
        }

        /**
         * If the account is toto-blocked, this disables the button, makes the amount field
         * unfocusable, resets the limits and stops. Otherwise the button can be enabled without a
         * valid stake only when enabledWhenUnauthorized is set and no one is logged in. The
         * minimum limit is the stake minimum times the outcome count; for example, 10 with 3
         * outcomes gives 30. With adjustStake, the amount is set to that minimum. When not loading
         * and result is null, nothing changes.
         */
        public void render(@Nullable Button placeBetButton, @Nullable CurrencyInputLayout sumView,
                           SuperexpressResponse result, boolean adjustStake, boolean enabledWhenUnauthorized) {
            SessionLoginResponse.Attributes restrictions = MeldalorApplication.getAuthManager().getRestrictions();
            if (restrictions != null && restrictions.isTotoBlocked()) {
                if (placeBetButton != null) {
                    placeBetButton.setEnabled(false);
                }
                if (sumView != null) {
                    sumView.getAmountView().getEditText().setFocusable(false);
                    sumView.setLimits();
                }
                return;
            }
            boolean buttonEnabled;
            buttonEnabled = enabledWhenUnauthorized &&
                    MeldalorApplication.getAuthManager().getAuth() == null;
            if (loading) {
                if (placeBetButton != null) {
                    placeBetButton.setEnabled(buttonEnabled);
                }
            } else if (result != null) {
                // Update limit only when data is actually loaded
                if (sumView != null) {
                    sumView.setLimits(adjustMinToto(result.getMinStake(), outcomes),
                            result.getMaxStake(), MeldalorApplication.getAuthManager().getCurrency());
                }
                if (placeBetButton != null) {
                    placeBetButton.setEnabled(buttonEnabled || (allBetsSet &&
                            sumView != null && sumView.withinLimits()));
                }
                if (adjustStake && sumView != null) {
                    sumView.setAmount(sumView.getLimits().getMin(),
                            MeldalorApplication.getAuthManager().getCurrency());
                }
            }
        }
    }
}
