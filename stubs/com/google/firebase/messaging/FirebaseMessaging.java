// Stand-in for Firebase Cloud Messaging (firebase-messaging): the versions built on the support library are not served,
// and the one served (24.1.0) is built on AndroidX and names packages that are not served. Only the members this app calls.
// Plain stand-in for the push service: subscribing does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
    }
}
