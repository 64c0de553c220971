/*
 * Changes file ownership by running chown with a user:group argument followed by every path.
 */
package com.miremex.cloud.util.os.linux;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.ProcessUtils;

import java.nio.file.Path;

abstract class AbstractLinuxUtil {

    protected void setOwner(String groupname, String username, Path... paths) throws InterruptedException {
        ExceptionUtils.uncheck(() -> {
            // Two fixed slots come first, then one slot per path: user bob, group dev and paths /a
            // and /b give chown bob:dev /a /b.
            String[] cmdarray = new String[2 + paths.length];

            cmdarray[0] = "chown";
            cmdarray[1] = username + ":" + groupname;

            for(int i = 0; i < paths.length; ++i) {
                cmdarray[i + 2] = paths[i].toString();
            }

            ProcessUtils.execAndWait(cmdarray);
        });
    }
}
