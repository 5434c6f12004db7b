// Stands in for GlidePalette (com.github.florent37.glidepalette): a Glide listener that makes a palette of the loaded image.
package com.github.florent37.glidepalette;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlidePalette<TranscodeType> extends BitmapPalette implements RequestListener<TranscodeType> {
    public interface Profile {
        int VIBRANT = 0;
        int VIBRANT_DARK = 1;
        int VIBRANT_LIGHT = 2;
    }

    public static GlidePalette<Drawable> with(String url) {
        return new GlidePalette<>();
    }

    /** Profiles pick the swatch for view targets; a callback is given the whole palette. */
    public GlidePalette<TranscodeType> use(int profile) {
        // Drops the profile, unlike GlidePalette, which keeps it for later view targets.
        return this;
    }

    public GlidePalette<TranscodeType> intoCallBack(CallBack callBack) {
        callBacks.add(callBack);
        return this;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<TranscodeType> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(TranscodeType resource, Object model, Target<TranscodeType> target,
                                   DataSource dataSource, boolean isFirstResource) {
        if (resource instanceof BitmapDrawable) {
            start(((BitmapDrawable) resource).getBitmap());
        }
        return false;
    }
}
