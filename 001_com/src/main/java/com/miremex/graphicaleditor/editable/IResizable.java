package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Dimension;

/**
 * An editable whose size the resize handles change. Width and height are those of the current
 * rotated bounds, see {@link ICenterable}.
 */
public interface IResizable extends ICenterable
{
	public double getWidth();
	public void setWidth(double width);

	public double getHeight();
	public void setHeight(double height);

	public Dimension getSize();
	public void setSize(Dimension size);
	public void setSize(double width, double height);
}
