/*
 * Clones model elements for a paste into a destination container and records each clone. Callers
 * invoke addFixedClone once per original element, then read the clone list, the original-to-clone
 * map and the resource creation commands. For each accepted element, addFixedClone clones it,
 * attaches it to the new parent, renames it and shifts its coordinates. It then adapts Java class
 * text, options lists and cross-model links, copies resource files and repoints resource
 * references, and finally adds the clone to the parent. The clone list, the map, the set of
 * resource paths already handled and the command list live on the instance and build up across
 * calls, so a resource path yields at most one creation command per instance.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRoot;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.Messages;
import com.miremex.util.CloneSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.JavaClassNameChanger;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Creates clones of elements to paste into a new destination, updating their names, coordinates and resource references.
 */
public class CloneCreator {

    /**
     * Clones in the order addFixedClone produced them; the getter hands out this same list.
     */
    private final List<AbstractModelElement> elementClones = new ArrayList<>();
    /**
     * Maps each original element to its clone. Only shadows and elements that the destination
     * accepted get an entry.
     */
    private final Map<AbstractModelElement, AbstractModelElement> origToCloneMap = new HashMap<>();
    /**
     * Resource paths that createResourceCommand has already handled on this instance. It keeps a
     * path from producing a second creation command when several clones share it.
     */
    private final Set<String> seenResourceNames = new HashSet<>();
    /**
     * Resource creation commands collected for the caller to run; nothing here executes them.
     */
    private List<ICommand> resourceCreationCommands = new ArrayList<>();

    /**
     * Clones one element into newParent. If the parent rejects the element, nothing is created or
     * recorded. A null pasteLocation means no shift; a Group parent then converts the clone to
     * group-relative coordinates instead.
     */
    public void addFixedClone(AbstractModelElement origElement, IContainer newParent, Point pasteLocation) {
        AbstractModelElement newClone;
        // Shadows are cloned and shifted only; they are not added to the new parent.
        if (origElement instanceof Shadow) {
            // This branch never uses newParent, keeps the original name and does no resource
            // handling.
            newClone = CloneSupport.clone(origElement);
            if (pasteLocation != null && newClone instanceof AbstractGraphicalElement) {
                AbstractGraphicalElement agen = (AbstractGraphicalElement) newClone;
                agen.setX(agen.getX() + pasteLocation.preciseX());
                agen.setY(agen.getY() + pasteLocation.preciseY());
            }
            elementClones.add(newClone);
            origToCloneMap.put(origElement, newClone);
            return;
        }
        // Every step below, including renaming and resource copying, runs only when the
        // destination accepts the element.
        if (newParent.acceptAsChild(origElement)) {

            newClone = CloneSupport.clone(origElement);

            // set parent, name, refs, pastelocation
            newClone.setParent((AbstractModelElement) newParent);
            // The name is replaced before the JavaClass step, which rewrites the class body from
            // the original element's name to this generated one.
            newClone.setName(ElementCreator.generateName(newClone));

            if (newClone instanceof AbstractGraphicalElement) {
                if (pasteLocation != null) {
                    AbstractGraphicalElement agen = (AbstractGraphicalElement) newClone;
                    // Adds the paste offset; for example, a clone at (10, 20) pasted at (100, 50)
                    // ends up at (110, 70).
                    agen.setX(agen.getX() + pasteLocation.preciseX());
                    agen.setY(agen.getY() + pasteLocation.preciseY());
                    // if it is an attractor inside a graphical element, make its coordinates relative to that parent
                    if (newClone instanceof Attractor) {
                        Attractor attr = (Attractor) newClone;
                        AbstractModelElement parModelElement = (AbstractModelElement) attr.getParent();
                        if (parModelElement instanceof AbstractGraphicalElement) {
                            AbstractGraphicalElement parent = (AbstractGraphicalElement)parModelElement;
                            // The attractor's parent is newParent, set above. An attractor shifted
                            // to x = 110 inside a parent at x = 100 is stored as x = 10.
                            attr.setX(attr.getX() - parent.getX());
                            attr.setY(attr.getY() - parent.getY());
                        }
                    }

                } else {
                    // With no paste location, a clone placed in a Group is made relative to the
                    // sum of the coordinates of every enclosing group.
                    if (newParent instanceof Group) {
                        Group group = (Group) newParent;
                        // for nested groups, accumulate coordinates.
                        boolean subgroup = true;
                        Group currentParentGroup = group;
                        double x = group.getX();
                        double y = group.getY();
                        // Walks up through parents for as long as they are Groups, adding each
                        // one's coordinates to the running offset.
                        while (subgroup) {
                            AbstractModelElement abstractModelElement = (AbstractModelElement) currentParentGroup.getParent();
                            if (abstractModelElement instanceof Group) {
                                currentParentGroup = (Group)abstractModelElement;
                                x += currentParentGroup.getX();
                                y += currentParentGroup.getY();
                            } else {
                                subgroup = false;
                            }
                        }
                        AbstractGraphicalElement agen = (AbstractGraphicalElement) newClone;
                        // Example: a clone at x = 50 in a group at x = 10, which sits inside a
                        // group at x = 5, gets x = 50 - 15 = 35.
                        double xx = agen.getX() - x;
                        double yy = agen.getY() - y;
                        agen.setX(xx);
                        agen.setY(yy);
                    }
                }
            }


            if (newClone instanceof JavaClass) {
                JavaClass jc = (JavaClass) newClone;
                JavaClassNameChanger javaClassNameChanger = new JavaClassNameChanger();

                // Rewrites the class text from the original name to the clone's generated name,
                // using the destination model's Java package name.
                jc.setText(javaClassNameChanger.fixBody(jc.getModel().getJavaPackageName(), jc.getText(), origElement.getName(), newClone.getName()));
            }

            // custom expressions is not exactly container, but has container-like behavior.
            if (origElement instanceof DynamicVariable) {
                DynamicVariable dynamicVariable = (DynamicVariable)origElement;
                // Only when the paste crosses into another model are the clone's dimension
                // references cleared and every custom expression's coordinates emptied.
                if (!((AbstractModelElement)newParent).getModel().equals(dynamicVariable.getModel())) {
                    DynamicVariable dynamicVariableClone = (DynamicVariable) newClone;
                    dynamicVariableClone.setDimensionReferences(new ArrayList<>());

                    List<OMCustomExpression> customExpressions = dynamicVariableClone.getCustomExpressions();
                    for (OMCustomExpression expression: customExpressions) {
                        expression.setCoordinates(new LinkedList<>());
                    }

                }
            }

            // A cross-model paste of a distribution with an options list must point it at an
            // options list in the destination model.
            if (origElement instanceof CustomDistribution && !((AbstractModelElement)newParent).getModel().equals(origElement.getModel()) && ((CustomDistribution) newClone).getOptionsList() != null) {
                CustomDistribution customDistribution = (CustomDistribution) newClone;
                Model model = ((AbstractModelElement) newParent).getModel();
                OptionsList optionsList = (OptionsList) customDistribution.getOptionsList();
                OptionsList target = null;
                for (OptionsList list : (List<OptionsList>) (List) model.getOptionsLists()) {
                    // A destination list matches only if it has the same name, the same option
                    // count and the same option names in the same order.
                    if (optionsList.getName().equals(list.getName()) && optionsList.getOptionsCount() == list.getOptionsCount()) {
                        boolean flag = true;
                        for (int i = 0, listOptionsCount = list.getOptionsCount(); i < listOptionsCount; i++) {
                            // The loop does not stop at a mismatch, but once the flag is false it
                            // stays false, so the list is rejected.
                            if (!optionsList.getOption(i).getName().equals(list.getOption(i).getName())) {
                                flag = false;
                            }
                        }
                        if (flag) {
                            target = list;
                            break;
                        }
                    }
                }
                if (target == null) {
                    // With no match, a clone of the source options list is added to the
                    // destination model and used from then on.
                    target = CloneSupport.clone(optionsList);
                    model.addModelElement(target);
                }
                List<OMCustomDistributionOptionValue> customDistributionOptionValues = new ArrayList<>();
                for (OMCustomDistributionOptionValue customDistributionOptionValue : customDistribution.getOptionValues()) {
                    // Each option value is rebuilt by looking up its option by name in the target
                    // list, so the values refer to the target's options rather than the source's.
                    customDistributionOptionValues.add(new CustomDistributionOptionValue(target.getOption(customDistributionOptionValue.getOption().getName()), customDistributionOptionValue.getValue()));
                }
                customDistribution.setOptionsList(target);
                customDistribution.setOptionValues(customDistributionOptionValues);
            }

            if (origElement.getModel() != null) {
                try {
                    // Resource files are copied only when the original belongs to a model. An
                    // IOException is logged and shown in an error dialog, but the paste of this
                    // element carries on.
                    if (ResourceManager.hasResources(origElement)) {
                        ModelWorkSupport.getFor(newClone.getModel()).getResourceManager().copyFilesFromAME(origElement.getModel().getModelFolder(), origElement);
                    }
                } catch (IOException e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.ERROR_TITLE, Messages.COPY_RESOURCES_FAILED + e.getMessage());
                }
            }

            // Resource references are repointed before the clone joins the parent. modelOf yields
            // the destination model even when newParent is itself the Model.
            handleResourceReferences(modelOf(newParent), newClone);

            // The clone is recorded only after it has been added to the parent.
            newParent.addModelElement(newClone);

            elementClones.add(newClone);
            origToCloneMap.put(origElement, newClone);

            // if we have children inside, rename them too.
            if (ModelUtilities.isContainer(origElement)) {
                IContainer newContainer = (IContainer) newClone;
                // Descendants of a container clone receive fresh names too.
                renameChildren(newContainer);
            } else if (origElement instanceof IExperimentWithRoot) {
                IExperimentWithRoot origRootExperiment = (IExperimentWithRoot) origElement;
                IExperimentWithRoot newRootExperiment = (IExperimentWithRoot) newClone;
                // The active object class is kept only when the paste goes straight into the
                // original's own model; elsewhere it is reset to null.
                if (newParent.equals(origElement.getModel())) {
                    newRootExperiment.setActiveObjectClass(origRootExperiment.getActiveObjectClass());
                } else {
                    newRootExperiment.setActiveObjectClass(null);
                }
            }
        }
    }

    private Model modelOf(IContainer container) {
        // A Model is its own model; any other container is asked for its model.
        return container instanceof Model ? (Model) container : ((AbstractModelElement) container).getModel();
    }

    /**
     * Renames every descendant depth-first. Each child is removed, renamed and added back, and a
     * child that cannot be removed is left as it is.
     */
    private static void renameChildren(IContainer c) {
        // Iterates over a copy, because the loop removes and re-adds children of the collection it
        // walks.
        List<AbstractModelElement> newContainerChildren = new ArrayList<>((Collection<AbstractModelElement>) c.getChildren());
        for (AbstractModelElement abstractModelElement : newContainerChildren) {
            if (c.removeModelElement(abstractModelElement)) {
                abstractModelElement.setName(ElementCreator.generateName(abstractModelElement));
                c.addModelElement(abstractModelElement);
                if (ModelUtilities.isContainer(abstractModelElement)) {
                    renameChildren((IContainer)abstractModelElement);
                }
            }
        }
    }

    /**
     * Returns the live list, so it grows with later addFixedClone calls.
     */
    public List<AbstractModelElement> getElementsClonesToPaste() {
        return elementClones;
    }

    /**
     * Returns the live map, which later addFixedClone calls extend.
     */
    public Map<AbstractModelElement, AbstractModelElement> getOrigToCloneMap() {
        return origToCloneMap;
    }

    /**
     * Walks the clone's subtree, handling children before the element itself. Only the first
     * matching type branch runs, and each reference that needs one adds a command to
     * resourceCreationCommands.
     */
    public void handleResourceReferences(Model destinationModel, AbstractModelElement clone) {
        if (clone instanceof IContainer) {
            ((IContainer) clone).getChildren().forEach(e -> handleResourceReferences(destinationModel, (AbstractModelElement) e));
        }

        if (clone instanceof Experiment) {
            Experiment experiment = (Experiment) clone;
            createResourceCommand(destinationModel, experiment::getSnapshotFileReference, experiment::setSnapshotFileReference)
                    .ifPresent(c -> resourceCreationCommands.add(c));
        } else if (clone instanceof GISMap) {
            GISMap map = (GISMap) clone;
            // Each shape file carries two references, the dbf file and the shape file, and each is
            // handled separately.
            map.getShapeFiles().forEach(sf -> {
                createResourceCommand(destinationModel, sf::getDbfResourceRef, sf::setDbfResourceRef).ifPresent(c -> resourceCreationCommands.add(c));
                createResourceCommand(destinationModel, sf::getShapeResourceRef, sf::setShapeResourceRef).ifPresent(c -> resourceCreationCommands.add(c));
            });
        } else if (clone instanceof ExcelFile) {
            ExcelFile excel = (ExcelFile) clone;
            createResourceCommand(destinationModel, excel::getResourceReference, excel::setResourceReference).ifPresent(c -> resourceCreationCommands.add(c));
        } else if (clone instanceof TextFile) {
            TextFile textFile = (TextFile) clone;
            createResourceCommand(destinationModel, textFile::getResourceReference, textFile::setResourceReference).ifPresent(c -> resourceCreationCommands.add(c));
        } else if (clone instanceof CADDrawing) {
            CADDrawing cad = (CADDrawing) clone;
            createResourceCommand(destinationModel, cad::getResourceReference, cad::setResourceReference).ifPresent(c -> resourceCreationCommands.add(c));
        } else if (clone instanceof Image) {
            Image image = (Image) clone;
            List<OMResourceReference> refs = image.getImageResourceRefs();
            for (int i = 0; i < refs.size(); i++) {
                // The index is copied into a final local so the lambdas can use it, and the setter
                // replaces the list entry at that index in place.
                int refIndex = i;
                createResourceCommand(destinationModel, () -> refs.get(refIndex), res -> refs.set(refIndex, res))
                        .ifPresent(c -> resourceCreationCommands.add(c));
            }
        } else if (clone instanceof Object3D) {
            Object3D object3d = (Object3D) clone;
            createResourceCommand(destinationModel, object3d::getResourceReference, object3d::setResourceReference).ifPresent(c -> resourceCreationCommands.add(c));
        } else if (clone instanceof Library) {
            Library library = (Library) clone;
            createResourceCommand(destinationModel, library::getIconResourceRef, library::setIconResourceRef).ifPresent(c -> resourceCreationCommands.add(c));
        }
    }

    /**
     * Points the reference from the given getter to the destination model's package through the given setter.
     * Returns a command that creates the referenced resource if it is seen for the first time and does not exist in the destination model.
     */
    private <T> Optional<ICommand> createResourceCommand(Model destinationModel, Supplier<? extends OMResourceReference> getter, Consumer<ResourceReference> setter) {
        // A null reference leaves the element unchanged and yields no command.
        OMResourceReference ref = getter.get();
        if (ref != null) {
            String path = ref.getElementName();
            // Every non-null reference is repointed to the destination package, even when its path
            // was seen before.
            setter.accept(new ResourceReference(destinationModel.getJavaPackageName(), path));

            // The path is marked as seen even when the resource already exists, so a later clone
            // with that path never yields a command. For example, with two images referencing the
            // same missing file, both are repointed but only the first produces a creation
            // command.
            if (seenResourceNames.add(path)) {
                Path resPath = Paths.get(path);
                // A command is created only when the destination's resource manager cannot find
                // the path.
                if (ModelWorkSupport.getFor(destinationModel).getResourceManager().find(resPath) == null) {
                    ICommand command = new NewResourceCommand(destinationModel, resPath);
                    return Optional.of(command);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the live command list collected by all handleResourceReferences calls so far.
     */
    public List<ICommand> getNewResourceCreationCommands() {
        return resourceCreationCommands;
    }

}
