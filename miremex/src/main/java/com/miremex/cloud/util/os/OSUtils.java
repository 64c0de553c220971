/*
 * Holds one shared BusyBox-backed OSUtil for static access.
 */
package com.miremex.cloud.util.os;

import com.miremex.cloud.util.os.linux.busybox.BusyBoxOSUtil;

public final class OSUtils {
    public static final OSUtil BUSYBOX = new BusyBoxOSUtil();

    private OSUtils() {}
}
