package com.dravibex.pipihappy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;

public class MainTabItem extends FrameLayout {

    @FindViewById(R.id.main_tab_image)
    private ImageView imageView;
    @FindViewById(R.id.main_tab_text)
    private TextView textView;
    @FindViewById(R.id.main_tab_red_point)
    private TextView readPoint;

    private Drawable normalDrawable;

    public MainTabItem(Context context) {
        this(context, null);
    }

    public MainTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false so injection can bind fields against the content view
        // before addView attaches it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_item, this, false);
        ViewInjecter.inject(this, contentView);
        addView(contentView);
        // Indices follow the MainTabItem styleable: 2 is the item text and 0 is the normal
        // drawable; reordering attrs breaks these reads.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
        // styleable indices: 2 = item text, 0 = normal drawable
        setText(ta.getString(2));
        setNormalDrawable(ta.getDrawable(0));
        // Starts with the red point hidden; any count of zero or below keeps it gone.
        setIsShowReadPoint(0);
        // The TypedArray must be recycled only after every attribute read above.
        ta.recycle();
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        imageView.setImageDrawable(normalDrawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(@StringRes int text) {
        textView.setText(text);
    }

    public void setIntervalHeight(int intervalHeight) {
        // Assumes the image's parent is a RelativeLayout; other params would throw
        // ClassCastException. The margin sets the gap between image and text.
        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        textViewParams.bottomMargin = intervalHeight;
        imageView.setLayoutParams(textViewParams);
    }

    public void setTextColor(@ColorRes int textColor) {
        textView.setTextColor(getContext().getResources().getColorStateList(textColor));
    }

    /**
     * Shows the count as text when positive, otherwise hides the badge entirely (GONE, not
     * INVISIBLE).
     */
    public void setIsShowReadPoint(int size) {
        if (size > 0) {
            readPoint.setText(size + "");
            readPoint.setVisibility(View.VISIBLE);
        } else {
            readPoint.setVisibility(View.GONE);
        }

    }
}
