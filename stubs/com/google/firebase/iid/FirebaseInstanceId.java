/*
 * Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): no token can be
 * fetched without the Firebase servers (no network), so getToken gives null, as the real one does
 * before a token has arrived.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
