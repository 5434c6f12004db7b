// Stands in for Realm Java (io.realm.internal.Util).
package io.realm.internal;

public class Util {
    public static boolean isEmptyString(String string) {
        return string == null || string.length() == 0;
    }
}
