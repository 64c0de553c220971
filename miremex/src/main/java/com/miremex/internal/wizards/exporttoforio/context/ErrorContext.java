/*
 * Pairs a field name with its error text, exposed read-only.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class ErrorContext {

  private String field;

  private String error;

  public String getField() {
    return field;
  }

  public String getError() {
    return error;
  }

}
