/*
 * Callback reporting progress text, then failure or a finished path named aviPath.
 */
package com.callelia.cycliqplus2.listeners;

public interface VideoEditListener {
    void onProgress(String message);

    void onDone(String aviPath);

    void onFailure();

}
