package com.miremex.serialization.converter.registry;

import com.miremex.dxf.CADRenderer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.converters.IOldModelConverter;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.LogSeverity;

import java.util.ArrayList;
import java.util.List;

/**
 * Warns, for models of versions before 8.9.8, about the CAD drawings with so many elements that the
 * model draws them as one picture instead of as layers of shapes.
 */
public class LargeDxfRenderWarningConverter898 implements IOldModelConverter {

	private static final ALPVersion VERSION_898 = ALPVersion.get(8, 9, 8);

	/** The number of elements from which a drawing is drawn as a picture; 0 for never. */
	public static long cad2svgMaximumElementsCount;

	@Override
	public void process(Model model, ALPVersion sourceVersion, AppVersion ui, List<ImportLogEntry> logEntries) {
		if (sourceVersion.compareTo(VERSION_898) >= 0 || cad2svgMaximumElementsCount == 0) {
			return;
		}
		List<CADDrawing> drawings = new ArrayList<>();
		ModelUtilities.visitChildrenDeep(model.getActiveObjectClasses(), element -> true, element -> {
			if (element instanceof CADDrawing drawing) {
				drawings.add(drawing);
			}
		});
		for (CADDrawing drawing : drawings) {
			String fileName = drawing.getAbsoluteFileName();
			CADRenderer renderer = fileName == null ? null
					: MireMexWorkspace.getWorkspace().getCadRendererRegistry().getRendererForFile(fileName);
			if (renderer == null || !renderer.isValid()) {
				continue;
			}
			long elements = renderer.getElementNumber(drawing.getLayers().stream().filter(OMCADLayer::isVisible).map(OMCADLayer::getName).toList());
			if (elements >= cad2svgMaximumElementsCount) {
				logEntries.add(new ImportLogEntry(model, LogSeverity.WARNING, drawing, String.format(
						"CAD drawing %s has %d elements, %d or more are drawn as one picture instead of as layers",
						drawing.getFileName(), elements, cad2svgMaximumElementsCount)));
			}
		}
	}
}
