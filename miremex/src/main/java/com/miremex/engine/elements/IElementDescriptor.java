package com.miremex.engine.elements;

import java.io.Serializable;
import java.util.Collection;

/**
 * Design-time properties of one model element, stored by the code generator in the
 * <code>&lt;ClassName&gt;.data</code> resource beside the generated class and read back by
 * {@link com.miremex.engine.Presentable#createElementDescriptors(Class)}.
 */
public interface IElementDescriptor extends Serializable {

	/**
	 * @return the names of the properties this descriptor holds
	 */
	Collection<String> getPropertyNames();

	/**
	 * @return the value of the property, or <code>null</code> if there is no such property
	 */
	Object getProperty(String name);

	/**
	 * Replaces the value of the property
	 */
	void setProperty(String name, Object value);
}
