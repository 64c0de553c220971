/*
 * Builds a small shapefile in a temporary model folder, places a map holding it under an agent
 * type of a model, and checks the SVG that GISUtils writes for it and that a second call keeps
 * that SVG. The helpers assemble a 100-byte header and then records, each with a big-endian record
 * header and little-endian content.
 */
package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.references.ResourceReference;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Before a model with a GIS map is built, each shape file of the map is drawn once as SVG in the
 * model's preprocessed resources, one element a record.
 */
class GISUtilsTest {

	@TempDir
	Path modelFolder;

	@Test
	void drawsEachShapeFileOnceAsSvg() throws Exception {
		// The three records are a type-5 record of three points, a type-3 record of two points and
		// a type-1 point, and the assertions below expect each to be drawn differently.
		Files.write(modelFolder.resolve("roads.shp"), shapeFile(
				polyRecord(1, 5, 0, 0, 10, 0, 10, 10), polyRecord(2, 3, 0, 0, 5, 5), pointRecord(3, 2, 3)));
		Model model = new Model("City");
		model.setModelFolder(modelFolder.toString());
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		GISMap map = new GISMap("map");
		main.addModelElement(map);
		GISShapeFile file = new GISShapeFile();
		file.setShapeResourceRef(new ResourceReference("", "roads.shp"));
		map.addShapeFile(file);

		GISUtils.createGISMapShapeFilesSVG(map);

		Path svg = modelFolder.resolve("al_internal/al_preprocessed_resources/roads.svg");
		String text = Files.readString(svg);
		// The viewBox follows the header's box (0, 0)-(10, 10), with its y start negated to -10.
		assertTrue(text.contains("viewBox=\"0.0 -10.0 10.0 10.0\""), text);
		assertTrue(text.contains("<path id=\"1\" fill=\"currentColor\" d=\"M0.0 0.0 L10.0 0.0 L10.0 10.0 Z\"/>"), text);
		assertTrue(text.contains("<path id=\"2\" fill=\"none\" d=\"M0.0 0.0 L5.0 5.0\"/>"), text);
		assertTrue(text.contains("<circle id=\"3\" cx=\"2.0\" cy=\"3.0\" r=\"1\"/>"), text);

		// an existing drawing is kept
		Files.writeString(svg, "kept");
		// The second call finds the drawing already present and leaves it unchanged.
		GISUtils.createGISMapShapeFilesSVG(map);
		assertEquals("kept", Files.readString(svg));
	}

	/**
	 * Lengths are counted in 16-bit words: records of 104, 88 and 28 bytes after the 100-byte
	 * header make 320 bytes, so 160 goes at offset 24.
	 */
	private static byte[] shapeFile(byte[]... records) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteBuffer header = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
		// order() returns the same buffer and absolute puts leave its position alone, so each
		// field can be written in its own byte order.
		header.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994);
		header.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 5);
		header.putDouble(36, 0).putDouble(44, 0).putDouble(52, 10).putDouble(60, 10);
		out.writeBytes(header.array());
		for (byte[] record : records)
			out.writeBytes(record);
		byte[] bytes = out.toByteArray();
		ByteBuffer.wrap(bytes).putInt(24, bytes.length / 2);
		return bytes;
	}

	/** One part through the points (x0, y0, x1, y1 ...). */
	private static byte[] polyRecord(int number, int type, double... xy) {
		int points = xy.length / 2;
		// The content takes 44 bytes for the type, box and counts, 4 for the one part index and 16
		// per point, so three points make 96 bytes, or 48 words.
		ByteBuffer content = ByteBuffer.allocate(44 + 4 + 16 * points).order(ByteOrder.LITTLE_ENDIAN);
		content.putInt(type).putDouble(0).putDouble(0).putDouble(10).putDouble(10).putInt(1).putInt(points).putInt(0);
		for (double v : xy)
			content.putDouble(v);
		return record(number, content.array());
	}

	private static byte[] pointRecord(int number, double x, double y) {
		return record(number, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(x).putDouble(y).array());
	}

	private static byte[] record(int number, byte[] content) {
		ByteBuffer record = ByteBuffer.allocate(8 + content.length);
		// A newly allocated buffer is big-endian, and that is the order the record header is
		// written in.
		record.putInt(number).putInt(content.length / 2).put(content);
		return record.array();
	}
}
