package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A network node that may be a fake one, made only to join paths.
 */
public interface IFakeableNode {
	boolean isFakeNode();

	void setFakeNode(boolean fakeNode);
}
