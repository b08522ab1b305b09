package tv.danmaku.ijk.media.exo2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for GSYVideoPlayer's Exo2 engine (not served). A decoder is a device, so this one only fetches the
 * stream, reads it on while playing and tells the player, on the main thread, of prepared, error and end.
 */
public class Exo2PlayerManager {

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile GSYBaseVideoPlayer player;
    private volatile InputStream body;
    private boolean playing;
    private volatile boolean released;

    public void setListener(GSYBaseVideoPlayer player) {
        this.player = player;
    }

    public void prepare(String url, Map<String, String> headers) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (headers != null) {
                    headers.forEach(conn::setRequestProperty);
                }
                if (conn.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                body = conn.getInputStream();
                tell(() -> player.startAfterPrepared());
                byte[] buffer = new byte[8192];
                while (true) {
                    synchronized (this) {
                        while (!playing && !released) {
                            wait();
                        }
                    }
                    if (released || body.read(buffer) < 0) {
                        break;
                    }
                }
                tell(() -> player.onAutoCompletion());
            } catch (IOException | InterruptedException e) {
                // Any failure is reported only as MEDIA_ERROR_IO with extra 0, whether it is an
                // HTTP status of 400 or above, a broken read or an interrupt, whereas ExoPlayer
                // tells its kinds of error apart.
                tell(() -> player.onError(MediaPlayer.MEDIA_ERROR_IO, 0));
            }
        }).start();
    }

    private void tell(Runnable call) {
        main.post(() -> {
            if (!released) {
                call.run();
            }
        });
    }

    public synchronized void start() {
        playing = true;
        notifyAll();
    }

    public synchronized void pause() {
        playing = false;
    }

    public synchronized void release() {
        released = true;
        notifyAll();
        try {
            if (body != null) {
                body.close();
            }
        } catch (IOException ignored) {
            // released all the same
        }
    }
}
