/*
 * Puts a VideoPlayer into a Robolectric activity and gives it the page URL from the system
 * properties. It then fetches that page itself and sends each double-quoted src value, resolved
 * against the page URL, to the player's WebViewClient as a GET request. The main looper is then
 * drained. The private fields mUrl and mCurrentState, read by reflection, show whether a video was
 * found and how far it got.
 */
package com.xc.player.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.xc.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The example: the player on an app's screen plays the video of the page -Dpage with the title -Dtitle.
 * Robolectric's WebView loads nothing, so this asks the player's WebViewClient for each src="..." of the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    /**
     * Indexed by mCurrentState: the names sit at the player's state values 0, 1, 2, 5, 6 and 7, so
     * 3 and 4 have none and -1 would throw.
     */
    static final String[] STATES = {"normal", "preparing", "playing", "", "", "paused", "ended", "error"};

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayer player = VideoPlayer.getView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(player);
        URL page = new URL(System.getProperty("page"));
        player.setPlayerPageUrl(page.toString(), System.getProperty("title"));

        WebView web = player.findViewById(R.id.web);
        String html = new String(page.openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher src = Pattern.compile("src=\"([^\"]*)\"").matcher(html);
        while (src.find()) {
            WebResourceRequest request =
                    request(new URL(page, src.group(1)).toString(), "GET", Map.of("Accept", "*/*"));
            // One new thread per request, joined before the next, keeps the calls in order and off
            // the main thread, as in WebView.
            Thread browser = new Thread(() -> shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request));
            browser.start();
            browser.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (ReflectionHelpers.getField(player, "mUrl") == null) {
            System.out.println("No video found in " + page);
            return;
        }
        // If five seconds pass first, the false result is ignored and the state reached so far is
        // printed.
        runUntil(() -> state(player) >= 2);
        System.out.println("Video: " + ReflectionHelpers.getField(player, "mUrl"));
        System.out.println("Title: " + ((TextView) player.findViewById(R.id.title)).getText());
        System.out.println("State: " + STATES[state(player)]);
    }

    static int state(VideoPlayer player) {
        return ReflectionHelpers.getField(player, "mCurrentState");
    }

    /** Runs the main looper until done, five seconds at the most. */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 200 sleeps of 25 ms make the five seconds, with the time spent idling not counted.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    static WebResourceRequest request(String url, String method, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return method;
            }

            public Map<String, String> getRequestHeaders() {
                // A fresh copy on each call, so a client can edit the headers even when the caller
                // passed an immutable Map.of.
                return new HashMap<>(headers);
            }
        };
    }
}
