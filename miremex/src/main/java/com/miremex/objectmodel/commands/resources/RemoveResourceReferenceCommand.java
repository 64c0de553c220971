/*
 * Removes one reference from a resource's references, reversibly: execute removes it, undo adds it
 * back, and redo repeats execute, without calling the inherited compound methods.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.Resource;

public class RemoveResourceReferenceCommand extends CompoundCommand {

	private OMResource resource;
	private OMResourceReference reference;

	public RemoveResourceReferenceCommand(OMResource resource, OMResourceReference reference) {
		this.resource = resource;
		this.reference = reference;
	}

	@Override
	public void execute() {
		((Resource) resource).removeReference(reference);
	}

	@Override
	public void undo() {
		((Resource) resource).addReference(reference);
	}

	@Override
	public void redo() {
		this.execute();
	}
}
