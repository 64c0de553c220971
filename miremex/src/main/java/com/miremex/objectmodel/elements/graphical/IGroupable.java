package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;

/**
 * element that able to be placed in {@link OMGroup group}
 */
public interface IGroupable {
	OMGroup getGroup();
}
