/*
 * Shows toto autobet coupons in a RecyclerView and reports to a TotoAutobetCallback which coupon
 * is opened for detail. On tablets each holder is wrapped by a SelectionHelper backed by a
 * WeakHolderTracker. Selection changes arrive in onSelectedChanged, which shows the embedded
 * amount input, raises the row and weakly remembers the current input. On other devices the row's
 * click handler toggles a selected flag kept on the coupons themselves. The being-edited state
 * also lives on each coupon, and the id-based methods update the list and notify the matching
 * rows.
 */
package com.elsaren.ui.adapter;

import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.toto_autobet.TotoAutobetResponse;
import com.elsaren.ui.view.recyclerview.SelectionHelper;
import com.elsaren.ui.view.recyclerview.SelectionObserver;
import com.elsaren.ui.view.recyclerview.WeakHolderTracker;
import com.elsaren.ui.view.tablet.EmbeddedCurrencyInputLayout;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.listeners.TotoAutobetCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.ListIterator;

public class TotoAutobetsAdapter extends RecyclerView.Adapter<TotoAutobetsAdapter.ViewHolder> implements SelectionObserver {
    private final TotoAutobetCallback callback;
    private final List<TotoAutobetResponse.Coupon> coupons;
    private final FragmentActivity context;
    /**
     * Each bind registers its holder at its position here, and the selection helper reads this
     * tracker.
     */
    private WeakHolderTracker holderTracker;
    private final SelectionHelper selectionHelper;
    /**
     * Held weakly so the adapter does not keep the input view alive; null when no item is the
     * current selection.
     */
    private WeakReference<EmbeddedCurrencyInputLayout> amountInput;
    private Listener inputChangeListener;

    public TotoAutobetsAdapter(FragmentActivity context, TotoAutobetCallback callback, List<TotoAutobetResponse.Coupon> coupons) {
        this.context  = context;
        this.callback = callback;
        this.coupons  = coupons;

        holderTracker  = new WeakHolderTracker();
        selectionHelper = new SelectionHelper(holderTracker);
        // Selection is switched on once here, and this adapter itself observes the changes.
        selectionHelper.setSelectable(true);
        selectionHelper.registerSelectionObserver(this);
    }

    public void setInputChangeListener(Listener inputChangeListener) {
        this.inputChangeListener = inputChangeListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = context.getLayoutInflater().inflate(R.layout.list_item_toto_autobet, parent, false);
        // Only tablet holders are wrapped for selection; phone holders use their own click
        // listener instead.
        return DeviceInfoUtils.isTablet(context) ? (ViewHolder) selectionHelper.wrapSelectable(new ViewHolder(view), false) : new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected, boolean isCurrent) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        if (holder.amountInput != null) {
            // The visibility change is animated from KitKat on, and only when the row is attached
            // to a parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && holder.itemView.getParent() != null) {
                TransitionManager.beginDelayedTransition((ViewGroup) holder.itemView.getParent());
            }

            if (selectionHelper.isItemSelected(holder)) {
                // A selected row shows the input in the signed-in user's currency and is raised to
                // 12dp elevation on Lollipop and later.
                holder.amountInput.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
                holder.amountInput.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.itemView.setElevation(UiUtil.dpToPx(12.0f, context));
                }

                // Only the current change informs the callback and records the active input; other
                // holders just update their looks.
                if (isCurrent) {
                    callback.onDetalizeTotoAutobetCoupon(getCoupon(holder.getAdapterPosition()));
                    this.amountInput = new WeakReference<>(holder.amountInput);
                }
            } else {
                holder.amountInput.setVisibility(View.GONE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.itemView.setElevation(UiUtil.dpToPx(0.0f, context));
                }

                if (isCurrent) {
                    // Deselecting the current item sends null to the callback, which clears the
                    // detail.
                    callback.onDetalizeTotoAutobetCoupon(null);
                    this.amountInput = null;
                }
            }

            // Because this sits inside the amountInput null check, the listener hears only about
            // current changes on holders that have an input.
            if (isCurrent && inputChangeListener != null) {
                inputChangeListener.onActiveInputChanged(isSelected, holder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onSelectableChanged(boolean selectable) {
        // Not interested
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (coupons == null ? 0 : coupons.size());
    }

    public EmbeddedCurrencyInputLayout getActiveInputField() {
        // Null when nothing is current or when the input view has been garbage-collected.
        return (amountInput == null ? null : amountInput.get());
    }

    public boolean hasSelection() {
        return selectionHelper.getSelectedItemsCount() > 0;
    }

    public void removeCouponById(String id) {
        final ListIterator<TotoAutobetResponse.Coupon> iterator = coupons.listIterator();
        while (iterator.hasNext()) {
            final int i = iterator.nextIndex();
            final TotoAutobetResponse.Coupon coupon = iterator.next();

            // Removes every coupon with this id, not just the first, and coupons with a null id
            // never match. nextIndex already reflects earlier removals, so each notification uses
            // the row's current index; for [A,B,A], removing A's matches notifies 0 and then 1.
            if (coupon.getId() != null && coupon.getId().equals(id)) {
                iterator.remove();
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * Flags each matching coupon and rebinds its row, where bind swaps the remove button for the
     * progress bar.
     */
    public void markCouponAsBeingEdited(String id, boolean isBeingEdited) {
        final ListIterator<TotoAutobetResponse.Coupon> iterator = coupons.listIterator();
        while (iterator.hasNext()) {
            final int i = iterator.nextIndex();
            final TotoAutobetResponse.Coupon coupon = iterator.next();

            if (coupon.getId() != null && coupon.getId().equals(id)) {
                coupon.setBeingEdited(isBeingEdited);
                notifyItemChanged(i);
            }
        }
    }

    private TotoAutobetResponse.Coupon getCoupon(int position) {
        return coupons.get(position);
    }

    /**
     * Holder for one coupon row; on phones it is also the row's own click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.progress_bar) View             progressBar;
        @Bind(R.id.remove_btn)   View             removeBtn;
        @Bind(R.id.title)        TextView         titleView;
        @Bind(R.id.timer_container) View          timerContainer;
        @Bind(R.id.time_left)    TextView         timeLeftView;
        @Bind(R.id.error_text)   TextView         errorTextView;
        @Nullable @Bind(R.id.embedded_amount_input) EmbeddedCurrencyInputLayout amountInput;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Tablets leave row clicks to the selection helper, so only phones get this listener.
            if (!DeviceInfoUtils.isTablet(context)) {
                itemView.setOnClickListener(this);
            }
        }

        public void bind(int position) {
            // Uses the position argument, which is also passed to the tracker.
            final TotoAutobetResponse.Coupon coupon = getCoupon(position);

            this.titleView.setText(R.string.title_Autobet);

            if (coupon.isBeingEdited()) {
                this.removeBtn.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.removeBtn.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
            }

            // An empty time string hides the timer with INVISIBLE, which keeps its space in the
            // row.
            final String timeLeft = UiUtil.convertTimestampToHumanReadable(context, coupon.getTimeToBet(), false);
            if (TextUtils.isEmpty(timeLeft)) {
                this.timerContainer.setVisibility(View.INVISIBLE);
            } else {
                this.timeLeftView.setText(timeLeft);
                this.timerContainer.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(coupon.getBetError())) {
                this.errorTextView.setVisibility(View.GONE);
            } else {
                this.errorTextView.setText(coupon.getBetError());
                this.errorTextView.setVisibility(View.VISIBLE);
            }

            // Tablets on Lollipop and later show selection as elevation; every other case uses a
            // highlighted background colour.
            if (DeviceInfoUtils.isTablet(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemView.setElevation(UiUtil.dpToPx(coupon.isSelected() ? 12.0f : 0.0f, context));
            } else {
                itemView.setBackgroundResource(coupon.isSelected() ?
                        R.color.toto_selected_autobet : android.R.color.white);
            }

            // Records this holder at its position in the tracker the selection helper reads.
            holderTracker.bindHolder(this, position);
        }

        @OnClick(R.id.remove_btn)
        public void removeCoupon() {
            final TotoAutobetResponse.Coupon coupon = getCoupon(getAdapterPosition());

            // A coupon already being edited ignores further taps, so the callback fires once per
            // removal; the row switches to the progress bar before the callback runs.
            if (!coupon.isBeingEdited()) {
                coupon.setBeingEdited(true);
                notifyItemChanged(getAdapterPosition());

                callback.onRemoveTotoAutobetCoupon(coupon);
            }
        }

        @Override
        public void onClick(View v) {
            boolean removeSelection = false;

            // Clears every selected coupon and notes whether the tapped row was one of them. For
            // example, tapping selected row 2 clears it and sends null, while tapping row 4 while
            // row 2 is selected moves the selection to 4.
            final ListIterator<TotoAutobetResponse.Coupon> iterator = coupons.listIterator();
            while (iterator.hasNext()) {
                final int i = iterator.nextIndex();
                final TotoAutobetResponse.Coupon coupon = iterator.next();
                if (coupon.isSelected()) {
                    removeSelection = removeSelection || (i == getAdapterPosition());
                    coupon.setSelected(false);
                    notifyItemChanged(i);
                }
            }

            final TotoAutobetResponse.Coupon coupon = getCoupon(getAdapterPosition());

            if (removeSelection) {
                callback.onDetalizeTotoAutobetCoupon(null);
            } else {
                coupon.setSelected(true);
                callback.onDetalizeTotoAutobetCoupon(getCoupon(getAdapterPosition()));
            }

            // Tells the listener whether a row is now active, along with the tapped position.
            if (inputChangeListener != null) {
                inputChangeListener.onActiveInputChanged(!removeSelection, getAdapterPosition());
            }

            // Rebinds the tapped row even when it was not selected before, so its new flag is
            // shown.
            notifyItemChanged(getAdapterPosition());
        }
    }

    /**
     * Receives changes of which row's input is active, from both the tablet selection path and the
     * phone click path.
     */
    public interface Listener {
        void onActiveInputChanged(boolean isActive,int position);
    }
}
