/*
 * Descriptor for a node that exposes its transporters as a list, a count and an indexed lookup.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

import java.util.List;

public interface INodeDescriptor<T extends Agent> extends IMaterialMarkupLibraryDescriptor {

    List<T> getTransporters();

    int getNumberOfTransporters();

    T getTransporter(int index);
}
