package com.dravibex.pipihappy.core.manager;

import com.dravibex.pipihappy.core.AppApplication;

/**
 * Manager基类，由AppApplication创建
 */
public abstract class BaseManager {

    /**
     * 所有Manager都已创建，但@Manager字段尚未注入
     */
    public abstract void onManagerCreate(AppApplication application);

    /**
     * 所有Manager都已创建并注入完成
     */
    public void onAllManagerCreated() {
    }

    /**
     * Usable before onManagerCreate runs, since overrides do not call super.
     */
    public AppApplication getApplication() {
        // Reads the static instance, so it works without the application passed to
        // onManagerCreate.
        return AppApplication.getInstance();
    }
}
