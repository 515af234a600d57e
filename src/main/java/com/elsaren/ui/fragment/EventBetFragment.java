/*
 * Shows one cart bet: the root view gets a background picked by the bet's sport kind, and two
 * labels show the event name and quote text from the Quote argument. Between onStart and onStop
 * the fragment is registered on the default event bus, and a change whose event id matches the
 * bet's event overwrites the stored quote and refreshes both labels.
 */
package com.elsaren.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Quote;
import com.elsaren.util.UiUtil;

import de.greenrobot.event.EventBus;

public class EventBetFragment extends Fragment
{
    @Bind(R.id.event_name)
    TextView eventName;
    @Bind(R.id.quote_name)
    TextView quoteName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no parent passed, the layout root's own layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_event_bet, null);
        ButterKnife.bind(this, view);

        Bet bet = (Bet) getArguments().getSerializable("Bet");
        view.setBackgroundResource(UiUtil.getColorResId(bet.getEvent().getSportKind()));

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with unregister in onStop, so changes posted while stopped are not received.
        EventBus.getDefault().register(this);

        Quote quote = (Quote) getArguments().getSerializable("Quote");
        eventName.setText(quote.getCartEventName());
        // For a cart quote name "Win" and quote "1.85" the label reads "Win: 1.85".
        quoteName.setText(String.format("%s: %s", quote.getCartQuoteName(), quote.getQuote()));
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(com.elsaren.model.core.Error.Change change)
    {
        // A change belongs to the cart bet on its event; the other bets' fragments keep theirs.
        Bet bet = (Bet) getArguments().getSerializable("Bet");
        if (change.getEventId() != bet.getEvent().getId())
            return;

        Quote quote = (Quote) getArguments().getSerializable("Quote");
        quote.setCartEventName(change.getCartEventName());
        quote.setCartQuoteName(change.getCartQuoteName());
        quote.setQuote(change.getQuote());
        quote.setValue(change.getValue());

        // Putting the quote back keeps the arguments holding the changed values for the next
        // onStart.
        getArguments().putSerializable("Quote", quote);

        eventName.setText(quote.getCartEventName());
        quoteName.setText(String.format("%s: %s", quote.getCartQuoteName(), quote.getQuote()));
    }
}
