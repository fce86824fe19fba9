/*
 * Lets a bottom panel, for emoji or more functions, take turns with the soft keyboard in the same
 * space. The content view, the panel and the input box are all set before any button or touch
 * reaches it, because each switch uses all three. listenKeyboard records the keyboard height so
 * the panel opens at that same height. Each switch pins the content area at its current height,
 * swaps the panel and the keyboard, and after 200 ms restores weight 1 so the content refills the
 * space.
 */
package com.dravibex.pipihappy.ui.message;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 聊天页底部面板（表情/更多）与软键盘的切换：点面板按钮收起软键盘、显示面板；再点同一按钮或点输入框收起面板、
 * 弹出软键盘；面板打开时点另一个按钮只换面板内容。切换时先锁住内容区高度，避免内容区跳动。
 */
public class EmotionKeyboard {

    private InputMethodManager mInputManager;
    private EditText mEditText;
    /** 内容区，须是 LinearLayout 中按权重 1 填满的子 View */
    private View mContentView;
    private View mEmotionLayout;
    /** 上次点击的面板按钮 */
    private View mLastButton;
    /** 记下的软键盘高度，面板按这个高度弹出；0 表示还不知道 */
    private int mKeyboardHeight;
    private OnEmotionButtonOnClickListener mOnEmotionButtonOnClickListener;

    private EmotionKeyboard(Activity activity) {
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 软键盘弹出时窗口缩小，才能从可见区域算出软键盘高度
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static EmotionKeyboard with(Activity activity) {
        return new EmotionKeyboard(activity);
    }

    /**
     * 绑定输入框：面板显示时点输入框，收起面板并弹出软键盘
     */
    public void bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a release while the panel is showing switches to the keyboard; otherwise
                // the tap is left to the EditText.
                if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
                    lockContentHeight();
                    hideEmotionLayout();
                    unlockContentHeightDelayed();
                }
                // Returning false lets the EditText still handle the touch, for example to place
                // the cursor and take focus.
                return false;
            }
        });
    }

    public void bindToContent(View contentView) {
        mContentView = contentView;
    }

    public void setEmotionLayout(View emotionLayout) {
        mEmotionLayout = emotionLayout;
    }

    /**
     * 监听根布局的变化，记下软键盘高度，面板之后按这个高度弹出，与软键盘占同样的位置
     */
    public void listenKeyboard(final View rootView) {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                // 超过屏幕四分之一才是软键盘，导航栏等不算
                if (keyboardHeight > screenHeight / 4) {
                    // For example, a 1920 px screen whose visible frame ends at 1100 gives 820 >
                    // 480, which is recorded, while a 126 px navigation bar is not. A smaller
                    // reading never overwrites the value, so it outlives the keyboard closing.
                    mKeyboardHeight = keyboardHeight;
                }
            }
        });
    }

    /**
     * 绑定面板按钮：先交给 OnEmotionButtonOnClickListener，它返回 false 时切换面板与软键盘
     */
    public void bindToEmotionButton(View... buttons) {
        for (View button : buttons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, so it can swap the panel's content for this button
                    // before any switch.
                    if (mOnEmotionButtonOnClickListener != null && mOnEmotionButtonOnClickListener.onEmotionButtonOnClickListener(v)) {
                        return;
                    }
                    // Compared before mLastButton is overwritten, so the very first tap counts as
                    // another button.
                    boolean otherButton = v != mLastButton;
                    mLastButton = v;
                    // 面板已由另一个按钮打开：监听器已换好内容，面板保持显示
                    if (isEmotionShown() && otherButton) {
                        return;
                    }
                    // For example, with the keyboard up a button tap shows the panel, and a second
                    // tap on the same button hides it and brings the keyboard back.
                    lockContentHeight();
                    if (isEmotionShown()) {
                        hideEmotionLayout();
                    } else {
                        showEmotionLayout();
                    }
                    unlockContentHeightDelayed();
                }
            });
        }
    }

    public void setOnEmotionButtonOnClickListener(OnEmotionButtonOnClickListener onEmotionButtonOnClickListener) {
        mOnEmotionButtonOnClickListener = onEmotionButtonOnClickListener;
    }

    /**
     * 收起面板和软键盘（返回键、点内容区时调用）
     */
    public void interceptBackPress() {
        // Unlike the button path, this does not pin the content height, request focus, or bring
        // either the panel or the keyboard back.
        mEmotionLayout.setVisibility(View.GONE);
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private boolean isEmotionShown() {
        return mEmotionLayout.getVisibility() == View.VISIBLE;
    }

    private void showEmotionLayout() {
        // With no keyboard height recorded yet, the panel keeps the height from its layout.
        if (mKeyboardHeight > 0) {
            mEmotionLayout.getLayoutParams().height = mKeyboardHeight;
        }
        mEmotionLayout.setVisibility(View.VISIBLE);
        // The keyboard is hidden after the panel becomes visible, so the panel takes the space the
        // keyboard leaves.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /** 收起面板，弹出软键盘 */
    private void hideEmotionLayout() {
        mEmotionLayout.setVisibility(View.GONE);
        // showSoftInput acts on the focused view, so focus is requested first.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    /** 把内容区固定在当前高度 */
    private void lockContentHeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Pins the current pixel height and drops the weight, so the content keeps its size
        // through the layout pass that the visibility change triggers.
        params.height = mContentView.getHeight();
        params.weight = 0.0F;
    }

    /** 面板与软键盘换好后，内容区重新按权重填满剩余高度 */
    private void unlockContentHeightDelayed() {
        // Posted on the input box, so it runs after a 200 ms delay, once the panel and the
        // keyboard have swapped.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).weight = 1.0F;
                // Changing the params alone does not lay out again, so a layout is requested.
                mContentView.requestLayout();
            }
        }, 200L);
    }

    public interface OnEmotionButtonOnClickListener {
        /**
         * @return true 表示已自行处理，不再切换面板与软键盘
         */
        boolean onEmotionButtonOnClickListener(View v);
    }
}
