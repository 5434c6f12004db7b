// Stand-in for the Instreamatic Adman ad type.
package com.instreamatic.adman;

public enum Type {
    VOICE
}
