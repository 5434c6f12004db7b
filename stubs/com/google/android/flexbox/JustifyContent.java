// Stands in for flexbox-layout's JustifyContent constants (com.google.android.flexbox).
package com.google.android.flexbox;

public interface JustifyContent {
    int FLEX_START = 0;
    int SPACE_BETWEEN = 3;
}
