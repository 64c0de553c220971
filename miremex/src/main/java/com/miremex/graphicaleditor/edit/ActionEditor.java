/*
 * Editor for action-chart elements, which form chains linked by previous and next and can nest
 * loop bodies and decision branches. Moving a chain head builds place targets: drop positions on
 * the feedback layer, gathered from every other chart and chain head of the active object class.
 * Each move update shows them and marks the first one the element's bounds contain. createCommand
 * adds the marked target's extra commands and an ordering command to the edit command, plus the
 * chart's own follow-up commands. The targets are built on the first update and removed on commit,
 * rollback, deactivate and createCommand.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.action.EditableActionElement;
import com.miremex.graphicaleditor.feedbacks.places.DecisionTarget;
import com.miremex.graphicaleditor.feedbacks.places.LoopTarget;
import com.miremex.graphicaleditor.feedbacks.places.PlaceTarget;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.resize.AltResizeHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.resize.AltResizeOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.helpers.ActionChartHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

public class ActionEditor
	extends GenericEditor
{
	private EditableActionElement actionElement;

	private List<PlaceTarget> placeTargets = new ArrayList<PlaceTarget>();
	
	public ActionEditor(OMAbstractModelElement element, IEditable editable) {
		super(element, editable);
		// The same object as editable, typed for the action-specific getters.
		actionElement = (EditableActionElement)editable;
	}
	
	@Override
	protected void createHandles() {
		handles.clear();
		if (supportsOperation(ResizeOperation.class)) {
			// only the first element of a chain gets the top-left handle
			if ( actionElement.getModel().getPrevious() == null) {
				handles.add(new ResizeHandle(editable, 12));
			}
			handles.add(new AltResizeHandle(editable, 1));
			handles.add(new ResizeHandle(editable, 4));
			handles.add(new AltResizeHandle(editable, 3));
		}
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(editable));
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		if (operationClass == AltResizeOperation.class) {
			return (T)new AltResizeOperation(editable);
		} else if (MoveOperation.class.isAssignableFrom(operationClass) && !CloneOperation.class.equals(operationClass)) {
			return (T)new MoveOperation(editable) {
				@Override
				public void update() {
					super.update();
					// Runs after the base update so the targets see the element's new position.
					updatePlaceTargets();
				}
				@Override
				public void commit() {
					super.commit();
					hidePlaceTargets();
				}
				@Override
				public void rollback() {
					super.rollback();
					hidePlaceTargets();
				}
			};
		} else {
			return super.createOperation(operationClass);
		}
	}
	
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if (operationClass == MoveOperation.class) {
			return (editable instanceof IPositionable);
		} else if (operationClass == CloneOperation.class) {
			return (editable instanceof IPositionable) && (!(editable instanceof INotClonable));
		} else if (operationClass == ResizeOperation.class) {
			return (editable instanceof IResizable);
		} else if (operationClass == LabelMoveOperation.class) {
			// Label moves are offered only when the graphical model has a label; unknown operation
			// classes give false.
			if( ((OMAbstractGraphicalElement)editable.getModel()).getLabel() != null) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		// remove place targets
		hidePlaceTargets();
	}
	
	/**
	 * Walks a chain recursively: a place target before each element that has a previous one, a
	 * loop target and a walk of the body for loops, a false and a true target and a walk of both
	 * branches for decisions, then the next element. Example: chain A, B, C gives place targets
	 * for B and C only.
	 */
	private void addPlaceTargets(OMActiveObjectClass activeObjectClass, OMAbstractActionElement element) {
		if (element.getPrevious() != null) {
			placeTargets.add(new PlaceTarget(activeObjectClass, element));
		}
		if (element instanceof AbstractLoop) {
			placeTargets.add(new LoopTarget(activeObjectClass, (AbstractLoop)element));
			AbstractActionElement bodyAction = ((AbstractLoop)element).getBodyAction();
			if (bodyAction != null) {
				addPlaceTargets(activeObjectClass, bodyAction);
			}
		}
		if (element instanceof Decision) {
			placeTargets.add(new DecisionTarget(activeObjectClass, (Decision)element, false));
			placeTargets.add(new DecisionTarget(activeObjectClass, (Decision)element, true));
			AbstractActionElement action1 = ((Decision)element).getTrueAction();
			if (action1 != null) {
				addPlaceTargets(activeObjectClass, action1);
			}
			AbstractActionElement action2 = ((Decision)element).getFalseAction();
			if (action2 != null) {
				addPlaceTargets(activeObjectClass, action2);
			}
		}
		if (element.getNext() != null) {
			addPlaceTargets(activeObjectClass, element.getNext());
		}
	}

	private void isModelReadOnly  ()
	{
		
		// Only a chain head that is not a chart gets targets; otherwise placeTargetsShown stays
		// false, so every update tries again.
		if (((OMAbstractActionElement)model).getPrevious() != null || model instanceof OMActionChart) 
		{
			return ;
		}
		
		OMActiveObjectClass activeObjectClass = (OMActiveObjectClass)getViewer().getContainerElement();
		List<OMAbstractActionElement> actionChartElements = (List<OMAbstractActionElement>)(List)activeObjectClass.getActionChartElements();
		for (OMAbstractActionElement actionChart : actionChartElements) {
			// Walks start only at charts and chain heads, so elements further down a chain are
			// reached through their walk.
			if (!(actionChart instanceof OMActionChart) && actionChart.getPrevious() != null) {
				continue;
			}
			// Skips the moved element's own chain.
			if (actionChart != model) {
				addPlaceTargets(activeObjectClass, actionChart);
			}
		}
		
		IFigure layer = getViewer().getLayer("Feedback Layer");
		for (PlaceTarget placeTarget : placeTargets) {
			placeTarget.setElement((OMAbstractActionElement)model);
			placeTarget.setScale(getViewer().getZoomManager().getZoom());
			// Added hidden; updatePlaceTargets makes them visible.
			placeTarget.setVisible(false);
			layer.add(placeTarget);
		}
		layer.repaint();
		placeTargetsShown = true;
	}
	
	/*
	 * used in updatePlaceTargets()
	 *
	 */
	private PrecisionRectangle elementBounds = new PrecisionRectangle();
	private PlaceTarget hoveredTarget = null;
	boolean placeTargetsShown = false;

	private void updatePlaceTargets() {
		if( !placeTargetsShown ) {
			isModelReadOnly();
		}
		
		EditableActionElement element = (EditableActionElement)editable;
		// X is the element's horizontal centre, so with x 100 and width 40 the bounds run from 80
		// to 120, and downward from Y by the height.
		elementBounds.setPreciseBounds(
				element.getX() - element.getWidth() / 2.0, 
				element.getY(), 
				element.getWidth(), 
				element.getHeight());
		
		double zoom = getViewer().getZoomManager().getZoom();
		hoveredTarget = null;
		for (PlaceTarget placeTarget : placeTargets) {
			placeTarget.setScale(zoom);
			placeTarget.setVisible(true);
			placeTarget.setOver(false);
			// Only the first target in list order whose place location lies inside the bounds is
			// marked.
			if (hoveredTarget == null && placeTarget.isVisible() && elementBounds.contains(placeTarget.getPlaceLocation())) {
				hoveredTarget = placeTarget;
				hoveredTarget.setOver(true);
			}
		}
	}

	private void hidePlaceTargets() {		
		// Does nothing unless targets were built, which makes repeated calls harmless.
		if( placeTargetsShown ) {
			for (PlaceTarget placeTarget : placeTargets) {
				getViewer().getLayer("Feedback Layer").remove(placeTarget);
			}
			placeTargets.clear();
			placeTargetsShown = false;
		}
	}

	@Override
	public EditCommand createCommand() {
		EditCommand command = super.createCommand();

		OMAbstractActionElement element = (OMAbstractActionElement)model;

		if (hoveredTarget != null) {
			hoveredTarget.addExtraCommands(command);
			// The ordering command is added only when the element was dropped on a target.
			command.addExtraCommand(ActionChartHelper.createOrderingCommand(element));
		}

		// These follow-up commands are added whether or not a target was hit.
		List<ICommand> newCommands = (List<ICommand>)(List)ActionChartUtilities.createAdditionalCommandsForCreate(element);
		for (ICommand newCommand : newCommands) {
			command.addExtraCommand(newCommand);
		}

		// cleanup place targets
		hoveredTarget = null;
		hidePlaceTargets();

		return command;
	}


	

}
