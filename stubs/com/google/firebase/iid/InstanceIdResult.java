// Stand-in for Firebase Instance ID's result: the installation's push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
