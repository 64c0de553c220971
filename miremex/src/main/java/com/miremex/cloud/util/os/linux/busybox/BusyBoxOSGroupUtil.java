/*
 * Creates and deletes groups by running addgroup and delgroup; lookups and permissions come from
 * the Linux base class.
 */
package com.miremex.cloud.util.os.linux.busybox;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.ProcessUtils;
import com.miremex.cloud.util.os.linux.AbstractLinuxOSGroupUtil;

public final class BusyBoxOSGroupUtil extends AbstractLinuxOSGroupUtil {

   @Override
   public void create(String name) throws InterruptedException {
      ExceptionUtils.uncheck(() -> {
         // "--" ends option parsing, so a name starting with a dash is read as a name.
         ProcessUtils.execAndWait(new String[]{"addgroup", "--", name});
      });
   }

   @Override
   public void delete(String name) throws InterruptedException {
      ExceptionUtils.uncheck(() -> {
         ProcessUtils.execAndWait(new String[]{"delgroup", "--", name});
      });
   }
}
