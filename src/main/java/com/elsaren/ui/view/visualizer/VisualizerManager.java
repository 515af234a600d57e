/*
 * Keeps one platform Visualizer per audio session id, plus the set of views listening to that
 * session, in static maps shared by all callers. registerView creates or reuses the session's
 * Visualizer, reconfigures it for FFT-only capture and adds the view. Each FFT callback then
 * passes the bytes to every view currently registered for that session. unregisterView removes a
 * view and releases the Visualizer once that session has no views left. Both methods are
 * synchronized on the class.
 */
package com.elsaren.ui.view.visualizer;

import android.media.audiofx.Visualizer;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.elsaren.util.DeviceInfoUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VisualizerManager {
    private static final String LOG_TAG = VisualizerManager.class.getSimpleName();

    private static SparseArray<Visualizer> visualizers = new SparseArray<>();
    private static SparseArray<Set<AudioVisualizerView>> views = new SparseArray<>();

    private static boolean visualizingEnabled = true;

    public static boolean isVisualizingEnabled() {
        return visualizingEnabled;
    }

    /**
     * The flag is only checked in registerView, so turning it off does not stop Visualizers that
     * were already created.
     */
    public static void setVisualizingEnabled(boolean visualizingEnabled) {
        VisualizerManager.visualizingEnabled = visualizingEnabled;
    }

    public static synchronized void registerView(@NonNull final AudioVisualizerView view, final int audioSessionId) {
        // With the flag off or a session id of 0, nothing is registered and the view's session id
        // is left unchanged.
        if (visualizingEnabled && audioSessionId != 0) {
            Visualizer visualizer;
            if (visualizers.get(audioSessionId) == null) {
                try {
                    visualizer = new Visualizer(audioSessionId);
                } catch (Exception ex) {
                    DeviceInfoUtils.logException(ex);
                    return;
                }
                visualizers.put(audioSessionId, visualizer);
            } else {
                visualizer = visualizers.get(audioSessionId);
            }

            if (views.get(audioSessionId) == null) {
                views.put(audioSessionId, Collections.synchronizedSet(new HashSet<AudioVisualizerView>()));
            }

            // Android only allows the capture size to change while the Visualizer is disabled, so
            // it is turned off here and re-enabled after setup. Every registration installs a new
            // listener in place of the old one.
            visualizer.setEnabled(false);

            // Index 1 of the capture size range is the largest size the device supports.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                  int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    // The listener looks the set up by session id on each capture, so it sees
                    // views added later. Iterating over a toArray snapshot keeps concurrent adds
                    // or removes from disturbing the loop, since this callback does not hold the
                    // class lock.
                    for (AudioVisualizerView v : views.get(audioSessionId).toArray(new AudioVisualizerView[0])) {
                        v.invalidate(bytes);
                    }
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);

            view.setAudioSessionId(audioSessionId);
            views.get(audioSessionId).add(view);

        }
    }

    public static synchronized void unregisterView(@NonNull final AudioVisualizerView view) {
        // The lookup uses the session id stored on the view, so a view whose session has no
        // Visualizer is ignored.
        Visualizer visualizer = visualizers.get(view.getAudioSessionId());

        if (visualizer != null) {
            views.get(view.getAudioSessionId()).remove(view);
            // The Visualizer is released only when the last view leaves. The empty set stays in
            // views and is reused if the same session registers again.
            if (views.get(view.getAudioSessionId()).isEmpty()) {
                log("Releasing visualizer");
                visualizer.release();
                visualizers.delete(view.getAudioSessionId());
            }
        }
    }

    // Logging is disabled.
    private static void log(String message) {
    }
}
