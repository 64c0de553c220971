package com.miremex.objectmodel.elements.graphical;

/**
 * A control with a text colour, which may be given by dynamic code.
 */
public interface ITextColorable {
	Integer getTextColor();

	void setTextColor(Integer textColor);

	String getTextColorCode();

	void setTextColorCode(String textColorCode);
}
