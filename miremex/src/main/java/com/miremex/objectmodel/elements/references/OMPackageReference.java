/*
 * Reference to a module that says whether it points to a library and carries a major, minor and
 * build version.
 */
package com.miremex.objectmodel.elements.references;

public interface OMPackageReference<T extends IModule> extends OMAbstractReference<T> {
    public boolean isLibraryReference();
    
    public int getVersionBuild();

    public int getVersionMajor();

    public int getVersionMinor();
}
