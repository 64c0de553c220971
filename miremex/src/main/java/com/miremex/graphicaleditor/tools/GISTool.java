/*
 * Provides an in-place editing mode for a single GIS map: while active it takes over mouse, wheel
 * and key input on the viewer and sends each press into selection, block-selection, drag or handle
 * sub-tools. It also zooms and pans a cloned copy of the map. activate clones the map into an
 * EditableGISMap, builds a GISMapEditor around it, and registers listeners, a wheel filter, a dim
 * overlay and a search panel; deactivate removes all of these. Zoom changes go to the clone at
 * once as feedback and are committed as one command by a 300 ms debounced timer, with
 * previousEditor recording which editor to restore afterwards. The state field carries what a
 * mouse press started into mouseMove and mouseUp.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.edit.CreateRouteAction;
import com.miremex.actions.edit.EditGISMapAction;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.GISMapEditor;
import com.miremex.graphicaleditor.edit.GenericEditor;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISMap;
import com.miremex.graphicaleditor.figures.markup.gis.GISMapFigure;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.helpers.ContextMenuHelper;
import com.miremex.graphicaleditor.helpers.SelectionHelper;
import com.miremex.graphicaleditor.operations.CloneOperation;
import com.miremex.graphicaleditor.operations.GISMoveOperation;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.CloneSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

@SuppressWarnings({"unchecked", "rawtypes"})
public class GISTool extends AbstractTool implements IHasCustomMenuTool {
	
	// Values of state: a mouse press sets one of them, mouseUp acts on it, and the state is then
	// reset to IDLE_STATE.
	private final static int
	IDLE_STATE                      = 0,
	DESELECT_PENDING_STATE          = 1,
	CYCLE_SELECTION_STATE           = 2,
	DRAG_PENDING_STATE              = 3,
	ADD_TO_SELECTION_STATE          = 4,
	BLOCK_SELECTING_STATE			= 5,
	CONTEXT_MENU_STATE				= 6;
	
	private int state = IDLE_STATE;
	
	// Element under a press that was already selected, kept so that mouseUp can deselect it or
	// cycle onward from it.
	private OMAbstractModelElement pressedElement = null;
	
	private static Cursor normalCursor = MireMexCursors.GE_NORMAL;
	
	// Map figure bounds, copied once in activate and in model coordinates; clicks and wheel
	// positions outside them count as outside the map.
	private PrecisionRectangle figureBounds = new PrecisionRectangle();
	// Press position, held twice: absoluteMouse in absolute coordinates for handle lookup, and
	// modelPoint in model coordinates for hit testing and for the cycle-selection search on
	// release.
	private PrecisionPoint     modelPoint   = new PrecisionPoint();
	private Point              absoluteMouse = new Point();
	
	// Last pointer position in model coordinates, used for the hover cursor. coordinatePoint is
	// scratch space that is converted to latitude/longitude, so hoverPoint itself stays unchanged.
	private PrecisionPoint hoverPoint = new PrecisionPoint();
	private PrecisionPoint coordinatePoint = new PrecisionPoint();
	
	
	// The model map being edited. The editor works on a clone (editableMap), and mapFigure is the
	// viewer figure that both share.
	private GISMap gisMap;
	private EditableGISMap editableMap;
	private GISMapFigure mapFigure;
	private GenericEditor mapEditor;
	private GISSearch searchPanel;
	
	// Last cursor passed to applyCursor, and the value getCursor returns.
	private Cursor currentCursor;
	
	private DimFigure dimFigure;
	
	private BlockSelectionTool blockSelectionTool;
	private PanningTool panningTool;
	private DropTool dropTool;

	
	// Drag sub-tool whose overrides send control back to this tool when a drag ends and give the
	// map its own keyboard step sizes.
	private DragTool dragTool = new DragTool() {
		@Override
		public ITool getParent() {
			return GISTool.this;
		}
		
		@Override
		protected void finish() {
			// Hands control back by resetting state, reactivating the GIS tool, restoring the
			// editor that was current before the drag switched to mapEditor, and showing the
			// search panel that was hidden when the drag began.
			deactivate();
			GISTool.this.state = IDLE_STATE;
			getToolManager().setActiveTool(GISTool.this);
			if (previousEditor != null && previousEditor != mapEditor) {
				getViewer().setCurrentEditor(previousEditor);
				previousEditor = null;
			}
			applyCursor(normalCursor);
			searchPanel.show();
		}
		
		@Override
		public Cursor getCursor() {
			// The closed hand appears only for mouse drags inside mapEditor; keyboard moves and
			// element drags keep the default drag cursor.
			if (getViewer().getCurrentEditor() == mapEditor && initiatedByMouse) {
				return MireMexCursors.GE_GRAB_CLOSED_HAND;
			}
			return super.getCursor();
		}
		
		@Override
		protected Dimension getDelta(KeyEvent event, int step) {			
			if (getViewer().getCurrentEditor() != mapEditor) {
				return super.getDelta(event, step);
			}
			
			// Holding Shift or Alt moves by one unit per key press.
			boolean fine = (event.stateMask & (SHIFT | ALT)) > 0;
			
			// The coarse step is a third of the map's larger side, capped at 50: a 300x120 map
			// gives min(100, 50) = 50, and a 90x60 map gives 30.
			int third = (int)(Math.max(gisMap.getWidth(), gisMap.getHeight()) / 3.0);
			
			int stepSize = fine ? 1 : Math.min(third, 50);
			
			Dimension dimension = new PrecisionDimension();
			// The signs run opposite to the arrow (left gives +x, up gives +y). Any other key
			// yields a zero delta.
			if (event.keyCode == SWT.ARROW_LEFT) {
				dimension.setSize(stepSize, 0);
			} else if (event.keyCode == SWT.ARROW_RIGHT) {
				dimension.setSize(-stepSize, 0);
			} else if (event.keyCode == SWT.ARROW_UP) {
				dimension.setSize(0, +stepSize);
			} else if (event.keyCode == SWT.ARROW_DOWN) {
				dimension.setSize(0, -stepSize);
			}
			return dimension;
		}
		
	};
	
	
	// Installed as a Display-wide MouseWheel filter while the tool is active. It clears doit on
	// wheel events aimed at the figure canvas and leaves events on other widgets alone.
	private Listener canvasEventFilter = new Listener() {
		
		public void handleEvent(Event event) {		
			if (event.widget.equals(getViewer().getFigureCanvas())) {
				event.doit = false;
			}
		}
	};
	
	// Shows the search panel again whenever either viewport range model changes, which happens
	// when the view scrolls.
	private PropertyChangeListener scrollListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			searchPanel.show();
		}
	};
	
	/**
	 * Creates the tool for the given map
	 */
	public GISTool(GISMap gisMap) {
		// The sub-tools get this tool as their parent; nothing is registered with the viewer until
		// activate runs.
		this.gisMap = gisMap;
		this.panningTool = new PanningTool(this);
		this.blockSelectionTool = new BlockSelectionTool(this);
		this.dimFigure = new DimFigure(gisMap);
	}
	
	// Each drag that enters the canvas gets a fresh DropTool, which becomes the active tool.
	// dropAccept returns true only while that tool exists, and drop forwards the event and then
	// clears it.
	public boolean dragEnter(DropTargetEvent event) {
		dropTool = new DropTool(this);	
		getToolManager().setActiveTool(dropTool);
		dropTool.dragEnter(event);
		return true;
	}
	
	public boolean dropAccept(DropTargetEvent event) {
		if (dropTool != null) {
			return true;
		}
		return false;
	}
	
	public boolean drop(DropTargetEvent event) {
		if (dropTool != null) {
			getToolManager().setActiveTool(dropTool);
			dropTool.drop(event);
			dropTool = null;
		}
		return true;
	}
	
	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
		
		// With no map there is nothing to edit, so control passes to the default tool before any
		// listener is registered.
		if (gisMap == null) {
			manager.setDefaultTool();
			return;
		}
		
		ModelUtilities.addPropertyChangeListener(getViewer().getContainerElement(), containerListener);	
		
		mapFigure = (GISMapFigure) getViewer().getFigureManager().getFigureByModelElement(gisMap);
		figureBounds.setBounds(mapFigure.getBounds());
		
		// Edits go to a clone, so zoom and pan feedback can change it while the model map stays as
		// it is until a command is committed; setOrigin keeps the link back to the original.
		GISMap map = CloneSupport.clone(gisMap);
		
		// the cloned map gets the parent of the original map
		map.setParent(gisMap.getParent());
		editableMap = new EditableGISMap(map);
		editableMap.setFigure(mapFigure);
		editableMap.setOrigin(gisMap);
		
		// The editor wraps editableMap, so it has to be built after the clone above.
		createMapEditor();
		getViewer().setCurrentEditor(mapEditor);
		
		Display.getDefault().addFilter(SWT.MouseWheel, canvasEventFilter);
		
		applyCursor(normalCursor);
		
		//add dim figure to feedback layer
		getViewer().getFeedbackLayer().add(dimFigure);
		// Registering the dim figure as a zoom listener keeps it in step with later zoom changes,
		// and the direct zoomChanged call syncs it to the current zoom.
		getViewer().getZoomManager().addZoomListener(dimFigure);
		dimFigure.zoomChanged(getViewer().getZoomManager().getZoom());
		
		//initialize search panel
		searchPanel = new GISSearch(gisMap, getViewer());
		// A new search panel is created on every activation and disposed of in deactivate.
		searchPanel.initiateComposite();	
		
		getViewer().getFigureCanvas().getViewport().getHorizontalRangeModel().addPropertyChangeListener(scrollListener);
		getViewer().getFigureCanvas().getViewport().getVerticalRangeModel().addPropertyChangeListener(scrollListener);
		
		getViewer().repaint(true);
		
	}

	
	// Builds the map editor with GIS behaviour: committed commands never move the map, cloning is
	// refused, moves become GISMoveOperation, and no handles are created.
	private void createMapEditor() {
		mapEditor = new GISMapEditor(gisMap, editableMap) {
			
			@Override
			public EditCommand createCommand() {
				// The pending command loses its x and y properties and the clone is given the
				// model map's position, so a commit can change scale and projection but never
				// where the map sits.
				if (command != null) {					
					command.removeProperty("x");
					command.removeProperty("y");
					
					// keep the map position, modify the model directly
					EditableGISMap editableMap = GISTool.this.editableMap;
					editableMap.getModel().setX(GISTool.this.gisMap.getX());
					editableMap.getModel().setY(GISTool.this.gisMap.getY());
				}
				return super.createCommand();
			}
			
			@Override
			public boolean supportsOperation(Class<? extends IOperation> class1) {
				if (class1 == CloneOperation.class) {
					return false;
				}
				return super.supportsOperation(class1);
			}
			
			@Override
			public <T extends IOperation> T createOperation(Class<T> operationType) {
				if (operationType == MoveOperation.class) {
					// A move inside this editor pans the editable map through GISMoveOperation
					// instead of changing its position.
					return (T)new GISMoveOperation(editable);
				}
				return super.createOperation(operationType);
			}
			
			@Override
			protected void createHandles() {
			}
		};
	}
	

	@Override
	public void deactivate() {
		System.err.println("GISTool.deactivate():");
		// Teardown runs only while the tool is activated and removes each listener, filter, figure
		// and panel that activate added.
		if (isActivated()) {
			getViewer().setCursor(MireMexCursors.GE_NORMAL);
			getViewer().getHandleLayer().setVisible(true);
			getViewer().getFeedbackLayer().setVisible(true);
			
			getViewer().getZoomManager().removeZoomListener(dimFigure);
			getViewer().getFeedbackLayer().remove(dimFigure);
			
			getViewer().getFigureCanvas().getViewport().getHorizontalRangeModel().removePropertyChangeListener(scrollListener);
			getViewer().getFigureCanvas().getViewport().getVerticalRangeModel().removePropertyChangeListener(scrollListener);
			
			ModelUtilities.removePropertyChangeListener(getViewer().getContainerElement(), containerListener);	
			searchPanel.dispose();
			
			Display.getDefault().removeFilter(SWT.MouseWheel, canvasEventFilter);
			
			getViewer().notifySelectionListeners();
			
			mapFigure = null;
			super.deactivate();			
		}
	}
	
	@Override
	public boolean mouseDown(MouseEvent event) {
		
		super.mouseDown(event);
		getViewer().getFigureCanvas().setFocus();
		
		searchPanel.hideOptionsPanel();
		
		// Both points start from the raw event position and are translated separately, because
		// handles are looked up in absolute coordinates and elements in model coordinates.
		absoluteMouse.setLocation(event.x, event.y);
		modelPoint.setLocation(absoluteMouse);
		translateEventToAbsolute(absoluteMouse);
		translateEventToModel(modelPoint);
		
		//if user clicks left and outside map -> return to parent editor
		if (event.button == 1 && !figureBounds.contains(modelPoint)) {
			returnToParentEditor();
			return true;
		}
		
		//check for handles
		if (event.button == 1) {
			// A handle under the pointer takes priority over selection: a HandleTool takes over
			// the rest of the press.
			AbstractHandle handle = SelectionTool.findHandle(absoluteMouse, getViewer());
			if (handle != null) {
				//initially, don't change selection
				getToolManager().setActiveTool(new HandleTool(handle, event));
				return true;
			}
		}
		
		// The result may be null, the map itself, or an element on the map, and the selection
		// methods below branch on these three cases.
		OMAbstractModelElement element = findElementUnder(modelPoint, false);
		
		if (event.button == 1) {
			if (isModifier(event, SHIFT)) {
				selectWithShift(event, element);
			} else if (isModifier(event, CTRL)) {
				selectWithCtrl(event, element);
			} else {				
				selectClicked(event, element);
			}
		}
		
		// A right press also selects what is under it. When CONTEXT_MENU_TYPE is set, the press
		// point is stored so that a later move can start panning in mouseMove.
		if (event.button == 3) {
			selectClicked(event, element);
			if (CONTEXT_MENU_TYPE) {
				panningTool.rememberPressPoint(event);
			}
		}
		
		return true;
	}
	
	// On a plain click, an element on the map becomes the only selection. A click on the map or on
	// empty space selects the map and switches to mapEditor, unless the map is already the only
	// selected element. In every case the drag tool records the press in case a drag follows.
	private void selectClicked(MouseEvent event, OMAbstractModelElement element) {
		if (element != null && element != gisMap) {
			getViewer().setSelectionToElement(element, true);
		} else {
			Collection selectedElements = getViewer().getSelectedElements();
			if (!selectedElements.contains(gisMap) || selectedElements.size() > 1) {				
				getViewer().setSelectionToElement(gisMap, true);
				getViewer().setCurrentEditor(mapEditor);
			}
		}
		state = DRAG_PENDING_STATE;
		dragTool.initDragging(event);
	}
	
	// On a Ctrl click, pressing the map or empty space starts a block selection, and the map case
	// clears the selection first. An already selected element is deselected on release rather than
	// now, and an unselected element is added at once.
	private void selectWithCtrl(MouseEvent event, OMAbstractModelElement element) {
		if (element == gisMap) {
			getViewer().setSelectionEmpty(false);
			blockSelectionTool.initSelecting(event);
			state = BLOCK_SELECTING_STATE;
			
		} else if (element != null) {
			//element below mouse
			if (getViewer().getSelectedElements().contains(element)) {
				//press: ctrl element is already selected
				state = DESELECT_PENDING_STATE;
				pressedElement = element;
				
			} else {
				//add element to selection
				getViewer().addElementToSelection(element, false);
				state = ADD_TO_SELECTION_STATE;
			}
		} else {
			blockSelectionTool.initSelecting(event);
			state = BLOCK_SELECTING_STATE;
		}
	}
	
	// A Shift click works like a Ctrl click, except that an already selected element stays
	// selected and the state becomes DRAG_PENDING_STATE.
	private void selectWithShift(MouseEvent event, OMAbstractModelElement element) {
		if (element == gisMap) {
			getViewer().setSelectionEmpty(false);
			blockSelectionTool.initSelecting(event);
			state = BLOCK_SELECTING_STATE;
		} else if (element != null) {
			if (!getViewer().getSelectedElements().contains(element)) {
				getViewer().addElementToSelection(element, false);
				state = ADD_TO_SELECTION_STATE;
			} else {
				state = DRAG_PENDING_STATE;
				pressedElement = element;
			}
		} else {
			blockSelectionTool.initSelecting(event);
			state = BLOCK_SELECTING_STATE;
		}
	}
	
	@Override
	public boolean mouseMove(MouseEvent event) {
		
		//check whether we pan the map
		if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(event)) {
			state = IDLE_STATE;
			return true;
		}
		
		if (state == BLOCK_SELECTING_STATE && blockSelectionTool.trySelecting(event)) {
			state = IDLE_STATE;
			return true;
		}
		
		this.absoluteMouse.setLocation(event.x, event.y);
		hoverPoint.setLocation(absoluteMouse);
		translateEventToAbsolute(absoluteMouse);
		translateEventToModel(hoverPoint);			
		
		// Once a plain press passes the drag threshold, the drag tool takes over. A selection of
		// GIS content is dragged through mapEditor, and the editor that was current before is kept
		// in previousEditor for the drag tool's finish to restore.
		if (state == DRAG_PENDING_STATE && dragTool.exceedsDragThreshold(event)) {
			if (ObjModelUtils.isGISSelection(getViewer().getSelectedElements())) {
				previousEditor = getViewer().getCurrentEditor();
				getViewer().setCurrentEditor(mapEditor);
			}
			getToolManager().setActiveTool(dragTool);
			searchPanel.hideAll();
		} else {
			updateHoverCursor();
		}
		
		// This runs on every move that gets this far, including the move that starts a drag.
		updateCoordinatesStatus();
		
		return true;
	}
	
	
	/**
	 * Applies a cursor to the viewer depending on what is currently below it.
	 */
	private void updateHoverCursor() {
		// Outside the map bounds the plain cursor is used. Inside them, a handle's own cursor
		// comes first, then GE_OVER over any element other than the map, and otherwise
		// normalCursor.
		if (figureBounds.contains(hoverPoint)) {
			AbstractHandle handle = SelectionTool.findHandle(absoluteMouse, getViewer());
			if (handle != null) {
				applyCursor(handle.getCursor());
			} else {
				// find elements
				OMAbstractModelElement element;
				element = findElementUnder(hoverPoint, false);
				if (element != null && element != gisMap) {
					applyCursor(MireMexCursors.GE_OVER);
				} else {
					applyCursor(normalCursor);
				}
			}
		} else {
			applyCursor(MireMexCursors.GE_NORMAL);
		}
	}
	
	/**
	 * Displays coordinates of the cursor
	 */
	private void updateCoordinatesStatus() {
		// The hover point is converted from model coordinates to coordinates relative to the map,
		// then to latitude/longitude with the figure's projection. x becomes longitude and y
		// latitude, and longitude is shown first, separated by two spaces.
		coordinatePoint.setPreciseLocation(hoverPoint);
		Utilities.convertToRelative(coordinatePoint, gisMap);
		Utilities.convertToLatLon(coordinatePoint, mapFigure.getProjection());
		
		String lng = GISUtils.toGISCoordString(coordinatePoint.preciseX(), true);
		String lat = GISUtils.toGISCoordString(coordinatePoint.preciseY(), false);
		setCoordinatesStatus(String.format("%s  %s", lng, lat));
	}
	
	@Override
	public boolean mouseUp(MouseEvent event) {
		updateHoverCursor();
		if (event.button == 1) {
			updateHoverCursor();
			
			// A left release acts on the state the press set. A pending Ctrl deselect removes the
			// pressed element, cycle selection moves to the next element under the press point,
			// and the remaining selection states only notify listeners.
			switch (state) {
				case DESELECT_PENDING_STATE:
					getViewer().removeElementFromSelection(pressedElement, true);
					break;
					
				case CYCLE_SELECTION_STATE: {
					OMAbstractModelElement clickedElement = pressedElement;
					OMAbstractModelElement nextElement = SelectionHelper.findNextElementAt(
							pressedElement, this.modelPoint, getViewer());
					// When no element follows the pressed one, the next element is the topmost one
					// under the point. The loop then climbs through context containers until the
					// next container up is an OMAbstractContainerElement or there is none.
					if (nextElement == null) {
						nextElement = findElementUnder(modelPoint, false);
						OMAbstractModelElement contextContainer;
						while ((contextContainer = SelectionHelper.getContextContainer(nextElement)) != null &&
								!(contextContainer instanceof OMAbstractContainerElement)){
							nextElement = contextContainer;
						}
					}
					if (clickedElement != nextElement) {
						getViewer().setSelectionToElement(nextElement, true);
					}
					if (getViewer().isForcedSelectionNotification()) {
						getViewer().notifySelectionListeners();
					}					
					break;
				}
				case DRAG_PENDING_STATE: {
					OMAbstractModelElement clickedElement = pressedElement;
					getViewer().notifySelectionListeners();					
					break;
				}
					
				case ADD_TO_SELECTION_STATE:
					getViewer().notifySelectionListeners();
					break;
					
				case BLOCK_SELECTING_STATE:
					getViewer().notifySelectionListeners();
					break;
					
				default:
					break;
			}
			
			
		} else if (event.button == 3 && state == CONTEXT_MENU_STATE) {
			getViewer().setSelectionToElement(pressedElement, true);
		}
		
		state = IDLE_STATE;
		return super.mouseUp(event);
	}
	
	
	// True while commitTask is queued on the display timer; the task clears it when it runs.
	boolean timerScheduled = false;
	// The editor that was current before a drag or zoom switched to mapEditor. It is restored and
	// cleared when the drag finishes or when a zoom commit produces a command.
	private IEditor previousEditor;
	Runnable commitTask = new Runnable()
	{
		// Turns the zoom and pan feedback gathered on the clone into one command on the undo
		// stack, then clears the feedback and restores the previous editor. If the tool was
		// deactivated in the meantime, nothing is committed.
		public void run() 
		{
		    timerScheduled = false;
		    if (isActivated()) {
			    EditCommand command = mapEditor.createCommand();
			    if (command != null) {
			        command.executeInStack();
			        mapEditor.updateFeedbackOperation(null, false);
			        
			        if (previousEditor != null && previousEditor != mapEditor) {
			        	getViewer().setCurrentEditor(previousEditor);
			        	previousEditor = null;
			        }
			    }
		    }
		}
	};
	
	//runnable is posted once, and then the same task is reused 
	private void scheduleCommit()
	{
		// Each call restarts a 300 ms timer, since timerExec with -1 cancels the queued run. A
		// burst of wheel or key zooms therefore ends in a single commit 300 ms after the last one.
		int delay = 300;
	    if (timerScheduled)
	    {
	        //cancel pending updator
	        Display.getCurrent().timerExec(-1, commitTask);
	        
	        // recommit the same command again, after a delay 
	        Display.getCurrent().timerExec(delay, commitTask);
	            
	    }
	    else
	    {
	        // nothing pending, so schedule the commit
	    	Display.getCurrent().timerExec(delay, commitTask);
	        
	        timerScheduled = true;
	    }
	}
	
	
	@Override
	public boolean mouseWheelScrolled(Event event) {
		
		// The zoom centre is the pointer position relative to the map when the pointer is over the
		// map, and otherwise the map's centre in the same relative space.
		PrecisionPoint zoomPoint = new PrecisionPoint(event.x, event.y);
		translateEventToModel(zoomPoint);
		if (figureBounds.contains(zoomPoint)) {
			Utilities.convertToRelative(zoomPoint, gisMap);
		} else {
			zoomPoint.setPreciseLocation(gisMap.getWidth()/2.0, gisMap.getHeight()/2.0);
		}
		
		// Holding Ctrl gives a step of 1 instead of 10. A positive wheel count gives positive
		// steps, which zoomAt turns into a smaller scale value.
		boolean fine = (event.stateMask & CTRL) > 0;
		int step = fine ? 1 : 10;
		zoomAt(event.count > 0 ? step : -step, zoomPoint.x, zoomPoint.y);
		
		scheduleCommit();
		
		return false;
	}

	
	// Zooms the editable map around (x, y), given relative to the map. Every ten steps halve or
	// double the scale, since newScale = scale / 2^(steps/10). For example, steps = -1 on 40,000
	// gives about 42,871, which rounds to 43,000.
	private void zoomAt(int steps, double x, double y) {
		
		// Feedback is shown through mapEditor, so it becomes the current editor and the previous
		// one is saved for commitTask to restore.
		if (getViewer().getCurrentEditor() != mapEditor) {
			previousEditor = getViewer().getCurrentEditor();
			getViewer().setCurrentEditor(mapEditor);
		}
		
		long scale = editableMap.getScale();
		
		
		double newScale = scale / Math.pow(2, steps/10.0);
		
		// The largest allowed scale is the projection's maximum divided by (2 x border coefficient
		// + 1); the smallest is the projection's minimum.
		double max = editableMap.getProjection().getMaxScale() / (2.0 * mapFigure.getBorderCoef() + 1.0);
		double min = editableMap.getProjection().getMinScale();
		// A result outside the bounds is ignored unless the scale grows. A growing result is
		// clamped to the bounds after rounding.
		if ((newScale > max || newScale < min) && newScale <= scale) {
			return;
		}
		
		// Coarse steps round to one significant digit and fine steps round to two.
		int step = Math.abs(steps) > 1 ? 1 : 2;
		newScale = roundScale(newScale, step);
		newScale = Math.min(max, Math.max(min, newScale));
		
		//calculate steps
		int nSteps = Math.abs(steps) > 1 ? 6 : 1;
	
		// A coarse zoom is drawn in six equal increments, with an immediate canvas update after
		// each one; a fine zoom is applied in a single step.
		double scaleFactor= (newScale - scale) / nSteps;
		for (int i = 1; i <= nSteps; i++) {
			applyScaleAt(x, y, scale + scaleFactor*i);
			getViewer().getFigureCanvas().getViewport().getUpdateManager().performUpdate();
		}		
	}
	
	
	// Scales of 10,000 and above are rounded to precision significant digits, and every scale is
	// rounded to a whole number. For example, 37,500 gives 40,000 with precision 1 and 38,000 with
	// precision 2, while 9,876.4 gives 9,876.
	private double roundScale(double scale, int precision) {
		double newScale = scale;
		double power = Math.floor(Math.log10(scale));
		
		//round scale up to significant digits=precision
		if (power >= 4) {
			double rem = Math.pow(10, power - precision + 1);
			newScale = rem * Math.round(scale / rem);
		}
		return Math.round(newScale);
	}
	
	
	// Sets one scale on the clone. The zoom point's latitude/longitude is taken under the old
	// projection, the projection is rebuilt for the new scale, and the map is then panned by
	// however far that location moved in map coordinates.
	private void applyScaleAt (double x, double y, double scale) {
		PrecisionPoint point = new PrecisionPoint(x, y);
		
		//calculate latlongs for zoom point
		PrecisionPoint p = new PrecisionPoint(x, y);
		Utilities.convertToLatLon(p, editableMap.getProjection());
		
		editableMap.setScale((long)scale);
		editableMap.setZoomLocation(point);
		mapFigure.getClass();
		mapEditor.updateFeedbackOperation(GISMoveOperation.class, false);
		editableMap.updateProjection();
		
		//pan back so that the zoom point keeps its geographic location
		Utilities.convertToXY(p, editableMap.getProjection());
		double dx = p.preciseX() - point.preciseX();
		double dy = p.preciseY() - point.preciseY();
		editableMap.pan(-dx, -dy);
	}
	
	
	@Override
	public boolean keyDown(KeyEvent e) {
		// Escape leaves GIS editing, just like a left click outside the map.
		if (e.character == SWT.ESC) {
			returnToParentEditor();
			return true;
		}
		
		// Keyboard zoom always centres on the middle of the map. Every key other than Escape
		// restarts the commit timer, even when it caused no zoom.
		int x = (int)(gisMap.getWidth()/2.0);
		int y = (int)(gisMap.getHeight()/2.0);
		boolean fine = (e.stateMask & CTRL) > 0;
		int step = fine ? 1 : 10;
		if (e.character == '+') {
			zoomAt(step, x, y);
		}
		if (e.character == '-') {
			zoomAt(-step, x, y);
		}
		scheduleCommit();
		
		if (panningTool.startKeyPanning(e)) {
			return true;
		}
		
		// If the key would start a keyboard drag but there is nothing to move, control comes
		// straight back to this tool.
		if (dragTool.initiatesByKeyboard(e)) {
			getToolManager().setActiveTool(dragTool);
			if (dragTool.getOperation() != null) {				
				dragTool.keyDown(e);
			} else {
				//no operation to perform, return to this tool
				getToolManager().setActiveTool(this);
			}
			return true;
		}
		
		return super.keyDown(e);			
	}
	
	
	@Override
	public boolean mouseDoubleClick(MouseEvent event) {
		
		returnToParentEditor();
		
		return super.mouseDoubleClick(event);
	}
	
	
	
	// Leaves GIS editing: the default tool takes over, the map editor is deactivated, and the
	// current editor becomes one created for a list holding only the map.
	private void returnToParentEditor() {
		getToolManager().setDefaultTool();
		mapEditor.deactivate();
		List list = new ArrayList();
		list.add(gisMap);
		getViewer().setCurrentEditor(EditorFactory.createEditor(list));			
	}

	
	@Override
	public void fillContexMenu(IMenuManager manager) {
		
		// The menu is rebuilt from scratch on each call, and EditGISMapAction is added last in
		// both variants.
		manager.removeAll();
		if (CONTEXT_MENU_TYPE) {			
			ContextMenuHelper.addGisActions(getViewer(), manager, gisMap);							
		} else {			
			CreateRouteAction aFrom = new CreateRouteAction(getViewer(), gisMap, CreateRouteAction.Type.FROM) {
				@Override
				public void run() {
					// Each route action resets any press state and refreshes the cursor before it
					// runs.
					GISTool.this.state = IDLE_STATE;
					GISTool.this.updateCursor();
					super.run();
				}
			};
			CreateRouteAction aTo = new CreateRouteAction(getViewer(), gisMap, CreateRouteAction.Type.TO) {
				@Override
				public void run() {
					GISTool.this.state = IDLE_STATE;
					GISTool.this.updateCursor();
					super.run();
				}
			};
			
			manager.add(aFrom);
			manager.add(aTo);
			
			manager.add(new Separator());
		}
		manager.add(new EditGISMapAction (getViewer(), gisMap));
	}
	

	
	// Delegates hit testing to the figure manager, passing 5 and false along with the point; every
	// caller in this class passes calcHandlesParent as false.
	private OMAbstractModelElement findElementUnder(Point p, boolean calcHandlesParent) {
		return getViewer().getFigureManager().findElementAt(p, 5,
				calcHandlesParent, false);
	}
	
	@Override
	public Cursor getCursor() {
		return currentCursor;
	}
	
	// Calls updateCursor only when the cursor actually changes.
	private void applyCursor(Cursor c) {
		if (currentCursor != c) {
			currentCursor = c;
			updateCursor();
		}
	}
	
	
	
	// Registered on the viewer's container element while the tool is active. Removing any GISMap
	// child, not only this map, switches to the default tool.
	private PropertyChangeListener containerListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Child removed".equals(evt.getPropertyName())) {
				Object oldValue = evt.getOldValue();
				if (oldValue instanceof GISMap) {
					getViewer().getToolManager().setDefaultTool();
				}
			} 
		}
	};
	
}
