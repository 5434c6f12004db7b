// Launcher's AudioTrack for Robolectric, not part of the app: a device's audio output plays in real time, while
// Robolectric's AudioTrack reports every written frame as played at once. Here the playback head is the smaller of the
// frames written and the frames that real time allows while playing (since play; kept over a pause; waiting while all
// written frames are played; reset on flush), and a write takes only what fits in the track's buffer beside the frames
// not played yet.
// Applied to the launcher and the tests by src/test/resources/robolectric.properties.
package com.garmefen.play.launcher;

import android.media.AudioTrack;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;

    /** Frames played before playingSince. */
    private long playedFrames;
    /** When the track last started playing (System.nanoTime), or -1 while it does not play. */
    private long playingSince = -1;

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        long playing = playingSince < 0 ? 0 : (System.nanoTime() - playingSince) * track.getSampleRate() / 1_000_000_000L;
        int written = super.getPlaybackHeadPosition();
        if (playedFrames + playing > written && playingSince >= 0) {
            // played all that was written: the head waits there for the next write
            playedFrames = written;
            playingSince = System.nanoTime();
        }
        return (int) Math.min(written, playedFrames + playing);
    }

    @Override
    @Implementation
    protected int native_write_native_bytes(ByteBuffer buffer, int offset, int size, int format, boolean isBlocking) {
        // isBlocking is ignored here: the write returns after only what fits, while Android's
        // blocking write waits until all of it is written.
        long free = track.getBufferSizeInFrames() - (super.getPlaybackHeadPosition() - getPlaybackHeadPosition());
        int fits = (int) Math.min(size, Math.max(0, free) * track.getFormat().getFrameSizeInBytes());
        return super.native_write_native_bytes(buffer, offset, fits, format, isBlocking);
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        if (playingSince < 0) {
            playingSince = System.nanoTime();
        }
    }

    /** AudioTrack.pause() hands on to its native part: the head stays where it is while paused. */
    @Implementation
    protected void native_pause() {
        playedFrames = getPlaybackHeadPosition();
        playingSince = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        playedFrames = 0;
        if (playingSince >= 0) {
            playingSince = System.nanoTime();
        }
    }
}
