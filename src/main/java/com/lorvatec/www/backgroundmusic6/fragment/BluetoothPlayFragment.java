/*
 * Drives a Bluetooth audio module over a serial port from a settings page. The port is opened on a
 * background thread, commands go out through a CommandSender, and replies come in through a
 * CommandReader that is given a main-thread Handler. That handler turns codes 1 to 4 into queries
 * and codes 5 to 7 into name, connection and play-state updates that redraw the views. Button taps
 * and voice-assistant events both end in sendBytes, which shares the fragment's monitor with the
 * scheduling helpers and the opener thread, so all of them see one sender. onCreate starts the
 * open and onDetach tears everything down.
 */
package com.lorvatec.www.backgroundmusic6.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.serialport.SerialPort;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.HexUtils;
import com.lorvatec.www.backgroundmusic6.Utility.KeyboardUtils;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.Utility.MessageDialogFragment;
import com.lorvatec.www.backgroundmusic6.Utility.StringUtils;
import com.lorvatec.www.backgroundmusic6.Utility.ToastUtils;
import com.lorvatec.www.backgroundmusic6.base.LineInManager;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;
import com.lorvatec.www.backgroundmusic6.listener.Validator;
import com.lorvatec.www.backgroundmusic6.other.PlayerController;
import com.lorvatec.www.backgroundmusic6.other.VoiceAssistantController;
import com.lorvatec.www.backgroundmusic6.communication.command.CommandCodes;
import com.lorvatec.www.backgroundmusic6.communication.stream.CommandReader;
import com.lorvatec.www.backgroundmusic6.communication.stream.CommandSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class BluetoothPlayFragment extends Fragment implements View.OnClickListener, Validator, Observer {

    private static final String TAG = BluetoothPlayFragment.class.getSimpleName();

    private EditText nameEdit;

    private SwitchCompat sourceSwitch;

    private TextView playPauseText;

    private String bluetoothName;

    private boolean connected;

    private boolean isPlaying;

    private boolean sourceEnabled;

    /**
     * Copied from the line-in state in initSerialPort, with 1 folded into 0; stopCurrentSource
     * stops line-in for 0 or 2, so a state of 1 becomes 0 and is still stopped.
     */
    private int audioSource;

    private SerialPort serialPort;

    private CommandSender sender;

    private CommandReader reader;

    /**
     * Written by the opener thread in its finally block and read by isValid on the main thread, so
     * it is volatile to make the write visible without taking the lock.
     */
    private volatile boolean openFinished;

    /**
     * Runs on the main looper, so view updates from codes 5 to 7 are safe to make here. Codes 1 to
     * 4 are posted with delays by the schedule helpers and turn into serial queries. Codes 5 to 7
     * are never posted by this class; they carry a name in obj or a flag in arg1, where 1 means
     * true.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.printDebugLog(" 蓝牙相关信息相关消息，what: " + msg.what + " flag: " + msg.arg1);
            if (msg.what == 1) {
                sendBytes(CommandCodes.QUERY_SOURCE);
            } else if (msg.what == 2) {
                sendBytes(LineInManager.getInstance().getSourceCommand());
            } else if (msg.what == 3) {
                LogUtils.printDebugLog("查询蓝牙连接状态");
                sendBytes(CommandCodes.QUERY_CONNECTION);
            } else if (msg.what == 4) {
                LogUtils.printDebugLog("查询蓝牙播放状态");
                sendBytes(CommandCodes.QUERY_PLAY_STATE);
            } else if (msg.what == 5) {
                LogUtils.printDebugLog(TAG, " name: " + msg.obj);
                if (msg.obj != null) {
                    updateBluetoothName(msg.obj.toString());
                }
            } else if (msg.what == 6) {
                setConnected(msg.arg1 == 1);
            } else if (msg.what == 7) {
                setPlaying(msg.arg1 == 1);
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler, so every code is fully handled here.
            return false;
        }
    });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.printDebugLog(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.bluetooth_play_controller_layout, container, false);
        nameEdit = (EditText) rootView.findViewById(R.id.bluetooth_name);
        sourceSwitch = (SwitchCompat) rootView.findViewById(R.id.audio_source_switch);
        playPauseText = (TextView) rootView.findViewById(R.id.play_or_pause_text_icon);
        nameEdit.setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);
        sourceSwitch.setOnClickListener(this);
        rootView.findViewById(R.id.previous).setOnClickListener(this);
        rootView.findViewById(R.id.play_or_pause).setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.printDebugLog(TAG, "onCreate");
        // The port is opened before any view exists, so replies can arrive before onCreateView and
        // must tolerate a missing view. The observer added here is removed in onDestroy.
        initSerialPort();
        VoiceAssistantController.getInstance().addObserver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseResources();
        LogUtils.printDebugLog(TAG, ":onDetach, 当前音源：" + LineInManager.getInstance().getLineInState());
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.printDebugLog(TAG, ":onStop");
    }

    private void initSerialPort() {
        LogUtils.printDebugLog(TAG, "initilze");
        // For example, a line-in state of 1 is stored as 0, while 2 is kept as it is.
        audioSource = LineInManager.getInstance().getLineInState();
        if (audioSource == 1) {
            audioSource = 0;
        }
        new Thread() {

            @Override
            public void run() {
                try {
                    //指定一个硬件地址和波特率创建串口。
                    serialPort = new SerialPort("/dev/ttyS2", 9600);
                    if (serialPort.isCanUse()) {
                        // Locks the same monitor as the synchronized methods, so isValid,
                        // sendBytes and the schedulers wait until sender and reader are both set.
                        // The nested sendBytes call re-enters the lock it already holds.
                        synchronized (BluetoothPlayFragment.this) {
                            //创建一个数据发送方
                            sender = new CommandSender(CommandSender.class.getSimpleName(), serialPort.getOutputStream());
                            //启动数据发送方
                            sender.start();
                            //创建并启动数据接受方
                            reader = new CommandReader(serialPort.getInputStream(), handler);
                            reader.start();
                            //设置转发源为主接口
                            sendBytes(CommandCodes.START_FORWARD);
                            // Queries are staggered after START_FORWARD: the source is queried at
                            // 250 ms and the connection at 500 ms, both through the main-thread
                            // handler.
                            scheduleSourceCheck(250);
                            scheduleConnectionCheck(500);
                            LogUtils.printDebugLog(TAG, "创建了sender: " + sender.hashCode() + " reader:  " + reader.hashCode());
                        }
                    }
                } catch (Exception e) {
                    // If opening fails, sender stays null. From then on every sendBytes is dropped,
                    // and isValid returns false once the attempt has finished.
                    e.printStackTrace();
                } finally {
                    // Set whether the open succeeded, failed or found the port unusable, so
                    // isValid stops blocking in every case.
                    openFinished = true;
                }
            }
        }.start();
    }

    /**
     * Makes the name field read-only; it is unlocked again only by tapping it in onClick.
     */
    private void lockNameEdit() {
        if (!isAdded()) {
            return;
        }
        if (nameEdit != null) {
            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);
        }
    }

    /**
     * Uses isVisible rather than isAdded because it is driven by a tap on a showing view.
     */
    private void unlockNameEdit() {
        if (!isVisible()) {
            return;
        }
        Editable text = nameEdit.getText();
        int length = text != null ? text.toString().trim().length() : 0;
        // Puts the cursor after the trimmed text; for "abc  " the cursor goes to position 3.
        nameEdit.setSelection(length);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.setFocusable(true);
    }


    private void showControlPanel() {
        if (isAdded()) {
            // Fades from full to 30% opacity (or back) over 100 ms, and fillAfter keeps the final
            // alpha after the animation ends.
            AlphaAnimation animation = new AlphaAnimation(0.3f, 1f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            View controlPanel = getView().findViewById(R.id.bluetooth_audio_play_control_panel);
            controlPanel.startAnimation(animation);
        }
    }

    private void hideControlPanel() {
        if (isAdded()) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0.3f);
            animation.setDuration(100);
            animation.setFillAfter(true);
            View controlPanel = getView().findViewById(R.id.bluetooth_audio_play_control_panel);
            controlPanel.startAnimation(animation);
        }
    }

    /**
     * Both source codes stop line-in, so any other value leaves line-in running.
     */
    private void stopCurrentSource() {
        if (audioSource == 0) {
            LineInManager.getInstance().stop();
        } else if (audioSource == 2) {
            LineInManager.getInstance().stop();
        }
    }

    //---------------------对外的接口---------------------

    public void setSourceEnabled(boolean enabled) {
        // Stores the state first so updateSourceUi can read it, and so the value survives when the
        // fragment is not added and the UI update is skipped.
        sourceEnabled = enabled;
        updateSourceUi();
    }

    /** 判断蓝牙音频是否连接成功
     * */
    public boolean isConnected() {
        return connected;
    }

    /** 判断蓝牙正在播放
     * */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Stored even when the view is hidden, so refreshNameText in onResume can apply it later.
     */
    public void updateBluetoothName(String name) {
        bluetoothName = name;
        refreshNameText();
    }

    @Override
    public synchronized boolean isValid() {
        LogUtils.printDebugLog(TAG, "onBackPressed, reader: " + reader + " sender: " + sender);
        // Returns true, with a toast, only while the background open is still running and either
        // stream is null. Once the thread finishes, whether it succeeded or failed, it returns
        // false.
        if (!openFinished && (reader == null || sender == null)) {
            ToastUtils.showToast(R.string.move_too_fast_tip);
            return true;
        }
        return false;
    }

    private void refreshNameText() {
        if (!isVisible()) {
            return;
        }
        // An empty or null name leaves whatever the user last typed in place.
        if (!StringUtils.isEmpty(bluetoothName)) {
            nameEdit.setText(bluetoothName);
        }
    }

    private void updateSourceUi() {
        if (!isAdded()) {
            return;
        }
        View view = getView();
        if (sourceEnabled) {
            showControlPanel();
            sourceSwitch.setChecked(true);
            view.findViewById(R.id.previous).setClickable(true);
            view.findViewById(R.id.play_or_pause).setClickable(true);
            view.findViewById(R.id.next).setClickable(true);
        } else {
            hideControlPanel();
            sourceSwitch.setChecked(false);
            view.findViewById(R.id.previous).setClickable(false);
            view.findViewById(R.id.play_or_pause).setClickable(false);
            view.findViewById(R.id.next).setClickable(false);
        }
    }

    private void refreshConnectionUi() {
        if (!isAdded()) {
            return;
        }
    }

    private void updatePlayStateUi() {
        LogUtils.printDebugLog(TAG, "updateUIOfPlayState, isPlay: " + isPlaying);
        if (!isAdded()) {
            return;
        }
        if (isPlaying) {
            // The icon is set as the top drawable, and the label switches with it between pause
            // and play.
            playPauseText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.bluetooth_audio_source_pause_icon), null, null);
            playPauseText.setText(R.string.pause);
        } else {
            playPauseText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.bluetooth_audio_source_play_icon), null, null);
            playPauseText.setText(R.string.play);
        }
    }


    //---------------------其他方法---------------------

    /** 主板返回了蓝牙相关的状态后，在主线程中调用的方法
     * */
    public void setConnected(boolean connected) {
        // Acts only on a change. Becoming connected queries the play state at once; losing the
        // connection clears the play state, because no audio can be playing.
        if (this.connected != connected) {
            this.connected = connected;
            refreshConnectionUi();
            if (this.connected) {
                schedulePlayCheck(0);
            } else {
                setPlaying(false);
            }
        }
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
        updatePlayStateUi();
    }

    /**
     * Uses code 2, which resends LineInManager's source command after 500 ms. Removing any pending
     * code 2 first means rapid switch toggles produce one send.
     */
    private synchronized void scheduleStateRefresh() {
        if (handler == null || sender == null) {
            return;
        }
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 500);
    }

    /**
     * The order matters. STOP_FORWARD must go out before the sender is closed, because sendBytes
     * silently drops bytes once sender is null. Each close sits in its own try, so a failing
     * reader close does not keep the sender or the port open.
     */
    private synchronized void releaseResources() {
        LogUtils.printDebugLog(TAG, "release, 开始释放资源，reader: " + reader + " sender: " + sender);
        stopCurrentSource();
        //停止转发
        sendBytes(CommandCodes.STOP_FORWARD);
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (sender != null) {
                sender.close();
                sender = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        // Clearing pending messages and nulling the handler makes every schedule helper and
        // setBluetoothName return early from now on.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        LogUtils.printDebugLog(TAG, "释放资源结束了");
    }

    /**
     * Builds one frame: a 2-byte header, 2 bytes starting with the message id, 4 zero bytes, a
     * 32-byte name field and a 2-byte trailer, 42 bytes in all.
     */
    private synchronized void setBluetoothName(String name) {
        if (handler == null || sender == null) {
            return;
        }
        LogUtils.printDebugLog(TAG, " setting localBluetoothName: " + name);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            //帧头2字节
            bos.write(-5);
            bos.write(-5);
            //MsgID1字节
            bos.write(0x40);
            bos.write(0x00);
            bos.write(new byte[]{0x00, 0x00, 0x00, 0x00});

            // The name field is fixed at 32 bytes: shorter names are zero-padded and longer ones
            // are cut to 32.
            byte[] nameBytes = new byte[32];
            System.arraycopy(name.getBytes(), 0, nameBytes, 0, Math.min(nameBytes.length, name.length()));
            bos.write(nameBytes);

            bos.write(-2);
            bos.write(-2);
            sendBytes(bos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single exit point for all serial output. It is synchronized so calls from the main
     * thread, the opener thread and observer notifications do not race on sender. Bytes are
     * dropped while sender is null, that is, before the open finishes, after a failed open, or
     * after release.
     */
    private synchronized void sendBytes(byte[] bytes) {
        LogUtils.printDebugLog(TAG, "发送指令 length: " + bytes.length + " 内容为：" + HexUtils.toHexString(bytes));
        if (sender != null) {
            sender.sendBytes(bytes);
        }
    }

    /**
     * Each schedule helper cancels its own pending code before posting, so repeated calls leave
     * only one query queued. They do nothing before the port is open or after release.
     */
    private synchronized void scheduleSourceCheck(int time) {
        if (handler == null || sender == null) {
            return;
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, time);
    }

    private synchronized void scheduleConnectionCheck(int time) {
        if (handler == null || sender == null) {
            return;
        }
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, time);
    }

    private synchronized void schedulePlayCheck(int time) {
        if (handler == null || sender == null) {
            return;
        }
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, time);
    }


    //---------------------view点击监听---------------------

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the fragment is visible, because the handlers below read
        // getView().
        if (!isVisible()) {
            return;
        }
        LogUtils.printDebugLog("当前蓝牙连接状态： " + connected + " 播放状态：" + isPlaying
                + " isClickable: " + getView().findViewById(R.id.bluetooth_audio_play_control_panel).isClickable());
        int id = view.getId();
        View rootView = getView();
        if (id == R.id.bluetooth_name) {
            unlockNameEdit();
            KeyboardUtils.showSoftInput(nameEdit);
            return;
        } else if (id == R.id.save) {
            Editable text = nameEdit.getText();
            if (text == null || text.length() == 0) {
                new MessageDialogFragment(R.string.input_bluetoot_name_is_null_tip).show(getFragmentManager(), "tip_dialog");
                return;
            }
            String name = text.toString();
            // The name must be one or more ASCII letters or digits; "Room 1" is rejected because
            // of the space.
            if (!name.matches("[0-9a-zA-Z]+")) {
                new MessageDialogFragment(R.string.input_bluetoot_name_is_illegal_tip).show(getFragmentManager(), "tip_dialog");
                return;
            }
            // An unchanged name is not resent, but the field is still locked and the keyboard
            // hidden.
            if (!name.equals(bluetoothName)) {
                setBluetoothName(name);
            }
            lockNameEdit();
            KeyboardUtils.hideSoftInput(nameEdit);
            return;
        } else if (id == R.id.audio_source_switch) {
            // By the time onClick runs, the switch has already toggled, so isChecked gives the new
            // state. Turning it off also clears the play state, and both branches save the choice
            // in MyApplication for onResume.
            if (sourceSwitch.isChecked()) {
                //设置转发源为主接口
                sendBytes(CommandCodes.START_FORWARD);
                LineInManager.getInstance().startLineIn();
                MyApplication.getInstance().setBluetoothAudioSourceSwitch(true);
            } else {
                //停止转发
                sendBytes(CommandCodes.STOP_FORWARD);
                stopCurrentSource();
                MyApplication.getInstance().setBluetoothAudioSourceSwitch(false);
                setPlaying(false);
            }
            scheduleStateRefresh();
            return;
        }

        //按钮点击事件
        if (!sourceSwitch.isChecked()) {
            ToastUtils.showToast(R.string.not_open_bluetooth_audio_source_switch_tip);
            return;
        }
        //真正的音频播放相关的点击事件
        if (id == R.id.previous) {
            //PREV
            sendBytes(CommandCodes.PREVIOUS);
            rootView.findViewById(R.id.previous).setSelected(true);
            rootView.findViewById(R.id.play_or_pause).setSelected(false);
            rootView.findViewById(R.id.next).setSelected(false);
        } else if (id == R.id.play_or_pause) {
            //PLAY/PAUSE
            sendBytes(CommandCodes.PLAY_PAUSE);
            // The play state is flipped locally right away, then confirmed by querying the module
            // after 4000 ms.
            setPlaying(!isPlaying);
            rootView.findViewById(R.id.previous).setSelected(false);
            rootView.findViewById(R.id.play_or_pause).setSelected(true);
            rootView.findViewById(R.id.next).setSelected(false);
            schedulePlayCheck(4000);
        } else if (id == R.id.next) {
            //NEXT
            sendBytes(CommandCodes.NEXT);
            rootView.findViewById(R.id.previous).setSelected(false);
            rootView.findViewById(R.id.play_or_pause).setSelected(false);
            rootView.findViewById(R.id.next).setSelected(true);
        }
    }


    //---------------------系统回调---------------------

    @Override
    public void onResume() {
        super.onResume();
        // The local player is stopped so that it does not play at the same time as line-in audio.
        if (PlayerController.getInstance().isPlaying()) {
            PlayerController.getInstance().stop();
        }
        lockNameEdit();
        LogUtils.printDebugLog(TAG, ":onResume");
        LineInManager.getInstance().startLineIn();
        // Dropped on the first resume if the background open has not finished yet; the opener
        // thread's own START_FORWARD and queries cover that case.
        sendBytes(LineInManager.getInstance().getSourceCommand());
        refreshNameText();
        setConnected(isConnected());
        setPlaying(isPlaying());
        // Restores the switch, panel fade and button clickability from the saved setting each time
        // the page returns.
        setSourceEnabled(MyApplication.getInstance().isBluetoothAudioSourceSwitchOpen());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.printDebugLog(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in onCreate, so voice commands stop reaching this fragment once
        // it is destroyed.
        VoiceAssistantController.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Observable delivers on the thread that notified, which is why sendBytes is synchronized.
        // PLAY and PAUSE send the toggling PLAY_PAUSE command only when isPlaying differs from
        // what is asked, and then set isPlaying to it.
        if (o instanceof VoiceAssistantController && arg != null && arg instanceof VoiceAssistantController.PlaybackAction) {
            if (arg.equals(VoiceAssistantController.PlaybackAction.PREVIOUS_SONG)) {
                sendBytes(CommandCodes.PREVIOUS);
            } else if (arg.equals(VoiceAssistantController.PlaybackAction.PLAY) && !isPlaying) {
                sendBytes(CommandCodes.PLAY_PAUSE);
                setPlaying(true);
            } else if (arg.equals(VoiceAssistantController.PlaybackAction.PAUSE) && isPlaying) {
                sendBytes(CommandCodes.PLAY_PAUSE);
                setPlaying(false);
            } else if (arg.equals(VoiceAssistantController.PlaybackAction.NEXT_SONG)) {
                sendBytes(CommandCodes.NEXT);
            }
        }
    }
}
