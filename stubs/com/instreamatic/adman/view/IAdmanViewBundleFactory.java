// Stand-in for the Instreamatic Adman factory of an ad view's views.
package com.instreamatic.adman.view;

public interface IAdmanViewBundleFactory {
}
