/*
 * Downloads an image from a URL and stores it as a JPEG at a given file path, then reports success
 * or failure to the listener. The bytes are fetched through the shared asyncHttpClient with a
 * binary handler. On a 200 reply with a non-empty body, saveImage decodes them into a Bitmap and
 * re-encodes that into a newly created file. Every other path, including a null URL, a network
 * error or a failed save, reports RESULT_DOWNLOAD_FAILED.
 */
package com.dravibex.pipihappy.core.http.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dravibex.library.util.common.FileUtil;
import com.dravibex.pipihappy.core.http.HttpRequester;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 下载第三方头像并保存到本地
 */
public class ThirdAvatarDownloader {

    private final static String TAG = ThirdAvatarDownloader.class.getSimpleName();

    /**
     * url and filePath are fixed at construction, so each downloadImage call fetches again and
     * overwrites the same file.
     */
    private String url;
    private String filePath;

    private OnDownLoadListener onDownLoadListener;

    public ThirdAvatarDownloader(String url, String filePath, OnDownLoadListener onDownLoadListener) {
        this.url = url;
        this.filePath = filePath;
        this.onDownLoadListener = onDownLoadListener;
    }

    /**
     * A null url is reported as a failed download.
     */
    public void downloadImage() {
        if (url != null) {

            HttpRequester.asyncHttpClient.get(url, new BinaryHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    // A 200 with an empty body, or any other success status, is reported as a
                    // failure.
                    if (statusCode == HttpStatus.SC_OK && binaryData != null && binaryData.length > 0) {
                        if (saveImage(binaryData)) {
                            onDownLoadListener.onDownloadResult(OnDownLoadListener.RESULT_DOWNLOAD_SUCCESS);
                        } else {
                            onDownLoadListener.onDownloadResult(OnDownLoadListener.RESULT_DOWNLOAD_FAILED);
                        }
                    } else {
                        onDownLoadListener.onDownloadResult(OnDownLoadListener.RESULT_DOWNLOAD_FAILED);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    onDownLoadListener.onDownloadResult(OnDownLoadListener.RESULT_DOWNLOAD_FAILED);
                }
            });

        } else {
            onDownLoadListener.onDownloadResult(OnDownLoadListener.RESULT_DOWNLOAD_FAILED);
        }
    }

    /**
     * Returns true only when the bytes decode to a Bitmap and the file is created and written.
     * Undecodable bytes, a false result from createNewFile, or an IOException (for example when
     * the parent directory does not exist) all give false.
     */
    private boolean saveImage(byte[] binaryData) {
        boolean result = false;

        // Decoding comes first, so a body that is not an image, such as an HTML error page, is
        // rejected before any existing file at the path is touched.
        Bitmap bmp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);

        if (bmp != null) {

            File file = new File(filePath);

            // The old file is removed first because createNewFile returns false when the path
            // already exists, and the save would then report failure.
            if (file.exists()) {
                FileUtil.deleteFile(filePath);
            }

            // The image is always re-encoded as JPEG at quality 100, whatever format the server
            // sent.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            int quality = 100;

            try {
                // If the old file could not be deleted, this returns false and result stays false.
                if (file.createNewFile()) {
                    OutputStream outputStream = new FileOutputStream(file);
                    bmp.compress(compressFormat, quality, outputStream);

                    outputStream.close();

                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return result;
    }
}
