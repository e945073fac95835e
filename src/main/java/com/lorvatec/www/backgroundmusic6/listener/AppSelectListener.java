package com.lorvatec.www.backgroundmusic6.listener;

import com.lorvatec.www.backgroundmusic6.fragment.ApplicationSelectFragment;

/**
 * 应用选择回调
 */

public interface AppSelectListener {

    /**
     * 选中应用之后回调
     */
    void onAppSelected(ApplicationSelectFragment.AppCategory category, String appPkg);

}
