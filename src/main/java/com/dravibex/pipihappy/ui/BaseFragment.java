package com.dravibex.pipihappy.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 所有 fragment 的基类
 */
public class BaseFragment extends Fragment {

    /**
     * 不带参数打开一个界面
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
