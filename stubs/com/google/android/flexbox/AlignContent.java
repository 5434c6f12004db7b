// Stands in for flexbox-layout's AlignContent constants (com.google.android.flexbox).
package com.google.android.flexbox;

public interface AlignContent {
    int FLEX_START = 0;
    int CENTER = 2;
}
