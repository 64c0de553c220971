/*
 * Adds an Original Size flag, which is reported as an Original Size event. The width and height
 * code has no fields here; it is passed to the inherited getCode and setCode under the keys Width
 * Code and Height Code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * The base of the shapes that show a picture from a file (images, CAD drawings): sized by code, or
 * kept at the picture's original size.
 */
public abstract class AbstractImage extends AbstractCanvas implements OMAbstractImage {

	/**
	 * Placed after AbstractShape's Replication property in the editor order.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.ORIGINAL_SIZE)
	@Property("Original Size")
	private boolean originalSize;

	public AbstractImage() {
		super();
	}

	public AbstractImage(String name) {
		super(name);
	}

	@Override
	public boolean isOriginalSize() {
		return originalSize;
	}

	@Override
	public void setOriginalSize(boolean originalSize) {
		boolean old = this.originalSize;
		this.originalSize = originalSize;
		firePropertyChange("Original Size", old, originalSize);
	}

	@Override
	public String getWidthCode() {
		// The key string is the only link to the stored code, so the getter and setter must use
		// exactly the same key; a misspelt key reads or writes a different entry.
		return getCode("Width Code");
	}

	@Override
	public void setWidthCode(String widthCode) {
		setCode("Width Code", widthCode);
	}

	@Override
	public String getHeightCode() {
		return getCode("Height Code");
	}

	@Override
	public void setHeightCode(String heightCode) {
		setCode("Height Code", heightCode);
	}
}
