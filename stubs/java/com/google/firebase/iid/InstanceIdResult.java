// Stand-in for a Firebase instance-ID lookup result (needs Google Play services on a device).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
