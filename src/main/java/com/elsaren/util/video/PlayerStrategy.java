/*
 * Contract for a video back end that is registered, given a path, started and unregistered, and
 * that reports start, error and completion through the three nested single-method listener
 * interfaces.
 */
package com.elsaren.util.video;

public interface PlayerStrategy {

    void setVideoPath(String path);

    String getVideoPath();

    void register();

    void unregister();

    void start();

    void setOnStartListener(OnStartListener onStartListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    interface OnStartListener {
        void onStart();
    }

    interface OnErrorListener {
        void onError(Exception e);
    }

    interface OnCompletionListener {
        void onCompletion();
    }
}
