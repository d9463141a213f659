/*
 * Stand-in for Firebase (com.google.firebase.FirebaseApp): there is no Firebase project or
 * network here, so the app is a plain local object the other Firebase stand-ins need not read.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
