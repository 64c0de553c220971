/*
 * Reads and writes workspace settings as XML. One lazily created instance, bound to the global
 * workspace context, holds a registry of custom-property serializers keyed by property name. load
 * restores open-model history, export and render folder histories and the non-debug custom
 * properties into a context's settings, while loadCustomSettings restores either only
 * debug-prefixed or only other custom properties. save records the current debugger breakpoints as
 * a custom property and hands output to WorkspaceSettingsXMLGenerator with the same registry. A
 * property is written and read back only if a serializer under its name is registered.
 */
package com.miremex.preferences;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceSettings;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Logger;
import com.miremex.xml.XMLParserFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.model.IBreakpoint;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class WorkspaceSettingsSerializer {
	/**
	 * Custom properties whose names start with this prefix are loaded only through
	 * loadCustomSettings with debug set to true.
	 */
	private static final String DEBUG_PROPERTY_PREFIX = "com.miremex.debug";
	/**
	 * The instance is created once, by class initialization, on the first getInstance call.
	 */
	private static final class Holder {
		private static final WorkspaceSettingsSerializer INSTANCE = new WorkspaceSettingsSerializer(
				MireMexWorkspace.getGlobalContext());
	}

	private final Map<String, ICustomPropertySerializer> serializers = new HashMap<String, ICustomPropertySerializer>();

	private final SAXBuilder parser;
	private final WorkspaceContext context;

	public static WorkspaceSettingsSerializer getInstance() {
		return Holder.INSTANCE;
	}

	private WorkspaceSettingsSerializer(WorkspaceContext owner) {
		this.context = owner;
		parser = XMLParserFactory.newParser();
	}

	public void registerCustomPropertySerializer(ICustomPropertySerializer implementation) {
		// Registering a second serializer with the same property name replaces the first.
		serializers.put(implementation.getCustomPropertyName(), implementation);
	}

	public void unregisterCustomPropertySerializer(String customPropertyName) {
		serializers.remove(customPropertyName);
	}

	@SuppressWarnings("unchecked")
	public void load(WorkspaceContext ctx, String input) {
		Element root = parseXml(input);
		WorkspaceSettings settings = ctx.getSettings();
		Set<String> existingModelRefs = new HashSet<String>(settings.getOpenModelsHistory());

		List<Element> children = root.getChildren("OpenModelPath");
		// Paths are walked last to first and each is put at the start of the history, so the
		// file's order is kept. For A, B, C the history grows C, then B, C, then A, B, C. Paths
		// already in the history are skipped.
		for (ListIterator<Element> iter = children.listIterator(children.size()); iter.hasPrevious();) {
			Element modelElement = iter.previous();
			String path = modelElement.getText();
			if (path == null)
				continue;
			if (!existingModelRefs.contains(path))
				settings.addModelFileToHistoryBeginning(path);
		}

		for (Element element : root.getChildren("ExportFolder")) {
			Long elementId = null;
			String text = element.getChildText("ElementId");
			if (text != null)
				try {
					// The id is parsed before Path is read, so the logged text is still the id
					// text when parsing fails, and that entry is skipped.
					elementId = Long.valueOf(text);
					text = element.getChildText("Path");
					if (text != null)
						settings.addToExportHistory(elementId, text);
				} catch (NumberFormatException e) {
					Logger.error("WorkspaceSettingsParser.load(): couldnot parse export folder's element id: %s",
							text);
				}
		}

		for (Element element : root.getChildren("RenderPath")) {
			Long elementId = null;
			String text = element.getChildText("ElementId");
			if (text != null)
				try {
					elementId = Long.valueOf(text);
					text = element.getChildText("Path");
					if (text != null)
						settings.addToRenderHistory(elementId, text);
				} catch (NumberFormatException e) {
					Logger.error("WorkspaceSettingsParser.load(): couldnot parse render folder's element id: %s",
							text);
				}
		}
		// load passes false, so debug-prefixed properties such as the breakpoints are left for
		// loadCustomSettings.
		loadCustomProperties(ctx, root, false);
	}

	/**
	 * Loads only custom properties whose names start (debug) or do not start (!debug) with the debug prefix
	 */
	public void loadCustomSettings(WorkspaceContext ctx, String input, boolean debug) {
		Element root = parseXml(input);
		loadCustomProperties(ctx, root, debug);
	}

	@SuppressWarnings("unchecked")
	private void loadCustomProperties(WorkspaceContext ctx, Element root, boolean debug) {
		WorkspaceSettings settings = ctx.getSettings();
		Element customProperties = root.getChild("CustomProperties");
		if (customProperties == null)
			return;
		for (Element element : customProperties.getChildren()) {
			String customPropertyName = element.getName();
			// With debug true only names carrying the prefix go through; with false only the
			// others do.
			if (debug != customPropertyName.startsWith(DEBUG_PROPERTY_PREFIX))
				continue;
			ICustomPropertySerializer propertySerializer = serializers.get(customPropertyName);
			// The serializer is given the context this instance was built with, while the value
			// goes into ctx's settings.
			if (propertySerializer != null)
				settings.setCustomProperty(propertySerializer.getCustomPropertyName(),
						propertySerializer.deserialize(this.context,
								element));
			else
				ErrorHandlingUtils.log("No serializer found for custom property "
						+ "\"" + element.getName() + "\"");
		}
	}

	/**
	 * Lombok's SneakyThrows lets the parser's checked exceptions pass out undeclared.
	 */
	@SneakyThrows
	private Element parseXml(String input) {
		final Document document = parser.build(new StringReader(input));
		Element root = document.getRootElement();
		return root;
	}

	public String save(WorkspaceContext ctx) {
		// breakpoints are stored with the workspace settings as a custom property
		DebugPlugin debug = DebugPlugin.getDefault();
		IBreakpointManager breakpointManager = debug.getBreakpointManager();
		IBreakpoint[] breakpoints = breakpointManager.getBreakpoints();
		// This name carries the debug prefix, so it is written by save but restored only through
		// loadCustomSettings with debug true. It is written only if a serializer for this name is
		// registered.
		ctx.getSettings().setCustomProperty("com.miremex.debug.settings.Breakpoints", breakpoints);
		// An empty line separator makes the generator emit the whole document with no line breaks.
		return WorkspaceSettingsXMLGenerator.create("").generate(serializers, ctx.getSettings());
	}
}
