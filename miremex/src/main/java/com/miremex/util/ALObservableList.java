package com.miremex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A list property of a model element: each change of the list fires a change of that property on
 * the element, so that editors and views that listen to the element follow it.
 */
public class ALObservableList<E> extends ArrayList<E> implements OMModifiableList<E> {

	private static final long serialVersionUID = 1L;

	private final transient OMAbstractModelElement element;

	private final String propertyName;

	/**
	 * @param element      the element that holds the list
	 * @param propertyName the name of the list property, as its changes fire
	 */
	public ALObservableList(OMAbstractModelElement element, String propertyName) {
		this.element = element;
		this.propertyName = propertyName;
	}

	/**
	 * @param elements the list's first elements, which fire no change
	 */
	public ALObservableList(OMAbstractModelElement element, String propertyName, Collection<? extends E> elements) {
		this(element, propertyName);
		super.addAll(elements);
	}

	@Override
	public boolean add(E e) {
		super.add(e);
		fire();
		return true;
	}

	@Override
	public void add(int index, E e) {
		super.add(index, e);
		fire();
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		boolean changed = super.addAll(c);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean changed = super.addAll(index, c);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean changed = super.removeAll(c);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		boolean changed = super.retainAll(c);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public boolean removeIf(Predicate<? super E> filter) {
		boolean changed = super.removeIf(filter);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public E set(int index, E e) {
		E old = super.set(index, e);
		fire();
		return old;
	}

	@Override
	public E remove(int index) {
		E old = super.remove(index);
		fire();
		return old;
	}

	@Override
	public boolean remove(Object o) {
		boolean changed = super.remove(o);
		if (changed)
			fire();
		return changed;
	}

	@Override
	public void clear() {
		boolean changed = !isEmpty();
		super.clear();
		if (changed)
			fire();
	}

	private void fire() {
		if (element instanceof AbstractModelElement)
			((AbstractModelElement) element).firePropertyChange(propertyName);
	}
}
