package com.miremex.internal.views.properties.tabbed.view;

import com.miremex.util.Logger;
import com.miremex.views.properties.tabbed.ISection;
import com.miremex.views.properties.tabbed.ISectionDescriptor;
import com.miremex.views.properties.tabbed.ISelectionDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The property sections that the extensions of the tabbed property sections point register for
 * one contributor: each "propertySection" element names its section class and, in "input"
 * children, the element types it shows. They are read on first use and again after dispose.
 */
public class TabbedPropertyRegistry {

	private static final String EXTENSION_POINT = "org.eclipse.ui.views.properties.tabbed.propertySections";

	private final String contributorId;

	private List<ISectionDescriptor> sectionDescriptors;

	public TabbedPropertyRegistry(String contributorId) {
		this.contributorId = contributorId;
	}

	public synchronized List<ISectionDescriptor> getSectionDescriptors() {
		if (sectionDescriptors == null) {
			sectionDescriptors = readSectionDescriptors();
		}
		return sectionDescriptors;
	}

	private List<ISectionDescriptor> readSectionDescriptors() {
		List<ISectionDescriptor> descriptors = new ArrayList<>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null) {
			return descriptors;
		}
		for (IConfigurationElement sections : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
			if (!contributorId.equals(sections.getAttribute("contributorId"))) {
				continue;
			}
			for (IConfigurationElement section : sections.getChildren("propertySection")) {
				try {
					ISection sectionClass = (ISection) section.createExecutableExtension("class");
					List<String> inputTypes = new ArrayList<>();
					for (IConfigurationElement input : section.getChildren("input")) {
						inputTypes.add(input.getAttribute("type"));
					}
					descriptors.add(new SectionDescriptor(sectionClass, inputTypes));
				} catch (CoreException e) {
					Logger.log(e, "Failed to create property section '%s'.", section.getAttribute("id"));
				}
			}
		}
		return descriptors;
	}

	/**
	 * @return the sections that show every selected element: those with an input type that is
	 *         the element's class, one of its superclasses or one of their interfaces
	 */
	public ISelectionDescriptor getSelectionDescriptor(IWorkbenchPart part, ISelection selection) {
		List<ISectionDescriptor> result = new ArrayList<>();
		List<?> elements = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).toList() : List.of();
		for (ISectionDescriptor descriptor : getSectionDescriptors()) {
			if (!elements.isEmpty() && elements.stream().allMatch(element -> element != null
					&& typeNames(element.getClass()).stream().anyMatch(descriptor.getInputTypes()::contains))) {
				result.add(descriptor);
			}
		}
		return () -> result;
	}

	private static Set<String> typeNames(Class<?> type) {
		Set<String> names = new HashSet<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			names.add(c.getName());
			addInterfaces(c, names);
		}
		return names;
	}

	private static void addInterfaces(Class<?> type, Set<String> names) {
		for (Class<?> i : type.getInterfaces()) {
			if (names.add(i.getName())) {
				addInterfaces(i, names);
			}
		}
	}

	/**
	 * Forgets the sections read; they are read again on next use.
	 */
	public synchronized void dispose() {
		sectionDescriptors = null;
	}

	private static final class SectionDescriptor implements ISectionDescriptor {

		private final ISection sectionClass;

		private final List<String> inputTypes;

		SectionDescriptor(ISection sectionClass, List<String> inputTypes) {
			this.sectionClass = sectionClass;
			this.inputTypes = inputTypes;
		}

		@Override
		public ISection getSectionClass() {
			return sectionClass;
		}

		@Override
		public List<String> getInputTypes() {
			return inputTypes;
		}
	}
}
