package com.shuyu.gsyvideoplayer.utils;

/**
 * Stand-in for GSYVideoPlayer's GSYVideoType (not served). Show types: 0 default, 1 16:9, 2 4:3,
 * 4 crop, -4 stretch. The stand-in renders only into a TextureView.
 */
public class GSYVideoType {

    public static final int TEXTURE = 0;

    private static int showType;

    public static int getShowType() {
        return showType;
    }

    public static void setShowType(int type) {
        showType = type;
    }

    public static int getRenderType() {
        return TEXTURE;
    }
}
