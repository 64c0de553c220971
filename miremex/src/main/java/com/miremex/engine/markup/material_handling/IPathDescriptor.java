package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

import java.util.List;

/**
 * Each markup's library defines two types of descriptors.
 *
 * Default descriptor contains only data. Thus, MarkupDefaultDescriptor lets MireMex serialize model's markup easily.
 * It also contains pure end-user interface for markup: set/get properties, getting metric, getting collections (agent
 * agentsInQueue in a crane, markup points in an overhead crane, pallets in load station, etc.)
 * Default descriptors have to implement one of the Agent interfaces (typically ICustomObjectDescriptor).
 *
 * ModelDescriptor contains methods that can be called only in runtime. They are not informative and thus should not be
 * visible neither to MireMex's model editor nor to end-user. Following the Java doc convention they interfaces are
 * hidden in this doc.
 * Generally, AL markup's models were managing
 * on models' roots and not exposed to end-users. But sometimes we want to extend an API of markup with markup-type
 * specific runtime functionality. Typical the use case is visualization of overhead crane chart: current position of
 * bridge, etc. Thus all markup-type specific functionality including that extensions should be placed in model
 * descriptor's interfaces.
 */
public interface IPathDescriptor<T extends Agent> extends IMaterialMarkupLibraryDescriptor{
    /**
     * Gets the list of transporters, currently positioned on the path
     * @return the list of transporters, currently positioned on the path
     */
    List<T> getTransporters();

    /**
     * Gets the count of transporters, currently positioned on the path.
     * @return the count of transporters, currently positioned on the path.
     */
    int getNumberOfTransporters();

    /**
     * Gets transporter with requested index. The order of transporters follows the movement order - in case of linear
     * path indicates the distance from the Start markup point. in case of several transporters at one position,
     * positions are ordered arbitrary.

     * @param index index
     * @return the transporter with the requested index, positioned on the path
     * @throws ArrayIndexOutOfBoundsException if the requested index is not in range of current number of transporters,
     * indicated by the {@link #getNumberOfTransporters()} method
     */
    T getTransporter(int index);
}
