/*
 * Pairs a picture's name, image and JDOM XML element, all fixed by the constructor, with a
 * category name and object model that start null until their setters are called.
 */
package com.miremex.components.palletecomposites;

import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.swt.graphics.Image;
import org.jdom2.Element;

public class GraphicsItemDescriptor {
	private String pictureName;
	private Image pictureImage; 
	/**
	 * Kept as the very element passed in, and getPictureData returns that same instance.
	 */
	private Element pictureData; 
	private String categoryName; 
	private OMModel model;
	
	public GraphicsItemDescriptor(String pictureName, Image pictureImage, Element pictureData) {
		super();
		this.pictureName = pictureName;
		this.pictureImage = pictureImage;
		this.pictureData = pictureData;
	}

	public String getPictureName() {
		return pictureName;
	}

	public Image getPictureImage() {
		return pictureImage;
	}

	public Element getPictureData() {
		return pictureData;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public OMModel getModel() {
		return model;
	}

	public void setModel(OMModel model) {
		this.model = model;
	}

}
