package com.dravibex.pipihappy.core;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.http.download.OnDownLoadListener;
import com.dravibex.pipihappy.core.http.download.ThirdAvatarDownloader;
import com.dravibex.pipihappy.core.http.upload.AvatarFileUploader;
import com.dravibex.pipihappy.core.http.upload.ChatPicUploader;
import com.dravibex.pipihappy.core.http.upload.PhotoUploadResult;
import com.dravibex.pipihappy.core.http.upload.UploaderListener;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.utils.AvatarSaveUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Avatars and chat pictures go up to the file API and come back down; failures reach the
 * listeners as each class says.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    /**
     * A failed upload reports the url "0", not null, and both entries are compared.
     */
    private static final Object[] FAILED = {UploaderListener.RESULT_UPLOAD_FAILED, "0"};
    private String temp;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        // Names are appended straight to this path, so it must end with a separator.
        temp = SdManager.getInstance().getTempPath();
    }

    @Test
    public void filesGoUpAndComeBack() throws Exception {
        int userId = TestSupport.signIn("13600000004", "传图");
        // A third-party avatar is fetched and kept as a file.
        assertEquals(OnDownLoadListener.RESULT_DOWNLOAD_SUCCESS, download(BackendStandIn.IMAGE_URL, "third.jpg"));
        String path = temp + "third.jpg";
        byte[] bytes = Files.readAllBytes(new File(path).toPath());

        // Avatar: stored by the file API, then made the user's avatar (AvatarUpdateRequester).
        Object[] avatar = upload(l -> AvatarSaveUtil.uploadAvatar(path, l::uploadResult));
        assertEquals(UploaderListener.RESULT_UPLOAD_SUCCESS, avatar[0]);
        // The url the upload answered with is exactly what the profile now holds.
        assertEquals(avatar[1], BackendStandIn.userDetail(userId).getString("avatar"));
        assertArrayEquals(bytes, fetch((String) avatar[1]));

        // Avatar picture only: stored, the profile is left as it is.
        Object[] picture = upload(l -> new AvatarFileUploader(l).uploadAvatarImage(path));
        assertEquals(UploaderListener.RESULT_UPLOAD_SUCCESS, picture[0]);
        assertArrayEquals(bytes, fetch((String) picture[1]));
        // The profile still points at the first upload.
        assertEquals(avatar[1], BackendStandIn.userDetail(userId).getString("avatar"));

        // Chat picture.
        PhotoUploadResult chat = chatUpload(path);
        assertEquals(0, chat.getResult());
        assertArrayEquals(bytes, fetch(chat.getFileName()));

        // Back down through AvatarSaveUtil, under the name its url carries.
        int[] got = {-2};
        AvatarSaveUtil.downloadAvatar((String) avatar[1], code -> got[0] = code);
        TestSupport.waitFor(() -> got[0] != -2);
        assertEquals(OnDownLoadListener.RESULT_DOWNLOAD_SUCCESS, got[0]);
        assertTrue(new File(temp + AvatarSaveUtil.getAvatarName((String) avatar[1])).length() > 0);
    }

    @Test
    public void failuresReachTheListeners() throws Exception {
        String path = temp + "any.jpg";
        Files.write(new File(path).toPath(), new byte[]{1, 2, 3});
        // Nobody signed in: the file API refuses the upload.
        assertArrayEquals(FAILED, upload(l -> new AvatarFileUploader(l).uploadImage(path)));
        assertArrayEquals(FAILED, upload(l -> new AvatarFileUploader(l).uploadAvatarImage(path)));
        // The chat uploader reports failure with a null result, which is why chatUpload waits on a
        // flag rather than on the result.
        assertNull(chatUpload(path));
        // An unknown file (a body that is no picture decodes all the same under Robolectric's legacy graphics).
        String missing = BackendStandIn.BASE_URL + "/file_api?op_type=103010&file_name=none";
        assertEquals(OnDownLoadListener.RESULT_DOWNLOAD_FAILED, download(missing, "none.jpg"));
        // The request itself fails.
        BackendStandIn.answerHttp(500, "down");
        assertArrayEquals(FAILED, upload(l -> new AvatarFileUploader(l).uploadImage(path)));
        assertNull(chatUpload(path));
        assertEquals(OnDownLoadListener.RESULT_DOWNLOAD_FAILED, download(BackendStandIn.IMAGE_URL, "down.jpg"));
        // The answer is no JSON (an error page).
        BackendStandIn.answerHttp(200, "<html>busy</html>");
        assertArrayEquals(FAILED, upload(l -> new AvatarFileUploader(l).uploadImage(path)));
        assertArrayEquals(FAILED, upload(l -> new AvatarFileUploader(l).uploadAvatarImage(path)));
    }

    /** Runs an upload and returns what its listener got: {result, url}. */
    private static Object[] upload(Consumer<UploaderListener> request) {
        Object[] got = {null, null};
        request.accept((result, url) -> {
            // The url is set before the result because the wait polls the result. The other order
            // could let the wait see a result while the url is still null.
            got[1] = url;
            got[0] = result;
        });
        TestSupport.waitFor(() -> got[0] != null);
        return got;
    }

    private static PhotoUploadResult chatUpload(String path) {
        PhotoUploadResult[] got = {null};
        boolean[] called = {false};
        new ChatPicUploader(result -> {
            got[0] = result;
            called[0] = true;
        }).uploadImage(path, 1);
        TestSupport.waitFor(() -> called[0]);
        return got[0];
    }

    private int download(String url, String name) {
        int[] got = {-2};
        new ThirdAvatarDownloader(url, temp + name, result -> got[0] = result).downloadImage();
        TestSupport.waitFor(() -> got[0] != -2);
        return got[0];
    }

    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The file is fetched straight from the url so the bytes are compared exactly as served.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return out.toByteArray();
    }
}
