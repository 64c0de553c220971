/*
 * Converts a model whose 3D object refers to an X3D file, then reads the resulting COLLADA file
 * back to check it. The test writes the X3D text to a temporary folder and builds a model in which
 * an Object3D in the main class references a Resource for that file. It then runs the converter
 * for format 8.2.0. Afterwards the resource must point at a .dae file beside the original, the log
 * must hold a conversion entry, and the geometry, material and transform values must follow from
 * the X3D source.
 */
package com.miremex.serialization.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.LogSeverity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class X3dColladaConversionTest {

	/**
	 * One transformed shape is defined with DEF and reused with USE. Its face set holds two faces,
	 * a quad and a triangle, over four points, with a red material at transparency 0.25.
	 */
	private static final String X3D = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE X3D PUBLIC \"ISO//Web3D//DTD X3D 3.2//EN\" \"http://www.web3d.org/specifications/x3d-3.2.dtd\">\n"
			+ "<X3D version=\"3.2\"><Scene><Viewpoint position=\"0 0 10\"/>"
			+ "<Transform translation=\"1 2 3\" rotation=\"0 1 0 3.14159265\">"
			+ "<Shape DEF=\"box\"><Appearance><Material diffuseColor=\"1 0 0\" transparency=\"0.25\"/></Appearance>"
			+ "<IndexedFaceSet coordIndex=\"0 1 2 3 -1 0 1 2 -1\"><Coordinate point=\"0 0 0, 1 0 0, 1 1 0, 0 1 0\"/></IndexedFaceSet></Shape>"
			+ "</Transform><Shape USE=\"box\"/></Scene></X3D>";

	@Test
	void x3dFilesOfOldModelsBecomeColladaFiles(@TempDir Path dir) throws Exception {
		Path x3d = dir.resolve("truck.x3d");
		Files.writeString(x3d, X3D);
		Model model = new Model();
		ActiveObjectClass main = new ActiveObjectClass();
		model.addModelElement(main);
		Resource resource = new Resource(x3d.toString());
		model.addModelElement(resource);
		Object3D object = new Object3D();
		object.setResourceReference(new ResourceReference(resource));
		main.addModelElement(object);
		List<ImportLogEntry> log = new ArrayList<>();

		new X3dColladaAndSwing83Converter().process(model, ALPVersion.get(8, 2, 0), null, log);

		Path dae = dir.resolve("truck.dae");
		// The converted file keeps the folder and base name of the X3D file; only the extension
		// becomes .dae.
		assertEquals(dae, resource.getAbsolutePath());
		assertTrue(log.stream().anyMatch(e -> e.getSeverity() == LogSeverity.CONVERSION));
		Element collada = new SAXBuilder().build(dae.toFile()).getRootElement();
		Namespace ns = collada.getNamespace();
		// the shape is defined once and used again: two geometries, two nodes in the scene
		List<?> geometries = collada.getChild("library_geometries", ns).getChildren("geometry", ns);
		assertEquals(2, geometries.size());
		Element mesh = ((Element) geometries.get(0)).getChild("mesh", ns);
		Element polylist = mesh.getChild("polylist", ns);
		// The coordIndex "0 1 2 3 -1 0 1 2 -1" splits at each -1 into faces of 4 and 3 vertices.
		// That gives count 2 and vcount "4 3", and p holds the indices without the -1 terminators.
		assertEquals("2", polylist.getAttributeValue("count"));
		assertEquals("4 3", polylist.getChildText("vcount", ns));
		assertEquals("0 1 2 3 0 1 2", polylist.getChildText("p", ns));
		// Four points of three coordinates each make 12 floats.
		assertEquals("12", mesh.getChild("source", ns).getChild("float_array", ns).getAttributeValue("count"));
		Element effect = (Element) collada.getChild("library_effects", ns).getChildren("effect", ns).get(0);
		Element phong = effect.getChild("profile_COMMON", ns).getChild("technique", ns).getChild("phong", ns);
		// The X3D colour has three components; an alpha of 1 is appended.
		assertEquals("1 0 0 1", phong.getChild("diffuse", ns).getChildText("color", ns));
		// The expected COLLADA value is 1 − 0.25 = 0.75 for the X3D transparency of 0.25.
		assertEquals("0.75", phong.getChild("transparency", ns).getChildText("float", ns));
		Element transform = (Element) collada.getChild("library_visual_scenes", ns).getChild("visual_scene", ns).getChildren("node", ns).get(0);
		assertEquals("1 2 3", transform.getChildText("translate", ns));
		// The angle is turned from radians to degrees: 3.14159265 × 180 / π ≈ 179.9999998. Only
		// the prefix is checked, so the test does not depend on how the number is rounded.
		assertTrue(transform.getChildText("rotate", ns).startsWith("0 1 0 179.99"));
	}
}
