package wcp.voicechat.cn.wcpproxy;

/**
 *  使用VCInterfaceBase的native方法的类
 *  本程序请使用本类的方法与服务器通信（init，uninit，connect，disconnect，request）
 */
public class VCInterface extends VCInterfaceBase {
    /**
     * Always returns an empty string and makes no native call.
     */
    public String getStringFromJNI() {
        return "";
    }

    /**
     * 初始化客户端
     * @param vcCallback 回调实例
     * @param logLevel 日志等级
     * @return 是否成功
     */
    public boolean initClient(VCCallbackInterface vcCallback, int logLevel) {
        // Native code calls OnRecvData on this same instance, so give it a listener before calling
        // this.
        return VCInterfaceBase.openClient(vcCallback, logLevel);
    }

    /**
     * 关闭客户端
     * @return 是否成功
     */
    public boolean uninitClient() {
        return VCInterfaceBase.closeClient();
    }

    /**
     * 连接服务器
     * @param serverIP 服务器ip
     * @param port 服务器端口
     * @return 是否成功
     */
    public boolean connectSvr(String serverIP, int port) {
        return VCInterfaceBase.connect(serverIP, port);
    }

    /**
     * 断开连接
     * @return 是否成功
     */
    public boolean disconnectSvr() {
        return VCInterfaceBase.disConnect();
    }

    /**
     * 向服务器发送请求
     * @param reqJson 请求json字符串
     * @return native层返回的结果码
     */
    public int sendRequest(String reqJson) {
        // Passes back the native result code unchanged.
        return VCInterfaceBase.request(reqJson);
    }
}
