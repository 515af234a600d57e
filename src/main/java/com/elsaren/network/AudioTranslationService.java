package com.elsaren.network;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class AudioTranslationService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /* Протокол взаимодействия
    *  Ожидаем сообщение о регистрации сообщение 2000, Отвечаем 2001 если не получилось подключить проигрователь
    *  2002 радио-поток подключен
    *  2003 нужно остановить воспроизведение, 2004 воспроизведение остановлено
    *  2005 начать проигрывание (клиент готов к старту трансляции)
    */
    public static final int MESSAGE_REGISTER = 2000;
    public static final int MESSAGE_STREAM_ERROR = 2001;
    public static final int MESSAGE_STREAM_STARTED = 2002;
    public static final int MESSAGE_STREAM_STOP = 2003;
    public static final int MESSAGE_STREAM_STOPPED = 2004;
    public static final int MESSAGE_START = 2005;

    Messenger serviceMessenger = new Messenger(new IncomingHandler());
    /**
     * Set only by MESSAGE_REGISTER. Until then every safeSend to it is silently skipped.
     */
    Messenger clientMessenger; // Приходит при клиенте (UI) вызывающем службу.
    MediaPlayer player;
    // Адрес который собираемся воспроизвести
    String streamUrl;
    // Статус проигрователя (в силу асинхронного подключения 2 стаутуса: играет (готов принимать другие ивенты - STOP, ..) и остановлен). Возможно стоит добавить еще PAUSE,resume
    AudioState state = AudioState.STOPPED;

    /**
     * No pause state. After onPrepared only MESSAGE_STREAM_STOP sets it back to STOPPED; until then
     * MESSAGE_START is ignored.
     */
    private enum AudioState {STOPPED, PLAYING}

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Создаем делаем сброс или билдим новый
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        try {
            // Новая ссылка на ресурс
            if (intent.hasExtra("ExtreaStreamUrl")) {
                streamUrl = intent.getStringExtra("ExtreaStreamUrl");
                // Ссылка для проигрывания может приходить вида (http://stream.example/file.mp3.m3u)
                // Плеер не умеет в такие ссылки так что убираем из них ".m3u" (http://stream.example/file.mp3)
                // Пример: http://203.0.113.10:8000/live.mp3.m3u --> http://203.0.113.10:8000/live.mp3
                if (streamUrl.endsWith("m3u")) {
                    streamUrl = streamUrl.replace(".m3u", "");
                }
            }
            // Настраиваем плеер на воспроизведение ссылки
            if (streamUrl != null) {
                player.setDataSource(streamUrl);
                player.setOnErrorListener(this); // ошибки подключения к плееру (например обрыв соединения будет ловится здесь)
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(this);
            }
        } catch (Exception e) {
            // Не удалось настроить стрим поэтому шлем ошибку в UI
            safeSend(clientMessenger, MESSAGE_STREAM_ERROR);
        }
        return START_STICKY;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i("Meldalor-Log", "Play error " + what);
        safeSend(clientMessenger, MESSAGE_STREAM_ERROR);
        // Returning false makes MediaPlayer also invoke its completion listener. None is set here.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The client is told the stream has started before start() is called.
        safeSend(clientMessenger, MESSAGE_STREAM_STARTED);
        state = AudioState.PLAYING;
        player.start();
        Log.i("Meldalor-Log", AudioTranslationService.class.getSimpleName() + ".onPrepared()");
    }

    /**
     * Хэндлер управления
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REGISTER:
                    clientMessenger = msg.replyTo;
                    break;
                case MESSAGE_STREAM_STOP:
                    if (player != null) {
                        player.stop();
                    }
                    state = AudioState.STOPPED;
                    // Закрываем и оповещаем что прекратили воспроизведение
                    stopSelf();
                    safeSend(clientMessenger, MESSAGE_STREAM_STOPPED);
                    break;
                case MESSAGE_START:
                    // Начать прослушку отправить MESSAGE_STREAM_STARTED, MESSAGE_STREAM_ERROR
                    if (player != null && streamUrl != null && state == AudioState.STOPPED) {
                        player.prepareAsync();
                    }
                    break;
            }
        }
    }

    /**
     * Безопасная отправка сообщения хендлеру.
     * При возвращении исключения корректно ведем себя (просто пишем в лог об ошибке,
     * получателю мы доставить его не смогли). Проброс ошибки дальше и/или экстренная
     * обработка с нашей стороны тут не нужна.
     *
     * @param messenger Место назначения.
     * @param msg       Сообщение.
     */
    public static void safeSend(Messenger messenger, Message msg) {
        if (messenger != null) {
            try {
                // The RemoteException from a dead client, and any other error, is only logged. A
                // null messenger is skipped.
                messenger.send(msg);
            } catch (Exception e) {
                Log.e("Meldalor-Log", "Error sending message", e);
            }
        }
    }

    /**
     * Безопасная отправка сообщения хендлеру. Обрабатываем исключение.
     *
     * @param messenger    Место назначения.
     * @param messageValue Значение сообщения.
     */
    public static void safeSend(Messenger messenger, int messageValue) {
        if (messenger != null) {
            try {
                messenger.send(Message.obtain(null, messageValue));
            } catch (Exception e) {
                Log.e("Meldalor-Log", "Error sending message", e);
            }
        }
    }
}
