/*
 * Hosts a vertical, expandable list of quotes whose rows come from a QuotesAdapter wrapped by an
 * expandable item manager. The adapter is built once during construction with an empty
 * QuotesResponse, and update() later swaps in real data. Group expand and collapse events from the
 * manager are copied into the adapter's set of expanded subcategories, so the adapter keeps that
 * state itself. A fetch flag is stored here for callers to set and read back.
 */
package com.elsaren.ui.view.tablet;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.response.QuotesResponse;
import com.elsaren.ui.adapter.QuotesAdapter;
import com.elsaren.ui.adapter.helper.BetComposer;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public class ExpandableQuotesList extends RecyclerView {

    /**
     * Raw adapter that the wrapped adapter delegates to; every public method of this view forwards
     * to it, so it must be set before any of them run.
     */
    private QuotesAdapter adapter;
    private BetComposer betComposer;
    /**
     * Only stored and returned here; it defaults to false until enableQuotesFetching(true) is
     * called.
     */
    private boolean quotesFetchEnabled;

    public ExpandableQuotesList(Context context) {
        this(context, null);
    }

    public ExpandableQuotesList(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableQuotesList(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs for every constructor, because the one- and two-argument constructors chain down to
        // this one.
        initialize(context);
    }

    private void initialize(Context context) {
        setBackgroundResource(R.color.background_expanded_quotes);

        RecyclerViewExpandableItemManager quotesItemManager = new RecyclerViewExpandableItemManager(null);
        // The cast requires the view to be inflated with a FragmentActivity context, or
        // construction throws ClassCastException; the empty QuotesResponse gives the adapter data
        // to work with before the first update().
        adapter = new QuotesAdapter((FragmentActivity) getContext(), quotesItemManager, MeldalorApplication.getQuotesFilterManager(), null, new QuotesResponse());
        // The RecyclerView must be given this wrapper, not the raw adapter, so that flat positions
        // are mapped to group and child positions.
        RecyclerView.Adapter wrappedAdapter = quotesItemManager.createWrappedAdapter(adapter);
        GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
        // With change animations off, rebinding a row after a data change redraws it in place
        // instead of cross-fading.
        animator.setSupportsChangeAnimations(false);

        setLayoutManager(new LinearLayoutManager(context));
        setItemAnimator(animator);
        // Row heights differ and expanding groups changes the content size, so the fixed-size
        // shortcut is turned off.
        setHasFixedSize(false);
        setAdapter(wrappedAdapter);

        // Attached after the layout manager and wrapped adapter are set, so the manager can track
        // expand and collapse for this list.
        quotesItemManager.attachRecyclerView(this);
        quotesItemManager.setOnGroupExpandListener(new RecyclerViewExpandableItemManager.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
                // Records the expansion by subcategory, not by position, so the adapter knows
                // which groups are open.
                adapter.addToExpandedSubcategories(adapter.getSubcategory(groupPosition));
            }
        });
        quotesItemManager.setOnGroupCollapseListener(new RecyclerViewExpandableItemManager.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
                // Mirrors the expand listener so the adapter's expanded set drops the collapsed
                // subcategory.
                adapter.removeFromExpandedSubcategories(adapter.getSubcategory(groupPosition));
            }
        });
    }

    public void setBetComposer(BetComposer composer) {
        // Passed straight to the adapter; the betComposer field is not assigned here.
        adapter.setComposer(composer);
    }

    public void enableQuotesFetching(boolean enable) {
        quotesFetchEnabled = enable;
    }

    public boolean quotesFetchEnabled() {
        return quotesFetchEnabled;
    }

    public void update(QuotesResponse response) {
        // Delegates to the adapter, which holds the data shown by the wrapped list.
        this.adapter.update(response);
    }
}
