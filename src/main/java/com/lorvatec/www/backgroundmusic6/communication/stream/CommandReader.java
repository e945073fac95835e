package com.lorvatec.www.backgroundmusic6.communication.stream;

import android.os.Handler;
import android.os.Message;

import com.lorvatec.www.backgroundmusic6.Utility.HexUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Background thread that polls the input stream, splits it into frames and posts parsed replies to
 * the handler. It stops when interrupted or when the stream fails.
 */
public class CommandReader extends Thread {
    private static final String logTag = CommandReader.class.getSimpleName();
    private InputStream inputStream;
    private Handler messageHandler;

    public CommandReader(InputStream inputStream, Handler handler) {
        this.inputStream = inputStream;
        this.messageHandler = handler;
    }

    /**
     * Replies are dropped silently when no handler was given.
     */
    private synchronized void postMessage(Message message) {
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    // 解析指令
    private void parseCommand(byte[] command) {
        // Frames shorter than six bytes are ignored. Index 3 is therefore always readable in the
        // cases below.
        if (command == null || command.length < 6) {
            return;
        }

        LogUtils.printDebugLog(logTag, " command length: " + command.length);
        LogUtils.printDebugLog(logTag, " 收到的指令：" + HexUtils.toHexString(command));

        // The third byte selects the reply type. Unknown types are ignored.
        switch (command[2]) {
            // 获取名字指令的回应
            case 0x10:
                Message msg = new Message();
                msg.what = 5;
                int len = 0;
                // Only a 42-byte frame carries a name, in bytes 8 to 39 (32 bytes). Any other
                // length reports "unkown".
                if (command.length == 42) {
                    byte[] nameBytes = Arrays.copyOfRange(command, 8, 40);
                    for (int index = 0; index < nameBytes.length; index += 1) {
                        byte b = nameBytes[index];
                        // The name ends at the first zero byte. For example, 'A','B',0,... gives
                        // len 2 and "AB". A field with no zero keeps all 32 bytes.
                        if ((b & 0xff) == 0) {
                            break;
                        }

                        len += 1;
                    }

                    LogUtils.printDebugLog(logTag, "名字的长度：" + len);
                    // Bytes are decoded with the platform default charset.
                    msg.obj = new String(Arrays.copyOf(nameBytes, len));
                } else {
                    msg.obj = "unkown";
                }

                postMessage(msg);
                break;
            case 0x12:
                msg = new Message();
                msg.what = 6;
                // The byte is sign-extended, so 0x80 to 0xff arrive in arg1 as -128 to -1.
                msg.arg1 = command[3];

                postMessage(msg);
                break;
            case 0x13:
                msg = new Message();
                msg.what = 7;
                msg.arg1 = command[3];

                postMessage(msg);
                break;
            default:
                break;
        }
    }

    public void close() throws IOException {
        // Interrupt first so the loop in run() exits on its next check, then close the stream.
        super.interrupt();
        LogUtils.printDebugLog(logTag, "开始关闭reader: " + hashCode() + " inputstream: " + inputStream + " isInterrupted: " + super.isInterrupted());
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }

        LogUtils.printDebugLog(logTag, "关闭Reader结束" + hashCode() + " inputStream: " + inputStream + " isInterrupted: " + super.isInterrupted());
    }

    @Override
    public void run() {
        super.run();
        // close() may null the field from another thread; the loop keeps the stream it started with.
        InputStream inputStream = this.inputStream;

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int headHitCount= 0;
        int tailHitCount = 0;

        // Polls available() so that read() below never blocks. As a result, the loop keeps running
        // even when no data arrives.
        while (!super.isInterrupted()) {
            try {
                if (inputStream.available() > 0) {
                    LogUtils.printDebugLog(logTag, "开始读取");
                    int data = inputStream.read();
                    // 0xfd counts only until the header's two are seen, and 0xfe only in a row from
                    // index 4 on (after type and status), so a payload or status byte equal to a
                    // marker stays inside the frame.
                    if (data == 0xfd && headHitCount < 2) {
                        headHitCount++;
                    }
                    tailHitCount = data == 0xfe && outputStream.size() >= 4 ? tailHitCount + 1 : 0;

                    outputStream.write(data);
                    // 收到两个0xfd和两个0xfe时为一条完整指令
                    if (headHitCount == 2 && tailHitCount == 2) {
                        byte[] command = outputStream.toByteArray();
                        LogUtils.printDebugLog(" 读取了如下响应指令");
                        LogUtils.printDebugByteArray(command);
                        parseCommand(command);
                        // Buffer and counters are cleared together so the next frame starts empty.
                        outputStream.reset();
                        headHitCount = 0;
                        tailHitCount = 0;
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                LogUtils.printDebugLog("reader异常， ex: " + ex.getMessage());
                // The stream has failed for good: the page is told the board is not connected
                // (what 6, arg1 0) and the loop ends.
                postMessage(Message.obtain(null, 6, 0, 0));
                break;
            }
        }

        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtils.printDebugLog(logTag, "reader 结束了" + hashCode() + "， isInterrupted： " + isInterrupted());
    }
}
