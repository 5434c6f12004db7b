/*
 * Lets a RelativeLayout draw pulse rings around another view, which may lie elsewhere on screen.
 * attachTo records the target, creates a PulseController for this layout on the first call and
 * starts it. On every frame, dispatchDraw maps the target's screen position into this layout's
 * coordinates and has the controller draw the rings before the children, so the children are
 * painted over them.
 */
package com.garmefen.play.ui.tutorialzenobroadcast.pulselayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that draws pulses around a target view, which may lie outside it (e.g. a button
 * of the activity under a dialog); the target's place is taken from the screen on every frame.
 */
public class PulsingRelativeLayout extends RelativeLayout implements PulseLayout {

    /**
     * Null until the first attachTo, then kept and reused by later calls.
     */
    private PulseController pulseController;
    private View target;

    public PulsingRelativeLayout(Context context) {
        super(context);
    }

    public PulsingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PulseController attachTo(Activity activity, View target) {
        this.target = target;
        // Reusing the controller keeps settings chained on it by earlier calls.
        if (pulseController == null) pulseController = new PulseController(this);
        pulseController.start();
        return pulseController;
    }

    @Override
    public PulseController getPulseController() {
        return pulseController;
    }

    public void stop() {
        if (pulseController != null) pulseController.stop();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Before attachTo nothing beyond the children is drawn.
        if (pulseController != null && target != null) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationOnScreen(targetLocation);
            getLocationOnScreen(ownLocation);
            // Subtracting the layout's own screen position converts to its coordinates: a target
            // at screen x 300 with the layout at x 100 gives left 200.
            int left = targetLocation[0] - ownLocation[0];
            int top = targetLocation[1] - ownLocation[1];
            pulseController.draw(canvas, new Rect(left, top, left + target.getWidth(), top + target.getHeight()));
        }
        super.dispatchDraw(canvas);
    }
}
