/*
 * Moves a view's size and left and top margins from the values captured at construction toward
 * targets set later, by a fraction t. Each target setter also stores the difference from the
 * original, which updateScale and updatePosition multiply by t. Both write into the view's own
 * layout params and set them back on the view. The view's layout params must be
 * MarginLayoutParams, and it should already be laid out, since getWidth and getHeight return 0
 * before layout.
 */
package com.garmefen.play.ui.player;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Class for resizing and moving a view.
 */
public class ResizeAndMoveTransformer {

    private final static String TAG = ResizeAndMoveTransformer.class.getSimpleName();

    private final View view;
    /**
     * The view's own params object, changed in place and set again so the view lays itself out
     * anew.
     */
    private final ViewGroup.MarginLayoutParams layoutParams;

    private int originalWidth;
    private int originalHeight;

    /**
     * Target minus original size, updated only when a setter is given a value that differs from
     * the original.
     */
    private float widthScale;
    private float heightScale;

    private int originalMarginLeft;
    private int originalMarginTop;

    private float leftScale;
    private float topScale;

    private int targetWidth;
    private int targetHeight;

    private int targetMarginLeft;
    private int targetMarginTop;


    public ResizeAndMoveTransformer(View view) {
        this.view = view;
        layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        originalWidth = view.getWidth();
        originalHeight = view.getHeight();
        originalMarginLeft = layoutParams.leftMargin;
        originalMarginTop = layoutParams.topMargin;
        // Targets start equal to the originals, so the update methods change nothing until a
        // setter is called.
        targetWidth = originalWidth;
        targetHeight = originalHeight;
        targetMarginLeft = originalMarginLeft;
        targetMarginTop = originalMarginTop;

        Log.d(TAG, "originalLeft=" + originalMarginLeft + " originalTop=" + originalMarginTop);
    }

    public void updateScale(float t) {

        if (originalWidth != targetWidth) {
            // Original 200, target 400, scale 200 and t 0.5 give a width of 300.
            layoutParams.width = getNewValue(originalWidth, targetWidth, t, widthScale);
        } else {
            layoutParams.width = originalWidth;
        }

        if (originalHeight != targetHeight) {
            layoutParams.height = getNewValue(originalHeight, targetHeight, t, heightScale);
        } else {
            layoutParams.height = originalHeight;
        }

        view.setLayoutParams(layoutParams);
    }

    public void updatePosition(float t) {

        if (originalMarginLeft != targetMarginLeft) {
            // Margins are not clamped: original 0, target 100 and t 1.5 give 150.
            layoutParams.leftMargin = (int) (originalMarginLeft + leftScale * t);
        }

        if (originalMarginTop != targetMarginTop) {
            layoutParams.topMargin = (int) (originalMarginTop + topScale * t);
        }

        view.setLayoutParams(layoutParams);
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public int getTargetMarginTop() {
        return targetMarginTop;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
        if (targetWidth != originalWidth) {
            widthScale = targetWidth - originalWidth;
        }
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
        if (targetHeight != originalHeight) {
            heightScale = targetHeight - originalHeight;
        }
    }

    public void setTargetMarginLeft(int targetMarginLeft) {
        this.targetMarginLeft = targetMarginLeft;
        if (targetMarginLeft != originalMarginLeft) {
            leftScale = targetMarginLeft - originalMarginLeft;
        }
    }

    public void setTargetMarginTop(int targetMarginTop) {
        this.targetMarginTop = targetMarginTop;
        if (targetMarginTop != originalMarginTop) {
            topScale = targetMarginTop - originalMarginTop;
        }
    }

    /**
     * Interpolates linearly, truncating toward zero, and then clamps the result between the
     * original and the target. Shrinking from 400 to 200 with s = -200 and t = 1.2 gives 160,
     * which is clamped to 200.
     */
    private int getNewValue(int originalValue, int targetValue, float t, float s) {

        int newValue = (int) (originalValue + t * s);

        if (originalValue < targetValue) {

            newValue = newValue < originalValue ? originalValue : newValue;

            return newValue > targetValue ? targetValue : newValue;

        } else {

            newValue = newValue < targetValue ? targetValue : newValue;

            return newValue > originalValue ? originalValue : newValue;
        }
    }
}
