// Stand-in for the AerServ ad SDK's placement config: every ad load on it ends in AD_FAILED (no fill).
package com.aerserv.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class AerServConfig {
    private final String placement;
    private AerServEventListener listener;
    boolean preload;
    boolean killed;

    public AerServConfig(Context context, String placement) {
        this.placement = placement;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public void setEventListener(AerServEventListener listener) {
        this.listener = listener;
    }

    void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!killed && listener != null) {
                listener.onAerServEvent(AerServEvent.AD_FAILED, Collections.singletonList("No ad for placement " + placement));
            }
        });
    }
}
