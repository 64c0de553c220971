/*
 * Exposes one BusyBox group utility and one BusyBox user utility, both created with this object
 * and returned on every call.
 */
package com.miremex.cloud.util.os.linux.busybox;

import com.miremex.cloud.util.os.OSGroupUtil;
import com.miremex.cloud.util.os.OSUserUtil;
import com.miremex.cloud.util.os.OSUtil;

public final class BusyBoxOSUtil implements OSUtil {
   private final BusyBoxOSGroupUtil groups = new BusyBoxOSGroupUtil();
   private final BusyBoxOSUserUtil users = new BusyBoxOSUserUtil();

   @Override
   public OSGroupUtil groups() {
      return groups;
   }

   @Override
   public OSUserUtil users() {
      return users;
   }
}
