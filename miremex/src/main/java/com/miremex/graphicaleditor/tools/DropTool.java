/*
 * Handles drag-and-drop onto the graphical editor canvas as a temporary tool that returns to its
 * parent tool when the drag leaves. On drag enter, checkDropData inspects the transfer (model
 * elements, palette templates, agent classes or operating-system files) and decides which SWT
 * operations are allowed. checkDropOperation then resolves one current operation: COPY drops
 * clones, MOVE re-parents the originals, and LINK embeds a dragged class as a new object.
 * createEditorAndOperation builds an editor and a move or drop operation that dragOver keeps at
 * the cursor. On drop the operation is committed into pendingCommand, and a DropCommand carrying
 * it runs on the undo stack; deferred file-resource work runs just before it.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.components.palletecomposites.PaletteConstants;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.DropCommand;
import com.miremex.graphicaleditor.edit.AbstractEditor;
import com.miremex.graphicaleditor.edit.EditorFactory;
import com.miremex.graphicaleditor.edit.IEditor;
import com.miremex.graphicaleditor.edit.NetworkEditor;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.FigureFactory;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.graphicaleditor.helpers.EmbeddedHelper;
import com.miremex.graphicaleditor.operations.DropOperation;
import com.miremex.graphicaleditor.operations.MoveOperation;
import com.miremex.graphicaleditor.tools.drop.DroppedAgent;
import com.miremex.graphicaleditor.tools.drop.DroppedAttractor;
import com.miremex.graphicaleditor.tools.drop.DroppedConveyorSplit;
import com.miremex.graphicaleditor.tools.drop.DroppedDimension;
import com.miremex.graphicaleditor.tools.drop.DroppedGISPoint;
import com.miremex.graphicaleditor.tools.drop.DroppedGISRegion;
import com.miremex.graphicaleditor.tools.drop.DroppedGISRoute;
import com.miremex.graphicaleditor.tools.drop.DroppedPositionOnConveyor;
import com.miremex.graphicaleditor.tools.drop.DroppedRoadElement;
import com.miremex.graphicaleditor.tools.drop.DroppedRoadStopline;
import com.miremex.graphicaleditor.tools.drop.DroppedShadow;
import com.miremex.graphicaleditor.tools.drop.DroppedStation;
import com.miremex.graphicaleditor.tools.drop.DroppedStopline;
import com.miremex.graphicaleditor.tools.drop.DroppedTemplate;
import com.miremex.graphicaleditor.tools.drop.FileTypeEnum;
import com.miremex.graphicaleditor.tools.drop.IDroppedElement;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.FakeAgent;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.IRoadElement;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.OMFrame;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.objectmodel.support.indication.ValidationUtils;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.UiStrings;
import com.miremex.ui.DropValidator;
import com.miremex.ui.ElementCreator;
import com.miremex.util.CloneSupport;
import com.miremex.util.FileUtils;
import com.miremex.util.Files3DUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.Logger;
import com.miremex.util.RelativePathHelper;
import com.miremex.util.ZipUtils;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Cursor;

public class DropTool extends AbstractTool implements IDroppableTool {

	/** Object that contains source data (list of elements, that originated from this viewer or data created in
	 * application, and interpreted by destination editor)*/
	private Object transferData;
	/**
	 * Template taken from a dropped DroppedTemplate; it is applied to the new embedded object on
	 * LINK, or to the first clone on COPY. checkDropData resets it to null on each call.
	 */
	private ElementTemplate template;

	
	/**
	 * Agent class being dragged; it is set only when a single OMActiveObjectClass is dropped, and
	 * it is the source for the LINK drop's embedded object.
	 */
	private OMActiveObjectClass draggedClass;
	
	/**
	 * Elements being dropped: the transferred originals for COPY and MOVE, or, for LINK, the newly
	 * built embedded object and later its presentation.
	 */
	private List<OMAbstractModelElement> droppedElements;
	/**
	 * Copies of droppedElements placed by a COPY drop, shifted so their shared top-left corner
	 * sits at the origin; the list is reused between drags.
	 */
	private List<OMAbstractModelElement> clonedElements;
	/**
	 * Maps each original element to its clone, so DropCommand and the deferred file actions can
	 * reach the clone that is actually inserted.
	 */
	private Map<OMAbstractModelElement, OMAbstractModelElement> cloneMap = new HashMap<>();
	
	/** Mask, which contains all ALLOWED operations */
	private int allowedOperations;
	
	/** Mask, which contains selected destination drop operation */
	private int currentOperation;	
	/**
	 * Editor and operation giving live drag feedback; both are rebuilt whenever the resolved drop
	 * operation changes.
	 */
	private IEditor editor;
	private MoveOperation operation;
	/**
	 * Current cursor position, converted from canvas control coordinates on every drag event.
	 */
	private PrecisionPoint location = new PrecisionPoint();
	/**
	 * Position recorded at drag enter.
	 */
	private PrecisionPoint lastLocation = new PrecisionPoint();
	/**
	 * Tool that receives control again when the drag leaves the canvas.
	 */
	private ITool parentTool;
	/**
	 * Command created from the committed operation by dropOperation and passed into DropCommand at
	 * drop time.
	 */
	private ICommand pendingCommand;
	/**
	 * Starts true and only ever becomes false during a drag, since updateDropValidity ANDs the new
	 * result into it.
	 */
	private boolean dropValid = true;
	
	/**
	 * Embedded object and its figure created for a LINK drop; the figure is registered with
	 * EmbeddedHelper until deactivate clears it.
	 */
	private OMEmbeddedObject embeddedObject;
	private EmbeddedObjectFigure embeddedFigure;

	/**
	 * Helper for a single dropped markup, dimension or agent element; when set, it supplies the
	 * editor and operation, the allowed operations and the drop itself.
	 */
	private IDroppedElement droppedElement;
	
	/**
	 * File drops build placeholder elements right away but defer resource creation and file
	 * copying until drop, because that work needs the clones in cloneMap.
	 */
	private List<Runnable> deferredActions = new ArrayList<>();

	public DropTool(ITool parentTool) {
		this.parentTool = parentTool;
	}
	

	
	@Override
	public ITool getParent() {
		return parentTool;
	}

	@Override
	public void activate(ToolManager manager) {
		super.activate(manager);
	}
	
	/**
	 * Clones droppedElements for a COPY drop, re-parents each clone into the viewer's container
	 * and offsets graphical clones by the smallest original X and Y. For example, originals at
	 * (120,40) and (200,90) become clones at (0,0) and (80,50), which suits the operation's start
	 * point of (0,0). Graphical original-to-clone pairs are then passed to restoreClonesRelations
	 * so links between the copies point at the copies. If no element is graphical, minX and minY
	 * stay at Double.MAX_VALUE, but they are only used for graphical clones.
	 */
	private void cloneDroppedElements() {
		if (clonedElements != null) {
			clonedElements.clear();
			((ArrayList)clonedElements).ensureCapacity(droppedElements.size());
			cloneMap.clear();
		} else {
			clonedElements = new ArrayList<>(droppedElements.size());
		}

		Map<OMAbstractGraphicalElement, OMAbstractGraphicalElement> relations = new HashMap<>();
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		for (OMAbstractModelElement droppedElement : droppedElements) {
			if (droppedElement instanceof OMAbstractGraphicalElement) {
				OMAbstractGraphicalElement gr = (OMAbstractGraphicalElement) droppedElement;
				minX = Math.min(gr.getX(), minX);
				minY = Math.min(gr.getY(), minY);
			}
		}
		
		for (OMAbstractModelElement dropped : droppedElements) {
			OMAbstractModelElement cloned = CloneSupport.clone(dropped);

			OMAbstractContainerElement container = getViewer().getContainerElement();
			OMAbstractModelElement parent = (OMAbstractModelElement) container;
			// Elements that belong to a level go under the level found from the container when
			// there is one; otherwise they go under the container itself.
			if (cloned instanceof ILevelElement) {
				OMLevel level = ObjModelUtils.findLevel(parent);
				parent = (level != null ? level : parent);
			}
			cloned.setParent(parent);
			// An agent link dropped into an agent class is retargeted to that class.
			if (cloned instanceof OMAgentLink && (container instanceof OMActiveObjectClass)) {
				OMAgentLink agentLink = (OMAgentLink) cloned;
				if (agentLink.getAgentType() != container) {
					agentLink.setAgentType((OMActiveObjectClass) container);
				}
			}
			// A dropped view area takes the width and height of the model's frame.
			if (cloned instanceof OMViewArea) {
				OMViewArea va = (OMViewArea) cloned;
				OMModel model = container.getModel();
				if (model != null) {
					OMFrame frame = model.getFrame();
					va.setWidth(frame.getWidth());
					va.setHeight(frame.getHeight());
				}
			}
			// A robot's initial end-effector Y is set to minus one meter, expressed in pixels for
			// the clone's scale.
			if (cloned instanceof OMRobot) {
				double y = ScaleUtilities.toPixels(cloned, -1.0, LengthUnits.METER);
				((OMRobot)cloned).setInitialEndEffectorY(y);
			}
			
			if (ModelUtilities.isContainer(cloned)) {
				// if we are to drop container, we have to check nested elements
				// too. We need to collect list of existing elements and keep it
				// updated (assuming recursively nested sequences,
				// if nested element uses parent's name, i.e. Text object uses
				// name of the dropped Sequence)
				List<OMAbstractModelElement> existing = new LinkedList<>();
				// Names already in use include the container's own and inherited contents, every
				// clone made so far in this loop, the model's option lists and this clone, all
				// with nested children.
				addWithChildren(existing, ModelUtilities.getChildrenWithInherited(container));
				addWithChildren(existing, clonedElements);
				OMModel model = container.getModel();
				if (model != null) {
					existing.addAll(model.getOptionsLists());
				}
				existing.add(cloned);
				uniquifyNames((IContainer) cloned, existing);
			}
			
			if (cloned instanceof OMAbstractGraphicalElement) {
				OMAbstractGraphicalElement gr = (OMAbstractGraphicalElement) cloned;
				gr.setX(gr.getX() - minX);
				gr.setY(gr.getY() - minY);
			}
			// Embedded-object clones get a figure built and registered right away so
			// EmbeddedHelper knows them during the drag.
			if (dropped instanceof OMEmbeddedObject) {
				OMEmbeddedObject eom = (OMEmbeddedObject) dropped;
				EmbeddedObjectFigure fg = (EmbeddedObjectFigure) FigureFactory.createFigure(cloned);
				fg.update();
				EmbeddedHelper.registerFigure(fg);
			}
			clonedElements.add(cloned);
			cloneMap.put(dropped, cloned);
			if (dropped instanceof OMAbstractGraphicalElement && cloned instanceof OMAbstractGraphicalElement) {
				relations.put((OMAbstractGraphicalElement) dropped, (OMAbstractGraphicalElement) cloned);
			}
		}
		CloneSupport.DEFAULT.restoreClonesRelations(relations);
	}
	
	

	/**
	 * Adds the given elements to target, plus every nested child of any that are containers.
	 */
	private void addWithChildren(Collection<OMAbstractModelElement> target, Collection<OMAbstractModelElement> children) {
		target.addAll(children);
    	for (OMAbstractModelElement child : children) {
    		if (child instanceof IContainer) {
    			ModelUtilities.addContainerChildren(target, (IContainer) child);
    		}
    	}
	}

	/**
	 * Walks a cloned container depth-first. Each child whose name already matches an element in
	 * the viewer's context container is renamed to a name unique against existing. Every child is
	 * then appended to existing, so later siblings and deeper children also avoid names chosen
	 * earlier in the walk.
	 */
	private void uniquifyNames(IContainer container, List<OMAbstractModelElement> existing) {
		List<OMAbstractModelElement> found = new ArrayList<>();
		for (Object o : container.getChildren()) {
			OMAbstractModelElement child = (OMAbstractModelElement) o;
			found.clear();
			ModelUtilities.findElements((IReadContainer) getViewer().getContextContainer(), child.getName(), false, found);
			if (found.size() >= 1) {
				child.setName(ModelUtilities.makeUniqueName(child.getName(), existing));
			}
			existing.add(child);
			if (child instanceof IContainer) {
				uniquifyNames((IContainer) child, existing);
			}
		}
	}

	/**
	 * Builds the embedded object for a LINK drop from draggedClass, adds a label and a registered
	 * figure, and appends the object to droppedElements. Its initial name is the class name with
	 * the first letter lowered, so "Truck" becomes "truck". After the object is given its parent,
	 * createUniqueName replaces that name.
	 */
	private void createEmbeddedObject() {
		
		String name = draggedClass.getName().substring(0, 1).toLowerCase() + draggedClass.getName().substring(1);
		embeddedObject = new EmbeddedObject(name, draggedClass);
		embeddedObject.setId(IdGenerator.getId());
		
		OMLabel label = new Label(embeddedObject);
		embeddedObject.setLabel(label);
		
		embeddedFigure = (EmbeddedObjectFigure) FigureFactory.createFigure(embeddedObject);
		AbstractFigure labelFigure = FigureFactory.createFigure(label);
		embeddedFigure.update();
		labelFigure.update();
		EmbeddedHelper.registerFigure(embeddedFigure);
		
		Rectangle imageBounds = embeddedFigure.getBounds();
		Rectangle labelBouds = labelFigure.getBounds();
		
		// Centers the label over the figure using integer division, then lifts it 10 pixels plus
		// half a font height above. For example, x 100, width 40 and label width 25 give 100 +
		// 15/2 = 107, which snaps to 105.
		double labelX = imageBounds.x + (imageBounds.width - labelBouds.width)/2;
		double figureLabelGap = 0.5 * PaletteConstants.DIALOG_FONT_METRICS.getHeight();
		double labelY = imageBounds.y - 10 - figureLabelGap;
		
		labelX = snapToGrid(labelX);
		labelY = snapToGrid(labelY);
		
		label.setX(labelX);
		label.setY(labelY);
		
		embeddedObject.setParent(getViewer().getContainerElement());
		embeddedObject.setName(ElementCreator.createUniqueName(embeddedObject));
		if (ModelUtilities.isEnvironmentCapable(embeddedObject)) {
			embeddedObject.setInEnvironment(true);
		}
		
		//drop to the center if this is embedded object with children (with content)
		if (embeddedFigure.getChildren().size() > 0) {
			Rectangle bounds = embeddedFigure.getBounds();
			double x = embeddedObject.getX() - bounds.preciseWidth()/2;
			double y = embeddedObject.getY() - bounds.preciseHeight()/2;
			embeddedObject.setX((int)x);
			embeddedObject.setY((int)y);
		}
		
		if (template != null) {
			ElementTemplateManger.applyTemplate(template, embeddedObject);
		}
		
		droppedElements.add(embeddedObject);
	}
	
	/**
	 * Rounds to the nearest multiple of 5, with halves rounding up: 12.4 gives 10 and 12.5 gives
	 * 15.
	 */
	private double snapToGrid(double value) {
		int step = 5;
		return Math.round(value / step) * step;
	}
	/**
	 * Adds a presentation for the embedded object only when the class's presentation is visible.
	 * The presentation is named after the object with a "_presentation" suffix, parented to the
	 * viewer's container, registered when that container is an agent class, and appended to
	 * droppedElements so the link DropCommand inserts it too.
	 */
	private void createPresentation() {
		if (ModelUtilities.isPresentationVisible(draggedClass)) {
			EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
			presentation.setId(IdGenerator.getId());
			presentation.setName(embeddedObject.getName() + '_' + "presentation");
			// The link operation moved the object from the origin to the cursor before the
			// presentation was made, so the presentation is placed at the snapped cursor.
			Point at = getViewer().getSnapManager().getSnapped(location);
			presentation.setX(at.preciseX());
			presentation.setY(at.preciseY());
			embeddedObject.setPresentation(presentation);
			Label label = new Label(presentation);
			presentation.setLabel(label);
			
			OMAbstractContainerElement container = getViewer().getContainerElement();
			presentation.setParent(container);
			if (container instanceof OMActiveObjectClass) {
				ObjModelUtils.registerPresentation(presentation, (OMActiveObjectClass) container);
			}
			
			droppedElements.add(presentation);
		}
	}
	
	/**
	 * Builds the feedback editor and operation for the current drop operation. COPY uses the
	 * dropped-element helper if there is one; otherwise it edits the clones, with a move operation
	 * for network editors and a drop operation for others, both starting at (0,0). MOVE edits the
	 * originals, starting from their smallest X and Y. LINK creates the embedded object once and
	 * moves it from (0,0). Any other value leaves the previous operation, which is null after
	 * dropOperation.
	 */
	private void createEditorAndOperation() {
		if (currentOperation == DND.DROP_COPY) {
			if(droppedElement != null) {
				droppedElement.initialize();
				editor = droppedElement.getEditor();
				operation = droppedElement.getOperation(); 
			} else {
				// Clones are made only on the first COPY of a drag and are reused if the operation
				// later switches back to COPY.
				if (clonedElements == null) {
					cloneDroppedElements();
				}
				editor = EditorFactory.createEditor(clonedElements);
				if (editor instanceof NetworkEditor) {
					operation = editor.createOperation(MoveOperation.class);
				} else {
					operation = editor.createOperation(DropOperation.class);
				}
			}
			operation.setSnapManager(getViewer().getSnapManager());
			operation.setStartLocation(new Point());
		} else if (currentOperation == DND.DROP_MOVE) {
			editor = EditorFactory.createEditor(droppedElements);
			
			operation = editor.createOperation(MoveOperation.class);
			operation.setSnapManager(getViewer().getSnapManager());
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			for (OMAbstractModelElement droppedElement : droppedElements) {
				if (droppedElement instanceof OMAbstractGraphicalElement) {
					OMAbstractGraphicalElement gr = (OMAbstractGraphicalElement) droppedElement;
					minX = Math.min(gr.getX(), minX);
					minY = Math.min(gr.getY(), minY);
				}
			}
			// Because the start point is the originals' top-left corner, the moved group keeps its
			// layout and lands relative to the cursor.
			operation.setStartLocation(new PrecisionPoint(minX, minY));
		} else if (currentOperation == DND.DROP_LINK) {
	
			if (embeddedObject == null) {
				this.droppedElements = new ArrayList<>(1);
				createEmbeddedObject();
			}
			
			editor = EditorFactory.createEditor(droppedElements);			
			operation = editor.createOperation(MoveOperation.class);
			operation.setSnapManager(getViewer().getSnapManager());
			operation.setStartLocation(new Point());
		}
		
		// The editor is attached and activated only once an operation exists, and it starts with
		// non-error drop feedback.
		if (operation != null) {
			operation.setLocation(location);
			editor.setViewer(getViewer());
			editor.activate();
			if (editor instanceof AbstractEditor) {
				((AbstractEditor)editor).updateFeedbackOperation(DropOperation.class, false);
			}
		}
	}
	
	/**
	 * Ends the current feedback operation: it commits the operation, turns the editor's result
	 * into pendingCommand and deactivates the editor. The operation is always cleared so later
	 * drag events skip updating it.
	 */
	public void dropOperation() {
		// Finish last drop operation
		if(editor != null) {
			operation.commit();
			pendingCommand = editor.createCommand();			
			editor.deactivate();
		}
		operation = null;
	}
	
	@Override
	public void deactivate() {
		// Clears the embedded figures registered during this drag.
		EmbeddedHelper.clearFigures();
		super.deactivate();		
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_NORMAL;
	}
	
	// IDroppableTool Implementation:

	@Override
	public boolean dragEnter(DropTargetEvent event) {
		// Converts the screen position into canvas control coordinates, then into model
		// coordinates.
		location = new PrecisionPoint(Utilities.fromSWT(getViewer().getFigureCanvas().toControl(event.x, event.y)));
		
		translateEventToModel(location);
		
		lastLocation.setLocation(location);
		// Checks the data before reading event.detail, because checkDropData resets template and
		// allowedOperations, which checkDropOperation relies on.
		checkDropData(event);
		
		currentOperation = event.detail;
		
		checkDropOperation(event);
		
		// Feedback is built only when a usable operation was resolved, and it is placed at the
		// cursor right away through dragOver.
		if (currentOperation != DND.DROP_NONE) {
			createEditorAndOperation();
			dragOver(event);
		}
		return true;
	}

	/**
	 * When the user changes the modifier keys, the old operation is committed and a new editor and
	 * operation are built for the new kind. If the kind is unchanged, nothing is rebuilt.
	 */
	@Override
	public boolean dragOperationChanged(DropTargetEvent event) {
		int oldOperation = currentOperation;
		updateModifiers(event);
		
		currentOperation = event.detail;
		
		checkDropOperation(event);
		
		if(oldOperation != currentOperation) {
			if (operation != null) {
				dropOperation();
			}

			if(currentOperation != DND.DROP_NONE) {
				createEditorAndOperation();
				dragOver(event);
			}
		}
		return true;
	}
	

	/**
	 * Forces an operation for two cases and marks it with the ALT modifier bit on the current
	 * operation. A detail of NONE becomes COPY, and a LINK detail becomes LINK only when the
	 * source offers nothing but LINK. Otherwise the ALT bit is cleared. The event detail is
	 * rewritten only while an operation exists.
	 */
	private void updateModifiers(DropTargetEvent event) {
		int newAlwaysOperation = DND.DROP_DEFAULT;
		
		int detail = event.detail;
		if (detail == DND.DROP_NONE) {
			newAlwaysOperation = DND.DROP_COPY;
		}		
		if (detail == DND.DROP_LINK) {
		    if(event.operations == DND.DROP_LINK) {
		        newAlwaysOperation = DND.DROP_LINK;
		    }
		}		
		
		if (newAlwaysOperation != DND.DROP_DEFAULT) {
			if (operation != null) {
				event.detail = newAlwaysOperation;
				operation.setModifiers(operation.getModifiers() | ALT);
			}
		} else {
			if (operation != null) {
				operation.setModifiers(operation.getModifiers() & ~ALT);
			}
		}
	}

	
	@Override
	public boolean dragOver(DropTargetEvent event) {
		// Resolves the operation again first, so the event's detail and operations always reflect
		// the allowed mask.
		checkDropOperation(event);
		location = new PrecisionPoint(Utilities.fromSWT(getViewer().getFigureCanvas().toControl(event.x, event.y)));
		translateEventToModel(location);
		if (operation != null) {
			operation.setLocation(location);
			operation.update();
			// Editor feedback is refreshed only when the validity result flips, not on every mouse
			// move.
			if (operation.isValidation() && dropValid != operation.isValid()) {
				((AbstractEditor)editor).updateFeedbackOperation(operation.getClass(), !operation.isValid());
				dropValid =  operation.isValid();
			}
		}
		return true;
	}

	@Override
	public boolean dragLeave(DropTargetEvent event) {
		if(operation != null) {
			dropOperation();
		}
		// Leaving the canvas hands control back to the parent tool.
		getToolManager().setActiveTool(parentTool);
		return true;
	}

	@Override
	public boolean dropAccept(DropTargetEvent event) {
		return true;
	}

	@Override
	public boolean drop(DropTargetEvent event) {
		// Focus goes to the canvas's parent once the drop lands.
		getViewer().getFigureCanvas().getParent().setFocus();
		updateDropValidity();
		// Only a valid drop with a resolved operation changes the model; anything else just
		// restores the default tool.
		if (dropValid && currentOperation == DND.DROP_COPY) {
			ConvertGISSpaceToContinuousAction.MarkupType type = null;
			if (clonedElements != null) {
				// The first clone that is a road or rail element, other than a network port,
				// decides which scale type the agent class may need after the drop.
				for (OMAbstractModelElement e : clonedElements) {
					if (!(e instanceof NetworkPort)) {
						if (e instanceof IRoadElement || e instanceof OMRoadNetwork 
								|| (e instanceof IRailElement || e instanceof OMRailyard)) {
							type = ScaleProcessor.getRequiredScaleType(getViewer().getContainerElement(), e);
							break;
						}		
					}	
				}
				autoScaleObjects3D();
			}

			// Deferred file actions run before the drop command, so the clones already hold their
			// resource references and color tables when they are inserted.
			if (!deferredActions.isEmpty()) {
				deferredActions.forEach(a -> a.run());
				deferredActions.clear();
			}
			if (droppedElement != null) {
				droppedElement.performDrop(this);
			} else {
				executeDropCommand();
			}
			if(type != null && getViewer().getContainerElement() instanceof OMActiveObjectClass) {
				ScaleProcessor.changeAOCScaleIfNeeded((OMActiveObjectClass)getViewer().getContainerElement(), type);
			}
		} else if (dropValid && currentOperation == DND.DROP_MOVE) {
			executeMoveDrop();
		} else if (dropValid && currentOperation == DND.DROP_LINK) {
			executeLinkDrop();
		} else {
			getToolManager().setDefaultTool();
		}
		return true;
	}
	
	/**
	 * When clones contain 3D objects and auto-scaling is not applied to them, code fields in Group
	 * clones that contain getScale() calls are erased.
	 */
	private void autoScaleObjects3D() {
		List<Object3D> objects3D = ModelUtilities.get3DObjects(clonedElements);
		if (!objects3D.isEmpty()) {
			if (!ScaleProcessor.setObject3DAutoScaleIfNeeded(objects3D)) {
				ModelUtilitiesEx.eraseCodeFields(
						clonedElements
						, c -> c instanceof Group
						, Pattern.compile("\\bgetScale\\(\\)"));
			}
     	}
	}

	/**
	 * Runs the COPY drop as a single undoable DropCommand that inserts the clones, wrapping the
	 * pending command with template application on the first clone when a template was dropped.
	 * The undo label is singular only for one element. If the tool is still active afterwards and
	 * exactly one graphical clone was dropped, a text goes into text editing, an element with a
	 * visible label goes into label editing, and anything else returns to the default tool.
	 */
	private void executeDropCommand() {
		ICommand itsCommand = pendingCommand;
		if (template != null) {
			CompoundCommand command = new CompoundCommand();
			if (pendingCommand != null) {
				command.addCommand(pendingCommand);
			}			
			CompoundCommand apply = ElementTemplateManger.createApplyTemplateCommand(template, clonedElements.get(0));
			if (apply != null) {
				command.addCommand(apply);
			}
			itsCommand = command;
		}
		DropCommand command = new DropCommand(getViewer().getContainerElement(), clonedElements, itsCommand, false, cloneMap);
		command.executeInStack(droppedElements.size() == 1 ? UiStrings.dropElement : UiStrings.dropElements);
		getViewer().setSelectionToElements(command.getDroppedElements(), true);
		if( isActivated() ) {
			if (clonedElements.size() == 1 && (clonedElements.get(0) instanceof OMAbstractGraphicalElement)) {
				OMAbstractGraphicalElement droppedElement = (OMAbstractGraphicalElement) command.getDroppedElements().iterator().next(); 
				if (droppedElement instanceof Text) {
					getToolManager().setActiveTool(new TextEditTool((Text)droppedElement));
				} else if (droppedElement.isShowLabel() && droppedElement.getLabel() != null) {
					getToolManager().setActiveTool(new LabelEditTool(droppedElement, false));
				} else {
					getToolManager().setDefaultTool();
				}				
			} else {
				getToolManager().setDefaultTool();
			}
		}
	}


	/**
	 * Moves the original elements into the viewer's container in one undoable command, then
	 * selects them.
	 */
	private void executeMoveDrop() {
		
		DropCommand command = new DropCommand(getViewer().getContainerElement(), droppedElements, pendingCommand, true);
		command.executeInStack(droppedElements.size() == 1 ? UiStrings.moveElement : UiStrings.moveElements);
		getViewer().setSelectionToElements(command.getDroppedElements(), true);
		if( isActivated() ) {
			getToolManager().setDefaultTool();
		}
	}

	/**
	 * The presentation is created before the command, so the single "add embedded object" step on
	 * the undo stack covers both the object and its presentation; after that, label editing opens
	 * on the new object.
	 */
	private void executeLinkDrop() {
		createPresentation();
		
		DropCommand command = new DropCommand(getViewer().getContainerElement(), droppedElements, pendingCommand, false);
		command.executeInStack(UiStrings.addEmbeddedObject);
		
		if( isActivated() ) {
			getViewer().setSelectionToElement(embeddedObject, true);
			getToolManager().setActiveTool(new LabelEditTool(embeddedObject, false));
		}
	}

	@SuppressWarnings(value = { "unchecked" })
	public void checkDropData(DropTargetEvent event) {
		template = null;
		allowedOperations = 0;
		
		this.transferData = (Collection<Object>) event.data;
		
		if(transferData == null) {
			if(FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
				//we can drop files to the background
				if (FileTransfer.getInstance().nativeToJava(event.currentDataType) instanceof String[] files) {
					List<OMAbstractGraphicalElement> elements = new ArrayList<>();
					int y = 0;
					// Each file that yields an element is stacked below the previous one: y
					// advances by 20 plus the element's aligned height and is floored to a
					// multiple of 10. For example, heights of 33 and then 48 give y values of 0
					// and 50.
					for (String f : files) {
						OMAbstractGraphicalElement element = createElementForFile(f);
						if (element != null) {
							element.setParent(getViewer().getContainerElement());
							element.setY(y);
							Rectangle bounds = AlignHelper.getAlignBounds(element);
							y += 20 + bounds.height;
							y = (y / 10) * 10;
							elements.add(element);
						}
					}
					if (!elements.isEmpty()) {
						transferData = elements;
					}
				}
			} else {
				this.transferData = ((ObjectTransfer) ObjectTransfer.getInstance()).getObject();
			}
			if (transferData == null) {
				return;
			}
		}
		
		OMAbstractModelElement root = null;
		if(transferData instanceof List<?>) {
			List<?> droppedObjects = (List<?>)transferData;
			if (droppedObjects.size() == 1) {
				Object droppedObject = droppedObjects.get(0);
				if (droppedObject instanceof DroppedTemplate droppedTemplate) {
					droppedObject = droppedTemplate.element();
					droppedObjects = List.of(droppedObject);
					template = droppedTemplate.template();
				}
				if(droppedObject instanceof OMActiveObjectClass) {
					draggedClass = (OMActiveObjectClass) droppedObject;
					// Agent classes only link into an agent class they can connect to; this return
					// skips the final masking against event.operations.
					allowedOperations = (getViewer().getContainerElement() instanceof OMActiveObjectClass && canConnectToContainer(draggedClass))
							? DND.DROP_LINK : DND.DROP_NONE;
					return;
				} else if (getViewer().getContainerElement() instanceof OMActiveObjectClass) {
					// Single markup elements are handled by dedicated dropped-element helpers
					if (droppedObject instanceof OMShadow) { 
						droppedElement = new DroppedShadow(this, (OMShadow) droppedObject);
					} else if (droppedObject instanceof OMAttractor) {
	            		droppedElement = new DroppedAttractor(this, (OMAttractor) droppedObject);
		            } else if (droppedObject instanceof OMRailStopline) {
		            	droppedElement = new DroppedStopline(this, (OMRailStopline) droppedObject);
		            } else if (droppedObject instanceof OMRoadStopline) {
		            	droppedElement = new DroppedRoadStopline(this, (OMRoadStopline) droppedObject);
		            } else if (droppedObject instanceof BusStop) {
		            	droppedElement = new DroppedRoadElement<BusStop>(this, (BusStop) droppedObject);
		            } else if (droppedObject instanceof ParkingLot) {
		            	droppedElement = new DroppedRoadElement<ParkingLot>(this, (ParkingLot) droppedObject);
		            } else if (droppedObject instanceof GISPoint) {
		            	droppedElement = new DroppedGISPoint(this, (GISPoint) droppedObject);
		            } else if (droppedObject instanceof GISRoute) {
		            	droppedElement = new DroppedGISRoute(this, (GISRoute) droppedObject);
		            } else if (droppedObject instanceof OMGISRegion) {
		            	droppedElement = new DroppedGISRegion(this, (OMGISRegion) droppedObject);
		            } else if (droppedObject instanceof ConveyorSimpleStation) {
		            	droppedElement = new DroppedStation(this, (ConveyorSimpleStation) droppedObject);
		            } else if (droppedObject instanceof ConveyorSpur) {
		            	droppedElement = new DroppedConveyorSplit(this, (ConveyorSpur) droppedObject);
		            } else if (droppedObject instanceof PositionOnConveyor) {
		            	droppedElement = new DroppedPositionOnConveyor(this, (PositionOnConveyor) droppedObject);
		            } else if (droppedObject instanceof FakeAgent) {
		            	droppedElement = new DroppedAgent(this, (FakeAgent) droppedObject);
		            }
				}
				// A dimension gets its helper whatever kind of container the viewer shows.
				if (droppedObject instanceof Dimension) {
					droppedElement = new DroppedDimension(this, (Dimension)droppedObject);
				}
				// A scale may be copied only into an agent class that has no scale yet.
				if (droppedObject instanceof Scale) {
					if (getViewer().getContainerElement() instanceof OMActiveObjectClass
							&& ((OMActiveObjectClass)getViewer().getContainerElement()).getScale() == null) {
						allowedOperations = DND.DROP_COPY;
					} else {
						allowedOperations = DND.DROP_NONE;
						return;
					}
				}
				// For helper-handled elements, the helper alone decides the allowed operations.
				if (droppedElement != null) {
					allowedOperations = droppedElement.getAllowedDropOperations();
					return;
				}
			}
			
			for(Object object : droppedObjects) {
				if(object instanceof OMAbstractModelElement) {
					OMAbstractModelElement element = (OMAbstractModelElement)object;

					OMAbstractModelElement parent = element.getParent();
					if(!(parent instanceof IContainer)) {
						allowedOperations = DND.DROP_NONE;
						return;
					} 
					
					if(root == null) {
						root = parent;
					} else if(root != parent) {
						allowedOperations = DND.DROP_NONE;
						return;
					}
					
					// The list of originals is taken from the first element that passes the parent
					// checks.
					if (droppedElements == null) {
						droppedElements = new ArrayList<>((List<OMAbstractModelElement>) droppedObjects);
					}

					if (element instanceof Scale) {
						continue;
					}
					// The agent link that an agent class itself owns cannot be dragged elsewhere.
					if (object instanceof OMAgentLink) {
						OMAgentLink agentLink = (OMAgentLink) object;
						OMAbstractModelElement parentElement = agentLink.getParent();
						if (parentElement instanceof OMActiveObjectClass && ((OMActiveObjectClass)parentElement).getAgentLink() == agentLink) {
							allowedOperations = DND.DROP_NONE;
							return;
						}
					}
					OMAbstractContainerElement containerElement = getViewer().getContainerElement();
					// GIS elements are refused by agent classes that already have a GIS map.
					if (ModelUtilities.checkGisElement(element, false) && containerElement instanceof OMActiveObjectClass) {
						OMActiveObjectClass aoc = (OMActiveObjectClass) containerElement;
						if (ObjModelUtils.getGISMap(aoc) != null) {
							allowedOperations = DND.DROP_NONE;
							return;
						}						
					}
					
					// Other markup cannot be dropped where a GIS map exists; the user is told why
					// with an information dialog.
					if (element instanceof OMAbstractMarkup && !(element instanceof AbstractGISMarkup)) {
						if (ObjModelUtils.getGISMap(containerElement) != null) {
							MessageDialog dialog = new MessageDialog(null, "MireMex", null, UiStrings.markupInGISWarning, MessageDialog.INFORMATION, new String[] { IDialogConstants.OK_LABEL }, 0);
							dialog.open();
							allowedOperations = DND.DROP_NONE;
							return;
						}	
					}
					
					if (element instanceof OMOmniverseConnector) {
						OMOmniverseConnector connector = (OMOmniverseConnector) element;
						OMModel model = ModelUtilities.getModel(containerElement);
						if (model != null) {
							String renderHistory = MireMexWorkspace.getGlobalContext().getSettings().getRenderHistory(model.getId());
							if (renderHistory != null && OmniverseHelper.isValidPath(renderHistory, ModelUtilities.isOmniverseLiveSessionConnection(connector))) {
								if (ModelUtilities.isOmniverseLiveSessionConnection(connector) || renderHistory.trim().startsWith("omniverse://")) {
									connector.setScenePath(renderHistory);
								} else {
									String modelName = Path.of(model.getFileName()).getFileName().toString(); 
									try {
										connector.setScenePath(OmniverseHelper.getResourceUsdPath(renderHistory, modelName, true));
									} catch (Exception ex) {
										Logger.log(ex, "Unable to format scene render path");
									}
								}
							}
						}
					}

					if (!containerElement.acceptAsChild(element)) {
						allowedOperations = DND.DROP_NONE;
						return;
					}
				} else {
					allowedOperations = DND.DROP_NONE;
					return;
				}
			}

			// COPY is always allowed for accepted elements, and MOVE is added when the elements'
			// nearest container element is not the one shown in this viewer.
			allowedOperations = DND.DROP_COPY;
	
			OMAbstractContainerElement thisRoot = findContainerElement(root);
			if (thisRoot != null && thisRoot != getViewer().getContainerElement()) {
				allowedOperations |= DND.DROP_MOVE;
			}			
		}
		// Keeps only the operations the drag source also offers; for example, an allowed COPY|MOVE
		// against a source offering only COPY leaves COPY.
		if (allowedOperations != DND.DROP_NONE) {
			allowedOperations &= event.operations;
		}
	}
	
	/**
	 * Makes a placeholder element for a dropped file based on its detected type, and queues the
	 * resource work that must run once the element's clone exists. It returns null for unsupported
	 * types and for archives with no supported 3D file, and the caller then skips that file.
	 */
	private OMAbstractGraphicalElement createElementForFile(String f) {
		OMAbstractGraphicalElement element = null;
		FileTypeEnum fte = FileTypeEnum.detect(f);
		String modelFolder = getViewer().getContainerElement().getModel().getModelFolder();
		switch (fte) {
		case IMAGE:
			File drop2Image = new File(f);
			String fileName = new File(f).getName().toString();
			// The image resource path is just the file name inside the model folder, which is also
			// where the file is copied.
			RelativePathHelper pathHelper = new RelativePathHelper(modelFolder, fileName, false);
			
			File toImage = new File(modelFolder + File.separatorChar + fileName);  
			
			Image image = (Image) ElementCreator.createElement(Image.class, getViewer().getContainerElement());
			org.eclipse.swt.graphics.Point bounds = FileUtils.getOriginalImageBounds(f);
			image.setWidth(bounds.x);
			image.setHeight(bounds.y);
			OMModel model = getViewer().getContainerElement().getModel();
			// At drop time, the deferred action reuses an existing resource or creates one,
			// attaches it to the image's clone and copies the file into the model folder.
			deferredActions.add(() -> {
				OMResource res = ModelWorkSupport.getFor(model).getResourceManager().find(pathHelper.getResultFilePath()); 
				if (res == null) {
					NewResourceCommand command = new NewResourceCommand(model, Paths.get(pathHelper.getResultFilePath()));
					command.execute();
					res = ModelWorkSupport.getFor(model).getResourceManager().find(pathHelper.getResultFilePath());
				}
				((Image) cloneMap.get(image)).addImageResourceRef(new ResourceReference(res));
				FileUtils.copyResourceFile(toImage, drop2Image);
			});
			element = image;
			break;
		case TEXT:
			RelativePathHelper pathHelperTxt = new RelativePathHelper(modelFolder, f, false);
			OMTextFile file = (OMTextFile) ElementCreator.createElement(OMTextFile.class, getViewer().getContainerElement());
			OMModel ownerModel = getViewer().getContainerElement().getModel();
			file.setType(TextFileTypeEnum.FILE);
			deferredActions.add(() -> {
				OMResource res = ModelWorkSupport.getFor(ownerModel).getResourceManager().find(pathHelperTxt.getResultFilePath()); 
				if (res == null) {
					NewResourceCommand command = new NewResourceCommand(ownerModel, Paths.get(pathHelperTxt.getResultFilePath()));
					command.execute();
					res = ModelWorkSupport.getFor(ownerModel).getResourceManager().find(pathHelperTxt.getResultFilePath());
				}
				((OMTextFile) cloneMap.get(file)).setResourceReference(new ResourceReference(res));
			}); 
			element = file;
			break;
		case EXCEL:
			RelativePathHelper xlsPathHelperTxt = new RelativePathHelper(modelFolder, f, false);
			OMExcelFile xlsFile = (OMExcelFile) ElementCreator.createElement(OMExcelFile.class, getViewer().getContainerElement());
			OMModel xlsOwnerModel = getViewer().getContainerElement().getModel();
			deferredActions.add(() -> {
				OMResource res = ModelWorkSupport.getFor(xlsOwnerModel).getResourceManager().find(xlsPathHelperTxt.getResultFilePath());
				if (res == null) {
					NewResourceCommand command = new NewResourceCommand(xlsOwnerModel, Paths.get(xlsPathHelperTxt.getResultFilePath()));
					command.execute();
					res = ModelWorkSupport.getFor(xlsOwnerModel).getResourceManager().find(xlsPathHelperTxt.getResultFilePath());
				}
				((OMExcelFile) cloneMap.get(xlsFile)).setResourceReference(new ResourceReference(res));
			}); 
			element = xlsFile;
			break;
		case OBJECT3D:
			// 3D files are placed under the model's "3d" folder, and the copy is made only when
			// the deferred action runs.
			RelativePathHelper pathHelperObject3D = new RelativePathHelper(Paths.get(modelFolder, "3d").toString(), f, true);
			String copyFilePath = pathHelperObject3D.getCopyFilePath();
			Object3D object3D = (Object3D) ElementCreator.createElement(Object3D.class, getViewer().getContainerElement());
			deferredActions.add(() -> {
				OMResourceReference ref = createResourceReference(object3D, copyFilePath, pathHelperObject3D);
				FileUtils.copyResourceFile(new File(copyFilePath), new File(f));

				applyColorMappings(object3D, ref);

			});
			element = object3D;
			break;
		case ZIP:
			// An archive becomes one 3D object, and every supported 3D file extracted from it adds
			// a resource reference to that object's clone.
			if (ZipUtils.containsFile(f, Files3DUtils.SUPPORTED_FORMATS_FILTER, true)) {
				Object3D object3Dzip = (Object3D) ElementCreator.createElement(Object3D.class, getViewer().getContainerElement());
				deferredActions.add(() -> {
					for (String file3d : Files3DUtils.extract3DFiles(f, modelFolder, Files3DUtils.SUPPORTED_FORMATS_FILTER, true)) {
						OMResourceReference ref = createResourceReference(object3Dzip, file3d, new RelativePathHelper(Paths.get(modelFolder, "3d").toString(), file3d, true));
						applyColorMappings(object3Dzip, ref);
					}
				});
				element = object3Dzip;
			}
			break;
		default:
			break;
		}
		return element;
	}

	/**
	 * Reads the color table stored with the 3D resource, if any, and sets it on both the original
	 * object and its clone.
	 */
	private void applyColorMappings(Object3D object3D, OMResourceReference ref) {
		Optional<List<OMObject3DColorMapping>> colorTable = FileUtils.readObject3DColorMappings(ref);
		if (colorTable.isPresent()) {
			object3D.setColorTable(colorTable.get());
			((Object3D) cloneMap.get(object3D)).setColorTable(colorTable.get());
		}
	}

	/**
	 * Finds the resource under "3d/" plus the relative path, or creates it from the copied file
	 * and looks it up again. It then sets a reference to that resource on the clone and removes
	 * any renderer registered for the file so a fresh one is built.
	 */
	private OMResourceReference createResourceReference(Object3D object3D, String copyFilePath, RelativePathHelper pathHelperObject3D) {
		OMModel ownerModel = getViewer().getContainerElement().getModel();
		OMResource res = ModelWorkSupport.getFor(ownerModel).getResourceManager().find("3d/" + pathHelperObject3D.getResultFilePath());
		if (res == null) {
			NewResourceCommand command = new NewResourceCommand(ownerModel, Paths.get(copyFilePath));
			command.execute();
			res = ModelWorkSupport.getFor(ownerModel).getResourceManager().find("3d/" + pathHelperObject3D.getResultFilePath());
		}
		ResourceReference ref = new ResourceReference(res);
		((Object3D) cloneMap.get(object3D)).setResourceReference(ref);
		RendererRegistry.dropRendererForFile(copyFilePath);
		return ref;
	}
	
	/**
	 * Walks up the parent chain to the nearest container element; it returns null when none is
	 * found.
	 */
	private OMAbstractContainerElement findContainerElement(OMAbstractModelElement element) {
		while(element != null) {
			if(element instanceof OMAbstractContainerElement) {
				return (OMAbstractContainerElement)element;
			}
			element = element.getParent();
		}
		return null;
	}
	
	/**
	 * Linking is allowed only into an agent class that ValidationUtils says can connect to the
	 * dragged class.
	 */
	private boolean canConnectToContainer(OMActiveObjectClass aoc) {
		return getViewer().getContainerElement() instanceof OMActiveObjectClass
				&& ValidationUtils.canConnectClasses((OMActiveObjectClass)getViewer().getContainerElement(), aoc);
	}

	/**
	 * Picks the concrete operation. DEFAULT becomes LINK when LINK is the only allowed operation,
	 * otherwise MOVE and then COPY are preferred. Any operation outside the allowed mask becomes
	 * NONE: with allowed COPY|MOVE, a request for LINK gives NONE. The result is written back to
	 * the event, and a dropped-element helper may adjust it further.
	 */
	public void checkDropOperation(DropTargetEvent event) {
		if(currentOperation == DND.DROP_DEFAULT) {
			if (allowedOperations == DND.DROP_LINK) {
				currentOperation = DND.DROP_LINK;
			} else if ((DND.DROP_MOVE & allowedOperations) != 0) {
				currentOperation = DND.DROP_MOVE;
			} else if((DND.DROP_COPY & allowedOperations) != 0) {
				currentOperation = DND.DROP_COPY;
			}
		}
		if((currentOperation & allowedOperations) == 0) {
			currentOperation = DND.DROP_NONE;
		}
		
		event.detail = currentOperation;
		event.operations = allowedOperations;
		
		if (droppedElement != null) {
			droppedElement.checkDropOperation(event, location, this);
		}
	}
	
	@Override
	public boolean isCatchAll() {
		return true;
	}

	/**
	 * Elements handled by a helper skip DropValidator; once a check fails, dropValid stays false
	 * for the rest of the drag.
	 */
	private void updateDropValidity() {
		boolean dropValidNow = droppedElement != null || (droppedElements != null && DropValidator.canDrop(getViewer().getContainerElement(), droppedElements));
		dropValid = dropValid && dropValidNow;
	}
}
