/*
 * Full-screen translucent dialog that shows a user's avatar and closes when its container is
 * tapped. Callers build it through getInstance, which stores the URL and crop flag in the
 * arguments bundle. onCreate reads them back, and onCreateView inflates the layout once, sizes the
 * image view and then loads the picture. In crop mode, the image view's height is set to the
 * screen width less a small margin. Otherwise the image view keeps its layout size and scales the
 * picture to fit inside it.
 */
package com.dravibex.pipihappy.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravibex.library.util.log.Logger;
import com.dravibex.library.util.screen.ScreenUtil;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.utils.photo.PhotoGlideManager;

public class UserAvatarDialog extends DialogFragment {

    public static final String TAG = UserAvatarDialog.class.getSimpleName();

    public static final String KEY_USER_AVATAR_URL = TAG + "_key_user_avatar_url";
    public static final String KEY_IS_CROP = TAG + "_key_is_crop";

    /**
     * Cached root view; onCreateView returns it instead of inflating again.
     */
    private View mContainerView;

    private String avatarUrl;

    @FindViewById(R.id.layout_user_avatar_iv)
    ImageView mAvatarIv;

    /**
     * 组件实际的宽度
     */
    private int ivWidth;

    /**
     * Defaults to true, the same fallback used when the argument is absent.
     */
    private boolean isCrop = true;

    /**
     * The values travel in the arguments Bundle, so they are still there if the system recreates
     * the fragment.
     */
    public static UserAvatarDialog getInstance(String avatarUrl, boolean isCrop) {
        UserAvatarDialog userAvatarDialog = new UserAvatarDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_USER_AVATAR_URL, avatarUrl);
        bundle.putBoolean(KEY_IS_CROP, isCrop);
        userAvatarDialog.setArguments(bundle);
        return userAvatarDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called in onCreate, before the dialog is built, for the no-title
        // full-screen theme to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if (null != bundle) {
            // A missing URL becomes an empty string, which initView treats as having no avatar.
            avatarUrl = bundle.getString(KEY_USER_AVATAR_URL, "");
            isCrop = bundle.getBoolean(KEY_IS_CROP, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mContainerView) {
            mContainerView = inflater.inflate(R.layout.layout_user_avatar_dialog, container, false);
            ViewInjecter.inject(this, mContainerView);
            // With no activity attached, nothing is sized or loaded. Because the view is already
            // cached by then, later calls return it unchanged.
            if (getActivity() != null) {
                if (isCrop) {
                    // Display width in pixels minus ScreenUtil.dipTopx of 5; on a 1080-pixel
                    // display where that call returns 15, ivWidth is 1065.
                    ivWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() - ScreenUtil.dipTopx(getActivity(), 5);
                    Logger.log(0, "屏幕宽度为：" + ivWidth);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAvatarIv.getLayoutParams();
                    // Only the height is changed, so it tracks the screen width.
                    params.height = ivWidth;
                    mAvatarIv.setLayoutParams(params);
                } else {
                    mAvatarIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                initView();
            }

        }
        return mContainerView;
    }

    private void initView() {
        Logger.log(0, "头像网址为：" + avatarUrl);
        // An empty URL skips the remote load and shows the bundled default avatar directly.
        if (!TextUtils.isEmpty(avatarUrl)) {
            PhotoGlideManager.glideLoader(getActivity(),
                    avatarUrl, R.drawable.ic_user_default_avatar_big,
                    R.drawable.ic_user_default_avatar_big, mAvatarIv);
        } else {
            mAvatarIv.setImageResource(R.drawable.ic_user_default_avatar_big);
        }
    }

    /**
     * A tap on the outer container dismisses the dialog.
     */
    @OnClick({R.id.layout_user_avatar_container_fl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_user_avatar_container_fl:
                dismiss();
                break;
        }
    }
}
