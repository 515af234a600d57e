package com.elsaren.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.ClientOperationsResponse.Operation;
import com.elsaren.model.response.OperationsCatalog;
import com.elsaren.ui.adapter.helper.ThumbScrollableAdapter;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.helper.commons.OperationsCatalogProvider;
import com.elsaren.ui.fragment.helper.commons.ProfileHelper;
import com.elsaren.ui.view.coupon_sell.BaseCouponSellView;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The client's operations of one tab (all, bets, deposits or payouts), newest first. A bet or toto
 * row opens the coupon's details; once opened, the details are summed up in the row. An unsettled
 * bet that can be sold offers its sale in the row. While the history is incomplete, a last row
 * shows that more is loading.
 */
public class ClientOperationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ThumbScrollableAdapter {

    private static final int TYPE_OPERATION = 0;
    private static final int TYPE_LOADING = 1;

    private final FragmentActivity activity;
    private final Detalizable.ItemType type;
    private final Detalizable detalizer;
    private final OperationsCatalogProvider catalogProvider;
    @Nullable
    private final CouponSellCallback sellCallback;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

    private List<Operation> operations;
    private boolean isCompleteHistory;
    private Map<String, ExtendedCouponInfo> coupons = Collections.emptyMap();

    public ClientOperationsAdapter(FragmentActivity activity, @Nullable List<Operation> unfilteredOperations,
                                   boolean isCompleteHistory, Detalizable.ItemType type, Detalizable detalizer,
                                   OperationsCatalogProvider catalogProvider, @Nullable CouponSellCallback sellCallback) {
        this.activity = activity;
        this.isCompleteHistory = isCompleteHistory;
        this.type = type;
        this.detalizer = detalizer;
        this.catalogProvider = catalogProvider;
        this.sellCallback = sellCallback;
        this.operations = filter(unfilteredOperations);
    }

    private List<Operation> filter(@Nullable List<Operation> unfilteredOperations) {
        return unfilteredOperations == null ? new ArrayList<Operation>()
                : ProfileHelper.filterOperations(unfilteredOperations, type);
    }

    /**
     * Takes the whole history loaded so far, of which this tab shows its own kind; returns how
     * many rows of this tab it added.
     */
    public int append(@Nullable List<Operation> unfilteredOperations) {
        int before = operations.size();
        operations = filter(unfilteredOperations);
        notifyDataSetChanged();
        return operations.size() - before;
    }

    public void setCompleteHistory(boolean isCompleteHistory) {
        if (this.isCompleteHistory != isCompleteHistory) {
            this.isCompleteHistory = isCompleteHistory;
            notifyDataSetChanged();
        }
    }

    /**
     * The client's coupons with their sell conditions, keyed by marker; the rows of sellable bets
     * read them.
     */
    public void setCoupons(Map<String, ExtendedCouponInfo> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position < operations.size() ? TYPE_OPERATION : TYPE_LOADING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_operation_loading, parent, false));
        }
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_client_operation, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(operations.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return operations.size() + (isCompleteHistory ? 0 : 1);
    }

    @Override
    public boolean isInAllowableRange(int position) {
        return position >= 0 && position < operations.size();
    }

    /**
     * The balance right after the operation under the thumb; for the newest one that is the
     * current balance.
     */
    @Override
    public CharSequence getThumbText(int position) {
        Operation operation = operations.get(position);
        return CurrencyUtils.format(operation.getCurrentBalance() + operation.getSum(),
                MeldalorApplication.getAuthManager().getCurrency());
    }

    private String getOperationName(Operation operation) {
        OperationsCatalog catalog = catalogProvider.getOperationsCatalog();
        String name = catalog == null ? null : catalog.getName(operation.getOperationId());
        if (TextUtils.isEmpty(name) && operation.getType() != null) {
            name = activity.getString(operation.getType().getDescriptionResId());
        }
        return TextUtils.isEmpty(name) ? operation.getOperationId() : name;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements BaseCouponSellView.ViewCallback {
        @Bind(R.id.date) TextView date;
        @Bind(R.id.name) TextView name;
        @Bind(R.id.marker) TextView marker;
        @Bind(R.id.bet) TextView bet;
        @Bind(R.id.result) TextView result;
        @Bind(R.id.details) TextView details;
        @Bind(R.id.coupon_sell) BaseCouponSellView couponSell;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            couponSell.setViewCallback(this);
            couponSell.setSellCallback(sellCallback);
        }

        public void bind(final Operation operation) {
            String currency = MeldalorApplication.getAuthManager().getCurrency();
            date.setText(dateFormat.format(new Date(operation.getTime() * 1000L)));
            name.setText(getOperationName(operation));

            final boolean isCoupon = operation.isBet() || operation.isTotoBet() || operation.isSoldBet();
            if (isCoupon) {
                marker.setText(operation.isTotoBet() ? ProfileHelper.getFormattedTotoMarker(operation.getMarker()) : operation.getMarker());
                marker.setVisibility(View.VISIBLE);
                bet.setText(activity.getString(R.string.string_OperationStake, CurrencyUtils.format(operation.getBetSum(), currency)));
                bet.setVisibility(operation.getBetSum() != 0 ? View.VISIBLE : View.GONE);
            } else {
                marker.setVisibility(View.GONE);
                bet.setVisibility(View.GONE);
            }

            // A coupon shows what it paid out once settled; any other operation shows its sum,
            // signed and coloured by direction.
            if (isCoupon && !operation.isCalculated() && !operation.isSoldBet()) {
                result.setText(R.string.string_betNotSettled);
                result.setTextColor(ContextCompat.getColor(activity, R.color.details_bet_pending));
            } else {
                // A sale's sum is the price the coupon was sold for.
                double sum = isCoupon && !operation.isSoldBet() ? operation.getResultSum() : operation.getSum();
                result.setText((sum > 0 ? "+" : "") + CurrencyUtils.format(sum, currency));
                result.setTextColor(ContextCompat.getColor(activity, sum > 0 ? R.color.quote_up
                        : sum < 0 ? R.color.quote_down : R.color.secondary_grey));
            }

            bindDetails(operation);
            bindCouponSell(operation);

            itemView.setOnClickListener(isCoupon && operation.getType() != null ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detalizer.showDetails(new ProfileHelper.ItemInfo(operation.getType(), operation.getMarker(), getAdapterPosition()));
                }
            } : null);
            itemView.setClickable(isCoupon);
        }

        /**
         * Sums up the coupon's details once they have been opened: its kind, events, quote and
         * times.
         */
        private void bindDetails(Operation operation) {
            Detalizable.EventMeta meta = operation.getMarker() == null ? null : detalizer.getExpandedItems().get(operation.getMarker());
            if (meta == null) {
                details.setVisibility(View.GONE);
                return;
            }
            List<String> lines = new ArrayList<>();
            if (meta.getType() != null) {
                String kind = activity.getString(meta.getType().getResId());
                if (meta.getType() == Detalizable.EventMeta.Type.SYSTEM) {
                    kind += " " + meta.getEventsInSystem() + "/" + meta.getEventsTotal();
                } else if (meta.getType() == Detalizable.EventMeta.Type.TOTO) {
                    kind += " " + activity.getString(R.string.string_OperationOutcomes, meta.getOutcomesInToto());
                }
                lines.add(kind);
            }
            if (!TextUtils.isEmpty(meta.getName())) {
                lines.add(meta.getName());
            }
            if (meta.getQuote() != null && meta.getQuote() > 0) {
                lines.add(activity.getString(R.string.string_OperationQuote, String.format(Locale.US, "%.2f", meta.getQuote())));
            }
            if (!TextUtils.isEmpty(meta.getRegistrationTime())) {
                lines.add(activity.getString(R.string.string_OperationRegistered, meta.getRegistrationTime()));
            }
            if (!TextUtils.isEmpty(meta.getCalcTime())) {
                lines.add(activity.getString(R.string.string_OperationCalculated, meta.getCalcTime()));
            }
            if (meta.getWinSum() > 0) {
                lines.add(activity.getString(R.string.string_OperationWin,
                        CurrencyUtils.format(meta.getWinSum(), MeldalorApplication.getAuthManager().getCurrency())));
            }
            details.setText(TextUtils.join("\n", lines));
            details.setVisibility(lines.isEmpty() ? View.GONE : View.VISIBLE);
        }

        private void bindCouponSell(Operation operation) {
            ExtendedCouponInfo coupon = sellCallback == null || operation.getMarker() == null
                    || operation.getType() != Operation.Type.BET_PLACED || operation.isCalculated()
                    ? null : coupons.get(operation.getMarker());
            // The view reports through onVisibilityChanged whether it has anything to offer.
            couponSell.update(coupon);
        }

        @Override
        public void onVisibilityChanged(boolean isVisible) {
            couponSell.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onSellOptionChanged(@CouponSellHandle.Change String sellOption) {
            // The view keeps the chosen option itself and sends it with the sale.
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
