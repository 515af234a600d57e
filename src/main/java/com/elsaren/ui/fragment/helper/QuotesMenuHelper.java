/*
 * Drives a quotes action view that shows the fast-bet sum and a bet-settings icon, and opens the
 * bet settings dialog when tapped. Callers attach a menu item or a bare action view, then call
 * update. update reads the current bet change settings and redraws the title, the icon and the
 * click handler. Two flags choose which parts appear. show and hide force both flags on or off and
 * keep the previous pair, and restore brings that pair back. setVisible toggles the menu item,
 * optionally through a fade whose delayed hide can be overridden by a later call.
 */
package com.elsaren.ui.fragment.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.core.BetChangeSettings;
import com.elsaren.ui.view.BetSettingsViewHolder;
import com.elsaren.util.CurrencyUtils;
import com.elsaren.util.FadeAnimator;
import com.elsaren.util.UiUtil;

public class QuotesMenuHelper {
    private Activity context;
    private View actionView;
    private MenuItem menuItem;
    private FadeAnimator fadeAnimator;
    /**
     * Holds the fade-out completion that may still hide the item. A newer setVisible call clears
     * it or replaces it.
     */
    private Runnable pendingHide;
    private boolean showFastBet;
    private boolean showOptionsIndicators;

    /**
     * One saved copy of the two flags, which each show or hide overwrites. For example, hide, then
     * hide, then restore leaves both flags false.
     */
    private boolean showFastBetRetained;
    private boolean showOptionsIndicatorsRetained;

    public QuotesMenuHelper(Activity context, boolean showFastBet, boolean showOptionsIndicators) {
        this.context = context;
        setIndicators(showFastBet, showOptionsIndicators);
    }

    public void setIndicators(boolean showFastBet, boolean showOptionsIndicators) {
        // The retained copy is set as well, so a later restore returns to these values.
        this.showFastBetRetained = this.showFastBet = showFastBet;
        this.showOptionsIndicatorsRetained = this.showOptionsIndicators = showOptionsIndicators;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
        // The item's action view replaces any view set earlier through setActionView.
        this.actionView = menuItem.getActionView();
    }

    public void setActionView(View actionView) {
        this.actionView = actionView;
    }

    public void setRightPadding(int padding) {
        if (actionView != null) {
            // Only the right padding is set; the other three sides become 0.
            ButterKnife.findById(actionView, R.id.item_icon).setPadding(0, 0, padding, 0);
        }
    }

    public void setVisible(boolean visible, boolean animation) {
        // Does nothing without a menu item or when the visibility already matches and no fade-out
        // is pending, so no fade runs twice.
        if (menuItem != null && (menuItem.isVisible() != visible || (visible && pendingHide != null))) {
            if (animation) {
                // Created once, it fades whatever actionView holds at the time of the fade.
                if (fadeAnimator == null) {
                    fadeAnimator = new FadeAnimator() {
                        @Override
                        public View getFadingView() {
                            return actionView;
                        }
                    };
                }
                if (visible) {
                    // Clearing the pending hide turns an earlier fade-out's completion into a
                    // no-op, because that runnable checks that it is still current.
                    pendingHide = null;
                    menuItem.setVisible(true);
                    fadeAnimator.show();
                } else {
                    pendingHide = new Runnable() {
                        @Override
                        public void run() {
                            // Only the latest hide takes effect. For example, an animated hide
                            // followed by a show before the fade ends leaves pendingHide null, so
                            // this runnable finds itself stale and the item stays visible.
                            if (pendingHide == this) {
                                pendingHide = null;
                                menuItem.setVisible(false);
                            }
                        }
                    };
                    fadeAnimator.hide(pendingHide);
                }
            } else {
                // Without animation the change is immediate, and any pending fade-out completion
                // no longer hides the item.
                pendingHide = null;
                menuItem.setVisible(visible);
            }
        }
    }

    /**
     * Saves the current flags, then forces both parts on; restore undoes this.
     */
    public void show() {
        showFastBetRetained = showFastBet;
        showOptionsIndicatorsRetained = showOptionsIndicators;
        showFastBet = true;
        showOptionsIndicators = true;
        update();
    }

    public void hide() {
        showFastBetRetained = showFastBet;
        showOptionsIndicatorsRetained = showOptionsIndicators;
        showFastBet = false;
        showOptionsIndicators = false;
        update();
    }

    public void restore() {
        showFastBet = showFastBetRetained;
        showOptionsIndicators = showOptionsIndicatorsRetained;
        update();
    }

    /**
     * Does nothing until an action view is set. The redraw is manual: in this class, show, hide
     * and restore call it after changing the flags.
     */
    public void update() {
        if (actionView != null) {
            BetChangeSettings settings = MeldalorApplication.getAuthManager().getBetChangeSettings();

            ImageView icon = (ImageView) ButterKnife.findById(actionView, R.id.item_icon);
            TextView title = ButterKnife.findById(actionView, R.id.item_title);

            // The title shows the fast-bet sum in the account currency. It uses the on color while
            // fast bet is enabled and the off color otherwise.
            if (showFastBet) {
                title.setText(CurrencyUtils.format(MeldalorApplication.getAuthManager().getBetChangeSettings().getFastBetSum(), MeldalorApplication.getAuthManager().getCurrency()));
                title.setTextColor(ContextCompat.getColor(context, MeldalorApplication.getAuthManager().getBetChangeSettings().isFastBet() ? getFastBetOnColor() : getFastBetOffColor()));
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
            }

            if (showOptionsIndicators) {
                // The icon comes from a two-by-three grid. The hand-total flag selects set 4 to 6
                // over 1 to 3, and the type NONE, UP or ALL picks the position; for example, hand
                // total on with UP gives bet_options_5. Any other type keeps the generic settings
                // icon.
                int iconResId = R.drawable.ic_bets_settings;
                if (settings.isApplyHandTotalChanges()) {
                    switch (settings.getApplyChangesType()) {
                        case NONE:
                            iconResId = R.drawable.bet_options_4;
                            break;
                        case UP:
                            iconResId = R.drawable.bet_options_5;
                            break;
                        case ALL:
                            iconResId = R.drawable.bet_options_6;
                            break;
                    }
                } else {
                    switch (settings.getApplyChangesType()) {
                        case NONE:
                            iconResId = R.drawable.bet_options_1;
                            break;
                        case UP:
                            iconResId = R.drawable.bet_options_2;
                            break;
                        case ALL:
                            iconResId = R.drawable.bet_options_3;
                            break;
                    }
                }
                // The tint is always the on color, whatever the fast-bet state.
                icon.setColorFilter(ContextCompat.getColor(context, getFastBetOnColor()));
                icon.setImageResource(iconResId);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            // Replaced on each update. With a menu item, a tap goes through onOptionsItemSelected
            // so the activity also sees it; without one, it opens the dialog directly.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuItem != null) {
                        onOptionsItemSelected(menuItem);
                    } else {
                        showSettingsDialog();
                    }
                }
            });
        }
    }

    /**
     * Opens the dialog only for the bet settings item, but always forwards to the activity and
     * returns the activity's result.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bet_settings) {
            showSettingsDialog();
        }

        return context.onOptionsItemSelected(item);
    }

    /**
     * Protected so a subclass can supply other colors; update uses both.
     */
    protected @ColorRes int getFastBetOnColor() {
        return R.color.fast_bet_on;
    }

    protected @ColorRes int getFastBetOffColor() {
        return R.color.fast_bet_off;
    }

    private void showSettingsDialog() {
        // The dialog view starts from the current flags, and the same holder handles the dialog's
        // buttons as its callback.
        BetSettingsViewHolder viewHolder = new BetSettingsViewHolder(context, showFastBet, showOptionsIndicators);

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .backgroundColor(Color.WHITE)
                .titleColor(Color.BLACK)
                .title(R.string.title_Settings)
                .customView(viewHolder.getView(), true)
                .positiveText(R.string.general_Ok)
                .negativeText(R.string.general_Cancel)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the keyboard whenever the dialog closes; since it cannot be
                        // cancelled, only its buttons close it.
                        UiUtil.hideKeyboard(context);
                    }
                })
                .callback(viewHolder)
                .cancelable(false)
                .build();

        // Resize mode makes the keyboard shrink the window instead of covering the dialog's
        // fields. The window already exists once the dialog is built, before show.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.show();
    }

}
