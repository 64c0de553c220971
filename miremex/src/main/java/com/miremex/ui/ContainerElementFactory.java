package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Creates the elements that the editing commands and workspace managers place in a container: an
 * element of the given OM interface or element class, set up for the container but not yet added
 * to it (see {@link OM8#newAME(Class, IContainer)}).
 */
public class ContainerElementFactory {

	private ContainerElementFactory() {
	}

	/**
	 * @return the new element, or <code>null</code> if the type is no element kind of the object
	 *         model
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends OMAbstractModelElement> T create(Class<T> type, IContainer parent) {
		Class omInterface = OM8.toOMInterface(type);
		if (omInterface == null)
			return null;
		return type.cast(OM8.newAME(omInterface, parent));
	}
}
