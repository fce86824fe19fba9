/*
 * Asks the user to confirm an action under a title from setTitle, with sure and cancel buttons
 * routed to OnEventListener. The title is stored until onCreateView writes it into the title view.
 */
package com.dravibex.pipihappy.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 确认dialog：标题加"确定"/"取消"
 */
public class LogoutDialog extends DialogFragment {

    /**
     * Each call makes a new instance. setTitle and the listener are set before show.
     */
    public static LogoutDialog getInstance() {
        return new LogoutDialog();
    }

    @FindViewById(R.id.dialog_logout_title_tv)
    TextView mTitleTv;
    /**
     * Null until setTitle is called. It is written only once, in onCreateView, so a setTitle call
     * after the view exists does not change the shown text.
     */
    private String mTitle;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logout, container, false);
        ViewInjecter.inject(this, view);
        mTitleTv.setText(mTitle);
        return view;
    }

    /**
     * Cancel closes the dialog here; after onOkSure the caller closes it itself.
     */
    @OnClick({R.id.dialog_logout_sure_btn, R.id.dialog_logout_cancel_btn})
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_logout_sure_btn) {
            if (mOnEventListener != null) {
                mOnEventListener.onOkSure();
            }
        } else {
            // Any click other than on the sure button counts as cancel.
            if (mOnEventListener != null) {
                mOnEventListener.onCancel();
            }
            // Closes even when no listener is set.
            dismissAllowingStateLoss();
        }
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onOkSure();

        void onCancel();
    }
}
