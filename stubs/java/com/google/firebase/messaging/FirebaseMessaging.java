// Stand-in for Firebase Cloud Messaging (needs Google Play services on a device): records the
// topics subscribed to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final List<String> subscribedTopics = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Nothing here starts on its own, so the flag changes nothing. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (!subscribedTopics.contains(topic)) {
            subscribedTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** The topics subscribed to so far, for tests. */
    public synchronized List<String> getSubscribedTopics() {
        return new ArrayList<>(subscribedTopics);
    }
}
