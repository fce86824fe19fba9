/*
 * Loads a native library by name, falling back to an absolute system path, and reports whether
 * either attempt succeeded.
 */
package wcp.voicechat.cn.wcpproxy;

public class VCJNIBase {
    protected static boolean loadLib(String libName) {
        try {
            System.loadLibrary(libName);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                // For example, "wcp" becomes /system/lib/libwcp.so.
                System.load("/system/lib/lib" + libName + ".so");
            } catch (Throwable e2) {
                e2.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
