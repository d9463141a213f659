/*
 * Callbacks reporting whether reading a file finished or failed.
 */
package com.callelia.cycliqsdk.utilities;

public interface PartialVideoListener {

    void onFileReadComplete();
    void onFileReadFail();
}
