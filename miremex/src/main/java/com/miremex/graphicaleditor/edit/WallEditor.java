package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableWall;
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
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.shapes.IControlPoints;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Wall editor.
 *
 */
public class WallEditor<T extends OMAbstractModelElement, E extends IEditable> extends GenericEditor implements ICreateCompaundEditor, ICreateEditor {
    
	/**
	 * {@link PropertyChangeListener} for model's path. Updates handles when path control points or number of points in 
	 * polylines state is changed
	 */
	private PropertyChangeListener pathChangeListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {	
			// The property name is matched exactly as spelled. Handles are rebuilt because control
			// point handles exist only while control points are shown.
			if ("Conrol Points".equals(evt.getPropertyName())) {
				
				updateHandles();	
			}
			// Handles are rebuilt only when the point count changes, so moving points without
			// adding or removing any keeps the existing handles. Both old and new values must be
			// OMPointList.
			if ("pointlist changed".equals(evt.getPropertyName())
					&& evt.getNewValue() instanceof OMPointList 
					&& evt.getOldValue() instanceof OMPointList) {
				
				OMPointList np = (OMPointList)evt.getNewValue();
				if (((OMPointList)evt.getOldValue()).size() != np.size()) {
					updateHandles();
				}
			}
		}
	};
	
	/**
	 * Wall editable element.
	 * 
	 */
	E wallEditable;
	
	/**
	 * Wall model element;
	 */
	T wallElement;

    public WallEditor(T wall, E wallPath) {
        super(wall, wallPath);
        this.wallElement = wall;
        this.wallEditable = wallPath;
    }
    
    @Override
    public IEditor createCompaundEditor() {
        // The compound editor wraps only this wall and its editable.
        Map<OMAbstractModelElement, IEditable> map = new HashMap<>();
        map.put(wallElement, wallEditable);
        return new CompoundEditor(map);                
    }

    /**
     * Creates editor's handles. Handles are created for each point (control points only when they are shown),
     * plus connection handles for connections and a label handle.
     */
    @Override
    protected void createHandles() {
        // This cast assumes the wall model implements IPolylineModel.
        int num = ((IPolylineModel)wallElement).getPointList().size();
        
        boolean isConnection = wallEditable instanceof Connection;
        boolean showControl = wallElement instanceof IControlPoints && ((IControlPoints)wallElement).isControlPoints(); 

        for (int i = 0; i < num; i++) {
        	// Indices divisible by 3 always get a handle; other indices get one only when control
        	// points are shown. For a connection, indices 0 and num-1 get no PathHandle. For
        	// example, with num = 7 and control points hidden, a plain wall gets handles 0, 3 and
        	// 6, and a connection gets 3.
        	if (!isConnection || (i != 0 && i != num-1)) {
	            if (i%3 == 0) {
	                handles.add(new PathHandle(wallEditable, i));
	            } else if (showControl){
	                handles.add(new PathHandle(wallEditable, i));
	            }
        	}
        }
        
    	// Connection end handles 0 and 1 follow the path handles in the list.
    	if (isConnection) {
    		handles.add(new ConnectionHandle((Connection)wallEditable, 0));
    		handles.add(new ConnectionHandle((Connection)wallEditable, 1));
    	}
        
        if (supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(wallEditable));
        }
    }

    @Override
    public void activate() {
    	// The listener is registered before super.activate() and removed before
    	// super.deactivate().
    	ModelUtilities.addPropertyChangeListener(wallElement, pathChangeListener);
    	super.activate();
    	
    	// наводим порядок в списке стен на уровне
    	if (wallEditable instanceof EditableWall) {
    	    EditableWall ew = (EditableWall)wallEditable;
    	    // The wall list is refreshed on every activation from the OMAbstractWall elements
    	    // found under the origin's level.
    	    ew.setWalls(ObjModelUtils.findElements(ew.getOrigin().getLevel(), OMAbstractWall.class, OMLevel.class));
    	}
    };
    
    @Override
    public void deactivate() {
    	ModelUtilities.removePropertyChangeListener(wallElement, pathChangeListener);
    	super.deactivate();
    };
    
    /**
     * 
     * This method contains pre-defined operation list. Operation is allowed, when editor's editable element 
     * implements appropriate interface.
     * 
     * <li> 	{@link PathPointMoveOperation} if {@link IPositionable}</li>
     *  <li> 	{@link MoveOperation} if {@link IPositionable}</li>
     *  <li> 	{@link CloneOperation} if {@link IPositionable} (Does not support {@link INotClonable} 
     *  			elements and ones that cannot be cloned alone)</li>
     *  <li> 	{@link ResizeOperation} if {@link IResizable}</li>
     *  <li> 	{@link RotateOperation} if {@link IRotatable}</li>
     *  <li> 	{@link LabelMoveOperation} if {@link ILabeled}</li>
     *  <li> 	{@link PointMoveOperation} if {@link IPointable}</li>
     *  <li> 	{@link CurvePointMoveOperation} if {@link IPointable}</li>
     *  <li> 	{@link ConnectionOperation} if {@link Connectable}</li>
     */
	@Override
	public boolean supportsOperation(Class<? extends IOperation> operation) {

		// Every check matches the exact class except CloneOperation, which also accepts its
		// subclasses. Any operation not listed returns false without asking the superclass.
		if (operation == PathPointMoveOperation.class) {
			return wallEditable instanceof IPositionable;
		}

		if (operation == MoveOperation.class) {
			return wallEditable instanceof IPositionable;
		}

		// Cloning also requires that the model element can be cloned alone.
		if (CloneOperation.class.isAssignableFrom(operation)) {
			return wallEditable instanceof IPositionable
					&& !(wallEditable instanceof INotClonable)
					&& CloneHelper.canBeClonedAlone(wallElement);
		}

		if (operation == ResizeOperation.class) {
			return wallEditable instanceof IResizable;
		}

		if (operation == RotateOperation.class) {
			return wallEditable instanceof IRotatable;
		}

		if (operation == LabelMoveOperation.class) {
			return wallEditable instanceof ILabeled;
		}
		
		if (operation == PointMoveOperation.class) {
			return wallEditable instanceof IPointable;
		}
		
		if (operation == CurvePointMoveOperation.class) {
			return wallEditable instanceof IPointable;
		}
		
		if (operation == ConnectionOperation.class) {
			return wallEditable instanceof Connectable;
		}

		return false;
	}
	
	/**
	 * Recreates handles when control points or the number of points change.
	 */
	protected void updateHandles() {
		
		// Old handles must leave the layer before the list is cleared. Otherwise they would stay
		// painted with no reference left to remove them.
		for (AbstractHandle h : handles) {
			getViewer().getHandleLayer().remove(h);
		}
		
		handles.clear();
		createHandles();
		
		// New handles get the current zoom so that they match the viewer's scale.
		double zoom = getViewer().getZoomManager().getZoom();
		
		for (AbstractHandle h : handles) {
			
			h.setScale(zoom);
			getViewer().getHandleLayer().add(h);
		}
		
		// Both layers are repainted so that the removed handles disappear from view.
		getViewer().getHandleLayer().repaint();
		getViewer().getFeedbackLayer().repaint();
	}

	@Override
	public IEditor createEditor() {
		// A new editor is built over the same model and editable objects.
		return new WallEditor<>(wallElement, wallEditable);
	}
}
