/*
 * Shows a confirmation dialog with a yes button and a no button, centred horizontally and sized to
 * 78% of the screen width. Either button closes it, and only yes then calls the
 * OnYesClickListener, if one is set. The window is built in onCreateDialog, gets its view and
 * transparent background in onCreateView, and gets its width in onStart, once the dialog exists.
 */
package com.dravibex.pipihappy.ui.home;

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

import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

/**
 * 退出小游戏确认dialog
 */
public class MiniGameExitDialog extends DialogFragment {

    private OnYesClickListener mOnYesClickListener;

    public static MiniGameExitDialog getInstance() {
        return new MiniGameExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_mini_game_exit, container, false);
        ViewInjecter.inject(this, view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only the layout's own background is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomDialog;
        // A tap outside the dialog closes it without calling the listener.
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
            // The width is 78% of the display width. For example, 1080 px gives (int) 842.4 = 842
            // px, and the height wraps the content. This runs in onStart because getDialog returns
            // the built dialog by then.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.78), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @OnClick({R.id.dialog_mini_game_exit_yes_btn, R.id.dialog_mini_game_exit_no_btn})
    public void onClick(View view) {
        // 先关闭dialog，"退出"的回调可能随即结束界面
        dismissAllowingStateLoss();
        // The no button, or a yes tap with no listener set, only closes the dialog.
        if (view.getId() == R.id.dialog_mini_game_exit_yes_btn && mOnYesClickListener != null) {
            mOnYesClickListener.onYesClick();
        }
    }

    /**
     * BrowserActivity 在 show 之后才设置，点击时已设好
     */
    public void setOnYesClickListener(OnYesClickListener onYesClickListener) {
        mOnYesClickListener = onYesClickListener;
    }

    public interface OnYesClickListener {
        void onYesClick();
    }
}
