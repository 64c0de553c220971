/*
 * Switches a resource from a relative to an absolute path. execute sets changed only when the path
 * was relative, and only then rewrites it with getAbsolutePath; an already absolute resource is
 * left alone, and undo does nothing for it. getModels reports the one model owning the resource.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.AbstractCommand;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collections;
import java.util.Set;

public class ToAbsoluteResourceCommand extends AbstractCommand{
	
	private final OMResource resource;
	private boolean changed;

	public ToAbsoluteResourceCommand(OMResource resource) {
		this.resource = resource;		
	}

	@Override
	public void execute() {
		changed = !resource.isAbsolute();
		if (changed) {
			resource.setPath(resource.getAbsolutePath());
		}
	}
	
	@Override
	public Set<OMModel> getModels() {
		return Collections.singleton(resource.getModel());
	}

	/**
	 * Reverts only if execute changed the path and it is still absolute, mirroring ToRelativeResourceCommand.
	 */
	@Override
	public void undo() {
		if (changed && resource.isAbsolute()) {
			resource.setPath(resource.getRelativePath());
		}
	}
}
