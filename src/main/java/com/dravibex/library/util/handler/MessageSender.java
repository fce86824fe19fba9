/*
 * Fans one message out to every MessageHandler whose what set contains its code.
 */
package com.dravibex.library.util.handler;

import android.os.Message;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 消息分发：每个登记了该what的MessageHandler都会在主线程收到一份拷贝
 */
public class MessageSender {

    /**
     * 至少登记了一个what的Handler
     */
    static final Set<MessageHandler> HANDLERS = new CopyOnWriteArraySet<>();

    /**
     * 任意线程可调用
     */
    public static void sendMessage(Message message) {
        for (MessageHandler handler : HANDLERS) {
            if (handler.isRegisted(message.what)) {
                // Each handler gets its own copy from Message.obtain(message); the caller's
                // original is never queued itself.
                handler.sendMessage(Message.obtain(message));
            }
        }
    }
}
