/*
 * Holds the settings of a graphical connector element that links to an external scene. The
 * settings are a scene path, a password, a port number, a connection mode and several on/off
 * flags. Offset, scale and rotation are kept for each of the X, Y and Z axes as strings, not
 * numbers. Any code that needs numeric values must parse or evaluate these strings first.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;

public interface OMOmniverseConnector extends NotEngineClass, OMAbstractGraphicalElement
{
	public String getScenePath();

	public void setScenePath(String scenePath);

	public String getPassword();

	public void setPassword(String password);

	public boolean isOpenScene();

	public void setOpenScene(boolean openScene);

	public boolean isStartConnector();

	public void setStartConnector(boolean startConnector);

	public boolean isMirrorBasis();

	public void setMirrorBasis(boolean mirrorBasis);

	public boolean isUseGeneratedObjects();

	public void setUseGeneratedObjects(boolean useGeneratedObjects);

	/**
	 * The port is a plain int, and this interface enforces no range on it.
	 */
	public int getConnectorPort();

	public void setConnectorPort(int connectorPort);

	public String getDX();

	public void setDX(String dX);

	public String getDY();

	public void setDY(String dY);

	public String getDZ();

	public void setDZ(String dZ);

	public String getScaleX();

	public void setScaleX(String scaleX);

	public String getScaleY();

	public void setScaleY(String scaleY);

	public String getScaleZ();

	public void setScaleZ(String scaleZ);

	public String getRotationX();

	public void setRotationX(String rotationX);

	public String getRotationY();

	public void setRotationY(String rotationY);

	public String getRotationZ();

	public void setRotationZ(String rotationZ);

	/**
	 * Only a getter is declared for the connection mode, so callers cannot change it through this
	 * interface.
	 */
	public OmniverseConnectionMode getConnectionMode();
}
