/*
 * Callback delivering a token string on success, or signalling failure.
 */
package com.callelia.cycliqplus2.listeners;

public interface StravaListener {
    void onSuccess(String token);

    void onFail();
}
