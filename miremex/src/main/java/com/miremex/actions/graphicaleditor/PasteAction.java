/*
 * Pastes clipboard content into the graphical editor's current container. selectionChanged tracks
 * the FigureCanvasViewer and sets enablement from canPaste, which accepts a non-empty array of
 * model elements the container takes, or an image. run gathers the model elements, or creates an
 * Image element, and vetoes through PasteChecks. It then builds a PasteCommand at the point given
 * through setLocation, which is snapped to the grid and used once, or, when the selection tool is
 * active, at the view centre. The command runs through the stack and the pasted elements become
 * selected.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.PasteCommand;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.graphicaleditor.tools.SelectionTool;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.PasteChecks;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.ImageData;

public class PasteAction extends com.miremex.actions.edit.PasteAction implements ILocationAction
{
    private FigureCanvasViewer viewer;
    /**
     * One-shot paste point; null means none was given, and run clears it after use.
     */
    private GPrecisionPoint location;

    public PasteAction(FigureCanvasViewer viewer)
    {
        this.viewer = viewer;
    }
    
    @Override
    public void setLocation(GPoint point)
    {
        location = new GPrecisionPoint(point);
        // The snap manager adjusts the point in place, so the snapped copy replaces the stored
        // location.
        if (viewer != null) {// snap the location to the grid
            PrecisionPoint snapped = EclipseGeometry.fromPoint(location);
            viewer.getSnapManager().snap(snapped);
            location = EclipseGeometry.toPoint(snapped);
        }
    }

    @Override
    public void run()
    {
        if (viewer == null) {
            return;
        }
        ITool tool = viewer.getToolManager().getActiveTool();
        PasteCommand command = null;

        Collection<OMAbstractModelElement> models = new ArrayList<OMAbstractModelElement>();
        Object clipboardContents = MireMexWorkspace.getClipboard().
            getContents(ObjectTransfer.getInstance());
        
        // Entries that are not model elements are dropped silently; the image branch only checks
        // the data type and creates an empty Image element in the container.
        if (clipboardContents instanceof Object[]) {
            for (Object modelArray : (Object[])clipboardContents) {
                if (modelArray instanceof OMAbstractModelElement) {
                    models.add((OMAbstractModelElement)modelArray);
                }
            }
        } else if (MireMexWorkspace.getClipboard().getContents(
                ImageTransfer.getInstance()) instanceof ImageData) {
            models.add(ElementCreator.createElement(Image.class, viewer.getContainerElement()));
        } else {
            return;
        }
        // The collected models serve only this check; PasteCommand itself is given just the
        // container and a point.
        if (!PasteChecks.canPaste(viewer.getContainerElement(), models)) {
            return; 
        }
        
        // An explicit location wins and is cleared, so a later paste does not reuse it.
        if (location != null) {
            command = new PasteCommand(viewer.getContainerElement(), location);
            location = null;
        } else if (tool instanceof SelectionTool) {
            // The centre comes in view pixels and is divided by the zoom to get model units, e.g.
            // (400,300) at zoom 2.0 becomes (200,150); with any other tool and no location,
            // nothing is pasted.
            GPoint center = EclipseGeometry.toPoint(viewer.getCenterPoint());
            center.scale(1.0 / viewer.getZoomManager().getZoom());
            command = new PasteCommand(viewer.getContainerElement(), center);
        }
        // An empty command is skipped so nothing is put on the stack.
        if (command != null && !command.isEmpty()) {
            command.executeInStack("Paste element(s)");
            viewer.setSelectionToElements(command.getPastedElements(), true);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        ISelectionProvider provider = event.getSelectionProvider();
        if (provider instanceof FigureCanvasViewer) {
            viewer = (FigureCanvasViewer) provider;
            setEnabled(canPaste());
        } else {
            viewer = null;
            setEnabled(false);
        }
    }
    
    /**
     * Expects a non-null viewer; selectionChanged calls it only after assigning one.
     */
    boolean canPaste()
    {
        IContainer container = viewer.getContainerElement();
        Object contents = MireMexWorkspace.getClipboard().getContents(
                ObjectTransfer.getInstance());
        // No element array on the clipboard: pasting is allowed only if some available type is an
        // image and the container accepts a fresh Image.
        if (contents == null) {
            TransferData types[] = MireMexWorkspace.getClipboard().getAvailableTypes();
            for (TransferData type : types) {
                if (ImageTransfer.getInstance().isSupportedType(type)) {
                    return container.acceptAsChild(new Image());
                }
            }
            return false;
        }
        // Contents are assumed to be an Object[]; a ClassCastException or any other failure during
        // the checks makes the answer false.
        try {
            if (((Object[])contents).length == 0) {
                return false;
            }
            for (Object content : (Object[])contents) {
                if (!(content instanceof OMAbstractModelElement)) {
                    return false;
                }
                // Shadows skip the container's acceptance test; every other element must be
                // accepted.
                if (!(content instanceof OMShadow) && !container.acceptAsChild((OMAbstractModelElement)content)) {
                    return false;
                }
                if (content instanceof OMAbstractModelElement) {
                    OMAbstractModelElement element = (OMAbstractModelElement)content;
                    // For elements copied into their parent container, each ancestor up to the
                    // target must still be listed among its own parent's children, otherwise the
                    // paste is refused.
                    if (CloneHelper.copyToParentContainer(element)) {
                        OMAbstractModelElement parent = element.getParent();
                        while (parent != null && parent != container) {
                            if (parent.getParent() instanceof IContainer && 
                                !((IContainer)parent.getParent()).getChildren().contains(parent)) {
                                return false;
                            }
                            parent = parent.getParent();
                        }
                    }
                    // A GIS element is refused when the target container already holds one.
                    if (ModelUtilities.checkGisElement(element, false)) {
                        if (ObjModelUtils.findGisElement(viewer.getContainerElement()) != null) {
                            return false;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }
}
