package com.elsaren.tickets;

import static com.elsaren.tickets.Ui.awaitDialog;
import static com.elsaren.tickets.Ui.click;
import static com.elsaren.tickets.Ui.dialog;
import static com.elsaren.tickets.Ui.openLine;
import static com.elsaren.tickets.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.ui.view.feedback.CustomRatingBar;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 34: the drawer header's "review" opens FeedbackDialogHelper's dialog; its SendFeedback
 * broadcast reaches the shown screen (BaseSpiceFragment), which sends FeedbackRequest to the mobile
 * host's /review; the stand-in refuses an empty text.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private TestBackend test;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void feedbackWithARatingAndATextReachesTheServer() {
        AppCompatActivity line = openLine();
        openFeedback(line);

        ((CustomRatingBar) dialogView(R.id.rating)).setRating(4);
        ((AbstractFormInputView) dialogView(R.id.feedback_input)).setText("Fast and clear");
        tap(DialogAction.POSITIVE);

        assertEquals("Thank you for your feedback! We will reply to you soon.", awaitDialog());
        JsonObject sent = JsonParser.parseString(test.backend.received("/review").get(0)).getAsJsonObject();
        assertEquals(4, sent.get("rating").getAsInt());
        assertEquals("Fast and clear", sent.get("message").getAsString());
        assertEquals(1000001, sent.get("clientId").getAsLong());
    }

    @Test
    public void emptyTextIsRefused() {
        AppCompatActivity line = openLine();
        openFeedback(line);

        ((CustomRatingBar) dialogView(R.id.rating)).setRating(5);
        tap(DialogAction.POSITIVE);

        assertEquals("Your feedback could not be sent. Please try again later.", awaitDialog());
        assertFalse(test.backend.received("/review").isEmpty());
    }

    private static void openFeedback(AppCompatActivity line) {
        View header = ((android.view.ViewGroup) line.findViewById(R.id.main_menu)).getChildAt(0);
        click(header.findViewById(R.id.review));
    }

    private static <T extends View> T dialogView(int id) {
        return dialog().getCustomView().findViewById(id);
    }
}
