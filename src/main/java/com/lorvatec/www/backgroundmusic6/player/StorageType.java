/*
 * Three storage kinds, each with an int code and a text label; only the code has a getter.
 */
package com.lorvatec.www.backgroundmusic6.player;

public enum StorageType {
    /**
     * LocalMusicService builds its profile with SDCARD.
     */
    SDCARD(0, "internal_sd"), EXTSD(1, "external_sd"), USB_DISK(2, "usb_storage");
    private final int code;
    private final String label;
    StorageType(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }
}
