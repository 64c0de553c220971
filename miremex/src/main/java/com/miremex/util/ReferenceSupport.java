package com.miremex.util;

import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

/**
 * Copies and resolves references. References are values: resolving or unresolving one makes a
 * copy of the same kind, with or without the element it points at.
 */
public final class ReferenceSupport {

	private ReferenceSupport() {
	}

	/**
	 * @return a copy of <code>ref</code> that holds <code>element</code>; <code>null</code> for a
	 *         <code>null</code> reference
	 */
	public static IReference<?> copyWithElement(IReference<?> ref, IReferencable element) {
		if (ref == null)
			return null;
		if (element == null)
			return copyWithoutElement(ref);
		if (ref instanceof PackageReference<?> packageRef)
			return new PackageReference<>((IModule) element, packageRef.getVersionMajor(), packageRef.getVersionMinor(), packageRef.getVersionBuild());
		return OM8.newReference(element);
	}

	/**
	 * @return a copy of <code>ref</code> that holds only the names of its element;
	 *         <code>null</code> for a <code>null</code> reference
	 */
	public static IReference<?> copyWithoutElement(IReference<?> ref) {
		if (ref == null)
			return null;
		if (ref instanceof PackageReference<?> packageRef)
			return new PackageReference<>(packageRef.getElementName(), packageRef.getVersionMajor(), packageRef.getVersionMinor(), packageRef.getVersionBuild());
		if (ref instanceof DimensionReference dimensionRef)
			return new DimensionReference(dimensionRef.getPackageName(), dimensionRef.getElementName());
		if (ref instanceof ResourceReference resourceRef)
			return new ResourceReference(resourceRef.getPackageName(), resourceRef.getElementName());
		if (ref instanceof DimensionItemReference itemRef)
			return new DimensionItemReference(itemRef.getPackageName(), itemRef.getClassName(), itemRef.getElementName());
		if (ref instanceof ClassReference<?> classRef)
			return new ClassReference<>(classRef.getPackageName(), classRef.getElementName());
		if (ref instanceof ItemReference<?> itemRef)
			return new ItemReference<>(itemRef.getPackageName(), itemRef.getClassName(), itemRef.getElementName());
		throw new IllegalArgumentException("Unknown reference kind: " + ref.getClass().getName());
	}

	/**
	 * Looks in <code>holder</code> and the elements it contains, depth first, for the first element
	 * of the reference's kind that the reference names.
	 *
	 * @return a copy of <code>ref</code> that holds that element, or <code>ref</code> itself when
	 *         no such element is found
	 */
	public static IReference<?> doResolve(IReference<?> ref, IReferencable holder) {
		if (ref == null)
			return null;
		IReferencable found = find(ref, holder);
		return found == null ? ref : copyWithElement(ref, found);
	}

	private static IReferencable find(IReference<?> ref, IReferencable candidate) {
		if (isOfKind(ref, candidate) && ref.referencesTo(candidate))
			return candidate;
		if (candidate instanceof IReadContainer container) {
			for (OMAbstractModelElement child : container.getChildren()) {
				if (child instanceof IReferencable referencable) {
					IReferencable found = find(ref, referencable);
					if (found != null)
						return found;
				}
			}
		}
		return null;
	}

	private static boolean isOfKind(IReference<?> ref, IReferencable candidate) {
		if (ref instanceof PackageReference)
			return candidate instanceof IModule;
		if (ref instanceof DimensionReference)
			return candidate instanceof OMDimension;
		if (ref instanceof ResourceReference)
			return candidate instanceof OMResource;
		if (ref instanceof DimensionItemReference)
			return candidate instanceof OMDimensionItem;
		if (ref instanceof ClassReference)
			return candidate instanceof IClassReferencable;
		if (ref instanceof ItemReference)
			return candidate instanceof IItemReferencable;
		return false;
	}
}
