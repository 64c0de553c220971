/*
 * Queue-choice settings for a single service unit, extended by OMServiceLine and OMServicePoint,
 * which also link to an OMServices group.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

public interface OMAbstractServiceUnit extends OMAbstractServicesElement {

    /**
     * Manual and priority choices are held as Strings, not typed values.
     */
    String getManualQueueChoice();
    void setManualQueueChoice(String manualQueueChoice);

    boolean isOverrideQueueChoicePolicy();
    void setOverrideQueueChoicePolicy(boolean overrideQueueChoicePolicy);

    ServiceQueueChoicePolicyEnum getQueueChoicePolicy();
    void setQueueChoicePolicy(ServiceQueueChoicePolicyEnum queueChoicePolicy);

    String getQueuePriorityChoice();
    void setQueuePriorityChoice(String queuePriorityChoice);
}
