/*
 * Carries out Linux user operations without external commands where possible. Permissions are set
 * with java.nio, and ownership goes through the inherited chown helper with root as the group.
 * Listing and existence checks reread /etc/passwd on each call. Creating and deleting accounts and
 * building run-as commands are left to subclasses.
 */
package com.miremex.cloud.util.os.linux;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.os.OSUserUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class AbstractLinuxOSUserUtil extends AbstractLinuxUtil implements OSUserUtil {
   private static final Path USERS_FILE = Paths.get("/etc/passwd");

   private static final int USER_NAME_FIELD = 0;
   /**
    * Index 3 holds the primary group id, as in "bob:x:1001:1001:..."; list matches only this
    * field, so users who belong to the group only through /etc/group are not returned.
    */
   private static final int USER_GROUP_ID_FIELD = 3;

   private static final Set<PosixFilePermission> OWNER_USER_ONLY_PERMISSIONS;

   @Override
   public void setOwnerOnlyPermissions(Path... paths) throws InterruptedException {
      ExceptionUtils.uncheck(() ->  {
         for (Path p: paths) {
            java.nio.file.Files.setPosixFilePermissions(p, OWNER_USER_ONLY_PERMISSIONS);
         }
      });
   }

   @Override
   public void setOwner(String username, Path... paths) throws InterruptedException {
         setOwner("root", username, paths);
   }

   @Override
   public List<String> list(String groupId) throws InterruptedException {
      return ExceptionUtils.uncheck(() -> Files.readAllLines(USERS_FILE).stream()
          .map(line -> line.split(":"))
          .filter(record -> record[USER_GROUP_ID_FIELD].equals(groupId))
          .map(record -> record[USER_NAME_FIELD])
          .collect(Collectors.toList()));
   }

   @Override
   public boolean isExist(String name) throws InterruptedException {
      // The colon suffix limits the match to the whole name field.
      String usernamePrefix = name + ":";
      return ExceptionUtils.uncheck(() -> Files.readAllLines(USERS_FILE).stream()
          .anyMatch(line -> line.startsWith(usernamePrefix)));
   }

   static {
      // The owner gets read, write and execute; group and others get nothing.
      OWNER_USER_ONLY_PERMISSIONS = PosixFilePermissions.fromString("rwx------");
   }
}
