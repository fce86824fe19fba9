/*
 * Shows a DatePicker with ok and cancel buttons. The three getters read the picked date straight
 * from the picker instead of storing it. They therefore return what is shown at the moment of the
 * call, and only while the view exists.
 */
package com.dravibex.pipihappy.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 选择生日dialog
 */
public class CustomDatePickerDialog extends DialogFragment {

    /**
     * Each call makes a new instance. The listener is set before show.
     */
    public static CustomDatePickerDialog getInstance() {
        return new CustomDatePickerDialog();
    }

    @FindViewById(R.id.dialog_date_picker_dp)
    DatePicker mDatePicker;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        // No date is set, so the picker starts at its own default date.
        ViewInjecter.inject(this, view);
        return view;
    }

    /**
     * Cancel closes the dialog here; after onSave the caller closes it itself.
     */
    @OnClick({R.id.dialog_date_picker_ok_btn, R.id.dialog_date_picker_cancel_btn})
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_date_picker_ok_btn) {
            if (mOnEventListener != null) {
                // The dialog is still open during onSave, so the getters can read the picker
                // there.
                mOnEventListener.onSave();
            }
        } else {
            if (mOnEventListener != null) {
                mOnEventListener.onCancel();
            }
            dismissAllowingStateLoss();
        }
    }

    public int getmYear() {
        return mDatePicker.getYear();
    }

    /**
     * 1-12: the caller writes it into a yyyy-MM-dd birthday, while DatePicker counts from 0.
     */
    public int getmMonth() {
        // For example, a picked March comes from DatePicker as 2 and is returned as 3.
        return mDatePicker.getMonth() + 1;
    }

    public int getmDayOfMonth() {
        // The day of the month is already 1-based, so it is returned unchanged.
        return mDatePicker.getDayOfMonth();
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onSave();

        void onCancel();
    }
}
