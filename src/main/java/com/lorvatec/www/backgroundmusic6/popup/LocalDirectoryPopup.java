/*
 * Lets the user choose where local music is read from: internal storage, an external SD card or a
 * USB disk, each a view in a full-screen focusable window. create stores the current StorageType
 * and listener. show builds the window once, marks the option matching that source as selected and
 * moves a highlight view onto whichever view gains key focus. Clicking an option marks it, closes
 * the window and then reports its StorageType to the listener; Back or Escape closes the window
 * without reporting.
 */
package com.lorvatec.www.backgroundmusic6.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.LogUtils;
import com.lorvatec.www.backgroundmusic6.listener.MusicSourceListener;
import com.lorvatec.www.backgroundmusic6.player.StorageType;
import com.lorvatec.www.backgroundmusic6.view.ViewTransitionHelper;

/**
 * 本地目录选取Popup
 */

public class LocalDirectoryPopup implements View.OnClickListener, View.OnKeyListener, ViewTreeObserver.OnGlobalFocusChangeListener, PopupWindow.OnDismissListener {

    // --------------------------------------------------------
    //
    // 成员变量
    //
    // --------------------------------------------------------
    private PopupWindow popup;

    // 焦点背光
    private View focusView;
    private View localStorageView;
    private View extSdView;
    private View usbDiskView;

    // 控制监听器
    private MusicSourceListener listener;
    /**
     * Read only by show to preselect an option, so setting it while the window is open changes
     * nothing shown.
     */
    private StorageType source;

    // --------------------------------------------------------
    //
    // 构造
    //
    // --------------------------------------------------------

    private LocalDirectoryPopup() {
    }

    // --------------------------------------------------------
    //
    // 公有函数
    //
    // --------------------------------------------------------

    /**
     * 创建Popup
     */
    public static LocalDirectoryPopup create(StorageType source, MusicSourceListener listener) {
        LocalDirectoryPopup p = new LocalDirectoryPopup();
        p.setSource(source);
        p.setListener(listener);
        return p;
    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        // A no-op when already closed; clearing popup lets the next show build a new window.
        if (popup != null) {
            popup.dismiss();
            popup = null;
            focusView = null;
        }
    }

    /**
     * 显示窗口
     */
    public void show(Context context, View anchor) {
        // While a window is open, further calls do nothing.
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.local_music_directory_select_panel_layout, null);
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setContentView(view);
            // Back closes the window itself; dismiss() then clears popup so show() opens it again.
            popup.setOnDismissListener(this);
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            popup.setFocusable(true);

            focusView = view.findViewById(R.id.focus_view);
            localStorageView = view.findViewById(R.id.local_storage);
            extSdView = view.findViewById(R.id.ext_sd);
            usbDiskView = view.findViewById(R.id.usb_disk);

            localStorageView.setOnClickListener(this);
            extSdView.setOnClickListener(this);
            usbDiskView.setOnClickListener(this);

            localStorageView.setOnKeyListener(this);
            extSdView.setOnKeyListener(this);
            usbDiskView.setOnKeyListener(this);

            // SDCARD, EXTSD and USB_DISK map to their views, a null source defaults to internal
            // storage, and any other value leaves all three unselected.
            if (source != null) {
                if (source.equals(StorageType.SDCARD)) {
                    localStorageView.setSelected(true);
                } else if (source.equals(StorageType.EXTSD)) {
                    extSdView.setSelected(true);
                } else if (source.equals(StorageType.USB_DISK)) {
                    usbDiskView.setSelected(true);
                }
            } else {
                localStorageView.setSelected(true);
            }

            // 添加焦点改变监听器
            view.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(MusicSourceListener listener) {
        this.listener = listener;
    }

    /**
     * 设置选中的音源
     */
    public void setSource(StorageType source) {
        this.source = source;
    }

    // --------------------------------------------------------
    //
    // 实现父类继承/实现的函数
    //
    // --------------------------------------------------------

    @Override
    public void onClick(View v) {
        StorageType selectedSource = null;
        int id = v.getId();
        // Each branch marks the clicked view and unmarks the other two before closing.
        if (id == R.id.local_storage) {
            v.setSelected(true);
            extSdView.setSelected(false);
            usbDiskView.setSelected(false);
            selectedSource = StorageType.SDCARD;
            dismiss();
        } else if (id == R.id.ext_sd) {
            v.setSelected(true);
            localStorageView.setSelected(false);
            usbDiskView.setSelected(false);
            selectedSource = StorageType.EXTSD;
            dismiss();
        } else if (id == R.id.usb_disk) {
            v.setSelected(true);
            localStorageView.setSelected(false);
            extSdView.setSelected(false);
            selectedSource = StorageType.USB_DISK;
            dismiss();
        }

        LogUtils.printDebugLog("选择musicSource: " + selectedSource);
        // The listener runs after dismiss, so the window is already closed when it gets the
        // choice; it must be set before any click, as it is called directly.
        listener.onSourceSelected(selectedSource);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Only focus changes made outside touch mode, that is by keys, move the highlight onto the
        // new view.
        if (newFocus != null && !newFocus.isInTouchMode()) {
            ViewTransitionHelper.getInstance().transitionToView(focusView, newFocus, 20, 20);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            dismiss();
        }

        // False leaves the key event unconsumed for other handlers.
        return false;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }
}
