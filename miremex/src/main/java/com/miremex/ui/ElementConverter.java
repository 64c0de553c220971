package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts embedded objects of the blocks of an older library that comes with the program into
 * embedded objects of the block of the same name in the library that replaces it (enterprise to
 * process modeling, pedestrian6 to pedestrian, rail6 to rail): same name, place and the parameter
 * values the new block has. The links of the old objects are copied; {@link ConversionMerger}
 * binds their ends to the new objects. What is not carried over is written to the log.
 */
public class ElementConverter {

	/** The package of each older library and that of the library that replaces it. */
	private static final Map<String, String> REPLACING_LIBRARY_PACKAGES = Map.of(
			"com.miremex.libraries.enterprise", "com.miremex.libraries.processmodeling",
			"com.miremex.libraries.pedestrian6", "com.miremex.libraries.pedestrian",
			"com.miremex.libraries.rail6", "com.miremex.libraries.rail");

	private final List<ModelLogEntry> log = new ArrayList<>();

	/**
	 * The new elements in place of the old ones: the embedded objects and the links.
	 */
	public static class ConversionResult {
		private final Map<EmbeddedObject, EmbeddedObject> replacements = new LinkedHashMap<>();
		private final Map<Connector, Connector> links = new LinkedHashMap<>();

		public Map<EmbeddedObject, EmbeddedObject> getReplacements() {
			return replacements;
		}

		public Map<Connector, Connector> getLinks() {
			return links;
		}
	}

	/**
	 * @return the replacements, null when no object of the selection is of an older library's block
	 */
	public ConversionResult convert(List<EmbeddedObject> selection, AbstractContainerElement container) {
		ConversionResult result = new ConversionResult();
		for (EmbeddedObject old : selection) {
			OMActiveObjectClass block = findReplacingBlock(old);
			if (block == null) {
				continue;
			}
			EmbeddedObject converted = new EmbeddedObject(old.getName(), block);
			converted.setX(old.getX());
			converted.setY(old.getY());
			List<OMParamNameValue> values = new ArrayList<>();
			for (OMParamNameValue value : old.getParamNameValues()) {
				if (block.getParameters().stream().map(OMParameter::getName).anyMatch(value.getName()::equals)) {
					values.add(new ParamNameValue(value.getName(), value.getValue(), value.getEditorProperties()));
				} else {
					log(old, String.format("%s: parameter %s is not in %s and is left out", old.getName(), value.getName(), block.getName()));
				}
			}
			converted.setParamNameValues(values);
			result.getReplacements().put(old, converted);
		}
		if (result.getReplacements().isEmpty()) {
			return null;
		}
		for (Object child : container.getChildren()) {
			if (child instanceof Connector link && (isEndOf(link.getSource(), result) || isEndOf(link.getTarget(), result))) {
				result.getLinks().put(link, CloneSupport.clone(link));
			}
		}
		return result;
	}

	public List<ModelLogEntry> getLog() {
		return log;
	}

	private static boolean isEndOf(Object end, ConversionResult result) {
		return end instanceof EmbeddedConnectableReference<?> reference && result.getReplacements().containsKey(reference.getEmbeddedObject());
	}

	/**
	 * @return the block of the same name in the library that replaces the object's one, null when its
	 *         library is not an older one or the block or that library is not there
	 */
	private OMActiveObjectClass findReplacingBlock(EmbeddedObject object) {
		ClassReference<OMActiveObjectClass> reference = object.getAocReference();
		String replacingPackage = reference == null || reference.getPackageName() == null ? null
				: REPLACING_LIBRARY_PACKAGES.get(reference.getPackageName());
		if (replacingPackage == null) {
			return null;
		}
		for (OMLibrary library : WorkspaceContext.getFor(object).getAllLibraries(true)) {
			if (replacingPackage.equals(library.getJavaPackageName())) {
				for (OMAOCEntry entry : library.getAocEntries()) {
					if (entry.getActiveObjectClass() != null && reference.getElementName().equals(entry.getActiveObjectClass().getName())) {
						return entry.getActiveObjectClass();
					}
				}
			}
		}
		log(object, String.format("%s: %s has no block %s", object.getName(), replacingPackage, reference.getElementName()));
		return null;
	}

	private void log(EmbeddedObject object, String message) {
		log.add(new ModelLogEntry(object.getModel(), LogSeverity.CONVERSION, object, message));
	}
}
