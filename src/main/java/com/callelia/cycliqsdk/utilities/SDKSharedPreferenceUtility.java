/*
 * Gives shared access to one private SharedPreferences file, built lazily as a singleton from the
 * first Context passed in. Callers read and write through getSharedPreferences, using the public
 * key-name fields as keys.
 */
package com.callelia.cycliqsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SDKSharedPreferenceUtility {

    private final String WIFI_SHARED_PREF = "WIFI_SHARED_PREF";
    private static SDKSharedPreferenceUtility instance = null;
    private SharedPreferences mSharedPreferences;
    public String SSIDs = "SSIDs";
    public String CLOCK_AUTO_SET = "clockAutoSet";
    public String THUMB_INFO = "thumbInfo";

    /**
     * Later calls ignore their context and reuse the instance built from the first one.
     */
    public static SDKSharedPreferenceUtility getInstance(Context context){
        if (instance==null) {
            instance = new SDKSharedPreferenceUtility(context);
        }
        return instance;
    }

    public SDKSharedPreferenceUtility(Context context) {
        mSharedPreferences = context.getSharedPreferences(WIFI_SHARED_PREF,Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences(){
        return mSharedPreferences;
    }
}
