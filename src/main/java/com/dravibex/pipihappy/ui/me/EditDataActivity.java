/*
 * Shows the current user's profile (avatar, nickname, gender, age with constellation, city,
 * signature) and lets each field be edited. initView starts a detail request, and its callback
 * passes the record to fillData, which writes it into the injected views. Each edit that
 * completes, whether from a dialog, a city lookup or an avatar upload, goes through
 * requesterChangeUserInfo. On success that method requests the detail again, so the screen is
 * redrawn from the server's values. Camera, album and location actions first ask for a permission:
 * the chosen action waits in mWay or mLocationRight until onGranted runs it. One shared progress
 * dialog covers each request and is dismissed by its callback or by a 20-second timer.
 */
package com.dravibex.pipihappy.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.img.BitmapUtil;
import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.PermissionConstants;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.me.UserInfoChangeRequester;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.http.upload.AvatarFileUploader;
import com.dravibex.pipihappy.core.http.upload.UploaderListener;
import com.dravibex.pipihappy.core.manager.amap.LocationManager;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.PermissionActivity;
import com.dravibex.pipihappy.utils.FileSaveUtil;
import com.dravibex.pipihappy.utils.ProviderUtil;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * onGranted is overridden so that the action picked before requestPermission is launched once the
 * permission is granted.
 */
public class EditDataActivity extends PermissionActivity {
    @FindViewById(R.id.activity_edit_data_avatar_iv)
    ImageView mAvatarIv;
    @FindViewById(R.id.activity_edit_data_name_tv)
    TextView mNameTv;
    @FindViewById(R.id.activity_edit_data_gender_tv)
    TextView mGenderTv;
    @FindViewById(R.id.activity_edit_data_birthday_tv)
    TextView mBirthdayTv;
    @FindViewById(R.id.activity_edit_data_sign_tv)
    TextView mSignTv;
    @FindViewById(R.id.activity_edit_data_city_tv)
    TextView mCityTv;

    /**
     * REQUEST_CODE_PHOTO and REQUEST_CODE_CAMERA are used both as startActivityForResult request
     * codes and as values of mWay.
     */
    private final int REQUEST_CODE_PHOTO = 200;
    private final int REQUEST_CODE_CAMERA = 201;
    /**
     * Only ever stored in mLocationRight to mark a pending city lookup; it is never sent as an
     * activity request code.
     */
    private final int REQUEST_CODE_LOCATION = 100;
    /**
     * Absolute path of the camera output file. skipCamera sets it before the camera starts, and
     * onActivityResult reads it back; it may then be replaced by the converted path.
     */
    private String mPhotoFileName;
    /**
     * File path resolved from the album's content Uri in onActivityResult, possibly replaced by
     * the converted .jpg path.
     */
    private String mPhotoPath;
    /**
     * Pending media action awaiting permission: REQUEST_CODE_CAMERA, REQUEST_CODE_PHOTO or 0.
     * onGranted resets it to 0.
     */
    private int mWay;
    /**
     * Stays null until the first successful detail response, so the gender row ignores taps until
     * then.
     */
    private UserDetailInfo mUserDetailInfo;
    /**
     * Last gender picked in ChooseGenderDialog; only 1 or 2 is ever sent to the server.
     */
    private int mGender = 3;
    /**
     * Only recomputed when a birth date is present, so a later response without one keeps the
     * previous age on screen.
     */
    private int mAge = 0;
    private UserInfo mUserInfo;
    //权限
    private int mLocationRight = 0;
    /**
     * Shared by every request on this screen, so showing it for one request and dismissing it in
     * another callback affects the same dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);

        // Runs after setContentView so that the annotated fields and click handlers can be bound
        // to views of the inflated layout.
        ViewInjecter.inject(this);
        initView();
    }

    /**
     * Creates the progress dialog, caches the current user, starts the detail request and loads
     * the constellation names.
     */
    private void initView() {

        //提交数据对话框
        mProgressDialog = createProgressDialog(getString(R.string.committing_apply));

        //获取个人信息
        mUserInfo = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo();

        //获取网络,请求个人信息
        requestUserDetail();

        // fillData indexes this array, so it has to be loaded before a detail response is handled.
        mConstellations = getResources().getStringArray(R.array.emotion_constellation);
    }


    /**
     * Constellation names. A server constellation code c maps to index c - 1; for example, code 1
     * is the first entry and 0 means none.
     */
    private String[] mConstellations;

    /**
     * 填充数据
     */
    private void fillData(UserDetailInfo userDetailInfo) {

        //将时间转换
        if (userDetailInfo.getBirthDt() != null) {
            // The birth date string becomes a Calendar and then an age. A null birth date skips
            // this and leaves mAge as it was.
            Calendar calendar = stringToCalendar(userDetailInfo.getBirthDt());
            //年龄
            mAge = getAge(calendar);
        }

        // Loads the avatar URL into mAvatarIv, passing the default avatar drawable in both
        // drawable slots.
        PhotoGlideManager.glideLoader(getActivity(), userDetailInfo.getAvatar(), R.drawable.ic_user_default_avatar,
                R.drawable.ic_user_default_avatar, mAvatarIv, 0);
        //昵称
        mNameTv.setText(userDetailInfo.getNickname());

        // Gender 1 shows 男 and 2 shows 女. Any other value leaves the text untouched.
        if (userDetailInfo.getGender() == 1) {
            mGenderTv.setText("男");
        } else if (userDetailInfo.getGender() == 2) {
            mGenderTv.setText("女");
        }

        // Age and constellation share the birthday row. For example, age 23 with constellation 3
        // gives "23岁 " followed by mConstellations[2]; a zero age or constellation drops that
        // part.
        StringBuffer sb = new StringBuffer();
        if (mAge > 0) {
            sb.append(mAge + "岁 ");
        }
        if (userDetailInfo.getConstellation() > 0) {
            sb.append(mConstellations[userDetailInfo.getConstellation() - 1]);
        }
        mBirthdayTv.setText(sb.toString());

        mCityTv.setText(userDetailInfo.getCity());
        mSignTv.setText(userDetailInfo.getSign());

    }

    @Override
    protected void onGranted(String[] permissions) {
        super.onGranted(permissions);

        // Both pending markers are checked separately, then cleared together, so a later grant
        // does not relaunch an action that already ran.
        if (mWay == REQUEST_CODE_CAMERA) {
            skipCamera();
        } else if (mWay == REQUEST_CODE_PHOTO) {
            skipPhoto();
        }

        if (mLocationRight == REQUEST_CODE_LOCATION) {
            location();
        }
        mWay = mLocationRight = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //当resultCode返回OK的话
        // data is read only for the album result. For the camera, the image is written to the file
        // named in EXTRA_OUTPUT and found through mPhotoFileName.
        if (resultCode == RESULT_OK) {
            //根据requestCOde来变换操作
            switch (requestCode) {
                // data.getData() is the Uri of the picked image. FileSaveUtil.getPath turns it
                // into a file path, and an empty path skips the upload.
                case REQUEST_CODE_PHOTO: {//如果是图库返回过来的
                    //得到图片路径
                    mPhotoPath = FileSaveUtil.getPath(getActivity(), data.getData());
                    if (!TextUtils.isEmpty(mPhotoPath)) {
                        Logger.log(0, "onActivityResult()通过相册选择的图片路径：" + mPhotoPath);
                        //开始上传图片，获取后台返回的图片地址
                        String extension = mPhotoPath.substring(mPhotoPath
                                .lastIndexOf(".") + 1);// 图片扩展名，如png
                        Logger.log(0, "->startUpload()->文件后缀名:" + extension);
                        // For png, jpeg or jpg extensions in any letter case,
                        // BitmapUtil.savePNG2JPEG writes a .jpg beside the original, and that file
                        // is uploaded. For example, a.PNG becomes a.jpg. Other extensions upload
                        // the file as picked.
                        if (extension.matches("[pP][nN][gG]")
                                || extension.matches("[jJ][pP][eE][gG]")
                                || extension.matches("[jJ][pP][gG]")) {
                            String newFilePath = mPhotoPath.substring(0, mPhotoPath
                                    .lastIndexOf(".") + 1) + "jpg";
                            BitmapUtil.savePNG2JPEG(mPhotoPath, newFilePath);
                            mPhotoPath = newFilePath;
                        }
                        //显示progress
                        mProgressDialog.show();
                        //开始上传
                        uploadUserAvatar(mPhotoPath);
                    }
                }
                break;

                // mPhotoFileName was set by skipCamera just before the camera was launched.
                case REQUEST_CODE_CAMERA: {
                    if (!TextUtils.isEmpty(mPhotoFileName)) {
                        Logger.log(0, "onActivityResult()通过拍照选择的图片路径：" + mPhotoFileName);
                        //开始上传图片，获取后台返回的图片地址
                        String extension = mPhotoFileName.substring(mPhotoFileName
                                .lastIndexOf(".") + 1);// 图片扩展名，如png
                        Logger.log(0, "->startUpload()->文件后缀名:" + extension);
                        if (extension.matches("[pP][nN][gG]")
                                || extension.matches("[jJ][pP][eE][gG]")
                                || extension.matches("[jJ][pP][gG]")) {
                            // The camera file is named with .jpg by skipCamera, so here the
                            // extension is "jpg" and the new path is the same as the old one.
                            String newFilePath = mPhotoFileName
                                    .replace(extension, "jpg");
                            BitmapUtil.savePNG2JPEG(mPhotoFileName, newFilePath);
                            mPhotoFileName = newFilePath;
                        }

                        //显示progress
                        mProgressDialog.show();
                        //开始上传
                        uploadUserAvatar(mPhotoFileName);
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * 去摄像头
     */
    private void skipCamera() {
        // Builds a capture intent that writes to a fresh timestamp-named .jpg in the temp
        // directory. Any file already at that path is deleted first.
        Intent intentCamera = new Intent();
        /* 告诉Intent我们要开启Camera. 使用MediaStore中的常量 */
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
        //创建要设定图片的路径
        mPhotoFileName = SdManager.getInstance().getTempPath() + System.currentTimeMillis() + ".jpg";
        File tempPhotoFile = new File(mPhotoFileName);
        if (tempPhotoFile.exists()) {
            tempPhotoFile.delete();
        }

        /*EXTRA_OUTPUT（“output”）：
        这个Extra的值应该是一个内容：// URI和Activity是否应该将图像（或缩略图作为Bitmap）保存到哪里。
        如果没有这个值，Activity返回值是名为“data”的点击输出，如下所示。不推荐使用内联缩略图上的整个图像副本，
        因为它涉及回收Bitmap，可能会在第一次使用后崩溃。
         */
        Uri photoUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            photoUri = Uri.fromFile(tempPhotoFile);
        } else {
            photoUri = FileProvider.getUriForFile(getActivity(), ProviderUtil.getFileProviderName(getActivity()), tempPhotoFile);
        }
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        //打开Camera应用拍照，返回时带上请求码
        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA);
    }

    /**
     * 去相册
     */
    private void skipPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * Routes each profile row's tap to its editor.
     */
    @OnClick({R.id.activity_edit_data_avatar_ll, R.id.activity_edit_data_city_ll, R.id.activity_edit_data_name_ll,
            R.id.activity_edit_data_birthday_ll, R.id.activity_edit_data_gender_ll, R.id.activity_edit_data_sign_ll})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_data_avatar_ll://头像设置
                showAvatarDialog();
                break;
            case R.id.activity_edit_data_birthday_ll://生日设置
                showBirthChoose();
                break;
            case R.id.activity_edit_data_city_ll://城市设置
                showCityDialog();
                break;
            case R.id.activity_edit_data_gender_ll://性别设置
                // Gender can be set only once. After it is 1 or 2, the dialog is refused. Until the
                // detail request has succeeded the gender is unknown and the tap does nothing.
                if (null == mUserDetailInfo) {
                    break;
                }
                if (mUserDetailInfo.getGender() == 1 || mUserDetailInfo.getGender() == 2) {
                    showToast(getString(R.string.not_change_redo));
                } else {
                    showGenderDialog();
                }
                break;
            case R.id.activity_edit_data_name_ll://昵称设置
                showNicknameDialog();
                break;
            case R.id.activity_edit_data_sign_ll:
                showSignDialog();
                break;

            default:
                break;
        }
    }

    private void showSignDialog() {
        // The nickname dialog is reused for the signature, prefilled with the current text, titled
        // with the signature label and limited to 60.
        final ChangeNicknameDialog changeSignDialog = ChangeNicknameDialog.getInstance();
        changeSignDialog.setNickname(mSignTv.getText().toString());
        changeSignDialog.setTextTitle(getResources().getString(R.string.me_sign), "");
        changeSignDialog.setContentMaxLength(60);
        changeSignDialog.setOnEventListener(new ChangeNicknameDialog.OnEventListener() {
            @Override
            public void onSave() {
                //签名请求
                requesterChangeUserInfo(UserInfoChangeRequester.Update_Sign, changeSignDialog.getContentString());
            }

            @Override
            public void onCancel() {

            }
        });


        changeSignDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 定位当前城市
     */
    private void location() {
        // Shows progress and starts a 20-second timer. If the dialog is still showing when the
        // timer ends, the lookup is treated as failed.
        mProgressDialog.show();

        CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // isShowing serves as the still-waiting flag. The location callback dismisses the
                // dialog, so a timer that finishes after that does nothing.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    AvatarFileUploader.cancelUpload();
                    showToast(getString(R.string.location_failed));
                }
            }
        };
        countDownTimer.start();


        LocationManager.getInstance().
                startLocation(getActivity(), new LocationManager.OnLocationResultListener() {
                    @Override
                    public void onLocationResult(String cityName) {
                        // The location progress is dismissed first: a non-empty city then starts an
                        // update request that shows the same dialog again.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // An empty city name is not sent, so a lookup that finds nothing neither
                        // clears nor changes the stored city.
                        if (!TextUtils.isEmpty(cityName)) {
                            //上传后台，城市
                            requesterChangeUserInfo(UserInfoChangeRequester.Update_City, cityName);
                        }
                        Logger.log(1, cityName);

                        // Cancelling here prevents the timeout toast once any result, even an
                        // empty one, has arrived.
                        countDownTimer.cancel();
                    }
                });

    }

    /**
     * 城市对话框
     */
    private void showCityDialog() {
        // The first option looks up the current city after location permission. The second sends
        // an empty city, which clears it.
        DoubleDialog doubleDialog = DoubleDialog.getInstance();
        doubleDialog.setTextContent(getString(R.string.try_location), getString(R.string.clear_location));
        doubleDialog.setOnEventListener(new DoubleDialog.OnEventListener() {
            @Override
            public void onSecondContent() {
                //清除位置，城市为空
                requesterChangeUserInfo(UserInfoChangeRequester.Update_City, "");
            }

            @Override
            public void onFirstContent() {
                //获取当前城市
                mWay = 0;
                // mWay is cleared so that onGranted runs only location() for this grant.
                mLocationRight = REQUEST_CODE_LOCATION;
                requestPermission(PermissionConstants.getPermissions("android.permission-group.LOCATION"));
            }
        });

        doubleDialog.show(getSupportFragmentManager(), "");
    }

    //第一步 选择日期
    private void showBirthChoose() {
        // On save, the picked year, month and day are joined with hyphens and sent as the new
        // birth date. After the refresh, stringToCalendar parses that value.
        final CustomDatePickerDialog datePickerDialog = CustomDatePickerDialog.getInstance();
        datePickerDialog.setOnEventListener(new CustomDatePickerDialog.OnEventListener() {
            @Override
            public void onSave() {
                datePickerDialog.dismissAllowingStateLoss();
                //上传后台
                requesterChangeUserInfo(UserInfoChangeRequester.Update_Birth, datePickerDialog.getmYear() + "-" +
                        datePickerDialog.getmMonth() + "-" + datePickerDialog.getmDayOfMonth());
            }

            @Override
            public void onCancel() {

            }
        });
        datePickerDialog.show(getSupportFragmentManager(), "");

    }


    /**
     * 第一步 性别选择
     */
    private void showGenderDialog() {
        // First step of a two-step flow. OK in GenderDialog opens ChooseGenderDialog, and the
        // onChooseGender callback does nothing here.
        final GenderDialog genderDialog = GenderDialog.getInstance();
        genderDialog.setOnEventListener(new GenderDialog.OnEventListener() {
            @Override
            public void onChooseGender() {

            }

            @Override
            public void onOkSure() {
                // The chooser is shown before this dialog closes. dismissAllowingStateLoss avoids
                // an exception if the activity state is already saved.
                showChooseGenderDialog();
                genderDialog.dismissAllowingStateLoss();
            }
        });
        genderDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * 第二步 具体选择性别
     */
    private void showChooseGenderDialog() {
        // mUserDetailInfo is non-null here because onClick reaches the gender flow only after the
        // detail has loaded.
        final ChooseGenderDialog chooseGenderDialog = ChooseGenderDialog.getInstance();
        //传递原来的性别
        chooseGenderDialog.setGender(mUserDetailInfo.getGender());
        chooseGenderDialog.setOnEventListener(new ChooseGenderDialog.OnEventListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                mGender = chooseGenderDialog.getGender();
                // Only 1 or 2 is accepted. Any other choice leaves the chooser open and sends
                // nothing.
                if (mGender == 2 || mGender == 1) {
                    chooseGenderDialog.dismissAllowingStateLoss();
                    //请求后台
                    requesterChangeUserInfo(UserInfoChangeRequester.Update_Gender, mGender + "");
                }
            }
        });
        chooseGenderDialog.show(getSupportFragmentManager(), "");
    }


    /*****************************************请求层**********************************************************/
    //昵称显示
    private void showNicknameDialog() {
        // Prefilled with the nickname on screen and limited to 20.
        final ChangeNicknameDialog dialog = ChangeNicknameDialog.getInstance();
        //传递原来的昵称
        dialog.setNickname(mNameTv.getText().toString());
        dialog.setContentMaxLength(20);
        dialog.setOnEventListener(new ChangeNicknameDialog.OnEventListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSave() {
                //昵称修改请求
                requesterChangeUserInfo(UserInfoChangeRequester.Update_Nickname, dialog.getContentString());
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }


    /**
     * 显示头像dialog
     */
    private void showAvatarDialog() {
        // The first option is the album behind storage permission, the second the camera behind
        // camera permission. Each sets mWay so that onGranted knows which one to launch.
        DoubleDialog doubleDialog = DoubleDialog.getInstance();
        doubleDialog.setTextContent(getResources().getString(R.string.from_photo_album_select),
                getResources().getString(R.string.take_photo));
        doubleDialog.setOnEventListener(new DoubleDialog.OnEventListener() {
            @Override
            public void onSecondContent() {
                //拍照上传头像
                mWay = REQUEST_CODE_CAMERA;
                mLocationRight = 0;
                requestPermission(PermissionConstants.getPermissions("android.permission-group.CAMERA"));
            }

            @Override
            public void onFirstContent() {
                //从相册获取
                mWay = REQUEST_CODE_PHOTO;
                mLocationRight = 0;
                requestPermission(PermissionConstants.getPermissions("android.permission-group.STORAGE"));
            }
        });

        doubleDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * 请求个人数据
     */
    private void requestUserDetail() {
        // On result code 0 the record fills the views, is kept in mUserDetailInfo and is saved
        // through CardManager. A null result or any other code is ignored without feedback.
        UserDetailRequester requester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
            @Override
            public void onResult(BaseResult result, UserDetailInfo userDetailInfo) {
                if (result != null) {
                    if (result.getResult() == 0) {
                        Logger.log(2, "request:" + userDetailInfo.toString());
                        //对详情数据的填充
                        fillData(userDetailInfo);
                        mUserDetailInfo = userDetailInfo;
                        //保存卡片的个人信息
                        AppApplication.getInstance().getManager(CardManager.class).saveCardToDB(userDetailInfo);
                    }
                }
            }
        });
        // Always requests the record of the currently signed-in user.
        requester.fromUserId = AppApplication.getInstance().
                getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        requester.doPost();
    }

    /**
     * 修改数据post请求
     *
     * @param updateType
     * @param updateText
     */
    private void requesterChangeUserInfo(int updateType, String updateText) {
        // Shows progress, then posts one change as an update type plus text. Every editor on this
        // screen ends here.
        mProgressDialog.show();
        UserInfoChangeRequester requester = new UserInfoChangeRequester(
                new OnResultListener<Void>() {
                    @Override
                    public void onResult(BaseResult result, Void aVoid) {
                        if (result != null) {
                            if (result.getResult() == 0) {
                                // On success a message with what = 6 is sent through
                                // MessageSender, and the detail is fetched again so the views show
                                // the server's values.
                                Message msg = new Message();
                                msg.what = 6;
                                MessageSender.sendMessage(msg);
                                requestUserDetail();
                            }else {
                                // On a failure code the server's message is shown as a toast.
                                showToast(result.getMsg());
                            }
                        }

                        // The dialog is dismissed whatever the result, including a null one.
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                }
        );
        requester.userId = AppApplication.getInstance().
                getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        //更新类别
        requester.updateType = updateType;
        //更新后的内容
        requester.updateText = updateText;
        requester.doPost();
    }

    /**
     * 头像上传
     *
     * @param filePath
     */
    private void uploadUserAvatar(String filePath) {

        // Timeout guard for the upload. If progress is still showing after 20 seconds, the upload
        // is cancelled and a network failure toast appears.
        CountDownTimer countDownTimer = new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    AvatarFileUploader.cancelUpload();
                    showToast(getString(R.string.network_connection_failed));
                }
            }
        };
        countDownTimer.start();


        UploaderListener listener = new UploaderListener() {
            @Override
            public void uploadResult(int status, String objectKey) {
                //status 0为上传成功，其余为上传失败
                if (status != 0) {
                    // A non-zero status means failure. The toast, dismissal and timer cancel end
                    // the flow without any change request.
                    Logger.log(0, "上传头像结果：" + objectKey + "上传状态" + status);
                    showToast(getString(R.string.photo_upload_failed));
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                    countDownTimer.cancel();
                } else {
                    // Dismissed before requesterChangeUserInfo, which shows the same dialog again
                    // for the change request.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    //上传头像成功,发送post请求修改后台
                    requesterChangeUserInfo(UserInfoChangeRequester.Update_Avatar, objectKey + "");

                    countDownTimer.cancel();
                }


            }
        };

        // The listener above receives the upload result and either ends the flow or continues it
        // with the change request.
        AvatarFileUploader avatarFileUpload = new AvatarFileUploader(listener);
        avatarFileUpload.uploadAvatarImage(filePath);
    }


    /**
     * @param date String型 时间
     * @return 转化为Calendar型
     */
    public static Calendar stringToCalendar(String date) {
        // Parses a yyyy-MM-dd string. An empty string, or a date before minDate, returns the
        // current moment, which getAge turns into age 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Calendar minDate = Calendar.getInstance();
        minDate.set(1800, Calendar.JANUARY, 1);  //早于1800年的日期视为无效
        if (!date.isEmpty()) {
            Date parsedDate = null;
            try {
                // If parsing fails, parsedDate stays null and setTime throws, so a malformed date is
                // not survived here.
                parsedDate = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(parsedDate);
            // Calendar.MONTH is zero-based, so the logged month is one less than the month in the
            // string.
            Logger.log(1, "转化后的日期：" + calendar.get(Calendar.YEAR) + "-" +
                    calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH));
            if (calendar.before(minDate)) {
                calendar = Calendar.getInstance();
            }
        }

        return calendar;
    }


    /**
     * 返回年龄
     *
     * @param birth
     * @return
     */
    public static int getAge(Calendar birth) {
        // Subtracts birth year from the current year, then takes one off if this year's birthday
        // has not come yet. For example, born month 5 day 20 and checked on month 5 day 10 thirty
        // years later gives 30 - 1 = 29. A null or future birth gives 0.
        int age = 0;
        Calendar current = Calendar.getInstance();
        if (birth != null) {
            current.setTime(new Date());
            if (!birth.after(current)) {
                age = current.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                if (current.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                        || current.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                        && current.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
                    age -= 1;
                }
            }
        }
        return age;
    }

}
