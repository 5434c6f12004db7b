package com.garmefen.play.ads.interstitial;

import com.instreamatic.adman.view.IAdmanViewBundleFactory;

/**
 * View bundle factory of the voice interstitial's ad view.
 */
public class DemoVoiceAdmanViewBindFactory implements IAdmanViewBundleFactory {
}
