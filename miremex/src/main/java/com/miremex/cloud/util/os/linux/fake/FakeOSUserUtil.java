/*
 * No-op user utility: mutating calls do nothing, list returns an empty list, and isExist reports
 * every name as present.
 */
package com.miremex.cloud.util.os.linux.fake;

import com.miremex.cloud.util.os.OSUserUtil;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

public class FakeOSUserUtil implements OSUserUtil {

    @Override
    public void setOwnerOnlyPermissions(Path... paths) throws InterruptedException {

    }

    @Override
    public void setOwner(String username, Path... paths) throws InterruptedException {

    }

    @Override
    public List<String> list(String groupId) throws InterruptedException {
        // Collections.emptyList is immutable, so callers cannot add to the result.
        return Collections.emptyList();
    }

    @Override
    public void create(Path homePath, String groupname, String username) throws InterruptedException {

    }

    @Override
    public void delete(String username) throws InterruptedException {

    }

    @Override
    public boolean isExist(String name) throws InterruptedException {
        return true;
    }

    @Override
    public String[] runAs(String username, String command) {
        // Returns an empty command array instead of a su command, so there is nothing to run.
        return new String[0];
    }
}
