/*
 * Shows a collapsible vertical list of coupons that can be sold, backed by a RecyclerView whose
 * adapter reads the shared coupons list. The update method merges each incoming batch into that
 * list: a coupon with a sell condition is replaced in place or appended, and a coupon without one
 * is removed if present. The list is then sorted newest registration first and fully refreshed.
 * The sellChangeOptions map records the sell option each row last reported through its view
 * callback, and ViewHolder.bind passes it back whenever that coupon is bound again. markAsSold
 * updates coupons in place by marker, and the hide text toggles the list's visibility.
 */
package com.elsaren.ui.view.coupon_sell;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;
import com.meldalor.sdk.CouponSellHandle;
import com.meldalor.sdk.features.coupon_sell.response.CalculateConditionsResponse;
import com.meldalor.sdk.history.model.ExtendedCouponInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Класс для отображения истории купонов АЦП и их возможной продажи
 */

public class EventCouponSellListView extends LinearLayout {
    /**
     * Created once in the constructor and attached to the list; it reads coupons directly, so
     * every change to that list must be followed by a notify call.
     */
    private final Adapter adapter;
    /**
     * Keyed by coupon object, so lookups follow ExtendedCouponInfo's equality; a coupon with no
     * entry binds with a null option.
     */
    private final Map<ExtendedCouponInfo, String> sellChangeOptions;

    /**
     * Stays null until update receives a non-empty list; getItemCount treats null as an empty
     * list.
     */
    private List<ExtendedCouponInfo> coupons;
    @Bind(R.id.buttonLayout)
    View buttonLayout;
    @Bind(R.id.hideTextView)
    TextView hideTv;
    @Bind(R.id.list)
    RecyclerView list;
    /**
     * Handed to each row only when its holder is created, so it should be set before the list
     * creates rows; rows that already exist keep the callback they were given.
     */
    @Nullable
    private CouponSellCallback sellCallback;

    public EventCouponSellListView(Context context) {
        this(context, null);
    }

    public EventCouponSellListView(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventCouponSellListView(final Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(VERTICAL);
        // Animates child visibility changes, such as the list being hidden or shown by the toggle
        // below.
        setLayoutTransition(new LayoutTransition());

        // Inflating with attachToRoot true puts the layout inside this view, and binding must
        // happen before list is used a few lines below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_coupon_sell_list_event, this, true);
        ButterKnife.bind(this, view);

        adapter = new Adapter();
        sellChangeOptions = new HashMap<>();

        // Adds top spacing to every item except the first, so cards are separated by a gap with
        // none above the first one.
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int spaceValue = getResources().getDimensionPixelOffset(R.dimen.operations_spacing);

                // A view that is being removed can report NO_POSITION (-1), which is not 0, so it
                // also gets the top spacing.
                int position = parent.getChildAdapterPosition(view);
                if (position != 0) {
                    outRect.top = spaceValue;
                }
            }
        });

        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);

        // The click listener is attached from a posted runnable, so it is set after the
        // constructor returns rather than during inflation.
        post(new Runnable() {
            @Override
            public void run() {
                hideTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding sets the label to the show text and collapses the list with GONE;
                        // the other branch restores both.
                        if (list.getVisibility() == VISIBLE) {
                            hideTv.setText(getContext().getString(R.string.general_Show));
                            list.setVisibility(GONE);
                        } else {
                            hideTv.setText(getContext().getString(R.string.general_Hide));
                            list.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        });
    }

    public void setSellCallback(@Nullable CouponSellCallback sellCallback) {
        this.sellCallback = sellCallback;
    }

    /**
     * True before the first non-empty update and after every coupon has been removed.
     */
    public boolean isEmpty() {
        return adapter.getItemCount() == 0;
    }

    /**
     * Example: coupons is [A]; the batch has A without a sell condition and B with one. A is found
     * at 0, removed and notified; B is not found, so it is appended at index 0 and notified. The
     * list is then [B], sorted and refreshed.
     */
    public void update(List<ExtendedCouponInfo> coupons) {
        // A null or empty batch returns early and leaves the current list as it is; it does not
        // clear it.
        if (coupons == null || coupons.isEmpty())
            return;

        if (this.coupons == null)
            this.coupons = new ArrayList<>();

        for (ExtendedCouponInfo couponInfo : coupons) {
            // Matching uses ExtendedCouponInfo equality, and -1 means the coupon is not yet in the
            // list.
            int position = this.coupons.indexOf(couponInfo);
            CalculateConditionsResponse.Condition condition = couponInfo.getSellCondition();
            // A coupon without a sell condition is dropped if it is listed and ignored if it is
            // new.
            if (condition == null) {
                if (position >= 0) {
                    this.coupons.remove(position);
                    adapter.notifyItemRemoved(position);
                }
            } else {
                if (position >= 0) {
                    this.coupons.set(position, couponInfo);
                    adapter.notifyItemChanged(position);
                } else {
                    this.coupons.add(couponInfo);
                    // New coupons are appended and announced at the tail. The sort below then
                    // moves them, and the adapter is refreshed once sorting is done.
                    adapter.notifyItemInserted(this.coupons.size() - 1);
                }
            }
        }

        // Sort coupons in reverse order in which they were registered (later registered coupons higher in the list)
        Collections.sort(this.coupons, new Comparator<ExtendedCouponInfo>() {
            @Override
            public int compare(ExtendedCouponInfo couponInfo1, ExtendedCouponInfo couponInfo2) {
                // Comparing the sign of the long difference avoids narrowing it to an int.
                // Example: registration times 100 and 200 give diff -100, so the result is 1 and
                // the coupon with 200 sorts first.
                long diff = couponInfo1.getRegTimeMillis() - couponInfo2.getRegTimeMillis();
                return diff < 0 ? 1 : (diff > 0 ? -1 : 0);
            }
        });
        // The whole set is refreshed because the sort can move items away from the positions
        // notified in the loop.
        adapter.notifyDataSetChanged();
    }

    /**
     * Relies on update having run with a non-empty batch, since coupons is read directly. Every
     * coupon whose marker equals the given marker is marked, not only the first.
     */
    public void markAsSold(@NonNull String marker, double sellPrice) {
        for (int i = 0; i < coupons.size(); ++i) {
            ExtendedCouponInfo info = coupons.get(i);
            if (marker.equals(info.getMarker())) {
                // The coupon object is changed in place, and the change is shown by rebinding that
                // single row.
                info.markAsSold(sellPrice);
                adapter.notifyItemChanged(i);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final EventCouponSellView view = new EventCouponSellView(getContext());

            // Captures the callback value at creation time; later calls to setSellCallback do not
            // reach this row.
            view.getBase().setSellCallback(sellCallback);
            view.getBase().setViewCallback(new BaseCouponSellView.ViewCallback() {
                @Override
                public void onSellOptionChanged(@CouponSellHandle.Change String sellOption) {
                    // Keyed by the coupon the row currently shows, so the chosen option follows
                    // the coupon rather than the recycled row.
                    sellChangeOptions.put(view.getBase().getCoupon(), sellOption);
                }

                @Override
                public void onVisibilityChanged(boolean visible) {
                    // Hides the sell part and its separator together, so no stray divider stays
                    // above a hidden sell section.
                    view.getBase().setVisibility(visible ? VISIBLE : GONE);
                    view.couponSellSeparator.setVisibility(visible ? VISIBLE : GONE);
                }
            });

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position indexes coupons directly, so it stays valid only while the notify calls in
            // update and markAsSold match the list changes.
            holder.bind(coupons.get(position));
        }

        @Override
        public int getItemCount() {
            return coupons == null ? 0 : coupons.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final EventCouponSellView sellView;

        public ViewHolder(EventCouponSellView itemView) {
            super(itemView);
            this.sellView = itemView;
        }

        public void bind(ExtendedCouponInfo coupon) {
            // The map returns null when this coupon has no recorded option, and the row then binds
            // with no pending change.
            sellView.update(coupon, sellChangeOptions.get(coupon));
        }
    }
}
