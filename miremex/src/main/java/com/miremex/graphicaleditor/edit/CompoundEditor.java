/*
 * Lets a selection of several model elements be moved, resized, rotated and cloned as one unit. On
 * activate it wraps the combined figure bounds of the selection in a CompoundBounds editable and
 * shows its outline and handles. It also attaches a PropertyChangeCommand to each editable's model
 * to record edits, and listens to model, zoom, transaction and command-stack events. The group
 * operations read each element's starting values from its map key model, place the result on the
 * editable's own model, and work relative to the compound's snapshot. createCommand gathers the
 * recorded commands into one undoable command and restarts recording, and deactivate removes what
 * activate registered.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.UpdateManager;
import com.miremex.graphicaleditor.Updateable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.INotRotatable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.CompoundResizeHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.AbstractEditOperation;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IReadOnly;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Control that allows editing of multiple elements as whole.
 */
public class CompoundEditor extends AbstractEditor {
	/**
	 * Kept as passed in, not copied. Activate adds the compound entry to this same map and
	 * deactivate removes it, so the caller's map holds that entry while the editor is active. Keys
	 * are the models an edit starts from; values are the editables whose own models receive the
	 * changes.
	 */
	private Map<OMAbstractModelElement, IEditable> elementMap;
	/**
	 * Outline per editable, including the compound's selection outline. Insertion order fixes the
	 * iteration order in update and zoom handling.
	 */
	private Map<IEditable, AbstractFeedback> feedbacks = new LinkedHashMap<>();
	/**
	 * Per editable, the command currently recording changes on its model. createCommand swaps each
	 * one for a fresh command.
	 */
	private Map<IEditable, PropertyChangeCommand> commands = new LinkedHashMap<>();
	private CompoundBounds compound;
	private SelectionFeedback selectionFeedback;
	/**
	 * Shared across instances: each new editor takes the current value and advances it, so
	 * successive editors pass different ids to their CompoundCommand.
	 */
	private static int idCounter = 78;
	private int commandId = idCounter++;
	/**
	 * Recomputed on each activate. It is true when any selected model reports itself read-only,
	 * which disables every operation and every handle.
	 */
	private boolean readOnly = false;
	protected List<AbstractHandle> handles = new ArrayList<>();

	/**
	 * Initializes an instance of the control
	 * @param elementMap The edited elements mapped by their model elements
	 */
	public CompoundEditor(Map<OMAbstractModelElement, IEditable> elementMap) {
		super();
		this.elementMap = elementMap;
	}

	/**
	 * Reacts to changes on the key models. The new value is copied onto the editable's model and
	 * dropped from its recording command, so it is not recorded as a user edit. The editor is then
	 * rebuilt at once, or once at the end of a running transaction.
	 */
	private PropertyChangeListener modelListener2 = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (!PropertyChangeCommand.isDepricatedProperty(evt.getPropertyName()) && isActivated()) {
				IEditable editable = elementMap.get(evt.getSource());
				if (editable != null) {
					try {
						ModelUtilities.setPropertyValue(editable.getModel(), evt.getPropertyName(), evt.getNewValue());
					} catch (ClassCastException ex) {
						System.err.println("CompoundEditor$modelListener.propertyChange() Cannot set property " + evt.getPropertyName() + " with value of type " + evt.getNewValue().getClass().getName());
					}
					commands.get(editable).removeProperty(evt.getPropertyName());
					// Many properties may change inside one transaction, so the rebuild is
					// deferred and runs once in end.
					if (!inTransaction) {
						reactivate();
					} else {
						reactivatePending = true;
					}
				}
			}
		}
	};

	/**
	 * Set between transaction begin and end. While it is set, model changes only mark
	 * reactivatePending.
	 */
	private boolean inTransaction = false;
	private boolean reactivatePending = false;

	private IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener() {

		@Override
		public void begin() {
			inTransaction = true;
		}

		@Override
		public void end() {
			// Runs the deferred rebuild once, however many properties changed during the
			// transaction.
			if (reactivatePending) {
				reactivate();
			}
			reactivatePending = false;
			inTransaction = false;
		}
	};

	/**
	 * Command execution is treated as a transaction: repaints are blocked and rebuilding is
	 * deferred until execution ends, and then both are released.
	 */
	private ICommandStackListener commandStackListener = new ICommandStackListener() {

		@Override
		public void startExecution() {
			UpdateManager.blockUpdates();
			transactionListener.begin();
		}

		@Override
		public void stackChanged() {
		}

		@Override
		public void endExecution() {
			UpdateManager.unblockUpdates();
			transactionListener.end();
		}
	};

	/**
	 * Passes itself to UpdateManager. Activate registers this listener together with updater, so
	 * these requests concern updater's repaint.
	 */
	private PropertyChangeListener updateListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			UpdateManager.getUpdateManager().update(this);
		}
	};

	/**
	 * The area painted last time. It starts empty and is null only briefly inside update.
	 */
	private Rectangle dirtyArea = new Rectangle();

	/**
	 * Repaints the previously covered area first so stale outlines are erased. It then recomputes
	 * the area as the union of all feedback, handle and satellite bounds and repaints that. For
	 * example, outlines at (0,0,10,10) and (20,0,10,10) give a dirty area of (0,0,30,10).
	 */
	protected Updateable updater = new Updateable() {

		@Override
		public void update() {
			if (dirtyArea != null) {
				getViewer().getFeedbackLayer().repaint(dirtyArea);
			}
			dirtyArea = null;
			for (IEditable e : feedbacks.keySet()) {
				AbstractFeedback feedback = feedbacks.get(e);
				if (dirtyArea != null) {
					dirtyArea.union(feedback.getBounds());
				} else {
					// Copied because union changes the rectangle in place and must not alter the
					// feedback's own bounds.
					dirtyArea = feedback.getBounds().getCopy();
				}
			}
			for (AbstractHandle handle : handles) {
				dirtyArea.union(handle.getBounds());
			}
			Rectangle satellitesArea = getSatellitesArea();
			if (satellitesArea != null) {
				dirtyArea.union(satellitesArea);
			}
			if (dirtyArea != null) {
				getViewer().getFeedbackLayer().repaint(dirtyArea);
			}
		}
	};

	/**
	 * Pushes the new zoom into every feedback and handle so their screen bounds are recomputed at
	 * that scale.
	 */
	private ZoomListener zoomListener2 = new ZoomListener() {

		@Override
		public void zoomChanged(double newZoomNumber) {
			for (IEditable e : feedbacks.keySet()) {
				feedbacks.get(e).setScale(newZoomNumber);
			}
			if (selectionFeedback != null) {
				selectionFeedback.setScale(newZoomNumber);
			}
			for (AbstractHandle handle : handles) {
				handle.setScale(newZoomNumber);
			}
		}
	};

	/**
	 * Order matters here. Listeners and commands are attached per element before the compound
	 * exists, so the compound never gets a command or a model listener. readOnly is settled before
	 * createHandles consults supportsOperation.
	 */
	@Override
	public void activate() {
		setSatellites(EditorFactory.createSatellites(getViewer().getContainerElement(), this.elementMap));

		// Reset so that a rebuild re-evaluates the read-only state from the current models.
		this.readOnly = false;
		Rectangle bounds = null;
		PrecisionRectangle precisionBounds = new PrecisionRectangle();
		for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
			OMAbstractModelElement model = entry.getKey();
			IEditable element = entry.getValue();
			ModelUtilities.addPropertyChangeListener(model, modelListener2);
			if (model instanceof IReadOnly) {
				if (((IReadOnly) model).isReadOnly()) {
					this.readOnly = true;
				}
			}
			// Records every change made to the editable's model during a gesture until
			// createCommand collects it.
			PropertyChangeCommand command = new PropertyChangeCommand(getViewer().getContainerElement(), element.getModel());
			commands.put(element, command);
			command.startListen();
			AbstractFeedback feedback = (AbstractFeedback) FeedbackFactory.createFeedback(element);
			if (feedback != null) {
				getViewer().getFeedbackLayer().add(feedback);
				feedbacks.put(element, feedback);
			}
			ModelUtilities.addPropertyChangeListener(element.getModel(), updateListener);
			// Reset for each element, so collectBounds starts empty and an element adds to bounds
			// only when it has a visible figure.
			precisionBounds.setBounds(0, 0, 0, 0);
			if (collectBounds(model, precisionBounds)) {
				if (bounds == null) {
					bounds = precisionBounds.getCopy();
				} else {
					bounds.union(precisionBounds);
				}
			}

		}
		// Created at most once per activation, and only if some element had a visible figure.
		// Deactivate clears compound so the next activate builds it from fresh bounds.
		if (compound == null && bounds != null) {
			compound = new CompoundBounds(bounds);
			// CompoundBounds.getModel returns null, so the compound is stored under a null key.
			// Loops over the map therefore skip it by identity.
			this.elementMap.put(compound.getModel(), compound);
			selectionFeedback = new SelectionFeedback();
			getViewer().getFeedbackLayer().add(selectionFeedback);
			feedbacks.put(compound, selectionFeedback);
			createHandles();
			handles.forEach(getViewer().getHandleLayer()::add);
		}
		UpdateManager.getUpdateManager().register(updateListener, updater);
		updater.update();
		getViewer().getZoomManager().addZoomListener(zoomListener2);
		// Applies the current zoom once so the new feedbacks and handles start with the right
		// scale.
		zoomListener2.zoomChanged(getViewer().getZoomManager().getZoom());
		MireMexWorkspace.getWorkspace().addTransactionListener(transactionListener);
		MireMexWorkspace.getCommandStack().addCommandStackListener(commandStackListener);
		super.activate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	/**
	 * Unions into bounds the figure bounds of model and, for a Group, of all its descendants,
	 * skipping hidden or unmapped figures. Returns whether any figure contributed. An embedded
	 * object grows by 10 on every side, so a figure at (0,0,50,50) counts as (-10,-10,70,70).
	 */
	private boolean collectBounds(OMAbstractModelElement model, PrecisionRectangle bounds) {
		boolean collected = false;
		Figure shape = getViewer().getFigureManager().getFigureByModelElement(model);
		if (shape != null && shape.isVisible()) {
			Rectangle b = shape.getBounds();
			if (shape instanceof EmbeddedObjectFigure) {
				b = b.getExpanded(10,10);
			}
			if (bounds.isEmpty()) {
				bounds.setBounds(b);
			} else {
				bounds.union(b);
			}
			collected = true;
		}
		if (model instanceof Group) {
			Group group = (Group) model;
			for (OMAbstractGraphicalElement child : group.getGraphicalChildren()) {
				collected |= collectBounds(child, bounds);
			}
		}
		return collected;
	}

	/**
	 * Detaches the workspace listeners first, so a transaction ending during teardown cannot
	 * trigger reactivate. The compound entry leaves the caller's map before the loop, so only real
	 * elements remain; each loses its listeners and its recording command stops.
	 */
	@Override
	public void deactivate() {
		MireMexWorkspace.getWorkspace().removeTransactionListener(transactionListener);
		MireMexWorkspace.getCommandStack().removeCommandStackListener(commandStackListener);
		if (compound != null) {
			this.elementMap.remove(compound.getModel());
		}
		for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
			OMAbstractModelElement model = entry.getKey();
			IEditable element = entry.getValue();
			if (element != compound) {
				ModelUtilities.removePropertyChangeListener(model, modelListener2);
				PropertyChangeCommand command = commands.get(element);
				if (command != null) {
					command.stopListen();
				}
				ModelUtilities.removePropertyChangeListener(element.getModel(), updateListener);
			}
		}
		// Recording commands are dropped here, so changes not yet gathered by createCommand leave
		// no command behind.
		commands.clear();
		UpdateManager.getUpdateManager().unregister(updateListener);
		for (IEditable e : feedbacks.keySet()) {
			getViewer().getFeedbackLayer().remove(feedbacks.get(e));
		}
		feedbacks.clear();
		// Cleared so the next activate builds a new compound from the current bounds.
		compound = null;
		getViewer().getZoomManager().removeZoomListener(zoomListener2);
		for (AbstractHandle handle : handles) {
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		super.deactivate();
		getViewer().getFeedbackLayer().repaint();
		getViewer().getHandleLayer().repaint();
	}

	/**
	 * Handles and the selection outline hide while a move (MoveOperation or a subclass) is shown,
	 * and reappear for any other operation or none. Every outline and handle is told whether the
	 * operation is wrong.
	 */
	@Override
	public void updateFeedbackOperation(Class<? extends IOperation> operationClass,
			boolean operationIsWrong) {
		super.updateFeedbackOperation(operationClass, operationIsWrong);
		for (IEditable e : feedbacks.keySet()) {
			IFeedback feedback = feedbacks.get(e);
			feedback.setOperationClass(operationClass, false);
			feedback.setOperationIsWrong(operationIsWrong);
		}
		boolean showHandles = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
		for (AbstractHandle handle : handles) {
			handle.setVisible(showHandles);
			handle.setWrong(operationIsWrong);
		}
		if (selectionFeedback != null) {
			selectionFeedback.setVisible(showHandles);
		}
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationClass) {
		if (readOnly) return false;
		// Move and resize need every value, the compound included, to be IPositionable. These
		// checks compare classes exactly, so their subclasses are not matched, while clone accepts
		// any CloneOperation subclass.
		if (operationClass == MoveOperation.class || operationClass == ResizeOperation.class) {
			for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
				IEditable e = entry.getValue();
				if (!(e instanceof IPositionable)) {
					return false;
				}
			}
			return true;
		}
		if (CloneOperation.class.isAssignableFrom(operationClass)) {
			for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
				// A shadow can be cloned only together with its parent. A selected shadow whose
				// parent is not selected blocks cloning.
				if (entry.getKey() instanceof OMShadow) {
					OMShadow key = (OMShadow) entry.getKey();
					if (!elementMap.keySet().contains(key.getParent())) {
						return false;
					}
				}
				if (entry.getKey() instanceof Scale) return false;
				if (ModelUtilities.checkGisElement(entry.getKey(), false)) {
					return false;
				}
				if (!(entry.getValue() instanceof IPositionable) || entry.getValue() instanceof INotClonable) {
					return false;
				}
			}
			return true;
		}
		if (operationClass == RotateOperation.class) {
			for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
				IEditable e = entry.getValue();
				if (e instanceof INotRotatable) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends IOperation> T createOperation(Class<T> operationClass) {
		// Returns a group operation only when supportsOperation allows it. Cloning also needs
		// CloneHelper.canBeCloned, and otherwise null is returned. For a read-only selection every
		// request yields an empty AbstractEditOperation instead of null.
		if (supportsOperation(operationClass)) {
			if (operationClass == MoveOperation.class) {
				return (T) new MoveOperation(elementMap.values());
			}
			if (CloneOperation.class.isAssignableFrom(operationClass) && CloneHelper.canBeCloned(elementMap.keySet())) {
				return (T) new CloneOperation(elementMap.values());
			}
			if (operationClass == ResizeOperation.class) {
				// Resize and rotate act on the compound and pass the change on to each element in
				// their update methods.
				return (T) new GroupResizeOperation();
			}
			if (operationClass == RotateOperation.class) {
				return (T) new GroupRotateOperation();
			}
		}
		if (readOnly) {
			return (T) new AbstractEditOperation() {};
		}
		return null;
	}

	/**
	 * Finds all property commands and combines them into CompoundCommand
	 */
	@Override
	public EditCommand createCommand() {
		// Hands over what each element's command recorded and starts a fresh command for the next
		// gesture, so one editor session can yield several undoable steps.
		OMAbstractContainerElement parent = getViewer().getContainerElement();
		CompoundCommand<PropertyChangeCommand> theCommand = new CompoundCommand<>(parent, commandId);
		for (Entry<OMAbstractModelElement, IEditable> entry: elementMap.entrySet()) {
			OMAbstractModelElement model = entry.getKey();
			IEditable element = entry.getValue();
			if (element != compound) {
				PropertyChangeCommand command = commands.get(element);
				// Created for every element, so commands always holds a command per editable even
				// when nothing was recorded.
				PropertyChangeCommand newCommand = new PropertyChangeCommand(parent, element.getModel());
				if (command != null) {
					// Recording continues in the new command only if the old one was listening.
					// Stopping the old one first keeps a change from being recorded twice.
					if (command.isListening()) {
						command.stopListen();
						newCommand.startListen();
					}
					// Retargets the collected command from the editable's model to the key model.
					command.setElement(model);
					theCommand.addCommand(command);
				}
				commands.put(element, newCommand);
			}
		}
		if (this.compound != null) {
			CompoundBounds oldCompound = this.compound;
			// Takes the current compound geometry as the new reference, so the next resize or
			// rotate computes its proportions and angle from here.
			oldCompound.snapshot();
		}
		// Null only when no element had a command, for example when the map holds just the
		// compound.
		if (theCommand.getCommands().size() == 0) return null;
		// Wraps the recorded changes with the satellites' command and adds lane connector updates
		// for all selected models.
		EditCommand cloneCommand = new EditCommand(parent, theCommand, super.createSatelletesCommand(null));
		cloneCommand.addAll(UpdateLaneConnectorsCommand.createCommands(elementMap.keySet()));
		return cloneCommand;
	}

	/**
	 * Relies on compound having been created and added to elementMap. The compound is
	 * IPositionable and not INotRotatable, so it never blocks the move, resize or rotate handles.
	 */
	protected void createHandles() {
		handles.clear();
		if (supportsOperation(MoveOperation.class)) {
			handles.add(new CenterHandle(compound));
		}
		if (supportsOperation(ResizeOperation.class)) {
			// handle type bits: 1 - horizontal edge, 2 - its sign, 4 - vertical edge, 8 - its sign
			handles.add(new CompoundResizeHandle(compound, 13));
			// 13 is 1+4+8: both edges, with the vertical sign set and the horizontal one clear. 5
			// is 1+4 with both signs clear, and 1 alone moves only a horizontal edge. Four of
			// these handles move two edges and four move one.
			handles.add(new CompoundResizeHandle(compound, 15));
			handles.add(new CompoundResizeHandle(compound, 5));
			handles.add(new CompoundResizeHandle(compound, 7));
			handles.add(new CompoundResizeHandle(compound, 1));
			handles.add(new CompoundResizeHandle(compound, 12));
			handles.add(new CompoundResizeHandle(compound, 4));
			handles.add(new CompoundResizeHandle(compound, 3));
		}
		if (supportsOperation(RotateOperation.class)) {
			handles.add(new RotateHandle(compound));
		}
	}

	/**
	 * Editable for the selection as a whole, held as center, size and rotation with no model
	 * behind it. Every setter requests a repaint. A rectangle (10,20,101,51) becomes width 100 and
	 * height 50 with center (60,45).
	 */
	private final class CompoundBounds implements IEditable, IPositionable, IResizable, IRotatable {

		private double centerX;
		private double centerY;

		private double width;
		private double height;

		private double savedX;
		private double savedY;
		private double savedWidth;
		private double savedHeight;

		private float rotation;
		private float savedRotation;

		public CompoundBounds(Rectangle bounds) {
			this.width = bounds.width - 1;
			this.height = bounds.height - 1;
			this.centerX = bounds.x + (width/2);
			this.centerY = bounds.y + (height/2);
			snapshot();
		}

		/**
		 * Called at construction and by createCommand. The resize and rotate updates compare the
		 * current values against these saved ones.
		 */
		public void snapshot() {
			this.savedX = centerX;
			this.savedY = centerY;
			this.savedWidth = width;
			this.savedHeight = height;
			this.savedRotation = rotation;
		}

		@Override
		public OMAbstractModelElement getModel() {
			return null;
		}

		@Override
		public void setModel(OMAbstractModelElement model) {
		}

		@Override
		public Point getPosition() {
			return new PrecisionPoint(centerX, centerY);
		}

		@Override
		public double getX() {
			return centerX;
		}

		@Override
		public double getY() {
			return centerY;
		}

		@Override
		public void setPosition(double x, double y) {
			this.setX(x);
			this.setY(y);
		}

		@Override
		public void setPosition(Point p) {
			this.setX(p.preciseX());
			this.setY(p.preciseY());
		}

		@Override
		public void setX(double x) {
			this.centerX = x;
			// Passing null is enough because updateListener ignores its event.
			updateListener.propertyChange(null);
		}

		@Override
		public void setY(double y) {
			this.centerY = y;
			updateListener.propertyChange(null);
		}

		@Override
		public double getHeight() {
			return height;
		}

		@Override
		public Dimension getSize() {
			return new PrecisionDimension(width, height);
		}

		@Override
		public double getWidth() {
			return width;
		}

		@Override
		public void setHeight(double height) {
			this.height = height;
			updateListener.propertyChange(null);
		}

		@Override
		public void setSize(Dimension size) {
			this.setSize(size.width, size.height);
		}

		@Override
		public void setSize(double width, double height) {
			this.setWidth(width);
			this.setHeight(height);
		}

		@Override
		public void setWidth(double width) {
			this.width = width;
			updateListener.propertyChange(null);
		}

		@Override
		public double[] getCenterDelta() {
			return Utilities.ZERO_DELTA;
		}

		@Override
		public float getRotation() {
			return rotation;
		}

		@Override
		public void setRotation(float rotation) {
			this.rotation = rotation;
			updateListener.propertyChange(null);
		}

		@Override
		public Set<String> getAffectedProperties() {
			return null;
		}
	}

	/**
	 * Draws the compound as a rotated rectangle padded by one grid spacing on each side. getBounds
	 * computes the screen center and half sizes that paintFigure uses, so painting reflects the
	 * last getBounds call.
	 */
	private class SelectionFeedback extends AbstractFeedback {

		private final int[] dashPattern = new int[] { 2, 4 };

		private int screenX;
		private int screenY;
		private int halfWidth;
		private int halfHeight;
		private int gridSpacing;

		public SelectionFeedback() {
		}

		@Override
		public void setScale(double scale) {
			super.setScale(scale);
			// Grid spacing is re-read on every zoom change and sets the padding.
			gridSpacing = ((GridLayer)CompoundEditor.this.getViewer().getLayer("Grid Layer")).getSpacing();
		}

		@Override
		protected void paintFigure(Graphics g) {
			if (compound != null) {
				// Antialiasing is used only for rotated outlines, whose edges are slanted.
				g.setAntialias(compound.rotation == 0f ? SWT.OFF : SWT.ON);
				g.translate(screenX, screenY);
				g.rotate(compound.rotation);
				// A solid stroke in the current color under a white dashed stroke gives a
				// two-color dashed outline.
				g.drawRectangle(-halfWidth, -halfHeight, 2*halfWidth, 2*halfHeight);
				g.setLineStyle(SWT.LINE_CUSTOM);
				g.setLineDash(dashPattern);
				g.setForegroundColor(ColorConstants.white);
				g.drawRectangle(-halfWidth, -halfHeight, 2*halfWidth, 2*halfHeight);
			}
		}

		@Override
		public Rectangle getBounds() {
			if (compound != null) {
				screenX = Utilities.getScaled(compound.getX(), scale);
				screenY = Utilities.getScaled(compound.getY(), scale);
				// Adding 2*gridSpacing to the full size pads each side by one spacing. With
				// spacing 10 at scale 1, a width of 100 gives a half width of about 60.
				halfWidth = Utilities.getScaled(compound.getWidth() + 2*gridSpacing, scale/2d);
				halfHeight = Utilities.getScaled(compound.getHeight() + 2*gridSpacing, scale/2d);
				// A square whose half side is halfWidth+halfHeight contains the rectangle at any
				// rotation, since a corner's distance from the center never exceeds that sum.
				int size = halfWidth + halfHeight;
				bounds.x = screenX - size;
				bounds.y = screenY - size;
				bounds.width = 2*size;
				bounds.height = 2*size;
			}
			return bounds;
		}

		public void setZoom(double zoom) {
		}
	}

	/**
	 * Rotates the compound and, on each update, turns every element about the compound's saved
	 * center by the angle gained since the last snapshot.
	 */
	private class GroupRotateOperation extends RotateOperation {

		public GroupRotateOperation() {
			super(compound, UiStrings.rotateOperationName);
			Set<Group> groups = new HashSet<>();
			for (OMAbstractModelElement model : elementMap.keySet()) {
				if (model instanceof Group) {
					groups.add((Group) model);
				}
			}
		}

		@Override
		public void update() {
			UpdateManager.blockUpdates();
			try {
				super.update();
				// Two passes: the first (first true) handles Group models and the second
				// everything else. Connection points are fixed after each pass.
				boolean first = false;
				do {
					first = !first;
					for (Entry<OMAbstractModelElement, IEditable> entry : elementMap.entrySet()) {
						if (entry.getValue()!= compound) {
							OMAbstractModelElement model = entry.getKey();
							IEditable element = entry.getValue();
							if (entry.getValue() instanceof IPositionable && !((model instanceof Group) ^ first)) {
								IPositionable current = (IPositionable) entry.getValue();
								// Reads the starting values from the key model by pointing the
								// editable at it for a moment. It then restores the editable's own
								// model, which receives the result.
								OMAbstractModelElement originalModel = element.getModel();
								element.setModel(model);
								double startX = current.getX();
								double startY = current.getY();
								float startAngle = 0;
								if (element instanceof IRotatable) {
									startAngle = ((IRotatable) element).getRotation();
								}
								PointList startPointList = null;
								if (element instanceof IPointable) {
									startPointList = ((IPointable) element).getPoints();
								}
								element.setModel(originalModel);

								double rad = Math.toRadians(compound.rotation - compound.savedRotation);
								double sin = Math.sin(rad);
								double cos = Math.cos(rad);

								// apply rotate
								double dx = startX - compound.savedX;
								double dy = startY - compound.savedY;
								// Standard 2D rotation of the offset from the saved center. At 90
								// degrees, an element 10 to the right of the center ends at offset
								// (0,10), below it in screen coordinates.
								double x = dx*cos - dy*sin;
								double y = dy*cos + dx*sin;

								double cx =  compound.savedX + x;
								double cy =  compound.savedY + y;
								boolean shouldBeRounded = NetworkEditor.isRoundAllowed(element);
								if (shouldBeRounded) {
									cx = Utilities.getRounded(cx);
									cy = Utilities.getRounded(cy);
								}
								current.setPosition(cx, cy);
								// GIS points are projected to plane coordinates, rotated, shifted
								// by the element's position change, and converted back to latitude
								// and longitude.
								if (element instanceof AbstractEditablePointableGIS) {
									((IPointable)element).setPoints(startPointList.getCopy());
									PrecisionPoint delta = new PrecisionPoint(cx - startX, cy - startY);
									AbstractEditablePointableGIS gisPoint = (AbstractEditablePointableGIS) element;
									Utilities.convertToXY(startPointList, gisPoint.getProjection());
									Utilities.rotatePoints(startPointList, sin, cos);

									CoordinateRounder.translatePoints(startPointList, (Point) delta);
									Utilities.convertToLatLon(startPointList, gisPoint.getProjection());
									((IPointable)element).setPoints(startPointList);
								} else if (element instanceof IPointable) {
									// Other point lists are rotated about the origin of their own
									// coordinates, with no translation.
									PrecisionPoint point = new PrecisionPoint();
									for (int i = 0; i < startPointList.size(); i++) {
										startPointList.getPoint(point, i);
										double preciseX = point.preciseX();
										double preciseY = point.preciseY();
										point.setPreciseLocation(
												preciseX * cos - preciseY * sin,
												preciseY * cos + preciseX * sin);
										if (shouldBeRounded) Utilities.round(point);
										startPointList.setPoint(point, i);
									}
									((IPointable)element).setPoints(startPointList);
								} else
								if (element instanceof IRotatable) {
									// Elements without points keep their shape; they only add the
									// rotation delta to their own angle, which is then rounded.
									float startRad = startAngle + (compound.rotation - compound.savedRotation);
									startAngle = Utilities.getRoundedAngle(startRad);
									((IRotatable) element).setRotation(startAngle);
								}
							}
						}
					}
					EditorFactory.fixConnectionPoints(elementMap);
				} while (first);
			} finally {
				UpdateManager.unblockUpdates();
			}
		}
	}

	/**
	 * Resizes the compound and maps every element from the compound's snapshot frame into its new
	 * frame. Offsets from the saved center are expressed along the compound's axes, scaled by the
	 * width and height ratios, turned back and added to the new center.
	 */
	private class GroupResizeOperation extends ResizeOperation {
		private double[] dx = new double[4];
		private HashSet<OMAbstractModelElement> origins;

		public GroupResizeOperation() {
			super(compound, UiStrings.resizeOperationName);
			// Any validateable editable turns on validation. The origins of all of them are
			// collected for the check that runs after both passes.
			for (IEditable key : commands.keySet()) {
				if (key instanceof IValidateable) {
					if (origins == null) {
						origins = new HashSet<>(commands.size(), 1f);
					}
					origins.add(((IValidateable) key).getOrigin());
					setValidation(true);
				}
			}
		}

		@Override
		public void setHandle(AbstractHandle handle) {
			super.setHandle(handle);
			// Builds a vector from the handle type bits: for type 13, dx[0] is -width and dx[1] is
			// +height. The vector is then passed to Utilities.rotatePoints with the compound
			// rotation.
			if ((type & 1) != 0) {
				dx[0] = compound.width*((type & 2) > 0 ? 1 : -1);
			}
			if ((type & 4) != 0) {
				dx[1] = compound.height*((type & 8) > 0 ? 1 : -1);
			}
			Utilities.rotatePoints(dx, compound.rotation, 0, 0);
		}

		@Override
		public void update() {
			UpdateManager.blockUpdates();
			try {
				// updateEditable changes the compound from the handle drag. Validity is reset to
				// true and only the final check can clear it.
				updateEditable();
				if (isValidation()) {
					setValid(true);
				}

				boolean first = false;
				do {
					first = !first;
					for (Entry<OMAbstractModelElement, IEditable> entry : elementMap.entrySet()) {
						if (entry.getValue()!= compound) {
							OMAbstractModelElement model = entry.getKey();
							IEditable element = entry.getValue();
							if (entry.getValue() instanceof IPositionable && !((model instanceof Group) ^ first)) {
								IPositionable current = (IPositionable) entry.getValue();
								OMAbstractModelElement originalModel = element.getModel();
								element.setModel(model);
								double startX = current.getX();
								double startY = current.getY();
								double startWidth = 0;
								double startHeight = 0;
								if (element instanceof IResizable) {
									startWidth = ((IResizable)element).getWidth();
									startHeight = ((IResizable)element).getHeight();
								}
								float startAngle = 0;
								if (element instanceof IRotatable) {
									startAngle = ((IRotatable) element).getRotation();
								}
								PointList startPointList = null;
								if (element instanceof IPointable) {
									startPointList = ((IPointable) element).getPoints();
								}
								element.setModel(originalModel);

								double rad = Math.toRadians(compound.rotation);
								double sin = Math.sin(rad);
								double cos = Math.cos(rad);

								// apply rotate
								double dx = (startX - compound.savedX)*cos + (startY - compound.savedY)*sin;
								double dy = -(startX - compound.savedX)*sin + (startY - compound.savedY)*cos;

								double proportionX = compound.width/compound.savedWidth;
								double proportionY = compound.height/compound.savedHeight;
								// apply scale
								dx = dx*proportionX;
								dy = dy*proportionY;

								// apply rotate back
								double dxScaled = cos*dx - sin*dy;
								double dyScaled = sin*dx + cos*dy;

								double cx =  compound.centerX + dxScaled;
								double cy =  compound.centerY + dyScaled;
								boolean shouldBeRounded = NetworkEditor.isRoundAllowed(element);
								if (shouldBeRounded) {
									cx = Utilities.getRounded(cx);
									cy = Utilities.getRounded(cy);
								}
								current.setPosition(cx, cy);
								if (element instanceof AbstractEditablePointableGIS) {
									((IPointable)element).setPoints(startPointList.getCopy());
									PrecisionPoint delta = new PrecisionPoint(cx - startX, cy - startY);
									AbstractEditablePointableGIS gisPoint = (AbstractEditablePointableGIS) element;
									Utilities.convertToXY(startPointList, gisPoint.getProjection());
									Utilities.scalePoints(startPointList, proportionX, proportionY, shouldBeRounded);

									CoordinateRounder.translatePoints(startPointList, (Point) delta);
									Utilities.convertToLatLon(startPointList, gisPoint.getProjection());
									((IPointable)element).setPoints(startPointList);
								} else if (element instanceof IPointable) {
									((IPointable)element).setPoints(startPointList.getCopy());
									// Point lists are scaled in a frame turned by the compound
									// rotation plus, for groupable editables, their own rotation.
									// The stretch thus follows the compound's axes as seen from
									// the element.
									double groupRotation = compound.rotation;
									if (element instanceof AbstractGroupableEditable) {
										groupRotation += ((AbstractGroupableEditable) element).getRotation();
									}
									double groupRad = Math.toRadians(groupRotation);
									double groupSin = Math.sin(groupRad);
									double groupCos = Math.cos(groupRad);

									PrecisionPoint point = new PrecisionPoint();
									// Starts at index 1, so the first point keeps its stored value
									// while the others are scaled relative to the list's origin.
									for (int i = 1; i < startPointList.size(); i++) {
										startPointList.getPoint(point, i);
										// apply rotation
										double preciseX = point.preciseX() * groupCos + point.preciseY() * groupSin;
										double preciseY = -point.preciseX() * groupSin + point.preciseY() * groupCos;
										// apply scale
										preciseX = preciseX*compound.width/compound.savedWidth;
										preciseY = preciseY*compound.height/compound.savedHeight;
										// apply antirotation
										point.setPreciseLocation(
												groupCos * preciseX - groupSin * preciseY,
												groupSin * preciseX + groupCos * preciseY);
										if (shouldBeRounded) Utilities.round(point);
										startPointList.setPoint(point, i);
									}
									((IPointable)element).setPoints(startPointList);
								} else
								if (element instanceof IResizable) {
									double w = 0;
									double h = 0;
									// The relative angle decides which ratio each side follows.
									// When the cosine's magnitude exceeds Utilities.SQRT2DIV2,
									// width takes proportionX; otherwise the ratios swap. So an
									// element turned a quarter turn against the compound (cosine
									// 0) stretches its width with proportionY.
									if (Math.abs(Math.cos(Math.toRadians(startAngle - compound.rotation))) > Utilities.SQRT2DIV2) {
										w = startWidth*proportionX;
										h = startHeight*proportionY;
									} else {
										w = startWidth*proportionY;
										h = startHeight*proportionX;
									}
									if (shouldBeRounded) {
										cx = Utilities.getRounded(cx);
										cy = Utilities.getRounded(cy);
									}
									((IResizable) element).setSize(w, h);
								}
							}
						}
					}
					EditorFactory.fixConnectionPoints(elementMap);
					// After the second pass, every validateable editable is checked against the
					// collected origins. A single failure marks the whole resize invalid.
					if (!first) {
						if (isValidation()) {
							for (Entry<OMAbstractModelElement, IEditable> entry : elementMap.entrySet()) {
								IEditable element = entry.getValue();
								if (element instanceof IValidateable) {
									if (!((IValidateable) element).validate(origins)) {
										setValid(false);
									}
								}
							}
						}
						break;
					}
				} while (true);
			} finally {
				UpdateManager.unblockUpdates();
			}
			// The superclass update runs only after all elements are placed and updates are
			// unblocked.
			super.update();
		}
	}
}
