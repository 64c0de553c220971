/*
 * Declares user account operations: permissions and ownership on paths, listing users by a group
 * id, creating, deleting and checking accounts, and building a command that runs as another user.
 */
package com.miremex.cloud.util.os;

import java.nio.file.Path;
import java.util.List;

public interface OSUserUtil {
   void setOwnerOnlyPermissions(Path... paths) throws InterruptedException;

   void setOwner(String username, Path... paths) throws InterruptedException;

   List<String> list(String groupId) throws InterruptedException;

   void create(Path homePath, String groupname, String username) throws InterruptedException;

   void delete(String username) throws InterruptedException;

   boolean isExist(String name) throws InterruptedException;

   String[] runAs(String username, String command);
}
