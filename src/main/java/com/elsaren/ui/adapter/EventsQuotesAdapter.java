/*
 * Shows an event's betting subcategories as RecyclerView rows, each listing its quotes with
 * tappable values. The constructor and update() run collectSubcategories, which splits
 * subcategories at id-0 header quotes into separate rows and moves bracketed parameters from quote
 * names into subcategory names. getItemViewType then picks a two-slot, three-slot or
 * variable-length holder by quote count. Holders read the adapter's shared event, subcategories
 * and storedQuotes fields when bound, and compare each quote's value against storedQuotes to tint
 * rises and falls. Taps go to fast-bet placement, sign-in or the bet screen.
 */
package com.elsaren.ui.adapter;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.bets.Bet;
import com.elsaren.model.line.Event;
import com.elsaren.model.line.Quote;
import com.elsaren.model.line.Subcategory;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.bet_placer.EventBetPlacerUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventsQuotesAdapter extends RecyclerView.Adapter<EventsQuotesAdapter.AbstractSubcategoryViewHolder> {

    /**
     * View-type codes returned by getItemViewType. Only quote counts of exactly 2 or 3 select a
     * fixed layout; every other count, including 0 and 1, uses TYPE_QUOTES_ANY.
     */
    private static final int TYPE_QUOTES_TWO = 1;
    private static final int TYPE_QUOTES_THREE = 2;
    private static final int TYPE_QUOTES_ANY = 0;

    // Название котировки и параметр в скобках
    private final Pattern quoteNamePattern;
    private final FragmentActivity context;
    /**
     * Passed into every Bet built on a tap; when it equals "full_line", collectSubcategories also
     * sorts the rows by id.
     */
    private final String lineType;

    /**
     * Replaceable through setBetPlacer; it is used only when a fast bet is placed by a signed-in
     * user.
     */
    private EventBetPlacerUI betPlacer;
    private Event event;
    private List<Subcategory> subcategories;
    /**
     * The earlier snapshot of quote values. When it is null, updateValue skips highlighting
     * entirely.
     */
    private StoredQuotes storedQuotes;
    private long startAnimationsAt;

    public EventsQuotesAdapter(FragmentActivity context, Event event, StoredQuotes storedQuotes, EventBetPlacerUI betPlacer, String lineType, long startAnimationsAt) {
        this.context = context;
        this.event = event;
        this.storedQuotes = storedQuotes;
        this.betPlacer = betPlacer;
        this.startAnimationsAt = startAnimationsAt;
        // Lazily matches a name, optional spaces, then the first bracketed text: "Total over
        // (2.5)" gives group 1 "Total over" and group 2 "2.5".
        this.quoteNamePattern = Pattern.compile("(.*?)\\s*\\((.*?)\\)");
        this.lineType = lineType;
        // The list is null when the event or its subcategory list is null, and getItemCount then
        // reports zero rows.
        this.subcategories = collectSubcategories(event);
    }

    /**
     * Builds the row list. Names are changed through setName on the Quote and Subcategory objects
     * reached through the event, so the passed event carries the rewritten names afterwards.
     */
    private List<Subcategory> collectSubcategories(Event event) {
        if (event == null || event.getSubcategories() == null)
            return null;

        List<Subcategory> temp = new ArrayList<>();
        for (Subcategory subcategory : event.getSubcategories()) {
            // Once any id-0 header appears in a subcategory, the subcategory itself is not added
            // as a row; only the groups split from it are.
            boolean isGroup = false;
            // Параметр добавляется к названию подкатегории только по первой котировке
            boolean matched = false;

            List<Quote> quotes = subcategory.getQuotes();

            for (int i = 0; i < quotes.size(); i++) {
                Quote quote = quotes.get(i);

                // A quote with id 0 is a group header. Its name becomes the name of a new row that
                // keeps the parent's id and collects the following quotes up to the next header.
                // Example: quotes [H1, a, b, H2, c] give rows H1 with [a, b] and H2 with [c].
                // Quotes taken into a group skip the bracket parsing below.
                if (quote.getId() == 0) {
                    final Subcategory sub = new Subcategory();
                    sub.setId(subcategory.getId());
                    sub.setName(quote.getName());
                    List<Quote> subQuotes = new ArrayList<>();
                    for (int j = i + 1; j < quotes.size(); j++) {
                        Quote q = quotes.get(j);
                        // Встретили следующую группу, выходим из цикла
                        if (q.getId() == 0) {
                            // Sets i just before the next header so the outer i++ lands on it.
                            // When the inner loop reaches the end, the assignment i = j ends the
                            // outer loop too. A header that is the last quote yields a row with no
                            // quotes.
                            i = j - 1;
                            break;
                        }
                        subQuotes.add(q);
                        i = j;
                    }
                    sub.setQuotes(subQuotes);
                    temp.add(sub);
                    isGroup = true;
                } else {
                    Matcher m = quoteNamePattern.matcher(quote.getName());
                    // groupCount() is always 2 for this pattern, so the branch depends only on
                    // find(). Example: "Total over (2.5)" sets the quote name to "Total over". For
                    // the first non-header quote, it also turns subcategory "Total" into "Total
                    // 2.5".
                    if (m.find() && m.groupCount() == 2) {
                        String name = m.group(1);
                        String quoteName = m.group(2);
                        // A leading sign on the parameter moves onto the quote name, e.g.
                        // "Handicap (-1.5)" gives the name "-Handicap" and the suffix "1.5". An
                        // empty bracket pair has no sign to move.
                        if (!quoteName.isEmpty() && (quoteName.charAt(0) == '+' || quoteName.charAt(0) == '-')) {
                            name = quoteName.charAt(0) + name;
                            quoteName = quoteName.substring(1);
                        }
                        quote.setName(name);
                        if (!matched) {
                            subcategory.setName(subcategory.getName() + " " + quoteName);
                        }
                    }
                    // This is set after the first non-header quote even when that quote did not
                    // match. A later matching quote therefore never appends its parameter.
                    matched = true;
                }
            }

            if (!isGroup)
                temp.add(subcategory);
        }

        // Rows are ordered by ascending id. The sort is stable, so group rows split from one
        // subcategory share its id and keep their relative order.
        if ("full_line".equals(lineType)) {
            Collections.sort(temp, new Comparator<Subcategory>() {
                @Override
                public int compare(Subcategory lhs, Subcategory rhs) {
                    return lhs.getId() - rhs.getId();
                }
            });
        }

        return temp;
    }

    /**
     * Replaces the event and snapshot, rebuilds the rows and redraws everything. The new
     * storedQuotes is what bound holders compare current values against when deciding on a tint.
     */
    public void update(Event event, StoredQuotes storedQuotes, long startAnimationsAt) {
        this.event = event;
        this.storedQuotes = storedQuotes;
        this.subcategories = collectSubcategories(event);
        this.startAnimationsAt = startAnimationsAt;
        this.notifyDataSetChanged();
    }

    public void setBetPlacer(EventBetPlacerUI betPlacer) {
        this.betPlacer = betPlacer;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a subcategory with three quotes gets TYPE_QUOTES_THREE; one with four gets
        // TYPE_QUOTES_ANY.
        Subcategory subcategory = getSubcategory(position);
        return subcategory.getQuotes().size() == 2 ? TYPE_QUOTES_TWO : subcategory.getQuotes().size() == 3 ? TYPE_QUOTES_THREE : TYPE_QUOTES_ANY;
    }

    @Override
    public AbstractSubcategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both fixed types inflate the three-quote layout. The two-quote holder fills only slots
        // one and two; only the three-quote holder touches the third slot and separator2.
        if (viewType == TYPE_QUOTES_TWO) {
            View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subcategory_nested_three_quotes, parent, false);
            return new SubcategoryTwoQuotesViewHolder(vista);
        } else if (viewType == TYPE_QUOTES_THREE) {
            View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subcategory_nested_three_quotes, parent, false);
            return new SubcategoryThreeQuotesViewHolder(vista);
        } else {
            View vista = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_subcategory_nested_any_quotes, parent, false);
            return new SubcategoryAnyQuotesViewHolder(vista);
        }
    }

    @Override
    public void onBindViewHolder(AbstractSubcategoryViewHolder holder, int position) {
        // The position argument is not passed on; each holder looks up its own row through
        // getAdapterPosition().
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return subcategories == null ? 0 : subcategories.size();
    }

    /**
     * Indexes the current list directly, with no null or range check, so it must be given a
     * position below getItemCount().
     */
    private Subcategory getSubcategory(int position) {
        return subcategories.get(position);
    }

    /**
     * Row for exactly two quotes. The three-quote holder extends it and relies on this bind() to
     * set the subcategory field first.
     */
    public class SubcategoryTwoQuotesViewHolder extends AbstractSubcategoryViewHolder {
        @Bind(R.id.quote1_background)
        View quote1Background;
        @Bind(R.id.quote1_container)
        View quote1Container;
        @Bind(R.id.name1)
        TextView name1;
        @Bind(R.id.value1)
        TextView value1;
        @Bind(R.id.quote2_background)
        View quote2Background;
        @Bind(R.id.quote2_container)
        View quote2Container;
        @Bind(R.id.name2)
        TextView name2;
        @Bind(R.id.value2)
        TextView value2;

        public SubcategoryTwoQuotesViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            // subcategory must be set before updateValue and the click listeners run, because both
            // read it.
            subcategory = getSubcategory(getAdapterPosition());
            name.setText(subcategory.getName());

            Quote quote1 = subcategory.getQuotes().get(0);
            // Resetting alpha to 0 removes a highlight left on a recycled holder, unless
            // updateValue finds a new change.
            quote1Background.setAlpha(0f);
            updateValue(name1, value1, quote1Background, quote1);
            setOnQuoteClickListener(quote1Container, quote1);

            Quote quote2 = subcategory.getQuotes().get(1);
            quote2Background.setAlpha(0f);
            updateValue(name2, value2, quote2Background, quote2);
            setOnQuoteClickListener(quote2Container, quote2);

            // Applies the edge padding after the slots are filled.
            super.bind();
        }
    }

    /**
     * Row for exactly three quotes, built on the two-quote row's first two slots.
     */
    public class SubcategoryThreeQuotesViewHolder extends SubcategoryTwoQuotesViewHolder {
        @Bind(R.id.quote3_background)
        View quote3Background;
        @Bind(R.id.quote3_container)
        View quote3Container;
        @Bind(R.id.name3)
        TextView name3;
        @Bind(R.id.value3)
        TextView value3;
        @Bind(R.id.separator2)
        View separator;

        public SubcategoryThreeQuotesViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            // Runs the two-quote bind first, which sets subcategory and fills slots one and two,
            // so get(2) below reads the same row.
            super.bind();
            Quote quote3 = subcategory.getQuotes().get(2);
            quote3Background.setAlpha(0f);
            updateValue(name3, value3, quote3Background, quote3);
            setOnQuoteClickListener(quote3Container, quote3);
            quote3Container.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row for any quote count other than 2 or 3; it builds one template_quote_nested view per
     * quote at bind time.
     */
    public class SubcategoryAnyQuotesViewHolder extends AbstractSubcategoryViewHolder {

        @Bind(R.id.quotes_container)
        LinearLayout quotesContainer;

        public SubcategoryAnyQuotesViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind() {
            subcategory = getSubcategory(getAdapterPosition());
            name.setText(subcategory.getName());

            final LayoutInflater inflater = LayoutInflater.from(context);
            // Cleared first because a recycled holder still holds the previous row's quote views
            // and tint.
            quotesContainer.removeAllViews();
            quotesContainer.setBackgroundResource(R.color.item_background);
            quotesContainer.setAlpha(1f);

            for (int i = 0; i < subcategory.getQuotes().size(); i++) {
                final Quote quote = subcategory.getQuotes().get(i);

                final View vista = inflater.inflate(R.layout.template_quote_nested, quotesContainer, false);
                // Every quote but the last shows its separator: with quotes [a, b, c], only c
                // hides it.
                int separatorVisibility = i == subcategory.getQuotes().size() - 1 ? View.GONE : View.VISIBLE;
                vista.findViewById(R.id.separator).setVisibility(separatorVisibility);

                // These local name and value views shadow the holder's name field inside the loop.
                final TextView name = (TextView) ButterKnife.findById(vista, R.id.name);
                final TextView value = (TextView) ButterKnife.findById(vista, R.id.value);
                // Adds separator_margin to the name's left padding and the value's right padding,
                // keeping the other padding sides as inflated.
                name.setPadding((int) itemView.getResources().getDimension(R.dimen.separator_margin), name.getPaddingTop(), name.getPaddingRight(), name.getPaddingBottom());
                value.setPadding(value.getPaddingLeft(), value.getPaddingTop(), (int) itemView.getResources().getDimension(R.dimen.separator_margin), value.getPaddingBottom());

                // The container is the highlight target for every quote, so it ends up with the
                // colour of the last changed quote in the list. For example, if quote 1 rose and
                // quote 3 fell, the row shows quote_down.
                updateValue(name, value, quotesContainer, quote);

                setOnQuoteClickListener(vista, quote);

                quotesContainer.addView(vista);
            }
            super.bind();
        }
    }

    /**
     * Common holder: it binds its views in the constructor through ButterKnife, keeps the row's
     * subcategory for the click and value helpers, and sets edge padding in bind().
     */
    public abstract class AbstractSubcategoryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text)
        TextView name;

        /**
         * Set by each subclass's bind() from the adapter position, and read by the click listener
         * when tapped.
         */
        protected Subcategory subcategory;

        public AbstractSubcategoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The listener reads event and subcategory when clicked, not when bound. After update() or
         * a rebind it therefore uses the adapter's current event and the holder's current row,
         * while quote stays the one captured here.
         */
        protected void setOnQuoteClickListener(View view, final Quote quote) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on a blocked event or quote do nothing, matching the blocked text
                    // colour set in updateValue.
                    if (event.isBlocked() || quote.isBlocked())
                        return;
                    final Bet bet = new Bet(event, quote, subcategory, lineType);
                    // In fast-bet mode a signed-in user's bet is placed at once with the stored
                    // fast-bet sum. Without a session, sign-in is shown instead and the built bet
                    // is dropped.
                    if (MeldalorApplication.getAuthManager().getBetChangeSettings().isFastBet()) {

                        if (MeldalorApplication.getAuthManager().getAuth() == null) {
                            // On tablets the context is cast to TabletBaseActivity, so the hosting
                            // activity must be one there.
                            if (DeviceInfoUtils.isTablet(context))
                                ((TabletBaseActivity) context).showSignInForm();
                            else {
                                // On phones, LineActivity is started for a result with request
                                // code 23 and the "AuthRequest" extra set to true.
                                Intent intent = new Intent(context, LineActivity.class);
                                intent.putExtra("DrawerItemClicked", R.id.header);
                                intent.putExtra("AuthRequest", true);
                                context.startActivityForResult(intent, 23);
                            }
                        } else
                            betPlacer.placeBet(bet,
                                    MeldalorApplication.getAuthManager().getBetChangeSettings().getFastBetSum(),
                                    "Events");
                    } else {
                        // Without fast bet, tablets show the single-bet keyboard and phones open
                        // BetActivity.
                        if (DeviceInfoUtils.isTablet(context))
                            ((TabletBaseActivity) context).showSingleBetKeyboard(bet);
                        else  {
                            // The row's subcategory id is written onto the quote itself; for a
                            // group row this is the parent subcategory's id.
                            quote.setSubcategotyId(subcategory.getId());
                            BetActivity.startForBet(context, bet, quote, true);
                        }
                    }
                }
            });
        }

        /**
         * A stored value of 0 means there is no earlier value, so a quote seen for the first time
         * is never tinted. Example: stored 1.85 and current 1.95 gives the quote_up tint, while
         * equal values leave the background untouched. The lookup uses the row's subcategory id,
         * which for group rows equals the parent's, matching how StoredQuotes keys raw
         * subcategories.
         */
        protected void updateValue(TextView name, TextView value, View background, final Quote quote) {
            if (storedQuotes != null) {
                double oldValue = storedQuotes.getValue(event, subcategory, quote);
                double newValue = quote.getValue();
                if (oldValue != 0 && oldValue != newValue)
                    highlight(background, oldValue, newValue);
            }
            name.setText(quote.getName());
            value.setText(quote.getQuote());
            // Blocked values get a separate text colour, and taps on them are ignored by the click
            // listener.
            if (event.isBlocked() || quote.isBlocked())
                value.setTextColor(ContextCompat.getColor(context, R.color.quotes_horizontal_scroller_blocked));
            else
                value.setTextColor(ContextCompat.getColor(context, R.color.quotes_horizontal_scroller_default));
        }

        /**
         * Edge padding: the first row gets list_item_margin at the start, doubled when the event
         * has a non-zero parent id, and the last row gets it at the end. A single row gets both.
         * Subclasses call it after filling their views.
         */
        @CallSuper
        public void bind() {
            int paddingStart = getAdapterPosition() == 0 ? (int) context.getResources().getDimension(R.dimen.list_item_margin) : 0;
            if (getAdapterPosition() == 0 && event.getParentId() != 0)
                paddingStart *= 2;
            int paddingEnd = getAdapterPosition() == getItemCount() - 1 ? (int) context.getResources().getDimension(R.dimen.list_item_margin) : 0;
            itemView.setPadding(paddingStart, 0, paddingEnd, 0);
        }

        /**
         * Tints the background at 0.2 alpha: quote_up for a rise, quote_down for a fall, and alpha
         * 0 when the values are equal.
         */
        private void highlight(View background, double oldValue, double newValue) {
            if (newValue > oldValue) {
                background.setBackgroundResource(R.color.quote_up);
                background.setAlpha(.2f);
            } else if (newValue < oldValue) {
                background.setBackgroundResource(R.color.quote_down);
                background.setAlpha(.2f);
            } else {
                background.setAlpha(0f);
            }
        }
    }

    /**
     * Adds space pixels to the right of every row except the last, so rows are separated without a
     * trailing gap.
     */
    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacingItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position < parent.getAdapter().getItemCount() - 1)
                outRect.right = space;
        }
    }

    /**
     * Snapshot of quote values, keyed by event id, then subcategory id, then quote id. It is taken
     * from the raw events at construction and records when it was made.
     */
    public static class StoredQuotes {
        private final Map<Integer, Map<Integer, Map<Integer, Double>>> map = new HashMap<>();
        /**
         * Construction time in milliseconds, fixed when the snapshot is built.
         */
        private final long timestamp = System.currentTimeMillis();

        public StoredQuotes(List<Event> events) {
            if (events == null)
                return;
            for (Event event : events) {
                if (event == null || event.getSubcategories() == null)
                    continue;
                Map<Integer, Map<Integer, Double>> subCategoryMap;
                // Events sharing an id merge into one map, and a repeated quote id keeps the value
                // seen last.
                if (map.containsKey(event.getId()))
                    subCategoryMap = map.get(event.getId());
                else {
                    subCategoryMap = new HashMap<>();
                    map.put(event.getId(), subCategoryMap);
                }
                for (Subcategory subcategory : event.getSubcategories()) {
                    Map<Integer, Double> quotes;
                    if (subCategoryMap.containsKey(subcategory.getId())) {
                        quotes = subCategoryMap.get(subcategory.getId());
                    } else {
                        quotes = new HashMap<>();
                        subCategoryMap.put(subcategory.getId(), quotes);
                    }
                    for (Quote quote : subcategory.getQuotes()) {
                        quotes.put(quote.getId(), quote.getValue());
                    }
                }
            }
        }

        /**
         * Returns 0 when any level of the key is missing, which updateValue treats as having no
         * earlier value.
         */
        public double getValue(Event event, Subcategory subcategory, Quote quote) {
            double result = 0d;
            Map<Integer, Map<Integer, Double>> subCategoryMap = map.get(event.getId());
            if (subCategoryMap != null) {
                Map<Integer, Double> quotes = subCategoryMap.get(subcategory.getId());
                if (quotes != null) {
                    Double val = quotes.get(quote.getId());
                    if (val != null)
                        result = val.doubleValue();
                }
            }
            return result;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

}
