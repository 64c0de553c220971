/*
 * Describes a library as a model element and module: a container with a Java package name, package
 * dependencies and class path entries. It also holds the library's active object class entries,
 * Java classes, resources, policies, a palette descriptor, an icon, a provider and a three-part
 * version. Most parts come as getter and setter pairs. Class path entries and resources have only
 * getters here.
 */
package com.miremex.objectmodel.elements.library;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMClassPathEntry;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMLibraryResource;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;
import java.util.List;

public interface OMLibrary extends NotEngineClass, IContainer, OMAbstractModelElement, IModule  {

	/**
	 * The entries in this list are OMAOCEntry elements, each binding one active object class to
	 * its two icons.
	 */
	public List<OMAOCEntry> getAocEntries();

	public void setAocEntries(List<OMAOCEntry> aocEntries);

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren();

	@Override
	public List<OMClassPathEntry> getClassPathEntries();
    @Override
	public String getClassPathEntriesFolder();

    @Override
	public List<OMPackageReference<?>> getDependencies();

    @Override
	public void setDependencies(List<OMPackageReference<?>> dependencies);

	/**
	 * A plain flag with a getter and setter; nothing in this interface reads it.
	 */
	public boolean isDeveloperMode();

	public void setDeveloperMode(boolean developerMode);

	public void setEngineVersion(String engineVersion);

	public String getIconFileName();

	public OMResource getIconResource();

	public OMResourceReference getIconResourceRef();

	public void setIconResourceRef(OMResourceReference iconResourceRef);

	public Collection<OMJavaClass> getJavaClasses();

	public void setJavaClasses(Collection<OMJavaClass> javaClasses);
	@Override
	public String getJavaPackageName();

    public void setJavaPackageName(String javaPackageName);

	public String getLibraryFileName();

	public void setLibraryFileName(String libraryFileName);

	/**
	 * Each policy names a product edition and the restrictions, a regular expression with a
	 * maximum count, that apply under it.
	 */
	public List<OMLibraryPolicy> getLibraryPolicies();

	public void setLibraryPolicies(List<OMLibraryPolicy> libraryPolicies);

	/**
	 * The descriptor is typed with Object, so its category and extra-element lists hold untyped
	 * items that callers must cast.
	 */
	public OMLibraryPaletteDescriptor<Object> getPaletteDescriptor();

	public void setPaletteDescriptor(OMLibraryPaletteDescriptor<Object> paletteDescriptor);

	public String getProvider();

	public void setProvider(String provider);

	/**
	 * The version is kept as three separate int fields, build, major and minor, each set on its
	 * own; OMPackageReference carries the same three numbers.
	 */
	public int getVersionBuild();

	public void setVersionBuild(int versionBuild);

	public int getVersionMajor();

	public void setVersionMajor(int versionMajor);

	public int getVersionMinor();

	public void setVersionMinor(int versionMinor);

	/**
	 * Library resources add a reference name to a plain resource and can only be read from this
	 * interface.
	 */
	public List<OMLibraryResource> getResources();
}
