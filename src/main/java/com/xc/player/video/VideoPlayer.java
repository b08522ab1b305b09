/*
 * Plays a video found by loading a web page in an embedded WebView, on top of the GSYVideoPlayer
 * standard player. setPlayerPageUrl resets playback and loads the page. The WebViewClient fetches
 * some requests itself; when a response's Content-Type marks video or an HLS playlist, it stops
 * the page, calls setUp with that URL, its headers and a title, and starts playback on the UI
 * thread. Speed and zoom menus change playback rate and render show type. The UI-state overrides
 * keep a separate bar start icon and the start button in step with playback, often through
 * getVideoPlayer(), the currently active player.
 */
package com.xc.player.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.a.w5.d_2;
import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.xc.player.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import moe.codeest.enviews.ENDownloadView;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;


public class VideoPlayer extends StandardGSYVideoPlayer {

    /**
     * Drawables swapped into barStartImage: the pause icon in the preparing, playing and buffering
     * states and after startAfterPrepared; the start icon on pause, completion and error.
     */
    public static final int barStartPause = R.drawable.player_pause;
    public static final int barStartPlayer = R.drawable.player_start;


    int mDefaultRes;
    /**
     * Last URL given to loadCoverImage; startWindowFullscreen reloads it into the fullscreen copy.
     */
    String mCoverOriginUrl;
    int mCoverOriginId = 0;
    ImageView mCoverImage;
    ImageView barStartImage;
    private LinearLayout loadingBox;
    LinearLayout speedView;
    LinearLayout zoomView;
    TextView speedBtn;
    LinearLayout control;
    LinearLayout controlBg;
    TextView zoomBtn;
    private WebView webView;

    /**
     * Option views of the speed and zoom menus, taken in layout order from their containers'
     * children; every child must be a TextView or the cast in the setup loops throws.
     */
    private TextView[] speedViewItems;
    private TextView[] zoomViewItems;
    private StateCall stateCall;
    private ENDownloadView enDownloadView;

    /**
     * Title that replaces the page title when a detected video starts; set by setPlayerPageUrl,
     * and null means the WebView's own title is used.
     */
    private String playerUrlTitle = null;

    /**
     * Set once the user taps the view or starts dragging the seek bar. While it is true, the
     * playing and buffering states leave the top, bottom and start controls as they are instead of
     * hiding them. changeUiToNormal clears it.
     */
    protected boolean byStartedClick;


    public VideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public VideoPlayer(Context context) {
        super(context);
    }
    /**
     * Closes the overlay box and both menus; used by the box background tap, changeUiToNormal and
     * clearFullscreenLayout.
     */
    private void hideMenus(){
        control.setVisibility(View.GONE);
        speedView.setVisibility(View.GONE);
        zoomView.setVisibility(View.GONE);
    }
    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Factory for a match-parent player with full animation off, touch widget off, fullscreen lock
     * needed, pause cover shown and no Wi-Fi tip.
     */
    public static VideoPlayer getView(Context context){
        VideoPlayer gsyVideoPlayer = new VideoPlayer(context);
        gsyVideoPlayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        gsyVideoPlayer.setShowFullAnimation(false);
        gsyVideoPlayer.setIsTouchWiget(false);
        d_2.b(Exo2PlayerManager.class);
        gsyVideoPlayer.setNeedLockFull(true);
        gsyVideoPlayer.setShowPauseCover(true);
        gsyVideoPlayer.setNeedShowWifiTip(false);
        return gsyVideoPlayer;
    }



    @Override
    protected void init(Context context) {
        super.init(context);
        mCoverImage = findViewById(R.id.thumbImage);
        barStartImage = findViewById(R.id.bar_start);
        // Shows the thumbnail layer only in state -1, the normal state or the error state.
        if (mThumbImageViewLayout != null &&
                (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.setVisibility(VISIBLE);
        }
        //设置返回按键功能
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        //设置全屏按键功能
        getFullscreenButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
             full(context);
            }
        });

        // The bar icon clicks the active player's start button, so play and pause go through the
        // same handling as that button, also in fullscreen.
        barStartImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getVideoPlayer().getStartButton() != null) {
                    getVideoPlayer().getStartButton().performClick();
                }
            }
        });

        speedBtn  = findViewById(R.id.kz_bs);
        control  = findViewById(R.id.kz_box);
        controlBg  = findViewById(R.id.kz_box_bg);
        zoomBtn  = findViewById(R.id.kz_sf);

        // All four route to onClick below. A tap on the box itself matches no branch there, so
        // only its background closes the menus.
        speedBtn.setOnClickListener(this);
        control.setOnClickListener(this);
        controlBg.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        setSpeedViews();
        setZoomViews();
        initWebView();
        // The loading box covers the player while a page is being searched; setPlayerPageUrl shows
        // it and the detection callback hides it.
        loadingBox = findViewById(R.id.loading_box);
        enDownloadView = loadingBox.findViewById(R.id.loading_box_loading);


    }

    /**
     * Each option, when tapped, whitens all options, highlights itself, converts its label with
     * getVideoImageDisplayType and applies it with changeTextureViewShowType. setShowType is a
     * static GSYVideoType setter, so the choice is not tied to this view.
     */
    private void setZoomViews(){
        zoomView = findViewById(R.id.kz_sf_item);
        zoomViewItems = new TextView[zoomView.getChildCount()];
        for (int i = 0; i < zoomView.getChildCount(); i++){
            zoomViewItems[i] = ((TextView)zoomView.getChildAt(i));
            zoomViewItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTextColor(zoomViewItems);
                    TextView view = (TextView) v;
                    view.setTextColor(Color.parseColor("#FB7299"));
                    GSYVideoType.setShowType(getVideoImageDisplayType(view.getText().toString()));
                    changeTextureViewShowType();
                }
            });
        }
    }
    /**
     * Same pattern for speed: tapping "1.25X" passes 1.25f to setSpeed, then highlights the
     * option.
     */
    private void setSpeedViews(){
        speedView = findViewById(R.id.kz_bs_item);
        speedViewItems = new TextView[speedView.getChildCount()];
        for (int i = 0; i < speedView.getChildCount(); i++){
            speedViewItems[i] = ((TextView) speedView.getChildAt(i));
            speedViewItems[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initTextColor(speedViewItems);
                    TextView view = (TextView) v;
                    setSpeed(getSpeedFromText(view.getText().toString()));
                    view.setTextColor(Color.parseColor("#FB7299"));
                }
            });
        }
    }
    /**
     * Labels must match exactly, case and decimal included; "1X" or "2X" is no match and yields 0.
     */
    private float getSpeedFromText(String key){
        float speed;
        switch(key){
            case "0.5X":
                speed=0.5f;
                break;
            case "0.75X":
                speed=0.75f;
                break;
            case "1.0X":
                speed=1f;
                break;
            case "1.25X":
                speed=1.25f;
                break;
            case "1.5X":
                speed=1.5f;
                break;
            case "1.75X":
                speed=1.75f;
                break;
            case "2.0X":
                speed=2.0f;
                break;
            default:
                speed=0;
                break;
        }
        return speed;
    }
    /**
     * Label to the int passed to setShowType: "16:9" gives 1, "4:3" gives 2, "全屏拉伸" gives -4,
     * "放大裁剪" gives 4; any other label, "适应" included, gives 0.
     */
    private int getVideoImageDisplayType(String key){
        int config;
        switch(key){
            case "16:9":
                config=1;
                break;
            case "4:3":
                config=2;
                break;
            case "全屏拉伸":
                config=-4;
                break;
            case "放大裁剪":
                config=4;
                break;
            default:
               config=0;
                break;
        }
        return config;
    }




    /**
     * Cast of getCurrentPlayer(); it assumes the active player, fullscreen copy included, is also
     * a VideoPlayer.
     */
    public VideoPlayer getVideoPlayer() {
        return (VideoPlayer) getCurrentPlayer();
    }

    /**
     * 切换到全屏
     */
    public void full( Context context){
        // The fullscreen copy is opened first with true for both actionBar and statusBar, then
        // mOrientationUtils handles the rotation.
        startWindowFullscreen(context, true,true);
        //设置旋转
        mOrientationUtils.resolveByClick();
    }

    /**
     * 返回按钮
     */
    public boolean back(){
        // Returns true when it used the back action to leave fullscreen and false otherwise, so a
        // caller can fall back to its own back handling.
        if (isIfCurrentIsFullscreen()) {
            clearFullscreenLayout();
            return true;
        }
        return false;

    }

    /**
     * Clicks the "适应" option so its listener runs: that option is highlighted and show type 0 is
     * applied. If no option has that label, nothing changes.
     */
    public void resetZoomViews(){
        for (TextView textview: zoomViewItems) {
            if(textview.getText().equals("适应")){
                textview.performClick();
                break;
            }
        }
    }




    /**
     * Sets up the page WebView: JavaScript and DOM storage on, network images blocked, media
     * playback allowed without a user gesture, and mixed content in compatibility mode on Lollipop
     * and later.
     */
    private void initWebView(){
        webView = findViewById(R.id.web);
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API 功能
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true); //开启javascript功能
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setBuiltInZoomControls(false); //不显示webview缩放按钮
        webSettings.setBlockNetworkImage(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setMediaPlaybackRequiresUserGesture(false);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                //屏蔽一些请求
                Map<String, String> requestHeaders = request.getRequestHeaders();
                String contentType = requestHeaders.get("content-type");
                String urlStr = request.getUrl().toString();
                // The URL checks sit inside the contentType != null test, so a request without a
                // content-type header is not blocked here, whatever its URL ends with.
                if(contentType != null && (contentType.contains("text/css")
                        || contentType.contains("image")
                        || contentType.contains("font")
                        || urlStr.contains(".css")
                        || urlStr.contains(".gif")
                        || urlStr.contains(".ttf")
                        || urlStr.contains(".jpg")
                        || urlStr.contains(".jpeg")
                        || urlStr.contains(".svg")
                        || urlStr.contains(".ico")
                )){
                    //屏蔽contentType
                    return createEmptyResource();
                }


                if(request.getUrl().toString().contains(".js") ||
                        request.getUrl().toString().contains(".css") ||
                        request.getUrl().toString().contains(".png") ||
                        request.getUrl().toString().contains(".ttf") ||
                        request.getUrl().toString().contains(".jpg") ||
                        !"*/*".equals(request.getRequestHeaders().get("Accept")) ||
                        "POST".equals(request.getMethod()) ||
                        "application/json".equals(request.getRequestHeaders().get("content-type"))
                ){
                    return super.shouldInterceptRequest(view, request);
                }

                try {
                    // Sends the request again with the WebView's method and every header it
                    // supplied.
                    HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
                    //设置请求头部
                    conn.setRequestMethod(request.getMethod());
                    for (String key : request.getRequestHeaders().keySet()) {
                        conn.setRequestProperty(key, request.getRequestHeaders().get(key));
                    }
                    conn.connect();
                    String sourceContentType = conn.getHeaderField("Content-Type");

                    System.out.println(">>>>>>>>END-REQUEST：\n" + sourceContentType+"\n"+request.getUrl()+"\n"+request.getMethod()+"\n"+request.getRequestHeaders().toString()+"\n\n\n");
                    // On a match the fetched body is not used: the page gets an empty response and
                    // the player is pointed at the same URL with the same headers.
                    if(isVideoSource(sourceContentType)) {
                        final Map<String, String> headers = request.getRequestHeaders();
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stops the page, picks the title (playerUrlTitle wins), loads
                                // about:blank so the page issues no more requests, then sets up
                                // and starts the player and hides the loading box.
                                view.stopLoading();
                                String title = view.getTitle();
                                if (playerUrlTitle  != null){
                                    title  = playerUrlTitle;
                                }
                                webView.loadUrl("about:blank");
                                ((ENDownloadView) mLoadingProgressBar).j();
                                setUp(urlStr, false, null, headers, title);
                                startPlayLogic();
                                enDownloadView.j();
                                loadingBox.setVisibility(View.GONE);
                            }
                        });
                        return createEmptyResource();
                    }
                    //非视频资源直接返回原响应
                    return new WebResourceResponse(sourceContentType, "utf-8",  conn.getInputStream());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels navigation to any non-http(s) scheme; http and https
                // pages load in the WebView as usual.
                if(!url.startsWith("http://") && !url.startsWith("https://")){
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            // Same rule for the request-based overload used on newer Android versions.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if(!url.startsWith("http://") && !url.startsWith("https://")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

        });

    }
    /**
     * Zero-length text/plain body used to answer blocked requests without touching the network.
     */
    private static WebResourceResponse createEmptyResource() {
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
    }

    /**
     * True when the Content-Type contains "video/", such as video/mp4, or the HLS playlist type;
     * null, returned when the header is absent, yields false.
     */
    private Boolean isVideoSource(String str){
        if (str == null) {
            return false;
        }
        if(
            //MP4、HLS、m3u8
                str.contains("video/")||
                str.contains("application/vnd.apple.mpegurl")

        ){
            return true;
        }
        return false;
    }

    /**
     * Resets every option of a menu to white before the tapped one is highlighted.
     */
    private void initTextColor(TextView[] textViews){
        for (TextView textView: textViews){
            textView.setTextColor(Color.WHITE);
        }
    }
    /**
     * Sets the cover on the active player's image and records the URL for later fullscreen
     * switches. Glide is given the application context, so the load follows the application
     * lifecycle, not the activity's.
     */
    public void loadCoverImage(String url) {
        if(url == null || "".equals(url)){
            getVideoPlayer().mCoverImage.setImageDrawable(null);
        }
        getVideoPlayer().mCoverOriginUrl = url;
        Glide.with(getContext().getApplicationContext())
                .load(url)
                .into(getVideoPlayer().mCoverImage);
    }

    /**
     * Besides the superclass copy, carries mShowFullAnimation over to the other player, where
     * clearFullscreenLayout reads it to choose the restore delay.
     */
    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        ((VideoPlayer) to).mShowFullAnimation = ((VideoPlayer) from).mShowFullAnimation;

    }


    /**
     * Static setter; the callback is stored on the given view only.
     */
    public static void setCall(VideoPlayer view, StateCall call){
        view.stateCall = call;
    }

    @Override
    public int getLayoutId() {
        return R.layout.player_video;
    }

    /**
     * Idle state: top bar hidden, start button shown, byStartedClick cleared so the next playback
     * hides controls again, and any open menu closed.
     */
    @Override
    protected void changeUiToNormal() {
        super.changeUiToNormal();
        setViewShowState(mTopContainer, INVISIBLE);
        byStartedClick = false;
        setViewShowState(getVideoPlayer().getStartButton(), VISIBLE);
        getVideoPlayer().hideMenus();
    }

    @Override
    protected void changeUiToPauseShow() {
        super.changeUiToPauseShow();
        getVideoPlayer().barStartImage.setImageResource(barStartPlayer);
        setViewShowState(getVideoPlayer().getStartButton(), VISIBLE);
    }
    /**
     * Hides this view's top, bottom and start controls and the active player's start button, and
     * shows the pause icon before playback begins.
     */
    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();
        Debuger.printfLog("Sample changeUiToPreparingShow");
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        getVideoPlayer().barStartImage.setImageResource(barStartPause);
        setViewShowState(getVideoPlayer().getStartButton(), GONE);

    }

    /**
     * Controls are hidden unless the user has touched the view since the last normal state. The
     * active player's cover image is hidden here too.
     */
    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        Debuger.printfLog("Sample changeUiToPlayingShow");
        if (!byStartedClick) {
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
        getVideoPlayer().barStartImage.setImageResource(barStartPause);
        getVideoPlayer().mCoverImage.setVisibility(INVISIBLE);
        setViewShowState(getVideoPlayer().getStartButton(), GONE);
    }

    /**
     * Same control rule as the playing state, without touching the cover.
     */
    @Override
    protected void changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow();
        Debuger.printfLog("Sample changeUiToPlayingBufferingShow");
        if (!byStartedClick) {
            setViewShowState(mTopContainer, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
            setViewShowState(mStartButton, INVISIBLE);
        }
        getVideoPlayer().barStartImage.setImageResource(barStartPause);
        setViewShowState(getVideoPlayer().getStartButton(), GONE);
    }

    /**
     * Leaves fullscreen, but only once the entry animation has finished (mFullAnimEnd). The
     * restore delay comes from backToProtVideo and is forced to 0 when full animation is off, so
     * with animation off the restore happens at once.
     */
    @Override
    protected void clearFullscreenLayout() {
        if (!mFullAnimEnd) {
            return;
        }
        mIfCurrentIsFullscreen = false;

        int delay = 0;
        if (mOrientationUtils != null) {
            delay = mOrientationUtils.backToProtVideo();
            mOrientationUtils.setEnable(false);
            mOrientationUtils.releaseListener();
        }
        if (!mShowFullAnimation) {
            delay = 0;
        }

        // The fullscreen copy sits in the activity's content view under getFullId(); it is marked
        // non-fullscreen before backToNormal runs.
        ViewGroup vp = (CommonUtil.scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        final View oldF = vp.findViewById(getFullId());

        if (oldF != null) {
            ((VideoPlayer) oldF).mIfCurrentIsFullscreen = false;
        }

        if (delay != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    backToNormal();
                }
            }, delay);
        } else {
            backToNormal();
        }



        // These run at once even when backToNormal is delayed. resetZoomViews clicks "适应", so
        // leaving fullscreen puts the show type back to 0, and the fullscreen-only buttons are
        // hidden.
        hideMenus();
        resetZoomViews();
        getVideoPlayer().speedBtn.setVisibility(GONE);
        getVideoPlayer().zoomBtn.setVisibility(GONE);
        getVideoPlayer().getBackButton().setVisibility(GONE);

    }

    /**
     * Hides the fullscreen button on the fullscreen copy; resolveNormalVideoShow shows it again on
     * return.
     */
    @Override
    protected void resolveFullVideoShow(Context context, GSYBaseVideoPlayer gsyVideoPlayer, FrameLayout frameLayout) {
        super.resolveFullVideoShow(context, gsyVideoPlayer, frameLayout);
        gsyVideoPlayer.getFullscreenButton().setVisibility(GONE);
    }

    @Override
    protected void resolveNormalVideoShow(View oldF, ViewGroup vp, GSYVideoPlayer gsyVideoPlayer) {
        super.resolveNormalVideoShow(oldF, vp, gsyVideoPlayer);
        gsyVideoPlayer.getFullscreenButton().setVisibility(VISIBLE);
    }

    /**
     * On the small-window copy the start button is hidden and its reference cleared.
     */
    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        VideoPlayer svp = (VideoPlayer) super.showSmallVideo(size, actionBar, statusBar);
        svp.mStartButton.setVisibility(GONE);//不需要显示开始按键
        svp.mStartButton = null;
        return svp;
    }

    /**
     * For any render type but TEXTURE the thumbnail layer is hidden as soon as a surface exists.
     * For TEXTURE, onSurfaceUpdated hides it. Both call setVisibility directly, because
     * setViewShowState refuses to hide that layer.
     */
    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        if (GSYVideoType.getRenderType() != GSYVideoType.TEXTURE) {
            if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
                mThumbImageViewLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.getVisibility() == VISIBLE) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * 自动播放完成后显示重播按钮
     */
    @Override
    public void onAutoCompletion() {
        // The start button is shown with a reload icon; the cast requires it to be an ImageView.
        super.onAutoCompletion();
        getVideoPlayer().barStartImage.setImageResource(barStartPlayer);
        if (getVideoPlayer().getStartButton() != null) {
            getVideoPlayer().getStartButton().setVisibility(VISIBLE);
            ((ImageView) getVideoPlayer().getStartButton()).setImageResource(R.drawable.reload);
        }
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        getVideoPlayer().barStartImage.setImageResource(barStartPlayer);
        setViewShowState(getVideoPlayer().getStartButton(), VISIBLE);
    }

    /**
     * The same drawable is returned for the enter and exit fullscreen icons.
     */
    @Override
    public int getEnlargeImageRes() {
        return R.drawable.full;
    }

    @Override
    public int getShrinkImageRes() {
        return R.drawable.full;
    }

    /**
     * When playback really starts, the controls stay hidden and only the bottom progress bar
     * shows.
     */
    @Override
    public void startAfterPrepared() {
        super.startAfterPrepared();
        Debuger.printfLog("Sample startAfterPrepared");
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mBottomProgressBar, VISIBLE);
        getVideoPlayer().barStartImage.setImageResource(barStartPause);
    }

    /**
     * The superclass handles its own controls first. The speed and zoom buttons open the shared
     * box with their menu, and the box background closes everything. Opening one menu does not
     * hide the other.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.kz_bs) {
            control.setVisibility(VISIBLE);
            speedView.setVisibility(VISIBLE);
        } else if (v.getId() == R.id.kz_box_bg) {
            hideMenus();
        } else if (v.getId() == R.id.kz_sf) {
            control.setVisibility(VISIBLE);
            zoomView.setVisibility(VISIBLE);
        }

    }

    /**
     * The copy returned by super gets the saved cover reloaded. The speed, zoom and back buttons
     * are then shown on getVideoPlayer(), the active player at that point.
     */
    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        final GSYBaseVideoPlayer gsyVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar);
        if(mCoverOriginUrl != null) {
            ((VideoPlayer) gsyVideoPlayer).loadCoverImage(mCoverOriginUrl);
        }

        getVideoPlayer().speedBtn.setVisibility(VISIBLE);
        getVideoPlayer().zoomBtn.setVisibility(VISIBLE);
        getVideoPlayer().getBackButton().setVisibility(VISIBLE);

        return gsyVideoPlayer;
    }

    /**
     * In locked fullscreen a tap only reveals the lock button. Otherwise it sets byStartedClick so
     * later playing and buffering states keep the toggled controls.
     */
    @Override
    protected void onClickUiToggle(MotionEvent e) {
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, VISIBLE);
            return;
        }
        byStartedClick = true;
        super.onClickUiToggle(e);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Dragging the seek bar counts as user interaction for the same rule.
        byStartedClick = true;
        super.onStartTrackingTouch(seekBar);
    }

    /**
     * On error the bar icon returns to start and the start button is shown.
     */
    @Override
    public void onError(int what, int extra) {
        super.onError(what,extra);
        getVideoPlayer().barStartImage.setImageResource(barStartPlayer);
        setViewShowState(getVideoPlayer().getStartButton(), VISIBLE);
    }

    /**
     * Starts on a new page: resets playback and cache, blanks the cover, stores the title
     * override, shows the loading box, then loads the page. Playback starts only when
     * shouldInterceptRequest detects a video response.
     */
    public void setPlayerPageUrl(String url, String title){
        onVideoReset();
        clearCurrentCache();
        getVideoPlayer().mCoverImage.setImageDrawable(null) ;
        playerUrlTitle = title;
        loadingBox.setVisibility(View.VISIBLE);
        enDownloadView.k();
        webView.loadUrl(url);

    }

    /**
     * Any call that would hide the thumbnail layer through this helper is ignored, so superclass
     * state changes that use it cannot hide it; showing it still goes through.
     */
    @Override
    protected void setViewShowState(View view, int visibility) {
        if(view == mThumbImageViewLayout && visibility != VISIBLE){
            return;
        }
        super.setViewShowState(view, visibility);
    }

}
