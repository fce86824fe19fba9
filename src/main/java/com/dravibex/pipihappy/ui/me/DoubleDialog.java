/*
 * Offers two choices on two buttons, with texts from setTextContent. onCreateView writes the
 * stored texts onto the buttons. A tap on either button calls the matching OnEventListener method,
 * first or second, and then closes the dialog.
 */
package com.dravibex.pipihappy.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 两个选项的dialog，例如"从相册选择"/"拍照"
 */
public class DoubleDialog extends DialogFragment {

    /**
     * Each call makes a new instance. setTextContent and the listener are set before show.
     */
    public static DoubleDialog getInstance() {
        return new DoubleDialog();
    }

    @FindViewById(R.id.dialog_double_first_btn)
    Button mFirstBtn;
    @FindViewById(R.id.dialog_double_second_btn)
    Button mSecondBtn;
    /**
     * Kept here until onCreateView, because the buttons do not exist yet when setTextContent is
     * called before show.
     */
    private String mFirstText;
    private String mSecondText;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_double, container, false);
        ViewInjecter.inject(this, view);
        // If setTextContent was never called, the null texts leave both buttons empty.
        mFirstBtn.setText(mFirstText);
        mSecondBtn.setText(mSecondText);
        return view;
    }

    /**
     * The callers never dismiss this dialog: it closes itself after the listener call.
     */
    @OnClick({R.id.dialog_double_first_btn, R.id.dialog_double_second_btn})
    public void onClick(View view) {
        if (mOnEventListener != null) {
            if (view.getId() == R.id.dialog_double_first_btn) {
                mOnEventListener.onFirstContent();
            } else {
                mOnEventListener.onSecondContent();
            }
        }
        // Runs after the listener, and also when no listener is set, so every tap closes the
        // dialog.
        dismissAllowingStateLoss();
    }

    /**
     * 两个选项的文字
     */
    public void setTextContent(String firstText, String secondText) {
        mFirstText = firstText;
        mSecondText = secondText;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onFirstContent();

        void onSecondContent();
    }
}
