package com.miremex.actions.refactor;

import com.miremex.ImageManager;
import com.miremex.actions.grouping.AbstractGroupAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codefield.CodeProcessingUtils;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.CloneCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.DialogLabels;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementLocator;
import com.miremex.ui.NamingConstants;
import com.miremex.util.CloneSupport;
import com.miremex.util.ColorTools;
import com.miremex.util.IdGenerator;
import com.miremex.util.generic.GenericParamUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.javatuples.Pair;
import org.javatuples.Triplet;

/**
 * This action builds flowchart block.
 */
public class CreateFlowchartBlockAction extends AbstractGroupAction implements ISelectionChangedListener {

    private static final ImageManager imageManager          = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    // declare distance between ports
    private static final int          defaultSpacing        = 20;

    /**
     * Container for connectors points
     */
    private Map<OMConnector, GPoint>  connectorPoints;

    /**
     * The block port created for each inner connector source. placePorts fills it and findPortFor
     * reads it.
     */
    private Map<IConnectable, OMPort> connectablePorts;

    /**
     * Bounds of the flowchart block rectangle
     */
    private GRectangle                bounds;

    /**
     * Container for triples of connectors and connected elements
     */
    private ElementsStore             elementsStore;

    /**
     * Container for last index for different sides of adding flowchart block
     */
    private Map<Side, Integer> sideCounters;

    /**
     * Number of connectables placePorts assigns to each side. Only sides in use have an entry.
     */
    private Map<Side, Integer> sideCounts;

    private enum Side {
        RIGHT, LEFT, BOTTOM, TOP
    }

    public CreateFlowchartBlockAction(FigureCanvasViewer viewer) {
        super(viewer);
        setText(ActionLabels.CREATE_FLOWCHART_BLOCK);
        setImageDescriptor(imageManager.findImage("icons/etool16/ActiveObject_edit.gif"));
        setId("com.miremex.actions.edit.createflowchartblock");
        setEnabled(true);
    }

    @Override
    public void setViewer(FigureCanvasViewer newViewer) {
        super.setViewer(newViewer);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
    }

    @Override
    public void run() {
        // The transaction is ended in the finally block only when this call acquired it. The
        // action still proceeds when it did not.
        boolean canModify = MireMexWorkspace.getWorkspace().acquireTransaction();
        try {

            // Per-run state is rebuilt here and cleared in the finally block. Every early return
            // below still passes through that cleanup.
            sideCounters = new HashMap<>();
            connectorPoints = new HashMap<>();
            connectablePorts = new HashMap<>();
            sideCounts        = new HashMap<>();

            elementsStore = new ElementsStore();

            // check point
            if (getViewer().getSelectedElements().isEmpty()) {
                return;
            }
            // The model is taken from the first selected element before resolveSelectionContainer
            // adjusts the selection.
            OMAbstractModelElement firstSelectedElement = getViewer().getSelectedElements().stream().findFirst().get();
            OMModel model = firstSelectedElement.getModel();

            // compound command for all model changes
            CompoundCommand command = new CompoundCommand("com.miremex.actions.edit.createflowchartblock");

            // resolve container
            OMActiveObjectClass container = resolveSelectionContainer();

            // resolve EO
            Set<OMEmbeddedObject> contained = getViewer().getSelectedElements().stream().filter(OMEmbeddedObject.class::isInstance).map(OMEmbeddedObject.class::cast).collect(Collectors.toSet());

            // quit if EO is absent
            if (contained.isEmpty()) {
                return;
            }

            // additional check
            if (!LicenseGuard.checkAgent(container, OMActiveObjectClass.class, 1)) {
                return;
            }

            // create active object and set the desired block name
            Optional<OMActiveObjectClass> createdAOC = createBlockClass( model );
            // An empty result means the naming dialog was cancelled. Nothing has been cloned or
            // changed at this point.
            if (!createdAOC.isPresent()) {
                return;
            }
            OMActiveObjectClass newBlock = createdAOC.get();

            // init EditCommand for undo operations
            EditCommand commandForUndo = (EditCommand) getViewer().getCurrentEditor().createCommand();

            // clone the selected elements into the new block class
            new CloneCommand(newBlock, commandForUndo.getBaseCommand()).execute();

            // set of selected connectors
            Set<OMConnector> selectedConnectors = getViewer().getSelectedElements().stream().filter(OMConnector.class::isInstance).map(OMConnector.class::cast).collect(Collectors.toSet());

            // Connectors that are not selected and have exactly one end on a contained embedded
            // object, i.e. those crossing the selection border. Unlike rewireConnectors, this set
            // keeps connectors whose ends are excluded from build.
            Set<OMConnector> externalConnectors = container.getConnectors().stream().filter(p -> !selectedConnectors.contains(p)).filter(c -> contained.contains(getEmbeddedObject(c.getSource())) || contained.contains(getEmbeddedObject(c.getTarget()))).filter(c -> !contained.contains(getEmbeddedObject(c.getSource())) || !contained.contains(getEmbeddedObject(c.getTarget()))).collect(Collectors.toSet());

            // Must run after the clone, because its second loop looks up the copied embedded
            // objects in newBlock by name to fill the NEW element of each triple.
            rewireConnectors(container, newBlock, contained, selectedConnectors);

            // place elements on AOC canvas
            shiftChildrenToOrigin(newBlock, 400, 300);

            // Keeps one connector per pair of embedded object and port on the inner side, so
            // crossing connectors on the same inner port share one block port. Which one is kept
            // depends on set iteration order. createConnectorCommands still rewires every external
            // connector and finds the shared port by name.
            Set<OMConnector> connectors = filterDuplicateConnectors(contained, externalConnectors);

            // Maps each connector created inside the block to the element at its outer end.
            // placePorts must run before computeBlockBounds because it fills sideCounts, and
            // computeBlockBounds sets the bounds field that computeConnectableBounds reads.
            Map<OMConnector, OMAbstractModelElement> connectorEndpoints = new HashMap<>();

            for (OMConnector ce : connectors) {
                // Create connector starting at the copy of the contained end
                OMConnector connectorCe = createConnectorTo(newBlock, pickConnectable(contained, ce, Collection::contains));

                // Add new connector into AO
                newBlock.addModelElement(connectorCe);

                // Add original external connection into a map to build it later on new embedded object
                connectorEndpoints.put(connectorCe, getModelElement(pickConnectable(contained, ce, (s, p) -> !s.contains(p))));

                // Set new AOC and connector references in element storage
                for(TripleElement ref : elementsStore.getElementInTriple(
                    OMConnector.class, ce.getName(), TripleElement.Position.IN, TripleElement.Position.NEW )) {
                    // The NEW entries found by the original connector's name are pointed at the
                    // block-internal connector and its inner end.
                    ref.setConnector(connectorCe);
                    ref.setConnectable(pickConnectable(contained, ce, Collection::contains));
                }
            }

            // Place ports on AE boundary depending on corresponding connector end point location
            placePorts(newBlock, connectorEndpoints);

            // Calculate remaining space for flowchart block rectangle and place it
            bounds = computeBlockBounds(newBlock);

            // add rectangle and set it's fill
            addBlockRectangle(newBlock, bounds);

            // apply create command to model tree
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(model, newBlock));

            // set created flag for flowchart block
            command.addCommand(PropertyChangeCommandFactory.createCommand(newBlock, "Flowchart block", true));

            // calculate middle point between input and output parts
            GPoint blockCenter = computeConnectableBounds(contained).getCenter();

            // collect triples for generic parameter substitution commands
            Set<Triplet<TripleElement, TripleElement, TripleElement>> triplets = collectRemainingTriples(newBlock, contained);

            // create EO from new AO in parent class
            OMEmbeddedObject newObject = createEmbeddedAt(newBlock, blockCenter);

            // create parameters
            createParameters(newBlock, newObject);

            // The block instance name in code: the class name with a lowercased first letter, the
            // same rule createEOFromAOC uses for newObject.
            String objectName = StringUtilities.toLowerCaseFirstLetter(newBlock.getName());
            // Each moved element name becomes a pattern that rewrites its bare uses into
            // objectName.name. Both name sets passed here are empty, so only child names count.
            List<Pair<java.util.regex.Pattern, String>> replacements = buildNameReplacements(newBlock.getChildren(), objectName, Collections.emptySet(), Collections.emptySet());

            // check if new value should be added to the initial code in parent class
            CodeProcessingUtils.visitCodeFieldsDeep(container, new CodeProcessingUtils.CommandCreateVisitor(replacements) {
                @Override
                protected void createCommand(OMAbstractModelElement element, String propertyId, Object newValue) {
                    // Changes in the container go into the compound command as extra commands, so
                    // they run with the rest of it.
                    command.addExtraCommand(PropertyChangeCommandFactory.createCommand(element, propertyId, newValue));
                }
            });

            // check if new value should be added to the initial code in flowchart block
            CodeProcessingUtils.visitCodeFieldsDeep(newObject, new CodeProcessingUtils.ReplaceAllCodeFieldVisitor(replacements, null));

            // add created EO to model
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, newObject));

            // delete the selected elements in AOC
            for (OMAbstractModelElement element : getViewer().getSelectedElements()) {
                // The selection here is the one adjusted by resolveSelectionContainer, so the
                // deleted elements are the embedded objects and the interior connectors.
                command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(element));
            }

            // change connectors 'source/endpoint' on the new AE and add it's to the model
            command.addCommands(createConnectorCommands(container, newObject, contained, externalConnectors));
            command.addCommands(createSubstitutionCommands(triplets));

            // apply all created commands to the model tree
            MireMexWorkspace.getCommandStack().execute(command);

            // set selection on just created new AE flowchart block
            getViewer().setSelection(new StructuredSelection(newObject));

        } finally {
            if (canModify)
                MireMexWorkspace.getWorkspace().endTransaction();
            // Safe to clear on early returns, because all maps are created at the start of the try
            // block before any return.
            sideCounters.clear();
            connectorPoints.clear();
            connectablePorts.clear();
            sideCounts.clear();
            bounds = null;
            elementsStore = null;
            getViewer().setSelectionEmpty(false);
        }
    }

    /**
     * Set flowchart block bounds for adding title rectangle
     * @return GRectangle with new dimensions and new location of rectangle instance
     */
    private GRectangle computeBlockBounds(OMActiveObjectClass newBlock) {
        // Grows the bounds of the block ports into the rectangle drawn behind the block. This
        // relies on sideCounts, which placePorts fills; only sides without ports get padding.
        int dx;
        int dy;

        GRectangle result = computeBoundsOf(newBlock.getPorts());
        // With no ports, a default-constructed rectangle comes back and the block is placed at
        // (400, 100).
        if (result.equals(new GRectangle())) {
            result.setX( 400);
            result.setY( 100);
        }

        // one element
        if (result.height() == 1 && sideCounts.getOrDefault(Side.TOP,0) == 0 && sideCounts.getOrDefault(Side.BOTTOM,0) == 0) {
            result.expand( 0, 15);
        } else {
            // Padding is 30 for a single row, otherwise defaultSpacing (20). It is added above
            // only with no top ports and below only with no bottom ports. Example: a single row
            // with 2 top ports and none at the bottom keeps y, and the height grows by 30.
            dy = ( result.height() == 1 ) ? 30 : defaultSpacing;
            // side Y top
            if (sideCounts.getOrDefault(Side.TOP,0) == 0) {
                result.setY(result.y() - dy);
                result.setHeight(result.height() + dy);
            }
            // side Y bottom
            if (sideCounts.getOrDefault(Side.BOTTOM,0) == 0) {
                result.setHeight(result.height() + dy);
            }
        }

        // Same rule horizontally, with 40 for a single column. Example: width 60 with no left or
        // right ports moves x left by 20 and makes the width 100.
        dx = (result.width() == 1) ? 40 : defaultSpacing;
        // side X left
        if (sideCounts.getOrDefault(Side.LEFT,0) == 0) {
            result.setX(result.x() - dx);
            result.setWidth(result.width() + dx);
        }
        // side X right
        if (sideCounts.getOrDefault(Side.RIGHT,0) == 0) {
            result.setWidth(result.width() + dx);
        }

        return result;
    }

    /**
     * Collects the connectors that cross the selection border into triples
     * @param activeObjectClass - parent AOC
     * @param newAC - new flowchart block class
     */
    private void rewireConnectors(OMActiveObjectClass activeObjectClass, OMActiveObjectClass newAC,
        Set<OMEmbeddedObject> contained, Set<OMConnector> selectedConnectors) {

        // Iterate over all parent AO connectors to find ones that may be determined as in/out-connectors
        for (OMConnector parentConnector : activeObjectClass.getConnectors()) {
            // Exclude connectors that are located inside the selection
            if (selectedConnectors.contains(parentConnector)) {
                continue;
            }
            // Determine AE/port that contains an endpoint (target or source) of current connector,
            // and that is not included into moved selection
            IConnectable containedEnd, externalEnd;
            // Only connectors with exactly one end on a contained embedded object are taken. Ends
            // that are not embedded-object references never count as contained, because
            // getEmbeddedObject returns null for them.
            if (contained.contains(getEmbeddedObject(parentConnector.getSource()))
                && !contained.contains(getEmbeddedObject(parentConnector.getTarget()))) {
                // connector starts from contained AE
                containedEnd = parentConnector.getSource();
                externalEnd = parentConnector.getTarget();
            } else if (contained.contains(getEmbeddedObject(parentConnector.getTarget()))
                && !contained.contains(getEmbeddedObject(parentConnector.getSource()))) {
                // connector ends at contained AE
                containedEnd = parentConnector.getTarget();
                externalEnd = parentConnector.getSource();
            } else {
                // has no externals
                continue;
            }
            // Skip connectors that connect to excluded objects
            if ((getEmbeddedObject(containedEnd) != null && getEmbeddedObject(containedEnd).isExcludeFromBuild())
                || (getEmbeddedObject(externalEnd) != null && getEmbeddedObject(externalEnd).isExcludeFromBuild())) {
                // An end on an object excluded from build drops the connector from the triples,
                // although it stays in the set computed in run.
                continue;
            }

            // Prepare IN element
            TripleElement inElement = new TripleElement(getModelElement(containedEnd));
            inElement.setElementPosition(TripleElement.Position.IN);
            inElement.setConnector(parentConnector);
            inElement.setConnectable(containedEnd);
            // Prepare OUT element
            TripleElement outElement = new TripleElement(getModelElement(externalEnd));
            outElement.setElementPosition(TripleElement.Position.OUT);
            outElement.setConnector(parentConnector);
            outElement.setConnectable(externalEnd);
            // Add triple
            TripleElement newElement = new TripleElement(TripleElement.Position.NEW);
            // Triple order is (OUT, IN, NEW): value0 is the external end, value1 the contained
            // end, and value2 is filled later with the copy inside the block.
            elementsStore.addTriple(new Triplet<TripleElement, TripleElement, TripleElement>(outElement, inElement, newElement));
        }

        // set the copied embedded objects of the new block into the triples
        for (OMEmbeddedObject embedded : newAC.getEmbeddedObjects()){
            // Copies excluded from build get no NEW reference, matching the skip above.
            if (embedded.isExcludeFromBuild()) {
                continue;
            }
            String name = embedded.getName();
            for (TripleElement newRef : elementsStore.getElementInTriple(
                OMEmbeddedObject.class, name, TripleElement.Position.IN, TripleElement.Position.NEW)) {
                newRef.setAME(embedded);
            }
        }

    }

    /**
     * Creates new active object class flowchart block
     * @param model - declaration of model tree
     * @return instance of new flowchart block or empty if the dialog was cancelled
     */
    private Optional<OMActiveObjectClass> createBlockClass(OMModel model) {
        // add model for object
        OMActiveObjectClass aoc = ElementCreator.create( OMActiveObjectClass.class );
        // The parent is set before the dialog opens. The class enters the model only later,
        // through the compound command in run.
        aoc.setName(model.getFreeElementName(NamingConstants.DEFAULT_ACTIVE_OBJECT_NAME));
        aoc.setParent(model);
        // open dialog for changing name
        InputNameDialog nameDialog = openNameDialog(aoc);
        if (nameDialog.getReturnCode() == Dialog.CANCEL) {
            return Optional.empty();
        }
        aoc.setName(nameDialog.getNewName());
        return Optional.of(aoc);
    }

    /**
     * Filters connectors that connect associated objects to one port
     * @param contained - embedded objects
     * @param connectors - block connectors
     * @return collection of associated objects filtered from the same port
     */
    private Set<OMConnector> filterDuplicateConnectors(Set<OMEmbeddedObject> contained, Set<OMConnector> connectors) {
        Set<OMConnector> result = new HashSet<>();
        Set<Pair<OMEmbeddedObject, Object>> objects = new HashSet<>();

        for (OMConnector connector : connectors) {
            // The inner end is always an EmbeddedConnectableReference, because only such ends can
            // match a contained embedded object. The casts rely on that.
            IConnectable connectable = pickConnectable(contained, connector, Collection::contains);
            Pair<OMEmbeddedObject, Object> item = new Pair<>(((EmbeddedConnectableReference) connectable).getEmbeddedObject(), ((EmbeddedConnectableReference) connectable).getItem());
            // Set.add returns false for a repeated pair, so later connectors on the same port are
            // dropped.
            if (objects.add(item)) {
                result.add(connector);
            }
        }

        return result;
    }

    /**
     * Create new dialog modal window
     * @param aoc - active object class
     * @return the closed dialog
     */
    private InputNameDialog openNameDialog(OMActiveObjectClass aoc) {
        Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        InputNameDialog dialog = new InputNameDialog(parentShell, aoc);
        dialog.setTitle(DialogLabels.NEW_BLOCK_TITLE);
        dialog.open();
        return dialog;
    }

    private OMActiveObjectClass resolveSelectionContainer() {
        // Adjusts the viewer selection before the block is built. It adds connectors whose ends
        // both lie on selected resolved embedded objects. It removes selected connectors with an
        // end outside, plus every element that is neither an embedded object nor a connector.
        // Unresolved embedded objects stay selected but never count as connector ends.
        OMActiveObjectClass containerElement = (OMActiveObjectClass)getViewer().getContainerElement();

        Set<OMEmbeddedObject> selectedEmbeddeds = new HashSet<>();
        Set<OMConnector> selectedConnectors = new HashSet<>();
        Set<OMAbstractModelElement> replacedElements = new HashSet<>();

        for (OMAbstractModelElement selected : getViewer().getSelectedElements()) {
            if (selected instanceof OMEmbeddedObject) {
                // "selectedEmbeddeds" must contain only resolved objects, as our graph operations rely on that
                if (((OMEmbeddedObject)selected).getAocReference().isResolved()) {
                    selectedEmbeddeds.add((OMEmbeddedObject)selected);
                }
            } else if (selected instanceof OMConnector){
                selectedConnectors.add((OMConnector)selected);
            } else {
                replacedElements.add(selected);
            }
        }

        List<OMAbstractModelElement> shouldBeSelected = containerElement.getConnectors().stream()
            .filter(c -> selectedEmbeddeds.contains(getEmbeddedObject(c.getSource())) && selectedEmbeddeds.contains(getEmbeddedObject(c.getTarget())) && !selectedConnectors.contains(c))
            .collect(Collectors.toList());

        replacedElements.addAll(getViewer().getSelectedElements().stream().filter(OMConnector.class::isInstance).map(OMConnector.class::cast)
            .filter(c -> selectedConnectors.contains(c))
            .filter(c -> !selectedEmbeddeds.contains(getEmbeddedObject(c.getSource()))
                || !selectedEmbeddeds.contains(getEmbeddedObject(c.getTarget())))
            .map(OMAbstractModelElement.class::cast).collect(Collectors.toSet()) );

        // return if no selection changes required
        if (    shouldBeSelected.isEmpty()
             && replacedElements.isEmpty() ) {
            return containerElement;
        }

        // select interior connectors
        for (OMAbstractModelElement connector : shouldBeSelected) {
            getViewer().addElementToSelection(connector, false);
        }

        // delete external connectors from selection
        if (! replacedElements.isEmpty()) {
            deselectAll( replacedElements.iterator() );
        }

        // notify selection changed after additional connections have been added.
        if (getViewer().isForcedSelectionNotification())
            getViewer().notifySelectionListeners();

        // The container is read again after the selection change.
        return (OMActiveObjectClass) getViewer().getContainerElement();
    }

    private void deselectAll(Iterator<OMAbstractModelElement> _elementsToDelete) {
        // When the viewer forces notification, listeners are notified after each single removal.
        while (_elementsToDelete.hasNext()) {
            getViewer().removeElementFromSelection(_elementsToDelete.next(), false);
            if (getViewer().isForcedSelectionNotification())
                getViewer().notifySelectionListeners();
        }
    }

    /**
     * Create new embedded object in active object class
     * @param activeObjectClass - active object class
     * @param XY - location of the new object
     * @return new embedded object
     */
    private OMEmbeddedObject createEmbeddedAt(OMActiveObjectClass activeObjectClass, GPoint XY ) {
        OMEmbeddedObject e = createEOFromAOC( activeObjectClass );
        e.setX(XY.x());
        e.setY(XY.y());
        e.setShowLabel(true);
        e.setInEnvironment(true);
        return e;
    }

    /**
     * Add new rectangle shape
     * @param activeObjectClass - active object class
     */
    private void addBlockRectangle(OMActiveObjectClass activeObjectClass, GRectangle gRect) {
        // add rectangle and set it's fill
        Rectangle block = createRectangleShape(activeObjectClass, gRect );
        block.setFillColor(ColorTools.getIntegerArgb( UtilitiesColor.DEEP_SKY_BLUE ));
        block.setLineColor(null);
        block.setOnClickCode("return true;");
        activeObjectClass.addModelElement(block);
    }

    /**
     * Create ports and insert it to the container
     * @param activeObjectClass - declaration of parent class ( must be flowchart block )
     * @param connectorMap - new connections map ( Connector <-> EO )
     */
    private void placePorts(OMActiveObjectClass activeObjectClass, Map<OMConnector, OMAbstractModelElement> connectorMap) {
        // create map(connectable,connector)
        Map<IConnectable, List<OMConnector>> connectorsByConnectable = groupConnectorsByConnectable(connectorMap, activeObjectClass.getEmbeddedObjects());
        // bounds of embedded objects and connectables
        GRectangle rectOfConnectable  = computeGroupBounds( activeObjectClass, connectorsByConnectable );
        // center of the bounds
        GPoint     blockSizeGPt       = rectOfConnectable.getCenter();
        // assign sides to connectables
        Map<Side, List<IConnectable>> connectableSideMap = assignSides(connectorsByConnectable.keySet(), rectOfConnectable);
        // calc sideCounts
        connectableSideMap.keySet().stream().forEach( side -> sideCounts.put( side, connectableSideMap.getOrDefault(side, Collections.emptyList()).size() ) );
        // init initial bounds
        GRectangle initialBlock       = computeBlockRect(connectableSideMap, defaultSpacing, blockSizeGPt);
        // calc init coordinates of ports for each side
        Map<Side, GPoint> initialSidePoints = computeSidePoints(connectableSideMap, defaultSpacing, initialBlock);

        // iterate through used sides in order to put the ports
        for (Side currentSide : connectableSideMap.keySet()) {
            // set new connector coordinates for each side (enum)
            List<IConnectable> connectables = connectableSideMap.get(currentSide);

            // Sort connectables by coordinates
            connectables.sort((c1, c2) -> {
                // Ports along a side follow the order of the inner port locations.
                GPrecisionPoint p1 = getConnectablePoint(c1);
                GPrecisionPoint p2 = getConnectablePoint(c2);
                if (p1.equals(p2)) {
                    return 0;
                }
                return GPoint.min(p1, p2).equals(p1) ? -1 : 1;
            });

            GPoint step;
            if (currentSide == Side.LEFT || currentSide == Side.RIGHT) {
                step = new GPoint(0, defaultSpacing);
            } else {
                step = new GPoint(defaultSpacing, 0);
            }

            // currentPoint is the same object stored in initialSidePoints. translate moves it in
            // place, so each further port on a side sits defaultSpacing (20) after the previous
            // one.
            GPoint currentPoint      = initialSidePoints.get(currentSide);

            for (IConnectable connectable : connectables) {

                // create new Port
                OMPort currentPort = createPort( (OMAbstractContainerElement) activeObjectClass, currentPoint);

                // One port per connectable, and every connector sharing that connectable is
                // retargeted to it.
                for (OMConnector currentConnector : connectorsByConnectable.get(connectable)) {
                    // connect port to current connector
                    currentConnector.setTarget(currentPort);

                    // set EO point for connectors
                    GPoint eoPoint = connectorPoints.get( currentConnector );

                    // The path is relative to the connector origin, which the next two lines move
                    // to the inner port location recorded by createConnectorTo.
                    currentConnector.setPointList(computeConnectorPath(currentSide, rectOfConnectable, blockSizeGPt, eoPoint, new GPoint( (int)currentPort.getX(), (int)currentPort.getY() )));
                    currentConnector.setX( eoPoint.x() );
                    currentConnector.setY( eoPoint.y() );

                    // Keyed by the connector source reference. findPortFor later matches these
                    // keys by port name and embedded object name.
                    connectablePorts.put(currentConnector.getSource(), currentPort);
                }
                activeObjectClass.addModelElement(currentPort);
                // step for next P
                currentPoint.translate(step);
            }
        }
    }

    /**
     * Calculate bounds for embedded objects
     * @param activeObjectClass - active object class
     * @param connectorsByConnectable - new connections map ( Connector <-> EO )
     * @return rectangle which includes all embedded objects
     */
    private GRectangle computeGroupBounds(OMActiveObjectClass activeObjectClass, Map<IConnectable, List<OMConnector>> connectorsByConnectable) {
        // bounds of embedded objects
        GRectangle moveRect = computeEmbeddedBounds(activeObjectClass.getEmbeddedObjects());
        GRectangle result   = computeBoundsOf(connectorsByConnectable.keySet());       // bounds of connectables

        // add to result dimensions of selected rectangle
        result.union(moveRect);
        // Union of the embedded object corners and the connectable points, expanded by 10, then
        // width and height reduced by 1.
        int spacing = 10;
        result.expand(spacing, spacing);
        result.setHeight(result.height() - 1);
        result.setWidth(result.width() - 1);
        return result;
    }

    /**
     * Set path of connector between port and EO
     * @param side - port side of created connectable
     * @param boundsRect - bounds of created connectable
     * @param direction - center of the bounds
     * @param start - connector start point at the embedded object
     * @param lastP2 - port location
     * @return connector path
     */
    private GPointList computeConnectorPath(Side side, GRectangle boundsRect, GPoint direction,
        GPoint start, GPoint lastP2) {
        // Offsets in the point list are relative to start. Each nextSideIndex call advances a
        // per-side counter, so every further connector routed past a side runs shift (10) farther
        // out. TOP and BOTTOM routes also advance the LEFT or RIGHT counter.
        int dx, dx2, dy, dy2, gap, offset;
        GPointList result = new GPointList();
        result.addPoint(0, 0);
        int shift = 10;

        switch (side) {
            case LEFT:
                // set Point X
                gap = boundsRect.getLeft().x() - lastP2.x();
                // A port that lies inside the bounds adds no gap.
                if (gap < 0) {
                    gap = 0;
                }
                // Example: start x 200, left edge 150, port x 140, first LEFT connector: gap = 10,
                // so dx = -(50 + 10 + 10) = -70.
                dx = -(Math.abs(start.x() - boundsRect.getLeft().x())
                    + gap + (shift * nextSideIndex(side)));
                result.addPoint(dx, 0);
                // set Point Y
                dy = -(start.y() - lastP2.y());
                result.addPoint(dx, dy);
                break;
            case RIGHT:
                // set Point X
                gap = lastP2.x() - boundsRect.getRight().x();
                if (gap < 0) {
                    gap = 0;
                }
                dx = (boundsRect.getRight().x() - start.x()) + gap + (shift * nextSideIndex(side));
                result.addPoint(dx, 0);
                // set Point Y
                dy = -(start.y() - lastP2.y());
                result.addPoint(dx, dy);
                break;
            case TOP:
                offset = shift * nextSideIndex(side);

                // The route passes the left or the right edge depending on which side of the
                // center the start lies.
                if (start.x() < direction.x()) {
                    // set Point X
                    gap = boundsRect.getLeft().x() - lastP2.x();
                    if (gap < 0) {
                        gap = 0;
                    }
                    dx = -(start.x() - boundsRect.getLeft().x() + gap
                        + (shift * nextSideIndex(Side.LEFT)));

                    // When dx is not positive, this reduces to the absolute horizontal distance
                    // from start to port.
                    dx2 = dx + (Math.abs(dx) + Math.abs(lastP2.x() - start.x()));
                } else {
                    // set Point X
                    gap = lastP2.x() - boundsRect.getRight().x();
                    if (gap < 0) {
                        gap = 0;
                    }
                    dx = (boundsRect.getRight().x() - start.x()) + gap
                        + (shift * nextSideIndex(Side.RIGHT));

                    // This reduces to port x minus start x.
                    dx2 = dx - (dx - (lastP2.x() - start.x()));
                }

                // set Point Y ( equal to Block )
                dy = -(start.y() - boundsRect.getTop().y() + offset);
                result.addPoint(0, dy);
                result.addPoint(dx, dy);

                // set Point Y ( Side -> block )
                dy2 = dy - (start.y() - lastP2.y()) + offset;
                result.addPoint(dx, dy2);

                result.addPoint(dx2, dy2);
                break;
            case BOTTOM:
                offset = shift * nextSideIndex(side);

                if (start.x() < direction.x()) {
                    // set Point X
                    gap = boundsRect.getLeft().x() - lastP2.x();
                    if (gap < 0) {
                        gap = 0;
                    }
                    dx = -(start.x() - boundsRect.getLeft().x() + gap
                        + (shift * nextSideIndex(Side.LEFT)));

                    dx2 = dx + (Math.abs(dx) + Math.abs(lastP2.x() - start.x()));
                } else {
                    // set Point X
                    gap = lastP2.x() - boundsRect.getRight().x();
                    if (gap < 0) {
                        gap = 0;
                    }
                    dx = (boundsRect.getRight().x() - start.x()) + gap
                        + (shift * nextSideIndex(Side.RIGHT));

                    dx2 = dx - (dx - (lastP2.x() - start.x()));
                }

                // set Point Y ( equal to Block )
                dy = (boundsRect.getBottom().y() - start.y()) + offset;
                result.addPoint(0, dy);
                result.addPoint(dx, dy);

                // set Point Y ( Side -> block )
                dy2 = dy - (start.y() - lastP2.y() + offset);
                result.addPoint(dx, dy2);

                result.addPoint(dx2, dy2);
                break;
        }
        result.addPoint(0, 0);
        return result;
    }

    /**
     * Returns the embedded object of a connectable reference
     * @param connectable - connectable
     * @return embedded object or null
     */
    private OMEmbeddedObject getEmbeddedObject(IConnectable connectable) {
        // Null for ends that are not embedded-object references, so set lookups with the result
        // never match them.
        OMEmbeddedObject result = null;
        if (connectable instanceof EmbeddedConnectableReference) {
            result = ((EmbeddedConnectableReference) connectable).getEmbeddedObject();
        }
        return result;
    }

    /**
     * Receives model element
     * @param connectable - connectable
     * @return model element
     */
    private OMAbstractModelElement getModelElement(IConnectable connectable) {
        // Embedded-object references map to their embedded object, other model elements map to
        // themselves, and anything else maps to null.
        OMAbstractModelElement result = null;
        if (connectable instanceof EmbeddedConnectableReference) {
            result = ((EmbeddedConnectableReference) connectable).getEmbeddedObject();
        } else if (connectable instanceof OMAbstractModelElement) {
            result = (OMAbstractModelElement) connectable;
        }
        return result;
    }

    /**
     * Create new port
     * @param activeObjectClass - active object class
     * @param point given coordinates for add new port
     * @return new port instance
     */
    private OMPort createPort(OMAbstractContainerElement activeObjectClass, GPoint point) {
        OMPort result   = ElementCreator.create(OMPort.class, activeObjectClass);
        result.setShowLabel(false);
        result.setX( CoordinateRounder.round( point.x) );
        result.setY( CoordinateRounder.round( point.y) );
        return result;
    }

    /**
     * Create connector starting at the copy of the connectable's embedded object in the block
     * @param activeObjectClass - declaration of parent class ( must be flowchart block )
     * @param connectable - EO
     * @return new connection
     */
    private OMConnector createConnectorTo(OMActiveObjectClass activeObjectClass, IConnectable connectable) {
        OMConnector connector = ElementCreator.create(OMConnector.class, activeObjectClass);

        EmbeddedConnectableReference ref = (EmbeddedConnectableReference) connectable;

        OMEmbeddedObject embeddedObject  = ref.getEmbeddedObject();
        OMPort port      = (OMPort) ref.getItem();

        // The copy is found by name among the block children. This needs the clone to keep the
        // name, and get() throws when no child has it.
        OMEmbeddedObject newHolder       = (OMEmbeddedObject) activeObjectClass.getChildren().stream().filter(e -> e.getName().equals(embeddedObject.getName())).findFirst().get();
        // The port item is reused with the copied holder, so the new connector starts at the same
        // port on the copy.
        EmbeddedConnectableReference newEndpoint = new EmbeddedConnectableReference(newHolder, port);

        connector.setSource(newEndpoint);

        // set EO point for connectors
        GPrecisionPoint epoint = new GPrecisionPoint();
        // Records the inner port location. placePorts uses it as the connector origin and the path
        // start.
        ElementLocator.locate(newHolder, port, epoint);
        connectorPoints.put(connector, epoint);
        return connector;
    }

    /**
     * Adds model embedded object created from AOC
     * @param aoc - needed embedded object class
     * @return EO object with id and label
     */
    public static OMEmbeddedObject createEOFromAOC(OMActiveObjectClass aoc) {
        String className = aoc.getName();
        // The instance name is the class name with a lowercased first letter, e.g. Service gives
        // service.
        String name = className.substring(0, 1).toLowerCase() + className.substring(1);
        EmbeddedObject newEO = new EmbeddedObject(name, aoc);

        ModelUtilities.changeNoFire(newEO, eo -> {
            eo.setId(IdGenerator.getId());
            eo.setLabel(OM8.newLabel(eo, 0, -15));
        });
        return newEO;
    }

    /**
     * Create new rectangle instance
     * @param activeObjectClass - active object class
     * @param gRect - bounds of the rectangle
     * @return new rectangle instance
     */
    private Rectangle createRectangleShape(OMActiveObjectClass activeObjectClass, GRectangle gRect) {
        Rectangle result = ElementCreator.create(Rectangle.class, activeObjectClass);
        result.setX( gRect.getTopLeft().x() );
        result.setY( gRect.getTopLeft().y() );
        result.setWidth( gRect.width() );
        result.setHeight( gRect.height() );
        result.setEmbeddedIcon(true);
        return result;
    }

    /**
     * Groups connectors by their connectable inside the block
     * @param connectorMap - new connections map ( Connector <-> EO )
     * @param embeddedObjects - container list for embedded objects
     * @return connectors grouped by connectable
     */
    private Map<IConnectable, List<OMConnector>> groupConnectorsByConnectable( Map<OMConnector,OMAbstractModelElement> connectorMap, Collection<OMEmbeddedObject> embeddedObjects) {
        Map<IConnectable, List<OMConnector>> connectorsByConnectable = new HashMap<>();
        IConnectable connectable;
        // Loop to create pairs connectable-list<connectors>
        for (Map.Entry<OMConnector, OMAbstractModelElement> entry : connectorMap.entrySet()) {
            // The key is the inner end: the reference to the copied embedded object that
            // createConnectorTo created.
            connectable = pickConnectable(embeddedObjects, entry.getKey(), Collection::contains);
            List<OMConnector> list = connectorsByConnectable.computeIfAbsent(connectable, k -> new ArrayList<OMConnector>());
            list.add(entry.getKey());
        }
        return connectorsByConnectable;
    }

    /**
     * Connectable from connector
     * @return connectable from connector
     */
    private IConnectable pickConnectable(Collection<OMEmbeddedObject> embeddedObjects, OMConnector connector, BiPredicate<Collection<OMEmbeddedObject>, OMAbstractModelElement> compor) {
        // choose needed connectable
        IConnectable connectable1st = connector.getSource();
        // The source is tested first. For a border-crossing connector exactly one end is
        // contained, so Collection::contains gives the inner end and its negation gives the outer
        // end. The result is null when neither end passes.
        OMAbstractModelElement embedded1st = getModelElement(connectable1st);
        IConnectable connectable2nd = connector.getTarget();
        OMAbstractModelElement embedded2nd = getModelElement(connectable2nd);

        if (compor.test(embeddedObjects, embedded1st)) {
            return connectable1st;
        } else if (compor.test(embeddedObjects, embedded2nd)) {
            return connectable2nd;
        } else {
            return null;
        }
    }

    /**
     * Distribution scheme for connectables (for compliance with sides left/right/below/above)
     * "out" ports go to the right side or the nearest vertical side,
     * "in" ports go to the left or bottom side,
     * "ccl" ports go to the bottom side,
     * other ports go to the nearest side
     *
     * @param connectables - SRC/TRG of ports
     * @return connectables grouped by side
     */
    private Map<Side, List<IConnectable>> assignSides(Set<IConnectable> connectables, GRectangle rectOfConnectable) {
        Map<Side, List<IConnectable>> connectableSideMap = new HashMap<>();
        GPrecisionPoint connectablePoint = new GPrecisionPoint();

        for (IConnectable connectable : connectables) {
            int deltaX1;    // Right
            int deltaX2;    // Left
            int deltaY1;    // Top
            int deltaY2;    // Bottom

            connectablePoint = getConnectablePoint(connectable);

            deltaX1 = Math.abs(connectablePoint.x() - rectOfConnectable.getRight().x());
            deltaX2 = Math.abs(connectablePoint.x() - rectOfConnectable.getLeft().x());
            int minDx = Math.min(deltaX1, deltaX2);
            // Ties on x go to LEFT and ties on y go to BOTTOM, since both comparisons are strict.
            Side minXSide = (deltaX1 < deltaX2) ? Side.RIGHT : Side.LEFT;

            deltaY2 = Math.abs(connectablePoint.y() - rectOfConnectable.getBottom().y());
            deltaY1 = Math.abs(connectablePoint.y() - rectOfConnectable.getTop().y());
            int minDy = Math.min(deltaY1, deltaY2);
            Side minYSide = (deltaY1 < deltaY2) ? Side.TOP : Side.BOTTOM;

            Side side;

            // set default side for connector
            // out-connector -> right side
            if (((IItemReferencable) ((EmbeddedConnectableReference) connectable).getItem()).getName().startsWith("out")) {
                // An out port goes RIGHT when its x distance is not larger than its y distance,
                // otherwise to the nearer of TOP and BOTTOM.
                side = (minDx <= minDy) ? Side.RIGHT : minYSide;
            }
            // in-connector -> left side
            else if (((IItemReferencable) ((EmbeddedConnectableReference) connectable).getItem()).getName().startsWith("in")) {
                // An in port compares only the distance to the left edge with the distance to the
                // bottom edge. A tie goes LEFT.
                side = (deltaX2 <= deltaY2) ? Side.LEFT : Side.BOTTOM;
            }
            // cycle-connector -> bottom side
            else if (((IItemReferencable) ((EmbeddedConnectableReference) connectable).getItem()).getName().startsWith("ccl")) {
                side = Side.BOTTOM;
            }
            // un-standard port
            else {
                // Other ports go to the nearest edge, preferring the x side on a tie.
                side = minDx <= minDy ? minXSide : minYSide;
            }

            List<IConnectable> list = connectableSideMap.computeIfAbsent(side, k -> new ArrayList<IConnectable>());
            list.add(connectable);
        }

        return connectableSideMap;
    }

    /**
     * Find rectangle which includes the inner connection points of the given embedded objects
     * @param collection - container for embedded objects
     * @return rectangle which includes the connection points
     */
    private GRectangle computeConnectableBounds(Collection<OMEmbeddedObject> collection) {
        GRectangle bounds = new GRectangle();
        List<TripleElement> listINConnectables;
        // for each connectable in move elements
        for (OMEmbeddedObject embeddedObject : collection) {
            // Collects the points of the contained ends in all triples of each moved object. With
            // no triples, the rectangle stays default-constructed.
            listINConnectables = elementsStore.getElementInTriple(
                OMEmbeddedObject.class, embeddedObject.getName(), TripleElement.Position.IN, TripleElement.Position.IN);
            // check that not empty
            if (!listINConnectables.isEmpty()) {
                // for each IN connector of input port
                for (TripleElement connectableRef : listINConnectables) {
                    // extending the current boundary rectangle
                    bounds = extendBounds(bounds, getConnectablePoint(connectableRef.getConnectable()));
                }
            }
        }

        // when the objects are on the same "right coordinate"
        if (sideCounts.getOrDefault(Side.RIGHT,0) <= 1 && sideCounts.getOrDefault(Side.LEFT,0) <= 1) {
            // Reads the field bounds, the block rectangle that run sets before calling this; the
            // local variable named bounds hides it. When LEFT and RIGHT each hold at most one
            // port, the rectangle moves up by half the block height, e.g. 25 for a height of 50.
            bounds.translate(0, -this.bounds.height() / 2);
        }

        // just in-case not a grid align rectangle
        bounds.setX( CoordinateRounder.round( bounds.x() ) );
        bounds.setY( CoordinateRounder.round( bounds.y() ) );

        return bounds;
    }

    /**
     * Find rectangle which includes the top-left corners of all EO
     * @param collection - container for embedded objects
     * @return rectangle which includes all embedded objects
     */
    private GRectangle computeEmbeddedBounds(Collection<OMEmbeddedObject> collection) {
        GRectangle bounds = new GRectangle();
        // extend bounds by the top-left corner of each embedded object
        for (OMEmbeddedObject embeddedObject : collection) {
            // Objects without bounds are skipped. Only top-left corners are included, so the
            // result does not cover object sizes.
            GPrecisionRectangle eoRect = Utilities.getEoBounds(embeddedObject);
            if (eoRect == null) {
                continue;
            }
            bounds = extendBounds(bounds, new GPrecisionPoint(eoRect.x(), eoRect.y()));
        }
        return bounds;
    }

    /**
     * Finds rectangle which includes all elements that have connectors
     * @param collection - container of elements with XY ( for example: or its all connectable objects - ports )
     * @return rectangle which includes all elements
     */
    private <T extends IConnectable> GRectangle computeBoundsOf( Collection<T> collection) {
        // Function variable, which is recalculated with each iteration
        GRectangle bounds = new GRectangle();
        // for each connectable object (for example: its all connectable objects - ports)
        for (IConnectable connectable : collection) {
            // extending the current boundary rectangle
            bounds = extendBounds(bounds, getConnectablePoint(connectable));
        }
        return bounds;
    }

    /**
     * Find central point where the block and redistribution of connectors along the sides of the AOC
     * @param connectableSideMap - connectable with port
     * @param spacing - distance between ports
     * @param blockSizeGPt - center point of the block
     * @return initial block rectangle
     */
    private GRectangle computeBlockRect(Map<Side, List<IConnectable>> connectableSideMap, int spacing, GPoint blockSizeGPt) {
        int emptyCenterHeight = 30;
        int emptyCenterWidth = 40;

        // init distribution connector's for side
        int countPortsBelow   = connectableSideMap.getOrDefault( Side.BOTTOM, Collections.emptyList()).size();
        int countPortsAbove   = connectableSideMap.getOrDefault( Side.TOP, Collections.emptyList()).size();
        int countPortsLeft    = connectableSideMap.getOrDefault( Side.LEFT, Collections.emptyList()).size();
        int countPortsRight   = connectableSideMap.getOrDefault( Side.RIGHT, Collections.emptyList()).size();

        // find large distribution of connectors for each side x or y
        int maxY              = Math.max(countPortsBelow, countPortsAbove);
        int maxX              = Math.max(countPortsLeft, countPortsRight);

        // find final Centre size of flowchart block
        int widthEB           = (maxY > 1) ? (spacing + maxY * spacing) : emptyCenterWidth;
        int fixX              = blockSizeGPt.x() - widthEB / 2;
        // y is at least 100, or more when top ports need room: 5 top ports give 6 * 20 = 120. Only
        // the x of the center point is used.
        int fixY              = Math.max(100, (countPortsAbove + 1) * spacing); // minimal value == 100

        // Example: 3 ports on the left give height 80. With at most one port on each vertical
        // side, the height is 30.
        int heightEB          = (maxX > 1) ? (spacing + maxX * spacing) : emptyCenterHeight; // default value == 30

        // create new object rectangle with live parameter
        return new GRectangle(fixX, fixY, widthEB, heightEB);
    }

    /**
     * Determine location of a connectable
     * @param connectable - endpoint of connector
     * @return  coordinates of connector
     */
    private GPrecisionPoint getConnectablePoint(IConnectable connectable) {
        GPrecisionPoint result = new GPrecisionPoint();

        // Embedded-object ports are located through ElementLocator. Ports of the class use their
        // own coordinates truncated to int. Anything else yields a default point.
        if (connectable instanceof EmbeddedConnectableReference) {
            EmbeddedConnectableReference ep = (EmbeddedConnectableReference)connectable;
            ElementLocator.locate(ep.getEmbeddedObject(), (OMPort)ep.getItem(), result);
        }
        else if( connectable instanceof OMPort ) {
            result.setX( (int)((OMPort)connectable).getX() );
            result.setY( (int)((OMPort)connectable).getY() );
        }
        return result;
    }

    /**
     * Move graphical elements so that the top-left embedded object is at the given point
     * @param aoc - active object class
     */
    private void shiftChildrenToOrigin(OMActiveObjectClass aoc, int defaultX, int defaultY) {
        // Starting from Integer.MAX_VALUE lets the first embedded object set the minimum. Only
        // embedded objects decide the shift, but every graphical child is moved by it.
        GPoint gpt = new GPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
        for(OMAbstractModelElement child : aoc.getChildren()) {
            if(child instanceof OMEmbeddedObject) {
                OMAbstractGraphicalElement orect = (OMAbstractGraphicalElement)child;
                GPoint curPoint = new GPoint((int)orect.getX(), (int)orect.getY() );
                gpt = GPoint.min(gpt, curPoint);
            }
        }

        // Example: a minimum at (520, 380) with defaults (400, 300) moves everything by (-120,
        // -80).
        int dx = gpt.x() - defaultX;
        int dy = gpt.y() - defaultY;

        aoc.getChildren().stream().filter(e -> e instanceof OMAbstractGraphicalElement)
            .map(OMAbstractGraphicalElement.class::cast)
            .forEach( e -> {
                e.setX(e.getX()-dx);
                e.setY(e.getY()-dy);
            });

        // The agent link is placed at (50, -50) regardless of the shift.
        aoc.getAgentLink().setX(50);
        aoc.getAgentLink().setY(0 - 50);
    }

    /**
     * Function calculates actual coordinates of ports(connectable point) for all sides
     * @param connectableSide - map of coordinates of ports (connectable point) for all sides
     * @param spacing - distance between ports
     * @param initBlock - initial bounds
     * @return coordinates of ports( some connectable point ) control points for all sides
     */
    private Map<Side, GPoint> computeSidePoints(Map<Side, List<IConnectable>> connectableSide, int spacing, GRectangle initBlock) {
        Map<Side, GPoint> initialPoints = new EnumMap<>(Side.class);
        int offsetLeftRight = 0;
        int offsetTopBottom = 0;

        // offsets are used only when a side holds more than one port; a single top/bottom port is centered
        offsetLeftRight = (connectableSide.getOrDefault( Side.LEFT, Collections.emptyList() ).size() > 1 || connectableSide.getOrDefault( Side.RIGHT, Collections.emptyList() ).size() > 1) ? spacing : 0;
        offsetTopBottom = (connectableSide.getOrDefault( Side.TOP, Collections.emptyList() ).size() > 1 || connectableSide.getOrDefault( Side.BOTTOM, Collections.emptyList() ).size() > 1) ? spacing : initBlock.width() / 2;

        int left = CoordinateRounder.round( initBlock.getLeft().x() );
        int right = CoordinateRounder.round( initBlock.getRight().x() );
        int top = CoordinateRounder.round( initBlock.getTop().y() );
        int bottom = CoordinateRounder.round( initBlock.getBottom().y() );

        // set start points for each side
        initialPoints.put(Side.LEFT, new GPoint(left, top + offsetLeftRight));
        initialPoints.put(Side.RIGHT, new GPoint(right, top + offsetLeftRight));
        initialPoints.put(Side.BOTTOM, new GPoint(left + offsetTopBottom, bottom));
        initialPoints.put(Side.TOP, new GPoint(left + offsetTopBottom, top));

        return initialPoints;
    }

    /**
     * Get last index for exist connecter by side
     * @param enumSide - side with connectable objects
     */
    private int nextSideIndex(Side enumSide) {
        // Indices start at 1 and grow by one per call. The counters live in sideCounters for a
        // single run and are cleared in the finally block of run.
        int result = sideCounters.getOrDefault(enumSide, 1);
        sideCounters.put(enumSide, result + 1);
        return result;
    }

    private void createParameters(OMActiveObjectClass newBlock, OMEmbeddedObject newObject) {
        // Adds a block parameter for each customized parameter value of the copied embedded
        // objects. The copy's value is then pointed at the new parameter, and newObject gets the
        // original value under the new name. Objects and values are sorted by name, so parameters
        // get a stable order and positions x 50, y 50, 100, 150 and so on.
        final int spacing = 50;

        int yParameter = spacing;

        List<OMEmbeddedObject> objectsList = new ArrayList<>(newBlock.getEmbeddedObjects());
        objectsList.sort(Comparator.comparing(OMAbstractModelElement::getName));

        List<String> objectsNames = objectsList.stream().map(OMEmbeddedObject::getName).collect(Collectors.toList());

        List<OMParamNameValue> paramNameValues = new ArrayList<>();

        for (OMEmbeddedObject objectWithParams : objectsList) {
            Map<String, String> typesMatch = new HashMap<>();

            for (OMGenericParameterSubstitute gps : objectWithParams.getGenericParameterSubstitutes()) {
                OMItemReference ir = gps.getGenericParameterReference();
                if (ir == null) {
                    continue;
                }

                OMGenericParameter genericParameter = (OMGenericParameter)ir.getElement();
                if (genericParameter == null) {
                    continue;
                }

                // A generic parameter declared as "T extends Base" maps T to the substituted type
                // code, e.g. T -> Customer. Declarations without exactly one extends are ignored.
                String[] splitter = genericParameter.getValue().getCode().split("\\s+extends\\s+");
                if (splitter.length != 2) {
                    continue;
                }

                typesMatch.put(splitter[0], gps.getValue().getCode());
            }

            List<String> typesNames = typesMatch.keySet().stream().collect(Collectors.toList());

            // sort parameter values by name
            List<OMParamValue> paramValues = new ArrayList<>(objectWithParams.getParamValues());
            paramValues.sort(Comparator.comparing(OMAbstractModelElement::getName));

            // add all params in AOC
            for (OMParamValue pValue : paramValues) {
                // create new parameter for AOC
                OMParameter param = CloneSupport.clone( pValue.getParameter() );

                if (param.isExcludeFromBuild())
                    continue;

                // check if parameter has no code value, or it is equal to default value - then no need to create parameter in the block
                if (pValue.getValue() == null || param.getDefaultValue().equals(pValue.getValue())) {
                    continue;
                }

                EditorControlEnum editorControlType = param.getParamEditor().getEditorControlType();
                if (editorControlType == EditorControlEnum.CHECK_BOX || editorControlType == EditorControlEnum.RADIO_BUTTONS
                    || editorControlType == EditorControlEnum.COMBO
                    || editorControlType == EditorControlEnum.EDITABLE_COMBO
                    || ModelUtilities.isParameterHidden(objectWithParams, newBlock, param)) {
                    continue; // no parameters for choice editors or hidden parameters
                }

                // strip the library package prefix from the parameter type
                Optional<String> match = ModelUtilities.LIBRARY_PACKAGES.stream().filter(param.getType()::startsWith).findAny();
                if (match.isPresent()) {
                    // length + 1 also drops the dot after the package prefix.
                    param.setType(param.getType().substring(match.get().length()+1));
                }

                IUnitEnum unit = null;
                if(pValue.getValue() instanceof IUnitValue) {
                    IUnitValue uv = (IUnitValue) pValue.getValue();
                    unit = uv.getUnit();
                }

                String code = pValue.getValue().getCode().toString();

                // Check if the value refers to other embedded objects
                Optional<String> go = objectsNames.stream()
                    .filter(element -> code.matches(".*\\b"+element+"\\b.*")).findFirst();

                // A value that names another moved object as a whole word stays on the copy
                // unchanged.
                if (go.isPresent()) {
                    // Skip the processing
                    continue;
                }

                // The block parameter gets an empty default. Its unit comes from the value and is
                // null when the value has no unit.
                param.setDefaultValue(param.isUnitParameter() ? new CodeUnitValue( "", param.getUnitOfValue() ) : new CodeValue( "" ));
                param.setUnitOfValue(unit);

                String delimeter = "_";
                String prefix    = pValue.getParameter().getName();
                String embName;
                // adds embedded's shortName (first letter in low case)
                embName = StringUtilities.toLowerCaseFirstLetter(objectWithParams.getName());

                // The name is the object name with a lowercased first letter, an underscore, then
                // the parameter name, e.g. source_rate, made unique among the block parameters.
                String setParamName = embName + delimeter + prefix;

                // make the name unique among the block parameters
                setParamName = ModelUtilities.makeUniqueName(setParamName, newBlock.getParameters());

                param.setName(setParamName);

                // when shortParamName is null, edLabelName = prefix(jTextFieldLabelName)
                String shortParamName = (pValue.getParameter().getParamEditor().getLabel() != null) ? pValue.getParameter().getParamEditor().getLabel() : prefix;
                String o = StringUtilities.toLowerCaseFirstLetter(objectWithParams.getName());
                String newParamDescription = o + ", " + shortParamName;

                param.getParamEditor().setLabel(newParamDescription);
                param.getParamEditor().setHideConditionsTree(new LogicalTreeNode(LogicalOperator.OR));
                param.getParamEditor().setRequiredParameter(pValue.getParameter().getParamEditor().isRequiredParameter());
                param.getParamEditor().setStartSectionWithName("");

                param.getParamEditor().setDelimeterType(DelimeterType.NO_DELIMETER);
                param.setOnChangeCode("");
                param.setSaveInSnapshot(false);

                for (OMMethodArgument argument : param.getArguments()) {
                    String replace = argument.getType();
                    Optional<String> reMatch = typesNames.stream()
                        .filter(element -> replace.matches(".*\\b" + element + "\\b.*")).findFirst();

                    if (!reMatch.isPresent()) {
                        continue;
                    }

                    String match2 = typesMatch.get(reMatch.get());
                    // String.replace swaps every literal occurrence of the generic name in the
                    // argument type, e.g. List<T> -> List<Customer>.
                    argument.setType(replace.replace(reMatch.get(), match2));
                }

                // add new built parameter to AOC
                param.setParent(newBlock);
                param.setX(50);
                param.setY(yParameter);
                newBlock.addModelElement(param);

                // change yParameter for next param
                yParameter += spacing;

                // calculate parameter names
                String listArgs;
                String aux = setParamName;
                // Dynamic and action parameters are referenced as calls, e.g. source_rate(a, b).
                if (param.getModificator() == ModificatorEnum.DYNAMIC || param.getModificator() == ModificatorEnum.ACTION) {
                    listArgs = argumentNames(param.getArguments());
                    aux = aux + "(" + listArgs + ")";
                }

                // set new value of initial parameter in agent, according new parameter name in newBlock
                ICodeValue newValue = param.isUnitParameter() ? new CodeUnitValue( aux, param.getUnitOfValue() ) : new CodeValue( aux );

                // set new value of parameter in newBlock, according value in agent
                // replace all self entries to agent name

                String codeObject = pValue.getValue().getCode().toString();

                // self in the value becomes the path through the block instance, e.g. block
                // instance service and object source give service.source. A self right after a dot
                // is left as is.
                codeObject = codeObject.replaceAll(wordPattern("self").pattern(), StringUtilities.toLowerCaseFirstLetter(newBlock.getName())+"."+objectWithParams.getName());

                ICodeValue codeValueObject = param.isUnitParameter() ? new CodeUnitValue( codeObject, param.getUnitOfValue() ) : new CodeValue( codeObject );

                OMParamNameValue paramValue = OM8.newDO( OMParamNameValue.class );
                paramValue.setName(setParamName);
                paramValue.setValue(codeValueObject);
                paramNameValues.add(paramValue);

                // The copy inside the block now reads the block parameter instead of its original
                // value.
                pValue.setValue(newValue);
            }
        }

        // Replaces the parameter values of newObject with the collected list.
        newObject.setParamNameValues(paramNameValues);
    }

    private Set<Triplet<TripleElement, TripleElement, TripleElement>> collectRemainingTriples(OMActiveObjectClass activeObjectClass, Set<OMEmbeddedObject> objectsToMove) {
        // Triples whose inner port name contains "in" anywhere are left out. The rest are returned
        // for the substitution commands.
        Set<Triplet<TripleElement, TripleElement, TripleElement>> inCommands = elementsStore.getTripleSet().stream().filter(t -> {
            EmbeddedConnectableReference ecr = (EmbeddedConnectableReference)t.getValue2().getConnectable();
            if (ecr == null) {
                return false;
            }
            if (ecr.getItemName().contains("in")) {
                return true;
            }
            return false;
        }).collect(Collectors.toSet());

        Set<Triplet<TripleElement, TripleElement, TripleElement>> triples = elementsStore.getTripleSet().stream().filter(t -> !inCommands.contains(t)).collect(Collectors.toSet());

        for (OMEmbeddedObject moveEO : objectsToMove) {
            Optional<OMEmbeddedObject> objOptional = activeObjectClass.getEmbeddedObjects().stream().filter(e -> e.getName().equals(moveEO.getName())).findFirst();

            if (!objOptional.isPresent()) {
                continue;
            }
            matchSubstitutions(moveEO, objOptional.get());
            // The copied object's generic substitutes take the values matched from the original.
            // The cast needs each processed value to be a CodeValue.
            matchSubstitutions(moveEO, objOptional.get()).forEach(p -> p.getValue0().setValue((CodeValue) p.getValue1()));
        }

        return triples;
    }

    private List<ICommand> createSubstitutionCommands(Set<Triplet<TripleElement, TripleElement, TripleElement>> triples) {
        List<ICommand> commands = new ArrayList<>();
        // The primary selector picks value1, the IN element that is deleted, and the secondary
        // picks value0, the OUT element, so each external embedded object is matched against the
        // substitutes of the contained object it was connected to.
        collectSubstitutionPairs(triples, Triplet::getValue1, Triplet::getValue0)
            .forEach(pair -> commands.add(PropertyChangeCommandFactory.createCommand(pair.getValue0(), "Generic Parameters Substitute", pair.getValue1())));

        return commands;
    }

    private List<Pair<OMGenericParameterSubstitute, ICodeValue>> collectSubstitutionPairs(
        Set<Triplet<TripleElement, TripleElement, TripleElement>> triples,
        Function<Triplet<TripleElement, TripleElement, TripleElement>,TripleElement> primary,
        Function<Triplet<TripleElement, TripleElement, TripleElement>,TripleElement> secondary
    ) {
        List<Pair<OMGenericParameterSubstitute, ICodeValue>> commands = new ArrayList<>();

        for (Triplet<TripleElement, TripleElement, TripleElement> triple : triples) {
            // Only embedded objects that have at least one substitute produce pairs.
            OMAbstractModelElement deleteEO = primary.apply(triple).getAME();
            if (!(deleteEO instanceof OMEmbeddedObject)) {
                continue;
            }
            if (((OMEmbeddedObject)deleteEO).getGenericParameterSubstitutes().isEmpty()) {
                continue;
            }

            TripleElement commandsEo = secondary.apply(triple);
            if (commandsEo == null || commandsEo.getAME() == null) {
                continue;
            }

            OMAbstractModelElement replacedEO = commandsEo.getAME();
            if (!(replacedEO instanceof OMEmbeddedObject)) {
                continue;
            }

            List<Pair<OMGenericParameterSubstitute, ICodeValue>> subsCommands = matchSubstitutions((OMEmbeddedObject)deleteEO, (OMEmbeddedObject)replacedEO);
            commands.addAll(subsCommands);
        }

        return commands;
    }

    private List<Pair<OMGenericParameterSubstitute, ICodeValue>> matchSubstitutions(OMEmbeddedObject source, OMEmbeddedObject dest) {
        List<Pair<OMGenericParameterSubstitute, ICodeValue>> hints = new ArrayList<>();

        List<OMGenericParameterSubstitute> deleteSubstitutes = source.getGenericParameterSubstitutes();
        List<OMGenericParameterSubstitute> replacedSubstitutes = dest.getGenericParameterSubstitutes();

        // Substitutes are paired by list index, so both objects must list them in the same order.
        // Any exception for one substitute skips only that substitute.
        for (OMGenericParameterSubstitute sub : replacedSubstitutes) {
            try {
                IStringCodeValue actualType = sub.getValue();
                OMGenericParameter param = deleteSubstitutes.get(replacedSubstitutes.indexOf(sub)).getGenericParameterReference().getElement();
                OMGenericParameterSubstitute defaultParamActualClass = GenericParamUtils.getGenericParameterSubstitute(source, param);

                if (defaultParamActualClass == null) {
                    continue;
                }

                IStringCodeValue defaultValue = GenericParamUtils.getActualValue(defaultParamActualClass);
                IStringCodeValue processedValue = (IStringCodeValue) ModelUtilities.processCodeValueChange(actualType, defaultValue, sub);

                hints.add(new Pair(sub, processedValue));
            } catch ( Exception e ) { }
        }
        return hints;
    }

    private List<Pair<java.util.regex.Pattern, String>> buildNameReplacements(Collection<OMAbstractModelElement> children, String moduleShortNameLowerCase, Set<String> codeNames, Set<String> excludeNames) {
        List<Pair<java.util.regex.Pattern, String>> replacements = new ArrayList<>();

        String toReplaceTemplate = moduleShortNameLowerCase + ".";

        Set<String> effectiveExclusions = new HashSet<>();
        effectiveExclusions.addAll(excludeNames);

        Set<String> namesSet = codeNames.stream().filter(s -> !StringUtilities.isEmpty(s) && !effectiveExclusions.contains(s)).collect(Collectors.toSet());
        namesSet.addAll(children.stream().map(OMAbstractModelElement::getName).filter(s -> !StringUtilities.isEmpty(s) && !effectiveExclusions.contains(s)).collect(Collectors.toSet()));
        // Example: prefix service and child queue turn a bare queue into service.queue. Empty
        // names and names in excludeNames are skipped.
        namesSet.forEach(sn -> replacements.add(new Pair(wordPattern(sn), toReplaceTemplate + sn)));

        return replacements;
    }

    private List<ICommand> createConnectorCommands(OMActiveObjectClass activeObjectClass, OMEmbeddedObject newEO, Set<OMEmbeddedObject> contained, Set<OMConnector> connectors) {
        List<ICommand> commands = new ArrayList<>();
        // Exactly connectors.size() unique names are generated, one for each iteration.
        Iterator<String> nit = ModelUtilities.makeUniqueNames( NamingConstants.CONNECTOR_NAME, connectors.size(), activeObjectClass.getConnectors() ).iterator();

        for (OMConnector ce : connectors) {
            IConnectable connectable = pickConnectable(contained, ce, (s, p) -> !s.contains(p));
            OMPort port = findPortFor(pickConnectable(contained, ce, Collection::contains));

            EmbeddedConnectableReference newEndpoint = new EmbeddedConnectableReference(newEO, port);

            OMConnector newConnector = ElementCreator.create(OMConnector.class, activeObjectClass);
            newConnector.setX( ce.getX() );
            newConnector.setY( ce.getY() );

            // Direction is kept: the outer end stays where it was, and the inner end moves to the
            // block port on newObject.
            if (ce.getSource().equals(connectable)) {
                newConnector.setSource(connectable);
                newConnector.setTarget(newEndpoint);
            } else {
                newConnector.setSource(newEndpoint);
                newConnector.setTarget(connectable);
            }

            // The old bend points are reused unchanged.
            newConnector.setPointList(ce.getPointList());
            newConnector.setName( nit.next() );

            commands.add(PropertyChangeCommandFactory.createCreateCommand(activeObjectClass, newConnector));
            commands.add(PropertyChangeCommandFactory.createDeleteCommand(ce));
        }

        return commands;
    }

    private OMPort findPortFor( IConnectable conn ) {
        EmbeddedConnectableReference listConnectable = (EmbeddedConnectableReference)conn;

        // Matched by names because the stored keys are new references onto the copied objects.
        // get() throws when no port was created for that pair.
        IConnectable sameRef = connectablePorts.keySet().stream().filter(t -> {
            EmbeddedConnectableReference connectable = (EmbeddedConnectableReference)t;
            if (connectable.getItemName().equals(listConnectable.getItemName()) && connectable.getEmbeddedObject().getName().equals(listConnectable.getEmbeddedObject().getName())) {
                return true;
            }
            return false;
        }).findFirst().get();

        return connectablePorts.get(sameRef);
    }

    // matches the whole word unless it follows a dot and up to 10 whitespace characters
    private java.util.regex.Pattern wordPattern(String word) {
        // Java look-behind needs a bounded length, hence the limit of 10 whitespace characters.
        return java.util.regex.Pattern.compile("(?<!\\.\\s{0,10})(\\b"+word+"\\b)");
    }

    private String argumentNames(Collection<OMMethodArgument> arguments) {
        return arguments.stream().map(a -> a.getName()).collect(Collectors.joining(", "));
    }

    /**
     * Extend bounds of the rectangle to include point
     */
    private GRectangle extendBounds(GRectangle rect, GPrecisionPoint point) {
        // A rectangle equal to a default-constructed one counts as empty. The first point
        // therefore starts a zero-size rectangle at itself instead of joining the default.
        if (rect.equals(new GRectangle())) {
            return new GRectangle(point.x(), point.y(), 0, 0);
        }

        rect.union(point);
        return rect;
    }
}
