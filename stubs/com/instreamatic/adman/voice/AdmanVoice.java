// Stand-in for the Instreamatic Adman voice module: there is no microphone here, so it listens to nothing.
package com.instreamatic.adman.voice;

import android.content.Context;

public class AdmanVoice {
    public AdmanVoice(Context context) {
    }
}
