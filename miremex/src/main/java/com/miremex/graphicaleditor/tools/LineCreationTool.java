/*
 * Lets the user draw a line-like model element with the mouse. The first press builds the element,
 * its editable wrapper, a property-change command, a create operation and a preview in start().
 * Later moves and releases pass snapped model coordinates to that operation, and finish() turns
 * the result into an undoable create command or discards it. The fields element, editable,
 * command, operation and feedback are filled together by start(). location, startLocation and
 * lastAddedPoint are shared by all the mouse handlers. IPointableDifference editables end on the
 * first release, while others collect a point on each release and end on a double click or Enter.
 * Right-button drags are passed to a PanningTool.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.ActionUtilities;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.commands.create.AbstractCreateCommand;
import com.miremex.graphicaleditor.editable.Connection;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.ConnectionCreateOperation;
import com.miremex.graphicaleditor.operations.PointableCreateOperation;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.GraphicalEditorStrings;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.util.EclipseGeometry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class LineCreationTool extends AbstractCreationTool {

  protected Class<? extends OMAbstractModelElement> elementClass;
  /**
   * Model element being drawn; for GIS elements this very instance is the one finish() commits.
   */
  protected OMAbstractModelElement element;
  protected IEditable editable;
  protected IFeedback feedback;
  protected PropertyChangeCommand command;
  protected PointableCreateOperation operation;
  /**
   * Current pointer position in model coordinates, already snapped, passed to the operation on
   * each update().
   */
  protected PrecisionPoint location = new PrecisionPoint();
  protected PrecisionPoint startLocation = new PrecisionPoint();
  /**
   * Last point appended to the polyline; a release at this same spot adds no further point.
   */
  protected PrecisionPoint lastAddedPoint = new PrecisionPoint();
  protected ElementFactory factory;
  protected PanningTool panningTool;
  protected Map<String, Object> setupProperties; // properties setted in start()

  public LineCreationTool(Class<? extends OMAbstractModelElement> elementClass) {
    this.elementClass = elementClass;
    // The panning helper hands control back to this tool as its parent.
    panningTool = new PanningTool(this);
  }

  @Override
  public void setElementFactory(ElementFactory factory) {
    this.factory = factory;
  }

  @Override
  public void activate(ToolManager toolManager) { // NO_UCD
    super.activate(toolManager);
    // Global key bindings stay off while drawing; deactivate() turns them back on.
    ActionUtilities.setKeyBindigsEnabled(false);
  }

  @Override
  public void deactivate() { // NO_UCD
    ActionUtilities.setKeyBindigsEnabled(true);
    // Removes any unfinished preview from the feedback layer.
    if (feedback != null) {
      getViewer().getLayer("Feedback Layer").remove(feedback);
      feedback = null;
    }
    super.deactivate();
  }

  /**
   * Returns false and switches to the default tool if the container refuses the element, no map is
   * found for a GIS element, or no editable exists for it.
   */
  protected boolean start() {
    OMAbstractContainerElement C = getViewer().getContainerElement();

    // A factory given through setElementFactory takes precedence over the generic creator.
    if (factory != null) {
      element = factory.create(elementClass, C);
    } else {
      element = ElementCreator.create(elementClass, C);
    }

    if(!C.acceptAsChild(element)) {
      getToolManager().setDefaultTool();
      return false;
    }
    
    getViewer().setSelectionEmpty(false);
    
    // Flows get the midpoint listener until finish() removes it.
    if(element instanceof OMFlow) {
      ModelUtilities.addPropertyChangeListener(element, midpointListener);
    }
    
    // GIS elements need a map under startLocation inside an active object class, and that map
    // becomes their parent.
    if(element instanceof AbstractPointableGIS && C instanceof OMActiveObjectClass) {
      GISMap map = ToolUtilities.findGISMap((OMActiveObjectClass)C, startLocation);
      if(map == null) {
        getToolManager().setDefaultTool();
        return false;
      }
      element.setParent(map);
    }
    
    editable = EditableFactory.createEditable(element);
    if (editable instanceof IOriginable) {
      OMAbstractModelElement origin = ((IOriginable)editable).getOrigin();
      if (origin.getParent() == null) { // origin shouldn't change its position
        origin.setParent(C);
      }
    }
    if (editable == null) {
      getToolManager().setDefaultTool();
      return false;
    }

    // The command listens to the model from here until finish(); setup properties are applied only
    // after listening has started.
    command = new PropertyChangeCommand(C, editable.getModel());
    command.startListen();
    if (setupProperties != null) {
      for (Map.Entry<String, Object> entry : setupProperties.entrySet()) {
        ModelUtilities.setPropertyValue(command.getElement(), entry.getKey(), entry.getValue());
      }
    }
    snap(startLocation);
    ((IPointable)editable).setPoints(new PointList(new int[4]));
    // Connections get their own operation type; any other editable uses the generic pointable one.
    if (editable instanceof Connection) {
      operation = new ConnectionCreateOperation(editable);
    } else {
      operation = new PointableCreateOperation(editable);
    }
    // [for GIS] start location will be set in mosdown
    // it will be set in map coordinates, so we have to convert it
    if(element instanceof OMGISRegion) {
      GISMap map = ((AbstractPointableGIS)element).getGISMap();
      PrecisionPoint startPoint = new PrecisionPoint(startLocation);
      Utilities.convertToRelative(startPoint, map);
      ((IPointable)editable).setPoint(startPoint, 0);
      // Point 0 already holds the press point relative to the map, so startLocation takes the
      // map's position and the operation is told its start is already set.
      startLocation.setPreciseLocation(map.getX(), map.getY());
      operation.setStartLocationSet(true);
    }
    operation.setStartLocation(startLocation);
    operation.setLocation(location);
    operation.update();

    // The preview is scaled to the current zoom here and rescaled later by zoomChanged().
    double zoom = getViewer().getZoomManager().getZoom();
    feedback = FeedbackFactory.createFeedback(editable);
    getViewer().getLayer("Feedback Layer").add(feedback);
    ((AbstractFeedback)feedback).setScale(zoom);
    
    
    feedback.setOperationClass(operation.getClass(), false);
    getViewer().getLayer("Feedback Layer").repaint();
    getViewer().setCursor(getCursor());

    lastAddedPoint.setLocation(location);
    return true;
  }

  /**
   * GIS element classes skip the viewer's snap manager.
   */
  protected void snap(PrecisionPoint p) {
    if (!AbstractPointableGIS.class.isAssignableFrom(elementClass)) {
      getViewer().getSnapManager().snap(p);
    }
  }

  /**
   * Hands the current location to the operation, lets it recompute, then repaints the preview.
   */
  protected void update() {
    operation.setLocation(location);
    operation.update();
    getViewer().getLayer("Feedback Layer").repaint();
  }

  protected void finish() {
    if(element instanceof OMFlow) {
      ModelUtilities.removePropertyChangeListener(element, midpointListener);
    }
    if (editable instanceof INormalizable) {
      ((INormalizable)editable).normalize(null);
    }

    command.stopListen();
    // The command is detached from the drawn element before any create command is built from it.
    command.setElement(null);
    getViewer().setCursor(MireMexCursors.GE_NORMAL);

    // Both checks must pass; otherwise nothing is created and the selection is cleared.
    if (elementAccepted() && isValid()) {
      OMAbstractModelElement result = null;
      if (element instanceof AbstractPointableGIS) {
        // GIS elements are kept as built: the anonymous command returns this very instance and
        // targets the element's parent, the map chosen in start().
        new AbstractCreateCommand(getViewer().getContainerElement(), (IContainer)element.getParent(), EclipseGeometry.newOMPrecisionPoint()) {
          @Override
          protected OMAbstractModelElement createElement() {
            return LineCreationTool.this.element;
          }
        }.executeInStack(GraphicalEditorStrings.commandPrefix + element.getObjectTypeName());
        result = element;
      } else {
        // Other elements are built anew from elementClass, with the recorded command passed along,
        // and the result is the instance the command reports as created.
        CreateCommand createElement = new CreateCommand(getViewer().getContainerElement(), elementClass, command);
        if (factory != null) {
          createElement.setElementFactory(factory);
        }
        createElement.executeInStack(GraphicalEditorStrings.commandPrefix + element.getObjectTypeName());
        result = createElement.getCreatedInstance();
      }

      getViewer().setSelectionToElement(result, true);

      // If the label is shown and this tool is still activated, label editing opens at once;
      // otherwise selection listeners are notified and the default tool returns.
      if (result instanceof OMAbstractGraphicalElement && (((OMAbstractGraphicalElement)result).isShowLabel() && isActivated())) {
        getToolManager().setActiveTool(new LabelEditTool((OMAbstractGraphicalElement)result, false));
      } else {      	
        getViewer().notifySelectionListeners();
        getToolManager().setDefaultTool();
      }
    } else {
      getViewer().setSelectionEmpty(true);
      getToolManager().setDefaultTool();
    }
  }

  /**
   * A two-point editable whose points are equal counts as zero size and is invalid, as is any
   * shape that a validating operation rejects; point lists of other lengths skip the size test.
   */
  protected boolean isValid() {
    boolean zeroSize = false;
    if (editable instanceof IPointable) {
      PointList points = ((IPointable)editable).getPoints();
      if (points.size() == 2) {
        zeroSize = points.getPoint(0).equals(points.getPoint(1));
      }
    }
    boolean isValidated = true;
    if (operation.isValidation() && !operation.isValid()) {
      isValidated = false;
    }
    if (!zeroSize && isValidated) {
      return true;
    }
    return false;
  }

  /**
   * Polygon nodes need at least three points, so a list of 2 is refused; any other element is
   * accepted.
   */
  protected boolean elementAccepted() {
    if (element instanceof PolygonNode) {
      if (((PolygonNode)element).getPointList().size() > 2) {
        return true;
      } else {
        return false;
      }
    } else {
      return true;
    }
  }

  @Override
  public boolean mouseMove(MouseEvent me) {
    // With the context-menu mode on, a right-button drag past the threshold hands control to the
    // panning tool and the move ends here.
    if (CONTEXT_MENU_TYPE) {
      if (panningTool.tryStartPanning(me)) {
        return true;
      }
    }
    if (isActivated() && editable != null) {
      // Screen coordinates become snapped model coordinates before the operation sees them.
      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      snap(location);
      update();
      // Only operations that validate mark the preview as wrong.
      if (operation.isValidation()) {
        ((AbstractFeedback)feedback).setOperationIsWrong(!operation.isValid());
      }
    }
    return super.mouseMove(me);
  }

  @Override
  public boolean mouseDown(MouseEvent me) {
    // The right button never draws; it only records where a pan may start.
    if (me.button == 3) {
      if (CONTEXT_MENU_TYPE) {
        panningTool.rememberPressPoint(me);
      }
    } else if (isActivated()) {
      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      snap(location);
      // The first press fixes the start point and builds the element; later presses only refresh
      // the preview.
      if (editable == null) {
        startLocation.setLocation(location);
        lastAddedPoint.setLocation(startLocation);
        start();
      } else {
        update();
      }
      getViewer().getLayer("Feedback Layer").repaint();
      return true;
    }
    return super.mouseDown(me);
  }

  @Override
  public boolean mouseUp(MouseEvent me) {
    if (isActivated() && editable != null) {
      location.setLocation(me.x, me.y);
      translateEventToModel(location);		
      snap(location);
      
      // These editables end on the first release. A click without a drag gives point 1 fixed
      // coordinates, so points 0 and 1 differ unless point 0 already sits there, and the zero-size
      // test passes.
      if(editable instanceof IPointableDifference) {
        if(location.equals(startLocation)) {    
          ((IPointable)editable).setPoint(80.0, 60.0, 1);
        }
        finish();
      } else {       
        // Each release adds one point unless it lands on the last added point, so a press and
        // release without moving adds nothing.
        if (!location.equals(lastAddedPoint)) {
          operation.addPolylinePoint();
          lastAddedPoint.setLocation(location);
        }
        update();
      }
    }
    return super.mouseUp(me);
  }

  @Override
  public boolean mouseDoubleClick(MouseEvent me) {
    try {
      // An UnsupportedOperationException from an operation that cannot drop the point is ignored,
      // and the shape is committed and finished either way.
      operation.removePolylinePoint(); // remove last added point
      update();
    } catch (UnsupportedOperationException e) {} // catch e.g. point cannot be removed error
    operation.commit();
    finish();
    return true;
  }

  @Override
  public boolean keyDown(KeyEvent e) {
    // Escape abandons drawing by switching to the default tool.
    if (e.character == SWT.ESC) {
      getToolManager().setDefaultTool();
      return true;
    }
    // Delete, Backspace or Ctrl+Z drop the last point. lastAddedPoint is then moved far outside
    // normal positions, so the next release always adds a point.
    if (operation != null && (e.character == SWT.DEL || e.character == SWT.BS || (e.keyCode == 'z' && (e.stateMask & CTRL) != 0))) {
      operation.removePolylinePoint();
      operation.update();
      lastAddedPoint.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
      getViewer().getLayer("Feedback Layer").repaint();
    }
    // Enter finishes the shape once drawing has started.
    if (e.character == SWT.CR && operation != null) {
      finish();
    }
    return super.keyDown(e);
  }

  @Override
  public boolean focusLost(FocusEvent ae) {
    // Losing focus rolls back an operation in progress and leaves drawing.
    if (operation != null) {
      operation.rollback();
    }
    getToolManager().setDefaultTool();    
    return true;
  }

  @Override
  public boolean zoomChanged(double zoom) {
    // Rescales the preview to the new zoom.
    if (feedback != null) {
      ((AbstractFeedback)feedback).setScale(zoom);
      getViewer().getLayer("Feedback Layer").repaint();
    }
    return super.zoomChanged(zoom);
  }

  @Override
  public Cursor getCursor() {
    return MireMexCursors.GE_CROSS;
  }
  
  // keeps the middle point of a three-point flow between its ends
  private PropertyChangeListener midpointListener = new PropertyChangeListener() {
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      if(evt.getSource() == element && "pointlist changed".equals(evt.getPropertyName())) {
        GPointList p = (GPointList)evt.getNewValue();
        // With exactly three points, the middle point becomes the integer mean of the two ends, so
        // ends (10,20) and (31,40) give (20,30).
        if(p.size() == 3) {
          p.setPoint(new GPoint((p.getFirstPoint().getXInt() + p.getLastPoint().getXInt())/2, 
            (p.getFirstPoint().getYInt() + p.getLastPoint().getYInt())/2), 1);
        }
      }      
    }
  };
}
