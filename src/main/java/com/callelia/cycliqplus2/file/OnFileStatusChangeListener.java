package com.callelia.cycliqplus2.file;

import java.util.ArrayList;

/**
 * Callback for file list changes and folder loads, with a top-level flag and path.
 */
public interface OnFileStatusChangeListener {
    void onFileListChange(ArrayList<FileInfo> arrFolder);

    void onFolderLoaded(boolean isTop, String path, ArrayList<FileInfo> arrFolder);
}
