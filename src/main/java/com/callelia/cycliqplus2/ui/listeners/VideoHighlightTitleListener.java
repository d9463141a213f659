/*
 * Callbacks for highlight creation with a title; completion also passes a list of video paths
 * along with the output path and new-video flag.
 */
package com.callelia.cycliqplus2.ui.listeners;

import java.util.List;

public interface VideoHighlightTitleListener {

    void onFailure();
    void onProgress(String progress);
    void onDone(String filePath, boolean newVideo, List<String> videoPaths);
}
