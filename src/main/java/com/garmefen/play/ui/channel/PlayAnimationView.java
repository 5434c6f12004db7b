/*
 * Draws LINES_COUNT vertical bars rising from the bottom edge with random heights, repainted every
 * FRAME_DELAY milliseconds by a handler loop. onMeasure derives bar width and gap from the
 * measured width, and onDraw picks each bar's next height while limiting how far it may jump from
 * the last one. start() begins the repaint loop and stop() ends it, after which the bars are drawn
 * short.
 */
package com.garmefen.play.ui.channel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.garmefen.play.ui.UIResources;

import java.util.Random;

public class PlayAnimationView extends View {

    /**
     * Each constructor sizes lineHeights from this, which works because field initializers run
     * before the constructor body.
     */
    private int LINES_COUNT = 3;
    /**
     * Delay in milliseconds before the first frame and between each later frame.
     */
    private int FRAME_DELAY = 60;

    private Paint linePaint = new Paint();
    private Handler handler = new Handler();
    private float lineWidth;
    private float lineGap;
    /**
     * Last height of each bar in pixels, starting at zero, so the next frame can limit how far a
     * bar moves.
     */
    private float[] lineHeights;
    /**
     * Set by start() and stop(), and read by the frame loop and onDraw.
     */
    private boolean running;
    private Random rand = new Random();

    public PlayAnimationView(Context context) {
        super(context);
        lineHeights = new float[LINES_COUNT];
        init();
    }

    public PlayAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHeights = new float[LINES_COUNT];
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);

        // The gap is a tenth of one slot, and the bars share the rest equally: width 300 gives
        // slot 100 by integer division, gap 10, and bar width (300 - 20) / 3 ≈ 93.33.
        lineGap = measuredWidth / LINES_COUNT;
        lineGap *= 0.1f;
        lineWidth = measuredWidth - (lineGap * (LINES_COUNT - 1));
        lineWidth /= LINES_COUNT;

        // The stroke is as wide as the bar, so a line drawn through the bar's center fills its
        // slot.
        linePaint.setStrokeWidth(lineWidth);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        // Replaces the Paint built by the field initializer and gives it the default bar color.
        linePaint = new Paint();
        linePaint.setColor(UIResources.Companion.getInstance().getColorG());
    }

    public void start() {
        // A second start() while running returns here, so it does not begin another loop.
        if (running) {
            return;
        }

        running = true;
        // The runnable reposts itself while running; a frame still pending from an earlier loop
        // is dropped, so one loop runs.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
                // After stop(), the frame already posted still invalidates once, drawing the
                // stopped pose, and then does not repost.
                if (running) {
                    handler.postDelayed(this, FRAME_DELAY);
                }
            }
        }, FRAME_DELAY);
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < LINES_COUNT; i++) {
            float desiredLineHeight = rand.nextFloat() * getHeight();
            float currentLineHeight = lineHeights[i];

            // Jumps over 34% of the view height are cut to a 25% step: with height 100, current 10
            // and random 80, the gap of 70 exceeds 34, so the bar goes to 35.
            if (Math.abs(desiredLineHeight - currentLineHeight) > getHeight() * 0.34f) {
                if (desiredLineHeight > currentLineHeight) {
                    desiredLineHeight = currentLineHeight + (getHeight() * 0.25f);
                } else {
                    desiredLineHeight = currentLineHeight - (getHeight() * 0.25f);
                }
            }

            lineHeights[i] = desiredLineHeight;
            // When stopped, every bar is drawn at 5% of the height, while the stored height keeps
            // the random value.
            desiredLineHeight = !running ? getHeight() * 0.05f : desiredLineHeight;

            // Bar i starts at i * (lineWidth + lineGap) and is drawn at its center, so with width
            // 93.33 and gap 10, bar 1 sits at x = 150.
            canvas.drawLine((lineWidth * i) + (lineGap * i) + (lineWidth / 2), getHeight(), (lineWidth * i) + (lineGap * i) + (lineWidth / 2),
                    getHeight() - desiredLineHeight, linePaint);
        }
    }

    public void setColor(int color) {
        linePaint.setColor(color);
    }
}
