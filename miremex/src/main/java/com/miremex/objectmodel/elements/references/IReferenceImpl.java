package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Objects;

/**
 * The base of the references: a referenced element is found by its full name, the Java package of
 * its module, then its class and item names ("pkg.Main.rate"). A resolved reference also holds the
 * element itself; an unresolved one keeps only the names. References are values: copies are made
 * rather than changes, and two references are equal when they name the same element.
 *
 * @param <T> the type of the referenced element
 */
public abstract class IReferenceImpl<T extends IReferencable> implements OMAbstractReference<T> {

	private final String packageName;

	private final String elementName;

	private final T element;

	protected IReferenceImpl(String packageName, String elementName, T element) {
		this.packageName = packageName;
		this.elementName = elementName;
		this.element = element;
	}

	/**
	 * @return the Java package of the module an element lies in (the module's own package for a
	 *         module), or {@code null} if it lies in none
	 */
	protected static String packageNameOf(IReferencable element) {
		for (IReferencable e = element; e != null; ) {
			if (e instanceof IModule module) {
				return module.getJavaPackageName();
			}
			if (e instanceof IClassReferencable classReferencable) {
				e = classReferencable.getPackageReferencableParent();
			} else if (e instanceof IItemReferencable itemReferencable) {
				e = itemReferencable.getClassReferencableParent();
			} else if (e instanceof OMAbstractModelElement ame) {
				e = ame.getModule();
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * @param readable whether to write the readable form, which leaves the package out
	 * @return the full name of a referencable element: the package for a module, package and name
	 *         for a class, package, class and name for an item; {@code null} for other elements
	 */
	public static String getFullNameForElement(OMAbstractModelElement element, boolean readable) {
		if (!(element instanceof IReferencable referencable)) {
			return null;
		}
		if (element instanceof IModule module) {
			return module.getJavaPackageName();
		}
		String pkg = packageNameOf(referencable);
		if (element instanceof IClassReferencable) {
			return join(readable ? null : pkg, null, element.getName());
		}
		if (element instanceof IItemReferencable item) {
			IReferencable owner = item.getClassReferencableParent();
			return join(readable ? null : pkg, owner == null ? null : owner.getName(), element.getName());
		}
		return null;
	}

	protected static String join(String packageName, String className, String elementName) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { packageName, className, elementName }) {
			if (part != null && !part.isEmpty()) {
				if (sb.length() > 0) {
					sb.append('.');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	@Override
	public T getElement() {
		return element;
	}

	@Override
	public String getElementName() {
		return elementName;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean isResolved() {
		return element != null;
	}

	/**
	 * A resolved reference points at its own element only; an unresolved one at any element of the
	 * same full name.
	 */
	@Override
	public boolean referencesTo(IReferencable other) {
		if (other == null) {
			return false;
		}
		if (isResolved()) {
			return element == other;
		}
		return other instanceof OMAbstractModelElement ame && getFullName().equals(getFullNameForElement(ame, false));
	}

	@Override
	public OMPackageReference<?> getPackageReference() {
		return packageName == null ? null : new PackageReference<>(packageName);
	}

	@Override
	public String getReadableName() {
		return elementName;
	}

	@Override
	public String getFullReadableName() {
		return getFullName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && Objects.equals(getFullName(), ((IReferenceImpl<?>) obj).getFullName());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(getFullName());
	}

	@Override
	public String toString() {
		return getFullName() + (isResolved() ? "" : " (unresolved)");
	}
}
