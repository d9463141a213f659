/*
 * Lazily creates one shared instance, and building it stores the Firebase Crashlytics handle in a
 * static field.
 */
package com.callelia.cycliqplus2.firebase;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsUtility {

    private static FirebaseCrashlyticsUtility instance;
    private static FirebaseCrashlytics mFirebaseCrashlytics;

    public static FirebaseCrashlyticsUtility getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlyticsUtility();
        }
        return instance;
    }

    /**
     * Private, so the only way to get an instance is getInstance, whose first call sets the
     * handle.
     */
    private FirebaseCrashlyticsUtility() {
        mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
    }
}
