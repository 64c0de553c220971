/*
 * Sets a named property of a model element to a new reference to an existing resource, or to null
 * when the path is null. execute resolves the path against the model folder, looks the resource
 * up, wraps it in a ResourceReference, attaches it, and runs a property change carrying it. undo
 * and redo replay the property change through the compound, then detach or reattach the reference
 * that execute stored in the reference field.
 */
package com.miremex.objectmodel.commands.resources;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.file.Path;
import java.nio.file.Paths;

public class SetResourceReferenceCommand extends CompoundCommand{
	
	private final OMAbstractModelElement element;
	private final String propertyName;
	private final Path resourcePath;
	/**
	 * Stays null for a null path, so undo and redo then skip detaching and attaching.
	 */
	private OMResourceReference reference;

	public SetResourceReferenceCommand(OMAbstractModelElement element, String propertyName, String path) {
		this(element, propertyName, path == null ? null : Paths.get(path));

	}
	
	public SetResourceReferenceCommand(OMAbstractModelElement element, String propertyName, Path resourcePath) {
		this.element = element;
		this.propertyName = propertyName;
		this.resourcePath = resourcePath == null ? null : resourcePath.normalize();

	}
	
	@Override
	public void undo() {
		super.undo();
		if (reference != null) {
			ModelUtilities.detach(reference);
		}
	}

	@Override
	public void redo() {
		super.redo();
		if (reference != null) {
			ModelUtilities.attach(reference);
		}
	}

	@Override
	public void execute() {
		if (resourcePath != null) {
			Path resourcePath = this.resourcePath;
			if (resourcePath.isAbsolute()) {
				Path modelFolderPath = Paths.get(element.getModel().getModelFolder()).normalize();
				if (resourcePath.startsWith(modelFolderPath)) {
					resourcePath = modelFolderPath.relativize(resourcePath);
				}
			}
			OMResource resource = ModelWorkSupport.getFor(element.getModel()).getResourceManager().find(resourcePath);
			if (resource == null) {
				// A missing resource aborts execute before any sub-command is added or anything is
				// attached, so the model is left unchanged.
				throw new RuntimeException(String.format("Resource %s not found", resourcePath));
			}
			reference = new ResourceReference(resource);
		}
		this.addCommand(PropertyChangeCommandFactory.createCommand(element, propertyName, reference));
		if (reference != null) {
			// The reference is attached before the property command runs; undo reverses this
			// order, replaying the property change first and detaching afterwards.
			ModelUtilities.attach(reference);
		}
		super.execute();
	}

}
