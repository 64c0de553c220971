package com.miremex.objectmodel.elements.references;

/**
 * A reference to a class-like element (an agent type, a Java class, a table, a resource ...) by its
 * package and name.
 *
 * @param <T> the type of the referenced element
 */
public class ClassReference<T extends IClassReferencable> extends IReferenceImpl<T> implements OMClassReference<T> {

	public ClassReference(String packageName, String className) {
		super(packageName, className, null);
	}

	public ClassReference(T element) {
		super(packageNameOf(element), element.getName(), element);
	}

	@Override
	public String getFullName() {
		return join(getPackageName(), null, getElementName());
	}

	@Override
	public String getFullReadableName() {
		return getElementName();
	}

	/**
	 * A class reference is its own class reference.
	 */
	@Override
	public OMClassReference<T> getClassReference() {
		return this;
	}

	@Override
	public IModule getPackageElement() {
		T element = getElement();
		return element == null ? null : (IModule) element.getPackageReferencableParent();
	}
}
