package com.miremex.objectmodel.elements.graphical;

/**
 * An element with a line colour, which may be given by dynamic code.
 */
public interface ILineColorable {
	Integer getLineColor();

	void setLineColor(Integer lineColor);

	String getLineColorCode();

	void setLineColorCode(String lineColorCode);
}
