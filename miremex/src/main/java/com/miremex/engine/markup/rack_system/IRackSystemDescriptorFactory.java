/*
 * Loads the rack-system library's descriptor factory by reflection once, when the interface
 * initializes, and builds descriptors through it. create checks that the factory loaded, maps the
 * requested interface to a factory method, resets the new descriptor's parameters to defaults and
 * returns it.
 */
package com.miremex.engine.markup.rack_system;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ExceptionFactory;

/**
 * warning: the implementation of this interface is instantiated using reflection
 */
public interface IRackSystemDescriptorFactory {

  String LIBRARY_FACTORY_CLASS = ExceptionFactory.rackSystemPackage + ".DescriptorFactory";
  /**
   * Null when the class is absent or cannot be instantiated; create checks this first.
   */
  IRackSystemDescriptorFactory INSTANCE = createInstance();

  static IRackSystemDescriptorFactory createInstance() {
    try {
      return (IRackSystemDescriptorFactory) Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
      return null;
    }
  }

  <T extends Agent> IStorageDescriptor createStorageDescriptor();

  static <T extends IRackSystemDescriptor> T create(Class<T> clazz) {
    return create(clazz, false);
  }

  static <T extends IRackSystemDescriptor> T create(Class<T> clazz, boolean canLibraryNotLoaded) {
    if(INSTANCE == null) {
      if(canLibraryNotLoaded) {
        return null;
      }
      throw new RuntimeException("'Rack System Module' is not loaded! Please contact with support!");
    }

    IRackSystemDescriptor descriptor = null;
    // Only IStorageDescriptor is mapped, so any other class ends in the unsupported type error.
    if(clazz == IStorageDescriptor.class) {
      descriptor = INSTANCE.createStorageDescriptor();
    }

    if(descriptor == null) {
      throw new RuntimeException("Internal error: Unsupported library descriptor type");
    }
    ((Agent)descriptor).setParametersToDefaultValues();
    return (T) descriptor;
  }

}
