/*
 * Customises the ad SDK's default Activity-bound view by swapping in its own bundle factory,
 * keeping all other view behaviour from DefaultAdmanView.
 */
package com.garmefen.play.ads.interstitial;

import android.app.Activity;

import com.instreamatic.adman.view.IAdmanViewBundleFactory;
import com.instreamatic.adman.view.generic.DefaultAdmanView;

public class DemoVoiceAdmanView extends DefaultAdmanView {
    /**
     * Created once per view instance.
     */
    private IAdmanViewBundleFactory factory = new DemoVoiceAdmanViewBindFactory();

    public DemoVoiceAdmanView(Activity activity) {
        super(activity);
    }

    @Override
    public IAdmanViewBundleFactory factory() {
        // Returns that same factory instance on every call.
        return factory;
    }
}
