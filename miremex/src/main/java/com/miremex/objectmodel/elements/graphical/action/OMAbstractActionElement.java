/*
 * The base contract for every step in a graphical action chart, covering a comment, a fill colour,
 * a width and a height. Steps are chained in both directions through their next and previous
 * links. The interface does nothing to tie those two links together, so code that relinks steps
 * must keep both directions consistent.
 */
package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

/**
 * @see OMCode
 * @see OMDecision
 * @see OMLocalVariable
 * @see OMForLoop
 * @see OMWhileLoop
 * @see OMDoWhileLoop
 * @see OMReturn
 * @see OMBreak
 */
public interface OMAbstractActionElement extends NotEngineClass, OMAbstractGraphicalElement
{
	public String getComment();

	public void setComment(String comment);

	/**
	 * The fill colour is a boxed Integer, so null is a possible value, unlike the primitive width
	 * and height.
	 */
	public Integer getFillColor();

	public void setFillColor(Integer fillColor);

	public OMAbstractActionElement getNext();

	public void setNext(OMAbstractActionElement next);

	public OMAbstractActionElement getPrevious();

	public void setPrevious(OMAbstractActionElement previous);

	public double getHeight();

	public void setHeight(double height);

	public double getWidth();

	public void setWidth(double width);
}
