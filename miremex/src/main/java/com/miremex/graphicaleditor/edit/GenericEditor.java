/*
 * Edits one model element on the canvas by pairing it with an editable wrapper, drawing a feedback
 * figure and handles on the viewer's layers, and recording changes in a PropertyChangeCommand.
 * activate wires everything up: satellites, the listening command, the model and repaint
 * listeners, feedback, handles and zoom. deactivate undoes these steps in roughly reverse order.
 * activateSimple is a lighter path that builds only the command and satellites before the
 * superclass activation. Which handles exist and which operations can be created both go through
 * supportsOperation, which also honours the model's read-only flag. createCommand hands out the
 * changes collected so far and swaps in a fresh command so editing can go on.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.model.statechart.EditableTransition;
import com.miremex.graphicaleditor.editable.presentation.EditableInspectionWindow;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.TransitionIconMoveOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

public class GenericEditor extends AbstractEditor {		
	
	/**
	 * The element being edited; modelListener compares event sources against it, and the read-only
	 * and clone checks look at it.
	 */
	protected OMAbstractModelElement model;
	/**
	 * Wrapper whose getModel() is what the command records and what modelListener writes to; it
	 * may be the same object as model, in which case nothing is copied.
	 */
	protected IEditable editable;
	/**
	 * Change record for the current edit; it is null before activation and after deactivate, and
	 * createCommand returns null in that state.
	 */
	protected PropertyChangeCommand command;
	
	public GenericEditor(OMAbstractModelElement element, IEditable editable){
		this.model = element;
		this.editable = editable;
	}
	
	/**
	 * Устанавливает контейнерный элемент, на котором будет инициализирован редактор. Z_level создаваемой команды будет определяться по этому контейнеру.
	 * @param container
	 */
	@Override
	public void setContainer(OMAbstractContainerElement container) {
		this.container = container;
	}
	
	/**
	 * Set through setContainer; when it is null, getContainerElement falls back to the superclass,
	 * while activateSimple uses the field as it is.
	 */
	protected OMAbstractContainerElement container;
	
	protected OMAbstractContainerElement getContainerElement(){
		if (container != null)
			return container;
		return super.getContainerElement();
	}
	
	/**
	 * Builds a command on the container field and the satellites for this single element, and
	 * resets both satellite maps. It does not start the command listening, register listeners or
	 * add feedback and handles, so createCommand later does not start listening on the replacement
	 * command either.
	 */
	public void activateSimple(){
		command = new PropertyChangeCommand(container, editable.getModel());
		satellitesToEditables = new HashMap<>();
		// One-entry map, sized 1 with load factor 1, so it holds exactly the model-to-editable
		// pair without resizing.
		Map<OMAbstractModelElement, IEditable> elementToEditable = new HashMap<OMAbstractModelElement, IEditable>(1, 1f);
		elementToEditable.put(model, editable);
		setSatellites(EditorFactory.createSatellites(container, elementToEditable));  
		satellitesToFeedbacks = new HashMap<>();
		super.activate();
	}
	
	/**
	 * Order matters here: feedback and handles must exist before updateListener and zoomListener
	 * first run, so that the initial repaint area and scale cover them.
	 */
	public void activate(){
		Map<OMAbstractModelElement, IEditable> elementToEditable = new HashMap<OMAbstractModelElement, IEditable>(1, 1f);
		elementToEditable.put(model, editable);
		setSatellites(EditorFactory.createSatellites(getViewer().getContainerElement(), elementToEditable));
		
		// The command starts listening at once, so later changes to the editable's model are
		// recorded until createCommand swaps the command out.
		command = new PropertyChangeCommand(getViewer().getContainerElement(), editable.getModel());
		command.startListen();
		ModelUtilities.addPropertyChangeListener(model, modelListener);
		
		// init feedbacks		
		feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editable);
		// The factory may return null, and every later use of feedback checks for that.
		if (feedback != null)
			 getViewer().getFeedbackLayer().add(feedback);
		
		createHandles();
		for (AbstractHandle handle : handles)
			 getViewer().getHandleLayer().add(handle);
		
		// satellites, add listeners
		ModelUtilities.addPropertyChangeListener(editable.getModel(), updateListener);
		// Satellite models get the same repaint listener, so their changes also refresh the drawn
		// area.
		for (IEditable satellite : getSatellites().values())
			ModelUtilities.addPropertyChangeListener(satellite.getModel(), updateListener);
		// Passing null works because updateListener never reads its event; this paints the new
		// feedback and handles once.
		updateListener.propertyChange(null);
		
		getViewer().getZoomManager().addZoomListener(zoomListener);
		// Pushes the current zoom to the new feedback and handles straight away rather than
		// waiting for the next zoom change.
		zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());
		super.activate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}
	
	public void deactivate(){
		// Returns at once when not activated, so a second call does nothing.
		if (!isActivated() ) return;

		ModelUtilities.removePropertyChangeListener(model, modelListener);
		
		command.stopListen();
		// With the command cleared, createCommand returns null until the next activation.
		command = null;
		
		ModelUtilities.removePropertyChangeListener(editable.getModel(), updateListener);
		for (IEditable satellite : getSatellites().values())
			ModelUtilities.removePropertyChangeListener(satellite.getModel(), updateListener);
		
		// feedbacks
		IFigure feedbackLayer = getViewer().getFeedbackLayer();
		// draw2d's remove throws when the figure is not a child, so the feedback is removed only
		// if the layer still holds it.
		if (feedback != null && feedbackLayer.getChildren().contains(feedback))
			feedbackLayer.remove(feedback);
		feedback = null;
		
		// handles
		for (AbstractHandle handle : handles)
			 getViewer().getHandleLayer().remove(handle);
		handles.clear();
		
		getViewer().getZoomManager().removeZoomListener(zoomListener);
		
		super.deactivate();
		// Repainting after super.deactivate redraws the areas that held the feedback and handles.
		feedbackLayer.repaint();
		getViewer().getHandleLayer().repaint();
	}
	
	/**
	 * Copies property changes of the model to the edited model
	 */
	protected PropertyChangeListener modelListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent e) {
			// Reacts only while active and only to events from the edited model itself; when the
			// editable wraps that same model there is nothing to copy.
			if (isActivated() && e.getSource() == model) {
				if (editable.getModel() == model){
					return;
				}
				// Simple fires and deprecated property names are ignored; any other property has
				// its new value written onto the editable's model.
				if (!PropertyConstants.isSimpleFire(e) && !PropertyChangeCommand.isDepricatedProperty(e.getPropertyName())) {
					try {
						ModelUtilities.setPropertyValue(editable.getModel(), e.getPropertyName(), e.getNewValue());
					} catch (ClassCastException ex){
						System.err.println("GenericEditor$modelListener.propertyChange() Cannot set property " + e.getPropertyName() + " with value of type " + e.getNewValue().getClass().getName());
					}
					// The pending command is asked to remove this property whether or not the copy
					// succeeded.
					command.removeProperty(e.getPropertyName());
					// createHandles goes through supportsOperation, which consults the model's
					// read-only state, so a Read Only change rebuilds the handles.
					if ("Read Only".equals(e.getPropertyName())) {
						recreateHandles();
					}
				}
			}
		}
	};

	/**
	 * Handles in creation order; createHandles refills this list, and handles are added to the
	 * layer in the same order.
	 */
	protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();
	protected AbstractFeedback feedback;
	/**
	 * Area painted by the previous updateListener run, starting empty, so the next run can erase
	 * it first.
	 */
	protected Rectangle lastUpdatedArea = new Rectangle();
	protected PropertyChangeListener updateListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea); // clear out old
			// The feedback bounds are copied because draw2d's union changes the rectangle it is
			// called on, which would otherwise be the feedback's own bounds.
			lastUpdatedArea = feedback != null ? feedback.getBounds().getCopy() : new Rectangle();
			Rectangle satellitesArea = getSatellitesArea();
			if (satellitesArea != null) lastUpdatedArea.union(satellitesArea);
			// Example: feedback at (10,10) sized 20x20 and a handle at (28,28) sized 5x5 give an
			// area at (10,10) sized 23x23.
			for (AbstractHandle handle : handles)
				lastUpdatedArea.union(handle.getBounds());
			getViewer().getFeedbackLayer().repaint(lastUpdatedArea); // draw new
		}
	};
	
	/**
	 * Applies the zoom to the feedback and the handles
	 */
	protected ZoomListener zoomListener = new ZoomListener() {
		public void zoomChanged(double zoom) {
			if (feedback != null)
				feedback.setScale(zoom);
			for (Iterator<AbstractHandle> it = handles.iterator(); it.hasNext();)
				it.next().setScale(zoom);
		}
	};
	
	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> rClass, boolean wrong) {
		super.updateFeedbackOperation(rClass, wrong);
		if (feedback != null) {
			// The feedback always gets false as the second argument, whatever the operation.
			feedback.setOperationClass(rClass, false);
			feedback.setOperationIsWrong(wrong);
		}
		// Handles are hidden while a MoveOperation or any subclass is in progress and shown for
		// null or any other class; for example MoveOperation.class gives visible false. Every
		// handle also takes the wrong flag.
		boolean visible = rClass == null || !MoveOperation.class.isAssignableFrom(rClass); 
		for (AbstractHandle handle : handles) {
			handle.setVisible(visible);
			handle.setWrong(wrong);
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T extends IOperation> T createOperation(final Class<T> clazz) {
		// On a read-only model, every request gets an instance of an empty anonymous
		// AbstractEditOperation subclass, never null, whatever class was asked for.
		if (isModelReadOnly())
			// return empty operation in case model read only
			return (T) new AbstractEditOperation(){};
		IOperation res = null;
		// Otherwise the operation is built by reflection through a public constructor taking one
		// IEditable. An unsupported class, or any reflective failure (which prints a stack trace),
		// gives null.
		if (supportsOperation(clazz))
			try {
				res = (IOperation) clazz.getConstructor(new Class[] { IEditable.class }).newInstance(new Object[] {editable});
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		return (T) res;
	}

	/**
	 * False unless the model implements IReadOnly and reports itself read-only.
	 */
	private boolean isModelReadOnly() {
		boolean isModelReadOnly = false;
		if (model instanceof IReadOnly)
			isModelReadOnly = ((IReadOnly)model).isReadOnly();
		return isModelReadOnly;
	}
	
	@SuppressWarnings("unchecked")
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		// LabelMoveOperation is decided before the read-only check, so labels stay movable on
		// read-only models, though never for inspection windows.
		if (operationClass == LabelMoveOperation.class)
			return editable instanceof ILabeled && !(editable instanceof EditableInspectionWindow);		
		if (isModelReadOnly())
			return false;
		// Classes are matched exactly, so subclasses of MoveOperation, ResizeOperation and the
		// others fall through to false. Only CloneOperation also accepts subclasses, and cloning
		// further needs a positionable, clonable editable and a model that CloneHelper allows to
		// be cloned alone.
		if (operationClass == MoveOperation.class)
			return editable instanceof IPositionable;
		else if (CloneOperation.class.isAssignableFrom(operationClass))
			return editable instanceof IPositionable && !(editable instanceof INotClonable) && CloneHelper.canBeClonedAlone(model);
		else if (operationClass == ResizeOperation.class)
			return editable instanceof IResizable;
		else if (operationClass == RotateOperation.class)
			return editable instanceof IRotatable;
		else if (operationClass == PointMoveOperation.class)
			return editable instanceof IPointable;
		else if ( operationClass == TransitionIconMoveOperation.class)
			 return editable instanceof EditableTransition;
		else if ( operationClass == ConnectionOperation.class)
			 return editable instanceof Connection;
		// Any class not matched above is unsupported.
		return false;
	}
	
	/**
	 * Rebuilds the list from scratch: resize handles first, then the rotate, centre and label
	 * handles as supported. It does not touch the handle layer, so callers add the handles
	 * themselves.
	 */
	protected void createHandles(){
		handles.clear();
		createResizeHandles();	
		if (supportsOperation(RotateOperation.class))
			handles.add(new RotateHandle(editable));
		
		if (supportsOperation(MoveOperation.class) && editable instanceof ICenterable) {
			double[] delta = ((ICenterable)editable).getCenterDelta();
			// The centre handle appears only when the centre delta is zero on both axes; for
			// example a delta of {0, 4} gives no centre handle.
			if (delta[0] == 0 && delta[1] == 0)
				handles.add(new CenterHandle(editable));
		}
		
		if (supportsOperation(LabelMoveOperation.class))
			 handles.add(new LabelHandle(editable));

	}
	
	/**
	 * Всегда создаются либо все сайзовые хэндлы, либо вообще ни одного, см. у Image
	 */
	protected void createResizeHandles() {
		// Eight handles, each given a different number, are added together or not at all.
		if (supportsOperation(ResizeOperation.class)){
            handles.add(new ResizeHandle(editable, 13));
            handles.add(new ResizeHandle(editable, 15));
            handles.add(new ResizeHandle(editable, 5));
            handles.add(new ResizeHandle(editable, 7));
            handles.add(new ResizeHandle(editable, 1));
            handles.add(new ResizeHandle(editable, 12));
            handles.add(new ResizeHandle(editable, 4));
            handles.add(new ResizeHandle(editable, 3));
		}
	}
	
	/**
	 * Recreate handles, when e.g. read-only was changed
	 */
	protected void recreateHandles() {
		// Old handles are taken off the layer before the list is cleared, since after that they
		// could no longer be found to remove.
		for (AbstractHandle handle : handles)		 
			getViewer().getHandleLayer().remove(handle);
		handles.clear();
		createHandles();
		// New handles get the current zoom by hand, because zoomListener only scales the handles
		// that exist when the zoom changes.
		double zoom = getViewer().getZoomManager().getZoom();
		for (AbstractHandle handle : handles) {
			handle.setScale(zoom);
			getViewer().getHandleLayer().add(handle);
		}
	}
	
	public EditCommand createCommand(){
		if (command == null) return null; // не активирован
		OMAbstractContainerElement container = getContainerElement();
		// Hands out the changes collected so far and starts a fresh command on the current
		// container, so the next edit begins empty.
		PropertyChangeCommand commandTmp = command;
		command = new PropertyChangeCommand(container, editable.getModel());
		// Listening moves to the new command only if the old one was listening, which is not the
		// case after activateSimple.
		if (commandTmp.isListening()) {
			commandTmp.stopListen();
			command.startListen();
		}
		// The handed-out command is pointed at model rather than at the editable's model it was
		// created for.
		commandTmp.setElement(model);
		// Wrapped together with a command for the satellites built from the editable.
		return new EditCommand(container, commandTmp, createSatelletesCommand(editable));		
	}
	
}
