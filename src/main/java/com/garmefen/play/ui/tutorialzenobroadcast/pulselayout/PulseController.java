/*
 * Animates outline rings around a target rectangle for a hosting view. start posts to the view's
 * queue, cancels any earlier run and drives a linear ValueAnimator from 0 to durationMs whose only
 * job is to invalidate the view each frame. The host's drawing then calls draw, which turns the
 * animator's current value, the elapsed milliseconds, into the set of rings alive at that moment.
 * The setters only change fields read by start and draw, so most changes show on the next frame;
 * durationMs is read once, when start's posted block runs. After stop, draw paints nothing.
 */
package com.garmefen.play.ui.tutorialzenobroadcast.pulselayout;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Runs the pulses of a PulseLayout: every respawn interval a new ring starts at the target's outline
 * and grows to the max scale while fading out over its life span, until the duration ends or stop is called.
 */
public class PulseController {

    /**
     * The view whose invalidate drives each redraw and whose message queue start posts to.
     */
    private final View layout;
    /**
     * Set by start and cleared by stop; once a run ends on its own it stays set but isRunning
     * turns false, so draw paints nothing.
     */
    private ValueAnimator animator;
    private boolean circlePathOverride;
    private int pulsingColor = 0xFFFFFFFF;
    private int pulsingStrokeWidth = 10;
    /**
     * A ring's size at the end of its life relative to the target: 1.5 makes it half again as wide
     * and tall.
     */
    private float pulseMaxScale = 1.5f;
    private int durationMs = 10000;
    /**
     * With a 1000 ms life and a new ring every 500 ms, at most two rings are visible at once.
     */
    private int pulseLifeSpanMs = 1000;
    private int respawnRateMs = 500;
    /**
     * Both map a ring's age fraction; the linear defaults fade and grow it evenly.
     */
    private Interpolator alphaInterpolator = new LinearInterpolator();
    private Interpolator scaleInterpolator = new LinearInterpolator();
    /**
     * Shared by all rings, so draw sets its width, colour and alpha again before painting.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    PulseController(View layout) {
        this.layout = layout;
        // Rings are outlines, not filled shapes.
        paint.setStyle(Paint.Style.STROKE);
    }

    public PulseController setCirclePathOverride(boolean circlePathOverride) {
        this.circlePathOverride = circlePathOverride;
        return this;
    }

    public PulseController setPulsingColor(int pulsingColor) {
        this.pulsingColor = pulsingColor;
        return this;
    }

    public PulseController setPulsingStrokeWidth(int pulsingStrokeWidth) {
        this.pulsingStrokeWidth = pulsingStrokeWidth;
        return this;
    }

    public PulseController setPulseMaxScale(float pulseMaxScale) {
        this.pulseMaxScale = pulseMaxScale;
        return this;
    }

    public PulseController setDurationMs(int durationMs) {
        this.durationMs = durationMs;
        return this;
    }

    public PulseController setPulseLifeSpanMs(int pulseLifeSpanMs) {
        this.pulseLifeSpanMs = pulseLifeSpanMs;
        return this;
    }

    public PulseController setRespawnRateMs(int respawnRateMs) {
        this.respawnRateMs = respawnRateMs;
        return this;
    }

    public PulseController setAlphaInterpolator(Interpolator alphaInterpolator) {
        this.alphaInterpolator = alphaInterpolator;
        return this;
    }

    public PulseController setScaleInterpolator(Interpolator scaleInterpolator) {
        this.scaleInterpolator = scaleInterpolator;
        return this;
    }

    /**
     * Starts on the next frame, so the setters chained after attachTo apply from the first pulse.
     */
    void start() {
        layout.post(() -> {
            // Cancelling first means a second start restarts the run from zero instead of leaving
            // an older animator still invalidating.
            stop();
            // The animated value is the elapsed time in milliseconds, which draw reads directly.
            animator = ValueAnimator.ofInt(0, durationMs);
            animator.setDuration(durationMs);
            // ValueAnimator's default interpolator is not linear, and without this one the value
            // would drift from the real elapsed time.
            animator.setInterpolator(new LinearInterpolator());
            // The animator only triggers redraws; the rings themselves are worked out in draw.
            animator.addUpdateListener(animation -> layout.invalidate());
            animator.start();
        });
    }

    void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            // One more redraw, which paints no rings because animator is now null, clears those on
            // screen.
            layout.invalidate();
        }
    }

    /**
     * Draws the living pulses around the target, given in the layout's coordinates.
     */
    void draw(Canvas canvas, Rect target) {
        // No run, or a run that has ended: nothing is drawn.
        if (animator == null || !animator.isRunning()) return;
        int elapsed = (Integer) animator.getAnimatedValue();
        paint.setStrokeWidth(pulsingStrokeWidth);
        // born starts at the latest multiple of respawnRateMs not after elapsed and steps back
        // while that ring is younger than its life span; respawnRateMs must be positive, as zero
        // throws on the modulo. For elapsed 1200 with the defaults, born is 1000 (age 200), then
        // 500 (age 700); 0 is left out because its age 1200 has reached 1000.
        for (int born = elapsed - elapsed % respawnRateMs; born >= 0 && elapsed - born < pulseLifeSpanMs; born -= respawnRateMs) {
            // Runs from 0 at a ring's birth toward 1 at the end of its life.
            float fraction = (elapsed - born) / (float) pulseLifeSpanMs;
            // Grows from 1 to pulseMaxScale; with the defaults at fraction 0.7 it is 1 + 0.5 × 0.7
            // = 1.35.
            float scale = 1f + (pulseMaxScale - 1f) * scaleInterpolator.getInterpolation(fraction);
            // Set before the alpha because setColor also replaces the alpha.
            paint.setColor(pulsingColor);
            // Fades from 255 at birth; with the linear default at fraction 0.7 it is 255 × 0.3 =
            // 76.5, cut to 76.
            paint.setAlpha((int) (255 * (1f - alphaInterpolator.getInterpolation(fraction))));
            // Half sizes of the scaled target, so each ring stays centred on the target's centre.
            float halfWidth = target.width() * scale / 2f;
            float halfHeight = target.height() * scale / 2f;
            if (circlePathOverride) {
                canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), Math.max(halfWidth, halfHeight), paint);
            } else {
                canvas.drawRect(new RectF(target.exactCenterX() - halfWidth, target.exactCenterY() - halfHeight,
                        target.exactCenterX() + halfWidth, target.exactCenterY() + halfHeight), paint);
            }
        }
    }
}
