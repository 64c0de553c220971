package com.miremex.objectmodel.elements;

/**
 * An element with custom Java modifiers written in front of its generated declaration.
 */
public interface ICustomModifierCode {
	public String getCustomModifierCode();

	public void setCustomModifierCode(String customModifierCode);
}
