/*
 * Holds a service line's position, its dX and dY values, the bidirectional flag and a queue choice
 * policy with an override switch, each returned unchanged by its getter.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class ServiceLineDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    public boolean overrideQueueChoicePolicy;
    public ServiceQueueChoicePolicyEnum queueChoicePolicy;
    public double dX;
    public double dY;
    public boolean bidirectional;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean isOverrideQueueChoicePolicy() {
        return overrideQueueChoicePolicy;
    }

    public ServiceQueueChoicePolicyEnum getQueueChoicePolicy() {
        return queueChoicePolicy;
    }

    /**
     * getDX and getDY capitalise both letters, so JavaBeans-style property names derived from them
     * are DX and DY rather than the field names dX and dY.
     */
    public double getDX() {
        return dX;
    }

    public double getDY() {
        return dY;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }
}
