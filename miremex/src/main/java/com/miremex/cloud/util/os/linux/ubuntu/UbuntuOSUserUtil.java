/*
 * Manages Ubuntu user accounts. create runs adduser and delete runs deluser, each through
 * ProcessUtils.execAndWait inside ExceptionUtils.uncheck. runAs runs nothing itself: it only
 * builds an argument array for running a command as another user.
 */
package com.miremex.cloud.util.os.linux.ubuntu;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.ProcessUtils;
import com.miremex.cloud.util.os.linux.AbstractLinuxOSUserUtil;

import java.nio.file.Path;

public final class UbuntuOSUserUtil extends AbstractLinuxOSUserUtil {
    @Override
    public void create(
        final Path homePath,
        final String groupname,
        final String username
    ) throws InterruptedException {
        ExceptionUtils.uncheck(
            () -> {
                // The account gets a bash shell and a disabled password. No home directory is
                // created at homePath. --force-badname lets adduser accept names that its naming
                // check would reject.
                ProcessUtils.execAndWait(
                    String.format(
                        "adduser --home %s --shell /bin/bash --gecos tempuser --disabled-password --no-create-home --ingroup %s --quiet --force-badname %s",
                        homePath,
                        groupname,
                        username
                    )
                );
            }
        );
    }

    @Override
    public void delete(
        final String username
    ) throws InterruptedException {
        ExceptionUtils.uncheck(
            () -> {
                ProcessUtils.execAndWait(
                    String.format(
                        "deluser --quiet %s",
                        username
                    )
                );
            }
        );
    }

    @Override
    public String[] runAs(final String username, final String command) {
        // su -l starts a login shell for username, and -c runs command in it; command is kept as
        // one array element.
        return new String[]{"su", "-l", "-c", command, username};
    }
}
