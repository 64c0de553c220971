/*
 * Edits a connectable path or conveyor: it shows handles on its points, rebuilds them when the
 * point structure changes, and adds split, merge and conveyor update commands to the edit command.
 * The listener, attached in activate, calls updateHandles when control points are toggled or the
 * point count changes. updateHandles removes, recreates, scales and re-adds every handle on the
 * viewer. createCommand delegates to the static createAdditionalCommands, which inspects each end
 * of the edited segments and either splits or merges with a path or conveyor attached there.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.ConveyorSplitCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.PathHandle;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.point.ConnectionOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PathPointMoveOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.MergePathCommand;
import com.miremex.objectmodel.commands.UpdateConveyorCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ConnectionGeometry;
import com.miremex.ui.RoadPointUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PathEditor<T extends OMAbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints>
		extends GenericEditor implements ICreateCompaundEditor, ICreateEditor {

	// Handle changing of model
	private PropertyChangeListener m_pathListener = new PropertyChangeListener(){
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Turning control points on or off changes which points get handles, so the handles
			// are rebuilt.
			if ("Conrol Points".equals(evt.getPropertyName())) {
				updateHandles();
			}
			if ("pointlist changed".equals(evt.getPropertyName())
					&& evt.getNewValue() instanceof OMPointList
					&& evt.getOldValue() instanceof OMPointList) {
				OMPointList list = (OMPointList)evt.getNewValue();
				// A rebuild happens only when the list grows or shrinks; moving points keeps the
				// size and keeps the existing handles.
				if (((OMPointList) evt.getOldValue()).size() != list.size()) {
					updateHandles();
				}
			}
		}		
	};

	T modelElement;
	EditableConnectableSegments<T> segments;
	
	/**
	 * Both arguments are cast here, so the model must be the markup element and the editable an
	 * EditableConnectableSegments.
	 */
	public PathEditor(OMAbstractModelElement model, IEditable editable) {
		super(model, editable);
		modelElement = (T) model;
		segments =(EditableConnectableSegments<T>)editable;
	}

	@Override
	public EditCommand createCommand() {
		EditCommand command = super.createCommand();
		
		OMAbstractContainerElement container = getContainerElement();
		
		
		// Each matching check adds its own extra commands after the inherited command is built,
		// passing along the container from getContainerElement for any split command.
		if (segments instanceof EditablePath) {
			createAdditionalCommands(command, container, (EditablePath) segments);
		}
		if (segments instanceof EditableConveyor) {
			createAdditionalCommands(command, container, (EditableConveyor) segments);
		}
		
		return command;
	}

	/**
	 * Source and target ends are treated alike: an end attached to a Path or OMConveyor is merged
	 * when both elements are bidirectional Paths and the end lies on the connected element's first
	 * or last point, and split in every other case. One point object is reused for both ends, then
	 * conveyors get update commands.
	 */
	public static <T extends OMAbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints> void createAdditionalCommands(IHasExtraCommand command, OMAbstractContainerElement container, EditableConnectableSegments<T> segments) {
		PrecisionPoint point = new PrecisionPoint();
		if (segments.getSource() instanceof Path || segments.getSource() instanceof OMConveyor) {
			OMAbstractMarkup connectedPath = (OMAbstractMarkup) segments.getSource();
			boolean areBidirectionalPaths = areBidirectionalPaths(connectedPath, segments.getOrigin());
			// The point list holds three entries per point, so size / 3 - 1 is the last point's
			// index: a list of 9 entries has points 0, 1 and 2, giving 2.
			int lastPointIndexInConnectedPath = ((IPolylineModel)connectedPath).getPointList().size() / 3 - 1;
			point.setLocation(segments.getSourcePoint());
			int closestPointIndex = RoadPointUtilities.findClosestPointIndex((IPolylineModel)connectedPath, point);		
			// With that 9-entry path, an end nearest point 1 always splits; an end nearest point 0
			// or 2 merges only if both paths are bidirectional.
			if (!areBidirectionalPaths || (closestPointIndex != 0 && closestPointIndex != lastPointIndexInConnectedPath)) {
				command.addExtraCommand(createSplitCommand(container, segments, ConnectionGeometry.ConnectionEnd.SOURCE));
			} else {
				if (closestPointIndex == 0) {
					// The first flag is true for the source end and false for the target end; the
					// second is true when the end meets the connected element's last point and
					// false for its first.
					command.addExtraCommand(new MergePathCommand(segments.getOrigin(), connectedPath, true, false));
				} else if (closestPointIndex == lastPointIndexInConnectedPath) {
					command.addExtraCommand(new MergePathCommand(segments.getOrigin(), connectedPath, true, true));
				}				
			}
		}
		if (segments.getTarget() instanceof Path || segments.getTarget() instanceof OMConveyor) {
			OMAbstractMarkup connectedPath = (OMAbstractMarkup) segments.getTarget();
			boolean areBidirectionalPaths = areBidirectionalPaths(connectedPath, segments.getOrigin());
			int lastPointsIndexInConnectedPath = ((IPolylineModel)connectedPath).getPointList().size() / 3 - 1;
			point.setLocation(segments.getTargetPoint());
			int closestPointIndex = RoadPointUtilities.findClosestPointIndex((IPolylineModel)connectedPath, point);		
			if (!areBidirectionalPaths || (closestPointIndex != 0 && closestPointIndex != lastPointsIndexInConnectedPath)) {
				command.addExtraCommand(createSplitCommand(container, segments, ConnectionGeometry.ConnectionEnd.TARGET));
			} else {
				if (closestPointIndex == 0) {
					command.addExtraCommand(new MergePathCommand(segments.getOrigin(), connectedPath, false, false));
				} else if (closestPointIndex == lastPointsIndexInConnectedPath) {
					command.addExtraCommand(new MergePathCommand(segments.getOrigin(), connectedPath, false, true));
				}				
			}
		}
		if (segments instanceof EditableConveyor) {
			OMConveyor conv = ((EditableConveyor) segments).getOrigin();
			List<OMConveyor> list = new ArrayList<OMConveyor>();
			MaterialUtilities.findConnectedConveors((Conveyor) conv, (Collection) list);
			// The origin conveyor is updated first, then each conveyor found connected to it, in
			// the order found.
			command.addExtraCommand(new UpdateConveyorCommand(conv));
			list.forEach(c -> command.addExtraCommand(new UpdateConveyorCommand(c)));
		}
	}
	
	private static <T extends OMAbstractMarkup & IPolylineModel & IConnection & ISegmentModel & IControlPoints>SplitPathCommand createSplitCommand(OMAbstractContainerElement container, EditableConnectableSegments<T> segments, ConnectionGeometry.ConnectionEnd connectionPoint) {
		// A conveyor gets the conveyor-specific split command; any other segments use the plain
		// path split.
		if (segments instanceof EditableConveyor) {
			return new ConveyorSplitCommand(container, (EditableConveyor) segments, connectionPoint);
		} else {
			return new SplitPathCommand(container, segments, connectionPoint);
		}
	}
	
	private static boolean areBidirectionalPaths(OMAbstractModelElement startPath, OMAbstractModelElement endPath) {
		// Both elements must be Path instances with the bidirectional flag set; a conveyor on
		// either side gives false, so conveyor ends are always split.
		if (startPath instanceof Path && endPath instanceof Path) {
			if (((Path)startPath).isBidirectional() && ((Path)endPath).isBidirectional()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public IEditor createEditor() {
		// The new editor wraps the same model element and editable.
		return new PathEditor<T>(modelElement, segments);
	}

	@Override
	public IEditor createCompaundEditor() {
		// The compound editor receives a single-entry ordered map holding this element and its
		// editable.
		Map<OMAbstractModelElement, IEditable> map = new LinkedHashMap<OMAbstractModelElement, IEditable>();
		map.put(modelElement, segments);
		return new CompoundEditor(map);
	}


	@Override
	protected void createHandles() {
		//Path handles
		int pointsCount = modelElement.getPointList().size();
		// Indices that are multiples of 3 always get a handle, others only when the origin reports
		// control points; the first index and pointsCount - 3 are skipped and two
		// ConnectionHandles with indices 0 and 1 are added instead. With 9 entries, 0 and 6 are
		// skipped, 3 gets a handle, and 1, 2, 4, 5, 7 and 8 do only with control points on.
		for (int i = 0; i < pointsCount; i++) {
			if (i == 0 || i == (pointsCount - 3)) {
				continue;
			}
			if (i % 3 == 0) {
				handles.add(new PathHandle(segments, i));
			} else if (((IControlPoints) segments.getOrigin()).isControlPoints()) {
				handles.add(new PathHandle(segments, i));
			}
		}
					
		//ConnectionHandle
		handles.add(new ConnectionHandle(segments, 0));
		handles.add(new ConnectionHandle(segments, 1));
		
		if (supportsOperation(LabelMoveOperation.class)) {
			handles.add(new LabelHandle(segments));
		}

	}

	@Override
	public void activate() {
		// The listener watches modelElement, the same object as model, from here until deactivate
		// removes it.
		ModelUtilities.addPropertyChangeListener(modelElement, m_pathListener);
		super.activate();
	}

	@Override
	public void deactivate() {
		ModelUtilities.removePropertyChangeListener(modelElement, m_pathListener);
		super.deactivate();
	}

	@Override
	public boolean supportsOperation(Class<? extends IOperation> operationType) {
		// The answer depends only on which editing interfaces the segments object implements; the
		// inherited check is never consulted, so any unlisted type returns false. Types are
		// compared by identity, so subclasses don't match, except for CloneOperation where any
		// subtype is accepted.
		if (operationType == PathPointMoveOperation.class) {
			return segments instanceof IPositionable;
		}
		if (operationType == MoveOperation.class) {
			return segments instanceof IPositionable;
		}
		if (CloneOperation.class.isAssignableFrom(operationType)) {
			// Cloning also requires that the editable is not INotClonable and that CloneHelper
			// allows cloning the element alone.
			return
				segments instanceof IPositionable
				&& !(segments instanceof INotClonable)
				&& CloneHelper.canBeClonedAlone(modelElement);
		}
		if (operationType == ResizeOperation.class) {
			return segments instanceof IResizable;
		}
		if (operationType == RotateOperation.class) {
			return segments instanceof IRotatable;
		}
		if (operationType == LabelMoveOperation.class) {
			return segments instanceof ILabeled;
		}
		if (operationType == PointMoveOperation.class) {
			return segments instanceof IPointable;
		}		
		if (operationType == CurvePointMoveOperation.class) {
			return segments instanceof IPointable;
		}
		if (operationType == ConnectionOperation.class) {
			return segments instanceof Connectable;
		}		
		return false;
	}

	
	/**
	 * Needs a viewer: every current handle leaves the handle layer, createHandles rebuilds the
	 * list, and each new handle is scaled to the current zoom before being added, then the
	 * feedback layer is repainted.
	 */
	protected void updateHandles() {
		for (AbstractHandle handle : handles) {
			getViewer().getHandleLayer().remove(handle);
		}
		handles.clear();
		createHandles();
		double scale = getViewer().getZoomManager().getZoom();
		for (AbstractHandle handle : handles) {
			handle.setScale(scale);
			getViewer().getHandleLayer().add(handle);
		}
		getViewer().getFeedbackLayer().repaint();
	}

	@Override 
	public <U extends IOperation> U createOperation(Class<U> operationType) {
		// Connection operations are built on the segments; other types go to the inherited
		// factory.
		if (operationType == ConnectionOperation.class) {	
			return (U) new ConnectionOperation(segments);
		} else {
			return super.createOperation(operationType);
		}
	}
}
