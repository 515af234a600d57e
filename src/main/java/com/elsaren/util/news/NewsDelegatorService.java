/*
 * Routes a tapped news notification to an activity that is already running, or else to a newly
 * launched one. onStartCommand re-sends the ShowNewsItem extras as an ordered broadcast. A
 * receiver running in an Activity context shows the item and sets RESULT_OK. The final result
 * receiver then checks that code, and if no activity claimed the item, it starts the tablet or
 * phone line activity with the same action and extras.
 */
package com.elsaren.util.news;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.elsaren.model.news.NewsItem;
import com.elsaren.ui.activity.LineActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.DeviceInfoUtils;
import com.elsaren.util.UiUtil;

public class NewsDelegatorService extends Service {
    public static class BroadcastReceiver extends android.content.BroadcastReceiver {
        public BroadcastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver whose context is not an Activity does nothing, so the result code keeps
            // its initial 0 and the fallback below launches an activity.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                NewsItem newsItem = (NewsItem) intent.getSerializableExtra("NewsItem");
                UiUtil.showNewsItem(activity, newsItem);
                // RESULT_OK is the signal the final result receiver reads to skip launching an
                // activity.
                setResultCode(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && "ShowNewsItem".equals(intent.getAction())) {
                Intent broadcastIntent = new Intent("ShowNewsItem");
                broadcastIntent.putExtras(intent.getExtras());
                // Limiting the broadcast to this app's package keeps other apps' receivers from
                // claiming or seeing the item.
                broadcastIntent.setPackage(getApplication().getPackageName());

                // The anonymous subclass overrides onReceive, so it only acts as the final result
                // receiver, run after all others; the initial result code 0 means the item was not
                // shown.
                sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (getResultCode() != Activity.RESULT_OK) { // No running activity has shown the news item
                            Intent newIntent = new Intent(NewsDelegatorService.this,
                                    DeviceInfoUtils.isTablet(context) ? TabletBaseActivity.class : LineActivity.class);
                            // NEW_TASK is needed because the activity is started from a Service
                            // context; CLEAR_TOP clears activities above an existing instance of
                            // it in the task.
                            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            newIntent.setAction("ShowNewsItem");
                            newIntent.putExtras(intent.getExtras());
                            startActivity(newIntent);
                        }
                    }
                }, null, 0, null, null);
            }
        } catch (Exception e) {
            DeviceInfoUtils.logException(e);
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above ignores.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
