// Stand-in for the AerServ ad SDK's event kinds.
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED, PRELOAD_READY, AD_FAILED, AD_DISMISSED, AD_CLICKED, VC_REWARDED, VC_READY
}
