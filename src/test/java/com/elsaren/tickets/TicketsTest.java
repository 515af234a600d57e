package com.elsaren.tickets;

import static com.elsaren.tickets.Ui.awaitDialog;
import static com.elsaren.tickets.Ui.awaitScreen;
import static com.elsaren.tickets.Ui.click;
import static com.elsaren.tickets.Ui.dialog;
import static com.elsaren.tickets.Ui.field;
import static com.elsaren.tickets.Ui.openLine;
import static com.elsaren.tickets.Ui.row;
import static com.elsaren.tickets.Ui.tap;
import static com.elsaren.tickets.Ui.text;
import static com.elsaren.tickets.Ui.texts;
import static com.elsaren.tickets.Ui.type;
import static com.elsaren.tickets.Ui.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.profile.tickets.TicketPostFormResponse;
import com.elsaren.network.FileDownloadService;
import com.elsaren.network.TicketsSpiceService;
import com.elsaren.network.request.tickets.TicketPostFormRequest;
import com.elsaren.network.request.tickets.TicketRequestType;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.ui.fragment.tablet.ProfileExtraFragment;
import com.elsaren.ui.fragment.tickets.TicketCommentFragment;
import com.elsaren.ui.fragment.tickets.TicketDetailsFragment;
import com.elsaren.ui.fragment.tickets.TicketFormFragment;
import com.elsaren.ui.fragment.tickets.TicketListFragment;
import com.elsaren.ui.fragment.tickets.TicketsFragment;
import com.elsaren.ui.view.FileListView;
import com.elsaren.ui.view.input.AbstractFormInputView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Jobs 32 and 33: TicketsFragment's general and withdrawal tabs list the client's tickets
 * (TicketFilterRequest); a new request goes through the subjects (TicketCatalogRequest) to the
 * subject's form (TicketFormFragment, TicketPostFormRequest); a ticket opens with its fields and log
 * (TicketDetailsFragment), takes a comment with a file (TicketCommentFragment, TicketFileUploadRequest,
 * TicketPostCommentRequest), downloads the file (FileDownloadService), resumes a draft
 * (TicketResumeDraftRequest) and closes (TicketCloseRequest); the filter picks the statuses listed.
 * TicketsFragment is put into LineActivity's container as the tablet's ProfileExtraFragment puts it
 * into its dialog: no phone screen of the first commit opens it. On a tablet the profile panel opens
 * it in its dialog, where a new request is filed and a comment takes a file.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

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
    public void newTicketIsFiledFromASubjectsFormAndShowsInTheList() {
        LineActivity line = openLine();
        TicketsFragment tickets = openTickets(line);
        RecyclerView general = list(tickets, 0);

        TicketFormFragment form = openForm(line, "My account");
        type(form, "message", "Where is my bonus?");
        click(view(form, R.id.submit_button));

        assertEquals("Request №9001 has been created", awaitDialog());
        tap(DialogAction.POSITIVE);
        // the form and the subject that led to it go; back from the subjects to the tickets
        awaitScreen(line, TicketListFragment.class);
        line.onBackPressed();
        awaitScreen(line, TicketsFragment.class);
        TestBackend.idleUntil(() -> row(general, "№9001") != null);
        assertEquals("[Support, My account, №9001, Active]", without(texts(row(general, "№9001")), 3));
    }

    @Test
    public void ticketOpensWithItsLogTakesACommentWithAFileAndTheFileDownloads() throws Exception {
        long id = file(TicketRequestType.GENERAL, "account", "message", "Where is my bonus?");
        LineActivity line = openLine();
        RecyclerView general = list(openTickets(line), 0);
        TestBackend.idleUntil(() -> row(general, "№" + id) != null);

        click(row(general, "№" + id));
        TicketDetailsFragment details = awaitScreen(line, TicketDetailsFragment.class);
        TestBackend.idleUntil(() -> view(details, R.id.new_comment_btn).getVisibility() == View.VISIBLE);
        assertTrue(texts(view(details, R.id.header)).containsAll(
                Arrays.asList(String.valueOf(id), "My account", "Active", "Message", "Where is my bonus?")));
        click(view(details, R.id.new_comment_btn));
        TicketCommentFragment comment = awaitScreen(line, TicketCommentFragment.class);
        ((EditText) view(comment, R.id.comment_input)).setText("Here is the receipt");
        pickFile(line, "receipt.txt", "paid 100");
        click(view(comment, R.id.send_btn));

        assertEquals("Your comment has been sent", awaitDialog());
        tap(DialogAction.POSITIVE);
        awaitScreen(line, TicketDetailsFragment.class);
        RecyclerView log = view(details, R.id.list);
        TestBackend.idleUntil(() -> row(log, "Here is the receipt") != null);
        assertEquals("[Client 1000001, Here is the receipt, receipt.txt]", without(texts(row(log, "Here is the receipt")), 1));

        shadowOf(line.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileListView files = row(log, "Here is the receipt").findViewById(R.id.preview);
        click(files.getChildAt(0));
        runStartedDownload(line);
        File downloaded = new File(MeldalorApplication.getDownloadManager().getDownloadDir(), "receipt.txt");
        TestBackend.idleUntil(downloaded::exists);
        assertEquals("paid 100", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        // once downloaded, a tap opens it
        click(files.getChildAt(0));
        Intent opened = shadowOf(line).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.fromFile(downloaded), opened.getData());
    }

    @Test
    public void closedTicketLeavesTheOpenFilter() throws Exception {
        long id = file(TicketRequestType.GENERAL, "bets", "message", "My bet was not settled");
        LineActivity line = openLine();
        RecyclerView general = list(openTickets(line), 0);
        TestBackend.idleUntil(() -> row(general, "№" + id) != null);

        click(row(general, "№" + id).findViewById(R.id.close_btn));
        tap(DialogAction.POSITIVE);
        assertEquals("Request №" + id + " has been closed", awaitDialog());
        tap(DialogAction.POSITIVE);
        assertTrue(texts(row(general, "№" + id)).contains("Closed"));

        assertTrue(shadowOf(line).clickMenuItem(R.id.item_filter));
        ListView statuses = dialog().getCustomView().findViewById(R.id.statuses);
        uncheck(statuses, "Closed");
        tap(DialogAction.POSITIVE);
        // nothing open is left: the list goes
        TestBackend.idleUntil(() -> general.getAdapter() == null);
        assertEquals(2, test.backend.received("/api/v3/ticket/general/filter").size());
        Set<String> asked = new HashSet<>();
        for (JsonElement status : JsonParser.parseString(test.backend.received("/api/v3/ticket/general/filter").get(1))
                .getAsJsonObject().getAsJsonArray("status")) {
            asked.add(status.getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("active", "processing", "draft")), asked);
    }

    @Test
    public void filterPickedAfterTheScreenIsRotatedReloadsTheLists() {
        ActivityController<LineActivity> controller = Robolectric.buildActivity(LineActivity.class).setup();
        list(openTickets(controller.get()), 0);
        TestBackend.idleUntil(() -> test.backend.received("/api/v3/ticket/general/filter").size() == 1);
        controller.recreate();
        TicketsFragment tickets = awaitScreen(controller.get(), TicketsFragment.class);
        list(tickets, 0);
        TestBackend.idleUntil(() -> test.backend.received("/api/v3/ticket/general/filter").size() == 2);

        // the menu's filter item, as its tap calls it
        tickets.onNavigatorItemPicked(R.id.item_filter);
        uncheck(dialog().getCustomView().findViewById(R.id.statuses), "Closed");
        tap(DialogAction.POSITIVE);
        TestBackend.idleUntil(() -> test.backend.received("/api/v3/ticket/general/filter").size() == 3);
    }

    @Test
    public void olderTicketsLoadAMonthAtATimeAsTheListScrollsToItsEnd() throws Exception {
        long[] recent = new long[6];
        for (int i = 0; i < recent.length; i++) recent[i] = file(TicketRequestType.GENERAL, "bets", "message", "Bet " + i);
        long old = file(TicketRequestType.GENERAL, "account", "message", "Long ago");
        test.backend.support().backdate(old, 40);
        LineActivity line = openLine();
        RecyclerView general = list(openTickets(line), 0);
        TestBackend.idleUntil(() -> row(general, "№" + recent[5]) != null);
        assertNull(row(general, "№" + old));

        general.layout(0, 0, 1080, 200);
        general.scrollBy(0, 10000);
        ShadowLooper.idleMainLooper();

        TestBackend.idleUntil(() -> row(general, "№" + old) != null);
        // below the month already listed
        assertEquals(recent.length + 2, general.getAdapter().getItemCount());
        assertEquals(recent.length, general.getChildAdapterPosition(row(general, "№" + old)));
        assertEquals(2, test.backend.received("/api/v3/ticket/general/filter").size());
    }

    @Test
    public void filterWithoutAnyStatusIsRefused() {
        LineActivity line = openLine();
        list(openTickets(line), 0);
        TestBackend.idleUntil(() -> test.backend.received("/api/v3/ticket/general/filter").size() == 1);

        assertTrue(shadowOf(line).clickMenuItem(R.id.item_filter));
        ListView statuses = dialog().getCustomView().findViewById(R.id.statuses);
        for (String status : new String[]{"Active", "Closed", "Processing", "Drafts"}) uncheck(statuses, status);
        tap(DialogAction.POSITIVE);

        assertEquals("Pick at least one status", awaitDialog());
        Ui.settle();
        assertEquals(1, test.backend.received("/api/v3/ticket/general/filter").size());
    }

    @Test
    public void fileAttachedInTheFormIsUploadedFirstAndGoesWithTheForm() throws Exception {
        LineActivity line = openLine();
        list(openTickets(line), 0);
        TicketFormFragment form = openForm(line, "My account");
        type(form, "message", "My passport");
        click(field(form, "documents#1").findViewById(R.id.input));
        answerPicker(line, "passport.txt", "AB 123456");

        click(view(form, R.id.submit_button));

        assertEquals("Request №9002 has been created", awaitDialog());
        JsonObject upload = JsonParser.parseString(test.backend.received("/api/v3/ticket/general/file/upload").get(0)).getAsJsonObject();
        assertEquals("passport.txt", upload.get("name").getAsString());
        assertEquals("AB 123456", new String(Base64.getMimeDecoder().decode(upload.get("base64").getAsString()), StandardCharsets.UTF_8));
        JsonObject post = JsonParser.parseString(test.backend.received("/api/v3/ticket/general/post").get(0)).getAsJsonObject();
        assertEquals("[\"9001\"]", post.get("documents").toString());
    }

    @Test
    public void withdrawalTicketIsFiledFromTheWithdrawTab() {
        LineActivity line = openLine();
        TicketsFragment tickets = openTickets(line);
        RecyclerView withdrawals = list(tickets, 1);
        withdrawTab(line);

        TicketFormFragment form = openForm(line, "To a bank card");
        type(form, "amount", "1500");
        type(form, "cardNumber", "4111 1111 1111 1111");
        click(view(form, R.id.submit_button));

        assertEquals("Request №9001 has been created", awaitDialog());
        tap(DialogAction.POSITIVE);
        awaitScreen(line, TicketListFragment.class);
        line.onBackPressed();
        awaitScreen(line, TicketsFragment.class);
        TestBackend.idleUntil(() -> row(withdrawals, "№9001") != null);
        assertEquals("[Withdrawal, To a bank card, №9001, Active]", without(texts(row(withdrawals, "№9001")), 3));
        assertTrue(test.backend.received("/api/v3/ticket/withdraw/post").get(0).contains("\"amount\":\"1500\""));
    }

    @Test
    public void fieldTheStandInRejectsShowsItsErrorAndFilesNothing() {
        LineActivity line = openLine();
        TicketsFragment tickets = openTickets(line);
        list(tickets, 1);
        withdrawTab(line);

        TicketFormFragment form = openForm(line, "To a bank card");
        type(form, "amount", "1500");
        type(form, "cardNumber", "4111");
        click(view(form, R.id.submit_button));

        assertEquals("Card number: Check the number\n", awaitDialog());
        assertEquals("Check the number", String.valueOf(((AbstractFormInputView) field(form, "cardNumber")).getEditText().getError()));
        assertTrue(form.isVisible());
        assertEquals(1, test.backend.received("/api/v3/ticket/withdraw/post").size());
    }

    @Test
    public void draftIsResumedIntoItsFilledFormAndSent() throws Exception {
        long id = file(TicketRequestType.GENERAL, "account", "message", "Half written", "draft", "true");
        LineActivity line = openLine();
        RecyclerView general = list(openTickets(line), 0);
        TestBackend.idleUntil(() -> row(general, "№" + id) != null);
        assertTrue(texts(row(general, "№" + id)).contains("Drafts"));

        click(row(general, "№" + id));
        TicketDetailsFragment details = awaitScreen(line, TicketDetailsFragment.class);
        TestBackend.idleUntil(() -> view(details, R.id.resume_draft_btn).getVisibility() == View.VISIBLE);
        click(view(details, R.id.resume_draft_btn));
        TicketFormFragment form = awaitScreen(line, TicketFormFragment.class);
        assertEquals("Half written", text(form, "message"));
        type(form, "message", "Fully written");
        click(view(form, R.id.submit_button));

        assertEquals("Request №" + id + " has been created", awaitDialog());
        tap(DialogAction.POSITIVE);
        awaitScreen(line, TicketDetailsFragment.class);
        TestBackend.idleUntil(() -> view(details, R.id.new_comment_btn).getVisibility() == View.VISIBLE);
        assertTrue(texts(view(details, R.id.header)).containsAll(Arrays.asList("Active", "Fully written")));
    }

    @Test
    public void emptyCommentIsRefusedBeforeAnyCall() throws Exception {
        long id = file(TicketRequestType.GENERAL, "account", "message", "Where is my bonus?");
        LineActivity line = openLine();
        RecyclerView general = list(openTickets(line), 0);
        TestBackend.idleUntil(() -> row(general, "№" + id) != null);
        click(row(general, "№" + id));
        TicketDetailsFragment details = awaitScreen(line, TicketDetailsFragment.class);
        TestBackend.idleUntil(() -> view(details, R.id.new_comment_btn).getVisibility() == View.VISIBLE);
        click(view(details, R.id.new_comment_btn));
        TicketCommentFragment comment = awaitScreen(line, TicketCommentFragment.class);
        pickFile(line, "receipt.txt", "paid 100");

        click(view(comment, R.id.send_btn));

        assertEquals("Write a comment first", awaitDialog());
        Ui.settle();
        assertTrue(test.backend.received("/api/v3/ticket/general/file/upload").isEmpty());
        assertTrue(test.backend.received("/api/v3/ticket/general/" + id + "/comment").isEmpty());
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void ticketFiledInTheTabletDialogReturnsToTheSubjectsAndTheListShowsIt() {
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        TicketsFragment tickets = openTickets(activity);
        RecyclerView general = list(tickets, 0);
        // the dialog header's new request item, as its tap calls it
        tickets.onNavigatorItemPicked(R.id.item_new_request);
        TicketListFragment subjects = awaitScreen(activity, TicketListFragment.class);
        RecyclerView list = view(subjects, R.id.list);
        TestBackend.idleUntil(() -> row(list, "My account") != null);
        click(row(list, "My account"));
        TicketFormFragment form = awaitScreen(activity, TicketFormFragment.class);
        type(form, "message", "Where is my bonus?");
        click(view(form, R.id.submit_button));

        assertEquals("Request №9001 has been created", awaitDialog());
        tap(DialogAction.POSITIVE);
        // the form and the subject that led to it go; the header's back leads from the subjects to the tickets
        TestBackend.idleUntil(() -> Ui.screen(activity) == subjects && !subjects.isHidden());
        click(view(activity.getDialog(), R.id.back_btn));
        assertEquals(tickets, awaitScreen(activity, TicketsFragment.class));
        TestBackend.idleUntil(() -> row(general, "№9001") != null);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void filePickedForACommentInTheTabletDialogIsUploaded() throws Exception {
        long id = file(TicketRequestType.GENERAL, "account", "message", "Where is my bonus?");
        TabletBaseActivity activity = Robolectric.setupActivity(TabletBaseActivity.class);
        RecyclerView general = list(openTickets(activity), 0);
        TestBackend.idleUntil(() -> row(general, "№" + id) != null);
        click(row(general, "№" + id));
        TicketDetailsFragment details = awaitScreen(activity, TicketDetailsFragment.class);
        TestBackend.idleUntil(() -> view(details, R.id.new_comment_btn).getVisibility() == View.VISIBLE);
        click(view(details, R.id.new_comment_btn));
        TicketCommentFragment comment = awaitScreen(activity, TicketCommentFragment.class);
        ((EditText) view(comment, R.id.comment_input)).setText("Here is the receipt");
        // the dialog header's attach item, as its tap calls it
        comment.onNavigatorItemPicked(R.id.item_attach_file);
        answerPicker(activity, "receipt.txt", "paid 100");
        click(view(comment, R.id.send_btn));

        assertEquals("Your comment has been sent", awaitDialog());
        assertEquals(1, test.backend.received("/api/v3/ticket/general/file/upload").size());
    }

    // ---- steps ----

    /** The profile panel's requests button opens TicketsFragment in the tablet's dialog. */
    private static TicketsFragment openTickets(TabletBaseActivity activity) {
        activity.findViewById(R.id.expanded_navigator).findViewById(R.id.header).performClick();
        TestBackend.idleUntil(() -> activity.getSecondaryFragment() instanceof ProfileExtraFragment
                && activity.getSecondaryFragment().getView() != null);
        click(view(activity.getSecondaryFragment(), R.id.ticket_btn));
        return awaitScreen(activity, TicketsFragment.class);
    }

    /** Puts TicketsFragment into the line's container, as a screen opening it would. */
    private static TicketsFragment openTickets(LineActivity line) {
        TicketsFragment tickets = TicketsFragment.forTickets(null, null);
        line.getSupportFragmentManager().beginTransaction().replace(R.id.container, tickets).commitNow();
        line.reset(tickets);
        ShadowLooper.idleMainLooper();
        return awaitScreen(line, TicketsFragment.class);
    }

    /** The list of a tab: 0 general, 1 withdrawal. */
    private static RecyclerView list(TicketsFragment tickets, int tab) {
        TestBackend.idleUntil(() -> tickets.getChildFragmentManager().getFragments().size() == 2);
        Fragment page = tickets.getChildFragmentManager().getFragments().get(tab);
        return view(page, R.id.list);
    }

    /** Taps the activity's tab of the withdrawal tickets. */
    private static void withdrawTab(LineActivity line) {
        TabLayout.Tab tab = line.getTabLayout().getTabAt(1);
        assertEquals("Withdrawal", String.valueOf(tab.getText()));
        tab.select();
        ShadowLooper.idleMainLooper();
    }

    /** The menu's new request, then a subject, opens the subject's form. */
    private static TicketFormFragment openForm(LineActivity line, String subject) {
        assertTrue(shadowOf(line).clickMenuItem(R.id.item_new_request));
        TicketListFragment subjects = awaitScreen(line, TicketListFragment.class);
        RecyclerView list = view(subjects, R.id.list);
        TestBackend.idleUntil(() -> row(list, subject) != null);
        click(row(list, subject));
        return awaitScreen(line, TicketFormFragment.class);
    }

    /** The menu's attach item, and the picker returns a file with the given content. */
    private static void pickFile(LineActivity line, String name, String content) throws Exception {
        assertTrue(shadowOf(line).clickMenuItem(R.id.item_attach_file));
        answerPicker(line, name, content);
    }

    /** The picker the app opened returns a file with the given content, as the system's picker would. */
    private static void answerPicker(Activity activity, String name, String content) throws Exception {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    /** The system runs the download the app started. */
    private static void runStartedDownload(LineActivity line) {
        Intent started;
        do {
            started = shadowOf(line.getApplication()).getNextStartedService();
            assertNotNull("no download started", started);
        } while (!started.getComponent().getClassName().equals(FileDownloadService.class.getName()));
        Robolectric.buildService(FileDownloadService.class, started).create().startCommand(0, 1);
    }

    private static void uncheck(ListView statuses, String status) {
        statuses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        statuses.layout(0, 0, 1080, 4000);
        for (int i = 0; i < statuses.getChildCount(); i++) {
            View row = statuses.getChildAt(i);
            if (texts(row).contains(status)) {
                ((CheckBox) row.findViewById(R.id.checkbox)).setChecked(false);
                return;
            }
        }
        throw new AssertionError("no status " + status);
    }

    /** Files a ticket through the app's own request, as another session of the client would. */
    private static long file(TicketRequestType type, String theme, String... values) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("theme", theme);
        for (int i = 0; i < values.length; i += 2) form.put(values[i], values[i + 1]);
        TicketPostFormResponse response = TestBackend.execute(TicketsSpiceService.class,
                new TicketPostFormRequest(type, form, null));
        return response.getContent().getTicketId();
    }

    /** The texts with the one at the given index (a date) left out. */
    private static String without(java.util.List<String> texts, int index) {
        texts.remove(index);
        return texts.toString();
    }
}
