/*
 * Stand-in for android.serialport.SerialPort, the serial-port class of the panel's firmware through
 * which the app talks to the audio board. No package of it is served here. It opens the device
 * path as a file, once for reading and once for writing, so that closing one stream leaves the
 * other direction open until close(), as the device's streams over one descriptor behave on
 * Android. It leaves the line settings (baud rate, raw mode) as they are; there is no board
 * behind it.
 *
 * The system property serialport.path.<path> points a fixed path elsewhere, e.g.
 * -Dserialport.path./dev/ttyS2=/dev/pts/3 opens the pty /dev/pts/3 in place of /dev/ttyS2, so a
 * run holding the pty's other end (set raw, no echo) reads the bytes the app sends and feeds the
 * replies.
 */
package android.serialport;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class SerialPort {
    private static final String TAG = "SerialPort";

    private RandomAccessFile readFile;
    private RandomAccessFile writeFile;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * A device that is missing or cannot be opened leaves the port unusable: isCanUse() is then
     * false and both streams are null.
     */
    public SerialPort(String path, int baudRate) {
        String openedPath = System.getProperty("serialport.path." + path, path);
        File device = new File(openedPath);
        // RandomAccessFile would create a missing file, so only an existing one is opened.
        if (!device.exists()) {
            Log.w(TAG, "no device at " + openedPath);
            return;
        }
        try {
            readFile = new RandomAccessFile(device, "rw");
            writeFile = new RandomAccessFile(device, "rw");
            inputStream = new FileInputStream(readFile.getFD());
            outputStream = new FileOutputStream(writeFile.getFD());
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + openedPath, e);
            close();
        }
    }

    public boolean isCanUse() {
        return inputStream != null && outputStream != null;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        for (RandomAccessFile file : new RandomAccessFile[]{readFile, writeFile}) {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed", e);
                }
            }
        }
        readFile = null;
        writeFile = null;
        inputStream = null;
        outputStream = null;
    }
}
