/*
 * Pairs a fake group utility with a fake user utility, both created once per instance and returned
 * by the accessors.
 */
package com.miremex.cloud.util.os.linux.fake;

import com.miremex.cloud.util.os.OSGroupUtil;
import com.miremex.cloud.util.os.OSUserUtil;
import com.miremex.cloud.util.os.OSUtil;

public class FakeOSUtil implements OSUtil {
    private final FakeOSGroupUtil groups = new FakeOSGroupUtil();
    private final FakeOSUserUtil users = new FakeOSUserUtil();

    @Override
    public OSGroupUtil groups() {
        return groups;
    }

    @Override
    public OSUserUtil users() {
        return users;
    }
}
