package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.ArrayList;
import java.util.List;

/**
 * An image shape at (x, y): one of its images (the one its index expression picks) drawn in its
 * rectangle, or in the image's own size.
 */
public class Image extends AbstractImage implements OMImage {

	/** The image files, as the resource references that the model's reference manager attaches to their resources. */
	@Property("Images")
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TABLE)
	@Label(LabelsRepo.IMAGES)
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

	public void addImageResourceRef(OMResourceReference imageResourceRef) {
		imageResourceRefs.add(imageResourceRef);
		firePropertyChange("Images", null, imageResourceRef);
	}

	/**
	 * @return the file names of the images, in their order
	 */
	public List<String> getImages() {
		List<String> images = new ArrayList<>();
		for (OMResourceReference ref : imageResourceRefs) {
			images.add(ref.getFileName());
		}
		return images;
	}
}
