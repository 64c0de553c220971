/*
 * Pairs an OMFont object with a String font code, each with its own getter and setter.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.OMFont;

public interface IFontCode {

  OMFont getFont();

  void setFont(OMFont font);

  String getFontCode();

  void setFontCode(String fontCode);
}
