/*
 * Writable container that adds child insertion and removal to the read-only IReadContainer view,
 * with removeModelElement reporting whether anything was removed. The two free-name defaults
 * always throw UnsupportedOperationException naming the runtime class, so callers of them need an
 * implementation that overrides them.
 */
package com.miremex.objectmodel.elements;

import java.util.List;

public interface IContainer extends IReadContainer {
	public void addModelElement(OMAbstractModelElement abstractModelElement);

	/**
	 * Removes a child element.
	 * @param abstractModelElement the element
	 * @return {@code true} if the element was removed
	 */
	public boolean removeModelElement(OMAbstractModelElement abstractModelElement);

	@Deprecated
	public default String getFreeElementName(String nameBase) {
		throw new UnsupportedOperationException(String.format("%s.%s: this method is deprecated", this.getClass().getCanonicalName(), "getFreeElementName"));
	}

	@Deprecated
	public default List<String> getFreeElementNames(String prefix, int count) {
		throw new UnsupportedOperationException(String.format("%s.%s: this method is deprecated", this.getClass().getCanonicalName(), "getFreeElementNames"));
	}

	@Deprecated
	public boolean acceptAsChild(OMAbstractModelElement am);

}
