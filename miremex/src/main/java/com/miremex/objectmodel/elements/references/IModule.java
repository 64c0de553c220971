/*
 * Referencable unit with a Java package name, a settable list of package dependencies, and class
 * path entries with their folder.
 */
package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMClassPathEntry;

import java.util.List;

public interface IModule extends IReferencable {
    String getJavaPackageName();

    List<OMPackageReference<?>> getDependencies();
    void setDependencies(List<OMPackageReference<?>> dependencies);

    List<OMClassPathEntry> getClassPathEntries();
    String getClassPathEntriesFolder();
}
