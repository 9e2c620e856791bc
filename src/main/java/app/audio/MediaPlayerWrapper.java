/*
 * Wraps one Android MediaPlayer and reports its life cycle through a PlaybackListener. play resets
 * the player, attaches error, completion and prepared handlers, picks a data source from the form
 * of the path and prepares asynchronously. The prepared handler is what starts playback, so sound
 * begins only after preparation finishes. release drops both the listener and the player, and a
 * later play builds a new player through reset.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.example.paint.R;

import java.io.FileInputStream;
import java.io.IOException;

public class MediaPlayerWrapper {
    public MediaPlayer mediaPlayer = null;

    public PlaybackListener listener = null;

    public MediaPlayerWrapper(PlaybackListener listener) {
        this.listener = listener;
        // Creating the MediaPlayer here means mediaPlayer is non-null from construction until
        // release.
        this.reset();
    }

    /**
     * Null and empty paths report onError and return before the player is touched.
     */
    public void play(Context context, String audioPath) {
        if (audioPath == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        if (audioPath.equals("")) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        // Resetting returns the player to the idle state that setDataSource needs; without it a
        // second play on an already prepared player would throw IllegalStateException.
        reset();
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (listener != null) {
                    listener.onError();
                }
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener.
                return false;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        // With looping on, the track repeats at its natural end instead of firing onCompletion,
        // until it is paused or reset.
        mediaPlayer.setLooping(true);
        try {
            // The lowercase check also matches HTTPS and mixed-case schemes; a _free_ prefix
            // selects the bundled raw resource whatever follows it, and anything else is opened as
            // a local file path.
            if (audioPath.toLowerCase().startsWith("http")) {
                // remote audio is played through the caching proxy
                mediaPlayer.setDataSource(CacheManager.getCache(context).getProxyUrl(audioPath));
            } else if (audioPath.startsWith("_free_")) {
                Uri resource = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.meditation_free_sound);
                mediaPlayer.setDataSource(context, resource);
            } else {
                // Closing the stream after setDataSource returns is allowed; the player does not
                // need the caller's descriptor to stay open.
                try (FileInputStream fi = new FileInputStream(audioPath)) {
                    mediaPlayer.setDataSource(fi.getFD());
                }
            }

            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (listener != null) {
                listener.onPaused();
            }
        }
    }

    public void release() {
        listener = null;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public final void reset() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * Reports onPrepared as the resume signal; if the player is in a state where start is illegal,
     * the exception is printed and no callback fires.
     */
    public void start() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
