/*
 * A pure 3D light shape. It combines a light type with a predefined preset, ambient, diffuse and
 * specular colors, X and Z angles with their code strings, and enabled code. It also has float
 * cut-off angle, drop-off rate and constant, linear and quadratic values.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public interface OMLight3D extends IPure3DElement, OMAbstract3DShape {

  /**
   * The colors are boxed Integers, so unlike the float settings they can be null.
   */
  Integer getAmbientColor();

  void setAmbientColor(Integer ambientColor);

  float getAngleX();

  void setAngleX(float angleX);

  String getAngleXCode();

  void setAngleXCode(String angleXCode);

  float getAngleZ();

  void setAngleZ(float angleZ);

  String getAngleZCode();

  void setAngleZCode(String angleZCode);

  float getConstantValue();

  void setConstantValue(float constantValue);

  float getCutOffAngle();

  void setCutOffAngle(float cutOffAngle);

  Integer getDiffuseColor();

  void setDiffuseColor(Integer diffuseColor);

  float getDropOffRate();

  void setDropOffRate(float dropOffRate);

  String getEnabledCode();

  void setEnabledCode(String enableCode);

  LightTypeEnum getLightType();

  void setLightType(LightTypeEnum lightType);

  float getLinearValue();

  void setLinearValue(float linearValue);

  /**
   * The preset is a LightPredefinedTypeEnum, held apart from getLightType's LightTypeEnum, and
   * this interface does not tie the two together.
   */
  LightPredefinedTypeEnum getPredefinedType();

  void setPredefinedType(LightPredefinedTypeEnum predefinedType);

  float getQuadraticValue();

  void setQuadraticValue(float quadraticValue);

  Integer getSpecularColor();

  void setSpecularColor(Integer specularColor);
}
