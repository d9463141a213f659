/*
 * Like the highlight callback, except that onDone also carries a list of text strings.
 */
package com.callelia.cycliqplus2.listeners;

import java.util.List;

public interface VideoHighlightTitleListener {
    void onProgress(String message);

    void onDone(String mp4VideoPath, boolean withAudio, List<String> texts);

    void onFailure();

}
