/*
 * A small circular drop spot in an action chart. It marks where a chain of new elements can be
 * inserted between getElementBefore and getElementAfter. location holds model coordinates.
 * getBounds turns them into cached pixel values using the current scale, and paintFigure draws
 * from that cache, so getBounds must run before painting. setElement records the chain's head and
 * tail, and it must be called before addExtraCommands, which queues PropertyCommands to link the
 * neighbours to that head and tail. Subclasses override the before/after getters for the ends of
 * branches and loops.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class PlaceTarget extends AbstractFeedback {
	
	protected OMAbstractActionElement element;
	protected OMAbstractActionElement elementAfter;
	protected OMActiveObjectClass container;
	protected PrecisionPoint location = new PrecisionPoint();
	/**
	 * This is ANDed into every setVisible call.
	 */
	protected boolean canBeVisible = true;
	
	//pixel stuff
	private Point pixelLocation = new Point();
	private int radius;
	private int size;
	private boolean over;
	/**
	 * The tail of the chain being inserted, found by setElement.
	 */
	private OMAbstractActionElement lastElement;
	
	/**
	 * This leaves location at (0, 0) and elementAfter null. Subclasses have to set location and
	 * override both getters, because the base getElementBefore would dereference the null
	 * elementAfter.
	 */
	protected PlaceTarget(OMActiveObjectClass container){
		this.container = container;
	}
	
	public PlaceTarget(OMActiveObjectClass container, OMAbstractActionElement elementAfter) {
		this(container);
		this.elementAfter = elementAfter;
		location.setPreciseX(elementAfter.getX());
		// The spot sits 10 units below the midpoint-free gap above elementAfter: with elementAfter
		// at Y 100 and a spacing of 30, Y is 80.
		location.setPreciseY(elementAfter.getY() - ActionChartHelper.getElementSpacing(getElementBefore(), getElementAfter())  + 10);
	}
	
	@Override
	public void setVisible(boolean isVisible) {
		// A request to show the spot has no effect while canBeVisible is false.
		super.setVisible(canBeVisible && isVisible);
	}
	
	public void setElement(OMAbstractActionElement element) {
		this.element = element;
		lastElement = element;
		// element must not be null. A single element is its own tail.
		while(lastElement.getNext() != null){
			lastElement = lastElement.getNext();
		}
	}
	
	public OMAbstractActionElement getElementBefore(){
		return elementAfter.getPrevious();
	}
	
	public OMAbstractActionElement getElementAfter(){
		return elementAfter;
	}
	
	public Point getPlaceLocation(){
		// The live field is returned, so changes made by a caller move the spot.
		return location;
	}
	
	public void setOver(boolean over){
		// No repaint is triggered here; the colour changes on the next paint.
		this.over = over;
	}
	
	@Override
	public void paintFigure(Graphics graphics) {
		// The spot is filled green while the pointer is over it, and white otherwise.
		graphics.setBackgroundColor(over ? ColorConstants.green : ColorConstants.white);
		graphics.fillOval(pixelLocation.x - radius, pixelLocation.y - radius, size, size);
		graphics.drawOval(pixelLocation.x - radius, pixelLocation.y - radius, size, size);
	}
	
	@Override
	public Rectangle getBounds() {
		pixelLocation.x = Utilities.getScaled(location.x, scale);
		pixelLocation.y = Utilities.getScaled(location.y, scale);
		// The radius is 3, so bounds start 3 pixels left of and above the centre. Width and height
		// are 7 so the outline's last pixel row and column are included.
		size = 6;
		radius = size/2;
		bounds.x = pixelLocation.x - radius;
		bounds.y = pixelLocation.y - radius;
		bounds.width = size + 1;
		bounds.height = size + 1;
		return bounds;
	}
	
	public void addExtraCommands(IHasExtraCommand command){
		if(getElementBefore() != null){
			// A Decision whose next element is not elementAfter has elementAfter as the head of
			// one of its branches. The branch property to rewrite is then chosen by comparing
			// against the true action.
			if(getElementBefore() instanceof Decision && getElementBefore().getNext() != getElementAfter()){
				Decision decision = (Decision) getElementBefore();
				command.addExtraCommand(new PropertyCommand(container, decision,  
						decision.getTrueAction() == getElementAfter() ? "True Action" : "False Action",
						ActionChartUtilities.canHavePrevious(element) ? element : null));
			}else if(getElementBefore() instanceof AbstractLoop && getElementBefore().getNext() != getElementAfter()){
				AbstractLoop loop = (AbstractLoop) getElementBefore();
				command.addExtraCommand(new PropertyCommand(container, loop, "Fisrt element of loop body", 
						ActionChartUtilities.canHavePrevious(element) ? element : null));
			}else{
				// The plain sequential case links the element before to the new head, or to null
				// if the head cannot have a previous element.
				command.addExtraCommand(new PropertyCommand(container, getElementBefore(), "Decision Link to Next Element", 
					ActionChartUtilities.canHavePrevious(element) ? element : null));
			}
			
			// The new head's back link is set only when it can accept one.
			if(ActionChartUtilities.canHavePrevious(element)){
				command.addExtraCommand(new PropertyCommand(container, element, "Decision Link to Previous Element", getElementBefore()));
			}
		}
		if(getElementAfter() != null){
			// elementAfter's back link goes to the chain tail, or to null when the tail cannot
			// have a next element.
			command.addExtraCommand(new PropertyCommand(container, getElementAfter(), "Decision Link to Previous Element", 
					ActionChartUtilities.canHaveNext(lastElement) ? lastElement : null));
			// A tail that cannot take a next element stays unlinked. elementAfter is then pushed
			// down by the chain height plus spacing.
			if(ActionChartUtilities.canHaveNext(lastElement)){
				command.addExtraCommand(new PropertyCommand(container, lastElement, "Decision Link to Next Element", getElementAfter()));
			}else{
				command.addExtraCommand(new PropertyCommand(container, getElementAfter(), "y", 
					getElementAfter().getY() + getChainHeight()));
			}
		}
	}
	
	/**
	 * The height runs from the chain head down to elementAfter. Elements 20 and 30 tall, with 10
	 * between them and 15 before elementAfter, give 20 + 10 + 30 + 15 = 75.
	 */
	private double getChainHeight(){
		double height = 0;
		// The loop stops at lastElement, and the tail is added after it together with its spacing
		// to elementAfter.
		for(OMAbstractActionElement e = element; e != lastElement; e = e.getNext()){
			height += ActionChartHelper.getElementHeight(e) + ActionChartHelper.getElementSpacing(e, e.getNext());
		}
		return height + ActionChartHelper.getElementHeight(lastElement) + 
			ActionChartHelper.getElementSpacing(lastElement, getElementAfter());
	}
}
