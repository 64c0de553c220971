package com.miremex.objectmodel.elements.graphical;

/**
 * Where the presentation of an embedded object is drawn.
 */
public enum EoPresentationDrawingModeEnum {
	AGENT_CURRENT_POSITION, POSITION_WITH_OFFSET
}
