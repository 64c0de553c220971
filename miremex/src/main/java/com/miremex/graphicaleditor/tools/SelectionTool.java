/*
 * Default editing tool of the graphical editor. It turns mouse and key input into selection
 * changes and hands off to specialised tools for handles, dragging, block selection, panning,
 * label editing and drops. mouseDown resolves the element under the pointer, climbs to the level
 * that should be selected in the current context, and sets a state that says what mouseUp must
 * finish. mouseMove may instead pass control to panning, block selection or dragging, and
 * otherwise updates the cursor and coordinate status. Most selection changes on press are made
 * without notifying listeners, and the matching mouseUp branch sends the notification. mouseUp
 * also records the clicked element that mouseDoubleClick then acts on.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.view.ShowViewAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.presentation3d.Window3DFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.markup.MarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ElementLocator;
import com.miremex.ui.UiStrings;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.ui.PlatformUI;

public class SelectionTool extends AbstractTool implements IDroppableTool {

	/**
	 * Pixel tolerance passed to the figure manager when hit-testing elements.
	 */
	public static final int FIGURE_TOLERANCE = 5;
	final static int HANDLE_TOLERANCE = 3;
	
	/**
	 * Press outcomes kept between mouseDown and mouseUp, or until a drag or panning starts;
	 * mouseUp always resets to STATE_IDLE.
	 */
	private static final int STATE_IDLE 				= 0;
	private static final int STATE_DESELECT_ON_RELEASE 	= 1;
	private static final int STATE_SELECT_ON_RELEASE 	= 2;
	private static final int STATE_PRESSED_SELECTED		= 3;
	private static final int STATE_ADDED				= 4;
	private static final int STATE_BLOCK_SELECTING		= 5;
	private static final int STATE_CONTEXT_MENU			= 6;
	
	private int interactionState = STATE_IDLE; 
	
	private OMAbstractModelElement pressedElement = null;   // processed in mouseUp
	private OMAbstractModelElement clickedElement = null;   // processed in double click

	private PanningTool panningTool;
	private BlockSelectionTool blockSelectionTool;
	private DragTool dragTool;   
	private DropTool dropTool;
	
	private Point mousePoint = new Point();
	/**
	 * mousePoint holds absolute canvas coordinates for handle and port tests, and modelPoint holds
	 * the same event in model coordinates for element lookup. Both are refreshed on mouseDown and
	 * mouseMove and reused by mouseUp and mouseDoubleClick.
	 */
	private PrecisionPoint modelPoint = new PrecisionPoint();
	private Cursor currentCursor;
	
	private IPreferenceStore preferenceStore;

	public SelectionTool() {
		preferenceStore = MireMexPreferences.getPreferenceStore();
		this.panningTool = new PanningTool(this);
		this.blockSelectionTool = new BlockSelectionTool(this);
		this.dragTool = new DragTool();
	}
	
	public void activate(ToolManager manager) {
		super.activate(manager);
		this.getViewer().notifySelectionListeners();
	}

	/**
	 * Returns the topmost handler containing the (x,y) point.
	 * A handle tolerance is used for detecting the selection.
	 */
	public static AbstractHandle findHandle(Point p, FigureCanvasViewer viewer) {
		AbstractHandle res = null;
		List handles = viewer.getHandleLayer().getChildren();
		// Handle children are scanned from last to first, so the topmost handle wins when several
		// overlap within the 3-pixel tolerance.
		for(int i=handles.size()-1; i>=0; i--)
			if(handles.get(i) instanceof AbstractHandle) {
				AbstractHandle h = (AbstractHandle)handles.get(i);
				if(h.isVisible() && h.containsPoint(p.x, p.y, HANDLE_TOLERANCE)) {
					res = h;
					break;
				}
			}
		return res;
	}

	public boolean mouseDown(MouseEvent e) {
		// Focus is taken first so that later key events such as F2 or Escape reach this tool.
		getViewer().getFigureCanvas().setFocus();
		
		mousePoint.setLocation(e.x, e.y);
		modelPoint.setLocation(mousePoint);
		translateEventToAbsolute(mousePoint);
		translateEventToModel(modelPoint);
		
		if (e.button == 1) {
			// Handles win over elements: a left press on a visible handle activates a HandleTool
			// and skips all selection logic.
			AbstractHandle h = findHandle(mousePoint, getViewer());
			if (h != null) {
				getToolManager().setActiveTool(new HandleTool(h, e));
				return true;
			}
		}
		
		// This local shadows the clickedElement field, which is set only in mouseUp and
		// mouseDoubleClick.
		OMAbstractModelElement clickedElement = findElementAt(modelPoint, true);
		if (e.button == 1) {
			// With the single-click port preference on, a left press on a port of an embedded
			// object starts a connection right away; the selection handling below still runs.
			if (clickedElement instanceof OMEmbeddedObject && isProcessPortSingleClick()) {
				OMPort clickedPort = findPortAt((OMEmbeddedObject)clickedElement);
				if (clickedPort != null) {
					DoubleClickWrapper.createConnectionFrom(modelPoint, this.getViewer());
				}
			}
			else if (clickedElement instanceof OMWindow3D ) {
				AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(clickedElement);
				if (figure instanceof Window3DFigure) {
					Window3DFigure window3DFigure = (Window3DFigure) figure;
					// Pressing on the image area of a 3D window opens the 3D preview view.
					if (window3DFigure.isMouseOverImage(modelPoint.x, modelPoint.y)) {
						ShowViewAction
								.showView(
										PlatformUI.getWorkbench().getActiveWorkbenchWindow(), 
										"com.miremex.views.preview3d.Preview3DView", 
										true, false);
					}
				}
			}
		}

		OMAbstractModelElement element = clickedElement;
		// Holding ALT keeps the innermost element found. Otherwise the loop climbs context
		// containers until it reaches the element that belongs to the editor's current context.
		if (!isModifier(e, ALT)) {
			while (element != null) {
				OMAbstractModelElement contextContainer = SelectionHelper.getContextContainer(element);
				
				if (element instanceof AbstractGISMarkup && element.getParent() == null) {
					// no selectable parent of GIS markup element (this is top-level AbstractGISMarkup), just select this top-level AbstractGISMarkup
					contextContainer = getViewer().getContainerElement();
				}
				
				// Keep Lane selected as long as we work with the same lane or child of this lane. If the parent of the
				// element we have clicked is not in the selection, then go to it
				if (element instanceof OMLaneConnector) {
					// If the connector's parent lane is already selected, the selection is cleared
					// and the connector itself is kept. If another selected element shares the
					// same parent lane, the connector is also kept; otherwise the lane is taken
					// instead.
					boolean parentInSelection = getViewer().getSelectedElements().contains(element.getParent());
					if (!parentInSelection) {
						boolean sameLane = false;
						for(OMAbstractModelElement selected : getViewer().getSelectedElements()) {
							if (selected.getParent()==element.getParent()) {
								sameLane=true;
								break;
							}
						}
						
						if (!sameLane) {
							element = element.getParent();
						}
					}
					else {
						getViewer().setSelectionEmpty(false);
					}
				}
				
				// Climbing stops once the context container is the viewer's context container or
				// its container element. It also stops when the context container is an active
				// object class or markup aggregator, or when the element is a Frame or
				// InspectionWindow.
				if (contextContainer == getViewer().getContextContainer() || contextContainer == getViewer().getContainerElement()) {
					break;
				}
				else if (contextContainer instanceof OMActiveObjectClass 
						|| contextContainer instanceof MarkupAggregator  // select the top-level markup element itself
						|| element instanceof Frame 
						|| element instanceof InspectionWindow) {
					break;
				}
				element = contextContainer;
			}
		}
		
		// Special case for locked animation markup elements
		if (element instanceof OMAbstractAnimationLayerElement) {
			OMAbstractAnimationLayerElement animationLayerElement = (OMAbstractAnimationLayerElement) element;
			if (ModelUtilities.isLocked(animationLayerElement)) {
				// go deeper to the innermost element and climb up to the direct child of a container
				element = findElementAt(modelPoint, false);
				
				// The climb ends at the element whose context container is an
				// OMAbstractContainerElement. If the chain runs out first, element ends as null
				// and the press is handled as a press on empty space.
				while (element != null) {
					OMAbstractModelElement contextContainer = SelectionHelper.getContextContainer(element);
					
					if (contextContainer instanceof OMAbstractContainerElement) {
						break;
					}
					else {
						element = contextContainer;
					}
				}
			}
		}
		
		if( e.button == 1 ) {   // left button
			// Drag initialisation happens for every left press, so that mouseMove can compare
			// later positions against the threshold.
			dragTool.initDragging( e );  // init for dragging, if it will be started
			// Shift extends, Ctrl toggles, and a plain press replaces the selection; because Shift
			// is checked first, it wins when both are held.
			if(isModifier(e, SHIFT)) {
				extendSelection(e, element);
			}
			else if(isModifier(e, CTRL)) {
				toggleSelection(e, element);
			}
			else {
				selectOnPress(e, element);
			}
		}
		else if( e.button == 3 ) {   // right button
			if( CONTEXT_MENU_TYPE ) {
				panningTool.rememberPressPoint(e);
			}
			
			// A right press changes the selection only when it lands outside every selected
			// element, so a context menu over an existing selection keeps it.
			if ((SelectionHelper.findSelectedElement(modelPoint, this.getViewer(), this.getViewer().getSelectedElements()) == null) && (element != null)) {
				if(CONTEXT_MENU_TYPE) {
					// selection is set on mouseUp
					pressedElement = element;
					interactionState = STATE_CONTEXT_MENU;
				}
				else
					this.getViewer().setSelectionToElement(element, true);  // select element under cursor
			}
		}
		

		return super.mouseDown(e);
	}

	private void selectOnPress(MouseEvent e,OMAbstractModelElement element) {
		// Pressing on any already selected element defers the decision to mouseUp, which may pick
		// a different element at the same point, or the press may become a drag.
		OMAbstractModelElement selectedElement = SelectionHelper.findSelectedElement(modelPoint, getViewer(), getViewer().getSelectedElements());
		if( selectedElement != null ) {   // pressed on selected element or handle

			// Forced selection notification is fired even on click to an already selected element
			if (getViewer().isForcedSelectionNotification()) {
				getViewer().addElementToSelection(selectedElement, false);
			}
			
			interactionState = STATE_SELECT_ON_RELEASE;
			pressedElement   = selectedElement;
		}
		else {   // pressed on unselected element or empty space			
			if( element != null ) {
				this.getViewer().setSelectionToElement(element, false);   // notification is postponed until mouseUp 
				interactionState = STATE_PRESSED_SELECTED;
				pressedElement   = element;
			}
			else {   // pressed on empty space
				// A press on empty space clears the selection and starts block selection; mouseUp
				// in STATE_BLOCK_SELECTING sends the notification.
				getViewer().setSelectionEmpty(false);
				blockSelectionTool.initSelecting(e);
				interactionState = STATE_BLOCK_SELECTING;
			}
		}
	}
	
	/**
	 * On a Ctrl press, an unselected element is added now, and a selected one is removed only on
	 * release if no drag starts in between. Empty space starts block selection without clearing.
	 */
	private void toggleSelection(MouseEvent e,OMAbstractModelElement element) {
		if( element != null ) {   // pressed on an element
			if( !getViewer().getSelectedElements().contains(element) ) {
				this.getViewer().addElementToSelection(element, false);  // notification is postponed until mouseUp
				interactionState = STATE_ADDED;
			}
			else {   // click: expected to be deselection on mouse up 
				interactionState = STATE_DESELECT_ON_RELEASE;
				pressedElement = element;
			}
		}
		else {   // pressed on empty space
			blockSelectionTool.initSelecting(e);
			interactionState = STATE_BLOCK_SELECTING;
		}
	}

	/**
	 * On a Shift press, an unselected element is added. Pressing on a selected one keeps the
	 * selection and only notifies on release. Empty space starts block selection without clearing.
	 */
	private void extendSelection(MouseEvent e, OMAbstractModelElement element) {
		if( element != null ) {   // pressed on an element
			if(!getViewer().getSelectedElements().contains(element)) {
				this.getViewer().addElementToSelection(element, false);   // notification is postponed until mouseUp
				interactionState = STATE_ADDED;
			}
			else {   // click: expected to be selection on mouse up
				interactionState = STATE_PRESSED_SELECTED;
				pressedElement = element;
			}
		}
		else {   // pressed on empty space
			blockSelectionTool.initSelecting(e);
			interactionState = STATE_BLOCK_SELECTING;
		}
	}
	
	private OMPort findPortAt(OMEmbeddedObject clickedElement) {		
		OMEmbeddedObject embObj = clickedElement;
		// Ports are found only through a resolved class reference; an unresolved one yields null.
		if (embObj.getAocReference().isResolved()) {
			double zoom = getViewer().getZoomManager().getZoom();			
	
			OMActiveObjectClass obj = embObj.getAocReference().getElement();
			if (obj.getPorts().size() > 0 || obj.getAuxVariables().size()>0 || obj.getStockVariables().size()>0) {
				PrecisionRectangle tmpRect = new PrecisionRectangle();
				GPoint templatePivot = ElementLocator.getPivot(obj, null);
				if (templatePivot != null) {
					for(OMPort port : obj.getPorts()) {
						ConnectionHelper.getBoundsOf(tmpRect, port);
						
						// Port bounds are in the class template's coordinates. Shifting by the
						// embedded object position minus the template pivot and then scaling by
						// zoom brings them into absolute coordinates to compare with mousePoint.
						// For example, a 4x4 port at (10,0) with pivot (0,0), object at (100,50)
						// and zoom 2 gives an 8x8 rectangle at (220,100).
						tmpRect.translate(embObj.getX()-templatePivot.x, embObj.getY() - templatePivot.y);
						tmpRect.scale(zoom);
					
						if(tmpRect.contains(mousePoint)) {
							return port;
						}
					}
				}
			}
		}
		
		return null;
	}

	public boolean mouseMove(MouseEvent e) {
		// Precedence is panning, then block selection, then a drag once the pointer passes the
		// threshold after a press on an element. Only if none applies does the hover feedback
		// below run.
		if (CONTEXT_MENU_TYPE) {
			if( panningTool.tryStartPanning( e ) ) {
				interactionState = STATE_IDLE;
				return true;
			}
		}

		if( interactionState == STATE_BLOCK_SELECTING && blockSelectionTool.trySelecting(e) ) {
			interactionState = STATE_IDLE;
			return true;
		}

		if( interactionState == STATE_PRESSED_SELECTED || interactionState == STATE_SELECT_ON_RELEASE ||
			interactionState == STATE_DESELECT_ON_RELEASE || interactionState == STATE_ADDED ) {   
			if( dragTool.exceedsDragThreshold( e ) ) {
				getToolManager().setActiveTool(dragTool);
				return true;
			}
		}
		
		mousePoint.setLocation(e.x, e.y);
		modelPoint.setLocation(mousePoint);
		translateEventToAbsolute(mousePoint);
		translateEventToModel(modelPoint);
		AbstractHandle h = findHandle(mousePoint, getViewer());
		if(h != null) {
			setCursorIfChanged(h.getCursor());
		}
		else {
			// Hover uses the innermost element to pick a cursor: the handle cursor over a port,
			// the hand over a 3D window image, the over cursor on other elements and the normal
			// cursor on empty space.
			OMAbstractModelElement de = findElementAt(modelPoint, false);	
			if (de != null) {
				if ((de instanceof OMEmbeddedObject) && findPortAt((OMEmbeddedObject) de) != null) {
					setCursorIfChanged(MireMexCursors.GE_HANDLE);
				}
				else if ((de instanceof OMWindow3D)) {
					AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(de);
					if (figure instanceof Window3DFigure) {
						Window3DFigure window3DFigure = (Window3DFigure) figure;
						if (window3DFigure.isMouseOverImage(modelPoint.x, modelPoint.y)) {
							setCursorIfChanged(MireMexCursors.HAND);
						}
						else {
							setCursorIfChanged(MireMexCursors.GE_OVER);
						}
					}
				}
				else {
					setCursorIfChanged(MireMexCursors.GE_OVER);
				}
			}
			else {
				setCursorIfChanged(MireMexCursors.GE_NORMAL);
			}
		}
		
		// The pointer position in model coordinates goes to the status line, prefixed with the
		// scale when one is available.
		String coordinatesStatusText = String.format( UiStrings.coordinatesFormat, modelPoint.x, modelPoint.y);
		coordinatesStatusText = withScaleLabel(coordinatesStatusText);
		setCoordinatesStatus(coordinatesStatusText);		
		
		return true;
	}

	private String withScaleLabel(String coordinatesStatusText) {
		// Only an active object class with a scale adds a pixels-per-meter prefix, giving "scale,
		// coordinates".
		if (getViewer().getContainerElement() instanceof OMActiveObjectClass) {
			OMActiveObjectClass aoc = (OMActiveObjectClass) getViewer().getContainerElement();
			if (aoc.getScale() != null) {
				String scale = Utilities.getPixelsPerMeterText(aoc.getScale());
				coordinatesStatusText = String.format("%s, %s", scale, coordinatesStatusText); //$NON-NLS-1$
			}
		}
		return coordinatesStatusText;
	}
	
	private void setCursorIfChanged(Cursor cursor) {
		// Compares cursor objects by identity, so updateCursor runs only when the cursor actually
		// changes rather than on every move event.
		if (currentCursor != cursor) {
			currentCursor = cursor;
			updateCursor();
		}
	}
	
	public boolean mouseUp(MouseEvent e) {
		
		if (e.button == 1) {
			// Cleared on every left release and set again only for the two press-on-element
			// states, so a double click after a block selection or toggle starts from nothing.
			clickedElement = null;
			switch(interactionState) {
			case STATE_DESELECT_ON_RELEASE:
				getViewer().removeElementFromSelection(pressedElement, true);   // notification
				break;
			case STATE_SELECT_ON_RELEASE:
				clickedElement = pressedElement;
				// Clicking again on a selected element asks SelectionHelper for another element at
				// the point relative to pressedElement. If there is none, the innermost element is
				// climbed until its context container is null, a container element or a level.
				OMAbstractModelElement selectedElement = SelectionHelper.findNextElementAt(pressedElement, modelPoint, getViewer());
				if (selectedElement == null) {
					OMAbstractModelElement de = findElementAt(modelPoint, false);				
					while(true) {
						OMAbstractModelElement contextContainer = SelectionHelper.getContextContainer(de);
						if (contextContainer == null || contextContainer instanceof OMAbstractContainerElement || contextContainer instanceof OMLevel) {
							break;
						}
						else {
							de = contextContainer;
						}
					}
					selectedElement = de;
				}

				// The selection is replaced, with notification, only when the resolved element
				// differs from the pressed one; forced notification mode notifies in any case.
				if (pressedElement != selectedElement) {
					getViewer().setSelectionToElement(selectedElement, true);     // notification only if selection changed
				}
				if( getViewer().isForcedSelectionNotification() )
					getViewer().notifySelectionListeners();
				break;
				
			case STATE_PRESSED_SELECTED:
				clickedElement = pressedElement;
				getViewer().notifySelectionListeners();   // selection is already set, just notify
				break;
			case STATE_ADDED:
				getViewer().notifySelectionListeners();   // selection is already set, just notify
				break;
			case STATE_BLOCK_SELECTING:
				getViewer().notifySelectionListeners();   // selection is already set, just notify
				break;
			case STATE_IDLE:
				break;
			default:
				break;
			}
		}
		else if( e.button == 3 ) {   // right button released
			// Applies the context-menu selection that mouseDown postponed.
			if(interactionState == STATE_CONTEXT_MENU) {
				this.getViewer().setSelectionToElement(pressedElement, true);  // select element under the button
			}
		}
		interactionState = STATE_IDLE;
		return super.mouseUp(e);
	}
	
	private OMAbstractModelElement findElementAt(Point mousePoint2, boolean trySingleFrameGroup) {
		// Uses FIGURE_TOLERANCE; the boolean decides whether a single frame group may be returned.
		return this.getViewer().getFigureManager().findElementAt(mousePoint2, FIGURE_TOLERANCE, trySingleFrameGroup, false);
	}

	public boolean mouseDoubleClick(MouseEvent e) {
		// When mouseUp left no clicked element, or left a container, the element under the last
		// recorded modelPoint is used if SelectionHelper allows selecting it.
		if (clickedElement == null || (ModelUtilities.isContainer(clickedElement))) {
			// nothing or a container was clicked: take the element under the pointer
			OMAbstractModelElement de = findElementAt(modelPoint, true);
			if(SelectionHelper.canBeSelected(de, Collections.emptySet())) {
				clickedElement = de;
			}
		}
		
		if( e.button == 1 && clickedElement != null) {
			PrecisionPoint p = new PrecisionPoint(e.x, e.y);
			translateEventToModel(p);
			this.getViewer().setSelectionToElement(clickedElement, true);
			OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(clickedElement);
			// Double-click actions run only for elements whose parent container is the one shown
			// in the viewer; the element is selected either way.
			if (getViewer().getContainerElement() == parent) {
				// SWT.MOD2 is the Shift modifier, which routes to the shift double-click action.
				if((e.stateMask & SWT.MOD2) > 0) {
					DoubleClickWrapper.figureShiftDoubleClicked(clickedElement, p, this.getViewer());
				}
				else if(clickedElement instanceof OMEmbeddedObject && !isProcessPortSingleClick()) {
					OMPort clickedPort = findPortAt((OMEmbeddedObject)clickedElement);
					if (clickedPort != null) {
						DoubleClickWrapper.createConnectionFrom(modelPoint, this.getViewer());
					} else {
						DoubleClickWrapper.figureDoubleClicked(clickedElement, p, this.getViewer());						
					}
				}
				else {
					DoubleClickWrapper.figureDoubleClicked(clickedElement, p, this.getViewer());
				}
			}
			interactionState = STATE_IDLE;
		}
		else {
			interactionState = STATE_IDLE;
		}
		return true;
	}

	public boolean keyDown(KeyEvent e) { 

		// F2 does not return early, so the same key event still goes through the panning and
		// keyboard drag checks.
		if (e.keyCode == SWT.F2) {
			editSelectedLabel();
		}
		
		if (panningTool.startKeyPanning(e)) {
			return true;
		}
		
		// A keyboard drag activates the drag tool and forwards the key to it; if the drag tool
		// produced no operation, this tool is reactivated at once.
		if( dragTool.initiatesByKeyboard( e ) ) {
			getToolManager().setActiveTool(dragTool);
			if( dragTool.getOperation() != null ) {
				dragTool.keyDown(e);
			}
			else {
				getToolManager().setActiveTool(this);
			}
			return true;
		}
		return super.keyDown(e);
	}
 
	private void editSelectedLabel() {
		if (!getViewer().selectionIsEmpty()) {
			// Label editing starts only for exactly one selected graphical element that has a
			// label.
			OMAbstractModelElement[] selectedElements = getViewer().getSelectedElements().toArray(new AbstractModelElement[0]);
			if ((selectedElements != null) && (selectedElements.length == 1)){
				OMAbstractModelElement element = selectedElements[0];
				if (element instanceof OMAbstractGraphicalElement) {
					OMAbstractGraphicalElement graphicalElement = (OMAbstractGraphicalElement)element;
					if (graphicalElement.getLabel() != null) {
						LabelEditTool labelEditTool = new LabelEditTool(graphicalElement, false);
						this.getViewer().getToolManager().setActiveTool(labelEditTool);
					}
				}
			}
		}
	}
	
	public Cursor getCursor() {
		// Returns the cursor last chosen by setCursorIfChanged, which is null until the first
		// mouse move sets one.
		return currentCursor;
	}

	public boolean dragEnter(DropTargetEvent event) {
		// Each drag entering the canvas gets a new DropTool, which becomes active and receives the
		// enter event.
		dropTool = new DropTool(this);
		getToolManager().setActiveTool(dropTool);
		dropTool.dragEnter(event);
		return true;
	}

	public boolean dropAccept(DropTargetEvent event) {
		// A drop is accepted only while a DropTool created by dragEnter exists.
		if( dropTool != null ) {
			return true;
		}
		return false;
	}

	public boolean drop(DropTargetEvent event) {
		if( dropTool != null ) {
			// The drop tool is reactivated, performs the drop and is then forgotten, so the next
			// drag creates a fresh one.
			getToolManager().setActiveTool(dropTool);
			dropTool.drop(event);
			dropTool = null;
		}
		
		return true;
	}

	public boolean isProcessPortSingleClick() {
		// This preference decides whether ports react to a single press in mouseDown or to a
		// double click in mouseDoubleClick.
		return preferenceStore.getBoolean("MireMex.ConnectionFlowChartsBySingleClickOnPort");
	}
	
}
