/*
 * Lets an element hold shadows, with add and remove; removeShadow returns a boolean result.
 */
package com.miremex.objectmodel.elements.graphical.variables;

import java.util.Collection;

public interface IShadowable {
   Collection<OMShadow> getShadows();

   void addShadow(OMShadow shadow);

   boolean removeShadow(OMShadow shadow);
}
