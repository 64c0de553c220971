/*
 * Rack-system library descriptors are markup library descriptors whose markup accessors throw
 * UnsupportedOperationException unless an implementation overrides them.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;

public interface IRackSystemDescriptor extends IMarkupLibraryDescriptor {

  @MireMexInternalAPI
  default void setMarkup(AbstractMarkup markup) {
    throw new UnsupportedOperationException("setMarkup");
  }

  @MireMexInternalAPI
  default AbstractMarkup getMarkup() {
    throw new UnsupportedOperationException("getMarkup");
  }

}
