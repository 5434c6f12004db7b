// Stands in for ShapeRippleLibrary's Image shape (com.rodolfonavalon.shaperipplelibrary.model): a drawable resource as the ripple shape.
package com.rodolfonavalon.shaperipplelibrary.model;

public class Image extends BaseShape {
    private final int drawableRes;

    public Image(int drawableRes) {
        this.drawableRes = drawableRes;
    }
}
