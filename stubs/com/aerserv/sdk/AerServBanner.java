// Stand-in for the AerServ banner view: an empty view whose ad load never fills.
package com.aerserv.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AerServBanner extends FrameLayout {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        config.load();
    }

    public void pause() {
    }

    public void play() {
    }

    public void kill() {
        config.killed = true;
    }
}
