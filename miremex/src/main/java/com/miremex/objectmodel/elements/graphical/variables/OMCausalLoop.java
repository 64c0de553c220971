/*
 * Describes a causal-loop marker on the diagram, with a text, a colour, a clockwise flag and a
 * type; it carries the NotEngineClass marker.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

public interface OMCausalLoop extends NotEngineClass, OMAbstractGraphicalElement {
   /**
    * getType and setType use plain strings, so nothing in this interface limits the type to these
    * two constants.
    */
   String BALANCING = "B";
   String REINFORCEMENT = "R";

   boolean isClockwise();

   void setClockwise(boolean clockwise);

   Integer getColor();

   void setColor(Integer color);

   String getText();

   void setText(String text);

   String getType();

   void setType(String type);
}
