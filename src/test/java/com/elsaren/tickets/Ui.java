package com.elsaren.tickets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.tablet.TabletDialogFragment;
import com.elsaren.ui.view.input.AbstractFormInputView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** What the ticket and feedback tests do on screen, as a user: taps, typing, reading lists and dialogs. */
final class Ui {

    private Ui() {
    }

    static LineActivity openLine() {
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The screen on top of the tablet's dialog when one is shown, else of the activity's container. */
    static Fragment screen(AppCompatActivity activity) {
        TabletDialogFragment dialog = activity instanceof TabletBaseActivity ? ((TabletBaseActivity) activity).getDialog() : null;
        return (dialog != null && dialog.isAdded() ? dialog.getChildFragmentManager() : activity.getSupportFragmentManager())
                .findFragmentById(R.id.container);
    }

    /** Waits until the screen on top (screen) is of the given class and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T awaitScreen(AppCompatActivity activity, Class<T> type) {
        TestBackend.idleUntil(() -> type.isInstance(screen(activity)) && screen(activity).isResumed()
                && !screen(activity).isHidden());
        return (T) screen(activity);
    }

    static void click(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T view(Fragment fragment, int id) {
        T view = fragment.getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    /** The rows a list shows once it is laid out. */
    static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row of a list whose text views show the given text. */
    static View row(RecyclerView list, String text) {
        for (View row : rows(list)) {
            if (texts(row).contains(text)) return row;
        }
        return null;
    }

    /** Every text a view and its children show. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The form field that FormManager built for the server's field name. */
    static View field(Fragment fragment, String name) {
        View field = view(fragment, R.id.form_container).findViewWithTag(name);
        assertNotNull(name, field);
        return field;
    }

    /** Types into a form field (an input view, or a plain text field for amounts). */
    static void type(Fragment fragment, String name, String text) {
        View field = field(fragment, name);
        if (field instanceof AbstractFormInputView) {
            ((AbstractFormInputView) field).setText(text);
        } else {
            ((TextView) field).setText(text);
        }
    }

    static String text(Fragment fragment, String name) {
        View field = field(fragment, name);
        return field instanceof AbstractFormInputView ? ((AbstractFormInputView) field).getText().toString()
                : ((TextView) field).getText().toString();
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    /** The text of the latest MaterialDialog shown, or null when none is showing. */
    static String dialogText() {
        MaterialDialog dialog = dialog();
        TextView content = dialog == null ? null : dialog.getContentView();
        return content == null ? null : content.getText().toString();
    }

    static String awaitDialog() {
        TestBackend.idleUntil(() -> dialogText() != null);
        return dialogText();
    }

    /** Runs the main looper for a second, for answers that should change nothing. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Taps the given button of the dialog on top. */
    static void tap(DialogAction action) {
        click(dialog().getActionButton(action));
    }
}
