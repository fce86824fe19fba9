/*
 * Receives packets from the native wcp layer and posts each raw payload to the UI thread.
 * Connection packets 99, 102 and 104 go to WcpManager, and message packets 108, 112 and 301 go to
 * ChatManager. Callbacks with a non-zero result, and unlisted ids, are dropped. recvData is final
 * so the posted Runnables can capture it.
 */
package com.dravibex.pipihappy.core.manager;

import com.dravibex.library.util.handler.AppHandlerProxy;
import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

import wcp.voicechat.cn.wcpproxy.VCListener;

public class WcpVCListener implements VCListener {
    @Override
    public void onRecvData(int result, final String recvData) {
        Logger.log(3, "WcpVCListener->onRecvData()" + ": " + result + " recvData:" + recvData);

        // Only a result of 0 is handled; other callbacks are logged above and then ignored.
        if (result == 0) {
            try {
                JSONObject json = new JSONObject(recvData);
                // A payload without "id" throws a JSONException, which the outer catch logs.
                int id = json.getInt("id");
                Logger.log(0, "id=" + id);

                switch (id) {
                    case PackConstant.CLIENT_USER_PACK_CONNECT_SERVICE_RES://接收连接服务器返回
                    case PackConstant.CLIENT_USER_PACK_ALIVE_RES:// 接收保活返回
                    case PackConstant.CLIENT_USER_PACK_LOGIN_RES:// 接收登录返回
                        // Posting to the UI thread means WcpManager's connection state is only
                        // changed from that thread by these packets.
                        AppHandlerProxy.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The raw string is passed on, and WcpManager parses it again
                                    // to read "id" and "result".
                                    AppApplication.getInstance().getManager(WcpManager.class).onRecvData(recvData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case PackConstant.CLIENT_USER_PACK_MSG_SEND_RES://消息发送返回数据
                    case PackConstant.CLIENT_USER_PACK_MSG_OFFLINE_RES://离线消息返回
                    case PackConstant.CLIENT_USER_PACK_MSG_RECV_RES://实时消息返回
                        AppHandlerProxy.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // ChatManager gets the raw string too and parses it itself;
                                    // its JSONException is caught here.
                                    AppApplication.getInstance().getManager(ChatManager.class).onRecvData(recvData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
