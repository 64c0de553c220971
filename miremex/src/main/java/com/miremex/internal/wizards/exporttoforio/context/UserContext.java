/*
 * Holds a single path, which LoginContext.getPath returns.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class UserContext {

  private String path;

  public String getPath() {
    return path;
  }

}
