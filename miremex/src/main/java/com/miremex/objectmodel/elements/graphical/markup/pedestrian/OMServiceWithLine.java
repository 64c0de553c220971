/*
 * Services group whose units are served from queue paths: it holds queue choice, group behavior,
 * queue type and colors, and lists forward and reversed queues.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.PeerReference;

import java.util.List;

public interface OMServiceWithLine extends OMServices {

    boolean isBidirectional();
    void setBidirectional(boolean bidirectional);

    ServiceGroupBehaviorEnum getGroupBehavior();
    void setGroupBehavior(ServiceGroupBehaviorEnum groupBehavior);

    ServiceGroupBehaviorModeEnum getGroupBehaviorMode();
    void setGroupBehaviorMode(ServiceGroupBehaviorModeEnum groupBehaviorMode);

    String getManualQueueChoice();
    void setManualQueueChoice(String manualQueueChoice);

    /**
     * Both queue counts are read-only; no setters are declared.
     */
    int getNumberOfQueues();

    int getNumberOfReversedQueues();

    ServiceQueueChoicePolicyEnum getQueueChoicePolicy();
    void setQueueChoicePolicy(ServiceQueueChoicePolicyEnum queueChoicePolicy);

    /**
     * Forward and reverse queue colors are nullable Integers with their own setters.
     */
    Integer getQueueColor();
    void setQueueColor(Integer queueColor);

    String getQueuePriorityChoice();
    void setQueuePriorityChoice(String queuePriorityChoice);

    ServiceWithLineQueueTypeEnum getQueueType();
    void setQueueType(ServiceWithLineQueueTypeEnum queueType);

    /**
     * Raw OMAbstractQueuePath type leaves the point type open, so one list can hold both 2D lines
     * and 3D serpentines.
     */
    List<OMAbstractQueuePath> getQueues();

    Integer getReverseQueueColor();
    void setReverseQueueColor(Integer reverseQueueColor);

    /**
     * Marked CALCULATED_OWN by PeerReference, and like getQueues it has no setter.
     */
    @PeerReference(PeerReference.Type.CALCULATED_OWN)
    List<OMAbstractQueuePath> getReversedQueues();

    ServiceWithLineTypeEnum getServiceType();
    void setServiceType(ServiceWithLineTypeEnum serviceType);

    boolean isWaitForExit();
    void setWaitForExit(boolean waitForExit);

    boolean isWaitingAreaEnabled();
    void setWaitingAreaEnabled(boolean waitingAreaEnabled);

}
