package com.miremex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

	@TempDir
	Path temp;

	/** A VRML model's textures are its resources, as the resource manager and the copy of a 3D object take them. */
	@Test
	void findsTheTexturesOfAVrmlModel() throws Exception {
		Path model = temp.resolve("box.wrl");
		Files.writeString(model, String.join("\n", "#VRML V2.0 utf8", "Shape {", "  appearance Appearance {",
				"    texture ImageTexture { url \"bricks.png\" }", "  }", "  geometry Box { }", "}", ""));
		assertEquals(List.of(temp.resolve("bricks.png").toString()), List.copyOf(FileUtils.getResourcesFor3DFile(model.toString())));
	}
}
