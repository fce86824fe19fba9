/*
 * Dialog fragment showing a gender notice with an OK button and a gender text view; it is about
 * 78% of the screen wide and animated with a bottom style. Taps on either view are forwarded to an
 * OnEventListener set by the caller. The listener is dropped in onDestroy, so a destroyed fragment
 * no longer calls back into its host.
 */
package com.dravibex.pipihappy.ui.me;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 性别提示dialog
 */
public class GenderDialog extends DialogFragment {

    /**
     * The listener is a plain field, so it is not restored if the system recreates the fragment.
     */
    public static GenderDialog getInstance() {
        return new GenderDialog();
    }

    @FindViewById(R.id.dialog_gender_sex_tv)
    TextView mSexTv;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gender, container, false);
        ViewInjecter.inject(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Dialog-level settings must be applied here, on the Dialog before it is shown.
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialog;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The width is 78% of the screen, for example 1080 px gives (int) 842.4 = 842 px. The
            // height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.78), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOnEventListener = null;
    }

    /**
     * Each tap reaches the listener only if one is still set.
     */
    @OnClick({R.id.dialog_gender_ok_btn, R.id.dialog_gender_sex_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_gender_ok_btn:
                if (mOnEventListener != null) {
                    mOnEventListener.onOkSure();
                }
                break;

            case R.id.dialog_gender_sex_tv:
                if (mOnEventListener != null) {
                    mOnEventListener.onChooseGender();
                }
                break;

            default:
                break;
        }
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * Works only after onCreateView has bound mSexTv. Values 1 and 2 map to 男 and 女, and any other
     * value leaves the text unchanged.
     */
    public void setText(int gender) {
        switch (gender) {
            case 1:
                mSexTv.setText("男");
                break;
            case 2:
                mSexTv.setText("女");
                break;
            default:
                break;
        }
    }

    public interface OnEventListener {
        void onOkSure();

        void onChooseGender();
    }
}
