/*
 * Holds a library's settings and contents: the Java package, provider and version numbers edited
 * in the general section; the agent type entries, Java classes and resources that make up its
 * children; and its dependencies, class path entries, policies and palette descriptor. Children
 * enter through addModelElement, which sorts an element into one of three lists by its interface,
 * sets its parent and fires "Child added". They also enter through the plain add methods used
 * while a library file is read, which fire no event. The package name and engine version fall back
 * to the owning model's values when unset.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMLibraryResource;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A library of agent types for the palette, loaded from a library file: its Java package and
 * version, the agent types it offers, its Java classes, resources and class path, and the
 * policies that limit its use.
 */
public class Library extends AbstractModelElement implements OMLibrary {

	/**
	 * Null by default, which makes getJavaPackageName use the model's package; an empty string
	 * would not fall back.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.JAVA_PACKAGE_NAME)
	@Property("Java Package Name")
	private String javaPackageName;

	/**
	 * Set without a change event; null means the model's engine version is used.
	 */
	private String engineVersion;

	/**
	 * This list and the Java classes, resources and class path entries are handed out live by
	 * their getters, so callers can change them without any event.
	 */
	private List<OMAOCEntry> aocEntries = new ArrayList<>();

	private Collection<OMJavaClass> javaClasses = new ArrayList<>();

	/**
	 * Final and without a setter; resources change only through the returned list, addModelElement
	 * and removeModelElement.
	 */
	private final List<OMLibraryResource> resources = new ArrayList<>();

	@Property("Model Or Library Dependencies")
	private List<OMPackageReference<?>> dependencies = new ArrayList<>();

	private final List<OMClassPathEntry> classPathEntries = new ArrayList<>();

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Java Package Name")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.LIBRARY_PROVIDER)
	@Property("Library provider")
	private String provider = "";

	private String libraryFileName;

	/**
	 * Each version part starts at 0, so a new library reads 0.0.0 until the parts are set.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Library provider")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LIBRARY_VERSION_MAJOR)
	@Property("Library version major")
	private int versionMajor;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Library version major")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LIBRARY_VERSION_MINOR)
	@Property("Library version minor")
	private int versionMinor;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Library version minor")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@Label(LabelsRepo.LIBRARY_VERSION_BUILD)
	@Property("Library version build")
	private int versionBuild;

	/**
	 * Shown below "Icon Resource Ref", which itself follows "Library version build". The general
	 * order is therefore Name, Java Package Name, Library provider, the three version fields, Icon
	 * Resource Ref and then Developer Mode, whatever order the fields are declared in.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Icon Resource Ref")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DEVELOPER_MODE)
	@Property("Developer Mode")
	private boolean developerMode;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Library version build")
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@Label(LabelsRepo.ICON)
	@Property("Icon Resource Ref")
	private OMResourceReference iconResourceRef;

	private List<OMLibraryPolicy> libraryPolicies = new ArrayList<>();

	/**
	 * Starts as an empty descriptor, so getPaletteDescriptor returns non-null unless null is set.
	 */
	private OMLibraryPaletteDescriptor<Object> paletteDescriptor = new LibraryPaletteDescriptor<>();

	public Library() {
		super();
	}

	public Library(String name) {
		super(name);
	}

	@Override
	public String getProvider() {
		return provider;
	}

	@Override
	public void setProvider(String provider) {
		String old = this.provider;
		this.provider = provider;
		firePropertyChange("Library provider", old, provider);
	}

	@Override
	public String getLibraryFileName() {
		return libraryFileName;
	}

	@Override
	public void setLibraryFileName(String libraryFileName) {
		String old = this.libraryFileName;
		this.libraryFileName = libraryFileName;
		firePropertyChange("Library File Name", old, libraryFileName);
	}

	@Override
	public int getVersionMajor() {
		return versionMajor;
	}

	@Override
	public void setVersionMajor(int versionMajor) {
		int old = this.versionMajor;
		this.versionMajor = versionMajor;
		firePropertyChange("Library version major", old, versionMajor);
	}

	@Override
	public int getVersionMinor() {
		return versionMinor;
	}

	@Override
	public void setVersionMinor(int versionMinor) {
		int old = this.versionMinor;
		this.versionMinor = versionMinor;
		firePropertyChange("Library version minor", old, versionMinor);
	}

	@Override
	public int getVersionBuild() {
		return versionBuild;
	}

	@Override
	public void setVersionBuild(int versionBuild) {
		int old = this.versionBuild;
		this.versionBuild = versionBuild;
		firePropertyChange("Library version build", old, versionBuild);
	}

	@Override
	public boolean isDeveloperMode() {
		return developerMode;
	}

	@Override
	public void setDeveloperMode(boolean developerMode) {
		boolean old = this.developerMode;
		this.developerMode = developerMode;
		firePropertyChange("Developer Mode", old, developerMode);
	}

	@Override
	public OMResourceReference getIconResourceRef() {
		return iconResourceRef;
	}

	@Override
	public void setIconResourceRef(OMResourceReference iconResourceRef) {
		OMResourceReference old = this.iconResourceRef;
		this.iconResourceRef = iconResourceRef;
		firePropertyChange("Icon Resource Ref", old, iconResourceRef);
	}

	@Override
	public List<OMLibraryPolicy> getLibraryPolicies() {
		// Returns the live list, which addLibraryPolicy also appends to.
		return libraryPolicies;
	}

	@Override
	public void setLibraryPolicies(List<OMLibraryPolicy> libraryPolicies) {
		List<OMLibraryPolicy> old = this.libraryPolicies;
		this.libraryPolicies = libraryPolicies;
		firePropertyChange("Library Policies", old, libraryPolicies);
	}

	@Override
	public OMLibraryPaletteDescriptor<Object> getPaletteDescriptor() {
		return paletteDescriptor;
	}

	@Override
	public void setPaletteDescriptor(OMLibraryPaletteDescriptor<Object> paletteDescriptor) {
		OMLibraryPaletteDescriptor<Object> old = this.paletteDescriptor;
		this.paletteDescriptor = paletteDescriptor;
		firePropertyChange("Palette Descriptor", old, paletteDescriptor);
	}

	/**
	 * A library made in a model is exported under the model's package.
	 */
	@Override
	public String getJavaPackageName() {
		// Example: with javaPackageName null and a model whose package is "a.b", this returns
		// "a.b"; without a model it returns null.
		return javaPackageName == null && getModel() != null ? getModel().getJavaPackageName() : javaPackageName;
	}

	@Override
	public void setJavaPackageName(String javaPackageName) {
		String old = this.javaPackageName;
		this.javaPackageName = javaPackageName;
		firePropertyChange("Java Package Name", old, javaPackageName);
	}

	@Override
	public void setEngineVersion(String engineVersion) {
		// Unlike the other setters, this one fires no change event.
		this.engineVersion = engineVersion;
	}

	@Override
	public String getEngineVersion() {
		return engineVersion == null && getModel() != null ? getModel().getEngineVersion() : engineVersion;
	}

	@Override
	public List<OMAOCEntry> getAocEntries() {
		return aocEntries;
	}

	@Override
	public void setAocEntries(List<OMAOCEntry> aocEntries) {
		List<OMAOCEntry> old = this.aocEntries;
		this.aocEntries = aocEntries;
		// The new list is stored as given, and each entry gets this library as parent before the
		// event fires; a null list throws NullPointerException here.
		aocEntries.forEach(entry -> entry.setParent(this));
		firePropertyChange("Library AOC entries", old, aocEntries);
	}

	@Override
	public Collection<OMJavaClass> getJavaClasses() {
		return javaClasses;
	}

	@Override
	public void setJavaClasses(Collection<OMJavaClass> javaClasses) {
		Collection<OMJavaClass> old = this.javaClasses;
		this.javaClasses = javaClasses;
		// As in setAocEntries, each class is reparented to this library, whereas addJavaClass
		// leaves the parent unchanged.
		javaClasses.forEach(javaClass -> javaClass.setParent(this));
		firePropertyChange("Java Classes", old, javaClasses);
	}

	@Override
	public List<OMLibraryResource> getResources() {
		return resources;
	}

	@Override
	public List<OMPackageReference<?>> getDependencies() {
		return dependencies;
	}

	@Override
	public void setDependencies(List<OMPackageReference<?>> dependencies) {
		List<OMPackageReference<?>> old = this.dependencies;
		this.dependencies = dependencies;
		firePropertyChange("Model Or Library Dependencies", old, dependencies);
	}

	@Override
	public List<OMClassPathEntry> getClassPathEntries() {
		return classPathEntries;
	}

	/**
	 * Relative class path entries of a library are relative to the folder of its file.
	 */
	@Override
	public String getClassPathEntriesFolder() {
		// Example: "libs/x.lib" is made absolute against the working directory and its parent
		// folder ending in "libs" is returned. A bare "x.lib" yields the working directory itself,
		// and null yields null.
		return libraryFileName == null ? null : new File(libraryFileName).getAbsoluteFile().getParent();
	}

	@Override
	public OMResource getIconResource() {
		return iconResourceRef == null ? null : iconResourceRef.getElement();
	}

	@Override
	public String getIconFileName() {
		return iconResourceRef == null ? null : iconResourceRef.getFileName();
	}

	/**
	 * The agent type entries, the Java classes and the resources.
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		// The wrapper forbids changes through this view. Class path entries, dependencies and
		// policies are not joined in, so they are not children.
		return Collections.unmodifiableCollection(new JointCollection<OMAbstractModelElement>(aocEntries, javaClasses, resources));
	}

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		// Matches exactly the types addModelElement accepts, so callers can check here before
		// adding.
		return element instanceof OMAOCEntry || element instanceof OMJavaClass || element instanceof OMLibraryResource;
	}

	/**
	 * Adds an agent type entry, a Java class or a resource.
	 *
	 * @throws IllegalArgumentException for any other element
	 */
	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// The checks run in this order, so an element that implements more than one of these
		// interfaces lands only in the first matching list.
		if (element instanceof OMAOCEntry entry) {
			aocEntries.add(entry);
		} else if (element instanceof OMJavaClass javaClass) {
			javaClasses.add(javaClass);
		} else if (element instanceof OMLibraryResource resource) {
			resources.add(resource);
		} else {
			// Thrown before any list or parent changes, so a rejected element leaves the library
			// as it was.
			throw new IllegalArgumentException(getName() + " can't hold " + element);
		}
		element.setParent(this);
		firePropertyChange("Child added", null, element);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// The || short-circuits, so the search stops at the first list that held the element and
		// removes only one copy. Nothing is fired when no list held it.
		if (!(aocEntries.remove(element) || javaClasses.remove(element) || resources.remove(element))) {
			return false;
		}
		firePropertyChange("Child removed", element, null);
		return true;
	}

	// serialization: filling a library read from its file

	public void addAocEntry(OMAOCEntry entry) {
		// Used while a file is read: sets the parent but fires no change event, unlike
		// addModelElement.
		aocEntries.add(entry);
		entry.setParent(this);
	}

	/**
	 * Adds a Java class of the library's model; the class stays the model's.
	 */
	public void addJavaClass(OMJavaClass javaClass) {
		javaClasses.add(javaClass);
	}

	public void addLibraryPolicy(OMLibraryPolicy policy) {
		// Appends to the current policy list, which may be one passed to setLibraryPolicies; no
		// event fires.
		libraryPolicies.add(policy);
	}
}
