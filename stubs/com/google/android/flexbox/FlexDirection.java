// Stands in for flexbox-layout's FlexDirection constants (com.google.android.flexbox).
package com.google.android.flexbox;

public interface FlexDirection {
    int ROW = 0;
}
