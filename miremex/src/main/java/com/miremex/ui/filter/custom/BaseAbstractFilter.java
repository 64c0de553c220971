/*
 * Collects, in depth-first order, the children of a container that a subclass's isAccepted
 * approves, each parent before its own descendants. It recurses into child containers only when
 * the constructor's flag is set.
 */
package com.miremex.ui.filter.custom;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.ui.filter.IFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAbstractFilter implements IFilter {

	private final boolean recursive;

	public BaseAbstractFilter(boolean recursive) {
		this.recursive = recursive;		
	}
	
	@Override
	public final List<OMAbstractModelElement> filter(IReadContainer container) {
		List<OMAbstractModelElement> result = new ArrayList<>();
		collect(result, container);
		return result;
	}

	@SuppressWarnings("unchecked")
	private void collect(List<OMAbstractModelElement> result, IReadContainer container) {
		for(OMAbstractModelElement child : (Collection<OMAbstractModelElement>) (Collection<?>) container.getChildren()) {
			// The continue comes before the recursion, so an excluded element's whole subtree is
			// skipped, not just the element.
			if (child.isExcludeFromBuild()) {
				// we don't collect excluded elements
				continue;
			}
			if (isAccepted(child)) {
				result.add(child);
			}
		
			// Recursion does not depend on acceptance, so a rejected container's children are
			// still visited.
			if (recursive && child instanceof IContainer) {
				collect(result, (IContainer)child);
			}
		}		
	}
	
	protected abstract boolean isAccepted(OMAbstractModelElement candidate);
}
