// Stands in for the YouTube Android Player API's YouTubePlayerSupportFragment: a plain view whose player reports its state and plays nothing.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * The developer key is ignored and success is always reported on the main looper, unlike the
     * YouTube API, which checks the key with the YouTube service and can report failure.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubePlayer player = new SilentPlayer();
        handler.post(() -> listener.onInitializationSuccess(this, player, false));
    }

    /** Keeps a position that runs while playing; nothing is drawn or heard, so styles and fullscreen change nothing. */
    private final class SilentPlayer implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private int positionMillis;
        private long playingSince = -1;

        @Override
        public int getCurrentTimeMillis() {
            return positionMillis + (playingSince < 0 ? 0 : (int) (SystemClock.elapsedRealtime() - playingSince));
        }

        @Override
        public void play() {
            if (playingSince >= 0) return;
            playingSince = SystemClock.elapsedRealtime();
            handler.post(() -> { if (playbackListener != null) playbackListener.onPlaying(); });
        }

        @Override
        public void pause() {
            if (playingSince < 0) return;
            positionMillis = getCurrentTimeMillis();
            playingSince = -1;
            handler.post(() -> { if (playbackListener != null) playbackListener.onPaused(); });
        }

        @Override
        public void seekToMillis(int millis) {
            positionMillis = millis;
            if (playingSince >= 0) playingSince = SystemClock.elapsedRealtime();
            handler.post(() -> { if (playbackListener != null) playbackListener.onSeekTo(millis); });
        }

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        /**
         * The listener is dropped, so onFullscreen is never called.
         */
        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setManageAudioFocus(boolean manageAudioFocus) {
        }

        /**
         * No video is fetched: loading, loaded and started are reported at once in one posted
         * task, followed by play.
         */
        @Override
        public void loadVideo(String videoId) {
            positionMillis = 0;
            playingSince = -1;
            handler.post(() -> {
                if (stateListener != null) {
                    stateListener.onLoading();
                    stateListener.onLoaded(videoId);
                    stateListener.onVideoStarted();
                }
                play();
            });
        }

        @Override
        public void release() {
            handler.removeCallbacksAndMessages(null);
            stateListener = null;
            playbackListener = null;
            playingSince = -1;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }
    }
}
