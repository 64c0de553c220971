/*
 * Insertion spot at the end of one branch of a Decision. The constructor follows the chosen branch
 * to its last element and puts the spot below it. For an empty branch it picks an offset from the
 * decision's appearance code, then moves it by the decision's origin. addExtraCommands makes a new
 * element the first action of an empty branch, and for a non-empty branch it uses the normal
 * linking after the branch tail.
 */
package com.miremex.graphicaleditor.feedbacks.places;

import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class DecisionTarget extends PlaceTarget{
	private boolean trueBranch;
	private Decision decision;
	//this is the last element in the branch or null if the branch is empty
	private OMAbstractActionElement branchElement;

	public DecisionTarget(OMActiveObjectClass container, Decision decision, boolean trueBranch){
		super(container);
		this.decision = decision;
		this.trueBranch = trueBranch;
		// The branch head is followed along getNext until the tail is reached.
		branchElement = trueBranch ? decision.getTrueAction() : decision.getFalseAction();
		if(branchElement != null){
			while(branchElement.getNext() != null){
				branchElement = branchElement.getNext();
			}
			// canBeVisible must be set before setVisible, because the overridden setVisible
			// combines the two. A tail that cannot take a next element keeps the spot hidden.
			canBeVisible = ActionChartUtilities.canHaveNext(branchElement);
			setVisible(true);
			// The spot sits 10 units below the bottom of the tail, at the tail's X.
			location.setPreciseLocation(branchElement.getX(), branchElement.getY() + ActionChartHelper.getElementHeight(branchElement) + 10);
		}else{
			//for the false branch the appearance code is mirrored by flipping bit 4
			int appearance = trueBranch ? decision.getAppearance() : decision.getAppearance() ^ 4;
			switch(appearance){
			case 2: 
				// Case 2 falls through to case 0. X first takes the other branch's width plus 20,
				// and case 0 then keeps the larger of that and half the decision width plus 20.
				// With a width of 40 and another branch 100 wide, X is 120.
				location.setPreciseX(ActionChartHelper.getBranchWidth(trueBranch ? decision.getFalseAction() : decision.getTrueAction(), true) + 20);
			// Reached directly, location.x is still 0, so X becomes half the width plus 20.
			case 0:
				location.setPreciseX(Math.max(location.x, decision.getWidth()/2 + 20));
				location.setPreciseY(decision.getHeight()/2 + 30);
				break;				
			case 1:
			case 6:
				// X stays 0, so the spot sits straight below the decision, 15 past its bottom.
				location.setPreciseY(decision.getHeight() + 15);
				break;
			case 5:
				// This mirrors case 2 to the left side; case 4 negates the larger value.
				location.setPreciseX(ActionChartHelper.getBranchWidth(trueBranch ? decision.getFalseAction() : decision.getTrueAction(), false) + 20);
			case 4: 
				location.setPreciseX(-Math.max(location.x, decision.getWidth()/2 + 20));
				location.setPreciseY(decision.getHeight()/2 + 30);
				break;
			}
			// The offsets so far are relative to the decision. Any appearance value without a case
			// gives the decision's own origin.
			location.x += decision.getX();
			location.y += decision.getY();
		}
	}
	
	@Override
	public OMAbstractActionElement getElementBefore() {
		return branchElement;
	}

	@Override
	public OMAbstractActionElement getElementAfter() {
		// Nothing follows the end of a branch, so the base linking adds no after-link.
		return null;
	}
	
	public Decision getDecision(){
		return decision;
	}
	
	@Override
	public void addExtraCommands(IHasExtraCommand command) {
		// For an empty branch, the decision's True or False Action points to the new element, and
		// the element's previous link points back to the decision.
		if(branchElement == null){
			command.addExtraCommand(new PropertyCommand(container, getDecision(), 
				trueBranch ? "True Action" : "False Action", this.element));
			command.addExtraCommand(new PropertyCommand(container, this.element, "Decision Link to Previous Element", getDecision()));
		}else{
			super.addExtraCommands(command);
		}
	}
}
