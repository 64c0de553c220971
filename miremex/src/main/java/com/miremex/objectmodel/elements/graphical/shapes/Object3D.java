/*
 * Describes a 3D object tied to a model resource, with a scale given as a number or by code, flags
 * for auto scaling, shading and lighting, an axis order, an internal lighting mode and a colour
 * table. The resource reference is the only link to the file. getResource, getFileName and
 * getAbsoluteFileName all derive from it, answering null or "" when it is missing. Setters store
 * the value and fire a property change under the @Property name. setColorTable copies the list it
 * is given, while getColorTable hands back the live list.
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
 * A 3D object shape: a model file of the project's resources placed at (x, y, z), turned and
 * scaled, with its colours maybe mapped to others.
 */
public class Object3D extends AbstractShape implements OMObject3D {

	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.RESOURCE_REFERENCE)
	@Property("Resource")
	private OMResourceReference resourceReference;

	/**
	 * The default is 1. The dualWith name "Scale Code" is the key getScaleCode and setScaleCode
	 * use.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Scale Code")
	@Label(LabelsRepo.SCALE)
	@Property("Scale")
	private float scale = 1;

	/**
	 * Defaults to true. setScale and setAutoScale store their values independently; neither
	 * touches the other.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.AUTO_SCALE)
	@Property("Auto scale")
	private boolean autoScale = true;

	/**
	 * Defaults to true. Its accessors are deprecated but still store the value and fire "Apply
	 * Shading".
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Auto scale")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.APPLY_SHADING)
	@Property("Apply Shading")
	private boolean applyShading = true;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Apply Shading")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.IGNORE_SCENE_LIGHTS)
	@Property("Ignore Scene Lights")
	private boolean ignoreSceneLights;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ignore Scene Lights")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.IGNORE_GENERATED_OBJECT)
	@Property("Ignore Generated Object")
	private boolean ignoreGeneratedObject;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Ignore Generated Object")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.AXIS_ORDER)
	@Property("Axis Order")
	private AxisOrderEnum axisOrder = AxisOrderEnum.XYZ_AXIS_ORDER;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Axis Order")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.INTERNAL_LIGHTING)
	@Property("Internal Lighting")
	private InternalLightingEnum internalLighting = InternalLightingEnum.OFF;

	/**
	 * Unlike the other fields, this one has no metadata annotations. setColorTable fires its
	 * change under the name "Color Table".
	 */
	private List<OMObject3DColorMapping> colorTable = new ArrayList<>();

	public Object3D() {
		super();
	}

	public Object3D(String name) {
		super(name);
	}

	@Override
	public OMResourceReference getResourceReference() {
		return resourceReference;
	}

	@Override
	public void setResourceReference(OMResourceReference resourceReference) {
		OMResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("Resource", old, resourceReference);
	}

	/**
	 * @return the model file's resource, or {@code null} while the reference is unresolved
	 */
	@Override
	public OMResource getResource() {
		// A missing reference answers null here before getElement is reached, the same as an
		// unresolved one.
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public String getFileName() {
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	/**
	 * @return the file's absolute path, its name while the resource is unresolved, or "" for none
	 */
	@Override
	public String getAbsoluteFileName() {
		OMResource resource = getResource();
		Path path = resource == null ? null : resource.getAbsolutePath();
		// If the resource resolves with a path, that path's string is returned. If the reference
		// exists but the resource or its path is null, the file name is returned. If there is no
		// reference, or its file name is null, the result is "".
		return path != null ? path.toString() : getFileName() == null ? "" : getFileName();
	}

	@Override
	public float getScale() {
		return scale;
	}

	@Override
	public void setScale(float scale) {
		float old = this.scale;
		this.scale = scale;
		firePropertyChange("Scale", old, scale);
	}

	@Override
	public String getScaleCode() {
		return getCode("Scale Code");
	}

	@Override
	public void setScaleCode(String scaleCode) {
		setCode("Scale Code", scaleCode);
	}

	@Override
	public boolean isAutoScale() {
		return autoScale;
	}

	@Override
	public void setAutoScale(boolean autoScale) {
		boolean old = this.autoScale;
		this.autoScale = autoScale;
		firePropertyChange("Auto scale", old, autoScale);
	}

	@Override
	@Deprecated
	public boolean isApplyShading() {
		return applyShading;
	}

	@Override
	@Deprecated
	public void setApplyShading(boolean applyShading) {
		boolean old = this.applyShading;
		this.applyShading = applyShading;
		firePropertyChange("Apply Shading", old, applyShading);
	}

	@Override
	public boolean isIgnoreSceneLights() {
		return ignoreSceneLights;
	}

	@Override
	public void setIgnoreSceneLights(boolean ignoreSceneLights) {
		boolean old = this.ignoreSceneLights;
		this.ignoreSceneLights = ignoreSceneLights;
		firePropertyChange("Ignore Scene Lights", old, ignoreSceneLights);
	}

	@Override
	public boolean isIgnoreGeneratedObject() {
		return ignoreGeneratedObject;
	}

	@Override
	public void setIgnoreGeneratedObject(boolean ignoreGeneratedObject) {
		boolean old = this.ignoreGeneratedObject;
		this.ignoreGeneratedObject = ignoreGeneratedObject;
		firePropertyChange("Ignore Generated Object", old, ignoreGeneratedObject);
	}

	@Override
	public AxisOrderEnum getAxisOrder() {
		return axisOrder;
	}

	@Override
	public void setAxisOrder(AxisOrderEnum axisOrder) {
		AxisOrderEnum old = this.axisOrder;
		this.axisOrder = axisOrder;
		firePropertyChange("Axis Order", old, axisOrder);
	}

	@Override
	public InternalLightingEnum getInternalLighting() {
		return internalLighting;
	}

	@Override
	public void setInternalLighting(InternalLightingEnum internalLighting) {
		InternalLightingEnum old = this.internalLighting;
		this.internalLighting = internalLighting;
		firePropertyChange("Internal Lighting", old, internalLighting);
	}

	@Override
	public List<OMObject3DColorMapping> getColorTable() {
		// This is the live list: changes a caller makes through it fire no property change.
		return colorTable;
	}

	@Override
	public void setColorTable(List<OMObject3DColorMapping> colorTable) {
		List<OMObject3DColorMapping> old = this.colorTable;
		// The incoming list is copied so later changes by the caller don't reach this object.
		// Passing null makes the ArrayList constructor throw a NullPointerException before the
		// field changes.
		this.colorTable = new ArrayList<>(colorTable);
		firePropertyChange("Color Table", old, this.colorTable);
	}
}
