package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;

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
public interface IPositionOnConveyorDescriptor<A extends Agent> extends IMaterialMarkupLibraryDescriptor, IMaterialPointLocation<A> {

    /**
     * Returns agent currently occupied position
     * @return agent currently occupied position, or null if the position is free
     */
    public A getAgent();

    /**
     * Removes agent currently occupied position and returns that agent
     * @return agent currently occupied position, or null if the position was free
     */
    public A removeAgent();

    /**
     * Returns true, if position is blocked
     * @return true, if position is blocked
     */
    public boolean isBlocked();

    /**
     * Manually blocks position
     */
    public void block();

    /**
     * Manually unblocks position
     */
    public void unblock();

    /**
     * Called when an agent enters the position.
     */
    public void onCellEnter();

    /**
     * Called when an agent exits the position.
     */
    public void onCellExit();
}
