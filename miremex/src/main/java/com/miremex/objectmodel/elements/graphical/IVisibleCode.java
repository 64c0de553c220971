package com.miremex.objectmodel.elements.graphical;

/**
 * An element whose visibility may be given by dynamic code.
 */
public interface IVisibleCode {
	String getVisibleCode();

	void setVisibleCode(String visibleCode);
}
