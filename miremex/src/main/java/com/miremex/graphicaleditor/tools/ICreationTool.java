/*
 * Contract for tools that create elements through a supplied element factory.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.ui.ElementFactory;

public interface ICreationTool extends ITool {
  void setElementFactory(ElementFactory creationFactory);
}
