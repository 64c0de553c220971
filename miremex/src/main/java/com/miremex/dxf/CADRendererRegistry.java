package com.miremex.dxf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The workspace's CAD renderers, one kept for each drawing file; conversion gets a renderer of
 * its own.
 */
public class CADRendererRegistry {

	private final Map<String, CADRenderer> renderers = new ConcurrentHashMap<>();

	public CADRenderer getRendererForFile(String fileName) {
		return renderers.computeIfAbsent(fileName, CADRenderer::new);
	}

	public CADRenderer getConverterRendererForFile(String fileName) {
		return new CADRenderer(fileName);
	}
}
