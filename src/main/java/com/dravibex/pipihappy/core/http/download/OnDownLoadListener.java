package com.dravibex.pipihappy.core.http.download;

/**
 * Single callback for download outcome; result is one of the constants below.
 */
public interface OnDownLoadListener {

    /**
     * Spelling of these names is part of the interface; renaming breaks callers.
     */
    int RESULT_DWONLOAD_SUCCESS = 0;
    int RESULT_DWONLOAD_FAILED = -1;

    void onDownloadResult(int result);
}
