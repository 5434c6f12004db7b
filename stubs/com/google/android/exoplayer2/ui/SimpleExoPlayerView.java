// Stands in for ExoPlayer's pre-2.12 SimpleExoPlayerView (com.google.android.exoplayer2.ui): the served PlayerView under its old name.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public final class SimpleExoPlayerView extends PlayerView {

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
