/*
 * Insertion spot at the end of a loop's body. The constructor walks to the last body element and
 * puts the spot 15 units below it. For an empty body, the spot goes to the loop's X, either above
 * the loop or below it. addExtraCommands makes a new element the first body element when the body
 * is empty, and otherwise uses the normal linking after the body tail.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.helpers.ActionChartHelper;

public class LoopTarget extends PlaceTarget {
	private AbstractLoop loop;
	private OMAbstractActionElement bodyElement;
	
	public LoopTarget(OMActiveObjectClass container, AbstractLoop loop) {
		super(container);
		this.loop = loop;
		this.bodyElement = loop.getBodyAction();
		if(bodyElement != null){
			while(bodyElement.getNext() != null){
				bodyElement = bodyElement.getNext();
			}
			
			// This is set before setVisible so the overridden setVisible can hide the spot when
			// the tail cannot take a next element.
			canBeVisible = ActionChartUtilities.canHaveNext(bodyElement);
			setVisible(true);
			location.setPreciseX(bodyElement.getX());
			location.setPreciseY(bodyElement.getY() + ActionChartHelper.getElementHeight(bodyElement) + 15);
		}else{
			location.setPreciseX(loop.getX());
			// For a DoWhileLoop the spot is 15 above the loop's top; for other loops it is 15
			// below the bottom.
			if(loop instanceof DoWhileLoop){
				location.setPreciseY(loop.getY() - 15);
			}else{
				location.setPreciseY(loop.getY() + loop.getHeight() + 15);
			}
		}
	}

	@Override
	public OMAbstractActionElement getElementBefore() {
		return bodyElement;
	}

	@Override
	public OMAbstractActionElement getElementAfter() {
		// No element follows the end of a loop body, so the base linking adds no after-link.
		return null;
	}

	@Override
	public void addExtraCommands(IHasExtraCommand command) {
		if(bodyElement == null){
			// The loop's first-body property is set to the new element, and the element's previous
			// link points back to the loop. The property names are used exactly as written.
			command.addExtraCommand(new PropertyCommand(container, loop, "Fisrt element of loop body", element));
			command.addExtraCommand(new PropertyCommand(container, this.element, "Decision Link to Previous Element", loop));
		}else{
			super.addExtraCommands(command);
		}
	}
	
	
}
