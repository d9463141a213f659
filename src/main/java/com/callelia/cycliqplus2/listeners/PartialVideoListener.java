/*
 * Callback signalling whether reading a file completed or failed.
 */
package com.callelia.cycliqplus2.listeners;

public interface PartialVideoListener {
    void onFileReadComplete();

    void onFileReadFail();
}
