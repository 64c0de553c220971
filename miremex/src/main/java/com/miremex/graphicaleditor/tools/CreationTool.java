/*
 * Creates a model element when the user presses, drags and releases the left mouse button in the
 * graphical viewer. mouseDown records the model-space start point and calls start, which builds
 * the not-yet-created element and its editable and picks a create operation. mouseMove passes each
 * position through update, which draws and repaints the feedback figure. mouseUp calls finish,
 * which runs a CreateCommand and selects the result. Elements whose editable is not positionable
 * are created at once in start, with no drag. Escape, loss of focus or a failed check switches
 * back to the default tool, and holding MOD2 makes both axes of the drag equal in extent.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.PropertyChangeCommand;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.feedbacks.FeedbackFactory;
import com.miremex.graphicaleditor.feedbacks.IFeedback;
import com.miremex.graphicaleditor.operations.CreateOperation;
import com.miremex.graphicaleditor.operations.RectangularCreateOperation;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;

public class CreationTool extends AbstractCreationTool {

  /**
   * Editable wrapper for element, made in start; its type decides how the element is positioned,
   * sized and validated.
   */
  protected IEditable editable;

  /**
   * Preview figure on the feedback layer, created on the first update and removed on deactivation.
   */
  protected IFeedback feedback;

  /**
   * this is just for the tool: not-yet-created element
   */
  protected OMAbstractModelElement element;

  /**
   * Class of the element to create, fixed at construction and passed again to the CreateCommand in
   * finish.
   */
  protected Class<? extends OMAbstractModelElement> elementClass;

  // properties storing tool drag coordinates
  protected PrecisionPoint startLocation = new PrecisionPoint();
  /**
   * Current drag point in model coordinates, snapped in update before it reaches the operation.
   */
  protected PrecisionPoint location = new PrecisionPoint();

  /**
   * Set by a left mouse down and cleared on activate and deactivate; mouseMove and mouseUp act
   * only while it is set.
   */
  boolean dragging = false;

  protected CreateOperation operation;
  /**
   * Records property changes on the preview model during the drag; finish stops it and hands it to
   * the CreateCommand.
   */
  protected PropertyChangeCommand command;

  /**
   * True while MOD2 is held; see mouseMove.
   */
  private boolean constrainAxis;

  /**
   * Optional factory that replaces ElementCreator in start and is also given to the CreateCommand
   * in finish.
   */
  private ElementFactory elementFactory;

  public CreationTool(Class<? extends OMAbstractModelElement> elementClass) {
    this.elementClass = elementClass;
  }

  @Override public void setElementFactory(ElementFactory factory) {
    elementFactory = factory;
  }

  protected void start() {

    getViewer().setSelectionEmpty(false);

    OMAbstractContainerElement parent = getViewer().getContainerElement();

    if( elementFactory != null ) {
      element = elementFactory.create(elementClass, parent);
    } else {
      element = ElementCreator.createElement(elementClass, parent);
    }

    // If the parent refuses this child type, nothing further is built and the tool gives way to
    // the default tool.
    if( !parent.acceptAsChild(element) ) {
      getToolManager().setDefaultTool();
      return;
    }

    editable = EditableFactory.createEditable(element);
    // EditableFactory can yield null for an element it has no editable for; the tool quits in that
    // case.
    if( editable == null ) {
      getToolManager().setDefaultTool();
      return;
    }

    if( editable instanceof IOriginable ) {
      ((IOriginable)editable).getOrigin().setParent(getViewer().getContainerElement()); // for recognize parent location
    }

    // Only positionable elements are drawn by dragging. The start point is snapped first and used
    // as both the current and the start location of the operation.
    if( editable instanceof IPositionable ) {

      command = new PropertyChangeCommand(parent, editable.getModel());
      command.startListen();

      // Resizable editables get a RectangularCreateOperation, and all others a plain
      // CreateOperation.
      if( editable instanceof IResizable ) {
        operation = new RectangularCreateOperation(editable);
      } else {
        operation = new CreateOperation(editable);
      }

      getViewer().getSnapManager().snap(startLocation);
      operation.setLocation(startLocation);
      operation.setStartLocation(startLocation);
      operation.update();

      getViewer().setCursor(MireMexCursors.GE_CROSS);
    } else {
      // Elements that cannot be positioned are created from their class in the viewer's container
      // through executeInStack with the label Create Element, and the tool then ends.
      new CreateCommand(getViewer().getContainerElement(), elementClass)
          .executeInStack("Create Element");
      getToolManager().setDefaultTool();
    }
  }

  protected void update() {
    // The feedback figure is built from the editable on first use and scaled to the current zoom;
    // deactivate resets it to null, so a later creation builds a fresh one.
    if( feedback == null ) {
      feedback = FeedbackFactory.createFeedback(editable);
      getViewer().getLayer("Feedback Layer").add(feedback);

      ((AbstractFeedback)feedback).setScale(getViewer().getZoomManager().getZoom());
    }

    feedback.setOperationIsWrong(!isValid()); // show red if not valid

    // Snapping changes location in place before it is passed to the operation.
    getViewer().getSnapManager().snap(location);
    operation.setLocation(location);
    operation.update();
    getViewer().getLayer("Feedback Layer").repaint();
  }

  protected void finish() {
    // The property-change command stops recording and drops its preview element before it is
    // handed on. The local command declared next shadows the field, so this.command names the
    // recorded changes.
    command.stopListen();
    command.setElement(null);
    CreateCommand command = new CreateCommand(getViewer().getContainerElement(), elementClass, this.command);
    if( elementFactory != null ) {
      command.setElementFactory(elementFactory);
    }
    // An invalid element is never created; the tool just returns to the default tool.
    if( isValid() ) {
      command.executeInStack("Create " + element.getObjectTypeName());
      getViewer().setCursor(MireMexCursors.GE_NORMAL);
      getViewer().setSelectionToElement(command.getCreatedInstance(), false);

      // For a graphical element that shows a non-null label, control passes to a LabelEditTool on
      // the created instance instead of to the default tool.
      if( element instanceof OMAbstractGraphicalElement && ((OMAbstractGraphicalElement)element).isShowLabel() &&
          ((OMAbstractGraphicalElement)element).getLabel() != null ) {
        getToolManager().setActiveTool(new LabelEditTool((OMAbstractGraphicalElement)command.getCreatedInstance(), false));
        getViewer().notifySelectionListeners();
        return;
      }

    }

    getToolManager().setDefaultTool();
    getViewer().notifySelectionListeners();
  }

  /**
   * Editables that are not IValidateable always count as valid; others are validated against a set
   * holding only their own origin.
   */
  @SuppressWarnings("unchecked")
  private boolean isValid() {
    if( editable instanceof IValidateable ) {
      IValidateable validateable = (IValidateable)editable;
      return validateable.validate(Collections.singleton(validateable.getOrigin()));
    }
    return true;
  }

  @Override public void activate(ToolManager manager) {
    super.activate(manager);
    // Resetting here keeps a drag from carrying over from an earlier activation.
    dragging = false;
  }

  @Override public void deactivate() {
    if( feedback != null ) {
      getViewer().getLayer("Feedback Layer").remove(feedback);
      feedback = null;
    }
    dragging = false;
    super.deactivate();
  }

  @Override public boolean mouseDown(MouseEvent me) {
    // Only the left button starts a creation; the press point, converted to model coordinates,
    // becomes startLocation before start runs.
    if( isActivated() && me.button == 1 ) {
      startLocation.setLocation(me.x, me.y);
      translateEventToModel(startLocation);
      start();
      dragging = true;
      return true;
    }
    return super.mouseDown(me);
  }

  @Override public boolean mouseMove(MouseEvent me) {
    // A move counts only while a left-button drag is in progress.
    if( isActivated() && dragging && ( me.stateMask & SWT.BUTTON1 ) != 0 ) {
      location.setLocation(me.x, me.y);
      translateEventToModel(location);
      // With MOD2 held, the shorter offset is stretched to the longer one's length and keeps its
      // own sign. From start (0,0), a cursor at (30,-10) gives l=30, r=10 and sy=-1, so y becomes
      // -30 and the point (30,-30). A zero offset gets sign 0, so with dy=0 the point stays on the
      // horizontal line through the start.
      if( constrainAxis ) {
        double dx = location.preciseX() - startLocation.preciseX();
        double dy = location.preciseY() - startLocation.preciseY();
        double l = Math.abs(dx);
        double r = Math.abs(dy);
        double sx = Math.abs(dx) == 0.0 ? 0 : l / dx;
        double sy = Math.abs(dy) == 0.0 ? 0 : r / dy;
        if( l < r ) {
          location.setPreciseX(startLocation.preciseX() + sx * r);
        } else {
          location.setPreciseY(startLocation.preciseY() + sy * l);
        }
      }
      update();
    }
    return super.mouseMove(me);
  }

  @Override public boolean mouseUp(MouseEvent me) {
    if( isActivated() && dragging && me.button == 1 ) {
      finish();
      return true;
    }
    return super.mouseUp(me);
  }

  @Override public boolean keyDown(KeyEvent ke) {
    // Escape cancels by switching tools, and the key is not passed on.
    if( ke.keyCode == SWT.ESC ) {
      getToolManager().setDefaultTool();
      return true;
    } else if( ke.keyCode == SWT.MOD2 ) {
      constrainAxis = true;
    }
    return super.keyDown(ke);
  }

  /**
   * Losing focus abandons any creation in progress by returning to the default tool.
   */
  @Override public boolean focusLost(FocusEvent fe) {
    getToolManager().setDefaultTool();
    return true;
  }

  @Override public boolean keyUp(KeyEvent ke) {
    if( ke.keyCode == SWT.MOD2 ) {
      constrainAxis = false;
    }
    return super.keyUp(ke);
  }

  @Override public Cursor getCursor() {
    return MireMexCursors.GE_CROSS;
  }
}
