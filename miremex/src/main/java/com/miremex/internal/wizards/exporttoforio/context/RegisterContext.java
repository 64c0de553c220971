/*
 * Adds a list of per-field errors to the status fields.
 */
package com.miremex.internal.wizards.exporttoforio.context;

import java.util.List;

public class RegisterContext extends SimpleContext {

  private List<ErrorContext> errors;

  public List<ErrorContext> getErrors() {
    return errors;
  }

}
