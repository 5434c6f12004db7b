// Stands in for GlidePalette's BitmapPalette (com.github.florent37.glidepalette): hands a bitmap to androidx.palette.
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.List;

public class BitmapPalette {
    public interface CallBack {
        void onPaletteLoaded(Palette palette);
    }

    protected final List<CallBack> callBacks = new ArrayList<>();

    protected void start(Bitmap bitmap) {
        Palette.from(bitmap).generate(palette -> {
            for (CallBack callBack : callBacks) {
                callBack.onPaletteLoaded(palette);
            }
        });
    }
}
