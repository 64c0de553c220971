/*
 * Edits a group as one unit: on activation it clones every nested child into a satellite editable,
 * measures the combined figure bounds into an internal frame, and shows a dashed frame feedback
 * plus resize, rotate, center and label handles. Resize acts on that frame instead of on a model,
 * and GroupResizeOperation then maps every satellite from its original geometry into the resized
 * frame along the group's rotated axes. Other supported operations are built reflectively around
 * the group's editable. During the session a PropertyChangeCommand records changes to the
 * editable's model, and createCommand packages them with the satellites' changes into an
 * EditCommand. activate creates the handles, the feedback, the command and the listeners, and
 * deactivate detaches them again.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.EditableLabel;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.editable.presentation.EditableGroup;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.feedbacks.LabelFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.LabelFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.CenterHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RotateHandle;
import com.miremex.graphicaleditor.handles.resize.CompoundResizeHandle;
import com.miremex.graphicaleditor.layers.GridLayer;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LabelMoveOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.operations.RotateOperation;
import com.miremex.graphicaleditor.operations.resize.ResizeOperation;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.util.CloneSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import org.eclipse.swt.graphics.Color;

/**
 * Fields such as feedback, groupState and propertyCommand are set only by activate, so code that
 * dereferences them relies on activate having run first.
 */
public class GroupEditor extends AbstractEditor {
    /**
     * The group in the document model; modelListener watches it, and the finished command is
     * retargeted to it.
     */
    protected Group group;
    /**
     * Editable whose model is the working copy that operations change; the rotate, center and
     * label handles and reflectively built operations act on it.
     */
    protected EditableGroup editableGroup;

	/**
	 * Only stores the pair; nothing is cloned, measured or registered until activate.
	 */
	GroupEditor(Group group, EditableGroup editableGroup) {
		this.group = group;
		this.editableGroup = editableGroup;
	}
	
	/**
	 * Walks the group's graphical children depth first and registers, for each original child, an
	 * editable whose model is a clone; the map key stays the original so later code can find its
	 * figure and read its untouched values. A child already in the map is skipped, so it is cloned
	 * once even if met twice.
	 */
	private void collectSatellites(Group group) {
		
		// The double cast only retypes the collection; no element is converted.
		Collection<OMAbstractModelElement> children = (Collection<OMAbstractModelElement>) (Collection) group.getGraphicalChildren();
        for (OMAbstractModelElement child : children) {
            if(satellitesToEditables.containsKey(child))
                continue;
			// The factory sees the original so it picks the matching editable kind, then the
			// editable is pointed at the clone, which operations will modify.
			OMAbstractModelElement childClone = CloneSupport.clone(child);
			IEditable childEditable = EditableFactory.createEditable(child);
			childEditable.setModel(childClone);

			// This child is put into the map before the recursion, so its own children find its
			// editable and take the cloned nested group as the parent of their clones.
            satellitesToEditables.put(child, childEditable);
			if (child instanceof Group) {
                collectSatellites((Group)child);
			}

            // Clones are reparented under working copies: a direct child of this group goes under
            // the editable group's model, a child of a nested group under that group's clone,
            // found through the entry made before recursion; with no entry the clone keeps the
            // original nested group as parent.
            if(child instanceof IGroupable) {
                IGroupable childGroupable = (IGroupable)child;
                OMGroup childsGroup = childGroupable.getGroup();
                if(childsGroup == this.group) {
                    childClone.setParent(editableGroup.getModel());
                } else if(childsGroup != null) {
                    IEditable parentEditable = satellitesToEditables.get(childsGroup);

                    childClone.setParent(parentEditable == null ? childsGroup : parentEditable.getModel());
                }
            }

		}
	}

    private PropertyChangeCommand propertyCommand;
    @Override
    public void activate() {
        Map<OMAbstractModelElement, IEditable> satellitesMap = new HashMap<OMAbstractModelElement, IEditable>(1, 1);
        satellitesMap.put(group, editableGroup);
        // Starts from an empty satellite map, so editables from an earlier activation are not
        // kept.
        setSatellites(new HashMap<OMAbstractModelElement, IEditable>());

        collectSatellites(group);

        // Resize is offered if any satellite's original has both X and Y non-zero, or any
        // satellite editable other than an EditableGroup is IResizable. Example: a single child at
        // (0, 25) whose editable is not resizable leaves it false, so no resize handles are made.
        resizeSupported = false;
        for(Map.Entry<OMAbstractModelElement, IEditable> entry : satellitesToEditables.entrySet()) {
            if(entry.getKey() instanceof OMAbstractGraphicalElement) {
                OMAbstractGraphicalElement abstractGraphicalElement = (OMAbstractGraphicalElement) entry.getKey();
                if (abstractGraphicalElement.getX() != 0 && abstractGraphicalElement.getY() != 0) {
                    resizeSupported = true;
                    break;
                }
            }

            if(!(entry.getValue() instanceof EditableGroup) && entry.getValue() instanceof IResizable) {
                resizeSupported = true;
                break;
            }
        }

        // The group's label gets its own cloned editable tied to the editable group, keyed by the
        // original label, so it is handled as a satellite; GroupEditable still skips label figures
        // when measuring.
        Label groupLabel = group.getLabel();
        if (groupLabel != null) {
            IEditable groupLabelEditable = new EditableLabel(CloneSupport.clone(groupLabel), editableGroup);
            satellitesToEditables.put(groupLabel, groupLabelEditable);
        }
        // From here on the command records property changes of the editable group's model;
        // createCommand hands them over later.
        propertyCommand = new PropertyChangeCommand(getViewer().getContainerElement(), (OMAbstractModelElement) editableGroup.getModel());
        propertyCommand.startListen();
        // modelListener keeps the editable in step with outside changes to the real group.
        group.addPropertyChangeListener(modelListener);

        // Built only after every satellite, nested groups and label included, is in the map,
        // because its constructor measures their figures.
        groupState = new GroupEditable();

        // initialized is true only when at least one visible non-label satellite figure was
        // measured; otherwise there is no frame and the factory's feedback for the editable group
        // is used.
        if(groupState.initialized) {
            feedback = new GroupFeedback();
        } else {
            feedback = (AbstractFeedback) FeedbackFactory.createFeedback(editableGroup);
        }

        if(feedback != null) {
            getViewer().getFeedbackLayer().add(feedback);
        }

        // Nested group entries were needed for reparenting clones and for measuring, and are
        // removed through the iterator so the map can change during the loop; only the remaining
        // satellites get listeners below.
        for (Iterator<Map.Entry<OMAbstractModelElement, IEditable>> iterator =
                satellitesToEditables.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<OMAbstractModelElement, IEditable> entry = iterator.next();
            if(entry.getKey() instanceof Group) {
                iterator.remove();
            }
        }

        // CompoundResizeHandle is built on groupState, so handles come after it.
        createHandles();
        for (AbstractHandle handle : handles) {
            getViewer().getHandleLayer().add(handle);
        }
        ((OMAbstractGraphicalElement) editableGroup.getModel()).addPropertyChangeListener(updateListener);

        // Each satellite model is a clone, so updateListener repaints whenever an operation
        // changes one.
        Collection<IEditable> satellites = getSatellites().values();
        for(IEditable satellite: satellites) {
            ModelUtilities.addPropertyChangeListener(satellite.getModel(), updateListener);
        }

        // The event argument is never read, so null paints the first frame and sets
        // lastUpdatedArea; this call reads feedback's bounds.
        updateListener.propertyChange(null);

        getViewer().getZoomManager().addZoomListener(zoomListener);
        // Applies the current zoom at once, since the listener fires only on later changes; for
        // GroupFeedback this also loads the grid spacing that widens its frame.
        zoomListener.zoomChanged(getViewer().getZoomManager().getZoom());

        // The superclass is activated after all layers and listeners exist; the repaints then show
        // the new feedback and handles.
        super.activate();
        getViewer().getFeedbackLayer().repaint();
        getViewer().getHandleLayer().repaint();
    }

    @Override
    public void deactivate() {
        // An editor that is not active is left alone, so a second call changes nothing.
        if(isActivated()) {
            group.removePropertyChangeListener(modelListener);
            // Dropping the command makes createCommand return null from now on.
            propertyCommand.stopListen();
            propertyCommand = null;

            ((OMAbstractGraphicalElement) editableGroup.getModel()).removePropertyChangeListener(updateListener);
            for (IEditable satellite : getSatellites().values()) {
                ModelUtilities.removePropertyChangeListener(satellite.getModel(), updateListener);
            }

            if (feedback != null) {
                getViewer().getFeedbackLayer().remove(feedback);
            }
            feedback = null;

            for (AbstractHandle handle : handles) {
                getViewer().getHandleLayer().remove(handle);
            }
            // Clearing leaves an empty list for a later activation.
            handles.clear();

            getViewer().getZoomManager().removeZoomListener(zoomListener);

            super.deactivate();
            getViewer().getFeedbackLayer().repaint();
            getViewer().getHandleLayer().repaint();
        }
    }

    /** Updates the type of operation that is currently performed on the edited element. */
    @Override
    public void updateFeedbackOperation(Class<? extends IOperation> operationClass, boolean operationIsInvalid)
    {
    	// Each satellite feedback gets the operation class, with the flag set to true only for
    	// LabelFeedback instances.
    	if(satellitesToFeedbacks!= null && satellitesToFeedbacks.size() > 0) {
    		for(OMAbstractModelElement satellite : satellitesToFeedbacks.keySet()) {
    			IFeedback satelliteFeedback = satellitesToFeedbacks.get(satellite);
    			boolean labelOperationType = false;
    			if(satelliteFeedback instanceof LabelFeedback) {
    				labelOperationType = true;
    			}
        		satelliteFeedback.setOperationClass(operationClass, labelOperationType);
        	}
    	}

        // Only the group's own feedback is told whether the operation is invalid.
        if(feedback != null) {
            feedback.setOperationClass(operationClass,false);
            feedback.setOperationIsWrong(operationIsInvalid);
        }

        // Handles are hidden while a MoveOperation or any subclass runs and shown again when the
        // class is null; every other operation keeps them visible, marked wrong when invalid.
        boolean visible = operationClass == null || !MoveOperation.class.isAssignableFrom(operationClass);
        for (AbstractHandle handle : handles) {
            handle.setVisible(visible);
            handle.setWrong(operationIsInvalid);
        }
    }

    /** Performs command creation. */
    @Override
    public EditCommand createCommand() {
        // A null command means the editor is not active, so there is nothing to return.
        if(propertyCommand == null)
            return null;

        OMAbstractContainerElement parent = getViewer().getContainerElement();

        // The recorded command is finished and returned, and a fresh one takes over the editable
        // group's model so later edits in the same session are still recorded; it starts listening
        // only if the old one still was.
        PropertyChangeCommand prevCommand = propertyCommand;
        propertyCommand = new PropertyChangeCommand(parent, (OMAbstractModelElement) editableGroup.getModel());
        if(prevCommand.isListening()) {
            prevCommand.stopListen();
            propertyCommand.startListen();        
        }
        // The finished command is retargeted from the editable's working model to the real group.
        prevCommand.setElement(group);

        // Joins the group's property changes with the satellites' changes built by the superclass.
        return new EditCommand(parent, prevCommand, super.createSatelletesCommand(null));
    }
    
    /**
     * No adapter is offered for any class.
     */
    public Object getAdapter(Class adapterClass) {
		return null;
	}

    @Override
    public <T extends IOperation> T createOperation(Class<T> operationKind) {
        // This check comes before supportsOperation, so a resize operation on groupState is built
        // even when resizeSupported is false.
        if(operationKind == ResizeOperation.class) {
            return (T) new GroupResizeOperation();
        }

        IOperation operation = null;
        // Other supported kinds are built through their public constructor taking an IEditable,
        // given the editable group; a reflective failure is printed and null returned, as for an
        // unsupported kind.
        if(supportsOperation(operationKind)) {
            try {
                operation = operationKind.getConstructor(IEditable.class).newInstance(editableGroup);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return (T) operation;
    }

    @Override
    public boolean supportsOperation(Class<? extends IOperation> kind) {
        // Move, resize, rotate and label move match by exact class, so their subclasses are
        // refused; clone kinds match with isAssignableFrom, so any CloneOperation subclass
        // qualifies unless the group fails the GIS check.
        if(kind == MoveOperation.class){
            return true;
        } else if(CloneOperation.class.isAssignableFrom(kind)) {
        	if(ModelUtilities.checkGisElement(group, false)) {
        		// GIS elements are not cloned
        		return false;
        	}
            return true;
        } else if(kind == ResizeOperation.class) {
            return resizeSupported;
        } else if(kind == RotateOperation.class) {
            return true;
        } else if(kind == LabelMoveOperation.class) {
            return true;
        }
        return false;
    }

    // ---- Handles ----

    protected List<AbstractHandle> handles = new ArrayList<AbstractHandle>();

    /**
     * Rebuilds the list in a fixed order: eight compound resize handles on groupState, then
     * rotate, center and label handles on the editable group.
     */
    protected void createHandles(){
        handles.clear();

        // Resize handles need both resize support and at least one graphical child; each gets its
        // own code.
        if(supportsOperation(ResizeOperation.class) && group.getGraphicalChildren().size() > 0) {
            handles.add(new CompoundResizeHandle(groupState, 13));
            handles.add(new CompoundResizeHandle(groupState, 15));
            handles.add(new CompoundResizeHandle(groupState, 5));
            handles.add(new CompoundResizeHandle(groupState, 7));
            handles.add(new CompoundResizeHandle(groupState, 1));
            handles.add(new CompoundResizeHandle(groupState, 12));
            handles.add(new CompoundResizeHandle(groupState, 4));
            handles.add(new CompoundResizeHandle(groupState, 3));
        }
        
        if(supportsOperation(RotateOperation.class)){
            handles.add(new RotateHandle(editableGroup));
        }
        
        // The center handle appears only for an ICenterable editable group whose center delta is
        // zero on both axes.
        if(supportsOperation(MoveOperation.class) && editableGroup instanceof ICenterable) {
            double[] centerDelta = editableGroup.getCenterDelta();
            if (centerDelta[0] == 0 && centerDelta[1] == 0) {
                handles.add(new CenterHandle(editableGroup));
            }
        }
        
        if(supportsOperation(LabelMoveOperation.class)) {
            handles.add(new LabelHandle(editableGroup));
        }
    }
    
    /**
     * Replaces the handles on the layer; new ones are scaled here because zoomListener scales
     * handles only when the zoom changes.
     */
    protected void recreateHandles() {
        for (AbstractHandle handle : handles) {
        	getViewer().getHandleLayer().remove(handle);
        }
        handles.clear();
    	createHandles();
        double zoom = getViewer().getZoomManager().getZoom();
        for (AbstractHandle handle : handles) {
        	handle.setScale(zoom);
            getViewer().getHandleLayer().add(handle);
        }
    }

    // ---- Listeners ----

    protected PropertyChangeListener modelListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // Deprecated names and events after deactivation are ignored; only events whose source
            // is the real group are copied onto the editable.
            if(PropertyChangeCommand.isDepricatedProperty(event.getPropertyName()))
                return;
            
            if(!isActivated())
                return;
            
            if(event.getSource() == group){
                // Update editable on model changes
                try {
                    ModelUtilities.setPropertyValue(editableGroup.getModel(), event.getPropertyName(), event.getNewValue());
                } catch (ClassCastException e) {
                    System.err.println(new StringBuilder().append("GenericEditor$modelListener.propertyChange() Cannot set property ").
                            append(event.getPropertyName()).append(" with value of type ").
                            append(event.getNewValue().getClass().getName()).toString());
                }

                // Resets the property so it won't be added to the command
                propertyCommand.removeProperty(event.getPropertyName());
            }
        }
    };

    protected AbstractFeedback feedback;

    /**
     * Area painted by the previous update; it is repainted first so the old frame and handles are
     * erased before the new area is painted.
     */
    protected Rectangle lastUpdatedArea = new Rectangle();

    /**
     * Frame of the whole group measured in activate; resize handles, the feedback and
     * GroupResizeOperation read and change it.
     */
    private GroupEditable groupState;
    /**
     * Repaints the area of the feedback, the satellites and the handles.
     */
    protected PropertyChangeListener updateListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // update the feedback and handles
            getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
            // A copy is needed because union changes the rectangle in place, and
            // GroupFeedback.getBounds returns its own bounds object.
            lastUpdatedArea = feedback.getBounds().getCopy();

            // A null satellites area is left out; handle bounds are always added.
            Rectangle satellitesRect = getSatellitesArea();
            if(satellitesRect != null)
                lastUpdatedArea.union(satellitesRect);

            for (AbstractHandle handle : handles) {
                lastUpdatedArea.union(handle.getBounds());
            }
            getViewer().getFeedbackLayer().repaint(lastUpdatedArea);
        }
    };

    private ZoomListener zoomListener = new ZoomListener() {
        @Override
        public void zoomChanged(double newZoomLevel) {
            // activate sets feedback before registering this listener, and the scale reaches the
            // feedback and every handle.
            feedback.setScale(newZoomLevel);
            for (AbstractHandle handle : handles) {
                handle.setScale(newZoomLevel);
            }
        }
    };

    /**
     * supportsOperation returns this for ResizeOperation, and createHandles relies on that to
     * decide on resize handles.
     */
    private boolean resizeSupported;

    private GroupFeedback groupFeedback;

    /**
     * Editable for the group's overall frame that owns no model element: position and rotation are
     * read from the editable group, while width, height and center delta are its own and are
     * changed by resize. Each setter triggers updateListener so the feedback repaints.
     */
    private final class GroupEditable implements IEditable, IPositionable, IResizable, IRotatable {
        private double width;
        private double height;
        /**
         * Baseline set by saveState in the constructor; GroupResizeOperation.update divides the
         * current size by it to get scale factors.
         */
        private double savedWidth;
        private double savedHeight;
        /**
         * Written only by setRotation and read directly by GroupResizeOperation.setHandle;
         * getRotation instead reports the editable group's rotation.
         */
        private float rotation;
        private float savedRotation;

        boolean initialized = false;

        /**
         * Union of the measured satellite figure bounds, or null if none was measured.
         */
        Rectangle bounds = null;

        /**
         * Offset of the frame's center from the group's position; GroupFeedback scales it by zoom
         * and draws the frame around it after rotating.
         */
        double[] centerDelta = new double[]{0d, 0d};

        /**
         * Measures with the working group's rotation set to zero so figures lay out unrotated, and
         * restores the rotation at the end.
         */
        public GroupEditable() {
            float nullRotationGroupRotation = editableGroup.getModel().getRotation();
            editableGroup.getModel().setRotation(0f);
            for(Map.Entry<OMAbstractModelElement, IEditable> entry: satellitesToEditables.entrySet()) {
                OMAbstractModelElement satellite = entry.getKey();
                IEditable satelliteEditable = entry.getValue();
                Figure satelliteFigure = getViewer().getFigureManager().getFigureByModelElement(satellite);

                if(satelliteFigure != null && satelliteFigure.isVisible()) {
                    if (!(satelliteFigure instanceof LabelFigure)) {
                        OMAbstractModelElement satelliteEditableModel = satelliteEditable.getModel();
                        // Each figure is briefly laid out from its original model placed under the
                        // working parent, then parent, editable model and figure are restored, so
                        // only the measured bounds remain.
                        satelliteEditable.setModel(satellite);

                        OMAbstractModelElement oldParent = satellite.getParent();
                        if (oldParent == group) {
                            satellite.setParent(editableGroup.getModel());
                        } else if(satellitesToEditables.containsKey(oldParent)) {
                            satellite.setParent(satellitesToEditables.get(oldParent).getModel());
                        } else {
                            // A parent that is neither the group nor a registered satellite is
                            // left as it is and only reported on standard output.
                            System.out.println("Something going wrong...");
                        }

                        ((AbstractFigure) satelliteFigure).update();

                        if (bounds == null) {
                            bounds = new PrecisionRectangle(satelliteFigure.getBounds());
                        } else {
                            bounds.union(satelliteFigure.getBounds());
                        }

                        entry.getKey().setParent(oldParent);
                        satelliteEditable.setModel(satelliteEditableModel);
                        ((AbstractFigure) satelliteFigure).update();
                    }
                }
            }
            editableGroup.getModel().setRotation(nullRotationGroupRotation);

            if(bounds != null) {
                // The frame is one unit smaller than the union on each axis: a 101 by 51 union
                // gives a 100 by 50 frame.
                width = bounds.width - 1;
                height = bounds.height - 1;

                saveState();
                initialized = true;

                // Example: union at x 10, frame width 100 and group X 40 give 10 + 100 / 2 - 40 =
                // 20.
                centerDelta[0] = bounds.x + width / 2 - editableGroup.getX();
                centerDelta[1] = bounds.y + height / 2 - editableGroup.getY();
            }
        }

        public void saveState() {
            savedWidth = width;
            savedHeight = height;
            savedRotation = rotation;
        }

        /**
         * Returns no model and accepts none; this editable only describes geometry.
         */
        @Override
        public OMAbstractModelElement getModel() {
            return null;
        }

        @Override
        public void setModel(OMAbstractModelElement model) {
        }

        @Override
        public Set getAffectedProperties() {
            return null;
        }

        public PrecisionPoint getPrecisePosition() {
            return new PrecisionPoint(getX(), getY());
        }

        @Override
        public double getX() {
            return editableGroup.getX();
        }

        @Override
        public double getY() {
            return editableGroup.getY();
        }

        @Override
        public void setPosition(double x, double y) {
            setX(x);
            setY(y);
        }

        @Override
        public void setPosition(Point point) {
            setX(point.x);
            setY(point.y);
        }

        /**
         * The value is ignored: position always follows the editable group, and the call only
         * triggers a repaint.
         */
        @Override
        public void setX(double x) {
            notifyChanged();
        }

        @Override
        public void setY(double y) {
            notifyChanged();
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
            notifyChanged();
        }

        @Override
        public void setSize(Dimension dimension) {
            // Dimension's width and height fields are ints, so a fractional size is lost on this
            // path.
            setSize(dimension.width, dimension.height);
        }

        @Override
        public void setSize(double width, double height) {
            setWidth(width);
            setHeight(height);
        }

        @Override
        public void setWidth(double width) {
            this.width = width;
            notifyChanged();
        }

        @Override
        public double[] getCenterDelta() {
            return centerDelta;
        }

        @Override
        public float getRotation() {
            return editableGroup.getRotation();
        }

        @Override
        public void setRotation(float rotation) {
            this.rotation = rotation;
            notifyChanged();
        }

        /**
         * Repaints through updateListener; its event argument is never read.
         */
        private void notifyChanged() {
            updateListener.propertyChange(null);
        }

        @Override
        public Point getPosition() {
            return getPrecisePosition();
        }
    }

    /**
     * Draws the group frame, widened by one grid spacing on every side and rotated with the group.
     * getBounds computes the offsets and half sizes that paintFigure uses, so it must run before
     * painting.
     */
    private class GroupFeedback extends AbstractFeedback {
        public GroupFeedback() {        
        }

    	@Override
        public void setScale(double scale) {
    		super.setScale(scale);
            // The grid spacing is reloaded from the layer named "Grid Layer" on every scale
            // change; getBounds adds it to the frame.
            gridSpacing = ((GridLayer)getViewer().getLayer("Grid Layer")).getSpacing();
    	}

        private final int[] dashPattern = new int[]{2, 4};
        private final Color whiteColor = ColorConstants.white;

        private int offsetX;
        private int offsetY;
        private int halfWidth;
        private int halfHeight;

        private int gridSpacing;
       
        @Override
        protected void paintFigure(Graphics graphics)
        {
            if (groupState == null) {
                return;
            }
            
            // Antialiasing is only switched on for rotated frames, whose edges are not axis
            // aligned.
            graphics.setAntialias(groupState.getRotation() == 0 ? SWT.OFF : SWT.ON);

            // Origin moves to the group's scaled position and axes turn by the rotation, so the
            // frame is an axis-aligned rectangle around the scaled center delta.
            graphics.translate(offsetX, offsetY);
            graphics.rotate(groupState.getRotation());

            int centerDeltaX = (int)(groupState.getCenterDelta()[0] * scale);
            int centerDeltaY = (int)(groupState.getCenterDelta()[1] * scale);

            // The first pass uses the current foreground color; the second draws white dashes of 2
            // on, 4 off over it, giving an outline of alternating colors.
            graphics.drawRectangle(-halfWidth + centerDeltaX, -halfHeight + centerDeltaY, 2 * halfWidth, 2 * halfHeight);

            graphics.setLineStyle(Graphics.LINE_CUSTOM);
            graphics.setLineDash(dashPattern);
            graphics.setForegroundColor(whiteColor);
            graphics.drawRectangle(-halfWidth + centerDeltaX, -halfHeight + centerDeltaY, 2 * halfWidth, 2 * halfHeight);

            graphics.restoreState();
       }

        /**
         * Returns bounds of the feedback figure. The bounds take into account zoom level of viewer.
         * @return bounds of the feedback figure
         */
        @Override
        public Rectangle getBounds()
        {
            if (groupState == null) {
                return bounds;
            }

            offsetX = (int)(groupState.getX() * scale);
            offsetY = (int)(groupState.getY() * scale);

            // Example at zoom 1: a 100 by 50 frame with grid spacing 10 gives halfWidth (100 + 20)
            // / 2 = 60 and halfHeight 35.
            halfWidth = (int)((groupState.getWidth() + 2 * gridSpacing) * scale / 2);
            halfHeight = (int)((groupState.getHeight() + 2 * gridSpacing) * scale / 2);

            final double centerX = (groupState.getCenterDelta()[0] * scale);
            final double centerY = (groupState.getCenterDelta()[1] * scale);
            // Four corners and the center are rotated about the origin so the box covers the
            // rotated frame; the center, at indices 8 and 9, is where the box is placed.
            double[] innerPoints = new double[]{
                    centerX - halfWidth, centerY - halfHeight,
                    centerX + halfWidth, centerY - halfHeight,
                    centerX - halfWidth, centerY + halfHeight,
                    centerX + halfWidth, centerY + halfHeight,
                    centerX, centerY
            };
            Utilities.rotatePoints(innerPoints, groupState.getRotation(), 0, 0);

            Utilities.findBoundsOfPoints(preciseBounds, innerPoints);

            // Adds 20 to each dimension, which is 10 per side because the box is centred below.
            preciseBounds.setPreciseWidth(preciseBounds.preciseWidth() + 20.0);
            preciseBounds.setPreciseHeight(preciseBounds.preciseHeight() + 20.0);

            // Centres the box on the rotated center, shifted by the scaled position. Example: no
            // rotation, zero center delta, position (200, 100) and a 140 by 90 box give x = 200 -
            // 70 = 130 and y = 100 - 45 = 55.
            preciseBounds.setPreciseX(offsetX + innerPoints[8] - preciseBounds.preciseWidth() / 2.0);
            preciseBounds.setPreciseY(offsetY + innerPoints[9] - preciseBounds.preciseHeight() / 2.0);

            bounds.setBounds(preciseBounds);
            return bounds;
        }
    }

    /**
     * Resizes groupState instead of a model: updateEditable derives the new frame size and center
     * delta from the pointer, and update maps every satellite from its original geometry into the
     * new frame.
     */
    private class GroupResizeOperation extends ResizeOperation {
        public GroupResizeOperation() {
            super(groupState, UiStrings.resizeOperationName);
        }

        @Override
        public void setHandle(AbstractHandle handle) {
            super.setHandle(handle);

            // Bit 1 of type enables the horizontal axis and bit 2 picks its sign; bits 4 and 8 do
            // the same vertically. Example: bits 1 and 2 with width 100 give points[0] = 100, bit
            // 1 alone gives -100; the result is then turned by the stored rotation.
            if ((type & 1) != 0) {
                points[0] = groupState.width * ((type & 2) > 0 ? 1 : -1);
            }
            if ((type & 4) != 0) {
                points[1] = groupState.height * ((type & 8) > 0 ? 1 : -1);
            }
            Utilities.rotatePoints(points, groupState.rotation, 0, 0);
        }

        @Override
        protected void updateEditable() {
            setModifiers(ALT | SHIFT);

            // Resetting to the initial center computes each drag step from the start state, and an
            // early return below leaves it there.
            groupState.getCenterDelta()[0] = initialCenter[0];
            groupState.getCenterDelta()[1] = initialCenter[1];

            // The pointer is unscaled by the handle's zoom, snapped and made relative to
            // basePoint, then turned by minus the rotation into the frame's own axes.
            points[0] = getSnapManager().getSnapped(Utilities.getScaled(getLocation().x, (1 / getHandle().getScale()))
            ) - basePoint.x;
            points[1] = getSnapManager().getSnapped(Utilities.getScaled(getLocation().y, (1 / getHandle().getScale()))
            ) - basePoint.y;

            if(groupState instanceof IRotatable) {
                Utilities.rotatePoints(points, -((IRotatable) groupState).getRotation(), 0, 0);
            }

            // Calculates deltaX and deltaY.
            // If alt key pressed, then elementSize += 2 * delta
            int deltaX;
            // With ALT the size changes symmetrically about the center. Example: bit 2 set,
            // points[0] = 60 and initial width 100 give |(-1) * 2 * 60 - 100| = 220; without ALT
            // it is |points[0]|, so -80 gives 80. An axis without its bit keeps the initial size.
            int elementWidth = initialSize.width;
            if (isModifier(ALT)) {
                deltaX = ((type & 2) > 0 ? -1 : 1);
                if ((type & 1) != 0) {
                    elementWidth = (int)Math.abs(deltaX * 2d * points[0] - initialSize.width);
                }
            } else {
                if ((type & 1) != 0) {
                    elementWidth = (int) Math.abs(points[0]);
                }
            }

            int deltaY;
            int elementHeight = initialSize.height;
            if (isModifier(ALT)) {
                deltaY = ((type & 8) > 0 ? -1 : 1);
                if ((type & 4) != 0) {
                    elementHeight = (int)Math.abs(deltaY * 2d * points[1] - initialSize.height);
                }
            } else {
                if ((type & 4) != 0) {
                    elementHeight = (int) Math.abs(points[1]);
                }
            }

            // If shift key pressed, keep aspect ratio
            if (isModifier(SHIFT)) {
                // With both axes active, the axis with the smaller ratio to its initial size is
                // raised to match, compared by cross-multiplication. Example: initial 100 by 50,
                // new 120 by 90: 6000 < 9000, so width becomes 90 * 100 / 50 = 180. With one axis
                // active the other follows it; integer division truncates.
                if (((type & 4) != 0) && ((type & 1) != 0)) {
                    if (elementWidth * initialSize.height < elementHeight * initialSize.width) {
                        if (initialSize.height != 0) {
                            elementWidth = elementHeight * initialSize.width / initialSize.height;
                        }
                    } else {
                        if (initialSize.width != 0) {
                            elementHeight = elementWidth * initialSize.height / initialSize.width;
                        }
                    }
                } else if ((type & 1) != 0) {
                    elementHeight = elementWidth * initialSize.height / initialSize.width;
                } else {
                    elementWidth = elementHeight * initialSize.width / initialSize.height;
                }
            }

            // Returning here leaves groupState at its previous size, so this method never sets a
            // size below the grid spacing.
            int gridSpacing = ((GridLayer)getViewer().getLayer("Grid Layer")).getSpacing();
            // Sizes smaller than the grid spacing are ignored
            if ((elementWidth < gridSpacing) || (elementHeight < gridSpacing)) {
                return;
            }

            // Each setter repaints through updateListener.
            groupState.setWidth(elementWidth);
            groupState.setHeight(elementHeight);

            double factorX = 0;

            if(!isModifier(ALT) && ((type & 1) != 0 || (type & 4) == 0)) {
                factorX = (type & 2) > 0 ? -1 : 1;
            }
            if((type & 1) > 0 && points[0] * factorX> 0) {
            }

            // The center delta scales with the frame. Example: initial delta 20 and width going
            // from 100 to 150 give 20 * 150 / 100 = 30; a zero initial width gives 0.
            double translateX = (initialSize.width == 0) ? 0
                    : (initialCenter[0] * elementWidth / initialSize.width);

            points[0] = translateX;

            double factorY = 0;

            if(!isModifier(ALT) && ((type & 1) == 0 || (type & 4) != 0)) {
                factorY = (type & 8) > 0 ? -1 : 1;
            }
            if((type & 4) > 0 && points[1] * factorY > 0) {
            }

            double translateY = (initialSize.height == 0) ? 0
                    : (initialCenter[1] * elementHeight / initialSize.height);

            points[1] = translateY;

            // The scaled delta is turned back into viewer axes and floored to whole units before
            // it is stored.
            if(groupState instanceof IRotatable) {
                Utilities.rotatePoints(points, ((IRotatable) groupState).getRotation(), 0, 0);
            }

            groupState.getCenterDelta()[0] = (int) Math.floor(points[0]);
            groupState.getCenterDelta()[1] = (int) Math.floor(points[1]);
        }

        @Override
        public void update() {
            // groupState is updated first, since every satellite is recomputed from it.
            updateEditable();

            if(isValidation()) {
            	setValid(true);
            }

            // First pass handles nested groups, second pass the other satellites
            boolean processShapes = false;
            for (int i = 0; i < 2; i++) {
                processShapes = !processShapes;
                for (Map.Entry<OMAbstractModelElement, IEditable> entry : satellitesToEditables.entrySet()) {
                    if (entry.getValue() == groupState) continue;
                    OMAbstractModelElement satellite = entry.getKey();
                    IEditable satelliteEditable = entry.getValue();
                    // Only positionable satellites move; the XOR selects nested groups while
                    // processShapes is true and all others in the second pass.
                    if (!(entry.getValue() instanceof IPositionable) || (satellite instanceof Group) ^ processShapes) {
                        continue;
                    }

                    IPositionable positionableEditable = (IPositionable) entry.getValue();

                    // The editable is briefly pointed at the original to read its position, size,
                    // rotation and points, then switched back to the clone that receives new
                    // values. Reading originals keeps scaling relative to the operation's start
                    // instead of compounding.
                    OMAbstractModelElement satelliteEditableModel = satelliteEditable.getModel();
                    satelliteEditable.setModel(satellite);
                    double itemX = positionableEditable.getX();
                    double itemY = positionableEditable.getY();
                    double itemWidth = 0, itemHeight = 0;
                    if (satelliteEditable instanceof IResizable) {
                        itemWidth = ((IResizable) satelliteEditable).getWidth();
                        itemHeight = ((IResizable) satelliteEditable).getHeight();
                    }
                    float itemRotation = 0;
                    if (satelliteEditable instanceof IRotatable) {
                        itemRotation = ((IRotatable) satelliteEditable).getRotation();
                    }

                    PointList itemPoints = null;
                    if (satelliteEditable instanceof IPointable) {
                        itemPoints = ((IPointable) satelliteEditable).getPoints();
                    }

                    satelliteEditable.setModel(satelliteEditableModel);


                    double groupAngleRad = Math.toRadians(groupState.getRotation());
                    double sinAngle = Math.sin(groupAngleRad);
                    double cosAngle = Math.cos(groupAngleRad);
                    // The offset from the group position is turned by minus the group rotation,
                    // scaled by width / savedWidth and height / savedHeight, turned back and added
                    // again. Example: no rotation, group at (0, 0), saved 100 by 50 now 200 by 50:
                    // an item at (30, 10) moves to (60, 10).
                    double relativeX = (itemX - groupState.getX()) * cosAngle + (itemY - groupState.getY()) * sinAngle;
                    double relativeY = -(itemX - groupState.getX()) * sinAngle + (itemY - groupState.getY()) * cosAngle;
                    double scaleX = groupState.width / groupState.savedWidth;
                    double scaleY = groupState.height / groupState.savedHeight;
                    double scaledX = scaleX * relativeX;
                    double scaledY = scaleY * relativeY;

                    double rotatedScaledX = scaledX * cosAngle - scaledY * sinAngle;
                    double rotatedScaledY = scaledX * sinAngle + scaledY * cosAngle;

                    double newX = groupState.getX() + rotatedScaledX;
                    double newY = groupState.getY() + rotatedScaledY;

                    positionableEditable.setPosition(Utilities.getRounded(newX), Utilities.getRounded(newY));

                    if (satelliteEditable instanceof IPointable) {
                        ((IPointable) satelliteEditable).setPoints(itemPoints.getCopy());

                        // Point 0 keeps its coordinates; each later point is turned into the
                        // item's axes (group rotation plus the item's own for groupable
                        // editables), scaled like the position, turned back and rounded, and the
                        // scaled list then replaces the copy set first.
                        double angle = groupState.rotation;
                        if (satelliteEditable instanceof AbstractGroupableEditable) {
                            angle += ((AbstractGroupableEditable) satelliteEditable).getRotation();
                        }

                        double perpendicularAngleRad = Math.toRadians(angle);
                        double sinPerpendicular = Math.sin(perpendicularAngleRad);
                        double cosPerpendicular = Math.cos(perpendicularAngleRad);

                        PrecisionPoint tempPoint = new PrecisionPoint();

                        for (int j = 1; j < itemPoints.size(); j++) {
                            itemPoints.getPoint(tempPoint, j);
                            double original_x1 = tempPoint.preciseX() * cosPerpendicular + tempPoint.preciseY() * sinPerpendicular;
                            double original_y1 = -tempPoint.preciseX() * sinPerpendicular + tempPoint.preciseY() * cosPerpendicular;

                            double scaled_x1 = original_x1 * groupState.width / groupState.savedWidth;
                            double scaled_y1 = original_y1 * groupState.height / groupState.savedHeight;

                            tempPoint.setPreciseLocation(scaled_x1 * cosPerpendicular - scaled_y1 * sinPerpendicular, scaled_x1 * sinPerpendicular + scaled_y1 * cosPerpendicular);
                            Utilities.round(tempPoint);

                            itemPoints.setPoint(tempPoint, j);
                        }

                        ((IPointable) satelliteEditable).setPoints(itemPoints);
                    } else if (satelliteEditable instanceof IResizable) {
                        double newWidthFactor = 0;
                        double newHeightFactor = 0;

                        // Width and height follow the group's matching axes when the cosine of the
                        // item's rotation relative to the group exceeds Utilities.SQRT2DIV2;
                        // otherwise the axes are swapped. Swapped example: 40 by 10 with scaleX 2
                        // and scaleY 1 becomes 40 by 20.
                        if (Math.abs(Math.cos(Math.toRadians(itemRotation - groupState.getRotation()))) > Utilities.SQRT2DIV2) {
                            newWidthFactor = itemWidth * scaleX;
                            newHeightFactor = itemHeight * scaleY;
                        } else {
                            newWidthFactor = itemWidth * scaleY;
                            newHeightFactor = itemHeight * scaleX;
                        }

                        double newWidth = Utilities.getRounded(newWidthFactor);
                        double newHeight = Utilities.getRounded(newHeightFactor);

                        ((IResizable) satelliteEditable).setSize(newWidth, newHeight);
                    }
                }
            }

            // The superclass update runs once every satellite has its new geometry.
            super.update();
        }
    }
}
