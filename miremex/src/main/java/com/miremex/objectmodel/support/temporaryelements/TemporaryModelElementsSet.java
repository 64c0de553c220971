package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

/**
 * The set of temporary model elements.<br>
 * @param <T> type of element
 * @param <E> type of temporary element
 * 
 */
public interface TemporaryModelElementsSet<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>, C extends OMAbstractModelElement & IContainer> {
	
	/**
	 * @return description to display in results panel
	 */
	String getDescription();
	
	/**
	 * @return actual set of elements. Do not modify! Use {@link #remove(TemporaryModelElement[])} / {@link #removeAll()} to remove elements
	 */
	List<E> getElements();

	/**
	 * @return target container for modifications (adding / moving to)
	 */
	C getTargetContainer();
	
	/**
	 * Remove set of elements from set
	 * @param elements
	 */
	public void remove(final TemporaryModelElement<?>[] elements);
	
	/**
	 * Together with remove, the way to shrink the set so that change listeners are informed.
	 */
	void removeAll();
	
	/**
	 * Actions offered for elements of this set; the default implementation builds them once and
	 * returns the same array afterwards.
	 */
	public TemporaryModelElementAction<T, E>[] getCustomActions();
	
	public TemporaryElementDescriptor[] getCustomDescriptors();
		
	/**
	 * Listeners receive setChanged when the contents change; TemporaryModelElements registers
	 * itself here for the current set.
	 */
	public void addChangeListener(TemporaryModelElementsSetListener listener);
	
	public void removeChangeListener(TemporaryModelElementsSetListener listener);
}
