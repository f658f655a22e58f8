package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2's player: it decodes nothing. prepare reads the media source on a
 * worker thread; an unreadable source ends in onPlayerError, a readable one goes to READY and,
 * while playWhenReady, on to ENDED. Events arrive on the main thread, as ExoPlayer sends them on
 * its application looper.
 */
public class ExoPlayer implements Player {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private MediaSource source;

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Going from READY straight to ENDED skips playback here; ExoPlayer stays READY while it
     * plays, until the media ends.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (playWhenReady && state == STATE_READY) {
            setState(STATE_ENDED);
        }
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        source = mediaSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_BUFFERING);
            }
        });
        new Thread() {
            @Override
            public void run() {
                final IOException error = read(mediaSource);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source != mediaSource) {
                            return;
                        }
                        if (error != null) {
                            state = STATE_IDLE;
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(error));
                            }
                        } else {
                            setState(STATE_READY);
                            if (playWhenReady) {
                                setState(STATE_ENDED);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    private static IOException read(MediaSource mediaSource) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mediaSource.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", mediaSource.dataSourceFactory.getUserAgent());
            if (connection.getResponseCode() / 100 != 2) {
                return new IOException("Response code: " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // nothing is decoded
            }
            in.close();
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    /**
     * Always 0 here; ExoPlayer gives the media's length once known, else C.TIME_UNSET.
     */
    public long getDuration() {
        return 0;
    }

    /**
     * Always 0 here, where ExoPlayer reports the playback position.
     */
    public long getContentPosition() {
        return 0;
    }

    /**
     * Listeners hear no change to IDLE here, unlike ExoPlayer's stop.
     */
    public void stop() {
        source = null;
        state = STATE_IDLE;
    }
}
