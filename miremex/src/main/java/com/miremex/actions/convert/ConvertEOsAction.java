/*
 * Replaces a list of embedded objects with converted elements inside their enclosing container,
 * applied as one compound command. run climbs from the first object's parent to the nearest
 * ActiveObjectClass, passes it and the list to getConvertedElements, then selects the returned
 * elements in the model tree and refreshes it. getConvertedElements has an ElementConverter
 * produce replacement and link maps, merges their new values, queues a delete of each old key and
 * a create of each new value, executes the command on the workspace command stack, and opens the
 * conversion log view only when the converter logged entries.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.ui.CommandNames;
import com.miremex.ui.ConversionMerger;
import com.miremex.ui.ElementConverter;
import com.miremex.ui.UiStrings;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.modeltree.ModelTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertEOsAction extends Action {

    private List<EmbeddedObject> embeddedObjects;
    private ModelTreeView modelTreeView;

    public ConvertEOsAction(List<EmbeddedObject> embeddedObjects, ModelTreeView modelTreeView) {
        this.embeddedObjects = embeddedObjects;
        this.modelTreeView = modelTreeView;
        setText(UiStrings.CONVERT_EMBEDDED_OBJECTS);
    }

    @Override
    public void run() {
        //first, find the enclosing active object class
        OMAbstractModelElement aoc = embeddedObjects.get(0).getParent();
        while (aoc != null && !(aoc instanceof ActiveObjectClass)) {
            aoc = aoc.getParent();
        }

        // With no ActiveObjectClass above the first object, nothing is converted and the tree is
        // left as it was.
        if (aoc == null) return;

        Collection<EmbeddedObject> converted = getConvertedElements((ActiveObjectClass) aoc, embeddedObjects);
        // A null result means the converter produced nothing, so the selection and tree are left
        // unchanged.
        if (converted == null) return;
        ArrayList<Object> newEOs = new ArrayList<>(converted);

        modelTreeView.setSelection(new StructuredSelection(newEOs));
        modelTreeView.getViewer().refresh();
    }

    public static Collection<EmbeddedObject> getConvertedElements(AbstractContainerElement aoc, List<EmbeddedObject> selection) {
        ElementConverter converter = new ElementConverter();
        ElementConverter.ConversionResult result = converter.convert(selection, aoc);

        // Returning here means no command is executed and no log view is opened.
        if (result == null) {
            //no error messages, no log view
            return null;
        }

        ConversionMerger merger = new ConversionMerger();
        // The new elements of both maps are merged before any command is built, so the created
        // elements are the merged ones.
        merger.merge(result.getReplacements().values(), result.getLinks().values());

        CompoundCommand command = new CompoundCommand(CommandNames.CONVERT_ELEMENTS);

        // Each entry adds two steps, a delete of the old element and a create of its replacement
        // in aoc; for example 3 replacements and 1 link give 8 commands in the compound.
        for (Map.Entry<? extends AbstractModelElement, ? extends AbstractModelElement> pair : result.getReplacements().entrySet()) {

            command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(pair.getKey()));
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(aoc, pair.getValue()));
        }

        for (Map.Entry<? extends AbstractModelElement, ? extends AbstractModelElement> pair : result.getLinks().entrySet()) {

            command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(pair.getKey()));
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(aoc, pair.getValue()));
        }

        // All deletes and creates run as a single compound command on the stack, in the order they
        // were added.
        MireMexWorkspace.getCommandStack().execute(command);

        //log view
        if (converter.getLog().size() != 0) {
            ConversionLogView.showConversionResults(converter.getLog());
        }

        // Only replacement elements are returned, so link elements are not part of the later
        // selection.
        return result.getReplacements().values();
    }

}
