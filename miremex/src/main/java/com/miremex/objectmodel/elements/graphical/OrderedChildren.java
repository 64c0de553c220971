package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The children of a graphical container in drawing order: adding, removing and reordering them
 * sets their parent and fires "Child added", "Child removed" and "Children order changed" on the owner.
 *
 * @param <E> the kind of element the container holds
 */
public class OrderedChildren<E extends OMAbstractModelElement> {

	private final AbstractModelElement owner;

	private final Class<E> type;

	private final List<E> children = new ArrayList<>();

	public OrderedChildren(AbstractModelElement owner, Class<E> type) {
		this.owner = owner;
		this.type = type;
	}

	public List<E> list() {
		return Collections.unmodifiableList(children);
	}

	/**
	 * Adds a child before another one, or at the end when that one is {@code null} or no child here.
	 *
	 * @throws IllegalArgumentException if the owner does not take this element
	 */
	public void insertBefore(OMAbstractModelElement toInsert, OMAbstractModelElement beforeThis, boolean accepted) {
		if (!accepted || !type.isInstance(toInsert)) {
			throw new IllegalArgumentException(owner.getName() + " can't hold " + toInsert);
		}
		E element = type.cast(toInsert);
		children.remove(element);
		element.setParent(owner);
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		children.add(index < 0 ? children.size() : index, element);
		owner.firePropertyChange("Child added", null, element);
	}

	public boolean remove(OMAbstractModelElement element) {
		if (!children.remove(element)) {
			return false;
		}
		owner.firePropertyChange("Child removed", element, null);
		return true;
	}

	/**
	 * Moves a child before another one (to the end when that one is {@code null}).
	 */
	public void moveBefore(OMAbstractModelElement toMove, OMAbstractModelElement beforeThis) {
		if (toMove == beforeThis || !children.remove(toMove)) {
			return;
		}
		int index = beforeThis == null ? -1 : children.indexOf(beforeThis);
		children.add(index < 0 ? children.size() : index, type.cast(toMove));
		owner.firePropertyChange("Children order changed", null, toMove);
	}

	/**
	 * @return the child drawn right after the given one, or {@code null} if it is the last
	 */
	public E following(OMAbstractModelElement element) {
		int index = children.indexOf(element);
		return index < 0 || index + 1 >= children.size() ? null : children.get(index + 1);
	}
}
