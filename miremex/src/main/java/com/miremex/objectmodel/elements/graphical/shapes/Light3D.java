/*
 * Holds the settings of one light: its kind, a predefined preset, three colours, two direction
 * angles, a cut-off angle and drop-off rate, and three attenuation factors. Each field carries the
 * metadata that places it in a property section with a widget and a label. Each setter swaps the
 * field and then fires a property change named by the field's @Property value, passing the old and
 * new values. The angle code and the enabled code have no fields; they go through the inherited
 * getCode and setCode under fixed names.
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
 * A light of the 3D scene at (x, y, z): ambient, directional (along its angles), point or spot (with a cut-off angle and drop-off rate), in its colours and fading with distance by its constant, linear and quadratic factors.
 */
public class Light3D extends Abstract3DShape implements OMLight3D {

	/**
	 * The TopAdjacent values link the general-section fields one after another. Each names the
	 * field just before it: Replication, Light Type, Predefined Type, Angle X, Angle Z, Cut Off
	 * Angle, Drop Off Rate, then the three attenuation factors. Adding a field here means choosing
	 * which name it points to.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Replication")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LIGHT_TYPE)
	@Property("Light Type")
	private LightTypeEnum lightType = LightTypeEnum.point;

	/**
	 * Starts as CUSTOM. setPredefinedType only stores the value and fires its event; it changes no
	 * other field of this class.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Light Type")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PREDEFINED_TYPE)
	@Property("Predefined Type")
	private LightPredefinedTypeEnum predefinedType = LightPredefinedTypeEnum.CUSTOM;

	/**
	 * Ambient and specular colour start as null, while diffuse has a non-null default, so readers
	 * of these Integer getters must allow for null.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.AMBIENT_COLOR)
	@Property("Ambient Color")
	private Integer ambientColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Ambient Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.DIFFUSE_COLOR)
	@Property("Diffuse Color")
	private Integer diffuseColor = 0xFFFFFFFF;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Diffuse Color")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.SPECULAR_COLOR)
	@Property("Specular Color")
	private Integer specularColor;

	/**
	 * The dualWith name "Angle X Code" is the same key getAngleXCode and setAngleXCode use.
	 * Renaming one string without the other breaks the tie between the widget and the stored code.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Predefined Type")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Angle X Code")
	@Label(LabelsRepo.ANGLE_X)
	@Property("Angle X")
	private float angleX;

	/**
	 * Same pairing as Angle X, through the key "Angle Z Code". This class has no Angle Y.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Angle X")
	@Widget(value = WidgetType.TEXT_EDITOR_DOUBLE, dualWith = "Angle Z Code")
	@Label(LabelsRepo.ANGLE_Z)
	@Property("Angle Z")
	private float angleZ;

	/**
	 * The default is π/4, about 0.7854 after the float cast. Neither the cut-off angle nor the
	 * drop-off rate names a dualWith code.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Angle Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.CUT_OFF_ANGLE)
	@Property("Cut Off Angle")
	private float cutOffAngle = (float) (Math.PI / 4);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Cut Off Angle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DROP_OFF_RATE)
	@Property("Drop Off Rate")
	private float dropOffRate;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Drop Off Rate")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.CONSTANT_ATTENUATION)
	@Property("Constant Attenuation")
	private float constantValue = 1;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Constant Attenuation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINEAR_ATTENUATION)
	@Property("Linear Attenuation")
	private float linearValue;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Linear Attenuation")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.QUADRATIC_ATTENUATION)
	@Property("Quadratic Attenuation")
	private float quadraticValue;

	public Light3D() {
		super();
	}

	public Light3D(String name) {
		super(name);
	}

	@Override
	public LightTypeEnum getLightType() {
		return lightType;
	}

	@Override
	public void setLightType(LightTypeEnum lightType) {
		// The old value is read before the assignment so the event can carry both values; every
		// setter below follows this order.
		LightTypeEnum old = this.lightType;
		this.lightType = lightType;
		firePropertyChange("Light Type", old, lightType);
	}

	@Override
	public LightPredefinedTypeEnum getPredefinedType() {
		return predefinedType;
	}

	@Override
	public void setPredefinedType(LightPredefinedTypeEnum predefinedType) {
		LightPredefinedTypeEnum old = this.predefinedType;
		this.predefinedType = predefinedType;
		firePropertyChange("Predefined Type", old, predefinedType);
	}

	@Override
	public Integer getAmbientColor() {
		return ambientColor;
	}

	@Override
	public void setAmbientColor(Integer ambientColor) {
		Integer old = this.ambientColor;
		this.ambientColor = ambientColor;
		firePropertyChange("Ambient Color", old, ambientColor);
	}

	@Override
	public Integer getDiffuseColor() {
		return diffuseColor;
	}

	@Override
	public void setDiffuseColor(Integer diffuseColor) {
		Integer old = this.diffuseColor;
		this.diffuseColor = diffuseColor;
		firePropertyChange("Diffuse Color", old, diffuseColor);
	}

	@Override
	public Integer getSpecularColor() {
		return specularColor;
	}

	@Override
	public void setSpecularColor(Integer specularColor) {
		Integer old = this.specularColor;
		this.specularColor = specularColor;
		firePropertyChange("Specular Color", old, specularColor);
	}

	@Override
	public float getAngleX() {
		return angleX;
	}

	@Override
	public void setAngleX(float angleX) {
		float old = this.angleX;
		this.angleX = angleX;
		firePropertyChange("Angle X", old, angleX);
	}

	@Override
	public float getAngleZ() {
		return angleZ;
	}

	@Override
	public void setAngleZ(float angleZ) {
		float old = this.angleZ;
		this.angleZ = angleZ;
		firePropertyChange("Angle Z", old, angleZ);
	}

	@Override
	public float getCutOffAngle() {
		return cutOffAngle;
	}

	@Override
	public void setCutOffAngle(float cutOffAngle) {
		float old = this.cutOffAngle;
		this.cutOffAngle = cutOffAngle;
		firePropertyChange("Cut Off Angle", old, cutOffAngle);
	}

	@Override
	public float getDropOffRate() {
		return dropOffRate;
	}

	@Override
	public void setDropOffRate(float dropOffRate) {
		float old = this.dropOffRate;
		this.dropOffRate = dropOffRate;
		firePropertyChange("Drop Off Rate", old, dropOffRate);
	}

	@Override
	public float getConstantValue() {
		return constantValue;
	}

	@Override
	public void setConstantValue(float constantValue) {
		float old = this.constantValue;
		this.constantValue = constantValue;
		firePropertyChange("Constant Attenuation", old, constantValue);
	}

	@Override
	public float getLinearValue() {
		return linearValue;
	}

	@Override
	public void setLinearValue(float linearValue) {
		float old = this.linearValue;
		this.linearValue = linearValue;
		firePropertyChange("Linear Attenuation", old, linearValue);
	}

	@Override
	public float getQuadraticValue() {
		return quadraticValue;
	}

	@Override
	public void setQuadraticValue(float quadraticValue) {
		float old = this.quadraticValue;
		this.quadraticValue = quadraticValue;
		firePropertyChange("Quadratic Attenuation", old, quadraticValue);
	}

	@Override
	public String getAngleXCode() {
		// No field backs this value; the inherited code store keeps it under "Angle X Code", the
		// name the Angle X widget's dualWith gives.
		return getCode("Angle X Code");
	}

	@Override
	public void setAngleXCode(String angleXCode) {
		setCode("Angle X Code", angleXCode);
	}

	@Override
	public String getAngleZCode() {
		return getCode("Angle Z Code");
	}

	@Override
	public void setAngleZCode(String angleZCode) {
		setCode("Angle Z Code", angleZCode);
	}

	@Override
	public String getEnabledCode() {
		// "Enabled Code" has no matching field or dualWith in this class, so it is reached only
		// through these two methods.
		return getCode("Enabled Code");
	}

	@Override
	public void setEnabledCode(String enabledCode) {
		setCode("Enabled Code", enabledCode);
	}
}
