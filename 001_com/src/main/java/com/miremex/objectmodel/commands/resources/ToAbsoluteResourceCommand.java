package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.AbstractCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collections;
import java.util.Set;

public class ToAbsoluteResourceCommand extends AbstractCommand{
	
	private final OMResource resource;

	public ToAbsoluteResourceCommand(OMResource resource) {
		this.resource = resource;		
	}

	/**
	 * No-op when the path is already absolute.
	 */
	@Override
	public void execute() {
		if (!resource.isAbsolute()) {
			resource.setPath(resource.getAbsolutePath());
		}
	}
	
	@Override
	public Set<OMModel> getModels() {
		return Collections.singleton(resource.getModel());
	}

	/**
	 * Reverts only if the path is still absolute, mirroring ToRelativeResourceCommand.
	 */
	@Override
	public void undo() {
		if (resource.isAbsolute()) {
			resource.setPath(resource.getRelativePath());
		}
	}
}
