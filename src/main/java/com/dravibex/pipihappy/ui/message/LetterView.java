/*
 * Draws 27 index labels in equal-height rows and maps the vertical position of a touch to one of
 * them. onTouchEvent stores the touched row in mChoose, reports its label to the listener and
 * shows it in the attached TextView, and onDraw paints that row blue and the others gray. Lifting
 * or cancelling the touch clears mChoose and hides the TextView. The listener is called without a
 * null check, so it has to be set before a touch lands on a row.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dravibex.library.util.screen.ScreenUtil;

/**
 * 好友列表右侧的 A-Z 字母栏：按下或滑到某个字母时回调该字母，并在 setTextView 给出的 TextView 中显示它，抬起后隐藏
 */
public class LetterView extends View {

    /** 与 FriendsListFragment 的分组一致：A-Z，其余归入 "#"（排在最后） */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * One paint serves every row; onDraw changes only its color from row to row.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 当前按住的字母下标，-1 表示没有 */
    private int mChoose = -1;
    private TextView mTextView;
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;

    public LetterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(ScreenUtil.dipTopx(context, 12));
        // With centre alignment the x given to drawText is the middle of the label, so getWidth()
        // / 2 centres each letter across the bar.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        mOnTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a height of 540px gives 20px per row.
        float singleHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? Color.BLUE : Color.GRAY);
            // The baseline sits at the row top plus half of (row height + text size). With 20px
            // rows and a 12px text size, row 2 gets a baseline of 40 + 16 = 56, about half a text
            // height below the row's centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i + (singleHeight + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This inverts the row math in onDraw: y = 130 of 540 gives 6.5, truncated to 6, which is
        // "G". Truncation toward zero also maps a y slightly above the top to 0, and larger
        // overshoots fall outside 0..26, which the else-if branch skips.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Up or cancel always clears the choice, even when the finger has left the bar.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            // 好友列表第一次返回前还没有设置 TextView
            if (mTextView != null) {
                mTextView.setVisibility(View.INVISIBLE);
            }
        } else if (index != mChoose && index >= 0 && index < LETTERS.length) {
            mChoose = index;
            mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            if (mTextView != null) {
                mTextView.setText(LETTERS[index]);
                mTextView.setVisibility(View.VISIBLE);
            }
        }
        // Redrawing on every event keeps the blue highlight in step with mChoose. Returning true
        // keeps the move and up events of the gesture coming to this view.
        invalidate();
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
