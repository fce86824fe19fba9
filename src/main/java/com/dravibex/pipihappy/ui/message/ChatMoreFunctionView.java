/*
 * Builds a single row of equally wide text entries from parallel arrays of icons and texts, each
 * entry optionally with an icon above its text. A tap reports the entry's 1-based index to the
 * OnHeadIconClickListener.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravibex.pipihappy.R;

/**
 * 聊天页的“更多”面板：拍照、相册两个入口，点击时通过 OnHeadIconClickListener 回传 1 拍照、2 相册。
 * 入口按给出的图标和文字排成一行，第 n 个入口回传 n；ChatMiniGameView 以同样方式列出小游戏。
 */
public class ChatMoreFunctionView extends LinearLayout {

    private OnHeadIconClickListener mOnHeadIconClickListener;

    public ChatMoreFunctionView(Context context, AttributeSet attrs) {
        // Used when the view is inflated from a layout. Icon 0 makes
        // setCompoundDrawablesWithIntrinsicBounds draw no top icon for either entry.
        this(context, attrs, new int[]{0, 0}, new int[]{R.string.take_photo, R.string.from_photo_album_select});
    }

    /**
     * @param icons 各入口文字上方的图标，0 表示没有图标
     * @param texts 各入口的文字
     */
    protected ChatMoreFunctionView(Context context, AttributeSet attrs, int[] icons, int[] texts) {
        super(context, attrs);
        // icons is indexed with the same i, so it needs at least texts.length entries.
        for (int i = 0; i < texts.length; i++) {
            // A separate final copy for each pass, so every click listener keeps its own index.
            final int from = i + 1;
            TextView itemTv = new TextView(context);
            itemTv.setGravity(Gravity.CENTER);
            itemTv.setText(texts[i]);
            itemTv.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
            itemTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read and called at click time without a null check, so it is
                    // set before the row can be tapped.
                    mOnHeadIconClickListener.onClick(from);
                }
            });
            // Width 0 with weight 1 shares the row evenly; two entries, for example, take half
            // each.
            addView(itemTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnHeadIconClickListener(OnHeadIconClickListener onHeadIconClickListener) {
        mOnHeadIconClickListener = onHeadIconClickListener;
    }
}
