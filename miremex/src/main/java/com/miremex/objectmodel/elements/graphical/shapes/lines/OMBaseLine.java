package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.elements.graphical.IRotationCode;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractLineStyledShape;

/**
 * Line elements.
 */
public interface OMBaseLine extends IRotationCode, OMAbstractLineStyledShape {
	/**
	 * Returns the code of the rotation expression.
	 */
	@Override
	public String getRotationCode();

	/**
	 * @see #getRotationCode()
	 */
	@Override
	public void setRotationCode(String rotationCode);

	/**
	 * Returns the style of the arrow at the beginning of the line.
	 */
	public int getBeginArrowStyle();

	/**
	 * @see #getBeginArrowStyle()
	 */
	public void setBeginArrowStyle(int value);

	/**
	 * Returns the size of the arrow at the beginning of the line.
	 */
	public int getBeginArrowSize();

	/**
	 * {@link #getBeginArrowSize()}
	 */
	public void setBeginArrowSize(int value);

	/**
	 * Returns the style of the arrow at the end of the line.
	 */
	public int getEndArrowStyle();

	/**
	 * {@link #getEndArrowStyle()}
	 */
	public void setEndArrowStyle(int value);

	/**
	 * Returns the size of the arrow at the end of the line.
	 */
	public int getEndArrowSize();

	/**
	 * {@link #getEndArrowSize()}
	 */
	public void setEndArrowSize(int value);
}
