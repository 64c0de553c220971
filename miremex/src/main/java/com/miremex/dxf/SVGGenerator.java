package com.miremex.dxf;

import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.SVGUtils.SVGCadDescriptor;
import com.miremex.engine.presentation.SVGUtils.SVGCadLayerDescriptor;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

/**
 * Turns the layers of a CAD drawing into SVG: for each layer a file of paths, in a frame whose
 * origin is the top left corner of the drawing's bounds (y grows downwards), and a descriptor that
 * gives the drawing's size and each layer's stroke and fill. The default color is black, or white
 * where the drawing's colors are inverted.
 */
public class SVGGenerator {

	/** Items closer than this (in the drawing's units) are joined into one path. */
	private static final double TOLERANCE = 1e-6;

	/**
	 * The descriptor of a generated drawing; writing it fails unchecked.
	 */
	public static class Descriptor extends SVGCadDescriptor {

		Descriptor(double cadWidth, double cadHeight) {
			super(cadWidth, cadHeight);
		}

		@Override
		public void serialize(File path) {
			try {
				super.serialize(path);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public Descriptor generate(CADRenderer renderer, String[] layerNames, boolean invertDefaultColors,
			Function<String, Path> layerFile) {
		Rectangle2D bounds = renderer.getShapeBounds();
		Descriptor descriptor = new Descriptor(bounds.getWidth(), bounds.getHeight());
		String color = invertDefaultColors ? "#FFFFFF" : "#000000";
		for (String layerName : layerNames) {
			StringBuilder svg = new StringBuilder();
			for (DrawGroup group : renderer.getElements(layerName, TOLERANCE).getGroups()) {
				for (DrawItem item : group.getItems()) {
					path(svg, item, bounds);
				}
			}
			try {
				Path file = layerFile.apply(layerName);
				Files.createDirectories(file.getParent());
				Files.write(file, svg.toString().getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			descriptor.layers.put(layerName, new SVGCadLayerDescriptor(color, "none"));
		}
		return descriptor;
	}

	private static void path(StringBuilder svg, DrawItem item, Rectangle2D bounds) {
		if (item.getValue().isEmpty()) {
			return;
		}
		svg.append("<path d=\"");
		char command = 'M';
		for (DrawPoint p : item.getValue()) {
			svg.append(command).append(SVGUtils.svgNumberFormat(p.x - bounds.getMinX())).append(' ')
					.append(SVGUtils.svgNumberFormat(bounds.getMaxY() - p.y)).append(' ');
			command = 'L';
		}
		if (item.getType() == DrawType.CLOSED_POLYLINE) {
			svg.append('Z');
		} else if (item.getType() == DrawType.POINT) {
			// a point is drawn as a dot: a zero-length line with round caps
			svg.append("h 0\" stroke-linecap=\"round");
		}
		svg.append("\"/>\n");
	}
}
