/*
 * Each constant of the nested enum stores one fixed warning text, which getText returns unchanged;
 * the outer class only groups the enum.
 */
package com.miremex.libraries.modules.navigation_mesh;

/**
 * Texts of the warnings the navigation mesh gives.
 */
public final class NavMeshMessages {

	/**
	 * Private, so the holder class has no instances.
	 */
	private NavMeshMessages() {
	}

	public enum Message {
		INCORRECT_OBSTACLE_OPTIMIZATION("The obstacles could not be triangulated as they are; the navigation mesh is built again with a snapping tolerance, which may shift some obstacle corners slightly");

		private final String text;

		Message(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
