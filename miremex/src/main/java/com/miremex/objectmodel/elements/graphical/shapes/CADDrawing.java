/*
 * Holds a CAD drawing element's settings: the referenced file, a fill colour, the list of layers
 * and two display flags. Each setter fires a property event with the old and new value. The file
 * is reached only through resourceReference. getResource, getFileName and getAbsoluteFileName all
 * start from it and give null when it is unset, but getAbsoluteFileName prefers the resource's
 * absolute path when there is one. A nested CADLayer subclass gives layers the name
 * CADDrawing.CADLayer, and two scale-code accessors keep codes under their own keys.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A drawing read from a CAD file, shown with the layers that are visible, maybe in inverted colours.
 */
public class CADDrawing extends AbstractImage implements OMCADDrawing {

	/**
	 * May be null; the setter takes any Integer, including null, and stores it as given.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * Starts empty. setLayers stores the caller's list itself and getLayers hands out this same
	 * list, so changes made through the returned list fire no Layers event.
	 */
	private List<OMCADLayer> layers = new ArrayList<>();


	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.RESOURCE_REFERENCE)
	@Property("Resource Reference")
	private OMResourceReference resourceReference;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Original Size")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.INVERT_DEFAULT_COLORS)
	@Property("Invert Default Colors")
	private boolean invertDefaultColors;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Invert Default Colors")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.USE_ANTIALIASING)
	@Property("Use Antialiasing")
	private boolean useAntialiasing;

	public CADDrawing() {
		super();
	}

	@Override
	public String getAbsoluteFileName() {
		// Falls back to the plain file name when there is no resource or it gives no absolute
		// path, so the result is null when no reference is set.
		OMResource resource = getResource();
		Path path = resource == null ? null : resource.getAbsolutePath();
		return path == null ? getFileName() : path.toString();
	}

	@Override
	public String getFileName() {
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public List<OMCADLayer> getLayers() {
		return layers;
	}

	/**
	 * Takes a list of any layer class, e.g. of {@link CADLayer}s as the model file reader makes them.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setLayers(List layers) {
		List<OMCADLayer> old = this.layers;
		// The raw list is stored as is, with no copy and no element check; the suppressed warnings
		// cover this unchecked assignment.
		this.layers = layers;
		firePropertyChange("Layers", old, layers);
	}

	@Override
	public OMResource getResource() {
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public OMResourceReference getResourceReference() {
		return resourceReference;
	}

	@Override
	public void setResourceReference(OMResourceReference resourceReference) {
		OMResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("Resource Reference", old, resourceReference);
	}

	@Override
	public boolean isInvertDefaultColors() {
		return invertDefaultColors;
	}

	@Override
	public void setInvertDefaultColors(boolean invertDefaultColors) {
		boolean old = this.invertDefaultColors;
		this.invertDefaultColors = invertDefaultColors;
		firePropertyChange("Invert Default Colors", old, invertDefaultColors);
	}

	@Override
	public boolean isUseAntialiasing() {
		return useAntialiasing;
	}

	@Override
	public void setUseAntialiasing(boolean useAntialiasing) {
		boolean old = this.useAntialiasing;
		this.useAntialiasing = useAntialiasing;
		firePropertyChange("Use Antialiasing", old, useAntialiasing);
	}

	/**
	 * A layer as the model file names it (CADDrawing.CADLayer).
	 */
	public static class CADLayer extends com.miremex.objectmodel.elements.graphical.shapes.CADLayer {

		/**
		 * Both constructors only forward to the top-level CADLayer. The extends clause names that
		 * class in full because, inside CADDrawing, the simple name means this nested class.
		 */
		public CADLayer(String name, boolean visible) {
			super(name, visible);
		}

		public CADLayer(String name, boolean visible, Integer color) {
			super(name, visible, color);
		}
	}

	/**
	 * The scale codes of drawings saved by older versions; opening a model moves them to the
	 * description.
	 */
	public String getXScaleCode() {
		// These codes have no field of their own; they live under the keys X Scale Code and Y
		// Scale Code, and each getter returns what setCode last stored there.
		return getCode("X Scale Code");
	}

	public void setXScaleCode(String xScaleCode) {
		setCode("X Scale Code", xScaleCode);
	}

	public String getYScaleCode() {
		return getCode("Y Scale Code");
	}

	public void setYScaleCode(String yScaleCode) {
		setCode("Y Scale Code", yScaleCode);
	}
}
