package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.w5.d_2;
import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

/**
 * Stand-in for GSYVideoPlayer's player view (not served), with the members that VideoPlayer uses: its layout,
 * the playback states and how each shows itself, the engine chosen by d_2, fullscreen and the small window.
 * It has no touch gestures, Wi-Fi tip or paused frame: their setters keep nothing.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    private static final int FULL_ID = View.generateViewId();

    protected int mCurrentState = -1;
    protected View mStartButton, mThumbImageViewLayout, mTopContainer, mBottomContainer, mLoadingProgressBar,
            mLockScreen, mBottomProgressBar;
    protected ViewGroup mTextureViewContainer;
    protected TextureView mTextureView;
    protected OrientationUtils mOrientationUtils;
    protected Exo2PlayerManager mEngine;
    protected String mUrl, mTitle;
    protected Map<String, String> mMapHeadData;
    protected float mSpeed = 1;
    protected boolean mIfCurrentIsFullscreen, mShowFullAnimation = true, mFullAnimEnd = true, mLockCurScreen,
            mNeedLockFull;

    public GSYBaseVideoPlayer(Context context) {
        this(context, false);
    }

    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        mIfCurrentIsFullscreen = fullFlag;
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    public abstract int getEnlargeImageRes();

    public abstract int getShrinkImageRes();

    /**
     * Abstract here, while the library implements clearFullscreenLayout itself, restoring the
     * orientation before backToNormal.
     */
    protected abstract void clearFullscreenLayout();

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mStartButton = findViewById(R.id.start);
        mThumbImageViewLayout = findViewById(R.id.thumb);
        mTopContainer = findViewById(R.id.layout_top);
        mBottomContainer = findViewById(R.id.layout_bottom);
        mTextureViewContainer = findViewById(R.id.surface_container);
        mLoadingProgressBar = findViewById(R.id.loading);
        mLockScreen = findViewById(R.id.lock_screen);
        mBottomProgressBar = findViewById(R.id.bottom_progressbar);
        ((android.widget.ImageView) getFullscreenButton()).setImageResource(getEnlargeImageRes());
        ((SeekBar) findViewById(R.id.progress)).setOnSeekBarChangeListener(this);
        mStartButton.setOnClickListener(this);
        mLockScreen.setOnClickListener(this);
        mTextureViewContainer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onClickUiToggle(event);
            }
            return true;
        });
    }

    public View getStartButton() {
        return mStartButton;
    }

    public View getBackButton() {
        return findViewById(R.id.back);
    }

    public View getFullscreenButton() {
        return findViewById(R.id.fullscreen);
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        mShowFullAnimation = showFullAnimation;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    public void setNeedLockFull(boolean needLockFull) {
        mNeedLockFull = needLockFull;
    }

    public void setShowPauseCover(boolean showPauseCover) {
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public boolean isIfCurrentIsFullscreen() {
        return mIfCurrentIsFullscreen;
    }

    public void setUp(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData,
                      String title) {
        mUrl = url;
        mMapHeadData = mapHeadData;
        mTitle = title;
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void startPlayLogic() {
        if (mEngine != null) {
            mEngine.release();
        }
        // Each player builds its own engine here through d_2; the library plays through the shared
        // GSYVideoManager instead.
        mEngine = d_2.create();
        mEngine.setListener(this);
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPAREING);
        mEngine.prepare(mUrl, mMapHeadData);
    }

    public void startAfterPrepared() {
        mEngine.start();
        setStateAndUi(CURRENT_STATE_PLAYING);
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
    }

    public void onCompletion() {
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void onError(int what, int extra) {
        setStateAndUi(CURRENT_STATE_ERROR);
    }

    public void onVideoReset() {
        if (mEngine != null) {
            mEngine.release();
            mEngine = null;
        }
        onCompletion();
    }

    public void clearCurrentCache() {
    }

    public void setSpeed(float speed) {
        // Only stored here; the library also applies the speed to the engine that is playing.
        mSpeed = speed;
    }

    @Override
    public void onClick(View v) {
        if (v == mStartButton) {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mEngine.pause();
                setStateAndUi(CURRENT_STATE_PAUSE);
            } else if (mCurrentState == CURRENT_STATE_PAUSE) {
                mEngine.start();
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else {
                startPlayLogic();
            }
        } else if (v == mLockScreen) {
            mLockCurScreen = !mLockCurScreen;
            mLockScreen.setAlpha(mLockCurScreen ? 0.5f : 1);
        }
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        switch (state) {
            case CURRENT_STATE_NORMAL: changeUiToNormal(); break;
            case CURRENT_STATE_PREPAREING: changeUiToPreparingShow(); break;
            case CURRENT_STATE_PLAYING: changeUiToPlayingShow(); break;
            case CURRENT_STATE_PAUSE: changeUiToPauseShow(); break;
            case CURRENT_STATE_AUTO_COMPLETE: showUi(VISIBLE, VISIBLE, INVISIBLE, VISIBLE); break;
            case CURRENT_STATE_ERROR: showUi(INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE); break;
            default: break;
        }
    }

    /** The lock shows with the bars in fullscreen, the thin progress bar while they are hidden. */
    private void showUi(int bars, int start, int loading, int thumb) {
        setViewShowState(mTopContainer, bars);
        setViewShowState(mBottomContainer, bars);
        setViewShowState(mStartButton, start);
        setViewShowState(mLoadingProgressBar, loading);
        setViewShowState(mThumbImageViewLayout, thumb);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? bars : GONE);
        setViewShowState(mBottomProgressBar, bars == VISIBLE ? INVISIBLE : VISIBLE);
    }

    protected void changeUiToNormal() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    protected void changeUiToPreparingShow() {
        showUi(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void changeUiToPlayingBufferingShow() {
        showUi(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
    }

    protected void changeUiToPauseShow() {
        showUi(VISIBLE, VISIBLE, INVISIBLE, INVISIBLE);
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Nothing hides the bars again after a delay here, while the library's control view does so on
     * a timer.
     */
    protected void onClickUiToggle(MotionEvent e) {
        if (mBottomContainer.getVisibility() == VISIBLE) {
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mLockScreen, GONE);
        } else {
            setStateAndUi(mCurrentState);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Empty here; the library seeks to the bar's position when a drag on it ends.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void addTextureView() {
        mTextureViewContainer.removeAllViews();
        mTextureView = new TextureView(getContext());
        mTextureViewContainer.addView(mTextureView);
        changeTextureViewShowType();
    }

    protected void changeTextureViewShowType() {
        if (mTextureView == null) {
            return;
        }
        int type = GSYVideoType.getShowType(), width = mTextureViewContainer.getWidth();
        // Only types 1 and 2 get a height here, taken from the container width, which is 0 before
        // layout. Types 4 and -4 both fill the container, while the library measures every type
        // against the video size.
        int height = type == 1 ? width * 9 / 16 : type == 2 ? width * 3 / 4 : LayoutParams.MATCH_PARENT;
        mTextureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
    }

    /** A renderer's calls: the stand-in engine draws no picture. */
    public void onSurfaceAvailable(Surface surface) {
    }

    public void onSurfaceUpdated(Surface surface) {
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        // Only the fullscreen copy is looked up; the library's getCurrentPlayer also returns the
        // small window's player.
        View full = CommonUtil.scanForActivity(getContext()).findViewById(getFullId());
        return full == null ? this : (GSYBaseVideoPlayer) full;
    }

    public int getFullId() {
        return FULL_ID;
    }

    private static ViewGroup content(Context context) {
        return CommonUtil.scanForActivity(context).findViewById(Window.ID_ANDROID_CONTENT);
    }

    private GSYBaseVideoPlayer copy(Context context, boolean fullFlag) {
        try {
            return getClass().getConstructor(Context.class, Boolean.class).newInstance(context, fullFlag);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        // Copies only these fields; the library's cloneParams carries many more settings over.
        to.setUp(from.mUrl, false, null, from.mMapHeadData, from.mTitle);
        to.mSpeed = from.mSpeed;
        to.mCurrentState = from.mCurrentState;
        to.mNeedLockFull = from.mNeedLockFull;
    }

    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (actionBar && activity.getActionBar() != null) {
            activity.getActionBar().hide();
        }
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The copy appears at once: mShowFullAnimation is kept but never read, while the library
        // can animate the change.
        GSYBaseVideoPlayer full = copy(context, true);
        full.setId(getFullId());
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(full);
        content(context).addView(frameLayout);
        resolveFullVideoShow(context, full, frameLayout);
        return full;
    }

    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        cloneParams(this, gsyVideoPlayer);
        gsyVideoPlayer.takeEngine(this);
        mIfCurrentIsFullscreen = true;
        mOrientationUtils = new OrientationUtils(CommonUtil.scanForActivity(context));
        gsyVideoPlayer.getBackButton().setOnClickListener(v -> clearFullscreenLayout());
        gsyVideoPlayer.addTextureView();
        gsyVideoPlayer.setStateAndUi(gsyVideoPlayer.mCurrentState);
    }

    protected void backToNormal() {
        Activity activity = CommonUtil.scanForActivity(getContext());
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (activity.getActionBar() != null) {
            activity.getActionBar().show();
        }
        ViewGroup vp = content(activity);
        View oldF = vp.findViewById(getFullId());
        resolveNormalVideoShow(oldF, vp, (GSYVideoPlayer) oldF);
    }

    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        vp.removeView((View) oldF.getParent());
        cloneParams(gsyVideoPlayer, this);
        takeEngine(gsyVideoPlayer);
        setStateAndUi(mCurrentState);
    }

    private void takeEngine(GSYBaseVideoPlayer from) {
        mEngine = from.mEngine;
        if (mEngine != null) {
            mEngine.setListener(this);
        }
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYBaseVideoPlayer small = copy(getContext(), false);
        // The small window here cannot be dragged, unlike the library's, which follows touches on
        // it.
        content(getContext()).addView(small, new LayoutParams(size.x, size.y, Gravity.BOTTOM | Gravity.END));
        cloneParams(this, small);
        small.addTextureView();
        small.setStateAndUi(mCurrentState);
        return small;
    }
}
