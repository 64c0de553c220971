package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Who depends on whom: the models and libraries a model uses through its dependencies (directly or
 * through those it uses), the models of the workspace that use a model, and the agent types that
 * embed an agent type (its callers) or that it embeds (its callees).
 */
public final class DependenciesUtils {

	private DependenciesUtils() {
	}

	/**
	 * @return the modules that the model uses, directly or through other modules, each once, in the
	 *         order of their dependencies (depth first), after the model itself if
	 *         <code>includeSelf</code>. Dependencies that are not resolved are not followed.
	 */
	public static List<IModule> getDependentModules(IModule module, boolean includeSelf) {
		Set<IModule> found = new LinkedHashSet<>();
		collectModules(module, found);
		if (!includeSelf)
			found.remove(module);
		return new ArrayList<>(found);
	}

	private static void collectModules(IModule module, Set<IModule> found) {
		if (!found.add(module))
			return;
		for (OMPackageReference<?> dependency : module.getDependencies()) {
			IModule used = dependency == null ? null : dependency.getElement();
			if (used != null)
				collectModules(used, found);
		}
	}

	/**
	 * @return the models among {@link #getDependentModules(IModule, boolean)}
	 */
	public static List<OMModel> getDependentModels(OMModel model, boolean includeSelf) {
		List<OMModel> models = new ArrayList<>();
		for (IModule module : getDependentModules(model, includeSelf)) {
			if (module instanceof OMModel dependent)
				models.add(dependent);
		}
		return models;
	}

	/**
	 * @return the libraries among {@link #getDependentModules(IModule, boolean)}
	 */
	public static List<OMLibrary> getDependentLibraries(OMModel model) {
		List<OMLibrary> libraries = new ArrayList<>();
		for (IModule module : getDependentModules(model, false)) {
			if (module instanceof OMLibrary library)
				libraries.add(library);
		}
		return libraries;
	}

	/**
	 * @return whether the model or a module it uses names the library of that Java package among
	 *         its dependencies, resolved or not
	 */
	public static boolean isModelDependentOnLibrary(OMModel model, String libraryPackageName) {
		for (IModule module : getDependentModules(model, true)) {
			for (OMPackageReference<?> dependency : module.getDependencies()) {
				if (dependency != null && libraryPackageName.equals(dependency.getFullName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * @return the models of the model's workspace that use it, directly or through other modules,
	 *         after the model itself if <code>includeSelf</code>
	 */
	public static List<OMModel> getModelsDependsFrom(OMModel model, boolean includeSelf) {
		List<OMModel> models = new ArrayList<>();
		if (includeSelf)
			models.add(model);
		OMAbstractModelElement workspace = model.getParent();
		if (workspace instanceof IReadContainer container) {
			for (OMAbstractModelElement element : container.getChildren()) {
				if (element instanceof OMModel other && other != model && getDependentModules(other, false).contains(model))
					models.add(other);
			}
		}
		return models;
	}

	/**
	 * Adds to <code>callers</code> the agent types of the same model that embed the agent type,
	 * directly or through other agent types.
	 */
	public static void findCallers(OMActiveObjectClass aoc, Set<OMActiveObjectClass> callers) {
		if (aoc.getModel() == null)
			return;
		Collection<OMActiveObjectClass> candidates = aoc.getModel().getActiveObjectClasses();
		List<OMActiveObjectClass> toVisit = new ArrayList<>();
		toVisit.add(aoc);
		while (!toVisit.isEmpty()) {
			OMActiveObjectClass callee = toVisit.remove(toVisit.size() - 1);
			for (OMActiveObjectClass candidate : candidates) {
				if (!callers.contains(candidate) && embeds(candidate, callee)) {
					callers.add(candidate);
					toVisit.add(candidate);
				}
			}
		}
	}

	/**
	 * Adds to <code>callees</code> the agent types that the agent type embeds, directly or through
	 * other agent types.
	 */
	public static void findCallees(OMActiveObjectClass aoc, Set<OMActiveObjectClass> callees) {
		for (OMEmbeddedObject embeddedObject : aoc.getEmbeddedObjects()) {
			OMClassReference<OMActiveObjectClass> reference = embeddedObject.getAocReference();
			if (reference != null && reference.getElement() != null && callees.add(reference.getElement()))
				findCallees(reference.getElement(), callees);
		}
	}

	/**
	 * @return whether the agent type has a container link to <code>caller</code>
	 */
	public static boolean hasContainerLink(OMActiveObjectClass aoc, OMActiveObjectClass caller) {
		for (OMContainerLink link : aoc.getContainerLinks()) {
			OMClassReference<OMActiveObjectClass> reference = link.getAocReference();
			if (reference != null && reference.getElement() == caller)
				return true;
		}
		return false;
	}

	/**
	 * @return the container links of the model's agent types that point at <code>owner</code>, the
	 *         fields by which agents reach an owner of that type
	 */
	public static List<OMContainerLink> findContainerLinksToOwner(OMActiveObjectClass owner) {
		List<OMContainerLink> links = new ArrayList<>();
		if (owner.getModel() == null)
			return links;
		for (OMActiveObjectClass aoc : owner.getModel().<OMActiveObjectClass>getActiveObjectClasses()) {
			for (OMContainerLink link : aoc.getContainerLinks()) {
				if (link.getAocReference() != null && link.getAocReference().getElement() == owner)
					links.add(link);
			}
		}
		return links;
	}

	private static boolean embeds(OMActiveObjectClass container, OMActiveObjectClass embedded) {
		for (OMEmbeddedObject embeddedObject : container.getEmbeddedObjects()) {
			OMClassReference<OMActiveObjectClass> reference = embeddedObject.getAocReference();
			if (reference != null && reference.getElement() == embedded)
				return true;
		}
		return false;
	}
}
