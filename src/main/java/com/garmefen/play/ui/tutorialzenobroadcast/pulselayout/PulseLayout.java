/*
 * Implementations attach themselves to a target view within an activity and hand back a
 * PulseController.
 */
package com.garmefen.play.ui.tutorialzenobroadcast.pulselayout;

import android.app.Activity;
import android.view.View;

public interface PulseLayout {

    PulseController attachTo(Activity activity, View target);

    PulseController getPulseController();
}
