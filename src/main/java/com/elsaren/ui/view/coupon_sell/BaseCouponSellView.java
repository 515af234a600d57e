/*
 * Shows the sell controls for one coupon: a price button, two toggle buttons that choose a sell
 * option of up, all or none, and a text for an unavailable sale. update stores the coupon and the
 * option, repaints the toggles and recomputes the sell conditions; the toggle click handlers cycle
 * sellOption and repaint only the toggles. The view never hides itself. It reports visibility and
 * option changes through ViewCallback, and a tap on the price passes the marker, price and current
 * option to CouponSellCallback. Both callbacks are optional and are skipped when null.
 */
package com.elsaren.ui.view.coupon_sell;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;

public class BaseCouponSellView extends LinearLayout {

    /**
     * The option restored when update receives another coupon, or null, without an explicit
     * option.
     */
    @CouponSellHandle.Change
    private static final String DEFAULT_SELL_OPTION = "up";

    @Bind(R.id.sell_unavailable_description)
    TextView unavailableDescriptionTv;

    @Bind(R.id.accept_description)
    TextView acceptDescriptionTv;
    @Bind(R.id.accept_up_btn)
    ImageView acceptUpBtn;
    @Bind(R.id.accept_down_btn)
    ImageView acceptDownBtn;

    @Bind(R.id.sell_bet)
    TextView sellBetTv;

    @Nullable
    private ExtendedCouponInfo coupon;
    @NonNull
    @CouponSellHandle.Change
    private String sellOption = DEFAULT_SELL_OPTION;
    @Nullable
    private ViewCallback viewCallback;
    @Nullable
    private CouponSellCallback sellCallback;

    public BaseCouponSellView(Context context) {
        this(context, null);
    }

    public BaseCouponSellView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with this view as its parent and attached, so its children land in
     * this vertical LinearLayout; the LayoutTransition animates the visibility changes made in
     * adjustCouponSellConditions.
     */
    public BaseCouponSellView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutTransition(new LayoutTransition());

        final View view = LayoutInflater.from(context).inflate(R.layout.view_coupon_sell_base, this, true);
        ButterKnife.bind(this, view);
    }

    @Nullable
    public ExtendedCouponInfo getCoupon() {
        return coupon;
    }

    public void update(@Nullable ExtendedCouponInfo coupon) {
        update(coupon, null);
    }

    /**
     * A null sellOption keeps the current choice while the same coupon is refreshed, so the user's
     * toggle state stays; another coupon starts from the default option.
     */
    public void update(@Nullable ExtendedCouponInfo coupon, @Nullable @CouponSellHandle.Change String sellOption) {
        // For example, refreshing with an equal coupon and a null option keeps "all" if the user
        // picked it, while a different or null coupon resets the option to "up"; an explicit
        // option always wins.
        if (sellOption == null && (coupon == null || !coupon.equals(this.coupon))) {
            sellOption = DEFAULT_SELL_OPTION;
        }
        this.coupon = coupon;
        if (sellOption != null) {
            this.sellOption = sellOption;
        }
        adjustCouponSellToggleButtons();
        adjustCouponSellConditions();
    }

    @NonNull
    @CouponSellHandle.Change
    private String getSellOption() {
        return sellOption;
    }

    /**
     * True only for a coupon whose condition exists and is sellable and whose state is not "sold"
     * in any letter case.
     */
    private boolean isBoundToSellableOperation() {
        return coupon != null &&
                coupon.getSellCondition() != null &&
                coupon.getSellCondition().isSellable() &&
                !isSold();
    }

    @Nullable
    private String getMarker() {
        return coupon != null ? coupon.getMarker() : null;
    }

    private boolean isSold() {
        return coupon != null && "sold".equalsIgnoreCase(coupon.getState());
    }

    public void setViewCallback(@Nullable ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public void setSellCallback(@Nullable CouponSellCallback sellCallback) {
        this.sellCallback = sellCallback;
    }

    /**
     * The up button cycles all to up, up to none, and none or any other value to up.
     */
    @OnClick(R.id.accept_up_btn)
    public void onAcceptUpToggled() {

        switch (sellOption) {

            case "all":
                sellOption = "up";
                break;

            case "up":
                sellOption = "none";
                break;

            default:
                sellOption = "up";

        }

        // The host hears about the new option before the toggles are repainted; the sell
        // conditions are not recomputed, because the price button reads sellOption when it is
        // tapped.
        if (viewCallback != null) {
            viewCallback.onSellOptionChanged(sellOption);
        }

        adjustCouponSellToggleButtons();
    }

    /**
     * The down button switches up to all and all back to up; from none or any other value it goes
     * to all.
     */
    @OnClick(R.id.accept_down_btn)
    public void onAcceptDownToggled() {

        switch (sellOption) {

            case "up":
                sellOption = "all";
                break;

            case "all":
                sellOption = "up";
                break;

            default:
                sellOption = "all";

        }

        if (viewCallback != null) {
            viewCallback.onSellOptionChanged(sellOption);
        }

        adjustCouponSellToggleButtons();
    }

    /**
     * Color filters are cleared before tinting so that no tint from the previous option remains.
     * "up" highlights only the up button, "all" highlights both, and any other value dims both and
     * shows the none text.
     */
    private void adjustCouponSellToggleButtons() {

        acceptUpBtn.clearColorFilter();
        acceptDownBtn.clearColorFilter();

        switch (sellOption) {

            case "up":
                acceptUpBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.supplimentary));
                acceptDownBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.semitransparent_black));
                acceptDescriptionTv.setText(getContext().getString(R.string.string_CouponSellAcceptUp));
                break;

            case "all":
                acceptUpBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.supplimentary));
                acceptDownBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.supplimentary));
                acceptDescriptionTv.setText(getContext().getString(R.string.string_CouponSellAcceptAll));
                break;

            default:
                acceptUpBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.semitransparent_black));
                acceptDownBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.semitransparent_black));
                acceptDescriptionTv.setText(getContext().getString(R.string.string_CouponSellAcceptNone));

        }
    }

    private void adjustCouponSellConditions() {

        // Hiding is left to the host through onVisibilityChanged(false); the view's own children
        // keep their last state.
        if (coupon == null || !isBoundToSellableOperation()) {

            if (viewCallback != null) {
                viewCallback.onVisibilityChanged(false);
            }

            return;
        }

        // The marker is read now and captured by the click listener below together with the price,
        // while sellOption is read at tap time.
        final String marker = getMarker();

        if (sellCallback != null || coupon != null) {

            final CalculateConditionsResponse.Condition condition = coupon.getSellCondition();

            if (condition == null) {
                if (viewCallback != null) {
                    viewCallback.onVisibilityChanged(false);
                }
                return;
            }

            if (condition.isSellable()) {

                final double price = condition.getPrice();

                // The price is formatted in the user's current currency and placed into the
                // SellBet string.
                sellBetTv.setText(getContext().getString(R.string.string_SellBet, CurrencyUtils.format(price, MeldalorApplication.getAuthManager().getCurrency())));
                // Each refresh replaces the listener, so a tap always uses the marker and price
                // from the latest update.
                sellBetTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (sellCallback != null) {
                            sellCallback.onSellAttempt(marker, price, sellOption);
                        }
                    }
                });

                unavailableDescriptionTv.setVisibility(GONE);

                sellBetTv.setVisibility(VISIBLE);

                acceptUpBtn.setVisibility(VISIBLE);
                acceptDownBtn.setVisibility(VISIBLE);
                acceptDescriptionTv.setVisibility(VISIBLE);

                if (viewCallback != null) {
                    viewCallback.onVisibilityChanged(true);
                }

            } else if (condition.isTemporarilyBlocked()) {

                // This branch shows the temporary-block text and hides the price and toggles, yet
                // still reports the view as visible.
                unavailableDescriptionTv.setText(R.string.string_CouponSellNotSellableTemporarily);

                sellBetTv.setVisibility(GONE);

                acceptUpBtn.setVisibility(GONE);
                acceptDownBtn.setVisibility(GONE);
                acceptDescriptionTv.setVisibility(GONE);

                if (viewCallback != null) {
                    viewCallback.onVisibilityChanged(true);
                }

            } else if (viewCallback != null) {
                viewCallback.onVisibilityChanged(false);
            }

        } else if (viewCallback != null) {
            viewCallback.onVisibilityChanged(false);
        }
    }

    /**
     * Implemented by the host: onVisibilityChanged tells it whether to show the view, and
     * onSellOptionChanged fires after each toggle tap with the new option.
     */
    public interface ViewCallback {

        void onVisibilityChanged(boolean isVisible);

        void onSellOptionChanged(@CouponSellHandle.Change String sellOption);

    }
}
