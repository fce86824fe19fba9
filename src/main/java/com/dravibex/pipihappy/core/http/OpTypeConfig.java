/*
 * Collects the integer op-type codes, such as those the requesters here return from getOpType,
 * that name each server operation. Codes are grouped by number range: 100xxx, 101xxx, 102xxx,
 * 103xxx, 104xxx, 107xxx and 108xxx. The login and registration group is built as a private base
 * of 104000 plus an offset, so phone login is 104000 + 9 = 104009 and third-party login is 104001;
 * offsets 3, 5, 7 and 8 are not assigned. The requesters shown use the code as their task id, so
 * changing a value also changes that string. Two avatar-upload codes exist with different values:
 * 103012 in the user group and 103002 in the file group.
 */
package com.dravibex.pipihappy.core.http;

/**
 * 请求的OpType
 */
public class OpTypeConfig {

    /**
     * 客户端版本检测
     */
    public static final int CLIENT_API_OPTYPE_CLIENT_VERSION_CHECK = 100003;
    /**
     * 任务提交
     */
    public static final int CLIENT_API_OPTYPE_USER_TASK_SUBMIT = 101034;
    /**
     * 搜索/好友验证/重置头像/修改签名
     */
    public static final int CLIENT_API_OPTYPE_USER_AVATAR = 101010;
    /**
     * 获取迷你游戏状态|获取迷你游戏列表
     */
    public static final int CLIENT_API_OPTYPE_MINI_GAME = 102008;
    /**
     * 群发喊话
     */
    public static final int CLIENT_API_OPTYPE_REAL_SPEAKER = 101061;

    /**
     * This code shares the 108xxx range with the friend-list code 108002 that FriendsListRequester
     * sends.
     */
    public static final int CLIENT_API_OPTYPE_USER_DETAIL = 108001;
    /**
     * 获取好友列表
     */
    public static final int CLIENT_API_OPTYPE_USER_FRIEND_LIST = 108002;

    /**
     * 搜索好友
     */
    public static final int USER_API_OPTYPE_SEARCH_FRIEND = 101029;
    /**
     * 好友添加，同意，拒绝，拉黑等操作
     */
    public static final int USER_API_OPTYPE_USER_FRIEND_ADD_AGREE_REFUSE_BLACK = 101003;

    /**
     * 修改用户资料，请求操作类型
     */
    public static final int USER_API_OPTYPE_USER_INFO_CHANGE = 107039;

    /**
     * 基础操作
     */
    private static final int USER_API_OPTYPE_BASE = 104000;
    /**
     * 第三方登录
     */
    public static final int USER_API_OPTYPE_THIRD_LOGIN = USER_API_OPTYPE_BASE + 1;
    /**
     * 获取验证码
     */
    public static final int USER_API_OPTYPE_GET_VERIFY_CODE = USER_API_OPTYPE_BASE + 2;
    /**
     * 手机号注册
     */
    public static final int USER_API_OPTYPE_PHONE_REGISTER = USER_API_OPTYPE_BASE + 4;
    /**
     * 重置密码
     */
    public static final int USER_API_OPTYPE_FIND_PWD = USER_API_OPTYPE_BASE + 6;
    /**
     * 手机号登录
     */
    public static final int USER_API_OPTYPE_PHONE_LOGIN = USER_API_OPTYPE_BASE + 9;

    /**
     * 文件操作
     */
    /**
     * 用户头像下载
     */
    public static final int USER_API_OPTYPE_USER_AVATAR_DOWNLOAD = 103010;
    /**
     * 用户头像上传
     */
    public static final int USER_API_OPTYPE_USER_AVATAR_UPLOAD = 103012;

    /**
     * 文件相关
     */

    /**
     * 图片上传(日记，聊天）
     */
    public static final int FILE_API_OPTYPE_UPLOAD_CHAT_PIC = 103017;
    /**
     * 用户图片（头像，形象）下载
     */
    public static final int FILE_API_OPTYPE_DOWNLOAD_AVATAR = 103003;
    /**
     * 用户头像上传
     */
    public static final int FILE_API_OPTYPE_UPLOAD_AVATAR = 103002;

}
