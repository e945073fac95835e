package com.lorvatec.www.backgroundmusic6.listener;

/**
 * 验证支持
 */

public interface Validator {

    /**
     * 组件状态是否有效
     */
    boolean isValid();

}
