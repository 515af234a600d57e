/*
 * Runs the app's self-update steps on the IntentService worker thread: it fetches version info
 * from remote endpoints, offers the update in a notification, downloads the package with a
 * throttled progress notification and then launches the system installer. Each incoming action
 * runs one step, and the PendingIntents on the notifications send the next action back to this
 * same service, so the flow goes check, offer, download, install. Two notification ids are shared
 * across methods: 4342338 for the update offer and 4408131 for the download, and several methods
 * post, test or cancel them. The version info found by a check is stored in UpdateManager and
 * later read by the download and reminder steps. Rescheduling of checks and reminders is only
 * requested here through broadcasts.
 */
package com.elsaren.util.updater;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.annotation.StringRes;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;
import com.elsaren.util.Utils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Scanner;

public class UpdateService extends IntentService {

    // Actions
    public static final String ACTION_RESCHEDULE_REMINDER = "com.elsaren.util.updater.UpdateService.RESCHEDULE_REMINDER";
    /**
     * The ACTION_ constants are only broadcast outward by this service; onHandleIntent never
     * handles them, it dispatches on the TARGET_ constants.
     */
    public static final String ACTION_RESCHEDULE_UPDATE_CHECK = "com.elsaren.util.updater.UpdateService.RESCHEDULE_UPDATE_CHECK";

    // Targets
    public static final String TARGET_CHECK_FOR_UPDATE = "com.elsaren.util.updater.UpdateService.CHECK_FOR_UPDATE";
    public static final String TARGET_DOWNLOAD_UPDATE = "com.elsaren.util.updater.UpdateService.DOWNLOAD_UPDATE";
    public static final String TARGET_CHECK_AND_DOWNLOAD_UPDATE = "com.elsaren.util.updater.UpdateService.CHECK_AND_DOWNLOAD_UPDATE";
    public static final String TARGET_INSTALL_UPDATE = "com.elsaren.util.updater.UpdateService.INSTALL_UPDATE";

    /**
     * Unlike the update targets, these two only cancel, reschedule or re-show the offer
     * notification and never touch the network.
     */
    public static final String TARGET_REMIND_LATER = "com.elsaren.util.updater.UpdateService.REMIND_LATER";
    public static final String TARGET_REMIND_NOW = "com.elsaren.util.updater.UpdateService.REMIND_NOW";

    // Extras
    private static final String EXTRA_FILE_PATH = "FilePath";

    /**
     * Minimum gap between progress notifications, so at most about 1000 / 250 = 4 updates per
     * second reach NotificationManager however fast chunks arrive.
     */
    private static final long NOTIFICATIONS_RATE_MS = 250;

    /**
     * Created when the framework constructs the service on the main thread, so runnables posted
     * here run on the main looper rather than on the worker thread.
     */
    private final Handler handler = new Handler();
    /**
     * Elapsed-realtime of the last posted download notification; read and written by both the
     * progress loop and the final ready-to-install post.
     */
    private long lastNotificationTimestamp;

    public UpdateService(String name) {
        super(name);
    }

    /**
     * The no-argument constructor is the one Android uses to instantiate a manifest-declared
     * service.
     */
    public UpdateService() {
        this(UpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every exception from any step is caught and logged here, so a failed check, download or
        // install ends the intent quietly instead of crashing the worker.
        try {
            MeldalorApplication.enableCrashlytics(this);

            NotificationManager notifManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            UpdateManager updateManager = MeldalorApplication.getUpdateManager();

            if (TARGET_CHECK_FOR_UPDATE.equals(intent.getAction())) {
                checkForUpdate(updateManager, notifManager, false);
            } else if (TARGET_DOWNLOAD_UPDATE.equals(intent.getAction())) {
                downloadUpdate(updateManager, notifManager);
            } else if (TARGET_CHECK_AND_DOWNLOAD_UPDATE.equals(intent.getAction())) {
                checkForUpdate(updateManager, notifManager, true);
            } else if (TARGET_INSTALL_UPDATE.equals(intent.getAction())) {
                // The path is the absolute path placed in the extra by composeInstallUpdateIntent.
                File file = new File(intent.getStringExtra(EXTRA_FILE_PATH));
                installUpdate(updateManager, notifManager, file);
            } else if (TARGET_REMIND_LATER.equals(intent.getAction())) {
                arrangeReminder(updateManager, notifManager);
            } else if (TARGET_REMIND_NOW.equals(intent.getAction())) {
                remindIfNecessary(updateManager, notifManager);
            }
        } catch (Exception ex) {
            DeviceInfoUtils.logException(ex);
        }
    }

    /**
     * Request codes 0, 1 and 2 keep the three PendingIntents distinct; FLAG_CANCEL_CURRENT
     * replaces any earlier one with the same code, so the install intent always carries the latest
     * file path.
     */
    private PendingIntent composeDownloadUpdateIntent() {
        Intent notificationIntent = new Intent(this, UpdateService.class);
        notificationIntent.setAction(UpdateService.TARGET_DOWNLOAD_UPDATE);
        return PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent composeInstallUpdateIntent(File file) {
        Intent notificationIntent = new Intent(this, UpdateService.class);
        notificationIntent.setAction(UpdateService.TARGET_INSTALL_UPDATE);
        notificationIntent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());
        return PendingIntent.getService(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent composeRemindLaterIntent() {
        Intent notificationIntent = new Intent(this, UpdateService.class);
        notificationIntent.setAction(UpdateService.TARGET_REMIND_LATER);
        return PendingIntent.getService(this, 2, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Builds the offer notification, with a tap and a download button both leading to
     * TARGET_DOWNLOAD_UPDATE and a button leading to TARGET_REMIND_LATER; it is ongoing, so it
     * stays until one of those steps cancels id 4342338.
     */
    private NotificationCompat.Builder createUpdateNotification(RemoteVersionInfo info, NotificationManager notifManager) {
        PendingIntent updateIntent = composeDownloadUpdateIntent();
        PendingIntent remindLaterIntent = composeRemindLaterIntent();

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setContentIntent(updateIntent)
                .setSmallIcon(R.drawable.app_notif_icon)
                .setTicker(getString(R.string.string_UpdateNotification))
                .setContentTitle(getString(R.string.string_UpdateNotification))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(R.drawable.ic_close, getString(R.string.string_UpdateRemindLater), remindLaterIntent)
                .addAction(R.drawable.ic_check, getString(R.string.string_UpdateDownload), updateIntent);

        List<String> releaseNotes = info.getReleaseNotes();
        // One note is shown as is; several become a bulleted list, e.g. ["Fixes", "Speed"] becomes
        // "- Fixes\n- Speed".
        if (!releaseNotes.isEmpty()) {
            notifBuilder.setContentText(getString(R.string.string_UpdateExpandForDetails));
            NotificationCompat.BigTextStyle detailsStyle = new NotificationCompat.BigTextStyle();
            if (releaseNotes.size() == 1) {
                detailsStyle.bigText(releaseNotes.get(0));
            } else {
                detailsStyle.bigText("- " + TextUtils.join("\n- ", releaseNotes));
            }
            notifBuilder.setStyle(detailsStyle);
        }

        // Skip the update notification while the download notification is shown
        boolean showNotification = true;
        // getActiveNotifications exists only from API 23, so on older devices the offer is always
        // posted, even during a download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] notifications = notifManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification: notifications) {
                if (statusBarNotification.getId() == 4408131) {
                    showNotification = false;
                    break;
                }
            }
        }
        if (showNotification) {
            notifManager.notify(4342338, notifBuilder.build());
        }

        return notifBuilder;
    }

    /**
     * Only title, empty text and icon are set; downloadUpdate adds the ticker and progress bar and
     * later turns the same builder into the ready-to-install notification.
     */
    private NotificationCompat.Builder createProgressNotification() {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
        notifBuilder.setContentTitle(getString(R.string.string_UpdateDownloadInProgress))
            .setContentText("")
            .setSmallIcon(R.drawable.app_notif_icon);
        return notifBuilder;
    }

    /**
     * With no connection it only sets a flag asking for a check once a connection is available and
     * returns without rescheduling. A plain check also returns early before the manager's minimum
     * allowed time, while check-and-download ignores that limit.
     */
    private void checkForUpdate(UpdateManager manager, NotificationManager notifManager, boolean download) throws IOException {
        if (!Utils.hasInternetConnection(this)) {
            manager.setUpdateCheckOnConnectionRequired(true);
            return;
        } else if (!download && MeldalorApplication.getUpdateManager().getMinAllowableTime() > System.currentTimeMillis()) {
            return;
        }

        manager.setUpdateCheckOnConnectionRequired(false);

        RemoteVersionInfo remoteVersionInfo = null;
        try {
            Gson gson = new Gson();

            for (String endpoint : manager.getEndpoints()) {
                DeviceInfoUtils.log("Checking for update @" + endpoint);
                // Starting at -1 gives each endpoint one attempt more than getProxyCount();
                // whenever getProxy returns null the connection is opened directly. With two
                // proxies, indexes -1, 0 and 1 are tried in that order.
                for (int proxyIndex = -1; proxyIndex < MeldalorApplication.getHostCatalog().getProxyCount(); ++proxyIndex) {
                    InputStream input = null;
                    try {
                        Proxy proxy = MeldalorApplication.getHostCatalog().getProxy(proxyIndex);
                        URLConnection urlConnection;
                        if (proxy == null) {
                            DeviceInfoUtils.log("Using no proxy");
                            urlConnection = new URL(endpoint).openConnection();
                        } else {
                            DeviceInfoUtils.log("Using proxy #" + proxyIndex + " (" + proxy + ")");
                            urlConnection = new URL(endpoint).openConnection(proxy);
                        }
                        urlConnection.setRequestProperty("connection", "close");
                        input = urlConnection.getInputStream();
                        // The \A delimiter makes the Scanner return the whole response as one
                        // token; an empty body gives "", which Gson parses to null, so the next
                        // proxy is tried.
                        Scanner s = new Scanner(input).useDelimiter("\\A");
                        String text = s.hasNext() ? s.next() : "";
                        DeviceInfoUtils.log("Update content == \"" + text + "\"");
                        remoteVersionInfo = gson.fromJson(text, RemoteVersionInfo.class);
                    } catch (Exception ex) {
                        DeviceInfoUtils.logException(ex);
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (Exception ex) {
                                DeviceInfoUtils.logException(ex);
                            }
                        }
                    }
                    // The first successful parse ends both the proxy loop and the endpoint loop.
                    if (remoteVersionInfo != null) {
                        break;
                    }
                }
                if (remoteVersionInfo != null) {
                    break;
                }
            }
        } finally {
            // Runs even if an exception escapes the loops, so every check that got past the early
            // returns requests the next scheduled check.
            rescheduleUpdateCheck();
        }

        if (remoteVersionInfo != null) {
            manager.setRemoteVersionInfo(remoteVersionInfo);
            // The unsupported-version alert is raised independently of whether an update is
            // offered below.
            if (remoteVersionInfo.getUnsupportedVersions() != null && remoteVersionInfo.getUnsupportedVersions().contains(manager.getCurrentVersionCode())) {
                MeldalorApplication.createUnsupportedVersionAlert();
            }
            // An update is offered only when it is newer, its coverage meets the target and the
            // requirement list is absent or contains the current code. E.g. current 10, remote 12,
            // coverage 50 with target 30, requirement [9, 10] passes; requirement [11] blocks it.
            if (remoteVersionInfo.getVersionCode() > manager.getCurrentVersionCode()
                    && remoteVersionInfo.getCoverage() >= manager.getCoverageTarget()
                    && (remoteVersionInfo.getVersionRequirement() == null || remoteVersionInfo.getVersionRequirement().contains(manager.getCurrentVersionCode()))) {
                if (download) {
                    downloadUpdate(manager, notifManager);
                } else {
                    createUpdateNotification(remoteVersionInfo, notifManager);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void downloadUpdate(UpdateManager manager, final NotificationManager notifManager) throws IOException {
        // IntentService runs this on a worker thread, so the toast is posted to the main looper to
        // be shown.
        if (!Utils.hasInternetConnection(this)) {
            new Handler(Looper.getMainLooper())
                    .post(new RunnableToast(this, R.string.error_NoInternetConnection, Toast.LENGTH_LONG));
            return;
        }
        // The offer notification is removed before downloading; createUpdateNotification, on API
        // 23 and up, also stays hidden while id 4408131 is active.
        notifManager.cancel(4342338);

        // Uses the version info stored by the most recent successful check.
        RemoteVersionInfo info = manager.getRemoteVersionInfo();

        InputStream input = null;
        OutputStream output = null;
        boolean notifReady = false;
        try {
            URLConnection urlConnection = new URL(info.getUrl()).openConnection();
            urlConnection.connect();

            int fileLength = urlConnection.getContentLength();
            int totalProgress = 0;

            final NotificationCompat.Builder notifBuilder = createProgressNotification();
            notifBuilder
                    .setTicker(getString(R.string.string_UpdateDownloadInProgress))
                    .setProgress(100, totalProgress, false);
            // The 0% notification is posted at once, and its time starts the 250 ms throttle for
            // the loop.
            notifManager.notify(4408131, notifBuilder.build());
            lastNotificationTimestamp = SystemClock.elapsedRealtime();

            // Always the same file name in the external cache directory; any earlier download is
            // deleted first.
            final File outputFile = new File(getExternalCacheDir(), "meldalor-upd.apk");
            if (outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }

            input = new BufferedInputStream(urlConnection.getInputStream());
            output = new FileOutputStream(outputFile, false);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);

                // The whole-percent value, e.g. 512000 of 1024000 bytes gives 50. The builder is
                // updated only when the percent changes, and it is posted only if 250 ms have
                // passed; totalProgress moves on either way, so a skipped percent is shown only
                // with a later change.
                int progress = (int)((total * 100) / fileLength);
                if (progress != totalProgress) {
                    notifBuilder.setProgress(100, progress, false)
                            .setContentText(UiUtil.bytesToHumanReadable(total) + " / " + UiUtil.bytesToHumanReadable(fileLength))
                            .setAutoCancel(false)
                            .setOngoing(true);
                    if (SystemClock.elapsedRealtime() - lastNotificationTimestamp >= NOTIFICATIONS_RATE_MS) {
                        notifManager.notify(4408131, notifBuilder.build());
                        lastNotificationTimestamp = SystemClock.elapsedRealtime();
                    }
                    totalProgress = progress;
                }
            }

            // setProgress(0, 0, false) removes the bar, and the same notification id now offers
            // TARGET_INSTALL_UPDATE with the downloaded file's path.
            PendingIntent installIntent = composeInstallUpdateIntent(outputFile);
            notifBuilder.setProgress(0, 0, false)
                    .setContentTitle(getString(R.string.string_UpdateReadyToInstall))
                    .setTicker(getString(R.string.string_UpdateReadyToInstall))
                    .setContentIntent(installIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_check, getString(R.string.string_UpdateInstall), installIntent);
            // The final state is never dropped by the throttle: it is posted now if 250 ms have
            // passed, otherwise through the main-thread handler.
            if (SystemClock.elapsedRealtime() - lastNotificationTimestamp >= NOTIFICATIONS_RATE_MS) {
                notifManager.notify(4408131, notifBuilder.build());
                lastNotificationTimestamp = SystemClock.elapsedRealtime();
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifManager.notify(4408131, notifBuilder.build());
                    }
                });
            }
            // Marks success; on any earlier exception the finally block cancels the progress
            // notification, and the exception still goes on to onHandleIntent.
            notifReady = true;
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.flush();
                output.close();
            }
            if (!notifReady) {
                notifManager.cancel(4408131);
            }
        }
    }

    private void installUpdate(UpdateManager updateManager, NotificationManager notifManager, File file) {
        notifManager.cancel(4408131);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The service has no activity task, so FLAG_ACTIVITY_NEW_TASK is set in both branches for
        // startActivity.
        startActivity(installIntent);
    }

    /**
     * Removes the offer and asks, by broadcast, for a later reminder; when it arrives as
     * TARGET_REMIND_NOW, remindIfNecessary re-shows the offer.
     */
    private void arrangeReminder(UpdateManager manager, NotificationManager notifManager) {
        notifManager.cancel(4342338);
        Intent intent = new Intent();
        intent.setAction(ACTION_RESCHEDULE_REMINDER);
        sendBroadcast(intent);
    }

    private void remindIfNecessary(UpdateManager manager, NotificationManager notifManager) {
        RemoteVersionInfo info = manager.getRemoteVersionInfo();
        // Only the version code is compared again; coverage and version requirement are not
        // rechecked against the stored info.
        if (info != null && info.getVersionCode() > manager.getCurrentVersionCode()) {
            createUpdateNotification(info, notifManager);
        }
    }

    /**
     * Sent from checkForUpdate's finally block, once the endpoints have been tried.
     */
    private void rescheduleUpdateCheck() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESCHEDULE_UPDATE_CHECK);
        sendBroadcast(intent);
    }

    /**
     * The constructor taking a resource id resolves the text right away, so run only has to show
     * the toast on the thread it is posted to.
     */
    private class RunnableToast implements Runnable {

        private final Context context;
        private final String text;
        private final int duration;

        RunnableToast(Context context, String text, int duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
        }

        RunnableToast(Context context, @StringRes int resId, int duration) {
            this.context = context;
            this.text = context.getString(resId);
            this.duration = duration;
        }

        @Override
        public void run() {
            Toast.makeText(context, text, duration).show();
        }
    }
}
