/*
 * Base for actions on temporary elements that stores the display name, tooltip and an image looked
 * up once, leaving run and isValidSelection to subclasses.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action over temporary elements
 *
 */
public abstract class AbstractTemporaryModelElementAction<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>> implements
		TemporaryModelElementAction<T, E> {
	
	/**
	 * Image manager for the core plugin's bundle, created when the class loads and shared by all
	 * actions.
	 */
	protected static final ImageManager im = ImageManager.getInstance(MireMexCorePlugin.getDefault().getBundle());
	
	private String name;

	private String tooltip;

	private ImageDescriptor imageDescriptor;
	
	/**
	 * 
	 * @param name name
	 * @param tooltip tooltip
	 * @param image image
	 */
	public AbstractTemporaryModelElementAction(String name, String tooltip, String image) {
		super();
		this.name = name;
		this.tooltip = tooltip;
		// A null image path gives a null descriptor without any lookup.
		this.imageDescriptor = image != null ? im.findImage(image) : null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getTooltip() {
		return tooltip;
	}
	
	@Override
	public ImageDescriptor getImageDescriptor() {
		return imageDescriptor;
	}
}
