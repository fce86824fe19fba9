/*
 * Builds server endpoint URLs by appending fixed paths to the server address held in string
 * resources.
 */
package com.dravibex.pipihappy.core;

import com.dravibex.pipihappy.R;

/**
 * 应用配置：客户端版本和服务器地址
 */
public class AppConfig {

    /**
     * 客户端版本，登录时发给聊天服务器
     */
    public static final String CLIENT_VERSION = "1.0.0";

    /**
     * The server address is the resource R.string.server_url.
     */
    private static String getServerUrl() {
        // Reads through the Application instance, so these getters work only after
        // AppApplication.onCreate has run.
        return AppApplication.getInstance().getString(R.string.server_url);
    }

    public static String getUserApiUrl() {
        // A server_url of "base" yields "base/user_api"; a trailing slash in the resource would
        // produce a double slash.
        return getServerUrl() + "/user_api";
    }

    public static String getClientApiUrl() {
        return getServerUrl() + "/client_api";
    }

    /**
     * 文件上传下载地址
     */
    public static String getFileApiUrl() {
        return getServerUrl() + "/file_api";
    }
}
