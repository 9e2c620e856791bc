/*
 * Keeps one process-wide player front end: a holder class creates the AudioPlayer, which builds a
 * single MediaPlayerWrapper on first use with a listener whose callbacks do nothing.
 * playSavedAudio reads an on/off flag and a source string from preferences and passes the source
 * to play. pause, resume, isPlaying and release act only once the wrapper exists, so calling them
 * first does nothing.
 */
package app.audio;

import android.util.Log;

import app.util.PrefUtil;
import app.util.StringUtils;

import com.example.paint.App;

public class AudioPlayer {
    public MediaPlayerWrapper player;

    public AudioPlayer() {}

    /**
     * The holder's static field is initialized when the holder class is first loaded, so the
     * instance is created on the first call here.
     */
    public static AudioPlayer getInstance() {
        return AudioPlayerHolder.instance;
    }

    public static class AudioPlayerHolder {
        public static AudioPlayer instance = new AudioPlayer();
    }

    /**
     * Later calls return the same wrapper; release does not clear this field, so a later play
     * reuses the wrapper, whose reset then builds a fresh MediaPlayer.
     */
    public final MediaPlayerWrapper getPlayer() {
        if (player == null) {
            player = new MediaPlayerWrapper(new PlaybackListener() {
                @Override
                public void onPrepared() {

                }

                @Override
                public void onError() {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onPaused() {

                }
            });
        }
        return player;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Returns at once while App reports background; otherwise it plays only when the flag is true
     * and the stored string is non-empty, and it logs the source whenever the flag is true, even
     * if nothing was played.
     */
    public void playSavedAudio() {
        if (App.getInstance().isBackground()) {
            return;
        }
        boolean audioOpen = PrefUtil.get(App.getInstance(), "_tag_audio_key_", false);
        if (audioOpen) {
            String audioUrl = PrefUtil.get(App.getInstance(), "_tag_audio_src_", null);
            if (!StringUtils.isEmpty(audioUrl)) {
                AudioPlayer.getInstance().play(audioUrl);
            }
            Log.e("------------", "start play-->" + audioUrl);
        } else {
            Log.e("-----------", "audio key close");
        }

    }

    public void play(String soundId) {
        getPlayer().play(App.getInstance(), soundId);
    }

    public void release() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Resuming goes through the wrapper's start, which reports onPrepared rather than a separate
     * resumed callback.
     */
    public void resume() {
        if (player != null) {
            player.start();
        }
    }

}
