/*
 * Turns the layers of a CAD drawing into markup elements through one compound command on the
 * workspace command stack. run() holds a workspace transaction and a wait cursor while
 * createConvertCommand builds the command. That method fits the file's geometry to the drawing's
 * placed bounds and takes elements from each layer that markupCreator accepts. scaleLayers then
 * cleans them up, DxfShapeConverter moves them into drawing space and turns them into shapes, and
 * markupCreator supplies the final commands. After execution, the created element instances are
 * kept for getElements().
 */
package com.miremex.actions.convert;

import com.miremex.dxf.CADRenderer;
import com.miremex.dxf.CADRendererRegistry;
import com.miremex.dxf.DrawGroup;
import com.miremex.dxf.DrawLayer;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.Cursors;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class ConvertCADFileToMarkupAction extends Action {
    /**
     * Tolerances are in meters. The group and item values are converted to CAD units by
     * scaleLayers, shapeTolerance to pixels, and defaultTolerance to CAD units for element
     * extraction. For example, at 1000 CAD units per meter, groupTolerance becomes 200 units.
     */
    private static final double groupTolerance = 0.2;
    private static final double shapeTolerance = 0.1;
    private static final double itemTolerance = 0.1;
    private static final double defaultTolerance = 0.1;

    private static final boolean enabledFlag = true;
    private static final boolean autoCommit = true;

    private final OMCADDrawing drawing;
    private final IMarkupCreator markupCreator;

    /**
     * Replaced by each run that executes a command; a run that finds nothing or fails leaves the
     * previous list in place.
     */
    private List<OMAbstractModelElement> elements = new ArrayList<>();

    public ConvertCADFileToMarkupAction(OMCADDrawing drawing, IMarkupCreator markupCreator) {
        this.setText(DialogMessages.convertCadToMarkupText);
        this.setEnabled(enabledFlag);
        this.drawing = drawing;
        this.markupCreator = markupCreator;
    }

    @Override
    public void run() {
        // The transaction is ended in finally only when this call reports it acquired one.
        boolean transaction = MireMexWorkspace.getWorkspace().acquireTransaction();

        Shell activeShell = EditorUtils.getDisplay().getActiveShell();
        // Restored to the arrow in finally, so an exception does not leave the wait cursor
        // showing.
        activeShell.setCursor(Cursors.WAIT);

        try {
            CompoundCommand command;
            // The command is empty when the converter renderer is invalid, no layer passes
            // markupCreator.filter, or make() yields no commands.
            if ((command  = createConvertCommand()).isEmpty()){
                ErrorHandlingUtils.showErrorDialog(DialogMessages.convertCadNoElementsError);
            } else {
                MireMexWorkspace.getCommandStack().execute(command);

                // Searches only one level down: CreateCommands inside CompoundCommand children of
                // the root. Create commands placed directly in the root or nested deeper are not
                // collected.
                elements = (List) command.getCommands()
                        .stream()
                        .filter(CompoundCommand.class::isInstance)
                        .map(CompoundCommand.class::cast)
                        .flatMap(compoundCommand -> compoundCommand.getCommands().stream())
                        .filter(CreateCommand.class::isInstance)
                        .map(CreateCommand.class::cast)
                        .map(createCommand -> createCommand.getElementInstance())
                        .collect(Collectors.toList());

            }
        } catch (Exception e) {
            // Failures are logged and reported.
            ErrorHandlingUtils.log(e);
            // Uses the same message as the empty case, so the user sees one dialog whether
            // conversion failed or found nothing.
            ErrorHandlingUtils.showErrorDialog(DialogMessages.convertCadNoElementsError);
        } finally {
            activeShell.setCursor(Cursors.ARROW);
            if (transaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }
    }

    private CompoundCommand createConvertCommand() {
        CompoundCommand rootCompoundCommand = new CompoundCommand("CONVERT CAD COMMAND");
        CADRendererRegistry registry = MireMexWorkspace.getWorkspace().getCadRendererRegistry();
        // The converter renderer supplies the layer elements, while the plain renderer below
        // supplies the file's overall bounds.
        CADRenderer cadRenderer = registry.getConverterRendererForFile(drawing.getAbsoluteFileName());

        if (!cadRenderer.isValid()) {
            return rootCompoundCommand;
        }
        float totalRotation = DxfShapeConverter.getTotalRotation(drawing);
        GPrecisionRectangle actualBounds = DxfShapeConverter.getPreciseBounds(drawing, totalRotation);
        Rectangle2D cadFileBounds = registry.getRendererForFile(drawing.getAbsoluteFileName()).getShapeBounds();
        // Taking the smaller ratio fits the file inside the placed bounds without distortion. For
        // example, 500x300 placed pixels over 1000x1000 file units gives min(0.5, 0.3) = 0.3
        // pixels per CAD unit.
        double scale = Math.min(
                actualBounds.preciseWidth()  / cadFileBounds.getWidth(),
                actualBounds.preciseHeight() / cadFileBounds.getHeight());

        double pixelsPerMeter = ScaleUtilities.toPixels(drawing, 1.0, LengthUnits.METER);
        // one meter expressed in CAD file units
        double cadUnitsPerMeter = pixelsPerMeter / scale;

        // Each accepted layer yields one DrawLayer. At 1000 CAD units per meter, elements are
        // extracted with a tolerance of 0.1 × 1000 = 100 units.
        List<DrawLayer> drawLayers = drawing.getLayers()
                .stream()
                .filter(markupCreator::filter)
                .map(OMCADLayer::getName)
                .map(layerName -> cadRenderer.getElements(layerName, defaultTolerance * cadUnitsPerMeter))
                .collect(Collectors.toList());
        if (drawLayers.isEmpty()) {
            return rootCompoundCommand;
        }

        List<DrawLayer> scaledLayers = scaleLayers(drawLayers, cadUnitsPerMeter);
        List shapes = new ArrayList<>();

        OMLevel parentLevel = drawing.getLevel();
        for (DrawLayer dl : scaledLayers) {
            // Groups are moved from file coordinates into drawing space before createShapes, whose
            // tolerance is therefore given in pixels.
            for (DrawGroup group : (List<DrawGroup>) (List) dl.getGroups()) {
                DxfShapeConverter.transformGroup(group, cadFileBounds, scale, actualBounds, totalRotation);
                shapes.addAll(DxfShapeConverter.createShapes(group, parentLevel, shapeTolerance * pixelsPerMeter));
            }
        }
        // markupCreator is a shared instance whose state must be set before make(); it holds these
        // values until the next conversion overwrites them.
        markupCreator.setContainer(parentLevel);
        markupCreator.setSourceElement(drawing);
        markupCreator.setShapes(shapes);
        rootCompoundCommand.addCommands(markupCreator.make().getCommands());

        return rootCompoundCommand;
    }

    /**
     * Here scale means CAD units per meter. Each input layer is collapsed into a single group,
     * nearby items are merged, and short segments are then dropped, so the result holds exactly
     * one group per layer.
     */
    private static List<DrawLayer> scaleLayers(List<DrawLayer> drawLayers, double scale) {
        List<DrawLayer> layers = new ArrayList<>();
        for (DrawLayer dl : drawLayers) {
            DrawGroup group = DxfShapeConverter.flattenLayer(dl);
            DxfShapeConverter.mergeNearbyItems(group, groupTolerance * scale);
            DxfShapeConverter.removeShortSegments(group.getItems(), itemTolerance * scale);
            layers.add(new DrawLayer(group));
        }
        return layers;
    }

    public List<OMAbstractModelElement> getElements() {
        return elements;
    }
}
