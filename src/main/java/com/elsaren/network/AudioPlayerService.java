/*
 * Plays one radio stream at a time through a single MediaPlayer, driven by a bound UI through
 * AudioBinder and by a status-bar notification through broadcasts. onStartCommand or startRadio
 * creates the player and registers the control receiver on first use. release undoes both, clears
 * the static initialized flag and stops the service, which is why every method that touches the
 * player checks that flag first. Stream starts and URL switches are announced on EventBus as
 * SessionStartedEvent and SessionEndedEvent. The notification is built from the current event and
 * is shown on pause, on resume or when background mode is switched on, so event must be set before
 * any of those calls.
 */
package com.elsaren.network;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.elsaren.R;
import com.elsaren.model.line.Event;
import com.elsaren.ui.activity.EventsActivity;
import com.elsaren.ui.activity.tablet.TabletBaseActivity;
import com.elsaren.util.DeviceInfoUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Сервис для проигрывания радио(одновременно не может воспроизводится более одной станции).
 */
public class AudioPlayerService extends Service {
    /**
     * Идентификатор нотификации в статус баре.
     */
    private static final int RADIO_NOTIFICATION = 7765;

    /**
     * Static, so isInitialized can be queried without a bound instance. It is true from
     * initialize() until release().
     */
    private static boolean initialized;
    /**
     * Key of the Serializable Event extra that onStartCommand reads.
     */
    public static final String EXTRA_EVENT = "extra.event";

    /**
     * Supplies the notification title and the request code of every PendingIntent. It stays null
     * until a start intent carries EXTRA_EVENT, and addNotification dereferences it.
     */
    Event event;
    /**
     * Hands out this very instance, so only callers in the same process can use it.
     */
    private IBinder binder = new AudioBinder(); // Сервис может быть только локальным.
    /**
     * Registered in initialize and unregistered in release. It reacts to Pause, Resume and
     * ShouldStop; "Stop" is in its filter but falls through every branch here.
     */
    private NotificationControlPanelReceiver controlPanelReceiver = new NotificationControlPanelReceiver() {
        // Приемник сообщений управления из нотификации
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("Pause".equals(intent.getAction())) {
                    pauseRadio();
                } else if ("Resume".equals(intent.getAction())) {
                    resumeRadio();
                } else if ("ShouldStop".equals(intent.getAction())) {
                    // ShouldStop => Пытаемся остановить сессию аудио в случае если никто не ответил на "Stop"
                    final Intent stopIntent = new Intent("Stop");
                    // ShouldStop comes from the notification's stop button and from dismissing the
                    // notification. It is turned into an ordered "Stop" broadcast whose result
                    // starts as RESULT_CANCELED, so another receiver can claim the stop by setting
                    // RESULT_OK; this final receiver runs last.
                    sendOrderedBroadcast(stopIntent, null, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Only when no receiver claimed the stop does the service stop
                            // playback and release itself.
                            if (getResultCode() != Activity.RESULT_OK) {
                                if (isPlaying()) {
                                    stopRadio();
                                }
                                release();
                            }
                        }
                    }, null, Activity.RESULT_CANCELED, null, null);
                }
            }
        }
    };

    /**
     * Created in initialize and released in release. The reference survives release, but
     * initialized turns false, so the guarded methods skip it.
     */
    private MediaPlayer player;
    /**
     * URL of the stream now playing. It is set only in onPrepared, so during preparation it still
     * holds the previous URL or null. startRadio compares against it to choose between continuing
     * and restarting.
     */
    private String sourceUrl;
    /**
     * While true, stopRadioInForeground leaves the stream playing. It is toggled by
     * switchBackgroundState and reset to false each time a new stream finishes preparing.
     */
    boolean backgroundRadioEnabled = false; // Должен ли плеер работать в фоне

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Инициализация.
     *
     * @param intent
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".onStartCommand()");
        // Repeated start commands reuse the existing player and receiver.
        if (!initialized) {
            initialize();
        }
        // Ивент передаем в интенте
        // для корректного отображения в нотификации.
        if (intent != null && intent.getSerializableExtra(EXTRA_EVENT) != null) {
            // A start without the extra keeps the event that was set earlier.
            this.event = (Event) intent.getSerializableExtra(EXTRA_EVENT);
        }
        // START_STICKY lets the system recreate the service with a null intent, which the check
        // above tolerates.
        return START_STICKY;
    }

    private void initialize() {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        registerReceiver(controlPanelReceiver, controlPanelReceiver.getIntentFilter());
        initialized = true;
    }

    /*****************************************
     * Методы взаимодействия с проигрывателем
     ******************************************/

    /**
     * Метод возвращает статус проигрывания радио-станции/
     *
     * @return true если проигрывание идет.
     */
    public boolean isPlaying() {
        // Short-circuits so that a released player is never queried.
        return initialized && player.isPlaying();
    }

    /**
     * Запускаем проигрывание радио по переданому URL
     *
     * @param url
     */
    public synchronized void startRadio(String url) {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".startRadio(" + url + ")");

        // Only URLs not ending in ".mp3" lose every ".m3u" occurrence; for example "live.mp3.m3u"
        // becomes "live.mp3". Trimming happens after the test, so "a.mp3 " takes the replace
        // branch but still ends up as "a.mp3".
        String validUrl = url.endsWith(".mp3") ? url.trim() : url.replace(".m3u", "").trim();
        try {
            // Parsing only normalizes the string. On failure the error is logged and the unparsed
            // string is used anyway.
            URL sourceUrl = new URL(validUrl);
            validUrl = sourceUrl.toString();
        } catch (MalformedURLException e) {
            Log.e("Meldalor-Log", "Malformed URL: " + validUrl);
        }
        final String sourceUrl = validUrl;
        try {
            if (!initialized) {
                initialize();
            }
            // When idle, reset puts the player back into a state that accepts setDataSource.
            // prepareAsync returns at once, and the listener starts playback later.
            if (!isPlaying()) {
                player.reset();
                player.setDataSource(sourceUrl);
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        backgroundRadioEnabled = false;
                        // The URL is recorded only after preparation succeeds.
                        AudioPlayerService.this.sourceUrl = sourceUrl;
                        // Listeners receive the new audio session id, for example to attach audio
                        // effects.
                        EventBus.getDefault().post(new SessionStartedEvent(player.getAudioSessionId()));
                    }
                });
                player.prepareAsync();
            } else if (!this.sourceUrl.equals(sourceUrl)) { // Запускаем трансляцию с другого URL => рестарт.
                // A different URL while playing: stop, announce the end, drop the notification and
                // call again. After stop, isPlaying is false, so the nested call takes the prepare
                // branch and recursion goes one level deep.
                player.stop();
                EventBus.getDefault().post(new SessionEndedEvent());
                removeNotification();
                startRadio(validUrl);
            } else { // Продолжаем трансляцию.
                // Same URL: playback continues, and the start event is posted again so a newly
                // bound UI learns the session id.
                EventBus.getDefault().post(new SessionStartedEvent(player.getAudioSessionId()));
            }
        } catch (IOException e) {
            // A failure in setDataSource is only printed, and no session event is posted.
            e.printStackTrace();
        }
    }

    /**
     * Ставим проигрывание на паузу.
     */
    public synchronized void pauseRadio() {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".pauseRadio()");
        if (initialized && isPlaying()) {
            player.pause();
            // Rebuilds the notification so it shows the resume button. This also puts the service
            // in the foreground.
            addNotification();
        }
    }

    /**
     * Резюмируем проигрывание.
     */
    public synchronized void resumeRadio() {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".resumeRadio()");
        if (initialized && !isPlaying()) {
            player.start();
            // Rebuilds the notification so the pause button replaces resume.
            addNotification();
        }
    }

    /**
     * Останавливаем проигрывание, если не включен фоновый режим.
     *
     * @return true если поток был остановлен.
     */
    public synchronized boolean stopRadioInForeground() {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".stopRadioInForeground()");
        if (!backgroundRadioEnabled) {
            stopRadio();
        }
        // Returns true when a stop was attempted, false when background mode kept the stream
        // alive.
        return !backgroundRadioEnabled;
    }

    /**
     * Останавливаем проигрывание.
     */
    public synchronized void stopRadio() {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".stopRadio()");
        if (initialized && isPlaying()) {
            // A stopped player needs reset and prepare again, which startRadio does.
            player.stop();
        }
    }

    /**
     * Высвобождание ресурсов.
     */
    public synchronized void release() {
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".release()");
        // The flag gate makes a second call a no-op, which lets onDestroy call this after the stop
        // path has already released.
        if (initialized) {
            player.release();
            unregisterReceiver(controlPanelReceiver);
            initialized = false;
            removeNotification();
            stopSelf();
        }
    }

    /**
     * @return Транслируемый ивент.
     */
    public Event getEvent() {
        return event;
    }

    public boolean isInBackground() {
        return backgroundRadioEnabled;
    }

    /**
     * Returns the new state. Turning background mode on shows the notification and puts the
     * service in the foreground; turning it off removes both.
     */
    public boolean switchBackgroundState() {
        backgroundRadioEnabled = !backgroundRadioEnabled;
        if (backgroundRadioEnabled) {
            addNotification();
        } else {
            removeNotification();
        }
        return backgroundRadioEnabled;
    }

    /**
     * Получение аудио сессии плеера.
     *
     * @return audio session ID
     */
    public int getAudioSessionId() {
        // Returns 0 when the player call throws, for example on a released player.
        int result = 0;
        try {
            result = player.getAudioSessionId();
        } catch (Exception ignore) {
        }
        return result;
    }

    /*****************************************
     * Нотификация управления
     ******************************************/

    /**
     * Добавляет нотификацию управления в статус баре.
     */
    public void addNotification() {
        RemoteViews rv = new RemoteViews(getPackageName(), R.layout.notif_radio);
        // Exactly one of pause and resume is visible, depending on whether the player is playing.
        rv.setViewVisibility(R.id.pause_btn, isPlaying() ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.resume_btn, !isPlaying() ? View.VISIBLE : View.GONE);
        rv.setViewVisibility(R.id.stop_btn, View.VISIBLE);
        rv.setOnClickPendingIntent(R.id.pause_btn, getPauseIntent());
        rv.setOnClickPendingIntent(R.id.resume_btn, getResumeIntent());
        rv.setOnClickPendingIntent(R.id.stop_btn, getStopIntent());
        // Falls back to the full name when the short name is empty.
        rv.setTextViewText(R.id.event_name, TextUtils.isEmpty(event.getName()) ? event.getFullName() : event.getName());

        // The delete intent makes swiping the notification away act like the stop button. Ongoing
        // plus no auto-cancel keeps taps from dismissing it.
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_notif_icon)
                .setCustomContentView(rv)
                .setContentIntent(getContentIntent())
                .setDeleteIntent(getStopIntent())
                .setOngoing(true)
                .setAutoCancel(false);
        // Priority is set only on API 16 and later, where the builder supports it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notifBuilder.setPriority(Notification.PRIORITY_MAX);
        }
        Notification notification = notifBuilder.build();
        // Using the same id each time replaces the previous notification and keeps the service in
        // the foreground.
        startForeground(RADIO_NOTIFICATION, notification);
    }

    /**
     * Abstract, so the instance above supplies onReceive. The filter lists all four control
     * actions.
     */
    public static abstract class NotificationControlPanelReceiver extends BroadcastReceiver {
        public IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("Pause");
            intentFilter.addAction("Resume");
            intentFilter.addAction("ShouldStop");
            intentFilter.addAction("Stop");
            return intentFilter;
        }
    }

    /**
     * @return <code>PendingIntent</code> для кнопки "Пауза".
     */
    public PendingIntent getPauseIntent() {
        // The three control PendingIntents share the event id as request code but differ in
        // action, so they stay distinct. FLAG_UPDATE_CURRENT refreshes an existing one.
        return PendingIntent.getBroadcast(getApplicationContext(), event.getId(), new Intent("Pause"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @return <code>PendingIntent</code> для кнопки "Возобновить".
     */
    public PendingIntent getResumeIntent() {
        return PendingIntent.getBroadcast(getApplicationContext(), event.getId(), new Intent("Resume"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * @return <code>PendingIntent</code> для кнопки "Стоп".
     */
    public PendingIntent getStopIntent() {
        return PendingIntent.getBroadcast(getApplicationContext(), event.getId(), new Intent("ShouldStop"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * <code>PendingIntent</code> для активации экрана эвента, для которого транслируется поток.
     *
     * @return <code>PendingIntent</code> для активации экрана.
     */
    public PendingIntent getContentIntent() {
        Intent intent;
        // Tablets and phones open different activities with different LineType values. Both
        // receive the event and the current stream URL.
        if (DeviceInfoUtils.isTablet(this)) {
            intent = new Intent(getApplicationContext(), TabletBaseActivity.class);
            intent.putExtra("LineType", "live");
        } else {
            intent = new Intent(getApplicationContext(), EventsActivity.class);
            intent.putExtra("LineType", "live_line");
        }
        intent.putExtra("Event", event);
        intent.putExtra("Url", sourceUrl);
        return PendingIntent.getActivity(getApplicationContext(), event.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Удаление нотификации управления.
     */
    public void removeNotification() {
        // Passing true also removes the notification. The service itself keeps running.
        stopForeground(true);
    }


    /**
     * При уничтожении сервиса убираем нотификацию управления.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Meldalor-Log", AudioPlayerService.class.getSimpleName() + ".onDestroy()");
        // The player and receiver are released here if still held, and the notification is removed.
        release();
        removeNotification();
    }

    /*************************************************************
     * Локальный сервис поэтому биндиться к нему может только UI.
     *************************************************************/

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Lets a bound client reach the service directly.
     */
    public class AudioBinder extends Binder {
        /**
         * Метод возвращает ссылку на UI сервис для взаимодействия с ним.
         *
         * @return AudioPlayerService
         */
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    /**
     * Событие о старте сессии проигрывания.
     */
    public static class SessionStartedEvent {
        /**
         * Session id of the player at preparation time.
         */
        private int audioSessionId;

        public SessionStartedEvent(int audioSessionId) {
            Log.i("Meldalor-Log", "Session started: " + audioSessionId);
            this.audioSessionId = audioSessionId;
        }

        public int getAudioSessionId() {
            return audioSessionId;
        }
    }

    /**
     * Событие о завершении сессии проигрывания.
     */
    public static class SessionEndedEvent {
    }

    public static class BackgroundStateChanged {
    }

    /**
     * Carries the background flag as it was when the event was created.
     */
    public static class BackgroundStateChangedEvent {
        private boolean backgroundState;

        public BackgroundStateChangedEvent(boolean backgroundState) {
            this.backgroundState = backgroundState;
        }

        public boolean isInBackground() {
            return backgroundState;
        }
    }
}
