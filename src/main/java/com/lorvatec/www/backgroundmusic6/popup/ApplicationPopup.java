/*
 * Shows a full-screen, focusable window listing installed applications so the user can pick one
 * for the category given to create. show builds the window once and wires this object in as the
 * adapter's click and key listener and as a global focus listener. During key navigation a
 * highlight view is moved onto whichever view takes focus, but only while the list is not
 * scrolling; the scroll listener repeats the move for the focused child once scrolling stops. A
 * click passes the category and the item's package name to the listener and closes the window;
 * Back or Escape just closes it.
 */
package com.lorvatec.www.backgroundmusic6.popup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.lorvatec.www.backgroundmusic6.R;
import com.lorvatec.www.backgroundmusic6.Utility.AppUtils;
import com.lorvatec.www.backgroundmusic6.adapter.AppListAdapter;
import com.lorvatec.www.backgroundmusic6.listener.AppSelectListener;
import com.lorvatec.www.backgroundmusic6.fragment.ApplicationSelectFragment;
import com.lorvatec.www.backgroundmusic6.view.ViewTransitionHelper;

import java.util.List;

public class ApplicationPopup implements View.OnKeyListener, ViewTreeObserver.OnGlobalFocusChangeListener, AppListAdapter.ItemClickListener, PopupWindow.OnDismissListener {

    // --------------------------------------------------------
    //
    // 变量定义
    //
    // --------------------------------------------------------
    private final static String TAG = ApplicationPopup.class.getSimpleName();

    // popup
    private PopupWindow popup;

    /**
     * Highlight moved onto the focused view; set when the window is built and cleared by dismiss.
     */
    private View focusView;
    private RecyclerView recyclerView;

    // 控制监听器
    private AppSelectListener listener;

    // 选中的应用归入的类别
    private ApplicationSelectFragment.AppCategory category;

    // --------------------------------------------------------
    //
    // 构造
    //
    // --------------------------------------------------------

    private ApplicationPopup() {
    }

    // --------------------------------------------------------
    //
    // 公有函数
    //
    // --------------------------------------------------------

    /**
     * 创建窗口实例
     */
    public static ApplicationPopup create(AppSelectListener listener, ApplicationSelectFragment.AppCategory category) {
        ApplicationPopup p = new ApplicationPopup();
        p.setListener(listener);
        p.setCategory(category);

        return p;
    }

    /**
     * 关闭窗口
     */
    public void dismiss() {
        // A no-op when already closed; clearing popup and focusView lets the next show build a
        // fresh window and list.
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
            View view = LayoutInflater.from(context).inflate(R.layout.selecting_other_application_layout, null);
            // The last argument makes the window focusable, so it receives key events and focus
            // moves inside it.
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setContentView(view);
            // Back closes the window itself; dismiss() then clears popup so show() opens it again.
            popup.setOnDismissListener(this);
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

            focusView = view.findViewById(R.id.focus_view);

            // 1、设置数据
            recyclerView = (RecyclerView) view.findViewById(R.id.application_list);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(context.getResources().getDrawable(R.mipmap.line970));
            recyclerView.addItemDecoration(itemDecoration);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // 获取所有应用程序信息
            List<ApplicationInfo> applicationList = AppUtils.getInstalledApps(context, true);
            final AppListAdapter adapter = new AppListAdapter(context, applicationList, R.layout.selecting_other_application_list_item_layout);
            recyclerView.setAdapter(adapter);

            // 2、监听器
            adapter.setItemClickListener(this);
            adapter.setKeyListener(this);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The focused child may be null; onGlobalFocusChanged then does nothing,
                        // as it ignores a null new focus.
                        View view = ApplicationPopup.this.recyclerView.getFocusedChild();
                        onGlobalFocusChanged(view, view);
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            // 添加焦点改变监听器
            view.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
        }
    }

    // --------------------------------------------------------
    //
    // 实现父类/接口定义函数
    //
    // --------------------------------------------------------

    @Override
    public void onItemClick(ApplicationInfo info, View v, int position) {
        // With no listener set, a click does nothing and the window stays open.
        if (listener != null) {
            listener.onAppSelected(category, info.packageName);
            dismiss();
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Skipped in touch mode, where there is no key focus to show, and during scrolling, where
        // the focused view is still moving; the idle scroll callback catches up afterwards.
        if (newFocus != null && recyclerView != null && !newFocus.isInTouchMode() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            ViewTransitionHelper.getInstance().transitionToView(focusView, newFocus, 20, 20);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE)) {
            dismiss();
        }

        // Returning false leaves the key event unconsumed, so other handlers still see it.
        return false;
    }

    @Override
    public void onDismiss() {
        dismiss();
    }

    /**
     * Read only when an item is clicked, so changing it while open affects the next selection.
     */
    public void setCategory(ApplicationSelectFragment.AppCategory category) {
        this.category = category;
    }

    public void setListener(AppSelectListener listener) {
        this.listener = listener;
    }
}
