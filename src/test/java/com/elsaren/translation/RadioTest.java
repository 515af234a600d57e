package com.elsaren.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elsaren.R;
import com.elsaren.TestBackend;
import com.elsaren.network.AudioPlayerService;
import com.elsaren.ui.fragment.TranslationFragment;
import com.elsaren.ui.view.visualizer.AudioVisualizerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Job 12: radio. An event whose translation is radio (provider 5) gives its stream to the screen's
 * RadioBar, which binds and starts AudioPlayerService with the URL; in the background the service
 * shows a notification whose pause and stop buttons reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private static final int EVENT = 2001;
    private static final String KIND = "Hockey", TEAM = "CSKA";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private TestBackend test;
    private EventScreen screen;
    private AudioPlayerService service;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        test.signIn();
        test.backend.line().setTranslationProviders(EVENT, 5);
        // the platform player has no audio here: every source is an hour long and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
        // the service's state is static: a radio left playing would play on into the next test
        if (AudioPlayerService.isInitialized()) service.release();
        test.stop();
    }

    @Test
    public void radioBarPlaysTheStreamAndTheNotificationPausesAndStopsIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        screen = EventScreen.open(KIND, TEAM);
        screen.awaitHeaderPages(2);
        screen.swipeTo(1);
        service = startedService();
        TestBackend.idleUntil(() -> service.isPlaying());
        View page = screen.find(TranslationFragment.class).getView();
        // the page draws the playing session
        TestBackend.idleUntil(() -> page.findViewById(R.id.audio_visualizer_layout).getVisibility() == View.VISIBLE);
        AudioVisualizerView visualizer = page.findViewById(R.id.audio_visualizer);
        assertEquals(service.getAudioSessionId(), visualizer.getAudioSessionId());

        // the radio's m3u address is played as the stream it names
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(test.backend.baseUrl() + "/media/2001/5.mp3"), player.getDataSource());
        assertEquals(EVENT, service.getEvent().getId());

        // keep it playing in the background and leave the app
        page.findViewById(R.id.add_to_background).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(service.isInBackground());
        screen.close();
        assertTrue(service.isPlaying());

        tap(service, R.id.pause_btn);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(View.VISIBLE, notificationView(service).findViewById(R.id.resume_btn).getVisibility());

        tap(service, R.id.stop_btn);
        assertFalse(AudioPlayerService.isInitialized());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopOnThePlayingEventsScreenBringsTheRadioBackToIt() throws Exception {
        screen = EventScreen.open(KIND, TEAM);
        screen.awaitHeaderPages(2);
        screen.swipeTo(1);
        service = startedService();
        TestBackend.idleUntil(() -> service.isPlaying());
        View page = screen.find(TranslationFragment.class).getView();
        page.findViewById(R.id.add_to_background).performClick();
        ShadowLooper.idleMainLooper();
        TextView background = page.findViewById(R.id.add_to_background_text);
        assertEquals(app.getString(R.string.string_BringToForeground), background.getText().toString());

        tap(service, R.id.stop_btn);

        // still playing, on the screen only: the notification is gone
        assertTrue(AudioPlayerService.isInitialized());
        assertTrue(service.isPlaying());
        assertFalse(service.isInBackground());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(app.getString(R.string.string_BringToBackground), background.getText().toString());
    }

    /** The service the radio bar started, once the system has delivered its start command. */
    private AudioPlayerService startedService() {
        AtomicReference<Intent> start = new AtomicReference<>();
        TestBackend.idleUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null && start.get() == null; i = shadowOf(app).getNextStartedService()) {
                if (AudioPlayerService.class.getName().equals(i.getComponent().getClassName())) start.set(i);
            }
            return start.get() != null;
        });
        Intent started = start.get();
        AtomicReference<AudioPlayerService> service = new AtomicReference<>();
        app.bindService(new Intent(app, AudioPlayerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service.set(((AudioPlayerService.AudioBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        TestBackend.idleUntil(() -> service.get() != null);
        service.get().onStartCommand(started, 0, 1);
        return service.get();
    }

    /** The service's notification as the status bar draws it. */
    private View notificationView(AudioPlayerService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull("radio notification", notification);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the notification and lets its broadcast arrive. */
    private void tap(AudioPlayerService service, int button) {
        View view = notificationView(service).findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        try {
            ShadowLooper.idleMainLooper();
        } catch (IllegalStateException e) {
            // Stop: the service answers "ShouldStop" with an ordered "Stop" broadcast that its own
            // receiver also takes. Robolectric gives that receiver the ordered broadcast's result
            // while it still handles "ShouldStop", and so finishes the result twice (a device
            // delivers the second broadcast afterwards). The rest of the broadcast still runs.
            assertEquals("Broadcast already finished", e.getMessage());
            ShadowLooper.idleMainLooper();
        }
    }
}
