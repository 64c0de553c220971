/*
 * Turns the viewer input, a List, into the row array the JFace table shows. A null input yields
 * null, and any other type fails the cast.
 */
package com.miremex.views.conversionlog;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConversionLogContentProvider implements IStructuredContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		if (inputElement == null)
		{
			return null;
		}
		List<?> list = (List<?>) inputElement;
		return list.toArray();
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
