// Stands in for flexbox-layout's FlexWrap constants (com.google.android.flexbox).
package com.google.android.flexbox;

public interface FlexWrap {
    int WRAP = 1;
}
