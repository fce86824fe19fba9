/*
 * Loads four native libraries once, at class initialization, and declares the static native client
 * calls that VCInterface wraps.
 */
package wcp.voicechat.cn.wcpproxy;

public class VCInterfaceBase extends VCJNIBase {
    static {
        // loadLib results are ignored, so a failed load surfaces later as UnsatisfiedLinkError.
        loadLib("acl");
        loadLib("protocol");
        loadLib("acl_cpp");
        loadLib("wcp");
    }

    public static native boolean openClient(VCCallbackInterface vcCallbackInterface, int logLevel);
    public static native boolean closeClient();
    public static native boolean connect(String serverIP, int port);
    public static native boolean disConnect();
    public static native int request(String reqJson);

}
