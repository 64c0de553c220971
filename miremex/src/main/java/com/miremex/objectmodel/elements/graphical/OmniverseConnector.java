/*
 * Keeps a connector's settings as a graphical element: a port, a password, per-axis rotation and
 * scale expressions, a scene path, four switches and a connection mode. Each setter stores the new
 * value and passes the old and new values to firePropertyChange. The event name equals the field's
 * @Property string, except for the unannotated offsets, which use DX, DY and DZ. The @TopAdjacent
 * strings chain the annotated fields one after another, from "Show label" down to "Connection
 * Mode", each naming the property before it.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The settings of the connection that streams the 3D scene to an external viewer.
 */
public class OmniverseConnector extends AbstractGraphicalElement implements OMOmniverseConnector {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR_INTEGER)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.CONNECTOR_PORT)
	@Property("Connector Port")
	private int connectorPort;

	private String dx;

	private String dy;

	private String dz;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Connector Port")
	@Widget(WidgetType.TEXT_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.PASSWORD)
	@Property("Password")
	private String password;

	/**
	 * Rotation and scale are held as strings edited in a code editor, not as numbers, so each may
	 * hold an expression. All six start as null.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Password")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.ROTATION_X)
	@Property("Rotation X")
	private String rotationX;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotation X")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.ROTATION_Y)
	@Property("Rotation Y")
	private String rotationY;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotation Y")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.ROTATION_Z)
	@Property("Rotation Z")
	private String rotationZ;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Rotation Z")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.SCALE_X)
	@Property("Scale X")
	private String scaleX;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale X")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.SCALE_Y)
	@Property("Scale Y")
	private String scaleY;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale Y")
	@Widget(WidgetType.CODE_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.SCALE_Z)
	@Property("Scale Z")
	private String scaleZ;

	/**
	 * Scene Path uses a plain text editor rather than the code editor of the six fields above it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scale Z")
	@Widget(WidgetType.TEXT_EDITOR)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.SCENE_PATH)
	@Property("Scene Path")
	private String scenePath;

	/**
	 * The four checkbox flags start as false, the default of a boolean field.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Scene Path")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.MIRROR_BASIS)
	@Property("Mirror Basis")
	private boolean mirrorBasis;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Mirror Basis")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.OPEN_SCENE)
	@Property("Open Scene")
	private boolean openScene;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Open Scene")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.START_CONNECTOR)
	@Property("Start Connector")
	private boolean startConnector;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Start Connector")
	@Widget(WidgetType.CHECKBOX)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.USE_GENERATED_OBJECTS)
	@Property("Use Generated Objects")
	private boolean useGeneratedObjects;

	/**
	 * connectionMode is the one field given an explicit initial value, PLUGIN. Every other field
	 * keeps the default of its type.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Use Generated Objects")
	@Widget(WidgetType.COMBO)
	@com.miremex.objectmodel.metadata.annotation.Label(LabelsRepo.CONNECTION_MODE)
	@Property("Connection Mode")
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
		// Every setter here captures the old value before assigning, so the fired event carries
		// both the previous and the new value.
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
		// DX, DY and DZ have no matching @Property. A listener must match these exact upper-case
		// strings.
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
