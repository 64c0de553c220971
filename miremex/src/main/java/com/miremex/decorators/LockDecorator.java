/*
 * Adds the lock overlay icon to model elements whose "Lock Shape" property is true. Other objects,
 * and elements where the property is missing or false, get no overlay.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Shows overlay icons for locked shape elements
 *
 */
public class LockDecorator extends BaseDecorator
{
	@Override
	public void decorate(Object element, IDecoration decoration)
	{
		if (element instanceof OMAbstractModelElement)
		{
			OMAbstractModelElement modelElement = (OMAbstractModelElement) element;
			// The cast expects a Boolean or null, and null is checked next.
			Boolean locked = (Boolean) ModelUtilities.getPropertyValue(modelElement, "Lock Shape");
			if (locked != null && locked.equals(true))
				decoration.addOverlay(im.findImage("lock", ImageManager.ImageType.DECORATION));
		}
	}
}
