/*
 * Acts as the main-thread receiver in a broadcast keyed on the what code. Each instance keeps its
 * own set of registered what codes and belongs to MessageSender's shared set while that set is
 * non-empty. MessageSender posts copies only to handlers registered for a message's what, and
 * handleMessage passes each copy to the listener on the main looper.
 */
package com.dravibex.library.util.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 主线程消息处理：登记what后接收MessageSender发出的消息，不用时须注销
 */
public class MessageHandler extends Handler {

    private final HandlerMessageListener mListener;
    /**
     * Copy-on-write, so sender threads can query it while the main thread registers or unregisters
     * codes.
     */
    private final Set<Integer> mWhats = new CopyOnWriteArraySet<>();

    public MessageHandler(HandlerMessageListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        mListener.handleMessage(msg);
    }

    public void registMessage(int what) {
        mWhats.add(what);
        // Adding to the shared set is idempotent, so registering several what codes still leaves
        // one entry for this handler.
        MessageSender.HANDLERS.add(this);
    }

    /**
     * 注销后，已发出但未处理的该what消息也不再处理
     */
    public void unregistMessage(int what) {
        mWhats.remove(what);
        removeMessages(what);
        // The handler leaves the sender's set only once no what code remains.
        if (mWhats.isEmpty()) {
            MessageSender.HANDLERS.remove(this);
        }
    }

    public void unregistMessages() {
        // Iterates a snapshot of the copy-on-write set, so removals made inside the loop don't
        // disturb it; the last removal also drops the handler from the sender.
        for (int what : mWhats) {
            unregistMessage(what);
        }
    }

    boolean isRegisted(int what) {
        return mWhats.contains(what);
    }

    public interface HandlerMessageListener {
        void handleMessage(Message msg);
    }
}
