/*
 * Pairs a group utility with a user utility behind one object.
 */
package com.miremex.cloud.util.os;

public interface OSUtil {
   OSGroupUtil groups();

   OSUserUtil users();
}
