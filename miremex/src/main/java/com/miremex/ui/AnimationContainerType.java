/*
 * Gives each of the two animation containers (2D page, 3D page) its id, built from that page's
 * label prefix and a common suffix.
 */
package com.miremex.ui;

public enum AnimationContainerType {
	PAGE_2D(DatabaseLabels.Page2DPrefix + "animation_container"), PAGE_3D(DatabaseLabels.Page3DPrefix + "animation_container");

	private String containerId;

	private AnimationContainerType(String containerId) {
		this.containerId = containerId;
	}

	public String getContainerId() {
		return containerId;
	}
}
