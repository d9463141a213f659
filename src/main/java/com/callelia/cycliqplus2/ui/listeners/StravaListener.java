/*
 * Callbacks for a request that gives either a raw response string or a bare failure.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface StravaListener {
    void onSuccess(String response);
    void onFail();
}
