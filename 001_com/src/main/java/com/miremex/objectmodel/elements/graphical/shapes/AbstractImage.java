package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * The base of the shapes that show a picture from a file (images, CAD drawings): sized by code, or
 * kept at the picture's original size.
 */
public abstract class AbstractImage extends AbstractCanvas implements OMAbstractImage {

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
