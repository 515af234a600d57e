/*
 * Dialog that hosts a stack of child fragments in R.id.container, each with its own width and
 * header flag. instantiate stores the first fragment's class name and arguments, and onCreateView
 * recreates that fragment by reflection and pushes it through update. update hides the current
 * top, adds the new fragment and keeps one entry per pushed fragment in headerRequiredStack and
 * widthsStack. popBackstackAndUpdate reverses one push, resizes the window to the new top's width,
 * and has the host activity close the dialog once no width remains.
 */
package com.elsaren.ui.fragment.tablet;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.elsaren.R;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.BaseSpiceFragment;
import com.elsaren.ui.fragment.helper.NavigatorOnClickListener;
import com.elsaren.ui.view.OverlayView;
import com.elsaren.ui.view.tablet.DialogHeaderView;
import com.elsaren.util.DeviceInfoUtils;

import java.util.Stack;

public class TabletDialogFragment extends DialogFragment  {
    /**
     * Argument and saved-state keys. The arguments bundle can be the base fragment's own bundle
     * object, in which case these keys are written into it too.
     */
    private static final String HEADER_REQUIRED_KEY = "HeaderRequired";
    private static final String HEADER_REQUIRED_STACK_KEY = "HeaderRequiredStack";
    private static final String WIDTHS_STACK_KEY = "WidthsStack";

    private TabletBaseActivity activity;
    /**
     * Parallel stacks with one entry per fragment pushed by update; the top entries describe the
     * visible child, and both stacks are saved in onSaveInstanceState.
     */
    private Stack<Boolean> headerRequiredStack;
    private Stack<Integer> widthsStack;
    /**
     * Bound to the looper of the creating thread; used to defer window resizing until
     * already-queued UI work has run.
     */
    private Handler handler = new Handler();

    @Bind(R.id.header) DialogHeaderView headerView;
    @Bind(R.id.overlay_dialog) OverlayView overlay;
    /**
     * Receives header menu picks; update clears it, so each newly pushed fragment must set its
     * own.
     */
    private NavigatorOnClickListener listener;

    public static TabletDialogFragment instantiate(@NonNull Fragment baseFragment) {
        return instantiate(baseFragment, true);
    }

    public static TabletDialogFragment instantiate(@NonNull Fragment baseFragment, boolean headerRequired) {
        TabletDialogFragment fragment = new TabletDialogFragment();

        // Reuses the base fragment's argument bundle when it has one, so onCreateView can hand the
        // same arguments to the recreated instance.
        if (baseFragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        } else {
            fragment.setArguments(baseFragment.getArguments());
        }

        // Only the class name is kept, not the instance. onCreateView builds a new one with
        // newInstance, so the class needs an accessible no-arg constructor.
        fragment.getArguments().putString("FragmentType", baseFragment.getClass().getCanonicalName());
        fragment.getArguments().putBoolean(HEADER_REQUIRED_KEY, headerRequired);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE lets the dialog window shrink when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!(getActivity() instanceof TabletBaseActivity)) {
            throw new IllegalStateException("Parent activity must be " + TabletBaseActivity.class.getSimpleName());
        }

        View view = inflater.inflate(R.layout.fragment_dialog, null);
        ButterKnife.bind(this, view);

        activity = (TabletBaseActivity) getActivity();
        headerRequiredStack = new Stack<>();
        widthsStack = new Stack<>();

        Window window = getDialog().getWindow();
        // Runs here, before DialogFragment places the returned view into the dialog, because
        // requestFeature must come before the window content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(Gravity.TOP);
        // Pins the dialog to the top of the screen, offset vertically by the tablet_dialog_margin
        // dimension truncated to whole pixels.
        window.getAttributes().y = (int) getResources().getDimension(R.dimen.tablet_dialog_margin);

        if (savedInstanceState != null) {
            // Child fragments are restored by the child fragment manager; only the stacks are read back.
            headerRequiredStack = (Stack<Boolean>) savedInstanceState.getSerializable(HEADER_REQUIRED_STACK_KEY);
            widthsStack = (Stack<Integer>) savedInstanceState.getSerializable(WIDTHS_STACK_KEY);
        } else if (getArguments() != null) {
            Fragment fragment = null;

            try {
                // A reflection failure is only logged and leaves fragment null, which update then
                // skips without pushing anything.
                Class<?> targetClass = Class.forName(getArguments().getString("FragmentType"));
                fragment = (Fragment) targetClass.newInstance();
                // The recreated fragment gets the dialog's own arguments, which hold FragmentType
                // and HeaderRequired alongside the base fragment's values.
                fragment.setArguments(getArguments());
            } catch (Exception e) {
                DeviceInfoUtils.logException(e);
            }

            // A missing HeaderRequired defaults to true, matching the one-argument instantiate.
            update(fragment, getArguments().getBoolean(HEADER_REQUIRED_KEY, true));
        }

        // Close dismisses the dialog through the activity, back pops one level, and menu picks go
        // to whatever listener the top fragment set.
        headerView.setListener(new DialogHeaderView.Listener() {
            @Override
            public void onClose() {
                activity.dismissDialog();
            }

            @Override
            public void onBack() {
                popBackstackAndUpdate();
            }

            @Override
            public void onMenuItemPicked(int id) {
                if (listener != null) {
                    listener.onNavigatorItemPicked(id);
                }
            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The child manager restores the fragments themselves, but these stacks exist only here,
        // so they are written out for onCreateView to read back.
        outState.putSerializable(HEADER_REQUIRED_STACK_KEY, headerRequiredStack);
        outState.putSerializable(WIDTHS_STACK_KEY, widthsStack);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so the layout runs after the window is attached; with an empty widthsStack,
        // as after a failed instantiation, the dialog closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (widthsStack.isEmpty()) {
                    activity.dismissDialog();
                    return;
                }
                getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                getDialog().getWindow().setLayout(widthsStack.peek(), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        // Runs at once, before the posted resize, so a restored top fragment's title and back
        // state are shown.
        updateHeader();
    }

    public void popBackstackAndUpdate() {
        // The overlay is cleared first so nothing shown over the current child remains over the
        // one beneath it.
        overlay.hideAll();
        // Popping immediately lets updateHeader's findFragmentById see the fragment below as the
        // new top.
        getChildFragmentManager().popBackStackImmediate();
        // Each pop removes the entries pushed with the top fragment. With pushes A at 600 and B at
        // 800, popping leaves 600 on top and the window resizes to 600. With only A pushed, the
        // child back stack is empty, so nothing is popped, both stacks empty out, and the posted
        // check dismisses the dialog.
        headerRequiredStack.pop();
        widthsStack.pop();

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (widthsStack.isEmpty()) {
                    activity.dismissDialog();
                } else {
                    getDialog().getWindow().setLayout(widthsStack.peek(), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        updateHeader();
    }

    public void update(Fragment fragment, boolean headerRequired) {
        int width;
        // BaseSpiceFragment children choose their own width; other fragments use the
        // tablet_dialog_width dimension in pixels.
        if (fragment instanceof BaseSpiceFragment) {
            width = ((BaseSpiceFragment) fragment).getWidthInDialogMode(getContext());
        } else {
            width = getContext().getResources().getDimensionPixelSize(R.dimen.tablet_dialog_width);
        }
        update(fragment, headerRequired, width);
    }

    public void update(Fragment fragment, boolean headerRequired, final int width) {
        // A null fragment pushes nothing and leaves the dialog unchanged.
        if (fragment != null) {
            headerRequiredStack.push(headerRequired);
            widthsStack.push(width);

            // Checked before the add so the first fragment stays off the back stack; only later
            // pushes can be popped, and isBackable turns true from the second push.
            boolean hasTopFragment = getChildFragmentManager().findFragmentById(R.id.container) != null;

            // The menu items and listener belong to the previous top, so both are cleared for the
            // new one.
            listener = null;
            headerView.clearMenuItems();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            if (getChildFragmentManager().findFragmentById(R.id.container) != null) {
                // The previous top is hidden rather than removed, so popping the back stack shows
                // it again with its state.
                transaction.hide(getChildFragmentManager().findFragmentById(R.id.container));
            }

            transaction.add(R.id.container, fragment);

            if (hasTopFragment) {
                transaction.addToBackStack(null);
            }

            transaction.commit();

            // Before onCreateView returns there is no view, so the first push skips this step and
            // onStart applies the width and header instead.
            if (getView() != null) {
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // Deferred with post so the transaction committed above is queued to run
                        // first, which lets updateHeader see the new top fragment.
                        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                        updateHeader();
                    }
                });
            }
        }
    }

    public Fragment getFragment() {
        return getChildFragmentManager().findFragmentById(R.id.container);
    }

    public ImageView addMenuItem(@DrawableRes int drawableResId, int id) {
        return headerView.addMenuItem(drawableResId, id);
    }

    public void clearMenuItems() {
        headerView.clearMenuItems();
    }

    public void setListener(NavigatorOnClickListener listener) {
        this.listener = listener;
    }

    public OverlayView getOverlay() {
        return overlay;
    }

    /**
     * True once a push beyond the first has put an entry on the child back stack.
     */
    private boolean isBackable() {
        return getChildFragmentManager().getBackStackEntryCount() > 0;
    }

    private boolean isHeaderRequired() {
        // An empty stack means no fragment has been pushed yet, so the header defaults to shown.
        return headerRequiredStack.isEmpty() || headerRequiredStack.peek();
    }

    private void updateHeader() {
        if (isHeaderRequired()) {
            Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.container);

            // Only BaseSpiceFragment tops set a title; for other fragments the previous title
            // stays in the header.
            if (topFragment instanceof BaseSpiceFragment) {
                headerView.setTitle(((BaseSpiceFragment) topFragment).getTitle());
            }
            headerView.setBackable(isBackable());
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }
}
