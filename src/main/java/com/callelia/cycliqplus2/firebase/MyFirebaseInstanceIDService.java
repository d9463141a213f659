package com.callelia.cycliqplus2.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import timber.log.Timber;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Only whether a token exists is logged, so the token value never reaches the log.
     */
    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token itself is not logged
        Timber.e("Refreshed token available: %s", refreshedToken != null);
    }
}
