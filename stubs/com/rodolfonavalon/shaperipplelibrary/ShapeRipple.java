// Stands in for ShapeRippleLibrary's ShapeRipple (com.rodolfonavalon.shaperipplelibrary): a plain view that keeps its shape.
package com.rodolfonavalon.shaperipplelibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rodolfonavalon.shaperipplelibrary.model.BaseShape;

public class ShapeRipple extends View {
    private BaseShape rippleShape;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; nothing is drawn or animated.
     */
    public void setRippleShape(BaseShape shape) {
        rippleShape = shape;
    }
}
