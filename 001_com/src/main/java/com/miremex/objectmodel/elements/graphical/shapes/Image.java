package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.references.OMResourceReference;

import java.util.ArrayList;
import java.util.List;

/**
 * An image shape at (x, y): one of its images (the one its index expression picks) drawn in its
 * rectangle, or in the image's own size.
 */
public class Image extends AbstractShape implements OMImage {

	private double width = 100;

	private double height = 100;

	private boolean originalSize;

	private List<OMResourceReference> imageResourceRefs = new ArrayList<>();

	public Image() {
		super();
	}

	public Image(String name) {
		super(name);
	}

	@Override
	public List<OMResourceReference> getImageResourceRefs() {
		return imageResourceRefs;
	}

	@Override
	public void setImageResourceRefs(List<OMResourceReference> imageResourceRefs) {
		List<OMResourceReference> old = this.imageResourceRefs;
		this.imageResourceRefs = new ArrayList<>(imageResourceRefs);
		firePropertyChange("Images", old, this.imageResourceRefs);
	}

	@Override
	public String getImageIndexExpression() {
		return getCode("Image Index");
	}

	@Override
	public void setImageIndexExpression(String imageIndexExpression) {
		setCode("Image Index", imageIndexExpression);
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
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setHeight(double height) {
		double old = this.height;
		this.height = height;
		firePropertyChange("Height", old, height);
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

	@Override
	public GPrecisionRectangle getBounds() {
		return boundsOf(0, 0, width, 0, width, height, 0, height);
	}
}
