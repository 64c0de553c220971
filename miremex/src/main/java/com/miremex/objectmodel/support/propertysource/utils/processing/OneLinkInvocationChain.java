package com.miremex.objectmodel.support.propertysource.utils.processing;

/**
 * The chain of a property the element holds itself: the element is the holder.
 */
public class OneLinkInvocationChain implements InvocationChain {

	@Override
	public Object getInvocationObject(Object element) {
		return element;
	}

	@Override
	public InvocationChain getParentChain() {
		return null;
	}
}
