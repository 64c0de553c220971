/*
 * Holds a status code, short message and full message that the other reply types extend.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class SimpleContext {

  private int status_code;

  private String short_message;

  private String message;

  public int getStatus_code() {
    return status_code;
  }

  public String getShort_message() {
    return short_message;
  }

  public String getMessage() {
    return message;
  }

}
