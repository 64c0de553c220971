/*
 * Restricts ALSelection to model elements and adds the IAMESelection type. Each constructor hands
 * its arguments to the matching ALSelection constructor, which computes the derived fields.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.List;

import org.eclipse.jface.viewers.IElementComparer;

public class AMESelection<T extends OMAbstractModelElement> extends ALSelection<T> implements IAMESelection<T>
{

	public AMESelection()
	{
		super();
	}

	@SafeVarargs
	public AMESelection(T... elements)
	{
		super(elements);
	}

	public AMESelection(List<T> elements)
	{
		super(elements);
	}

	public AMESelection(List<T> elements, IElementComparer comparer)
	{
		super(elements, comparer);
	}
	
}
