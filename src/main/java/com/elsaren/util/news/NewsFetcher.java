/*
 * Polls the news endpoint at most once every two hours, or at once when the force flag in user
 * settings is set, and posts one system notification per news item received. start must run before
 * tryToFetch issues anything, because requests are only sent while the SpiceManager is started,
 * and stop ends that. On success the fetch time is saved, and issueNotification builds a
 * notification for each item whose tap goes to NewsDelegatorService. Server and network errors are
 * only logged, and retry calls tryToFetch again.
 */
package com.elsaren.util.news;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;

import com.elsaren.MeldalorApplication;
import com.elsaren.R;
import com.elsaren.model.news.NewsItem;
import com.elsaren.model.response.NewsResponse;
import com.elsaren.network.MeldalorSpiceService;
import com.elsaren.network.listener.BaseRequestListener;
import com.elsaren.network.request.NewsRequest;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.NonfatalException;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsFetcher {
    /**
     * Inner class so that callbacks can reach issueNotification and tryToFetch of the owning
     * fetcher.
     */
    private class NewsRequestListener extends BaseRequestListener<NewsResponse> {
        public NewsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void success(NewsResponse newsResponse) {
            // The timestamp is saved before notifying, so the next two-hour window is counted from
            // this response.
            MeldalorApplication.getAuthManager().getUserSettings().setNewsLastFetched(System.currentTimeMillis());
            issueNotification(newsResponse.getItems());
        }

        @Override
        public boolean retry() {
            // The force flag was cleared when the first request was queued, so a retry only
            // fetches if two hours have passed since the last successful fetch.
            tryToFetch();
            return true;
        }

        @Override
        public void handleServerError(NewsResponse newsResponse) {
            DeviceInfoUtils.logException(new NonfatalException(newsResponse));
        }

        @Override
        public void handleNetworkException(SpiceException spiceException) {
            DeviceInfoUtils.logException(spiceException);
        }

        @Override
        public void handleNoConnection() {}
    }

    private final Context context;
    private final SpiceManager meldalorSpiceManager;

    public NewsFetcher(@NonNull Context context) {
        this.context = context;
        // The manager is bound to MeldalorSpiceService but does nothing until start is called.
        this.meldalorSpiceManager = new SpiceManager(MeldalorSpiceService.class);
    }

    public void start() {
        if (!meldalorSpiceManager.isStarted()) {
            meldalorSpiceManager.start(context);
        }
    }

    public void stop() {
        if (meldalorSpiceManager.isStarted()) {
            meldalorSpiceManager.shouldStop();
        }
    }

    public void tryToFetch() {
        boolean forceFetch = MeldalorApplication.getAuthManager().getUserSettings().isForceNewsFetch();
        long lastFetchedInMillis = MeldalorApplication.getAuthManager().getUserSettings().getNewsLastFetched();
        // Example: a last fetch at 1,000,000 ms gives 1,000,000 + 7,200,000 = 8,200,000, so the
        // fetch waits until the current time passes that value.
        long minimumTwoHoursBeforeUpdate = TimeUnit.MILLISECONDS.convert(2L, TimeUnit.HOURS) + lastFetchedInMillis;

        if (meldalorSpiceManager.isStarted() && (forceFetch || minimumTwoHoursBeforeUpdate < System.currentTimeMillis())) {
            // The last fetch time is sent with the request.
            meldalorSpiceManager.execute(new NewsRequest(lastFetchedInMillis), null, -1L, new NewsRequestListener(context));
            // The flag is cleared as soon as the request is queued, not on success, so a forced
            // fetch happens once per setting.
            MeldalorApplication.getAuthManager().getUserSettings().setForceNewsFetch(false);
        }
    }

    private PendingIntent composeNewsDelegatorIntent(NewsItem newsItem) {
        Intent innerIntent = new Intent(context, NewsDelegatorService.class);
        innerIntent.setAction("ShowNewsItem");
        innerIntent.putExtra("NewsItem", newsItem);
        // Using the item id's hashCode as the request code keeps a separate PendingIntent per
        // item; FLAG_UPDATE_CURRENT refreshes the extras for a repeated id.
        return PendingIntent.getService(context, newsItem.getId().hashCode(), innerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void issueNotification(List<NewsItem> newItemsReceived) {
        // An empty list posts nothing and does not touch NotificationManager.
        if (!newItemsReceived.isEmpty()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // One builder is reused: icon, title, sound and auto-cancel are set once, while text,
            // intent and style are overwritten for each item before build.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder
                    .setSmallIcon(R.drawable.app_notif_icon)
                    .setContentTitle(context.getString(R.string.title_News))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);
            for (NewsItem newsItem : newItemsReceived) {
                android.support.v4.app.NotificationCompat.BigTextStyle bigTextStyle = new android.support.v4.app.NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(newsItem.getContent());
                builder.setContentText(newsItem.getTitle()).setContentIntent(composeNewsDelegatorIntent(newsItem)).setStyle(bigTextStyle);
                // The notification id also comes from the item id's hashCode, so an item with a
                // repeated id replaces its earlier notification.
                notificationManager.notify(newsItem.getId().hashCode(), builder.build());
            }
        }
    }
}
