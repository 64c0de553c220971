/*
 * A single escalator markup whose one own setting is movement direction; OMEscalatorGroup lists
 * these.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

public interface OMEscalator extends OMAbstractMarkup {

    EscalatorMovementDirection getMovementDirection();
    void setMovementDirection(EscalatorMovementDirection escalatorMovementDirection);
}
