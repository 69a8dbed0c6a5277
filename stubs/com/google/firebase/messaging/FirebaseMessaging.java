// Stand-in for Firebase Cloud Messaging (firebase-messaging): the versions built on the support library are not served,
// and the one served (24.1.0) is built on AndroidX and names packages that are not served. Only the members this app calls.
// Plain stand-in for the push service: the subscribed topics are kept in memory and nothing more.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<String>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
