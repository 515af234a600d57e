package com.elsaren.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elsaren.ui.view.OverlayView;

/**
 * List screen that loads its next page when the user scrolls to the last row. Scroll loading is
 * armed by initializeLoadingThroughScroll and fires onBottomReached once; the subclass re-arms it
 * with enableLoadingThroughScroll after the page has arrived, or stops it for good with
 * disableLoadingThroughScroll.
 */
public abstract class AbstractLoadableListFragment extends BaseSpiceFragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean loadingEnabled;

    private final RecyclerView.OnScrollListener bottomListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            // Only a downward scroll can reach a new bottom; the last row counts once it is shown.
            if (loadingEnabled && dy > 0 && layoutManager != null && view.getAdapter() != null
                    && layoutManager.findLastVisibleItemPosition() >= view.getAdapter().getItemCount() - 1) {
                // Disarmed until the page arrives, so further scroll events ask for nothing more.
                loadingEnabled = false;
                onBottomReached();
            }
        }
    };

    public boolean loadingThroughScrollInitialized() {
        return recyclerView != null;
    }

    public void initializeLoadingThroughScroll(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(bottomListener);
        loadingEnabled = true;
    }

    public void enableLoadingThroughScroll() {
        if (recyclerView != null) {
            // Removed first so a listener dropped by disableLoadingThroughScroll comes back once,
            // never twice.
            recyclerView.removeOnScrollListener(bottomListener);
            recyclerView.addOnScrollListener(bottomListener);
            loadingEnabled = true;
        }
    }

    public void disableLoadingThroughScroll() {
        loadingEnabled = false;
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(bottomListener);
        }
    }

    /**
     * The list view goes away with the fragment's view, so a recreated view is wired again.
     */
    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(bottomListener);
        }
        recyclerView = null;
        layoutManager = null;
        loadingEnabled = false;
        super.onDestroyView();
    }

    /**
     * Called once per armed scroll when the last row becomes visible.
     */
    protected abstract void onBottomReached();

    protected abstract OverlayView getOverlayView();
}
