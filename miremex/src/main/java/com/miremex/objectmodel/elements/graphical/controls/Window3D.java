/*
 * Holds the settings of the control that shows a 3D scene: the camera it looks through, the far
 * clipping distance, the navigation type and two view flags. Every setter swaps in the new value
 * and reports old and new under a property name. Four of these names match the @Property
 * annotations; the camera has no annotation and is reported as "Camera".
 */
package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * The window that shows the 3D scene, with its navigation.
 */
public class Window3D extends Control implements OMWindow3D {

	/**
	 * Not annotated, so it has no editor section or widget; it is null until setCamera is called.
	 */
	private OMCamera3D camera;

	/**
	 * Starts at 0.0, since the field has no initializer; the TEXT_EDITOR_DOUBLE widget edits it as
	 * a plain number, and nothing here bounds it.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Enabled")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.FAR_CLIPPING_DISTANCE)
	@Property("Far Clipping Distance")
	private double farClippingDistance;

	/**
	 * Null until set, so callers of getNavigationType must allow for that.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Far Clipping Distance")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.NAVIGATION_TYPE)
	@Property("Navigation Type")
	private NavigationTypeEnum navigationType;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Navigation Type")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.FOLLOW_CAMERA)
	@Property("Follow Camera")
	private boolean followCamera;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Follow Camera")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.MAKE_DEFAULT_VIEW_AREA)
	@Property("Make Default View Area")
	private boolean makeDefaultViewArea;

	public Window3D() {
		super();
	}

	@Override
	public OMCamera3D getCamera() {
		return camera;
	}

	/**
	 * Replaces the camera reference only; the camera's own state is left as it is.
	 */
	@Override
	public void setCamera(OMCamera3D camera) {
		OMCamera3D old = this.camera;
		this.camera = camera;
		firePropertyChange("Camera", old, camera);
	}

	@Override
	public double getFarClippingDistance() {
		return farClippingDistance;
	}

	@Override
	public void setFarClippingDistance(double farClippingDistance) {
		double old = this.farClippingDistance;
		this.farClippingDistance = farClippingDistance;
		firePropertyChange("Far Clipping Distance", old, farClippingDistance);
	}

	@Override
	public NavigationTypeEnum getNavigationType() {
		return navigationType;
	}

	@Override
	public void setNavigationType(NavigationTypeEnum navigationType) {
		NavigationTypeEnum old = this.navigationType;
		this.navigationType = navigationType;
		firePropertyChange("Navigation Type", old, navigationType);
	}

	@Override
	public boolean isFollowCamera() {
		return followCamera;
	}

	@Override
	public void setFollowCamera(boolean followCamera) {
		boolean old = this.followCamera;
		this.followCamera = followCamera;
		firePropertyChange("Follow Camera", old, followCamera);
	}

	@Override
	public boolean isMakeDefaultViewArea() {
		return makeDefaultViewArea;
	}

	@Override
	public void setMakeDefaultViewArea(boolean makeDefaultViewArea) {
		boolean old = this.makeDefaultViewArea;
		this.makeDefaultViewArea = makeDefaultViewArea;
		firePropertyChange("Make Default View Area", old, makeDefaultViewArea);
	}
}
