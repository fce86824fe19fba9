/*
 * Tab item view that inflates a layout holding an icon, a label and a numeric badge, binds those
 * children through annotation-driven injection, and seeds the label and icon from the MainTabItem
 * styleable attributes. Setters then change the label text and color, the icon, the gap below the
 * icon and the badge count, each writing straight to the injected child views.
 */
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
    private TextView redPoint;

    /**
     * Holds the icon last passed to setNormalDrawable.
     */
    private Drawable normalDrawable;

    public MainTabItem(Context context) {
        this(context, null);
    }

    public MainTabItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated with attachToRoot false so that injection can run on the layout before it is
        // added to this view.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_main_tab_item, this, false);
        // Must run before the setters below, because they dereference the injected child views.
        ViewInjecter.inject(this, contentView);
        addView(contentView);
        // attrs is null when the one-argument constructor is used; the text and drawable then read
        // as null.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MainTabItem);
        setText(ta.getString(R.styleable.MainTabItem_tabText));
        setNormalDrawable(ta.getDrawable(R.styleable.MainTabItem_tabNormalDrawable));
        // The badge starts hidden.
        setRedPointNum(0);
        // Recycled only after every attribute has been read, since the TypedArray must not be used
        // after recycling.
        ta.recycle();
    }

    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
        imageView.setImageDrawable(normalDrawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setIntervalHeight(int intervalHeight) {
        // The cast requires the icon's parent in the inflated layout to be a RelativeLayout; the
        // bottom margin becomes the gap between the icon and what sits below it.
        RelativeLayout.LayoutParams imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageViewParams.bottomMargin = intervalHeight;
        imageView.setLayoutParams(imageViewParams);
    }

    public void setTextColor(@ColorRes int textColor) {
        // Takes a color resource id and resolves it to a ColorStateList, so a selector resource
        // can change the color with the view's state.
        textView.setTextColor(getContext().getResources().getColorStateList(textColor));
    }

    public void setRedPointNum(int num) {
        // A count of zero or less hides the badge with GONE, so it takes no space; a count of 3
        // shows the text "3".
        if (num > 0) {
            redPoint.setText(num + "");
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }

    }
}
