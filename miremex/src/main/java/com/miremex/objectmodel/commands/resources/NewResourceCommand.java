/*
 * Creates a new resource element for a path inside a model as an undoable creation step. execute
 * builds the resource with createNewResource, adds a create command for it from
 * PropertyChangeCommandFactory, runs the compound, and only then exposes the resource through
 * getResult. createNewResource makes an absolute path under the model folder relative to that
 * folder and rejects a path the resource manager already contains.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceManager;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.file.Path;
import java.nio.file.Paths;

public class NewResourceCommand extends CompoundCommand{
	
	private final OMModel model;
	private final Path path;
	private OMResource result;
	
	public NewResourceCommand(OMModel model, String path){
		this(model, Paths.get(path));
	}
	
	public NewResourceCommand(OMModel model,  Path path) {
		this.model = model;
		this.path = path;
	}
	
	public OMResource getResult() {
		return result;
	}
	
	@Override
	public void execute() {
		OMResource resource = NewResourceCommand.createNewResource(ModelWorkSupport.getFor(model).getResourceManager(), model, path);
		addCommand(PropertyChangeCommandFactory.createCreateCommand(model, resource));
		super.execute();
		// result stays null until execute completes; if createNewResource throws, it is never set.
		result = resource;
	}
	
	/**
	 * Example with model folder /m: the path /m/a/../img/x.png normalizes to /m/img/x.png and is
	 * stored as img/x.png, while an absolute path outside /m stays absolute. The duplicate message
	 * shows the normalized path, not the relative one that was checked.
	 */
	public static OMResource createNewResource(ResourceManager resourceManager, OMModel model, Path path){
		Path normalizedPath = path.normalize();
		Path resourcePath = normalizedPath;
		if (normalizedPath.isAbsolute()) {
			Path modelFolderPath = Paths.get(model.getModelFolder()).normalize();
			if (normalizedPath.startsWith(modelFolderPath)) {
				resourcePath = modelFolderPath.relativize(normalizedPath);
			}
		}
		if (resourceManager.contains(resourcePath)) {
			throw new RuntimeException(String.format("Resource %s already exists", normalizedPath));
		}
		OMResource resource  = OM8.newAME(OMResource.class);
		resource.setPath(resourcePath);
		return resource;
	}

}
