package com.miremex.objectmodel.elements.resources;

import java.util.regex.Pattern;

/**
 * Kinds of model resources told by the file name: images, and 3D object files (the formats the 3D
 * importer supports).
 */
public enum ResourceGroupType {
	IMAGE("jpg", "jpeg", "png", "gif", "bmp"),
	OBJECT_3D("dae", "gltf", "glb", "fbx", "obj");

	private final Pattern pattern;

	ResourceGroupType(String... extensions) {
		this.pattern = Pattern.compile("(?i).*\\.(" + String.join("|", extensions) + ")$");
	}

	/**
	 * @return the pattern a path or name of a resource of this kind matches as a whole
	 */
	public Pattern getPattern() {
		return pattern;
	}

	public boolean matches(OMResource resource) {
		return pattern.matcher(resource.getPath().toString()).matches();
	}
}
