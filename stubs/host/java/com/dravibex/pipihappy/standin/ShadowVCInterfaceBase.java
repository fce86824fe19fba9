// Stand-in for the native chat client library behind VCInterfaceBase; see README.
package com.dravibex.pipihappy.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import wcp.voicechat.cn.wcpproxy.VCCallbackInterface;
import wcp.voicechat.cn.wcpproxy.VCInterfaceBase;

/**
 * Stand-in for the native client library (libwcp and friends, not to be had) behind
 * VCInterfaceBase's five natives, as a Robolectric shadow registered in robolectric.properties.
 * It speaks TCP to the backend stand-in's chat socket, one JSON packet per line (UTF-8); a reader
 * thread hands every line read to VCCallbackInterface.OnRecvData. connect reports
 * {"id":99,"result":0} when it succeeds and {"id":99,"result":-1} when it fails.
 */
@Implements(VCInterfaceBase.class)
public class ShadowVCInterfaceBase {
    private static VCCallbackInterface sCallback;
    private static Socket sSocket;

    /**
     * 不加载原生库
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * 新客户端：关掉旧连接，记下回调
     */
    @Implementation
    protected static synchronized boolean openClient(VCCallbackInterface vcCallbackInterface, int logLevel) {
        disConnect();
        sCallback = vcCallbackInterface;
        return true;
    }

    @Implementation
    protected static synchronized boolean closeClient() {
        return disConnect();
    }

    @Implementation
    protected static synchronized boolean connect(String serverIP, int port) {
        disConnect();
        final VCCallbackInterface callback = sCallback;
        try {
            sSocket = new Socket(serverIP, port);
        } catch (IOException e) {
            callback.OnRecvData(0, "connect", "{\"id\":99,\"result\":-1}");
            return false;
        }
        callback.OnRecvData(0, "connect", "{\"id\":99,\"result\":0}");
        final Socket socket = sSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        callback.OnRecvData(0, "request", line);
                    }
                } catch (IOException e) {
                    // 连接已断开
                }
            }
        }, "wcp-reader").start();
        return true;
    }

    @Implementation
    protected static synchronized boolean disConnect() {
        if (sSocket != null) {
            try {
                sSocket.close();
            } catch (IOException e) {
                // 已关闭
            }
            sSocket = null;
        }
        return true;
    }

    @Implementation
    protected static synchronized int request(String reqJson) {
        if (sSocket == null) {
            return -1;
        }
        try {
            OutputStream out = sSocket.getOutputStream();
            out.write((reqJson + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
