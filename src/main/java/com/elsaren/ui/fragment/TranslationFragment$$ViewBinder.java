/*
 * Attaches a TranslationFragment's view fields and click handlers to the views found under a
 * source, and clears those fields again. bind finds each view by resource id and assigns it to the
 * matching field. Most lookups are required; the bets container, the bets video and the
 * add-to-background button use optional lookups and may be absent from the layout. unbind nulls
 * the same sixteen fields that bind assigns.
 */
package com.elsaren.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsaren.R;

public class TranslationFragment$$ViewBinder<T extends TranslationFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field being filled, and it is the text a failed
        // required lookup reports.
        view = finder.findRequiredView(source, R.id.video_layout, "field 'videoLayout'");
        target.videoLayout = view;
        view = finder.findRequiredView(source, R.id.auth_layout, "field 'authLayout'");
        target.authLayout = view;
        view = finder.findRequiredView(source, R.id.audio_layout, "field 'audioLayout'");
        target.audioLayout = view;
        view = finder.findRequiredView(source, R.id.audio_visualizer_layout, "field 'audioVisualizerLayout'");
        target.audioVisualizerLayout = view;
        view = finder.findRequiredView(source, R.id.video_frame, "field 'videoFrameLayout'");
        // castView turns the found View into the field's declared type, here
        // AspectRatioFrameLayout; fields declared as plain View take the lookup result directly.
        target.videoFrameLayout = finder.castView(view, R.id.video_frame, "field 'videoFrameLayout'");
        view = finder.findRequiredView(source, R.id.video_surface, "field 'videoSurface'");
        target.videoSurface = finder.castView(view, R.id.video_surface, "field 'videoSurface'");
        view = finder.findRequiredView(source, R.id.video_web_view, "field 'videoWebView'");
        target.videoWebView = finder.castView(view, R.id.video_web_view, "field 'videoWebView'");
        view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
        target.progressBar = view;
        view = finder.findRequiredView(source, R.id.audio_visualizer, "field 'audioVisualizer'");
        target.audioVisualizer = finder.castView(view, R.id.audio_visualizer, "field 'audioVisualizer'");
        view = finder.findRequiredView(source, R.id.add_to_background_icon, "field 'addToBackgroundIcon'");
        target.addToBackgroundIcon = finder.castView(view, R.id.add_to_background_icon, "field 'addToBackgroundIcon'");
        view = finder.findRequiredView(source, R.id.add_to_background_text, "field 'addToBackgroundText'");
        target.addToBackgroundText = finder.castView(view, R.id.add_to_background_text, "field 'addToBackgroundText'");
        view = finder.findRequiredView(source, R.id.audio_loading_progress_bar, "field 'audioLoadingProgressBar'");
        target.audioLoadingProgressBar = view;
        view = finder.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn'");
        target.refreshBtn = finder.castView(view, R.id.refresh_btn, "field 'refreshBtn'");
        view = finder.findRequiredView(source, R.id.error_text, "field 'errorText'");
        target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
        // Optional lookups pass a null description and return null when the layout has no such id,
        // so betsVideoContainer can be null.
        view = finder.findOptionalView(source, R.id.bets_video_container, null);
        target.betsVideoContainer = view;
        view = finder.findOptionalView(source, R.id.bets_video, null);
        // betsVideo is cast from the optional lookup, so it ends up null whenever the layout lacks
        // bets_video.
        target.betsVideo = finder.castView(view, R.id.bets_video, "field 'betsVideo'");
        // The auth button must exist, and its clicks reach onAuthClicked through a
        // DebouncingOnClickListener, which drops a click that follows another too closely.
        view = finder.findRequiredView(source, R.id.auth_button, "method 'onAuthClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onAuthClicked();
            }
        });
        // This listener is guarded because the add-to-background view is optional; no field holds
        // this view, so unbind has nothing to clear for it.
        view = finder.findOptionalView(source, R.id.add_to_background, null);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override public void doClick(View p0) {
                    target.onRadioBackgroundClick();
                }
            });
        }
    }

    /**
     * Only the field references are released here; the click listeners set in bind stay attached
     * to their views.
     */
    @Override public void unbind(T target) {
        target.videoLayout = null;
        target.authLayout = null;
        target.audioLayout = null;
        target.audioVisualizerLayout = null;
        target.videoFrameLayout = null;
        target.videoSurface = null;
        target.videoWebView = null;
        target.progressBar = null;
        target.audioVisualizer = null;
        target.addToBackgroundIcon = null;
        target.addToBackgroundText = null;
        target.audioLoadingProgressBar = null;
        target.refreshBtn = null;
        target.errorText = null;
        target.betsVideoContainer = null;
        target.betsVideo = null;
    }
}
