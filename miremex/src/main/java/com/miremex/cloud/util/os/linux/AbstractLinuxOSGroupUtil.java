/*
 * Carries out Linux group operations without external commands where possible. Permission changes
 * go through java.nio POSIX calls, and name and id lookups read /etc/group line by line. Ownership
 * is handed to the inherited chown helper with root as the user. Creating and deleting groups is
 * left to subclasses. Each lookup rereads the file, so nothing is cached between calls.
 */
package com.miremex.cloud.util.os.linux;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.cloud.util.os.OSGroupUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Optional;
import java.util.Set;

public abstract class AbstractLinuxOSGroupUtil extends AbstractLinuxUtil implements OSGroupUtil {
   /**
    * Field positions in a colon-separated /etc/group record: for "staff:x:50:alice" the name staff
    * is at 0 and the id 50 is at 2.
    */
   private static final int GROUP_NAME_FIELD = 0;
   private static final int GROUP_ID_FIELD = 2;
   private static final Path GROUPS_FILE = Paths.get("/etc/group");
   private static final Set<PosixFilePermission> WALK_ONLY_DIRECTORY_PERMISSIONS;
   private static final Set<PosixFilePermission> OWNER_GROUP_ONLY_PERMISSIONS;

   @Override
   public void setOwnerOnlyPermissions(Path... paths) throws InterruptedException {
      ExceptionUtils.uncheck(() ->  {
         for (Path p: paths) {
            java.nio.file.Files.setPosixFilePermissions(p, OWNER_GROUP_ONLY_PERMISSIONS);
         }
      });
   }

   @Override
   public void setWalkOnlyDirectoryPermissions(Path... paths) throws InterruptedException {
      ExceptionUtils.uncheck(() ->  {
         for (Path p: paths) {
            Files.setPosixFilePermissions(p, WALK_ONLY_DIRECTORY_PERMISSIONS);
         }
      });
   }

   @Override
   public void setOwner(String groupname, Path... paths) throws InterruptedException {
         setOwner(groupname, "root", paths);
   }

   @Override
   public Optional<String> getGroupId(String name) throws InterruptedException {
      // Returns the id from a record whose name field equals the name exactly, or an empty
      // Optional when no line matches.
      return ExceptionUtils.uncheck(() -> Files.readAllLines(GROUPS_FILE).stream()
          .map(line -> line.split(":"))
          .filter(record -> record[GROUP_NAME_FIELD].equals(name))
          .map(record -> record[GROUP_ID_FIELD])
          .findAny());
   }

   @Override
   public boolean isExist(String name) throws InterruptedException {
      // The trailing colon keeps "dev" from matching a line for "devops".
      String groupnamePrefix = name + ":";
      return ExceptionUtils.uncheck(() -> Files.readAllLines(GROUPS_FILE).stream()
          .anyMatch(line -> line.startsWith(groupnamePrefix)));
   }

   static {
      WALK_ONLY_DIRECTORY_PERMISSIONS = PosixFilePermissions.fromString("rwx--x--x");
      OWNER_GROUP_ONLY_PERMISSIONS =
          PosixFilePermissions.fromString("rwxrwx---");
   }
}
