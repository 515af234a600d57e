package com.elsaren.util.video;

import android.content.Context;
import android.view.TextureView;

import com.google.android.exoplayer.AspectRatioFrameLayout;

/**
 * The player for API 16 and above: it also fits the video frame to the stream's aspect ratio.
 * ExoPlayer 1 is not served here, so it plays through the platform MediaPlayer like
 * PlayerMediaStrategyImpl.
 */
public class PlayerExoStrategyImpl extends PlayerMediaStrategyImpl {

    private final AspectRatioFrameLayout videoFrame;

    public PlayerExoStrategyImpl(Context context, TextureView videoView, AspectRatioFrameLayout videoFrame) {
        super(context, videoView);
        this.videoFrame = videoFrame;
    }

    @Override
    protected void onVideoSizeChanged(int width, int height) {
        if (width > 0 && height > 0) {
            videoFrame.setAspectRatio((float) width / height);
        }
    }
}
