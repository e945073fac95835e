/*
 * Tests the Bluetooth control page end to end over a pseudo-terminal. openPty starts the terminal
 * and points the serial-path property at it. It also starts a daemon thread that appends every
 * byte the app writes, as hex, to sent. Tests open the page through the open broadcast and use
 * reply to write the board's answers. nextFrame takes the written frames one by one in order, with
 * taken marking how far sent has been read. until polls while idling the main looper, because
 * bytes arrive on other threads. closePty tears down the activity, clears the property and ends
 * the terminal's process.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.AudioHardware;
import com.lorvatec.www.backgroundmusic6.HostedTestRunner;
import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.activity.BluetoothPlayControlActivity;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.listener.Validator;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The Bluetooth page against a pty standing for /dev/ttyS2: the test holds the pty's other end
 * (through script(1)), reads every byte the page writes and feeds the board's replies.
 */
@RunWith(HostedTestRunner.class)
public class BluetoothPlayFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bytes written to this process's stdin reach the app as board replies. Its stdout carries the
     * device path, then everything the app writes.
     */
    private Process board;
    private String device;
    /**
     * A StringBuffer, because the pump thread appends while the test thread reads. Each byte takes
     * two hex characters.
     */
    private final StringBuffer sent = new StringBuffer();
    /**
     * Offset into sent, in hex characters, where the next unread frame starts.
     */
    private int taken;
    private ActivityController<BluetoothPlayControlActivity> controller;

    @Before
    public void openPty() throws Exception {
        // The terminal is put in raw mode with no echo, so bytes pass through unchanged and
        // replies are not mirrored back into sent. tty prints the device path as the first line,
        // and sleep keeps the terminal open while the test runs.
        board = new ProcessBuilder("script", "-q", "-E", "never", "-c",
                "stty raw -echo; tty; exec sleep 600", "/dev/null").start();
        InputStream in = board.getInputStream();
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n' && b != -1; ) {
            line.append((char) b);
        }
        device = line.toString().trim();
        // The property is keyed by the port path. backIsNoLongerHeldOnceTheOpenHasFailed sets it
        // to a path that does not exist, so the open fails.
        System.setProperty("serialport.path./dev/ttyS2", device);
        // The thread reads until end of stream, which comes when the process is destroyed. It is a
        // daemon, so a thread that is still blocked cannot keep the JVM alive.
        Thread pump = new Thread(() -> {
            try {
                for (int b; (b = in.read()) != -1; ) {
                    sent.append(String.format("%02x", b));
                }
            } catch (Exception ignored) {
            }
        });
        pump.setDaemon(true);
        pump.start();
        // The board's line-in is idle when the page opens.
        AudioHardware.parameters.put("linein", "0");
    }

    @After
    public void closePty() {
        // controller is null if a test failed before opening the page, and is already destroyed
        // after the first test.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("serialport.path./dev/ttyS2");
        // Killing the process closes the terminal, which ends the pump thread.
        board.destroy();
    }

    @Test
    public void pageTalksToTheBoardFromOpenToClose() throws Exception {
        open();
        // The board's name reply is 42 bytes: fdfd, command 0x10, a 32-byte name field from offset
        // 8, and the trailer fefe at 40 and 41. Here only the 5 bytes of Hall2 are set.
        byte[] name = new byte[42];
        name[0] = name[1] = (byte) 0xfd;
        name[2] = 0x10;
        System.arraycopy("Hall2".getBytes(), 0, name, 8, 5);
        name[40] = name[41] = (byte) 0xfe;
        reply(name);
        // Once both replies have arrived, the page must show the name and send the 0x13 query. A
        // reply of 1 to that query makes the play text "暂停".
        reply(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x12, 1, (byte) 0xfe, (byte) 0xfe});
        EditText nameEdit = view(R.id.bluetooth_name);
        until(() -> nameEdit.getText().toString().equals("Hall2"));
        assertEquals(frame(0x13), nextFrame());
        reply(new byte[]{(byte) 0xfd, (byte) 0xfd, 0x13, 1, (byte) 0xfe, (byte) 0xfe});
        TextView playText = view(R.id.play_or_pause_text_icon);
        until(() -> playText.getText().toString().equals("暂停"));

        SwitchCompat sourceSwitch = view(R.id.audio_source_switch);
        // The switch starts on here. controlsOnlyToastWhileTheStoredSwitchIsOff clears the stored
        // flag first.
        assertTrue(sourceSwitch.isChecked());
        view(R.id.previous).performClick();
        assertEquals(frame(0x20), nextFrame());
        // The play/pause click changes the text to "播放" at once, without waiting for a reply.
        view(R.id.play_or_pause).performClick();
        assertEquals(frame(0x21), nextFrame());
        assertEquals("播放", playText.getText().toString());
        view(R.id.next).performClick();
        assertEquals(frame(0x22), nextFrame());
        // the voice desktop's recognised commands drive the board as the buttons do
        app.sendBroadcast(new Intent("com.szhklt.VoiceAssistant.TEXT_RESULT").putExtra("result", "下一首"));
        // nextFrame's polling idles the main looper, which delivers the broadcast, so no separate
        // idle is needed.
        assertEquals(frame(0x22), nextFrame());
        app.sendBroadcast(new Intent("com.szhklt.VoiceAssistant.TEXT_RESULT").putExtra("result", "播放"));
        assertEquals(frame(0x21), nextFrame());

        nameEdit.setText("Lobby7");
        view(R.id.save).performClick();
        // The frame is fbfb, command 40 and five zero bytes. Then comes the name padded with zero
        // bytes to 32, here 6 bytes of Lobby7 and 26 NULs, and finally fefe.
        assertEquals("fbfb40" + "0000000000" + hex("Lobby7") + hex(new String(new char[26])) + "fefe", nextFrame());

        // Turning the switch off sends 0x31, sets linein to 0 and clears the stored flag. A 0x23
        // frame follows, so the main looper is moved 500 ms ahead before it is read.
        sourceSwitch.performClick();
        assertEquals(frame(0x31), nextFrame());
        assertEquals("0", AudioHardware.parameters.get("linein"));
        assertFalse(MyApplication.getInstance().isBluetoothAudioSourceSwitchOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(frame(0x23), nextFrame());
        sourceSwitch.performClick();
        assertEquals(frame(0x30), nextFrame());
        assertEquals("1", AudioHardware.parameters.get("linein"));
        assertTrue(MyApplication.getInstance().isBluetoothAudioSourceSwitchOpen());

        // The close broadcast finishes the activity. Destroying it must unregister it from
        // EventBus, send 0x31, reset linein and close the port. No entry in /proc/self/fd may
        // still resolve to the device path.
        app.sendBroadcast(new Intent("nan_er_bluetooth_activity_close_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
        assertEquals(frame(0x31), nextFrame());
        assertEquals("0", AudioHardware.parameters.get("linein"));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(device, fd.getCanonicalPath());
        }
    }

    @Test
    public void nameIsSentOnlyWhenItIsLettersAndDigits() throws Exception {
        open();
        EditText nameEdit = view(R.id.bluetooth_name);
        nameEdit.setText("");
        view(R.id.save).performClick();
        // Neither rejected name writes a frame, since the next frame read is the long name's.
        assertEquals(app.getString(R.string.input_bluetoot_name_is_null_tip), dialogMessage());
        nameEdit.setText("Hall 2");
        view(R.id.save).performClick();
        assertEquals(app.getString(R.string.input_bluetoot_name_is_illegal_tip), dialogMessage());

        // Only the name field's 32 bytes are sent of a longer name.
        nameEdit.setText("A234567890B234567890C234567890D234567890");
        view(R.id.save).performClick();
        // 40 characters are cut to the first 32, ending at the D2 of the last group.
        assertEquals("fbfb40" + "0000000000" + hex("A234567890B234567890C234567890D2") + "fefe",
                nextFrame());
    }

    @Test
    public void controlsOnlyToastWhileTheStoredSwitchIsOff() throws Exception {
        MyApplication.getInstance().setBluetoothAudioSourceSwitch(false);
        open();
        SwitchCompat sourceSwitch = view(R.id.audio_source_switch);
        assertFalse(sourceSwitch.isChecked());
        // Each button reports not clickable, yet its click still runs, and no frame goes out
        // before the switch's 0x30.
        for (int id : new int[]{R.id.previous, R.id.play_or_pause, R.id.next}) {
            assertFalse(view(id).isClickable());
            view(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(app.getString(R.string.not_open_bluetooth_audio_source_switch_tip),
                ShadowToast.getTextOfLatestToast());

        sourceSwitch.performClick();
        assertEquals(frame(0x30), nextFrame());
    }

    @Test
    public void backIsNoLongerHeldOnceTheOpenHasFailed() throws Exception {
        // A path that does not exist makes the port open fail. The test then polls until the
        // page's Validator reports that it is no longer valid.
        System.setProperty("serialport.path./dev/ttyS2", device + "-missing");
        app.sendBroadcast(new Intent("nan_er_bluetooth_activity_open_action"));
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(BluetoothPlayControlActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        Validator page = (Validator) controller.get().getSupportFragmentManager()
                .findFragmentByTag("bluetooth_audio_source_page_tag");
        until(() -> !page.isValid());
    }

    /** Opens the page by the board's broadcast and checks what it sends on opening. */
    private void open() throws Exception {
        // The broadcast starts the activity through the application. The recorded intent is then
        // built into a controller, so the test owns its lifecycle.
        app.sendBroadcast(new Intent("nan_er_bluetooth_activity_open_action"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(BluetoothPlayControlActivity.class, started).setup();
        Object fragment = controller.get().getSupportFragmentManager()
                .findFragmentByTag("bluetooth_audio_source_page_tag");
        // The first frame after opening is always 0x30.
        assertEquals(frame(0x30), nextFrame());
        // The port is opened under the fragment's lock; taking it waits for the queries' schedule.
        synchronized (fragment) {
        }
        // 600 ms of main-looper time lets the scheduled 0x10 and 0x12 queries run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        String next = nextFrame();
        // The source frame from onResume goes out only if the port opened before it.
        if (next.equals(frame(0x23))) {
            next = nextFrame();
        }
        assertEquals(frame(0x10), next);
        assertEquals(frame(0x12), nextFrame());
    }

    @SuppressWarnings("unchecked")
    private <T extends android.view.View> T view(int id) {
        return (T) controller.get().findViewById(id);
    }

    private String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void reply(byte[] bytes) throws Exception {
        // Flushed so the bytes reach the terminal before the test starts polling.
        board.getOutputStream().write(bytes);
        board.getOutputStream().flush();
    }

    /**
     * Waits until sent holds a fefe trailer at least 6 hex characters past taken, then returns
     * that frame and moves taken past it. The search steps by 2, so a match always starts on a
     * byte. For example, with sent "fbfb30fefefbfb10fefe" and taken 0, it returns "fbfb30fefe" and
     * sets taken to 10.
     */
    private String nextFrame() throws Exception {
        int[] end = {-1};
        until(() -> {
            for (int i = taken + 6; i + 4 <= sent.length(); i += 2) {
                if (sent.substring(i, i + 4).equals("fefe")) {
                    end[0] = i + 4;
                    return true;
                }
            }
            return false;
        });
        String frame = sent.substring(taken, end[0]);
        taken = end[0];
        return frame;
    }

    /**
     * Polls every 20 ms for up to 5 s and idles the main looper each round, so posted UI work and
     * broadcasts run. After the deadline it fails with "timed out".
     */
    private static void until(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * For example, frame(0x13) is "fbfb13fefe".
     */
    private static String frame(int command) {
        return String.format("fbfb%02xfefe", command);
    }

    /**
     * Uses the platform default charset, which gives one byte per character for the ASCII names
     * used here.
     */
    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
