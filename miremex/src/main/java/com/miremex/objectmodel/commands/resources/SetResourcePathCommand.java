/*
 * Changes the path of an existing resource as an undoable property change. The path is normalized
 * once at construction; execute makes an absolute path under the model folder relative, rejects a
 * path the resource manager already contains, and then adds and runs a RESOURCE_PATH property
 * command.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.file.Path;
import java.nio.file.Paths;

public class SetResourcePathCommand extends CompoundCommand {

	private final OMResource resource;
	private final Path path;

	public SetResourcePathCommand(OMResource resource, Path path) {
		this.resource = resource;
		// A null path throws NullPointerException here, at construction, not later in execute.
		this.path = path.normalize();

	}

	@Override
	public void execute() {
		Path resourcePath = this.path;
		OMModel model = resource.getModel();
		if (this.path.isAbsolute()) {
			Path modelFolderPath = Paths.get(model.getModelFolder()).normalize();
			if (this.path.startsWith(modelFolderPath)) {
				resourcePath = modelFolderPath.relativize(this.path);
			}
		}
		if (ModelWorkSupport.getFor(model).getResourceManager().contains(resourcePath)) {
			throw new RuntimeException(String.format("Resource %s already exists", this.path));
		}
		addCommand(PropertyChangeCommandFactory.createCommand(resource, "RESOURCE_PATH", resourcePath));
		super.execute();
	}
}
