// Stand-in for the Instreamatic Adman ad view module: it shows nothing, as no ad fills.
package com.instreamatic.adman.view.generic;

import android.app.Activity;

import com.instreamatic.adman.view.IAdmanViewBundleFactory;

public abstract class DefaultAdmanView {
    public DefaultAdmanView(Activity activity) {
    }

    public abstract IAdmanViewBundleFactory factory();
}
