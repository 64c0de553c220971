package com.miremex.objectmodel.elements.references;

/**
 * A reference to an element inside a class-like element (a parameter of an agent type, a column of
 * a table ...) by package, class and name.
 *
 * @param <T> the type of the referenced element
 */
public class ItemReference<T extends IItemReferencable> extends IReferenceImpl<T> implements OMItemReference<T> {

	private final String className;

	public ItemReference(String packageName, String className, String itemName) {
		super(packageName, itemName, null);
		this.className = className;
	}

	public ItemReference(T element) {
		super(packageNameOf(element), element.getName(), element);
		IReferencable owner = element.getClassReferencableParent();
		this.className = owner == null ? null : owner.getName();
	}

	@Override
	public String getFullName() {
		return join(getPackageName(), className, getElementName());
	}

	@Override
	public String getFullReadableName() {
		return join(null, className, getElementName());
	}

	@Override
	public String getClassName() {
		return className;
	}

	@Override
	public IClassReferencable getClassElement() {
		T element = getElement();
		return element == null ? null : (IClassReferencable) element.getClassReferencableParent();
	}

	@Override
	public OMClassReference<?> getClassReference() {
		IClassReferencable owner = getClassElement();
		return owner != null ? new ClassReference<>(owner) : className == null ? null : new ClassReference<>(getPackageName(), className);
	}

	@Override
	public IModule getPackageElement() {
		IClassReferencable owner = getClassElement();
		return owner == null ? null : (IModule) owner.getPackageReferencableParent();
	}
}
