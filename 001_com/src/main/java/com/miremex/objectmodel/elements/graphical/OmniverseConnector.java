package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OmniverseConnectionMode;

/**
 * The settings of the connection that streams the 3D scene to an external viewer.
 */
public class OmniverseConnector extends AbstractGraphicalElement implements OMOmniverseConnector {

	private int connectorPort;

	private String dx;

	private String dy;

	private String dz;

	private String password;

	private String rotationX;

	private String rotationY;

	private String rotationZ;

	private String scaleX;

	private String scaleY;

	private String scaleZ;

	private String scenePath;

	private boolean mirrorBasis;

	private boolean openScene;

	private boolean startConnector;

	private boolean useGeneratedObjects;

	private OmniverseConnectionMode connectionMode = OmniverseConnectionMode.PLUGIN;

	public OmniverseConnector() {
		super();
	}

	@Override
	public int getConnectorPort() {
		return connectorPort;
	}

	@Override
	public void setConnectorPort(int connectorPort) {
		int old = this.connectorPort;
		this.connectorPort = connectorPort;
		firePropertyChange("Connector Port", old, connectorPort);
	}

	@Override
	public String getDX() {
		return dx;
	}

	@Override
	public void setDX(String dx) {
		String old = this.dx;
		this.dx = dx;
		firePropertyChange("DX", old, dx);
	}

	@Override
	public String getDY() {
		return dy;
	}

	@Override
	public void setDY(String dy) {
		String old = this.dy;
		this.dy = dy;
		firePropertyChange("DY", old, dy);
	}

	@Override
	public String getDZ() {
		return dz;
	}

	@Override
	public void setDZ(String dz) {
		String old = this.dz;
		this.dz = dz;
		firePropertyChange("DZ", old, dz);
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		String old = this.password;
		this.password = password;
		firePropertyChange("Password", old, password);
	}

	@Override
	public String getRotationX() {
		return rotationX;
	}

	@Override
	public void setRotationX(String rotationX) {
		String old = this.rotationX;
		this.rotationX = rotationX;
		firePropertyChange("Rotation X", old, rotationX);
	}

	@Override
	public String getRotationY() {
		return rotationY;
	}

	@Override
	public void setRotationY(String rotationY) {
		String old = this.rotationY;
		this.rotationY = rotationY;
		firePropertyChange("Rotation Y", old, rotationY);
	}

	@Override
	public String getRotationZ() {
		return rotationZ;
	}

	@Override
	public void setRotationZ(String rotationZ) {
		String old = this.rotationZ;
		this.rotationZ = rotationZ;
		firePropertyChange("Rotation Z", old, rotationZ);
	}

	@Override
	public String getScaleX() {
		return scaleX;
	}

	@Override
	public void setScaleX(String scaleX) {
		String old = this.scaleX;
		this.scaleX = scaleX;
		firePropertyChange("Scale X", old, scaleX);
	}

	@Override
	public String getScaleY() {
		return scaleY;
	}

	@Override
	public void setScaleY(String scaleY) {
		String old = this.scaleY;
		this.scaleY = scaleY;
		firePropertyChange("Scale Y", old, scaleY);
	}

	@Override
	public String getScaleZ() {
		return scaleZ;
	}

	@Override
	public void setScaleZ(String scaleZ) {
		String old = this.scaleZ;
		this.scaleZ = scaleZ;
		firePropertyChange("Scale Z", old, scaleZ);
	}

	@Override
	public String getScenePath() {
		return scenePath;
	}

	@Override
	public void setScenePath(String scenePath) {
		String old = this.scenePath;
		this.scenePath = scenePath;
		firePropertyChange("Scene Path", old, scenePath);
	}

	@Override
	public boolean isMirrorBasis() {
		return mirrorBasis;
	}

	@Override
	public void setMirrorBasis(boolean mirrorBasis) {
		boolean old = this.mirrorBasis;
		this.mirrorBasis = mirrorBasis;
		firePropertyChange("Mirror Basis", old, mirrorBasis);
	}

	@Override
	public boolean isOpenScene() {
		return openScene;
	}

	@Override
	public void setOpenScene(boolean openScene) {
		boolean old = this.openScene;
		this.openScene = openScene;
		firePropertyChange("Open Scene", old, openScene);
	}

	@Override
	public boolean isStartConnector() {
		return startConnector;
	}

	@Override
	public void setStartConnector(boolean startConnector) {
		boolean old = this.startConnector;
		this.startConnector = startConnector;
		firePropertyChange("Start Connector", old, startConnector);
	}

	@Override
	public boolean isUseGeneratedObjects() {
		return useGeneratedObjects;
	}

	@Override
	public void setUseGeneratedObjects(boolean useGeneratedObjects) {
		boolean old = this.useGeneratedObjects;
		this.useGeneratedObjects = useGeneratedObjects;
		firePropertyChange("Use Generated Objects", old, useGeneratedObjects);
	}

	@Override
	public OmniverseConnectionMode getConnectionMode() {
		return connectionMode;
	}

	public void setConnectionMode(OmniverseConnectionMode connectionMode) {
		OmniverseConnectionMode old = this.connectionMode;
		this.connectionMode = connectionMode;
		firePropertyChange("Connection Mode", old, connectionMode);
	}
}
