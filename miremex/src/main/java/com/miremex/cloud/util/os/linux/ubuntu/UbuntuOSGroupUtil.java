/*
 * Creates and deletes Linux groups on Ubuntu. It runs the addgroup and delgroup commands through
 * ProcessUtils.execAndWait, with each call wrapped in ExceptionUtils.uncheck.
 */
package com.miremex.cloud.util.os.linux.ubuntu;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.ProcessUtils;
import com.miremex.cloud.util.os.linux.AbstractLinuxOSGroupUtil;

public final class UbuntuOSGroupUtil extends AbstractLinuxOSGroupUtil {
    @Override
    public void create(final String name) throws InterruptedException {
        ExceptionUtils.uncheck(
            () -> {
                // The --quiet flag suppresses the command's informational output. The group name
                // is appended to the command text unchanged.
                ProcessUtils.execAndWait(
                    "addgroup --quiet " + name
                );
            }
        );
    }

    @Override
    public void delete(final String name) throws InterruptedException {
        ExceptionUtils.uncheck(
            () -> {
                ProcessUtils.execAndWait(
                    "delgroup --quiet " + name
                );
            }
        );
    }
}
