package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Space markup that can be placed on a ground (a level).
 */
public interface IGroundElement extends OMAbstractLevelElement {
}
