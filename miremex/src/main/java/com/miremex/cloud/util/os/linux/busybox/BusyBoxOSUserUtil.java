/*
 * Manages accounts through adduser, deluser and su command lines, leaving file reads and
 * permission work to the Linux base class.
 */
package com.miremex.cloud.util.os.linux.busybox;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.ProcessUtils;
import com.miremex.cloud.util.os.linux.AbstractLinuxOSUserUtil;

import java.nio.file.Path;

public final class BusyBoxOSUserUtil extends AbstractLinuxOSUserUtil {
   @Override
   public void create(Path homePath, String groupname, String username) throws InterruptedException {
      ExceptionUtils.uncheck(() -> {
         // -D skips setting a password and -H skips creating the home directory, so homePath is
         // only recorded; -g sets the account's gecos field.
         ProcessUtils.execAndWait(new String[]{
             "adduser", "-h", homePath.toString(), "-s", "/bin/sh", "-g", "tempuser", "-D", "-H", "-G", groupname, "--", username});
      });
   }

   @Override
   public void delete(String username) throws InterruptedException {
      ExceptionUtils.uncheck(() -> {
         ProcessUtils.execAndWait(new String[]{"deluser", "--remove-home", "--", username});
      });
   }

   @Override
   public String[] runAs(String username, String command) {
      // Only builds the su command array; the caller has to run it.
      return new String[]{"su", "-l", "-c", command, username};
   }
}
