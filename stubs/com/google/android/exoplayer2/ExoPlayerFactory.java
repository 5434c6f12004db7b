// Stands in for ExoPlayer's pre-2.12 ExoPlayerFactory (com.google.android.exoplayer2): builds a served SimpleExoPlayer
// that, as the old library did, may be called from any thread (2.14 throws when called off its own thread).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }
}
