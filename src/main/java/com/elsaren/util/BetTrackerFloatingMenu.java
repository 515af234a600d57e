/*
 * Shows tracked bets as a floating action menu. Each tracked bet gets a mini button whose icon is
 * its current quote text, and whose label shows the event, the quote name and the change since
 * tracking began, coloured by direction. The wrapper class takes a Menu from the layout, fills it
 * from the tracker cart and registers a scroll listener. Menu keeps a Bet-to-button map that
 * drives visibility, the main button's icon and colour, and what a tap does. An edit button
 * switches the items to a delete icon so a tap removes the bet; otherwise a tap opens the bet or,
 * with fast bet on, adds it to the cart. Icon changes go through a shrink-and-grow animation that
 * swaps the image at its smallest scale.
 */
package com.elsaren.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.MeldalorBaseActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.commons.CartHelper;
import com.elsaren.ui.view.BetProgressDialog;
import com.elsaren.ui.view.helper.EllipsizeLineSpan;
import com.elsaren.ui.view.helper.FabScrollListener;
import com.elsaren.ui.view.helper.TextDrawable;
import com.elsaren.util.bet_placer.BetPlacer;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.HashMap;
import java.util.Map;

public class BetTrackerFloatingMenu {
    private Menu floatingMenu;
    private FabScrollListener scrollListener;

    /**
     * Ties the library menu to bets. All three constructors run initialize, so the toggle
     * animation exists and the edit button is the first item, before any bet button is added.
     */
    public static class Menu extends FloatingActionMenu {
        /**
         * Text sizes and top insets passed to composeButtonDrawable: the MENU pair for the main
         * button's icon when exactly one bet is tracked, and the ITEM pair for each bet's mini
         * button.
         */
        private static int MENU_FONT_SIZE = 14;
        private static int MENU_INSET = 0;
        private static int ITEM_FONT_SIZE = 12;
        private static int ITEM_INSET = 12;

        private MeldalorBaseActivity activity;
        /**
         * Keyed by Bet, so adding, updating and removing depend on Bet's equals and hashCode. The
         * map's size decides whether the main button toggles, acts as the single bet, or stays
         * hidden; with one entry that bet is read as the only key through toArray.
         */
        private Map<Bet, FloatingActionButton> buttons;
        /**
         * Edit mode: while true, item buttons show the delete icon and a tap removes the bet
         * instead of opening it.
         */
        private boolean isBeingEdited;

        public Menu(Context context) {
            super(context);
            initialize(context);
        }

        public Menu(Context context, AttributeSet attrs) {
            super(context, attrs);
            initialize(context);
        }

        public Menu(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initialize(context);
        }

        private void initialize(Context context) {
            buttons = new HashMap<>();
            // set up toggle animator set
            AnimatorSet menuAnimator = createAnimation(getMenuIconView(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    getMenuIconView().setImageResource(
                            Menu.this.isOpened() ? R.drawable.ic_pin : R.drawable.ic_close);
                }
            });
            setIconToggleAnimatorSet(menuAnimator);
            // create edit button
            FloatingActionButton editButton = new FloatingActionButton(getContext());
            editButton.setButtonSize(FloatingActionButton.SIZE_MINI);
            editButton.setColorNormalResId(R.color.tracker_edit);
            editButton.setColorPressedResId(R.color.tracker_edit);
            // A ScaleDrawable with scale factor 1 at level 7000 of 10000 draws the icon at 70% of
            // its size; at the default level 0 it would draw nothing, hence setLevel.
            ScaleDrawable editIcon = new ScaleDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pencil), 0, 1f, 1f);
            editIcon.setLevel(7000);
            // A single removeIcon instance is built here and set on every item button while in
            // edit mode.
            final ScaleDrawable removeIcon = new ScaleDrawable(ContextCompat.getDrawable(context, R.drawable.ic_delete), 0, 1f, 1f);
            removeIcon.setLevel(7000);
            editButton.setImageDrawable(editIcon);
            editButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Edit mode flips on every tap of this button, whether the menu is open or
                    // not.
                    isBeingEdited = !isBeingEdited;
                    if (buttons.size() > 0) {
                        // animate change of all buttons drawables
                        for (Map.Entry<Bet, FloatingActionButton> buttonEntry: buttons.entrySet()) {
                            final FloatingActionButton button = buttonEntry.getValue();
                            final Drawable buttonIcon;
                            // Entering edit mode shows the delete icon; leaving it rebuilds the
                            // quote text at item size.
                            if (isBeingEdited) {
                                buttonIcon = removeIcon;
                            } else {
                                final Bet bet = buttonEntry.getKey();
                                buttonIcon = composeButtonDrawable(
                                        bet.getQuote().getQuote(), ITEM_FONT_SIZE, ITEM_INSET);
                            }
                            AnimatorSet animator = createAnimation(button, new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    button.setImageDrawable(buttonIcon);
                                }
                            });
                            animator.start();
                        }
                        // separate case: one bet is left
                        if (buttons.size() == 1) {
                            // close menu if only a single bet is an item
                            close(true);
                            // With a single bet the menu is closed and the main button shows that
                            // bet's quote at menu size, matching the single-bet layout that addBet
                            // and removeBet set up.
                            final Bet bet = buttons.keySet().toArray(new Bet[1])[0];
                            AnimatorSet animator = createAnimation(
                                    getMenuIconView(), new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    getMenuIconView().setImageDrawable(composeButtonDrawable(
                                            bet.getQuote().getQuote(), MENU_FONT_SIZE, MENU_INSET));
                                }
                            });
                            animator.start();
                        } else {
                            // With two or more bets only the main button's colour is refreshed;
                            // its icon stays the pin.
                            resetMenuButton();
                        }
                    } else {
                        // No bets are tracked, so the tap only hides the menu; isBeingEdited has
                        // still been flipped above.
                        hideMenu(true);
                    }
                }
            });
            addMenuButton(editButton);
        }

        public MeldalorBaseActivity getActivity() {
            return activity;
        }

        public void setActivity(MeldalorBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void toggle(boolean animated) {
            // An open menu in edit mode ignores toggles so it stays open while items are removed.
            // Otherwise two or more bets toggle normally, exactly one makes the main button act as
            // that bet's button (opening it, or removing it in edit mode), and none does nothing.
            if (!isBeingEdited || !isOpened()) {
                if (buttons.size() > 1) {
                    super.toggle(animated);
                } else if (buttons.size() == 1) {
                    onBetClicked(buttons.keySet().toArray(new Bet[1])[0]);
                }
            }
        }

        @Override
        public void open(boolean animated) {
            // Opening always leaves edit mode: icons are reset to quote text directly, without the
            // swap animation, before the library opens the menu.
            if (isBeingEdited) {
                isBeingEdited = false;
                // update buttons icons
                for (Map.Entry<Bet, FloatingActionButton> buttonEntry: buttons.entrySet()) {
                    FloatingActionButton button = buttonEntry.getValue();
                    Bet bet = buttonEntry.getKey();
                    Drawable buttonIcon = composeButtonDrawable(
                            bet.getQuote().getQuote(), ITEM_FONT_SIZE, ITEM_INSET);
                    button.setImageDrawable(buttonIcon);
                }
            }
            super.open(animated);
        }

        @Override
        public void showMenu(boolean animate) {
            // Keeps the menu hidden while no bets are tracked; setVisible and addOrUpdateBet both
            // go through this check.
            if (!buttons.isEmpty()) {
                super.showMenu(animate);
            }
        }

        @Override
        public void hideMenu(boolean animate) {
            super.hideMenu(animate);
        }

        public void addOrUpdateBet(Bet bet) {
            // A bet not yet in the map gets a new button and makes the menu visible; a known bet
            // only refreshes its button and then the main button's colour. The new-bet path does
            // not call resetMenuButton.
            final boolean isNewBet = !buttons.containsKey(bet);
            final FloatingActionButton button = isNewBet? new FloatingActionButton(getContext())
                    : buttons.get(bet);
            if (isNewBet) {
                addBet(bet, button);
                showMenu(true);
            } else {
                updateBet(bet, button);
                resetMenuButton();
            }
        }

        // single bet events

        private void addBet(final Bet bet, final FloatingActionButton button) {
            // animate menu button change
            if (buttons.size() == 0) {
                // The size is read before the put below. Going from zero to one bet puts this
                // bet's quote on the main button, going from one to two switches it back to the
                // pin icon, and beyond that the icon is left alone.
                AnimatorSet animator = createAnimation(getMenuIconView(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getMenuIconView().setImageDrawable(composeButtonDrawable(
                                bet.getQuote().getQuote(), MENU_FONT_SIZE, MENU_INSET));
                    }
                });
                animator.start();
            } else if (buttons.size() == 1) {
                AnimatorSet animator = createAnimation(getMenuIconView(), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getMenuIconView().setImageResource(R.drawable.ic_pin);
                    }
                });
                animator.start();
            }
            button.setButtonSize(FloatingActionButton.SIZE_MINI);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBetClicked(bet);
                }
            });
            // Stored before updateBet and added to the menu after it, so updateBet sees no parent
            // and always writes the label and icon for a new button.
            buttons.put(bet, button);
            // update button's image and add it to the menu
            updateBet(bet, button);
            addMenuButton(button);
        }

        private void updateBet(final Bet bet, final FloatingActionButton button) {
            final String eventName = bet.getEvent().getName();
            final String quoteName = bet.getQuote().getCartQuoteName();
            // The delta is the change from the quote value recorded when tracking began; for
            // example 1.85 now against 1.60 gives 0.25.
            final double delta = bet.getQuote().getValue() - bet.getTrackerOptions().getOriginalQuoteValue();
            // Only positive deltas get an explicit plus, because negatives carry their own minus
            // from the format: 0.25 becomes "+0.25" and -0.1 becomes "-0.10". The comma flag adds
            // grouping separators, and the default locale applies.
            final String deltaString = String.format(
                    new StringBuilder(delta > 0? "+" : "").append("%,.2f").toString(), delta);
            final String quoteValue = bet.getQuote().getQuote();
            // label and icon are updated only for a new button or on recent changes
            if (button.getParent() == null || bet.getTrackerOptions().hasRecentChanges()) {
                // The label has two lines: the event name, then the quote name followed by two
                // spaces and either an em dash for no change or the signed delta.
                if (delta == 0) {
                    button.setLabelText(String.format("%s\n%s  —", eventName, quoteName));
                } else {
                    button.setLabelText(String.format("%s\n%s  %s", eventName, quoteName, deltaString));
                }
                // In edit mode the delete icon is kept; open() or the edit button restore the
                // quote text later.
                if (!isBeingEdited) {
                    AnimatorSet animator = createAnimation(button, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            button.setImageDrawable(composeButtonDrawable(
                                    quoteValue, ITEM_FONT_SIZE, ITEM_INSET));
                        }
                    });
                    animator.start();
                }

            }
            // color button and label according to quoted value delta
            final int colorResId;
            // Blocked or finished takes precedence over the delta's direction; an exactly zero
            // delta counts as neutral.
            if (bet.getQuote().isBlocked() || bet.getTrackerOptions().isFinished()) {
                colorResId = R.color.tracker_quote_blocked;
            } else if (delta > 0) {
                colorResId = R.color.tracker_quote_up;
            } else if (delta < 0) {
                colorResId = R.color.tracker_quote_down;
            } else {
                colorResId = R.color.tracker_quote_neutral;
            }
            button.setColorNormalResId(colorResId);
            button.setColorPressedResId(colorResId);
            final int color = colorResId;
            // The spans are applied on a later pass of the button's message queue, after addBet
            // has also called addMenuButton. The label view is read through the library's
            // fab_label tag.
            button.post(new Runnable() {
                @Override
                public void run() {
                    // ellipsize the event name and color the quote name and the delta
                    Spannable spannedLabelText = new SpannableString(button.getLabelText());
                    // The span ranges index into the label text. The event name occupies 0 to its
                    // length, and the primary colour runs from the newline through the quote name
                    // plus one of the two spaces after it.
                    spannedLabelText.setSpan(new EllipsizeLineSpan(), 0, eventName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannedLabelText.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), R.color.primary)),
                            eventName.length(), eventName.length() + quoteName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The coloured tail is the final em dash when the delta is zero, otherwise the
                    // last deltaString-length characters. For "A\nB  +0.25" (length 10) the tail
                    // covers 5 to 10 and the primary span covers 1 to 4.
                    spannedLabelText.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getContext(), color)), delta == 0? button.getLabelText().length() - 1 :
                            button.getLabelText().length() - deltaString.length(), button.getLabelText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((com.github.clans.fab.Label) button.getTag(com.github.clans.fab.R.id.fab_label)).setText(spannedLabelText);
                }
            });
        }

        private void removeBet(Bet bet) {
            // Bets not in the map are ignored. Emptying the map also leaves edit mode and hides
            // the menu. Dropping to one bet outside edit mode puts the remaining quote on the main
            // button; in edit mode the icon is left as it is.
            if (buttons.containsKey(bet)) {
                removeMenuButton(buttons.get(bet));
                buttons.remove(bet);
                if (buttons.isEmpty()) {
                    isBeingEdited = false;
                    hideMenu(true);
                } else if (buttons.size() == 1 && !isBeingEdited) {
                    final Bet betLeft = buttons.keySet().toArray(new Bet[1])[0];
                    AnimatorSet animator = createAnimation(getMenuIconView(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            getMenuIconView().setImageDrawable(composeButtonDrawable(
                                    betLeft.getQuote().getQuote(), MENU_FONT_SIZE, MENU_INSET));
                        }
                    });
                    animator.start();
                }
            }
        }

        private void resetMenuButton() {
            // Colours the main button by priority: any rising quote, then any unchanged one, then
            // any falling one, then all blocked, then all finished, and neutral otherwise. Two
            // bets, one blocked and one finished but unblocked, clear both flags, so the default
            // neutral is used. An empty map leaves allBlocked true and gives the blocked colour.
            boolean hasUp = false;
            boolean hasDown = false;
            boolean hasNeutral = false;
            boolean allBlocked = true;
            boolean allFinished = true;
            int color = R.color.tracker_quote_neutral;
            for (Bet bet: buttons.keySet()) {
                double delta = bet.getQuote().getValue() - bet.getTrackerOptions().getOriginalQuoteValue();
                if (bet.getQuote().isBlocked() || bet.getTrackerOptions().isFinished()) {
                    // blocked or finished have the lowest priority
                } else if (delta > 0) {
                    hasUp = true;
                    break; // a rising quote takes precedence over everything else
                } else if (delta < 0) {
                    hasDown = true;
                } else {
                    hasNeutral = true;
                }
                // Active bets also clear these flags, but in that case hasNeutral or hasDown has
                // already decided the colour.
                allBlocked = allBlocked && bet.getQuote().isBlocked();
                allFinished = allFinished && bet.getTrackerOptions().isFinished();
            }
            // determine, is all odds up, down, are constant or have blocked status
            if (hasUp) {
                color = R.color.tracker_quote_up;
            } else if (hasNeutral) {
                color = R.color.tracker_quote_neutral;
            } else if (hasDown) {
                color = R.color.tracker_quote_down;
            } else if (allBlocked) {
                color = R.color.tracker_quote_blocked;
            } else if (allFinished) {
                color = R.color.tracker_quote_finished;
            }
            setMenuButtonColorNormalResId(color);
            setMenuButtonColorPressedResId(color);
            // With one bet the main button shows its quote, re-rendered only when that bet reports
            // recent changes and not while in edit mode.
            if (buttons.size() == 1 && !isBeingEdited) {
                final Bet bet = buttons.keySet().toArray(new Bet[1])[0];
                if (bet.getTrackerOptions().hasRecentChanges()) {
                    AnimatorSet animator = createAnimation(getMenuIconView(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            getMenuIconView().setImageDrawable(composeButtonDrawable(
                                    bet.getQuote().getQuote(), MENU_FONT_SIZE, MENU_INSET));
                        }
                    });
                    animator.start();
                }
            }
        }

        private void onBetClicked(Bet bet) {
            // In edit mode the bet is removed. Otherwise the menu closes without animation, and
            // the bet is either opened in BetActivity or, with fast bet on, placed straight into
            // the cart.
            if (isBeingEdited) {
                removeBet(bet);
            } else {
                close(false);
                if (!MeldalorApplication.getAuthManager().getBetChangeSettings().isFastBet()) {
                    BetActivity.startForBet(getContext(), bet, bet.getQuote(), true);
                } else {
                    // Without an auth session the bet is passed as an extra to LineActivity along
                    // with an auth request, started for result with request code 23 from the
                    // activity given to setActivity, so that activity must be set before any tap.
                    if (MeldalorApplication.getAuthManager().getAuth() == null) {
                        // send user to sign in
                        Intent lineActivity = new Intent(getContext(), LineActivity.class);
                        lineActivity.putExtra("DrawerItemClicked", R.id.header);
                        lineActivity.putExtra("Bet", bet);
                        lineActivity.putExtra("AuthRequest", true);
                        activity.startActivityForResult(lineActivity, 23);
                    } else {
                        // The cart call needs the spice managers of the fragment in
                        // R.id.container; if that fragment is not a BaseSpiceFragment, nothing
                        // more happens on the tap.
                        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                        if (fragment instanceof BaseSpiceFragment) {
                            BaseSpiceFragment spiceFragment = (BaseSpiceFragment) fragment;
                            CartHelper.addToCart(activity, spiceFragment.getJsSpiceManager(), spiceFragment.getMeldalorSpiceManager(),
                                    spiceFragment.getAuthSpiceManager(), new BetProgressDialog(activity), null, bet, true, BetPlacer.SOURCE_TRACKER);
                        }
                    }
                }
            }
        }

        // internal utils

        private AnimatorSet createAnimation(Object object, AnimatorListenerAdapter listener) {
            // Builds a pop effect on any object with scaleX and scaleY properties: it shrinks to
            // 20% in 100 ms, then grows back to full size in 300 ms. The listener sits on the grow
            // X animator, so onAnimationStart fires at the smallest scale, where callers swap the
            // image. The overshoot interpolator with tension 2 applies to all four animators, so
            // each phase briefly passes its target.
            AnimatorSet menuAnimator = new AnimatorSet();
            ObjectAnimator menuUpAnimationX = ObjectAnimator.ofFloat(
                    object, "scaleX", 1f, 0.2f);
            ObjectAnimator menuUpAnimationY = ObjectAnimator.ofFloat(
                    object, "scaleY", 1f, 0.2f);
            ObjectAnimator menuDownAnimationX = ObjectAnimator.ofFloat(
                    object, "scaleX", 0.2f, 1f);
            ObjectAnimator menuDownAnimationY = ObjectAnimator.ofFloat(
                    object, "scaleY", 0.2f, 1f);
            menuUpAnimationX.setDuration(100);
            menuUpAnimationY.setDuration(100);
            menuDownAnimationX.setDuration(300);
            menuDownAnimationY.setDuration(300);
            menuDownAnimationX.addListener(listener);
            menuAnimator.play(menuUpAnimationX).with(menuUpAnimationY);
            menuAnimator.play(menuDownAnimationX).with(menuDownAnimationY)
                    .after(menuUpAnimationX);
            menuAnimator.setInterpolator(new OvershootInterpolator(2));
            return menuAnimator;
        }

        private Drawable composeButtonDrawable(String text, int textSize, int midInset) {
            // Renders the quote string as white text of the given size, moved down by midInset at
            // the top only; item buttons use 12 and the main button 0.
            TextDrawable textDrawable = new TextDrawable(getContext());
            textDrawable.setText(text);
            textDrawable.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            textDrawable.setTextSize(textSize);
            return new InsetDrawable(textDrawable, 0, midInset, 0, 0);
        }
    }

    // constructor

    public BetTrackerFloatingMenu(final MeldalorBaseActivity activity, @NonNull FloatingActionMenu floatingMenu) {
        // The passed view is cast to Menu, so the layout must declare this Menu class. Every bet
        // already in the tracker cart is then added, which also makes the menu visible when the
        // cart is not empty.
        this.floatingMenu = (Menu) floatingMenu;
        this.floatingMenu.setActivity(activity);
        for (Bet bet : MeldalorApplication.getTrackerCart().getBets()) {
            this.floatingMenu.addOrUpdateBet(bet);
        }
        this.floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // Opening the menu hides the soft keyboard.
                if (opened) {
                    UiUtil.hideKeyboard(activity);
                }
            }
        });
    }

    // menu

    public void setGone(boolean animate) {
        floatingMenu.hideMenu(animate);
    }

    /**
     * Has no effect while no bets are tracked, because Menu.showMenu checks for an empty map.
     */
    public void setVisible(boolean animate) {
        floatingMenu.showMenu(animate);
    }

    public void attachToRecyclerView(@NonNull RecyclerView recyclerView) {
        // The RecyclerView's layout manager must be a LinearLayoutManager, otherwise the cast
        // throws.
        scrollListener = new FabScrollListener(recyclerView.getContext(), floatingMenu, (LinearLayoutManager) recyclerView.getLayoutManager());
        recyclerView.addOnScrollListener(scrollListener);
    }
}
