/*
 * Adds an array of error strings to the status fields.
 */
package com.miremex.internal.wizards.exporttoforio.context;

public class UploadContext extends SimpleContext {

  private String[] errors;

  public String[] getErrors() {
    return errors;
  }

}
