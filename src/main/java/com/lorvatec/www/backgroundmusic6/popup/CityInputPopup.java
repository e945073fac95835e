/*
 * Asks for the sales city in a full-screen window, prefilled with the value stored in
 * MyApplication, and reports a submitted entry to observers through java.util.Observable. show
 * opens the window once and registers the given observer. A click anywhere on the content, or Back
 * or Escape in the field, calls submit. A nonblank entry is stored trimmed, the window closes, and
 * observers are notified and then all removed.
 */
package com.lorvatec.www.backgroundmusic6.popup;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.ToastUtils;
import com.lorvatec.www.backgroundmusic6.base.MyApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * 选择销售城市
 */

public class CityInputPopup extends Observable implements View.OnClickListener, View.OnKeyListener, PopupWindow.OnDismissListener {

    // --------------------------------------------------------
    //
    // 成员变量
    //
    // --------------------------------------------------------

    private PopupWindow popup;
    private EditText cityInput;

    // --------------------------------------------------------
    //
    // 构造
    //
    // --------------------------------------------------------

    private CityInputPopup() {
    }

    // --------------------------------------------------------
    //
    // 公有函数
    //
    // --------------------------------------------------------

    /**
     * 创建实例
     */
    public static CityInputPopup create() {
        return new CityInputPopup();
    }

    /**
     * 显示窗口
     */
    public void show(Context context, View anchor, Observer observer) {
        if (popup == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.setting_sell_city_layout, null);
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setContentView(view);
            // Back closes the window itself, without submit; the next show() opens it again.
            popup.setOnDismissListener(this);

            cityInput = (EditText) view.findViewById(R.id.sell_city);
            cityInput.setOnKeyListener(this);
            // The listener sits on the root view, so a tap anywhere in the window's content
            // submits.
            view.setOnClickListener(this);

            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

            String city = MyApplication.getInstance().getSellCity();
            if (!TextUtils.isEmpty(city)) {
                cityInput.setText(city);
                // Puts the cursor after the prefilled text so typing appends to it.
                cityInput.setSelection(city.length());
            }

            // Added only when this call opens the window; while it is open, a second show ignores
            // its observer.
            addObserver(observer);
        }
    }

    public void submit() {
        if (popup != null) {
            Editable text = cityInput.getText();
            // Empty or whitespace-only input keeps the window open and shows a toast, both from a
            // click and from Back.
            if (text != null && text.toString().trim().length() != 0) {
                MyApplication.getInstance().setSellCity(text.toString().trim());

                popup.dismiss();
                // Cleared so the next show rebuilds the window and reloads the stored city.
                popup = null;

                // 通知监听器
                setChanged();
                // Observers receive the untrimmed Editable, not the trimmed string that was
                // stored.
                notifyObservers(text);
                // Removing observers after each submit means an observer registered for this show
                // is not notified again by a later submit.
                deleteObservers();
            } else {
                ToastUtils.showToast(R.string.input_sell_city_param_is_empty);
            }
        }
    }

    // --------------------------------------------------------
    //
    // 实现父类/接口定义函数
    //
    // --------------------------------------------------------

    @Override
    public void onClick(View v) {
        submit();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            submit();
        }

        // False leaves the key event unconsumed for other handlers.
        return false;
    }

    @Override
    public void onDismiss() {
        popup = null;
    }
}
