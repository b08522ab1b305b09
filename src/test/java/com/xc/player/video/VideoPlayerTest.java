/*
 * Checks VideoPlayer under Robolectric against a local HTTP server that each test starts on a free
 * port and stops afterwards. The server answers any path: /cover.png gets a PNG from the resources
 * and every other path gets the body "<p>". That body is typed text/html for /page and video/mp4
 * otherwise, with status 404 only for /missing, and /live alone is never closed. Tests act as the
 * WebView by calling the player's WebViewClient directly, wait with PlayerExample's runUntil, and
 * read private state, icons and speed by reflection. GSYVideoType keeps the show type in a static
 * field, so it outlives a test unless something resets it.
 */
package com.xc.player.video;

import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static com.xc.player.video.PlayerExample.request;
import static com.xc.player.video.PlayerExample.runUntil;
import static com.xc.player.video.PlayerExample.state;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.sun.net.httpserver.HttpServer;
import com.xc.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private HttpServer server;
    private Activity activity;
    private ViewGroup content;
    private VideoPlayer player;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean cover = path.equals("/cover.png");
            // Paths.get resolves against the working directory, so the PNG is found only when
            // tests run from the directory holding src.
            byte[] body = cover ? Files.readAllBytes(Paths.get("src/main/res/drawable/full.png")) : "<p>".getBytes();
            exchange.getResponseHeaders().set("Content-Type",
                    cover ? "image/png" : path.equals("/page") ? "text/html" : "video/mp4");
            // A length of 0 sends the body chunked, so readers see its end only when the exchange
            // closes.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, 0);
            exchange.getResponseBody().write(body);
            exchange.getResponseBody().flush();
            // An open /live body never ends while the server runs, so the tests use it for a video
            // that stays playing and /clip for one that ends.
            if (!path.equals("/live")) {
                exchange.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        player = VideoPlayer.getView(activity);
        content.addView(player);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private WebView web() {
        return player.findViewById(R.id.web);
    }

    /**
     * A HashMap, since the optional content-type is added to it under a lower-case key.
     */
    private WebResourceResponse intercept(String url, String accept, String... contentType) {
        Map<String, String> headers = new HashMap<>(Map.of("Accept", accept));
        if (contentType.length > 0) {
            headers.put("content-type", contentType[0]);
        }
        return shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), request(url, "GET", headers));
    }

    /**
     * The page comes first, then path is offered as one of its resources; this fails unless that
     * exact state arrives within five seconds, for example 6 for /clip.
     */
    private void play(String path, int state) throws Exception {
        player.setPlayerPageUrl(url("/page"), "Clip");
        intercept(url(path), "*/*");
        assertTrue(runUntil(() -> state(player) == state));
    }

    /**
     * ImageView keeps the id given to setImageResource in its private mResource, which tells the
     * tests which icon is set.
     */
    private static int icon(View view) {
        return ReflectionHelpers.getField(view, "mResource");
    }

    private static void tap(View view) {
        // A lone ACTION_UP at (1, 1) counts as a tap, since the surface container's listener acts
        // on the up event.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void getViewFillsItsParentWithTheLayout() {
        ViewGroup.LayoutParams params = VideoPlayer.getView(activity).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
    }

    @Test
    public void pageUrlPlaysTheVideoThePageAsksFor() throws Exception {
        player.setPlayerPageUrl(url("/page"), "Clip");
        assertEquals(VISIBLE, player.findViewById(R.id.loading_box).getVisibility());
        assertEquals(url("/page"), shadowOf(web()).getLastLoadedUrl());

        // Offering a video resource returns an empty response, blanks the WebView, sets the title
        // and hides the loading box; playing follows later, hence runUntil.
        assertEquals(-1, intercept(url("/live"), "*/*").getData().read());
        assertEquals("about:blank", shadowOf(web()).getLastLoadedUrl());
        assertEquals("Clip", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(GONE, player.findViewById(R.id.loading_box).getVisibility());
        assertTrue(runUntil(() -> state(player) == VideoPlayer.CURRENT_STATE_PLAYING));
    }

    @Test
    public void requestRules() throws Exception {
        assertEquals(-1, intercept(url("/page"), "*/*", "text/css").getData().read());
        assertNull(intercept(url("/page"), "text/html"));
        assertEquals('<', intercept(url("/page"), "*/*").getData().read());
        WebViewClient client = shadowOf(web()).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(), request("intent://x", "GET", Map.of())));
        assertFalse(client.shouldOverrideUrlLoading(web(), request(url("/page"), "GET", Map.of())));
        assertTrue(client.shouldOverrideUrlLoading(web(), "intent://x"));
        assertNull(client.shouldInterceptRequest(web(), request(url("/page"), "POST", Map.of("Accept", "*/*"))));
        // With the server gone the fetch fails, and the client returns null rather than throwing.
        server.stop(0);
        assertNull(intercept(url("/page"), "*/*"));
    }

    @Test
    public void coverLoadsFollowsIntoFullscreenAndClears() throws Exception {
        player.loadCoverImage(url("/cover.png"));
        ImageView cover = player.findViewById(R.id.thumbImage);
        assertTrue(runUntil(() -> cover.getDrawable() != null));
        player.full(activity);
        // The fullscreen copy gets the cover without another loadCoverImage call, and an empty URL
        // afterwards clears it at once.
        ImageView fullCover = player.getVideoPlayer().findViewById(R.id.thumbImage);
        assertTrue(runUntil(() -> fullCover.getDrawable() != null));
        player.back();
        player.loadCoverImage("");
        assertNull(cover.getDrawable());
    }

    @Test
    public void speedMenuSetsTheSpeedAndMarksTheItem() {
        player.findViewById(R.id.kz_bs).performClick();
        ViewGroup items = player.findViewById(R.id.kz_bs_item);
        assertEquals(VISIBLE, player.findViewById(R.id.kz_box).getVisibility());
        // Item 2 comes before item 0, so the test also shows the earlier mark turning back to
        // white.
        items.getChildAt(2).performClick();
        items.getChildAt(0).performClick();
        assertEquals(0.5f, (float) ReflectionHelpers.getField(player, "mSpeed"), 0);
        assertEquals(Color.parseColor("#FB7299"), ((TextView) items.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) items.getChildAt(2)).getCurrentTextColor());
        player.findViewById(R.id.kz_box_bg).performClick();
        assertEquals(GONE, player.findViewById(R.id.kz_box).getVisibility());
    }

    @Test
    public void ratioMenuSetsTheShowTypeAndLeavingFullscreenFitsAgain() {
        player.findViewById(R.id.fullscreen).performClick();
        // The click creates the fullscreen copy, so its kz_sf_item menu is read from
        // getVideoPlayer().
        ViewGroup items = player.getVideoPlayer().findViewById(R.id.kz_sf_item);
        int[] types = {0, 1, 2, -4, 4};
        for (int i = 0; i < types.length; i++) {
            items.getChildAt(i).performClick();
            assertEquals(types[i], GSYVideoType.getShowType());
        }
        player.back();
        // Leaving fullscreen resets the static show type to 0, which spares later tests the last
        // choice.
        assertEquals(0, GSYVideoType.getShowType());
    }

    @Test
    public void fullscreenPlaysOnOverTheContentAndBackReturns() throws Exception {
        play("/live", VideoPlayer.CURRENT_STATE_PLAYING);
        player.findViewById(R.id.fullscreen).performClick();
        VideoPlayer full = player.getVideoPlayer();
        // Fullscreen is a separate player that takes over the playing state; back() is true while
        // leaving it and false once there is none to leave.
        assertNotSame(player, full);
        assertEquals(VideoPlayer.CURRENT_STATE_PLAYING, state(full));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        for (int id : new int[] {R.id.kz_bs, R.id.kz_sf, R.id.back}) {
            assertEquals(VISIBLE, full.findViewById(id).getVisibility());
        }
        assertTrue(player.back());
        assertSame(player, player.getVideoPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(VideoPlayer.CURRENT_STATE_PLAYING, state(player));
        assertFalse(player.back());
    }

    @Test
    public void barStartPausesAndPlaysOn() throws Exception {
        play("/live", VideoPlayer.CURRENT_STATE_PLAYING);
        ImageView barStart = player.findViewById(R.id.bar_start);
        assertEquals(R.drawable.player_pause, icon(barStart));
        // While playing, the start button is hidden; each bar_start click flips between pause and
        // play, swapping its icon and showing the start button while paused.
        assertNotEquals(VISIBLE, player.getStartButton().getVisibility());
        barStart.performClick();
        assertEquals(VideoPlayer.CURRENT_STATE_PAUSE, state(player));
        assertEquals(R.drawable.player_start, icon(barStart));
        assertEquals(VISIBLE, player.getStartButton().getVisibility());
        barStart.performClick();
        assertEquals(VideoPlayer.CURRENT_STATE_PLAYING, state(player));
        assertEquals(R.drawable.player_pause, icon(barStart));
    }

    @Test
    public void endShowsReloadAndAMissingVideoShowsTheError() throws Exception {
        // /clip ends after its three bytes, giving auto complete with the reload icon; the same
        // player then gets /missing, whose 404 gives the error state.
        play("/clip", VideoPlayer.CURRENT_STATE_AUTO_COMPLETE);
        assertEquals(R.drawable.reload, icon(player.getStartButton()));
        assertEquals(VISIBLE, player.getStartButton().getVisibility());
        play("/missing", VideoPlayer.CURRENT_STATE_ERROR);
        assertEquals(R.drawable.player_start, icon(player.findViewById(R.id.bar_start)));
        assertEquals(VISIBLE, player.getStartButton().getVisibility());
    }

    @Test
    public void tapShowsOrHidesTheBarsAndOnlyTheLockWhenLocked() throws Exception {
        play("/live", VideoPlayer.CURRENT_STATE_PLAYING);
        View bottom = player.findViewById(R.id.layout_bottom);
        // During playback the bars start hidden and each tap flips them.
        assertEquals(INVISIBLE, bottom.getVisibility());
        tap(player.findViewById(R.id.surface_container));
        assertEquals(VISIBLE, bottom.getVisibility());
        tap(player.findViewById(R.id.surface_container));
        assertEquals(INVISIBLE, bottom.getVisibility());

        player.full(activity);
        VideoPlayer full = player.getVideoPlayer();
        full.findViewById(R.id.lock_screen).performClick();
        tap(full.findViewById(R.id.surface_container));
        assertEquals(VISIBLE, full.findViewById(R.id.lock_screen).getVisibility());
        assertEquals(INVISIBLE, full.findViewById(R.id.layout_bottom).getVisibility());
    }

    @Test
    public void smallVideoIsASizedCopyWithoutStartButton() throws Exception {
        play("/live", VideoPlayer.CURRENT_STATE_PLAYING);
        // showSmallVideo returns the base type; the copy goes into the activity's content at 320
        // by 180.
        VideoPlayer small = (VideoPlayer) player.showSmallVideo(new Point(320, 180), false, false);
        assertSame(content, small.getParent());
        assertEquals(320, small.getLayoutParams().width);
        assertNull(small.getStartButton());
        assertEquals(GONE, small.findViewById(R.id.start).getVisibility());
        // No assertion follows: the tap and the bar_start click must only run without throwing
        // while the start button is null.
        tap(small.findViewById(R.id.surface_container));
        small.findViewById(R.id.bar_start).performClick();
    }

    @Test
    public void pictureUpdateHidesTheCover() {
        assertEquals(VISIBLE, player.findViewById(R.id.thumb).getVisibility());
        // A picture update hides the cover even when the surface is null.
        player.onSurfaceUpdated(null);
        assertEquals(INVISIBLE, player.findViewById(R.id.thumb).getVisibility());
    }
}
