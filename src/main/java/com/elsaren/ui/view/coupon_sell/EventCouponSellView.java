/*
 * Shows one coupon as a card: date, stake, marker, state title, result, kind and quote, with the
 * selling controls delegated to a nested BaseCouponSellView. The constructor inflates the layout
 * into the card, binds fields, and sets corner radius and side margins. update fills the fields
 * from an ExtendedCouponInfo on each bind. The state string picks the title and the result color,
 * the kind string picks the kind and quote labels, and the quote value is either a system ratio or
 * the product of the bet factors.
 */
package com.elsaren.ui.view.coupon_sell;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.util.CurrencyUtils;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.history.model.BetInfo;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventCouponSellView extends CardView {

    @Bind(R.id.coupon_sell)
    BaseCouponSellView couponSellView;
    @Bind(R.id.title)
    TextView titleTv;
    @Bind(R.id.time)
    TextView dateTv;
    @Bind(R.id.bet)
    TextView stakeTv;
    @Bind(R.id.quote_title)
    TextView couponQuoteTitleTv;
    @Bind(R.id.quote)
    TextView couponQuoteTv;
    @Bind(R.id.type)
    TextView couponKindTv;
    @Bind(R.id.result)
    TextView resultTv;
    @Bind(R.id.marker)
    TextView markerTv;
    @Bind(R.id.coupon_sell_separator)
    View couponSellSeparator;

    /**
     * Formats only day, month, hours and minutes, with no year; the pattern uses Locale.US so the
     * digits do not change with the device language.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm", Locale.US);

    public EventCouponSellView(Context context) {
        this(context, null);
    }

    public EventCouponSellView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventCouponSellView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.view_coupon_sell_event, this, true);
        ButterKnife.bind(this, view);

        // CardView takes the radius as a float, so the pixel size from resources is widened.
        setRadius(getResources().getDimensionPixelSize(R.dimen.operations_card_corner_radius));

        // Full width with horizontal margins from resources, so cards are inset from the list
        // edges; vertical spacing comes from the list's item decoration instead.
        MarginLayoutParams params = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                getResources().getDimensionPixelSize(R.dimen.operations_card_margin),
                0,
                getResources().getDimensionPixelSize(R.dimen.operations_card_margin),
                0);
        setLayoutParams(params);
    }

    public BaseCouponSellView getBase() {
        return couponSellView;
    }

    /**
     * nextChange may be null, meaning no sell option has been chosen for this coupon yet.
     */
    public void update(ExtendedCouponInfo couponInfo, @Nullable @CouponSellHandle.Change String nextChange) {
        // The sell section is updated first, with the same coupon and option, before the card's
        // own text fields.
        couponSellView.update(couponInfo, nextChange);

        // Fill coupon date, stake, kind, marker, state and result fields
        dateTv.setText(dateFormat.format(new Date(couponInfo.getRegTimeMillis())));
        stakeTv.setText(CurrencyUtils.format(couponInfo.getSum(), couponInfo.getCurrency()));
        markerTv.setText(couponInfo.getMarker());

        String couponState = couponInfo.getState();
        // Switching on a String requires a non-null state; each case sets both the title and the
        // result color.
        switch (couponState) {
            // Sold and won coupons share the won color, lost coupons use the lost color, and every
            // other state uses black.
            case "sold":
                titleTv.setText(R.string.string_SoldBet);
                resultTv.setTextColor(ContextCompat.getColor(getContext(), Detalizable.EventResult.WON.getColorId()));
                break;
            case "register":
                titleTv.setText(R.string.string_PlacedBet);
                resultTv.setTextColor(Color.BLACK);
                break;
            case "unregister":
                titleTv.setText(R.string.string_BetNull);
                resultTv.setTextColor(Color.BLACK);
                break;
            case "return":
                titleTv.setText(R.string.string_BetReturn);
                resultTv.setTextColor(Color.BLACK);
                break;
            case "cancel" :
                titleTv.setText(R.string.string_BetCancelShort);
                resultTv.setTextColor(Color.BLACK);
                break;
            case "win" :
                titleTv.setText(R.string.string_BetWin);
                resultTv.setTextColor(ContextCompat.getColor(getContext(), Detalizable.EventResult.WON.getColorId()));
                break;
            case "lose":
                titleTv.setText(R.string.string_BetLost);
                resultTv.setTextColor(ContextCompat.getColor(getContext(), Detalizable.EventResult.LOST.getColorId()));
                break;
            // An unknown state shows a dash as the title.
            default:
                titleTv.setText("-");
                resultTv.setTextColor(Color.BLACK);
                break;
        }

        // A missing outcome shows a dash; otherwise the outcome is formatted in the coupon's
        // currency, like the stake.
        if (couponInfo.getOutcome() == null) {
            resultTv.setText("-");
        } else {
            resultTv.setText(CurrencyUtils.format(couponInfo.getOutcome(), couponInfo.getCurrency()));
        }

        switch (couponInfo.getKind()) {
            case "single":
                couponKindTv.setText(R.string.general_Single);
                couponQuoteTitleTv.setText(R.string.string_Coef);
                break;
            case "combo":
                couponKindTv.setText(R.string.general_Express);
                couponQuoteTitleTv.setText(R.string.string_Coef);
                break;
            // System coupons label the quote as a system type, because the value shown is a ratio
            // rather than a coefficient.
            case "system":
                couponKindTv.setText(R.string.general_System);
                couponQuoteTitleTv.setText(R.string.string_SystemType);
                break;
            // An unknown kind shows a dash and leaves the quote title as it was.
            default:
                couponKindTv.setText("-");
                break;
        }

        // Example: system 2 with 3 bets shows "2/3".
        if ("system".equals(couponInfo.getKind())) {
            couponQuoteTv.setText(String.format(Locale.US, "%d/%d", couponInfo.getSystem(), couponInfo.getBets().size()));
        } else {
            // Starts at 1.0 so the product of the bet factors is correct, and a coupon with no
            // bets shows 1.00.
            double coef = 1.0d;
            for (BetInfo betInfo : couponInfo.getBets()) {
                coef *= betInfo.getFactorValue();
            }
            // Example: factors 1.5 and 2.0 give 3.0, shown as "3.00"; the comma flag groups
            // thousands, so 1234.5 shows as "1,234.50".
            couponQuoteTv.setText(String.format(Locale.US, "%,.2f", coef));
        }
    }
}
