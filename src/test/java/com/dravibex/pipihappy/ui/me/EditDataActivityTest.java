/*
 * Robolectric tests drive EditDataActivity against BackendStandIn. In setUp each test gets a newly
 * signed-in user, then opens the activity. Each test clicks a profile row and then the buttons of
 * the dialog that click brought up. It polls until both the user detail in BackendStandIn and the
 * row's text show the new value. Avatar tests return picture files through receiveResult and read
 * the uploaded file back over its URL. The city test replaces Geocoder with the CityGeocoder
 * shadow and seeds a GPS fix.
 */
package com.dravibex.pipihappy.ui.me;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.utils.ProviderUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalDate;
import java.time.Period;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dravibex.pipihappy.TestSupport.dialogView;
import static com.dravibex.pipihappy.TestSupport.signIn;
import static com.dravibex.pipihappy.TestSupport.waitFor;
import static com.dravibex.pipihappy.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user edits the profile on EditDataActivity; each change reaches the
 * stand-in and is shown again from the refreshed details.
 */
@RunWith(RobolectricTestRunner.class)
public class EditDataActivityTest {

    /**
     * Robolectric's application, used to grant and deny permissions and to find the cache
     * directories the picture files are written to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id returned by signIn for the profile being edited; every BackendStandIn.userDetail lookup
     * below uses it.
     */
    private int userId;
    private EditDataActivity activity;

    /** Geocoder stand-in: the test fix at 31.23, 121.47 lies in 上海. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Any coordinates other than exactly 31.23, 121.47 give an address whose locality is null.
         * The list always holds one address, so callers never get an empty result.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(latitude == 31.23 && longitude == 121.47 ? "上海" : null);
            return Collections.singletonList(address);
        }
    }

    /**
     * Runs before every test, so each starts with an empty FileProvider cache, a reset backend and
     * a newly signed-in user holding all five permissions the activity may ask for.
     */
    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, and every Robolectric test has other directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // setAccessible is needed because the field is private; get(null) works because it is
        // static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        BackendStandIn.start();
        BackendStandIn.reset();
        // open() waits for the nickname given here, so changing it breaks every test that calls
        // open().
        userId = signIn("13800000008", "小明", 0);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void open() {
        // The profile arrives asynchronously, so the wait below is what makes sure the rows are
        // filled before a test clicks them.
        activity = Robolectric.setupActivity(EditDataActivity.class);
        waitFor(() -> "小明".equals(text(R.id.activity_edit_data_name_tv)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row, then a button inside the dialog that click brought up, found through
     * dialogView.
     */
    private void click(int rowId, int dialogButtonId) {
        activity.findViewById(rowId).performClick();
        dialogView(activity).findViewById(dialogButtonId).performClick();
    }

    /** Waits until the stand-in holds value under key and the view with id shows shown. */
    private void waitShown(String key, String value, int id, String shown) {
        // Both conditions must hold at once, so a backend write alone, or a row still showing the
        // old text, does not end the wait.
        waitFor(() -> value.equals(BackendStandIn.userDetail(userId).getString(key)) && shown.equals(text(id)));
    }

    /** Opens the text dialog of the row, checks that it holds old, and saves text. */
    private void edit(int rowId, String old, String text) {
        activity.findViewById(rowId).performClick();
        EditText content = dialogView(activity).findViewById(R.id.dialog_change_nickname_content_et);
        // Fails the test when the dialog is not prefilled with the current value.
        assertEquals(old, content.getText().toString());
        content.setText(text);
        dialogView(activity).findViewById(R.id.dialog_change_nickname_save_btn).performClick();
    }

    @Test
    public void nicknameSignAndBirthdayChangedAndShownAgain() {
        open();
        // The nickname dialog starts from the name given at sign-in.
        edit(R.id.activity_edit_data_name_ll, "小明", "小红");
        waitShown("nick_name", "小红", R.id.activity_edit_data_name_tv, "小红");
        // The sign starts empty, so its dialog is prefilled with an empty string.
        edit(R.id.activity_edit_data_sign_ll, "", "一起玩");
        waitShown("sign", "一起玩", R.id.activity_edit_data_sign_tv, "一起玩");

        // DatePicker months are zero-based, so month 0 is January; the backend stores it as
        // 2000-1-25 with no zero padding.
        activity.findViewById(R.id.activity_edit_data_birthday_ll).performClick();
        ((DatePicker) dialogView(activity).findViewById(R.id.dialog_date_picker_dp)).updateDate(2000, 0, 25);
        dialogView(activity).findViewById(R.id.dialog_date_picker_ok_btn).performClick();
        // The age is counted in whole years up to today, so the expected text stays right as time
        // passes. The row shows that age, then 岁 and the constellation 水瓶座.
        int age = Period.between(LocalDate.of(2000, 1, 25), LocalDate.now()).getYears();
        waitShown("birth_dt", "2000-1-25", R.id.activity_edit_data_birthday_tv, age + "岁 水瓶座");
    }

    @Test
    public void genderIsChosenOnce() {
        open();
        // The first dialog's OK button leads on to the gender chooser, whose own buttons the next
        // lines use.
        click(R.id.activity_edit_data_gender_ll, R.id.dialog_gender_ok_btn);
        // 没选性别时"确定"不关闭对话框
        dialogView(activity).findViewById(R.id.dialog_choose_gender_ok_btn).performClick();
        dialogView(activity).findViewById(R.id.dialog_choose_gender_female_rb).performClick();
        dialogView(activity).findViewById(R.id.dialog_choose_gender_ok_btn).performClick();
        // Choosing the female button stores gender 2 and the row shows 女.
        waitShown("gender", "2", R.id.activity_edit_data_gender_tv, "女");

        // Counts fragments before the second click, so the check below proves that no new dialog
        // was added.
        int dialogs = activity.getSupportFragmentManager().getFragments().size();
        activity.findViewById(R.id.activity_edit_data_gender_ll).performClick();
        // Once a gender is stored, clicking the row only shows the not_change_redo toast.
        assertEquals(activity.getString(R.string.not_change_redo), ShadowToast.getTextOfLatestToast());
        // Runs pending main-looper work, so a dialog posted asynchronously would already be
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void nameAndGenderRowsBeforeTheDetailsCame() {
        BackendStandIn.answerHttp(500, "");
        // The activity is opened without waiting for details, so both row clicks below must work
        // while no profile is loaded.
        activity = Robolectric.setupActivity(EditDataActivity.class);
        activity.findViewById(R.id.activity_edit_data_gender_ll).performClick();
        // The name dialog starts empty because no nickname was loaded.
        edit(R.id.activity_edit_data_name_ll, "", "小红");
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void cityLocatedThenCleared() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // An enabled GPS provider whose last known fix lies at the coordinates that CityGeocoder
        // maps to 上海.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        open();
        // pickAvatar consumes the album intent started here, so the later assertNull only sees
        // activities started after this point.
        pickAvatar(R.id.dialog_double_first_btn);
        // 拒绝了相机权限，之后的定位不会打开相机
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With CAMERA denied, the camera entry asks for the permission instead of starting the
        // camera.
        pickAvatar(R.id.dialog_double_second_btn);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded request with its own code and permissions, denying them, as the
        // system dialog would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The city dialog's first button locates the user; the reverse-geocoded locality becomes
        // the stored and shown city.
        click(R.id.activity_edit_data_city_ll, R.id.dialog_double_first_btn);
        waitShown("city", "上海", R.id.activity_edit_data_city_tv, "上海");
        // 先前选过相册，定位不会再打开相册
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The second button clears the city, stored and shown as an empty string.
        click(R.id.activity_edit_data_city_ll, R.id.dialog_double_second_btn);
        waitShown("city", "", R.id.activity_edit_data_city_tv, "");
    }

    /** Opens the avatar picker's album (first) or camera (second) entry and returns the intent started. */
    private Intent pickAvatar(int dialogButtonId) {
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the last one, and null if nothing was.
        click(R.id.activity_edit_data_avatar_ll, dialogButtonId);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Writes a 12x7 picture, as a camera or an album would. */
    private static void writeImage(File file, Bitmap.CompressFormat format) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A 12 by 7 ARGB bitmap compressed at quality 90; waitNewAvatar checks the served file
            // for the width 12.
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
    }

    /** Waits until the stand-in's avatar changes from old; asserts the file served is that picture as a JPEG. */
    private String waitNewAvatar(String old) throws Exception {
        // The test relies on each upload giving a URL different from old; passing "" waits for the
        // first avatar.
        waitFor(() -> !old.equals(BackendStandIn.userDetail(userId).getString("avatar")));
        String url = BackendStandIn.userDetail(userId).getString("avatar");
        try (InputStream in = new BufferedInputStream(new URL(url).openStream())) {
            // mark(2) lets the two signature bytes be read and rewound, so ImageIO decodes from
            // the first byte.
            in.mark(2);
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the album's PNG must have been
            // converted before upload.
            assertTrue(in.read() == 0xFF && in.read() == 0xD8);
            in.reset();
            // Width 12 ties the served file to the picture writeImage made.
            assertEquals(12, ImageIO.read(in).getWidth());
        }
        return url;
    }

    @Test
    public void avatarFromAlbumAndCameraUploaded() throws Exception {
        open();
        Intent album = pickAvatar(R.id.dialog_double_first_btn);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        File png = new File(app.getCacheDir(), "album.png");
        writeImage(png, Bitmap.CompressFormat.PNG);
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The first URL is kept so that the camera upload below can be told apart from it.
        String first = waitNewAvatar("");

        Intent camera = pickAvatar(R.id.dialog_double_second_btn);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // 相机写入EXTRA_OUTPUT：FileProvider的external_cache根下的文件
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ProviderUtil.getFileProviderName(app), output.getAuthority());
        // The output path begins with /external_cache/. Dropping that prefix gives the file name
        // under the external cache directory, where a camera would write.
        writeImage(new File(app.getExternalCacheDir(), output.getPath().replaceFirst("^/external_cache/", "")),
                Bitmap.CompressFormat.JPEG);
        // No data intent: the picture comes from the EXTRA_OUTPUT file written above.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        waitNewAvatar(first);
    }

    @Test
    public void unreadablePictureSaysUploadFailed() throws Exception {
        open();
        // The file is never written, so the activity cannot read a picture from it.
        File gone = new File(app.getCacheDir(), "gone.gif");
        shadowOf(activity).receiveResult(pickAvatar(R.id.dialog_double_first_btn), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        waitForToast(R.string.photo_upload_failed);
        // After the failed upload the avatar stays empty.
        assertEquals("", BackendStandIn.userDetail(userId).getString("avatar"));
    }
}
