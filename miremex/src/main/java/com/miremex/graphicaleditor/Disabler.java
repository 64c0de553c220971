/*
 * Decides whether a model element is disabled, with one rule per category. The base rule returns
 * true when the element's runtime class equals, extends or implements any class given to the
 * constant's constructor. ELEMENTS_2D and ELEMENTS_3D replace that rule with checks on the
 * element's show-in-3D flag.
 */
package com.miremex.graphicaleditor;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.markup.IMarkupElement;
import com.miremex.objectmodel.elements.graphical.shapes.IElement3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.HashSet;
import java.util.Set;

public enum Disabler implements IDisabler
{
	MARKUPS( IMarkupElement.class ),
	LINKS( OMLink.class ),
	SHAPES( OMAbstractShape.class ),
	ELEMENTS_2D( OMAbstractAnimationLayerElement.class ) {
		@Override
		public boolean isDisabled( OMAbstractModelElement element ) {
			if ( element instanceof OMAbstractAnimationLayerElement ) {
				// Animation-layer elements are disabled here when they are not shown in 3D.
				return !ModelUtilities.isShowIn3D( (OMAbstractAnimationLayerElement)element );
			}
			// Any element that is not an animation-layer element counts as disabled in this
			// category.
			return true;
		}
	},
	ELEMENTS_3D( IElement3D.class, OMAbstractActionElement.class ) {
		@Override
		public boolean isDisabled( OMAbstractModelElement element ) {
			if ( element instanceof OMAbstractAnimationLayerElement ) {
				return ModelUtilities.isShowIn3D( (OMAbstractAnimationLayerElement)element );
			}
			// Elements outside the animation layer are never disabled in this category.
			return false;
		}
	}
	;
	
	Set<Class<?>> types = new HashSet<Class<?>>();

	private Disabler( Class<?> ... classes )
	{
		for ( Class<?> cl : classes ) {
			types.add( cl );
		}
	}

	@Override
	public boolean isDisabled( OMAbstractModelElement element )
	{
		for ( Class<?> cl : types ) {
			// isAssignableFrom also matches subclasses and implementers, so LINKS disables any
			// subclass of OMLink as well as OMLink itself.
			if ( cl.isAssignableFrom( element.getClass() ) ) {
				return true;
			}
		}
		return false;
	}
}
