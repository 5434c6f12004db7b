// Stands in for flexbox-layout's AlignItems constants (com.google.android.flexbox).
package com.google.android.flexbox;

public interface AlignItems {
    int CENTER = 2;
}
