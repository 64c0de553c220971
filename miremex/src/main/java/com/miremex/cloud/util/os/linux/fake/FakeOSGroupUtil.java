/*
 * No-op group utility that touches neither files nor processes: every mutating call does nothing,
 * and getGroupId returns an empty Optional.
 */
package com.miremex.cloud.util.os.linux.fake;

import com.miremex.cloud.util.os.OSGroupUtil;

import java.nio.file.Path;
import java.util.Optional;

public class FakeOSGroupUtil implements OSGroupUtil {
    @Override
    public void setOwnerOnlyPermissions(Path... paths) throws InterruptedException {

    }

    @Override
    public void setWalkOnlyDirectoryPermissions(Path... paths) throws InterruptedException {

    }

    @Override
    public void setOwner(String groupname, Path... paths) throws InterruptedException {

    }

    @Override
    public Optional<String> getGroupId(String name) throws InterruptedException {
        return Optional.empty();
    }

    @Override
    public void create(String name) throws InterruptedException {

    }

    @Override
    public void delete(String name) throws InterruptedException {

    }

    @Override
    public boolean isExist(String name) throws InterruptedException {
        // Reports every group as existing, so code that creates a group only when it is missing
        // will never call create.
        return true;
    }
}
