package com.miremex.graphicaleditor.editable;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

/**
 * An editable whose size the resize handles change. Width and height are those of the current
 * rotated bounds, see {@link ICenterable}. The defaults serve a box whose position is its top left
 * corner and whose size is its width and height.
 */
public interface IResizable extends ICenterable
{
	public double getWidth();
	public void setWidth(double width);

	public double getHeight();
	public void setHeight(double height);

	public default Dimension getSize()
	{
		return new PrecisionDimension(getWidth(), getHeight());
	}

	public default void setSize(Dimension size)
	{
		setSize(size.preciseWidth(), size.preciseHeight());
	}

	public default void setSize(double width, double height)
	{
		setWidth(width);
		setHeight(height);
	}

	/**
	 * Half the size: from the top left corner to the centre.
	 */
	@Override
	public default double[] getCenterDelta()
	{
		return new double[] { getWidth() / 2, getHeight() / 2 };
	}
}
