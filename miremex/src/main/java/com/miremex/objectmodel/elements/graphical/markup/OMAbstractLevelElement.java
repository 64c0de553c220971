package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.IUsdModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;

/**
 * Animation layer element placed on a level; unlike ILevelElement, it also lets the level be set.
 */
public interface OMAbstractLevelElement extends IUsdModelElement, OMAbstractAnimationLayerElement, ILevelElement {

    /**
     * <p>Returns the level this element belongs to.</p>
     *
     * @return level, belongs to which the element
     */
    @Override
    OMLevel getLevel();

    /**
     * <p>Sets the level to which this element belongs.</p>
     *
     * @param level a new level to set
     */
    void setLevel(OMLevel level);
}
