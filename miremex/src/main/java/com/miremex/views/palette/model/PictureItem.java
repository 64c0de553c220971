/*
 * Palette entry for one picture whose content is held in an active object class. Dragging copies
 * every element collected from that class into a new list and offers DROP_COPY. The id joins the
 * source name with the item name.
 */
package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMActiveObjectClass;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;

public class PictureItem extends PaletteItem {
	private final String sourceName;
	private OMActiveObjectClass container;

	public PictureItem(String category, Image image,
			OMActiveObjectClass container, String sourceName) {
		// The first argument becomes the item's name, which is what getName and getId use.
		super(category);
		this.sourceName = sourceName;
		this.setImage(image, 0);
		this.setImage(image, 1);
		this.container = container;
	}

	/**
	 * @return the container
	 */
	public OMActiveObjectClass getContainer() {
		return container;
	}

	@Override
	public Object createDragData(IGraphicsPage page) {
		// The elements are collected afresh on every drag and placed in a new ArrayList, so each
		// drop receives its own list.
		Collection<?> result = ObjModelUtils.getAllElements(container);
		return new ArrayList<Object>(result);
	}

	@Override
	public int getDragOperations() {
		return DND.DROP_COPY;
	}

	@Override
	public String getId() {
		// source name should be unique
		return sourceName + "/" + getName();
	}
}
