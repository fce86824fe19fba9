/*
 * Receives native responses through OnRecvData, logs the JSON, and forwards the code and JSON to
 * the registered VCListener.
 */
package wcp.voicechat.cn.wcpproxy;

import android.util.Log;

/**
 * jni回调类
 * 当C通过jni调用本程序的 OnRecvData() 方法时，将执行 vcListener.onRecvData()
 */

public class VCCallbackInterface {
    private VCListener vcListener = null;
    public void setCallbackListener(VCListener listener) {
        vcListener = listener;
    }

    public void OnRecvData(int code, String func_name, String rsp_json) {
        Log.d("wcp", "onRecvData: " + rsp_json);
        // setCallbackListener must be called first, because a null vcListener makes this call
        // throw.
        vcListener.onRecvData(code, rsp_json);
    }
}
