/*
 * Callback for account requests. It receives 0 and 0 on success, and on failure -1 with a string
 * resource id from UserApiErrCode.buildMsg.
 */
package com.dravibex.pipihappy.core.manager.user;

public interface LoginStateChangeListener {
    void onLoginStateChanged(int result, int msgId);
}
