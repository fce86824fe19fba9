// Stand-in for the QQ SDK (a sign-in service, not served); see README.
package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result listener (the SDK is not served; a sign-in service).
 */
public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError uiError);

    void onCancel();
}
