/*
 * Carries a service-with-line element: position, service and queue colours, queue and service
 * types, group behaviour settings, queue choice policy and the counts of services, queues and
 * reversed queues. Every value sits in a public field and its getter returns it unchanged, with no
 * check that the counts agree with one another or are non-negative. getChildren meets
 * IContainerDto by returning the children list itself, so edits made through it reach the DTO.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class ServiceWithLineDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * serviceColor, queueColor and reverseQueueColor are boxed Integers that may be null, so
     * unboxing any of them to int without a null check throws NullPointerException.
     */
    public Integer serviceColor;
    public boolean waitingAreaEnabled;
    public ServiceWithLineQueueTypeEnum queueType;
    public ServiceWithLineTypeEnum serviceType;
    public boolean bidirectional;
    public boolean waitForExit;
    public ServiceGroupBehaviorModeEnum groupBehaviorMode;
    public ServiceGroupBehaviorEnum groupBehavior;
    public ServiceQueueChoicePolicyEnum queueChoicePolicy;
    public Integer queueColor;
    public Integer reverseQueueColor;
    /**
     * These three counts are plain ints and start at 0 when not assigned, so a DTO read before
     * they are set reports no services and no queues.
     */
    public int numberOfServices;
    public int numberOfReversedQueues;
    public int numberOfQueues;
    public List<Long> children;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Integer getServiceColor() {
        return serviceColor;
    }

    public boolean isWaitingAreaEnabled() {
        return waitingAreaEnabled;
    }

    public ServiceWithLineQueueTypeEnum getQueueType() {
        return queueType;
    }

    public ServiceWithLineTypeEnum getServiceType() {
        return serviceType;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public boolean isWaitForExit() {
        return waitForExit;
    }

    public ServiceGroupBehaviorModeEnum getGroupBehaviorMode() {
        return groupBehaviorMode;
    }

    public ServiceGroupBehaviorEnum getGroupBehavior() {
        return groupBehavior;
    }

    public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() {
        return queueChoicePolicy;
    }

    public Integer getQueueColor() {
        return queueColor;
    }

    public Integer getReverseQueueColor() {
        return reverseQueueColor;
    }

    public int getNumberOfServices() {
        return numberOfServices;
    }

    public int getNumberOfReversedQueues() {
        return numberOfReversedQueues;
    }

    public int getNumberOfQueues() {
        return numberOfQueues;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
