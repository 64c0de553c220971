/*
 * Declares getBounds and a parameterless setBounds, both returning a Rectangle.
 */
package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Rectangle;

public interface IBoundable
{
	public Rectangle getBounds();

	public Rectangle setBounds();
}
