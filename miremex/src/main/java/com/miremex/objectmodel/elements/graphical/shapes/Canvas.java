package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A canvas the agent draws on at run time.
 */
public class Canvas extends AbstractCanvas implements OMCanvas {

	public Canvas() {
		super();
	}
}
