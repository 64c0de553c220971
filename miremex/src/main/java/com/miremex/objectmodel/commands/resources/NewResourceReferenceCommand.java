/*
 * Points a property of a model element at a resource, creating the resource first when the model
 * lacks it. execute adds a NewResourceCommand only for a path the resource manager cannot find,
 * then always adds a SetResourceReferenceCommand, so the creation step is queued before the step
 * that looks the resource up.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.file.Path;
import java.nio.file.Paths;

public class NewResourceReferenceCommand extends CompoundCommand {

	private final OMAbstractModelElement element;
	private final String propertyName;
	private final Path resourcePath;

	public NewResourceReferenceCommand(OMAbstractModelElement element, String propertyName, String path) {
		this(element, propertyName, path == null ? null : Paths.get(path));
	}

	public NewResourceReferenceCommand(OMAbstractModelElement element, String propertyName, Path resourcePath) {
		this.element = element;
		this.propertyName = propertyName;
		this.resourcePath = resourcePath == null ? null : resourcePath.normalize();
	}

	@Override
	public void execute() {

		Path resourcePath = this.resourcePath;
		// With a null path there is no lookup or creation, and only a SetResourceReferenceCommand
		// with a null path is added, which sets the property to null.
		if (resourcePath != null) {
			if (resourcePath.isAbsolute()) {
				Path modelFolderPath = Paths.get(element.getModel().getModelFolder()).normalize();
				if (resourcePath.startsWith(modelFolderPath)) {
					// Both sub-commands get this relative form; their own normalize and relativize
					// steps leave a relative path unchanged.
					resourcePath = modelFolderPath.relativize(resourcePath);
				}
			}

			if (ModelWorkSupport.getFor(element.getModel()).getResourceManager().find(resourcePath) == null) {
				addCommand(new NewResourceCommand(element.getModel(), resourcePath));
			}
		}
		addCommand(new SetResourceReferenceCommand(element, propertyName, resourcePath));
		super.execute();
	}
}
