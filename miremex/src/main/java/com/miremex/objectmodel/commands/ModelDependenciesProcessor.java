package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.ReadReferenceProcessor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adds a dependency on another model or library when a change brings in a resolved reference to
 * it.
 */
public class ModelDependenciesProcessor implements AdditionalCommandsProcessor {
	
	@Override
	public void processAdditionalCommands(OMAbstractModelElement container, String propertyName, Object value,
			Object oldValue, Collection<ICommand> commands) {
		// A switch on a null String throws NullPointerException.
		switch (propertyName) {
		case "Child removed":
			// TODO: Consider if we really should remove reference from the owner model when child is removed
			break;
		case "Child added":
			// Check for all the references that were added to added element.
			new ReadReferenceProcessor((OMAbstractModelElement)value, true) {
				private final List<OMPackageReference> handledPackageReferences = new ArrayList<>();

				@Override
				protected void processReference(IReference reference, OMAbstractModelElement ref, PropertyEntry<?> descritor) {
					if (reference != null && reference.isResolved()) {
						OMPackageReference packageReference = reference.getPackageReference();
						if (handledPackageReferences.contains(packageReference)) {
							return;
						}
						handledPackageReferences.add(packageReference);
					}
					addDependencyCommand(container, reference, commands);
				}
			}.process();
			break;
		default:
			// For any other property, only the references held by that property of the container
			// are scanned.
			new ReadReferenceProcessor(container, propertyName, false) {
				
				@Override
				protected void processReference(IReference reference, OMAbstractModelElement container, PropertyEntry<?> descritor) {
					addDependencyCommand(container, reference, commands);
				}
			}.process();			
			break;
		}
	}

	/**
	 * Skips library owners, null or unresolved references, references into the owner model, and
	 * dependencies already listed.
	 */
	private static void addDependencyCommand(OMAbstractModelElement owner, IReference reference, Collection<ICommand> commands) {
		if (ModelUtilities.isLibraryElement(owner)) {
			// Skipping library elements
			return;
		}
		if (reference == null) {
			return;
		}
		if (!reference.isResolved()) {
			return;
		}
		OMPackageReference packageReference = reference.getPackageReference();

		OMModel ownerModel = owner.getModel();
		if (packageReference.referencesTo(ownerModel)) {
			// Skipping reference to the owner model
			return;
		}
		// Sees only the stored dependencies, not add commands queued earlier in the same list.
		if (ownerModel.getDependencies().contains(packageReference)) {
			// No new dependency will be added, as it already exists in the list of dependencies of the owner model
			return;
		}
		commands.add(new ALObservableListCommandFactory<OMPackageReference>(ownerModel, "Model Or Library Dependencies").createAddCommand(packageReference));
	}
}
