/*
 * Chooses how an embedded object's generics are analysed: library element controllers use the
 * markup chain and all other objects use the embedded-object chain. The chosen chain's factory
 * then builds the GenericContext for the agent class that contains the object.
 */
package com.miremex.util.generic;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.function.Function;

/**
 * Describes generic chain of analysis (passed to {@link GenericContext} + {@link com.miremex.util.IGenericParamHolder})
 */
public enum GenericChain {

  /**
   * Generic chain for EmbeddedObjects
   */
  EMBEDDED_OBJECT(EmbeddedObjectContext::new),

  /**
   * Generic chain for Markups (library element controllers)
   */
  MARKUP(MarkupContext::new);

  /**
   * Library element controllers are also OMEmbeddedObject instances, so they are tested first;
   * every other object, including null, falls through to EMBEDDED_OBJECT.
   */
  static GenericChain of(OMEmbeddedObject object) {
    if (object instanceof OMLibraryElementController)
      return MARKUP;

    return EMBEDDED_OBJECT;
  }

  private final Function<OMActiveObjectClass, GenericContext> contextFactory;

  GenericChain(Function<OMActiveObjectClass, GenericContext> contextFactory) {
    this.contextFactory = contextFactory;
  }

  public GenericContext generateContext(OMActiveObjectClass omaoc) {
    return this.contextFactory.apply(omaoc);
  }

  public OMActiveObjectClass extractAOC(OMEmbeddedObject object) {
    // The container is cast directly, so the object must sit inside an OMActiveObjectClass or a
    // ClassCastException is thrown.
    return (OMActiveObjectClass) ModelUtilities.getContainer(object);
  }
}
