package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A 3D object shape: a model file of the project's resources placed at (x, y, z), turned and
 * scaled, with its colours maybe mapped to others.
 */
public class Object3D extends AbstractShape implements OMObject3D {

	private OMResourceReference resourceReference;

	private float scale = 1;

	private boolean autoScale = true;

	private boolean applyShading = true;

	private boolean ignoreSceneLights;

	private boolean ignoreGeneratedObject;

	private AxisOrderEnum axisOrder = AxisOrderEnum.XYZ_AXIS_ORDER;

	private InternalLightingEnum internalLighting = InternalLightingEnum.OFF;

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
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public String getFileName() {
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	/**
	 * @return the file's absolute path, or its name while the resource is unresolved
	 */
	@Override
	public String getAbsoluteFileName() {
		OMResource resource = getResource();
		Path path = resource == null ? null : resource.getAbsolutePath();
		return path == null ? getFileName() : path.toString();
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
		firePropertyChange("Auto Scale", old, autoScale);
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
		return colorTable;
	}

	@Override
	public void setColorTable(List<OMObject3DColorMapping> colorTable) {
		List<OMObject3DColorMapping> old = this.colorTable;
		this.colorTable = new ArrayList<>(colorTable);
		firePropertyChange("Color Table", old, this.colorTable);
	}
}
