/*
 * Adds a token and user to the status fields; getPath reads the user's path.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class LoginContext extends SimpleContext {

  private UserContext user;

  private String token;

  public String getToken() {
    return token;
  }

  public String getPath() {
    return user.getPath();
  }

}
