/*
 * Turns boot, connectivity changes and two custom reschedule actions into UpdateService starts or
 * one-shot RTC alarms. Timing state lives in UpdateManager preferences. On boot, the last-run
 * timestamp decides whether a check is overdue. Each reschedule action stamps that timestamp with
 * the current time before arming its next alarm. Update-check and reminder alarms use different
 * request codes, so each kind has its own pending intent. FLAG_CANCEL_CURRENT replaces any earlier
 * alarm of the same kind.
 */
package com.elsaren.util.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elsaren.MeldalorApplication;
import com.elsaren.util.Utils;

import java.util.concurrent.TimeUnit;

public class UpdateArranger extends BroadcastReceiver {
    private static final String LOG_TAG = UpdateArranger.class.getSimpleName();

    private static final int CODE_UPDATE_CHECK = 4342338;
    private static final int CODE_REMINDER = 4408131;

    @Override
    public void onReceive(Context context, Intent intent) {
        MeldalorApplication.enableCrashlytics(context);
        final String action = intent.getAction();

        // Actions other than the four listed are ignored.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            onBoot(context);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onConnectivityChange(context);
        } else if (action.equals("com.elsaren.util.updater.UpdateService.RESCHEDULE_UPDATE_CHECK")) {
            onUpdateCheckReschedule(context);
        } else if (action.equals("com.elsaren.util.updater.UpdateService.RESCHEDULE_REMINDER")) {
            onReminderReschedule(context);
        }
    }

    private void onBoot(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.elsaren.util.updater.UpdateService.CHECK_FOR_UPDATE");
        UpdateManager updateManager = new UpdateManager(context);

        final long updateCheckPeriodicity = updateManager.getUpdateCheckPeriodicity();
        final long currentTime = System.currentTimeMillis();
        final long lastRun = updateManager.getLastRunTimestamp();
        final long timeDiff = currentTime - lastRun;

        // A last-run value of 0 is the preference default, meaning no check has run yet, so the
        // service starts at once. The service also starts at once when a full period has already
        // passed.
        if (lastRun == 0 || timeDiff >= updateCheckPeriodicity) {
            context.startService(intent);
        } else {
            AlarmManager am = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            // This lands exactly one period after the last run. With a three-hour period and a
            // last run one hour ago, timeDiff is 1 h and the alarm fires 2 h from now.
            final long triggerAt = currentTime + (updateCheckPeriodicity - timeDiff);
            PendingIntent pi = PendingIntent
                    .getService(context, CODE_UPDATE_CHECK, intent,
                            PendingIntent.FLAG_CANCEL_CURRENT);
            // An RTC alarm does not wake the device. It fires at the first wake after triggerAt.
            am.set(AlarmManager.RTC, triggerAt, pi);
        }
    }

    private void onUpdateCheckReschedule(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.elsaren.util.updater.UpdateService.CHECK_FOR_UPDATE");
        UpdateManager updateManager = new UpdateManager(context);
        // The timestamp is stamped before scheduled is computed, so scheduled is now plus one
        // period.
        updateManager.setLastRunTimestamp(System.currentTimeMillis());


        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent
                .getService(context, CODE_UPDATE_CHECK, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        long scheduled = updateManager.getLastRunTimestamp() +
                updateManager.getUpdateCheckPeriodicity();
        long delay = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);
        // The no-sooner-than time goes through the application-wide manager rather than the local
        // instance. The alarm fires 10 s after that time, so it always falls past the threshold.
        // For example, now T gives a threshold of T+3h and an alarm at T+3h+10s.
        MeldalorApplication.getUpdateManager().setMinAllowableTime(scheduled);
        am.set(AlarmManager.RTC, scheduled + delay, pi);
    }

    private void onReminderReschedule(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setAction("com.elsaren.util.updater.UpdateService.REMIND_NOW");
        UpdateManager updateManager = new UpdateManager(context);
        // The reminder path overwrites the same last-run timestamp that onBoot uses to decide
        // whether an update check is overdue.
        updateManager.setLastRunTimestamp(System.currentTimeMillis());

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent
                .getService(context, CODE_REMINDER, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
        // The current time is read again here instead of using the stored timestamp.
        long scheduled = System.currentTimeMillis() +
                updateManager.getReminderPeriodicity();
        am.set(AlarmManager.RTC, scheduled, pi);
    }

    private void onConnectivityChange(Context context) {
        UpdateManager updateManager = new UpdateManager(context);
        boolean inetAccessible = Utils.hasInternetConnection(context);
        boolean updateCheckRequired = updateManager.isUpdateCheckOnConnectionRequired();

        // A check starts only when a connection exists and the flag is set. This receiver never
        // clears the flag.
        if (inetAccessible && updateCheckRequired) {
            Intent intent = new Intent(context, UpdateService.class);
            intent.setAction("com.elsaren.util.updater.UpdateService.CHECK_FOR_UPDATE");
            context.startService(intent);
        }
    }
}
