package com.elsaren.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.model.line.Quote;
import com.elsaren.ui.activity.BetActivity;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.fragment.TranslationFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Job 11: an event's live translation in the header of its screen. Signed in, the page asks the
 * mobile host for the translation (/getTranslationUrl), resolves a provider's token answer
 * (StreamUrlRequest: provider 2's XML, provider 3's JSON) and gives the stream to the player once
 * the page is shown and the display has a surface; signed out, it offers sign-in instead. In
 * landscape the translation fills the event screen with the quotes over it. The platform player
 * and the display are Robolectric's: the test gives the surface and reads what the player plays.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationTest {

    private static final int EVENT = 1001;
    private static final String KIND = "Football", TEAM = "Arsenal";

    private TestBackend test;
    private EventScreen screen;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        // the platform player has no media here: every source is a minute long and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
        test.stop();
    }

    @Test
    public void providerTwoTokenLeadsThePlayerToTheStream() throws Exception {
        assertEquals(test.backend.baseUrl() + "/media/1001/2.m3u8", watch(2));
    }

    @Test
    public void providerThreeHlsAnswerLeadsThePlayerToTheStream() throws Exception {
        assertEquals(test.backend.baseUrl() + "/media/1001/3.m3u8", watch(3));
    }

    @Test
    public void signedOutUserIsSentToSignIn() throws Exception {
        View page = openAndShow().getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.auth_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.video_layout).getVisibility());
        page.findViewById(R.id.auth_button).performClick();

        Intent signIn = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(LineActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(R.id.header, signIn.getIntExtra("DrawerItemClicked", 0));
        assertTrue(signIn.getBooleanExtra("AuthRequest", false));
        assertTrue(test.backend.received("/getTranslationUrl").isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsTheVideoWithTheQuotesOverItAndATapBets() throws Exception {
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, 3);
        screen = EventScreen.open(KIND, TEAM);
        TestBackend.idleUntil(() -> screen.find(TranslationFragment.class) != null
                && quotesOverVideo(screen).getChildCount() > 0);
        TranslationFragment translation = screen.find(TranslationFragment.class);
        awaitPlaying(translation);
        assertEquals(DataSource.toDataSource(test.backend.baseUrl() + "/media/1001/3.m3u8"),
                players.get(players.size() - 1).getDataSource());
        ViewGroup quotes = quotesOverVideo(screen);

        // the event's main quotes, 1 X 2, with a separator between each two
        assertEquals(5, quotes.getChildCount());
        assertEquals("X", ((TextView) quotes.getChildAt(2).findViewById(R.id.result)).getText().toString());
        String drawValue = String.format(Locale.US, "%.2f", test.backend.line().quote(EVENT, 922));
        assertEquals(drawValue, ((TextView) quotes.getChildAt(2).findViewById(R.id.quote)).getText().toString());

        quotes.getChildAt(2).performClick();
        TestBackend.idleUntil(() -> shadowOf(screen.activity()).peekNextStartedActivity() != null);
        Intent bet = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(BetActivity.class.getName(), bet.getComponent().getClassName());
        assertEquals(922, ((Quote) bet.getSerializableExtra("Quote")).getId());
    }

    @Test
    @Config(qualifiers = "land")
    public void comingBackToTheEventInLandscapePlaysTheTranslationAgain() throws Exception {
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, 3);
        screen = EventScreen.open(KIND, TEAM);
        TestBackend.idleUntil(() -> screen.find(TranslationFragment.class) != null
                && screen.find(TranslationFragment.class).getStreamUrl() != null);
        awaitPlaying(screen.find(TranslationFragment.class));

        screen.leaveAndComeBack();
        awaitPlaying(screen.find(TranslationFragment.class));
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(players.get(0).getDataSource(), players.get(1).getDataSource());
    }

    @Test
    public void streamRefusedToTheRegionSaysSoAndRetryPlaysItOnceAllowed() throws Exception {
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, 2);
        test.backend.line().setStreamBlocked(EVENT, true);
        TranslationFragment translation = openAndShow();
        TextView error = translation.getView().findViewById(R.id.error_text);
        TestBackend.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(translation.getString(R.string.error_BroadcastUnavailableInRegion), error.getText().toString());
        assertTrue(players.isEmpty());

        test.backend.line().setStreamBlocked(EVENT, false);
        translation.getView().findViewById(R.id.refresh_btn).performClick();
        awaitPlaying(translation);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void webTranslationOpensItsPageInTheWebView() throws Exception {
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, 7);
        TranslationFragment translation = openAndShow();
        WebView web = translation.getView().findViewById(R.id.video_web_view);
        String pageUrl = test.backend.baseUrl() + "/media/" + EVENT + ".html";
        TestBackend.idleUntil(() -> pageUrl.equals(shadowOf(web).getLastLoadedUrl()));

        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, translation.getView().findViewById(R.id.video_surface).getVisibility());
        // the page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, pageUrl);
        assertEquals(View.GONE, translation.getView().findViewById(R.id.progress_bar).getVisibility());
        assertTrue(players.isEmpty());
    }

    /** Signs in, opens the event whose only provider is given and returns what the player plays. */
    private String watch(int provider) throws Exception {
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, provider);
        TranslationFragment translation = openAndShow();
        TestBackend.idleUntil(() -> translation.getStreamUrl() != null);
        awaitPlaying(translation);

        assertEquals(1, players.size());
        assertEquals(View.GONE, translation.getView().findViewById(R.id.progress_bar).getVisibility());
        String played = translation.getStreamUrl();
        assertEquals(DataSource.toDataSource(played), players.get(0).getDataSource());
        return played;
    }

    /** Opens the event and swipes its header to the translation page. */
    private TranslationFragment openAndShow() throws Exception {
        screen = EventScreen.open(KIND, TEAM);
        screen.awaitHeaderPages(2);
        screen.swipeTo(1);
        return screen.find(TranslationFragment.class);
    }

    /** The display gives the video its surface; the player then starts. */
    private void awaitPlaying(TranslationFragment translation) {
        int before = players.size();
        TextureView surface = translation.getView().findViewById(R.id.video_surface);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        TestBackend.idleUntil(() -> players.size() > before
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED);
    }

    private static ViewGroup quotesOverVideo(EventScreen screen) {
        return screen.find(TranslationFragment.class).getView().findViewById(R.id.bets_video);
    }
}
