/*
 * Receives the single outcome code of a download: 0 for success, -1 for failure.
 */
package com.dravibex.pipihappy.core.http.download;

public interface OnDownLoadListener {

    int RESULT_DOWNLOAD_SUCCESS = 0;
    int RESULT_DOWNLOAD_FAILED = -1;

    void onDownloadResult(int result);
}
