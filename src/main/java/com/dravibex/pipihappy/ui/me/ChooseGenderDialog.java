/*
 * Lets the user pick a gender with two radio buttons, then confirm or cancel. The choice lives in
 * mGender: setGender seeds it before show, and onCreateView checks the matching button. Each radio
 * click overwrites it, and the caller reads it back with getGender.
 */
package com.dravibex.pipihappy.ui.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 选择性别dialog：1男，2女
 */
public class ChooseGenderDialog extends DialogFragment {

    /**
     * Each call makes a new instance. setGender and the listener are set before show.
     */
    public static ChooseGenderDialog getInstance() {
        return new ChooseGenderDialog();
    }

    @FindViewById(R.id.dialog_choose_gender_male_rb)
    RadioButton mMaleRb;
    @FindViewById(R.id.dialog_choose_gender_female_rb)
    RadioButton mFemaleRb;
    /**
     * Any value but 1 and 2 leaves both buttons unchecked.
     */
    private int mGender;
    private OnEventListener mOnEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_gender, container, false);
        ViewInjecter.inject(this, view);
        // At most one button is checked; for example, setGender(2) checks only the female button.
        mMaleRb.setChecked(mGender == 1);
        mFemaleRb.setChecked(mGender == 2);
        return view;
    }

    /**
     * Cancel closes the dialog here; on onOk the caller decides whether to close it.
     */
    @OnClick({R.id.dialog_choose_gender_male_rb, R.id.dialog_choose_gender_female_rb,
            R.id.dialog_choose_gender_ok_btn, R.id.dialog_choose_gender_cancel_btn})
    public void onClick(View view) {
        // Radio clicks only record the choice, and the listener hears nothing until ok or cancel.
        switch (view.getId()) {
            case R.id.dialog_choose_gender_male_rb:
                mGender = 1;
                break;
            case R.id.dialog_choose_gender_female_rb:
                mGender = 2;
                break;
            case R.id.dialog_choose_gender_ok_btn:
                if (mOnEventListener != null) {
                    // mGender already holds the last radio click, for example 1 after tapping
                    // male, so getGender inside onOk returns it.
                    mOnEventListener.onOk();
                }
                break;
            case R.id.dialog_choose_gender_cancel_btn:
                if (mOnEventListener != null) {
                    mOnEventListener.onCancel();
                }
                // Closes even with no listener set. mGender is not reset, so getGender still
                // returns the last radio click.
                dismissAllowingStateLoss();
                break;

            default:
                break;
        }
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public int getGender() {
        return mGender;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    public interface OnEventListener {
        void onOk();

        void onCancel();
    }
}
