/*
 * For models older than 8.3.0, converts 3D object files to COLLADA, renames getPresentation()
 * calls in model code to getExperimentHost() and makes 3D object color mappings opaque. A failed
 * COLLADA conversion is recorded as a FAILURE import log entry and in the error log, and the later
 * steps still run. Opacity comes from OR-ing each non-null mapping color with 0xff000000, which
 * sets the top byte and leaves the lower 24 bits as they were: 0x00336699 becomes 0xff336699.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.LogSeverity;
import com.miremex.ui.RegexReplacer;
import com.miremex.ui.Object3DColladaConverter;
import com.miremex.ui.AppVersion;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Converts 3D object files to COLLADA format, replaces getPresentation() calls in the model code
 * with getExperimentHost() and makes the colors of 3D object color mappings opaque.
 */
public class X3dColladaAndSwing83Converter implements IOldModelConverter {
	/**
	 * Group 1 keeps the original spacing of the parentheses, so "getPresentation ()" becomes
	 * "getExperimentHost ()"; the leading word boundary stops matches inside longer names such as
	 * "xgetPresentation".
	 */
	private List<Pair<Pattern, String>> replacementPatterns = Arrays.asList(
			new Pair<>(Pattern.compile("\\bgetPresentation(\\s*\\(\\s*\\))"), "getExperimentHost$1")
	);

	@Override
	public void process(Model model, ALPVersion version, AppVersion uiState, List<ImportLogEntry> importLog) {
		if(version.compareTo(ALPVersion.ALP_VERSION_830) >= 0) {
			return;
		}

		try {
			Object3DColladaConverter.convertToCollada(model, importLog);
		}
		catch(Exception e) {
			String msg = String.format("Failed to convert 3D Object file in \"%s\" model to Collada format: it " +
			                           "will not be displayed in the model. Try converting this file in any " +
			                           "third-party software.", model.getName());
			importLog.add(new ImportLogEntry(model, LogSeverity.FAILURE, msg));

			ErrorHandlingUtils.log(msg, e);
		}

		// Runs even when the COLLADA conversion above has failed.
		RegexReplacer.applyToModel(model, replacementPatterns);

		// fix alpha for 3D objects
		ModelUtilities.get3DObjects(model, false)
				.stream()
				.filter(obj -> obj.getColorTable() != null)
				.flatMap(obj -> obj.getColorTable().stream())
				.filter(colorMapping -> colorMapping.getColor() != null)
				.forEach(colorMapping -> colorMapping.setColor(colorMapping.getColor() | 0xff_000000));
	}
}
