/*
 * Receives the pick event when a file is picked or unpicked.
 */
package com.elsaren.ui.fragment.helper;

import com.elsaren.util.io.FileUtils;

public interface FileOperationsListener {
    void onFilePicked(FileUtils.OnPickEvent event);
    void onFileUnpicked(FileUtils.OnPickEvent event);
}
