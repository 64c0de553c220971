package com.miremex.cloud.util.os;

import java.nio.file.Path;
import java.util.Optional;

public interface OSGroupUtil {
   void setOwnerOnlyPermissions(Path... paths) throws InterruptedException;

   /**
    * Lets other users pass through the directories to reach named entries but not list them.
    */
   void setWalkOnlyDirectoryPermissions(Path... paths) throws InterruptedException;

   void setOwner(String groupname, Path... paths) throws InterruptedException;

   /** @param groupname the group name to look for
    *  @return the group id from the system's groups registry
    */
   Optional<String> getGroupId(String groupname) throws InterruptedException;

   void create(String name) throws InterruptedException;

   void delete(String name) throws InterruptedException;

   boolean isExist(String name) throws InterruptedException;
}
