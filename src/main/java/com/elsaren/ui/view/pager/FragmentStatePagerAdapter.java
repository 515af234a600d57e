package com.elsaren.ui.view.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter of fragments that keeps only the pages near the current one alive and keeps the
 * saved state of the others. getItem is the authority over which fragment a page shows: it is
 * asked every time a page is built, so a subclass that caches its fragments gets its own
 * instance shown, even after the activity is recreated, and the state of a fragment the
 * fragment manager restored for that page is handed over to it.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_POSITIONS = "positions";
    private static final String KEY_FRAGMENT = "f";

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final SparseArray<Fragment.SavedState> savedStates = new SparseArray<>();
    /**
     * Fragments the fragment manager brought back after recreation, by position, until their
     * page is built again.
     */
    private final SparseArray<Fragment> restoredFragments = new SparseArray<>();
    private Fragment primaryItem;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("Pager with adapter " + this + " needs an id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment shown = fragments.get(position);
        if (shown != null) {
            return shown;
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);

        Fragment restored = restoredFragments.get(position);
        restoredFragments.remove(position);
        if (restored != null && restored != fragment) {
            // The restored copy gives its state to the subclass's fragment and leaves.
            if (restored.isAdded()) {
                savedStates.put(position, fragmentManager.saveFragmentInstanceState(restored));
            }
            transaction.remove(restored);
        }

        if (!fragment.isAdded()) {
            Fragment.SavedState state = savedStates.get(position);
            if (state != null) {
                fragment.setInitialSavedState(state);
            }
            transaction.add(container.getId(), fragment);
        }
        savedStates.remove(position);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        if (fragment.isAdded()) {
            savedStates.put(position, fragmentManager.saveFragmentInstanceState(fragment));
        }
        fragments.remove(position);
        if (fragment == primaryItem) {
            primaryItem = null;
        }
        transaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryItem) {
            if (primaryItem != null) {
                primaryItem.setMenuVisibility(false);
                primaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            primaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();

        int[] positions = new int[savedStates.size()];
        Fragment.SavedState[] states = new Fragment.SavedState[savedStates.size()];
        for (int i = 0; i < savedStates.size(); i++) {
            positions[i] = savedStates.keyAt(i);
            states[i] = savedStates.valueAt(i);
        }
        state.putIntArray(KEY_POSITIONS, positions);
        state.putParcelableArray(KEY_STATES, states);

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.valueAt(i);
            if (fragment.isAdded()) {
                fragmentManager.putFragment(state, KEY_FRAGMENT + fragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader loader) {
        if (!(parcelable instanceof Bundle)) {
            return;
        }
        Bundle state = (Bundle) parcelable;
        state.setClassLoader(loader);

        savedStates.clear();
        fragments.clear();
        restoredFragments.clear();

        int[] positions = state.getIntArray(KEY_POSITIONS);
        Parcelable[] states = state.getParcelableArray(KEY_STATES);
        if (positions != null && states != null) {
            for (int i = 0; i < positions.length && i < states.length; i++) {
                savedStates.put(positions[i], (Fragment.SavedState) states[i]);
            }
        }

        for (String key : state.keySet()) {
            if (key.startsWith(KEY_FRAGMENT)) {
                Fragment fragment = fragmentManager.getFragment(state, key);
                if (fragment != null) {
                    fragment.setMenuVisibility(false);
                    restoredFragments.put(Integer.parseInt(key.substring(KEY_FRAGMENT.length())), fragment);
                }
            }
        }
    }
}
