/*
 * Prepares a paste when constructed. It reads either model elements from the clipboard that the
 * container accepts, or bitmap image data, which it saves as a PNG file in the model folder and
 * wraps in a new Image element. Execute links images to resources and creates any missing ones,
 * picks the target container, and shifts the content so its top-left corner lands on the paste
 * point. It then clones the elements through CloneCreator, repairs clone relations and
 * coordinates, and runs the extra commands. Redo adds the clones back and replays resource and
 * extra commands, and undo reverses this. cloneCreator exists only after execute, so redo, undo,
 * redoEpilogue and getPastedElements need execute to have run first.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;
import com.miremex.util.FileUtils;
import com.miremex.views.modeltree.commands.CloneCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.ImageTransfer;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Pastes, that is, copy given clipboard
 * contents at given point into active editor
 * as chain of commands with undo/redo
 * support.
 *
 * As part of copy-paste mechanism.
 *
 * @see AbstractCommand
 *
 */
public class PasteCommand extends AbstractCommand implements IHasExtraCommand {

    /**
     * Resource creation commands gathered from CloneCreator during execute, plus any added through
     * addExtraCommand.
     */
    private List<ICommand> extraCommands = new ArrayList<>();

    private GPoint pastePoint;
    private ArrayList<OMAbstractModelElement> pasteElements = new ArrayList<>();
    /**
     * Maps each pasted Image element to the file name it was saved under; only the image branch of
     * readClipboard fills it.
     */
    private Map<com.miremex.objectmodel.elements.graphical.shapes.Image, String> imageFileNames = new HashMap<>();
    /**
     * Only the resources that execute had to create; redo replays them and undo reverts them,
     * while resources that already existed are left alone.
     */
    private List<ICommand> resourceCommands = new ArrayList<>();

    /**
     * Starts as the command's container; execute may replace it with the shared parent of the
     * pasted elements.
     */
    private com.miremex.objectmodel.elements.IContainer targetContainer;

    private CloneCreator cloneCreator;

    public PasteCommand(OMAbstractContainerElement parent, GPoint pastePoint) {
        super(parent);
        this.pastePoint = pastePoint;
        // The clipboard is read at construction, so later clipboard changes don't affect this
        // command.
        extractElementsFromClipboard();
        targetContainer = getContainer();
    }

    public PasteCommand(OMAbstractContainerElement parent, GPoint pastePoint, Clipboard clipboard) {
        super(parent);
        this.pastePoint = pastePoint;
        readClipboard(clipboard);
        targetContainer = getContainer();
    }

    protected final void extractElementsFromClipboard (){

        Clipboard clipboard = MireMexWorkspace.getClipboard();
        readClipboard(clipboard);

    }

    private void readClipboard(Clipboard clipboard) {
        Object data = clipboard.getContents(ObjectTransfer.getInstance());

        // Elements the container does not accept are dropped, except that OMShadow elements are
        // always kept.
        if(data instanceof Object[]){
            Object[] origs = (Object[])data;
            for(Object obj : origs){

                if (obj instanceof OMAbstractModelElement
                        && (getContainer().acceptAsChild((OMAbstractModelElement) obj) || obj instanceof OMShadow)) {

                    OMAbstractModelElement elem = (OMAbstractModelElement) obj;
                    pasteElements.add(elem);
                }
            }

        } else {
            // add image
            data = clipboard.getContents(ImageTransfer.getInstance());

            // With neither model objects nor image data, nothing is collected and isEmpty returns
            // true.
            if (!(data instanceof ImageData)) {
                return;
            }

            Image image = (Image) ElementCreator.createElement(Image.class, getContainer());

            // When the container refuses the Image, nothing is added and no file is written.
            if (getContainer().acceptAsChild(image)) {
                String modelFolder = getContainer().getModel().getModelFolder();
                String fileName = FileUtils.getFileName(modelFolder, image.getName());
                imageFileNames.put(image, fileName);
                File file = new File(modelFolder, fileName);
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.data = new ImageData[] {(ImageData) data};
                // The PNG file is written during construction, before execute runs.
                imageLoader.save(file.getAbsolutePath(), SWT.IMAGE_PNG);

                pasteElements.add(image);
            }
        }
    }

    @Override
    public boolean isEmpty() {
        return pasteElements.isEmpty();
    }

    /**
     * Recurses into nested containers other than Group and lowers minPoint to the smallest x and
     * y: a polyline's position plus its first point, or the position of any other graphical
     * element. It returns true once any element contributes; for example, elements at (40,30) and
     * (15,60) give (15,30).
     */
    private boolean updateMinPoint(Collection<? extends OMAbstractModelElement> elements, GPrecisionPoint minPoint){

        boolean result = false;
        for(OMAbstractModelElement elem : elements){
            // A Group counts as one element at its own position, and its children are not visited.
            if(ModelUtilities.isNestedContainer(elem) && !(elem instanceof Group))
                result = updateMinPoint(((IOrderableContainer)elem).getGraphicalChildren(), minPoint) || result;
            else if (elem instanceof OMAbstractGraphicalElement) {

                OMAbstractGraphicalElement elem2D = (OMAbstractGraphicalElement) elem;

                if(elem instanceof IPolylineModel){
                    IPolylineModel line = (IPolylineModel) elem;
                    if(line.getPointList().size() > 0){
                        minPoint.setPreciseX(Math.min(elem2D.getX()+line.getPointList().get(0).preciseX(), minPoint.preciseX()));
                        minPoint.setPreciseY(Math.min(elem2D.getY()+line.getPointList().get(0).preciseY(), minPoint.preciseY()));
                        result = true;
                    }
                } else {
                    minPoint.setPreciseX(Math.min(elem2D.getX(), minPoint.preciseX()));
                    minPoint.setPreciseY(Math.min(elem2D.getY(), minPoint.preciseY()));
                    result = true;
                }

            }
        }

        return result;
    }

    @Override
    public void execute(){

        OMModel model = getContainer().getModel();
        for (Map.Entry<com.miremex.objectmodel.elements.graphical.shapes.Image, String> fileNameEntry : imageFileNames.entrySet()) {

            // An existing resource with the same file name is reused rather than created again.
            OMResource resource = ModelWorkSupport.getFor(model).getResourceManager().find(fileNameEntry.getValue());
            if (resource == null)
            {
                NewResourceCommand command = new NewResourceCommand(model, fileNameEntry.getValue());
                command.execute();
                resourceCommands.add(command);
                resource = command.getResult();
            }

            fileNameEntry.getKey().addImageResourceRef(new ResourceReference(resource));
        }

        OMAbstractModelElement parentElem = null;
        // parentElem stays set only if copyToParentContainer holds for every element, and it then
        // holds the parent of the last one; an empty list or any failure leaves it null, so
        // targetContainer is kept.
        for(OMAbstractModelElement element : pasteElements){
            if (!CloneHelper.copyToParentContainer(element)) {
                parentElem = null;
                break;
            }

            parentElem = element.getParent();
        }

        if(parentElem instanceof IContainer){
            targetContainer = (IContainer) parentElem;
        }

        double xDiff = 0, yDiff = 0;
        // Starting at Integer.MAX_VALUE lets any real coordinate lower it; if nothing contributes,
        // the differences stay 0 and the offset equals the paste point.
        GPrecisionPoint minPoint = new GPrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
        if(updateMinPoint(pasteElements, minPoint)){
            xDiff = minPoint.preciseX();
            yDiff = minPoint.preciseY();
        }

        // Example: top-left (15,30) and paste point (100,100) give an offset of (85,70).
        double xOffset = pastePoint.preciseX() - xDiff;
        double yOffset = pastePoint.preciseY() - yDiff;

        cloneCreator = new CloneCreator();
        for (OMAbstractModelElement origs : pasteElements) {

            // Each element may be placed in its own target container, derived from
            // targetContainer.
            com.miremex.objectmodel.elements.IContainer targetContainer2 = ObjModelUtils.getTargetContainer(targetContainer, origs);
            try {
                cloneCreator.addFixedClone((AbstractModelElement) origs, targetContainer2, EclipseGeometry.fromPoint(xOffset, yOffset));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Relations between clones are restored through the original-to-clone map before the paste
        // elements and coordinates are fixed.
        extraCommands.addAll(cloneCreator.getNewResourceCreationCommands());
        com.miremex.util.CloneSupport.DEFAULT.restoreClonesRelations(cloneCreator.getOrigToCloneMap());
        com.miremex.util.CloneSupport.fixElementsToPaste(cloneCreator.getElementsClonesToPaste());
        com.miremex.util.CloneSupport.fixCloneCoordinates(cloneCreator.getOrigToCloneMap());
        // The originals are dropped and the clones now live in cloneCreator, so isEmpty returns
        // true after execute.
        pasteElements.clear();

        for(ICommand cmd : extraCommands) {
            cmd.execute();
        }

    }

    @Override
    public void redo(){

        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Resources come back before the clones are added again, the reverse of the order undo
            // uses.
            resourceCommands.forEach(resourceCmd -> resourceCmd.redo());
            for (OMAbstractModelElement clone : cloneCreator.getElementsClonesToPaste()) {
                ObjModelUtils.addElementToContainer(targetContainer, clone);
            }
            for(ICommand cmd : extraCommands){
                cmd.redo();
            }
        } finally {
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

        super.redo();
    }

    @Override
    public void undo(){
        boolean freeTransition = MireMexWorkspace.getWorkspace().acquireTransaction();
        try {
            // Undo reverses redo: extras last to first, then clones removed from whatever
            // container now holds them, then the created resources reverted.
            for(int i = extraCommands.size()-1; i > -1; i--){
                extraCommands.get(i).undo();
            }

            for (OMAbstractModelElement clone : cloneCreator.getElementsClonesToPaste()) {

                // Clones whose parent is not an IContainer are left in place.
                if (clone.getParent() instanceof IContainer) {
                    IContainer container = (IContainer) clone.getParent();
                    container.removeModelElement(clone);
                }

            }

            resourceCommands.forEach(resourceCmd -> resourceCmd.undo());
        } finally {
            if (freeTransition) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

        super.undo();
    }

    @Override
    protected void redoEpilogue() {
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            // Selects the pasted clones after redo when an editor is open.
            editor.getViewer().setSelectionToElements(cloneCreator.getElementsClonesToPaste(), true);
        }
    }

    public Collection<OMAbstractModelElement> getPastedElements() {
        // A read-only view of the clones that execute created.
        return Collections.unmodifiableCollection(cloneCreator.getElementsClonesToPaste());
    }

    @Override
    public void addExtraCommand(ICommand command) {
        extraCommands.add(command);
    }
}
