/*
 * Keeps the elements of a level or network in drawing order through one OrderedChildren built for
 * this aggregator and its element class. Adding, inserting, moving, removing and the
 * following-element lookup all go to that object, and both child getters return its list.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;

import java.util.Collection;
import java.util.List;

/**
 * A markup element that holds others in drawing order: a level or a network.
 *
 * @param <E> the kind of element it holds
 */
public abstract class AbstractMarkupAggregator<E extends OMAbstractLevelElement> extends AbstractLevelElement
		implements OMAbstractMarkupAggregator<E> {

	/**
	 * Class object for E, kept because generics are erased at run time; acceptAsChild tests
	 * elements against it.
	 */
	private final Class<E> elementType;

	private final OrderedChildren<E> children;

	protected AbstractMarkupAggregator(Class<E> elementType, String name) {
		super(name);
		this.elementType = elementType;
		this.children = new OrderedChildren<>(this, elementType);
	}

	@Override
	public List<E> getAnimationLayerElements() {
		return children.list();
	}

	@Override
	public Collection<E> getChildren() {
		return getAnimationLayerElements();
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// The identity test rejects this aggregator even if it is itself an instance of the
		// element type.
		return elementType.isInstance(element) && element != this;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return children.remove(element);
	}

	/**
	 * @throws IllegalArgumentException if this aggregator does not hold that kind of element
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		// The accept result is handed to OrderedChildren rather than checked here, so a refused
		// element is dealt with there.
		children.insertBefore(toInsert, beforeThis, acceptAsChild(toInsert));
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		children.moveBefore(toMove, beforeThis);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		return children.following(element);
	}
}
