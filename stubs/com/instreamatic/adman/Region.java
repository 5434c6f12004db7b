// Stand-in for the Instreamatic Adman ad server region.
package com.instreamatic.adman;

public enum Region {
    GLOBAL
}
