/*
 * Describes a simple conveyor station that holds up to a capacity of agents and processes them,
 * combining area, failure, statistics and library-descriptor contracts. Most callbacks receive the
 * triggering agent plus the list of entities processed with it. They cover process time, resource
 * seizing and routing, task priority and preemption. Processing can be stopped for the whole
 * station or for a single entity, and per-state times are reported in requested time units.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.markup.Attractor;
import com.miremex.engine.markup.ConveyorSimpleStationDelayType;
import com.miremex.engine.markup.ConveyorSimpleStationLoadingMode;
import com.miremex.engine.markup.ConveyorSimpleStationProcessingMode;
import com.miremex.engine.markup.ConveyorSimpleStationState;
import com.miremex.engine.markup.INode;

import java.util.List;

public interface IConveyorSimpleStationDescriptor<A extends Agent> extends IMaterialAreaLocation<A>, IMaterialFallible, IMaterialMarkupLibraryDescriptor, IMaterialStatistics {

    // common --------------------------------
    ConveyorSimpleStationState getState();

    int getCapacity();

    void setCapacity(int capacity);

    ConveyorSimpleStationLoadingMode getLoadingMode();

    void setLoadingMode(ConveyorSimpleStationLoadingMode conveyorLoadingMode);

    ConveyorSimpleStationProcessingMode getProcessingMode();

    void setProcessingMode(ConveyorSimpleStationProcessingMode value);

    ConveyorSimpleStationDelayType getDelayType();

    void setDelayType(ConveyorSimpleStationDelayType value);

    /**
     * The duration is returned in the time units passed in and may depend on both the agent and
     * the batch it is processed with.
     */
    double processTime(A agent, List<A> processingEntities, TimeUnits timeUnits);

    void stopProcess();

    void stopProcess(Agent processingEntity);

    boolean isProcessing();

    boolean isProcessing(Agent agent);

    boolean isUseResources();

    void setUseResources(boolean useResources);

    boolean isSeizeFromOnePool();

    void setSeizeFromOnePool(boolean seizeFromOnePool);

    Object[][] resourceSets(A agent, List<A> processingEntities);

    Object resourcePool(A agent, List<A> processingEntities);

    int resourceQuantity(A agent, List<A> processingEntities);

    boolean sendResources(A agent, List<A> processingEntities, Agent owner);

    /**
     * The resource destination can be given as a node, an attractor or x/y/z coordinates; each
     * form is computed per agent, batch and individual resource.
     */
    Object getResourceDestinationType();

    void setResourceDestinationType(Object resourceDestinationType);

    INode<?, ?> resourceDestinationNode(A agent, List<A> processingEntities, Agent resource);

    Attractor resourceDestinationAttractor(A agent, List<A> processingEntities, Agent resource);

    double resourceDestinationX(A agent, List<A> processingEntities, Agent resource);

    double resourceDestinationY(A agent, List<A> processingEntities, Agent resource);

    double resourceDestinationZ(A agent, List<A> processingEntities, Agent resource);

    boolean movingGoHome(A agent, List<A> processingEntities, Agent resource);

    boolean isCustomizeResourceChoice();

    /**
     * Evaluated for one candidate resource and an entity group typed as Object;
     * isCustomizeResourceChoice is the related switch.
     */
    boolean getResourceChoiceCondition(A agent, List<A> processingEntities, Agent candidate, Object entityGroup);

    void onProcessStarted(A agent, List<A> processingEntities);

    void onProcessFinished(A agent, List<A> processingEntities);

    // statistics
    void resetStats();

    double totalStateTime(ConveyorSimpleStationState state, TimeUnits units);

    double meanStateTime(ConveyorSimpleStationState state, TimeUnits units);

    double getStatisticsStartTime();

    // task processing
    double priority(A agent, List<A> processingEntities);

    boolean getTaskMayPreemptOtherTasks();

    void setTaskMayPreemptOtherTasks(boolean value);

    TaskPreemptionPolicy taskPreemptionPolicy(A agent, List<A> processingEntities);

    /**
     * The suspend, resume and terminate callbacks also receive the entity that was being processed
     * when the task changed state.
     */
    void onTaskSuspended(A agent, List<A> processingEntities, Agent currentProcessingEntity);

    void onTaskResumed(A agent, List<A> processingEntities, Agent currentProcessingEntity);

    void onTaskTerminated(A agent, List<A> processingEntities, Agent currentProcessingEntity);

    double getUtilization();
}
