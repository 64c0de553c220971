/*
 * A checked IOException subtype with only the default constructor, so its message is null.
 */
package com.miremex.actions.model;

import java.io.IOException;

public class UnsupportedCloudAPIVersionException extends IOException {
   private static final long serialVersionUID = -6475236405978466492L;
}
