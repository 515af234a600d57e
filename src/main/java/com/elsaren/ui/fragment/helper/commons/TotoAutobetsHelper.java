/*
 * Runs the autobet network requests and keeps the state they produce: the current coupon adapter,
 * the on/off highlight of an optional icon, and the autobet info in user settings. makeRequest
 * picks a listener by request type and executes it on the main SpiceManager. Each listener writes
 * the adapter field and icon state, then hands the new adapter, possibly null, to the subclass
 * through onAutobetsAdapterUpdate. The helper is also a TotoAutobetCallback that forwards every
 * event to its registered callbacks, and it passes itself to each adapter it builds, so coupon
 * actions in the list reach those callbacks. Place and delete requests show the progress dialog,
 * and their listeners dismiss it in onRequestComplete.
 */
package com.elsaren.ui.fragment.helper.commons;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.UserSettings;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.network.listener.BaseRequestListener;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetCouponEditRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetDeleteRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetInfoRequest;
import com.elsaren.network.request.toto_autobet.TotoAutobetPlaceRequest;
import com.elsaren.ui.adapter.TotoAutobetsAdapter;
import com.elsaren.util.AuthSessionUpdater;
import com.elsaren.util.listeners.TotoAutobetCallback;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains common logic of autobets for different kinds of layouts. All logic is spread across
 * different layouts through callback interface.
 */
public abstract class TotoAutobetsHelper implements TotoAutobetCallback {

    private final FragmentActivity context;
    /**
     * Executes every autobet request; authSpiceManager is used only to refresh the session after
     * an auth error.
     */
    private final SpiceManager meldalorSpiceManager;
    private final SpiceManager authSpiceManager;
    /**
     * Null until an info or place request succeeds, and set back to null when no autobet is found
     * or the autobet is deleted.
     */
    private TotoAutobetsAdapter autobetsAdapter;
    @Nullable
    private Drawable autobetIcon;
    /**
     * A set, so adding the same callback twice registers it once; the order in which callbacks are
     * called is not defined.
     */
    private Set<TotoAutobetCallback> callbacks;
    /**
     * Remembers the last applied state so that setAutobetIcon can apply it to a drawable supplied
     * later.
     */
    private boolean autobetOn;

    public TotoAutobetsHelper(FragmentActivity context, SpiceManager meldalorSpiceManager, SpiceManager authSpiceManager) {
        this.context = context;
        this.meldalorSpiceManager = meldalorSpiceManager;
        this.authSpiceManager = authSpiceManager;
        callbacks = new HashSet<>();
    }

    /**
     * Called each time the adapter is replaced, including with null when there is no autobet.
     */
    public abstract void onAutobetsAdapterUpdate(TotoAutobetsAdapter adapter);

    /**
     * May return null, in which case showing and dismissing the dialog are skipped.
     */
    @Nullable
    public abstract ProgressDialog getProgressDialog();

    public TotoAutobetsAdapter getAutobetsAdapter() {
        return autobetsAdapter;
    }

    public void addCallback(TotoAutobetCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(TotoAutobetCallback callback) {
        callbacks.remove(callback);
    }

    @Nullable
    public Drawable getAutobetIcon() {
        return autobetIcon;
    }

    public void setAutobetIcon(@Nullable Drawable autobetIcon) {
        this.autobetIcon = autobetIcon;
        // Reapplies the stored state, so an icon set after the info request finished is still
        // highlighted.
        updateAutobetIcon(autobetOn);
    }

    /**
     * Forwards the event to each registered callback; this method and the three below it do the
     * same for their own event.
     */
    @Override
    public void onTotoAutobetSettingsChanged(UserSettings.TotoAutobetInfo oldSettings,
                                             UserSettings.TotoAutobetInfo newSettings) {
        for (TotoAutobetCallback callback : callbacks) {
            callback.onTotoAutobetSettingsChanged(oldSettings, newSettings);
        }
    }

    @Override
    public void onRemoveTotoAutobetCoupon(TotoAutobetResponse.Coupon coupon) {
        for (TotoAutobetCallback callback : callbacks) {
            callback.onRemoveTotoAutobetCoupon(coupon);
        }
    }

    @Override
    public void onDetalizeTotoAutobetCoupon(@Nullable TotoAutobetResponse.Coupon coupon) {
        for (TotoAutobetCallback callback : callbacks) {
            callback.onDetalizeTotoAutobetCoupon(coupon);
        }
    }

    @Override
    public void onEditAutobetCoupon(TotoAutobetResponse.Coupon coupon) {
        for (TotoAutobetCallback callback : callbacks) {
            callback.onEditAutobetCoupon(coupon);
        }
    }

    /**
     * Place and delete requests show the progress dialog first, because their listeners dismiss it
     * when the request completes. Info and coupon-delete requests run without it. No cache key is
     * passed to execute.
     */
    public void makeRequest(SpiceRequest request) {
        if (request instanceof TotoAutobetInfoRequest) {
            meldalorSpiceManager.execute(request, null, -1L,
                    new TotoAutobetInfoRequestListener((TotoAutobetInfoRequest) request));
        }
        else if (request instanceof TotoAutobetPlaceRequest) {
            showProgressDialog();
            meldalorSpiceManager.execute(request, null, -1L,
                    new TotoAutobetPlaceRequestListener((TotoAutobetPlaceRequest) request));
        }
        else if (request instanceof TotoAutobetDeleteRequest) {
            showProgressDialog();
            meldalorSpiceManager.execute(request, null, -1L,
                    new TotoAutobetDeleteRequestListener((TotoAutobetDeleteRequest) request));
        }
        else if (request instanceof TotoAutobetCouponDeleteRequest) {
            meldalorSpiceManager.execute(request, null, -1L,
                    new TotoAutobetCouponDeleteRequestListener((TotoAutobetCouponDeleteRequest) request));
        }
        else if (request instanceof TotoAutobetCouponEditRequest) {
        }
    }

    /**
     * The state is stored even when no icon is set yet. When on, SRC_ATOP tints only the icon's
     * drawn pixels with the highlight colour; when off, the tint is removed.
     */
    private void updateAutobetIcon(boolean autobetOn) {
        this.autobetOn = autobetOn;
        if (getAutobetIcon() != null) {
            if (autobetOn) {
                getAutobetIcon().setColorFilter(ContextCompat.getColor(context, R.color.toto_autobet_highlight),
                        PorterDuff.Mode.SRC_ATOP);
            }
            else {
                getAutobetIcon().clearColorFilter();
            }
        }
    }

    private void showProgressDialog() {
        if (getProgressDialog() != null) {
            getProgressDialog().show();
        }
    }

    /**
     * Inner class, so listeners read and write the helper's fields directly and resend requests
     * through makeRequest.
     */
    public abstract class AbstractAutobetRequestListener<T extends SpiceRequest>
                                                          extends BaseRequestListener<TotoAutobetResponse> {

        protected final T request;

        public AbstractAutobetRequestListener(T request) {
            super(context);
            this.request = request;
        }

        @Override
        public boolean retry() {
            // Sends the same request object again through makeRequest, so a retried place or
            // delete shows the dialog again.
            makeRequest(request);
            return true;
        }

        @Override
        public boolean handleAuthError() {
            // Refreshes the session on authSpiceManager. On success the original request is sent
            // again; on failure the base class handles the auth error.
            new AuthSessionUpdater() {
                @Override
                public void onSuccess() {
                    TotoAutobetsHelper.this.makeRequest(request);
                }

                @Override
                public void onFail() {
                    AbstractAutobetRequestListener.super.handleAuthError();
                }
            }.update(context, authSpiceManager);
            return true;
        }
    }

    public class TotoAutobetInfoRequestListener extends AbstractAutobetRequestListener<TotoAutobetInfoRequest> {

        public TotoAutobetInfoRequestListener(TotoAutobetInfoRequest request) {
            super(request);
        }

        @Override
        public void success(TotoAutobetResponse response) {
            // Copies enabled, sum and bet count into the shared user settings before the icon and
            // adapter are rebuilt from the same response.
            MeldalorApplication.getAuthManager().getUserSettings().getTotoAutobetInfo().
                    set(response.isEnabled(), response.getSum(), response.getBetCount());
            updateAutobetIcon(response.isEnabled());
            autobetsAdapter = new TotoAutobetsAdapter(context, TotoAutobetsHelper.this,
                    response.getCoupons());
            onAutobetsAdapterUpdate(autobetsAdapter);
        }

        @Override
        public boolean handleGeneralError(TotoAutobetResponse response) {
            // If no autobet is found then most likely it's not an error -> only show status icon
            if (response.getError().getId() == TotoAutobetResponse.S_NO_AUTOBET_FOUND) {
                autobetsAdapter = null;
                onAutobetsAdapterUpdate(autobetsAdapter);
            }
            else {
                onServiceUnavaialbe();
            }
            updateAutobetIcon(false);
            return true;
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            onServiceUnavaialbe();
        }

        @Override
        public void handleServerError(TotoAutobetResponse totoAutobetResponse) {
            onServiceUnavaialbe();
        }

        private void onServiceUnavaialbe() {
            Toast.makeText(context, R.string.string_TotoAutobetTemporarilyUnavailable,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public class TotoAutobetPlaceRequestListener extends AbstractAutobetRequestListener<TotoAutobetPlaceRequest> {

        public TotoAutobetPlaceRequestListener(TotoAutobetPlaceRequest request) {
            super(request);
        }

        @Override
        public void success(TotoAutobetResponse response) {
            autobetsAdapter = new TotoAutobetsAdapter(context, TotoAutobetsHelper.this,
                    response.getCoupons());
            onAutobetsAdapterUpdate(autobetsAdapter);
            updateAutobetIcon(response.isEnabled());
        }

        @Override
        public void onRequestComplete() {
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
        }
    }

    public class TotoAutobetDeleteRequestListener extends AbstractAutobetRequestListener<TotoAutobetDeleteRequest> {

        public TotoAutobetDeleteRequestListener(TotoAutobetDeleteRequest request) {
            super(request);
        }

        @Override
        public void success(TotoAutobetResponse response) {
            autobetsAdapter = null;
            onAutobetsAdapterUpdate(autobetsAdapter);
            updateAutobetIcon(false);
            MeldalorApplication.getAuthManager().getUserSettings().getTotoAutobetInfo().setOn(false);
            Toast.makeText(context, R.string.string_TotoAutobetRemoved, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onRequestComplete() {
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
        }

    }

    public class TotoAutobetCouponDeleteRequestListener
                      extends AbstractAutobetRequestListener<TotoAutobetCouponDeleteRequest> {

        public TotoAutobetCouponDeleteRequestListener(TotoAutobetCouponDeleteRequest request) {
            super(request);
        }

        @Override
        public void success(TotoAutobetResponse response) {
            if (autobetsAdapter != null) {
                autobetsAdapter.removeCouponById(request.getCouponId());
                // When no coupons are left, delete the autobet itself.
                if (autobetsAdapter.getItemCount() == 0) {
                    makeRequest(new TotoAutobetDeleteRequest());
                }
            }
        }
    }

}
