/*
 * Writes byte frames to an output stream on its own HandlerThread. sendBytes queues each array to
 * the handler created in start, and the looper thread writes and flushes the arrays in order.
 * start must run before sendBytes, which drops input while handler is null. close stops the looper
 * after the queued writes and then closes the stream.
 */
package com.lorvatec.www.backgroundmusic6.communication.stream;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

public class CommandSender extends HandlerThread {
    private Handler handler;
    private OutputStream outputStream;

    public CommandSender(String name, OutputStream outputStream) {
        super(name);
        this.outputStream = outputStream;
    }

    public void close() throws IOException {
        LogUtils.printDebugLog("开始关闭sender: " + hashCode() + " outputStream: " + outputStream);
        // quitSafely() lets the writes already queued finish; the stream is closed once they have.
        super.quitSafely();
        try {
            // Waits for the looper thread to end, so no queued write is still running when the
            // stream is closed.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (outputStream != null) {
            outputStream.close();
            outputStream = null;
        }

        LogUtils.printDebugLog("关闭sender结束: " + hashCode() + " outputStream: " + outputStream);
    }

    public synchronized void sendBytes(final byte[] bytes) {
        // Null or empty arrays, or calls before start, are dropped without error.
        if (bytes == null || bytes.length == 0 || handler == null) {
            return;
        }

        Message msg = new Message();
        msg.obj = bytes;

        handler.sendMessage(msg);
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper waits until the thread has made its looper, so the handler runs its messages
        // on this sender's thread.
        handler = new Handler(super.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    byte[] bytes = (byte[]) msg.obj;
                    try {
                        outputStream.write(bytes, 0, bytes.length);
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
