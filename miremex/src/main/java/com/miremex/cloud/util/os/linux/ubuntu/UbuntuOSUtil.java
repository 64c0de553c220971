/*
 * Exposes the Ubuntu group and user helpers through OSUtil. One instance of each is created in the
 * constructor, and the same instance is returned on every call.
 */
package com.miremex.cloud.util.os.linux.ubuntu;

import com.miremex.cloud.util.os.OSGroupUtil;
import com.miremex.cloud.util.os.OSUserUtil;
import com.miremex.cloud.util.os.OSUtil;

public final class UbuntuOSUtil implements OSUtil {
    private final UbuntuOSGroupUtil groups;
    private final UbuntuOSUserUtil users;

    public UbuntuOSUtil() {
        groups = new UbuntuOSGroupUtil();
        users = new UbuntuOSUserUtil();
    }

    @Override
    public OSGroupUtil groups() {
        return groups;
    }

    @Override
    public OSUserUtil users() {
        return users;
    }
}
