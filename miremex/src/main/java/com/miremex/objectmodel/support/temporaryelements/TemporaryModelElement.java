/*
 * Wraps a model element with a full display name and a marked flag that starts false and is
 * switched by mark and unmark; the fields are package-visible.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Base class to accumulate AM elements for modification
 *
 */
public class TemporaryModelElement<T extends OMAbstractModelElement> {
	
	T element;
	
	boolean marked;
	
	String fullName;
	
	public TemporaryModelElement(T element) {
		this.element = element;
		marked = false;
	}
	
	public T getElement() {
		return element;
	}

	public void setFullName(String name) {
		fullName = name;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public boolean isMarked() {
		return marked;
	}
	
	public void mark() {
		marked = true;
	}
	
	public void unmark() {
		marked = false;
	}
}
