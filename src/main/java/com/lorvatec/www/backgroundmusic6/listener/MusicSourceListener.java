package com.lorvatec.www.backgroundmusic6.listener;

import com.lorvatec.www.backgroundmusic6.player.StorageType;

/**
 * 音乐来源监听器
 */

public interface MusicSourceListener {

    /**
     * 音乐来源选定结果
     * 
     * @param source
     *            选定之后的音源来源
     */
    void onSourceSelected(StorageType source);

}
