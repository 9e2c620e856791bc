/*
 * Callbacks that MediaPlayerWrapper fires for preparation (and resume), errors, completion and
 * pause.
 */
package app.audio;

public interface PlaybackListener {

    void onPrepared();

    void onError();

    void onCompleted();

    void onPaused();
}
