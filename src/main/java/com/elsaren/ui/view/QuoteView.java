/*
 * Shows a quote on a circular background whose colors follow a change code: 1 means up, 2 means
 * down, and any other value is neutral. The constructor inflates the layout into this view, binds
 * the two text views, and then applies neutral colors. Binding must come first, because
 * updateColor uses currentQuoteView. updateCurrentQuote sets both texts and shows the previous
 * quote only for a non-zero change with a non-empty previous value.
 */
package com.elsaren.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.model.bets.Bet;

/**
 * shows the current quote and, after a change, the previous one
 */
public class QuoteView extends RelativeLayout {

    @Bind(R.id.current_quote)
    TextView currentQuoteView;
    @Bind(R.id.prev_quote)
    TextView prevQuoteView;

    public QuoteView(Context context) {
        // Chains down to the three-argument constructor with no attributes and a zero default
        // style.
        this(context, null);
    }

    public QuoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true, the layout's children are added to this RelativeLayout.
        final View view = LayoutInflater.from(context).inflate(
                R.layout.view_quote, this, true);
        ButterKnife.bind(this, view);
        updateColor(0);
    }

    public void setCurrentQuote(@Nullable String quote) {
        // Change 0 hides the previous quote, so passing the same value twice just shows it with
        // neutral colors.
        updateCurrentQuote(0, quote, quote);
    }

    public String getCurrentQuote() {
        return currentQuoteView.getText().toString();
    }

    public void updateCurrentQuote(@Bet.Change int change, @Nullable String prevQuote, @Nullable String currentQuote) {
        updateColor(change);
        prevQuoteView.setText(prevQuote);
        currentQuoteView.setText(currentQuote);
        // Change 1 with previous "1.85" and current "1.90" shows both; change 0 hides the previous
        // quote whatever its text.
        prevQuoteView.setVisibility((TextUtils.isEmpty(prevQuote) || change == 0) ? View.GONE : View.VISIBLE);
    }

    private void updateColor(@Bet.Change int change) {
        switch (change) {
            case 1:
                currentQuoteView.setTextColor(ContextCompat.getColor(getContext(), R.color.quote_up));
                setBackgroundResource(R.drawable.background_circle_quote_up);
                break;
            case 2:
                currentQuoteView.setTextColor(ContextCompat.getColor(getContext(), R.color.quote_down));
                setBackgroundResource(R.drawable.background_circle_quote_down);
                break;
            case 0:
            // Unknown codes fall through to the neutral black-on-plain-circle look.
            default:
                currentQuoteView.setTextColor(Color.BLACK);
                setBackgroundResource(R.drawable.background_circle_quote);
                break;
        }
    }
}
