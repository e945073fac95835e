/*
 * Checks the thread that reads framed replies from a byte stream and posts each to a Handler on
 * the main looper. Frames start with two 0xfd bytes and end with two 0xfe bytes, with a type byte
 * after the header. The first test writes seven frames through a pipe in small pieces and expects
 * one message per frame, in order. The second gives a stream that fails and expects the thread to
 * end after one message.
 */
package com.lorvatec.www.backgroundmusic6.communication.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.lorvatec.www.backgroundmusic6.HostedTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(HostedTestRunner.class)
public class CommandReaderTest {

    @Test
    public void repliesSplitAcrossReadsArriveAsWholeFrames() throws Exception {
        List<String> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // Message what 5 carries a name in obj; others carry a number in arg1, so each reply
            // is logged as "what:value".
            replies.add(msg.what + ":" + (msg.what == 5 ? msg.obj : msg.arg1));
            return true;
        });
        PipedOutputStream board = new PipedOutputStream();
        CommandReader reader = new CommandReader(new PipedInputStream(board), handler);
        reader.start();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // status bytes equal to the markers
        stream.write(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x13, (byte) 0xfe, (byte) 0xfe, (byte) 0xfe});
        // A status of 0xfd, then a plain 1, show the status byte is read by its place in the frame
        // and not taken as a marker; they come out as "6:-3" and "6:1", after "7:-2" for the 0xfe
        // status before.
        stream.write(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x12, (byte) 0xfd, (byte) 0xfe, (byte) 0xfe});
        stream.write(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x12, 1, (byte) 0xfe, (byte) 0xfe});
        // The NUL cuts the name to "AB", the 32-byte name fills the whole field, and the short
        // 0x10 frame with no name field comes out as "unkown".
        stream.write(nameFrame("AB\0CD"));
        stream.write(nameFrame("0123456789abcdefghijklmnopqrstuv"));
        stream.write(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x10, 0, (byte) 0xfe, (byte) 0xfe});
        stream.write(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x13, 0, (byte) 0xfe, (byte) 0xfe});
        byte[] bytes = stream.toByteArray();
        // Writing 7 bytes at a time with a 20 ms pause splits frames across reads, so the reader
        // must join pieces into whole frames.
        for (int from = 0; from < bytes.length; from += 7) {
            board.write(bytes, from, Math.min(7, bytes.length - from));
            board.flush();
            Thread.sleep(20);
        }

        // Waits up to 5 s, idling the main looper so the Handler runs, until all seven replies
        // have arrived.
        long deadline = System.currentTimeMillis() + 5000;
        while (replies.size() < 7 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        reader.close();
        assertEquals(Arrays.asList("7:-2", "6:-3", "6:1", "5:AB", "5:0123456789abcdefghijklmnopqrstuv", "5:unkown", "7:0"),
                replies);
    }

    @Test
    public void aFailedStreamEndsTheReaderAndReportsTheBoardGone() throws Exception {
        List<String> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> replies.add(msg.what + ":" + msg.arg1));
        // A stream whose available() and read() throw, as after the link dropped.
        FileInputStream stream = new FileInputStream("/dev/null");
        // Closed before the reader starts, so its first call on the stream fails at once.
        stream.close();
        CommandReader reader = new CommandReader(stream, handler);
        reader.start();
        // Waits at most 5 s; the thread must have ended by then, and "6:0" must be its only
        // message.
        reader.join(5000);
        assertFalse(reader.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("6:0"), replies);
    }

    /** A 42-byte name reply: header, type, five bytes, a 32-byte name field, trailer. */
    private static byte[] nameFrame(String name) {
        // Bytes 3 to 7 stay zero and the name starts at byte 8; a name of up to 32 bytes fits
        // before the trailer at byte 40, and a shorter one leaves the rest of the field zero.
        byte[] frame = new byte[42];
        frame[0] = frame[1] = (byte) 0xfd;
        frame[2] = 0x10;
        byte[] field = name.getBytes();
        System.arraycopy(field, 0, frame, 8, field.length);
        frame[40] = frame[41] = (byte) 0xfe;
        return frame;
    }
}
