package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** Stand-in for GSYVideoPlayer's OrientationUtils (not served): it follows no sensor, only clicks. */
public class OrientationUtils {

    private final Activity activity;
    private boolean landscape;

    public OrientationUtils(Activity activity) {
        this.activity = activity;
    }

    public void resolveByClick() {
        landscape = !landscape;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public int backToProtVideo() {
        if (!landscape) {
            return 0;
        }
        resolveByClick();
        return 500;
    }

    /**
     * Empty here; the library's OrientationUtils turns its sensor-driven rotation on or off.
     */
    public void setEnable(boolean enable) {
    }

    public void releaseListener() {
    }
}
