/*
 * Two callbacks that report whether a file read completed or failed.
 */
package com.callelia.cycliqplus2.ui.listeners;

public interface PartialVideoListener {
    void onFileReadComplete();
    void onFileReadFail();

}
