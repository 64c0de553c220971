package com.miremex.objectmodel.support.refactoring;

import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.OMCode;
import com.miremex.objectmodel.elements.graphical.action.OMDecision;
import com.miremex.objectmodel.elements.graphical.action.OMForLoop;
import com.miremex.objectmodel.elements.graphical.action.OMLocalVariable;
import com.miremex.objectmodel.elements.graphical.action.OMReturn;

import java.util.HashSet;
import java.util.Set;

/**
 * Visits the code fields of the action chart blocks, each with the name of its property.
 */
public abstract class ActionChartCodeVisitor {

	public abstract void visit(OMAbstractActionElement element, String propertyName, String code);

	/**
	 * Visits the code of the blocks where the local variable is in scope: the blocks that follow it
	 * in its sequence, with the branches and loop bodies inside them.
	 */
	public static void processActionSequence(OMLocalVariable variable, ActionChartCodeVisitor visitor) {
		visitor.visitSequence(variable.getNext(), new HashSet<>());
	}

	private void visitSequence(OMAbstractActionElement first, Set<OMAbstractActionElement> visited) {
		for (OMAbstractActionElement element = first; element != null && visited.add(element); element = element.getNext()) {
			if (element instanceof OMCode code) {
				visit(element, "Action Code", code.getActionCode());
			} else if (element instanceof OMLocalVariable local) {
				visit(element, "Initial Value", local.getInitialValue());
			} else if (element instanceof OMReturn ret) {
				visit(element, "Return Code", ret.getReturnCode());
			} else if (element instanceof OMDecision decision) {
				visit(element, "Condition Code", decision.getConditionCode());
				visitSequence(decision.getTrueAction(), visited);
				visitSequence(decision.getFalseAction(), visited);
			} else if (element instanceof OMAbstractLoop loop) {
				if (loop instanceof OMForLoop forLoop) {
					visit(element, "Initializer Code", forLoop.getInitializerCode());
					visit(element, "Iteration Code", forLoop.getIterationCode());
					visit(element, "Item Code", forLoop.getItemCode());
					visit(element, "Collection Code", forLoop.getCollectionCode());
				}
				visit(element, "Condition Code", loop.getConditionCode());
				visitSequence(loop.getBodyAction(), visited);
			}
		}
	}
}
