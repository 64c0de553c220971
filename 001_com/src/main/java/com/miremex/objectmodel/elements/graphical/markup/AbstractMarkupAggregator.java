package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A markup element that holds others in drawing order: a level or a network.
 *
 * @param <E> the kind of element it holds
 */
public abstract class AbstractMarkupAggregator<E extends OMAbstractLevelElement> extends AbstractLevelElement
		implements OMAbstractMarkupAggregator<E> {

	private final Class<E> elementType;

	private final List<E> children = new ArrayList<>();

	protected AbstractMarkupAggregator(Class<E> elementType, String name) {
		super(name);
		this.elementType = elementType;
	}

	@Override
	public List<E> getAnimationLayerElements() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public Collection<E> getChildren() {
		return getAnimationLayerElements();
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return elementType.isInstance(element) && element != this;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		insertBefore(element, null);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		if (!children.remove(element)) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	/**
	 * @throws IllegalArgumentException if this aggregator does not hold that kind of element
	 */
	@Override
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis) {
		if (!acceptAsChild(toInsert)) {
			throw new IllegalArgumentException(getName() + " can't hold " + toInsert);
		}
		E element = elementType.cast(toInsert);
		children.remove(element);
		element.setParent(this);
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		children.add(index < 0 ? children.size() : index, element);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		if (toMove == beforeThis || !children.remove(toMove)) {
			return;
		}
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		children.add(index < 0 ? children.size() : index, elementType.cast(toMove));
		firePropertyChange("Children order", null, toMove);
	}

	@Override
	public OMAbstractModelElement getFollowingElement(OMAbstractModelElement element) {
		int index = children.indexOf(element);
		return index < 0 || index + 1 >= children.size() ? null : children.get(index + 1);
	}
}
