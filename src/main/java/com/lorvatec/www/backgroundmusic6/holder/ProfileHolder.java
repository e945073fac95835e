/*
 * Wraps one LocalPlayerProfile reference fixed at construction; getProfile returns that same
 * instance, not a copy.
 */
package com.lorvatec.www.backgroundmusic6.holder;

import com.lorvatec.www.backgroundmusic6.bean.LocalPlayerProfile;

/**
 * LocalPlayerProfile 对象的包装类.
 */
public class ProfileHolder {
    private LocalPlayerProfile profile;

    public ProfileHolder(LocalPlayerProfile profile) {
        this.profile = profile;
    }

    public LocalPlayerProfile getProfile() {
        return profile;
    }
}
