// Stand-in for a Firebase Cloud Messaging message (needs Google Play services on a device):
// its data payload and message type, given to the public constructor (e.g. by tests).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;
    private final String messageType;

    public RemoteMessage(Map<String, String> data, String messageType) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.messageType = messageType;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** May be null. */
    public String getMessageType() {
        return messageType;
    }
}
