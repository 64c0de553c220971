package com.miremex.objectmodel.elements.options;

import com.miremex.objectmodel.elements.AbstractModelElement;

/**
 * One value of an options list.
 */
public class Option extends AbstractModelElement implements OMOption {

	public Option() {
		super();
	}

	public Option(String name) {
		super(name);
	}

	/**
	 * @return the position of the option in its list, or -1 outside a list
	 */
	@Override
	public int getIndex() {
		return getParent() instanceof OMOptionsList list ? list.getOptions().indexOf(this) : -1;
	}
}
