/*
 * Edits one line of text: a nickname by default, or another field once setTextTitle supplies a
 * title and a hint. onCreateView applies the stored length limit and the old text to the input
 * box. The save and cancel buttons are then routed to the OnEventListener.
 */
package com.dravibex.pipihappy.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 修改昵称dialog，也用来修改签名（setTextTitle换标题和提示）
 */
public class ChangeNicknameDialog extends DialogFragment {

    /**
     * Each call makes a new instance. The setters only keep their values until onCreateView shows
     * them, so they are called before show.
     */
    public static ChangeNicknameDialog getInstance() {
        return new ChangeNicknameDialog();
    }

    @FindViewById(R.id.dialog_change_nickname_title_tv)
    TextView mTitleTv;
    @FindViewById(R.id.dialog_change_nickname_content_et)
    EditText mContentEt;
    private String mNickname;
    /**
     * Null keeps the layout's nickname title and hint.
     */
    private String mTitle;
    private String mHint;
    /**
     * Defaults to 0, and LengthFilter(0) accepts no characters, so the box stays empty unless
     * setContentMaxLength gives a positive limit.
     */
    private int mMaxLength;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_nickname, container, false);
        ViewInjecter.inject(this, view);
        if (mTitle != null) {
            mTitleTv.setText(mTitle);
            mContentEt.setHint(mHint);
        }
        // 先设长度限制，原来的内容超长时也被截断
        mContentEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        // With a limit of 10, for example, a 12-character old nickname shows only its first 10
        // characters.
        mContentEt.setText(mNickname);
        return view;
    }

    /**
     * The callers never dismiss this dialog: it closes itself after either listener call, and
     * onSave reads getContentString before that.
     */
    @OnClick({R.id.dialog_change_nickname_save_btn, R.id.dialog_change_nickname_cancel_btn})
    public void onClick(View view) {
        // With no listener set, either button only closes the dialog.
        if (mOnEventListener != null) {
            if (view.getId() == R.id.dialog_change_nickname_save_btn) {
                mOnEventListener.onSave();
            } else {
                mOnEventListener.onCancel();
            }
        }
        dismissAllowingStateLoss();
    }

    /**
     * 原来的昵称（或签名）
     */
    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public void setTextTitle(String title, String hint) {
        mTitle = title;
        mHint = hint;
    }

    /**
     * 最多可输入的字数
     */
    public void setContentMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * 输入框里的内容
     */
    public String getContentString() {
        // Reads the input box at the moment of the call, so it needs the view created in
        // onCreateView to exist.
        return mContentEt.getText().toString();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onSave();

        void onCancel();
    }
}
