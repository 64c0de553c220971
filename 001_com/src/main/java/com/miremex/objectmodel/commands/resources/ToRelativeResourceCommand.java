package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.AbstractCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collections;
import java.util.Set;

public class ToRelativeResourceCommand extends AbstractCommand{
	
	private final OMResource resource;

	public ToRelativeResourceCommand(OMResource resource) {
		this.resource = resource;		
	}

	/**
	 * No-op when the path is already relative.
	 */
	@Override
	public void execute() {
		if (resource.isAbsolute()) {
			resource.setPath(resource.getRelativePath());
		}
	}
	
	@Override
	public Set<OMModel> getModels() {
		return Collections.singleton(resource.getModel());
	}

	/**
	 * Reverts only if the path is still relative, mirroring ToAbsoluteResourceCommand.
	 */
	@Override
	public void undo() {
		if (!resource.isAbsolute()) {
			resource.setPath(resource.getAbsolutePath());
		}
	}

}
