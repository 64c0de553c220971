/*
 * Undoable command that adds a link between two connectable elements to a container. The link,
 * with its label and coordinates, is built on the first execute and then kept, so redo adds that
 * same object again and undo removes it. getModels reports the models affected, found from the
 * container.
 */
package com.miremex.objectmodel.support.indication.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.ui.gc;

import java.util.Set;

public class CreateLinkCommand implements ICommand {

	private OMAbstractContainerElement container;
	private IConnectable source;
	private IConnectable target;
	/**
	 * Null until the first execute; after that it holds the one link this command adds and
	 * removes.
	 */
	private Link link;
	
	public CreateLinkCommand(OMAbstractContainerElement container, IConnectable source, IConnectable target) {
		this.container = container;
		this.source = source;
		this.target = target;
	}
	
	@Override
	public void redo() {
		execute();
	}

	@Override
	public void undo() {
		if (link != null) {
			container.removeModelElement(link);
		}
	}

	@Override
	public void execute() {
		// Building only once keeps a redo after an undo from creating a second, different link.
		if (link == null) {
			link = ModelUtilities.createLinkInstance(source, target);
			Label label = new Label(link);
			link.setLabel(label);
			ModelUtilitiesEx.setupLinkCoordinates(link);
		}
		container.addModelElement(link);
	}

	@Override
	public String getCommandName() {
		return gc.en;
	}

	@Override
	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(container);
	}
}
