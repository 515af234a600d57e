package com.elsaren.account;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.view.MainMenu;
import com.elsaren.ui.view.input.AbstractFormInputView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the account tests do on screen, as a user: open the line, tap the drawer, fill fields, read dialogs. */
final class Screens {

    private Screens() {
    }

    static LineActivity openLine() {
        LineActivity activity = Robolectric.buildActivity(LineActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static MainMenu drawer(AppCompatActivity activity) {
        return activity.findViewById(R.id.main_menu);
    }

    /** Taps the drawer's header (sign-in while signed out, the profile while signed in). */
    static void tapHeader(AppCompatActivity activity) {
        click(drawer(activity).getChildAt(0));
    }

    static void click(View view) {
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    static Fragment screen(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the screen in the activity's container is of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T awaitScreen(AppCompatActivity activity, Class<T> type) {
        TestBackend.idleUntil(() -> type.isInstance(screen(activity)) && screen(activity).isResumed());
        return (T) screen(activity);
    }

    static <T extends View> T view(Fragment fragment, int id) {
        return view(fragment.getView(), id);
    }

    static <T extends View> T view(View parent, int id) {
        return parent.findViewById(id);
    }

    static void type(AbstractFormInputView field, String text) {
        field.setText(text);
    }

    /** The form field that FormManager built for the server's field name. */
    static AbstractFormInputView field(Fragment fragment, String name) {
        return (AbstractFormInputView) view(fragment, R.id.form_container).findViewWithTag(name);
    }

    static String error(AbstractFormInputView field) {
        CharSequence error = field.getEditText().getError();
        return error == null ? null : error.toString();
    }

    /** The text of the latest MaterialDialog shown, or null when none is showing. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof MaterialDialog) || !dialog.isShowing()) return null;
        TextView content = ((MaterialDialog) dialog).getContentView();
        return content == null ? null : content.getText().toString();
    }

    /** Runs the main looper for a second, for answers that should change nothing. */
    static void settle() {
        long end = System.currentTimeMillis() + 1000;
        TestBackend.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static void awaitDialog() {
        TestBackend.idleUntil(() -> dialogText() != null);
    }

    static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
    }
}
