package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.library.OMLibrary;

/**
 * A reference to a model or library by its Java package, with the version of the library that is
 * asked for.
 *
 * @param <T> the type of the module
 */
public class PackageReference<T extends IModule> extends IReferenceImpl<T> implements OMPackageReference<T> {

	private final int versionMajor;

	private final int versionMinor;

	private final int versionBuild;

	public PackageReference(String packageName) {
		this(packageName, 0, 0, 0);
	}

	public PackageReference(String packageName, int versionMajor, int versionMinor, int versionBuild) {
		super(packageName, packageName, null);
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionBuild = versionBuild;
	}

	public PackageReference(T module) {
		this(module, 0, 0, 0);
	}

	public PackageReference(T module, int versionMajor, int versionMinor, int versionBuild) {
		super(module.getJavaPackageName(), module.getJavaPackageName(), module);
		this.versionMajor = versionMajor;
		this.versionMinor = versionMinor;
		this.versionBuild = versionBuild;
	}

	@Override
	public String getFullName() {
		return getElementName();
	}

	/**
	 * A module reference points at its own package.
	 */
	@Override
	public OMPackageReference<?> getPackageReference() {
		return this;
	}

	@Override
	public boolean referencesTo(IReferencable other) {
		if (isResolved()) {
			return getElement() == other;
		}
		return other instanceof IModule module && getElementName().equals(module.getJavaPackageName());
	}

	@Override
	public boolean isLibraryReference() {
		return getElement() instanceof OMLibrary;
	}

	@Override
	public int getVersionMajor() {
		return versionMajor;
	}

	@Override
	public int getVersionMinor() {
		return versionMinor;
	}

	@Override
	public int getVersionBuild() {
		return versionBuild;
	}
}
