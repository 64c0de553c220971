/*
 * Declares a crane controller contract built on requests and tasks. Callers create seize and
 * release requests, movement tasks (to seize, with an agent, manual, home) and wait tasks, then
 * register or add them. Later they can discard tasks and seize requests tied to a given object.
 * Agents are attached to or detached from a crane with a choice of visibility update, and
 * hasNoTasksFor checks whether a crane is idle of tasks.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

public interface ICraneControllerNew extends ICraneController {
    void registerSeizeRequest(CraneSeizeRequest request);

    void registerReleaseRequest(ICraneReleaseRequest request);

    void discardAssociatedTasks(Object obj);

    void discardSeizeRequests(Object obj);

    void addTask(ICraneTask task);

    boolean hasNoTasksFor(Crane crane);

    void attachAgent(Crane crane, Agent agent, boolean needInitialVisibilityUpdate);

    void detachAgent(Crane crane, boolean updateVisibility);

    CraneSeizeRequest createSeizeRequest(Agent agent, Crane crane, Point startPoint, Point endPoint, ICraneRequestDoneListener listener, double priority);

    /**
     * Same as the overload above but without an explicit priority argument.
     */
    CraneSeizeRequest createSeizeRequest(Agent agent, Crane crane, Point startPoint, Point endPoint, ICraneRequestDoneListener listener);

    ICraneMovementTask createToSeizeMovementTask(Crane crane, Object owner, double safeHeight, Point targetPoint, double horizontalSpeed, ICraneRequestDoneListener listener);

    ICraneMovementTask createWithAgentMovementTask(Crane crane, Object owner, double safeHeight, Point targetPoint, double horizontalSpeed, ICraneRequestDoneListener listener);

    /**
     * These overloads take an explicit vertical speed in addition to the horizontal one.
     */
    ICraneMovementTask createToSeizeMovementTask(Crane crane, Object owner, double safeHeight, Point targetPoint, double horizontalSpeed, double verticalSpeed, ICraneRequestDoneListener listener);

    ICraneMovementTask createWithAgentMovementTask(Crane crane, Object owner, double safeHeight, Point targetPoint, double horizontalSpeed, double verticalSpeed, ICraneRequestDoneListener listener);

    /**
     * Unlike the other movement factories, this one takes transpSpeedM and vertical speed but no
     * safe height.
     */
    ICraneMovementTask createManualMovementTask(Crane crane, Object owner, double transpSpeedM, Point targetPoint, double verticalSpeed, ICraneRequestDoneListener listener);

    ICraneMovementTask createHomeMovementTask(Crane crane, Object owner, double safeZ, ICraneRequestDoneListener listener);

    ICraneWaitTask createWaitTask(Crane crane, Object owner);

    ICraneReleaseRequest createReleaseRequest(Agent agent, Crane crane, ICraneRequestDoneListener listener);
}
