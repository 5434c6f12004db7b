// Stand-in for the AerServ ad SDK entry point: there is no ad service here, so nothing is set up.
package com.aerserv.sdk;

import android.content.Context;

public class AerServSdk {
    public static void init(Context context, String appId) {
    }

    public static void setGdprConsentFlag(Context context, Boolean consent) {
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
