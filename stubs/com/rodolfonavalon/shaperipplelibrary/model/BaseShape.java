// Stands in for ShapeRippleLibrary's BaseShape (com.rodolfonavalon.shaperipplelibrary.model).
package com.rodolfonavalon.shaperipplelibrary.model;

public abstract class BaseShape {
}
