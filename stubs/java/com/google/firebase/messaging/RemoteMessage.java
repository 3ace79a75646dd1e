// Stand-in for a Firebase Cloud Messaging message (needs Google Play services on a device):
// its message type, given to the public constructor (e.g. by tests).
package com.google.firebase.messaging;

public class RemoteMessage {

    private final String messageType;

    public RemoteMessage(String messageType) {
        this.messageType = messageType;
    }

    /** May be null. */
    public String getMessageType() {
        return messageType;
    }
}
