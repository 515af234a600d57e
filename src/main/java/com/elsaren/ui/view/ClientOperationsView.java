/*
 * A frame that shows a list of client operations beneath an overlay used for progress and
 * empty-result messages. The constructor inflates the layout, binds both views, sets up item
 * spacing and a linear layout manager, and starts in the progress state. appendOperations either
 * installs a fresh ClientOperationsAdapter or appends to the current one, and returns a count.
 * connect and disconnect switch between the shown and progress states, attaching or detaching the
 * thumb scroller and either the tablet cart button or the phone payment menu. The layout manager's
 * scroll state is saved and restored through a Bundle.
 */
package com.elsaren.ui.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.response.ClientOperationsResponse;
import com.elsaren.ui.adapter.ClientOperationsAdapter;
import com.elsaren.ui.adapter.helper.ThumbScroller;
import com.elsaren.ui.fragment.helper.Detalizable;
import com.elsaren.ui.fragment.helper.commons.OperationsCatalogProvider;
import com.elsaren.ui.fragment.tablet.cart.MainCartFragment;
import com.elsaren.util.ActionBarManager;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.PaymentFloatingMenu;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.coupon_sell.CouponSellCallback;

import java.util.List;

public class ClientOperationsView extends FrameLayout {

    private final FragmentActivity activity;
    private final Detalizable.ItemType type;
    private final Detalizable detalizer;
    private final OperationsCatalogProvider catalogProvider;
    @Nullable
    private final CouponSellCallback sellCallback;
    @Bind(R.id.line_overlay)
    OverlayView overlayView;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    /**
     * Guards connect and disconnect so each runs its attach or detach steps once per transition;
     * repeated calls are ignored.
     */
    private boolean connected;
    /**
     * Set by the latest appendOperations call; connect shows the empty message only when the full
     * history is loaded and the list is empty.
     */
    private boolean isCompleteHistory;

    public ClientOperationsView(FragmentActivity activity, final Detalizable.ItemType type, final Detalizable detalizer,
                                final OperationsCatalogProvider catalogProvider, CouponSellCallback sellCallback) {
        super(activity);

        this.activity = activity;

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Attached to this frame, so the returned group is this view itself.
        ViewGroup operationsTabLayout = (ViewGroup) inflater.inflate(R.layout.view_client_operations, this, true);

        ButterKnife.bind(this, operationsTabLayout);

        setLayoutTransition(UiUtil.createDefaultLayoutTransition());

        this.type = type;
        this.detalizer = detalizer;
        this.catalogProvider = catalogProvider;
        this.sellCallback = sellCallback;

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every item gets the spacing above it and the last item also gets it below; with
                // 8 px spacing and three items the gaps are 8, 8, 8 and a trailing 8.
                int offsetY = getResources().getDimensionPixelOffset(R.dimen.operations_spacing);
                outRect.top = offsetY;
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = offsetY;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Fixed size tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);

        overlayView.showProgress();
        // Shifts the overlay up by the action bar height.
        overlayView.setTranslationY(-new ActionBarManager(activity).getHeight());
    }

    public int appendOperations(boolean clearAndSet, @Nullable List<ClientOperationsResponse.Operation> unfilteredOperations, boolean isCompleteHistory) {
        int count = 0;

        // Stored before the adapter work, even when recyclerView is null and the method returns 0.
        this.isCompleteHistory = isCompleteHistory;

        if (recyclerView != null) {
            // A fresh adapter replaces any current one when clearAndSet is true and returns its
            // full item count; otherwise the count is whatever append reports.
            if (clearAndSet || recyclerView.getAdapter() == null) {
                ClientOperationsAdapter adapter = new ClientOperationsAdapter(activity, unfilteredOperations, isCompleteHistory, type, detalizer, catalogProvider, sellCallback);
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(VISIBLE);

                count = adapter.getItemCount();
            } else {
                ClientOperationsAdapter adapter = (ClientOperationsAdapter) recyclerView.getAdapter();
                count = adapter.append(unfilteredOperations);
            }
        }
        return count;
    }

    public void connect(ThumbScroller thumbScroller, PaymentFloatingMenu paymentFloatingMenu, MainCartFragment mainCartFragment) {
        if (!connected) {
            // Needs an adapter, so appendOperations must run before the first connect.
            if (isCompleteHistory && recyclerView.getAdapter().getItemCount() == 0) {
                showEmptyResults();
            } else {
                recyclerView.setVisibility(VISIBLE);
                overlayView.hideAll();
            }

            // The thumb scroller is pointed at this list on every connect.
            thumbScroller.setRecyclerView(recyclerView);
            thumbScroller.enable();

            // Tablets attach the cart fragment's floating button and other devices attach the
            // payment menu; each is skipped when its argument is null.
            if (DeviceInfoUtils.isTablet(activity)) {
                if (recyclerView != null && mainCartFragment != null) {
                    mainCartFragment.attachFloatingButtonToRecyclerView(recyclerView);
                }
            } else if (recyclerView != null && paymentFloatingMenu != null) {
                paymentFloatingMenu.attachToRecyclerView(recyclerView);
            }

            connected = true;
        }
    }

    public void disconnect(ThumbScroller thumbScroller, PaymentFloatingMenu paymentFloatingMenu, MainCartFragment mainCartFragment) {
        if (connected) {
            // INVISIBLE rather than GONE keeps the list's space in the layout while the progress
            // overlay shows.
            recyclerView.setVisibility(INVISIBLE);
            overlayView.showProgress();

            thumbScroller.disable();

            // Detaches the same kind of control that connect attached for this device type, so
            // callers should pass the same objects they gave to connect.
            if (DeviceInfoUtils.isTablet(activity)) {
                detachCart(mainCartFragment);
            } else {
                detachPaymentMenu(paymentFloatingMenu);
            }

            connected = false;
        }
    }

    public void notifyDataSetChanged() {
        // Does nothing before the first appendOperations, when there is no adapter yet.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void showEmptyResults() {
        recyclerView.setVisibility(INVISIBLE);
        overlayView.showResult(R.string.error_EmptyOperations);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }

    public Detalizable.ItemType getType() {
        return type;
    }

    public void detachPaymentMenu(PaymentFloatingMenu paymentFloatingMenu) {
        if (recyclerView != null && paymentFloatingMenu != null) {
            paymentFloatingMenu.detachFromRecyclerView(recyclerView);
        }
    }

    public void detachCart(MainCartFragment mainCartFragment) {
        if (recyclerView != null && mainCartFragment != null) {
            mainCartFragment.detachFloatingButtonFromRecyclerView(recyclerView);
        }
    }

    /**
     * @return Can be null
     */
    public ClientOperationsAdapter getAdapter() {
        return (ClientOperationsAdapter) recyclerView.getAdapter();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Key must match the one written in onSaveInstanceState; when it is absent, null is
            // read.
            Parcelable lmState = bundle.getParcelable("ProfileLayoutManager");
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(lmState);
            }
        }
        // Super's own state was not kept, so it gets an empty state in place of the Bundle.
        super.onRestoreInstanceState(state instanceof Bundle ? BaseSavedState.EMPTY_STATE : state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The superclass state is computed and then dropped; only the layout manager state is
        // returned.
        super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Written only when the list and its manager exist; otherwise the Bundle is empty and
            // restore passes null to the layout manager.
            bundle.putParcelable("ProfileLayoutManager", recyclerView.getLayoutManager().onSaveInstanceState());
        }
        return bundle;
    }
}
