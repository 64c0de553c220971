package com.miremex.objectmodel.support.propertysource.utils.processing;

/**
 * The way from an element to the object that holds one of its properties, through the fields of
 * its nested (complex) properties.
 */
public interface InvocationChain {
	/**
	 * @return the object that holds the property, reached from the element
	 */
	Object getInvocationObject(Object element) throws IllegalAccessException;

	/**
	 * @return the chain to the object this one starts from, or {@code null} at the element itself
	 */
	InvocationChain getParentChain();
}
