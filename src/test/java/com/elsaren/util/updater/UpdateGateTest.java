package com.elsaren.util.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsaren.MeldalorApplication;
import com.elsaren.TestBackend;
import com.elsaren.backend.StandInBackend;
import com.elsaren.ui.activity.SplashActivity;
import com.elsaren.ui.activity.UnsupportedVersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

/**
 * Job 4: the update and the version gate. An offered update is downloaded and handed to the
 * installer from its notifications; The update check that the app starts reads update.json from the
 * config's updateNow; a running version listed as unsupported is refused (UnsupportedVersionActivity)
 * there and at the next launch, any other version passes.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateGateTest {

    /** The manifest's versionCode. */
    private static final int RUNNING_VERSION = 469;

    private TestBackend test;
    private Application app;

    @Before
    public void setUp() throws Exception {
        test = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        test.stop();
    }

    @Test
    public void unsupportedVersionIsRefused() {
        test.backend.setUnsupportedVersions(RUNNING_VERSION);

        runStartupUpdateCheck();
        assertEquals(UnsupportedVersionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(UnsupportedVersionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportedVersionPasses() {
        test.backend.setUnsupportedVersions(RUNNING_VERSION - 1);

        runStartupUpdateCheck();

        assertEquals(Collections.singletonList(RUNNING_VERSION - 1),
                MeldalorApplication.getUpdateManager().getRemoteVersionInfo().getUnsupportedVersions());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewerVersionIsOfferedThenDownloadedAndInstalled() {
        test.backend.setLatestVersion(RUNNING_VERSION + 1);

        runStartupUpdateCheck();
        Intent download = tapOf(4342338);
        assertEquals(UpdateService.TARGET_DOWNLOAD_UPDATE, download.getAction());

        Robolectric.buildIntentService(UpdateService.class, download).create().handleIntent();
        Intent install = tapOf(4408131);
        assertEquals(UpdateService.TARGET_INSTALL_UPDATE, install.getAction());
        assertTrue(new File(install.getStringExtra("FilePath")).length() > 0);

        Robolectric.buildIntentService(UpdateService.class, install).create().handleIntent();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }

    @Test
    public void downloadOnTheBlockedScreenFetchesTheUpdate() {
        test.backend.setLatestVersion(RUNNING_VERSION + 1);
        test.backend.setUnsupportedVersions(RUNNING_VERSION);

        runStartupUpdateCheck();
        Robolectric.buildActivity(UnsupportedVersionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(app).clearStartedServices();
        TestBackend.tap(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.TARGET_CHECK_AND_DOWNLOAD_UPDATE, download.getAction());

        Robolectric.buildIntentService(UpdateService.class, download).create().handleIntent();
        assertEquals(1, test.backend.received(StandInBackend.APK_PATH).size());
        assertEquals(UpdateService.TARGET_INSTALL_UPDATE, tapOf(4408131).getAction());
    }

    @Test
    public void remindLaterSchedulesTheReminder() {
        test.backend.setLatestVersion(RUNNING_VERSION + 1);

        runStartupUpdateCheck();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent later = shadowOf(shadowOf(notifications).getNotification(4342338).actions[0].actionIntent).getSavedIntent();
        assertEquals(UpdateService.TARGET_REMIND_LATER, later.getAction());

        Robolectric.buildIntentService(UpdateService.class, later).create().handleIntent();
        assertNull(shadowOf(notifications).getNotification(4342338));
        ShadowLooper.idleMainLooper();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent remind = shadowOf(alarms).getScheduledAlarms().stream().map(alarm -> shadowOf(alarm.operation).getSavedIntent())
                .filter(run -> UpdateService.TARGET_REMIND_NOW.equals(run.getAction())).findFirst().get();

        Robolectric.buildIntentService(UpdateService.class, remind).create().handleIntent();
        assertEquals(UpdateService.TARGET_DOWNLOAD_UPDATE, tapOf(4342338).getAction());
    }

    /** The intent that a tap on the app's notification of this id starts. */
    private Intent tapOf(int id) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    /** Runs the update check that MeldalorApplication.onCreate started. */
    private void runStartupUpdateCheck() {
        Intent check;
        do {
            check = shadowOf(app).getNextStartedService();
        } while (!UpdateService.class.getName().equals(check.getComponent().getClassName()));
        assertEquals(UpdateService.TARGET_CHECK_FOR_UPDATE, check.getAction());
        Robolectric.buildIntentService(UpdateService.class, check).create().handleIntent();
    }
}
