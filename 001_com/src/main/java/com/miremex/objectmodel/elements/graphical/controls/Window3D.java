package com.miremex.objectmodel.elements.graphical.controls;

import com.miremex.objectmodel.elements.graphical.shapes.OMCamera3D;

/**
 * The window that shows the 3D scene, with its navigation.
 */
public class Window3D extends Control implements OMWindow3D {

	private OMCamera3D camera;

	private double farClippingDistance;

	private NavigationTypeEnum navigationType;

	private boolean followCamera;

	private boolean makeDefaultViewArea;

	public Window3D() {
		super();
	}

	@Override
	public OMCamera3D getCamera() {
		return camera;
	}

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
