// Stand-in for the AerServ interstitial ad: it loads (preloaded on creation) and never fills.
package com.aerserv.sdk;

public class AerServInterstitial {
    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
        if (config.preload) config.load();
    }

    public void show() {
        if (!config.preload) config.load();
    }

    public void kill() {
        config.killed = true;
    }
}
