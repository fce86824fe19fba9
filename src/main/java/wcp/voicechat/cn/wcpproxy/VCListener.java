/*
 * Callback contract receiving the native result code and response JSON.
 */
package wcp.voicechat.cn.wcpproxy;

public interface VCListener {
    void onRecvData(int code, String rspJson);
}
