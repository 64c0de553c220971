/*
 * Gives Gson a new empty UserContext for each UserContext it builds, whatever the type argument.
 */
package com.miremex.internal.wizards.exporttoforio.context;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class UserContextInstanceCreator implements InstanceCreator<UserContext> {

  @Override
  public UserContext createInstance(Type type) {
    return new UserContext();
  }

}
