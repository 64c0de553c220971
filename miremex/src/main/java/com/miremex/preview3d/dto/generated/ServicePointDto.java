/*
 * Carries a service point's position, rotation and queue choice settings for the 3D preview in
 * public fields. Each getter returns its field unchanged, and only the x, y and z getters override
 * Preview3dDto.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a ServicePoint element, filled by OMConverter.convertServicePoint.
 */
public class ServicePointDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    /**
     * The override flag and the policy are both stored. getQueueChoicePolicy returns the policy
     * without checking the flag, so a caller must test isOverrideQueueChoicePolicy itself.
     */
    public boolean overrideQueueChoicePolicy;
    public ServiceQueueChoicePolicyEnum queueChoicePolicy;
    public float rotation;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    public boolean isOverrideQueueChoicePolicy() {
        return overrideQueueChoicePolicy;
    }

    public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() {
        return queueChoicePolicy;
    }

    public float getRotation() {
        return rotation;
    }
}
