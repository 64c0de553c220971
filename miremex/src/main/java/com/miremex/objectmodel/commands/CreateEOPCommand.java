/*
 * Undoable command that gives an embedded object a new presentation element and puts it on the
 * level that was current for the object's parent class when the command was built. execute builds
 * the presentation once: it gets a fresh id and a label, and its name is made unique within the
 * level's parent class. execute then hands over to redo. redo and undo then attach and detach that
 * same presentation on the level captured at construction.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;
import com.miremex.util.IdGenerator;

import java.util.Collections;
import java.util.Set;

public class CreateEOPCommand implements ICommand {

	private OMEmbeddedObject embeddedObject;
	private EmbeddedObjectPresentation presentation;
	private OMLevel level;

	public CreateEOPCommand(OMEmbeddedObject eo) {
		OMActiveObjectClass child = (OMActiveObjectClass) eo.getParent();
		// The level is captured here, so a later change of the current level does not move where
		// redo and undo add and remove the presentation.
		level = child.getCurrentLevel();
		embeddedObject = eo;
	}

	@Override
	public void execute() {
		presentation = new EmbeddedObjectPresentation();
		presentation.setId(IdGenerator.getId());
		presentation.setLabel(new Label(presentation));
		// Example: for an embedded object named truck the base name is truck_presentation, which
		// setUniqueNames may then adjust against names already in the parent class.
		presentation.setName(embeddedObject.getName() + "_presentation");
		OMActiveObjectClass parent = (OMActiveObjectClass) level.getParent();
		ObjModelUtils.setUniqueNames(Collections.singletonList(presentation), presentation.getName(), parent);
		redo();
	}

	@Override
	public String getCommandName() {
		return gc.fe;
	}

	@Override
	public void redo() {
		// undo clears the owner's presentation, so undo followed by redo passes this check, but
		// redo called twice in a row without undo throws.
		if (embeddedObject.getPresentation() != null) {
			throw new IllegalArgumentException("Embedded Object already has presentation");
		}
		embeddedObject.setPresentation(presentation);
		level.addModelElement(presentation);
	}

	@Override
	public void undo() {
		embeddedObject.setPresentation(null);
		level.removeModelElement(presentation);
	}

    @Override
    public final Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(level);
    }
}
