/*
 * A draggable view that shows one bet's event score and name and its quote value and name, and
 * takes a stake through an embedded numeric keyboard. The constructor inflates the layout into the
 * view itself, binds the fields, fills the texts and sets the currency from the auth manager. It
 * also routes the keyboard's input into the amount field. Calling submit hides the keyboard and
 * hands the bet, together with the amount typed so far, to an EventBetPlacerUI.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.ui.view.drag_and_drop.DragSource;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

public class SingleBetKeyboard extends DragSource {

    @Bind(R.id.event_score) TextView eventScore;
    @Bind(R.id.event_name) TextView eventName;
    @Bind(R.id.quote_value) TextView quoteValue;
    @Bind(R.id.quote_name) TextView quoteName;
    @Bind(R.id.embedded_amount_input) EmbeddedCurrencyInputLayout amountView;
    @Bind(R.id.keyboard) FlexibleNumericKeyboard keyboard;

    private Bet bet;

    public SingleBetKeyboard(@NonNull Context context, @NonNull Bet bet) {
        super(context);
        initialize(context, bet);
    }

    private void initialize(Context context, Bet bet) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout as children of this view. Binding has
        // to happen before any of the fields below are used, or they would still be null.
        ButterKnife.bind(this, layoutInflater.inflate(R.layout.view_single_bet_keyboard, this, true));

        this.bet = bet;

        eventScore.setText(bet.getEvent().getScore());
        eventName.setText(bet.getEvent().getName());

        quoteValue.setText(bet.getQuote().getQuote());
        quoteName.setText(bet.getQuote().getName());

        amountView.setCurrency(MeldalorApplication.getAuthManager().getCurrency());
        // The amount field becomes the keyboard's input listener, so keys pressed on the keyboard
        // update the value that submit later reads.
        keyboard.setInputListener(amountView);

        setScalable(false);
    }

    public FlexibleNumericKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * The amount is read at call time, so whatever the input holds at that moment is the stake
     * that gets placed.
     */
    public void submit(EventBetPlacerUI eventBetPlacerUI) {
        keyboard.hide();
        eventBetPlacerUI.placeBet(bet, amountView.getValue(), "Draggable Video");
    }
}
