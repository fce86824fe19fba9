package com.dravibex.pipihappy.ui;

/**
 * 列表项点击监听
 */
public interface OnItemClickListener<T> {
    void onItemClick(T t, int position);
}
