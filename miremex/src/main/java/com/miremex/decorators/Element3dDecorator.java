/*
 * Adds the 3D overlay icon to animation-layer elements for which ModelUtilities.isShowIn3D reports
 * true. Any other object is left undecorated.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Shows overlay icons for elements with 3D representation.
 *
 */
public class Element3dDecorator extends BaseDecorator
{
	@Override
	public void decorate(Object element, IDecoration decoration)
	{
		// The narrower type is needed here because isShowIn3D is called with it.
		if (element instanceof OMAbstractAnimationLayerElement)
		{
			OMAbstractAnimationLayerElement modelElement = (OMAbstractAnimationLayerElement) element;
			if (ModelUtilities.isShowIn3D(modelElement))
			{
				decoration.addOverlay(im.findImage("3d", ImageManager.ImageType.DECORATION));
			}
		}
	}
}
