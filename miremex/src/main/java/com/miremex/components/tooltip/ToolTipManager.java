/*
 * Builds tool-tip content for model elements shown in the UI (library agent types, libraries,
 * element classes and parameters) and, when content exists, attaches a ToolTipPresentation to the
 * control, which then shows it on hover. Descriptions taken from the model are HTML-escaped here
 * because the presentation puts the description into its page as is.
 */
package com.miremex.components.tooltip;

import com.miremex.components.tooltip.ToolTipUtils.ResourceEnum;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.Labels;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Optional;

import org.eclipse.swt.widgets.Control;

public class ToolTipManager {
		
	public static void createToolTip(Control control, OMActiveObjectClass activeObjectClass, String graphicElementName) { 
		// Agent types outside a library get no tool tip. For a library that maps to a resource,
		// the entry is looked up by the agent type's name, and nothing is shown when the resource
		// has no such entry; otherwise the agent type's own description is shown.
		if (activeObjectClass.getParent() instanceof OMLibrary) {			
			ResourceEnum resourceEnum = ResourceEnum.getResourceEnum((OMLibrary)activeObjectClass.getParent());
			
			if (resourceEnum != null) {
				
				Optional<ToolTipContent> toolTipContent = ToolTipContent.createLibraryElement(resourceEnum, activeObjectClass.getName(), graphicElementName);
				showTooltip(control, toolTipContent);
				
			} else {	
				Optional<ToolTipContent> toolTipContent = ToolTipContent.createCustomElement(Optional.of(graphicElementName), escapeHtml(activeObjectClass.getDescription()));
				showTooltip(control, toolTipContent);							
			}
		}
	}
	
	public static void createToolTip(Control control, OMLibrary library) {
		Optional<ToolTipContent> toolTipContent = ToolTipContent.createLibrary(library);
		showTooltip(control, toolTipContent);
	}

	public static void createToolTip(Control control, Class<?> clazz, String name) {
		Optional<ToolTipContent> toolTipContent = ToolTipContent.createModelElement(clazz.getSimpleName(), name);
		showTooltip(control, toolTipContent);
	}

	public static void createToolTip(Control control, OMParameter parameter) {
		if (parameter.getLibrary() == null)
			return;
		// The help link is looked up under the parent's name, but the text comes from the
		// parameter itself, so a tool tip is shown even when no entry or resource is found, only
		// without a link.
		Optional<ToolTipContent> toolTipContent = ToolTipContent.createParameter(ResourceEnum.getResourceEnum(parameter.getLibrary()), parameter.getParent().getName(), escapeHtml(describeParameter(parameter)));
		showTooltip(control, toolTipContent);
	}

	private static void showTooltip(Control control, Optional<ToolTipContent> toolTipContent) {
		if (toolTipContent.isPresent())
			new ToolTipPresentation(control, toolTipContent.get());
	}

	/**
	 * Null passes through unchanged. Five characters are replaced by entities, for example "a<b"
	 * becomes "a&lt;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String describeParameter(OMParameter param) {
		String result = param.getDescription();
		// An empty description falls back to a "name : type" label.
		if (StringUtilities.isEmpty(result))
			result = formatParameterLabel(param);
		return result;
	}
	
	/**
	 * Builds a "name : type" label with the simple type name of the parameter.
	 */
	private static String formatParameterLabel(OMParameter parameter) {
		String type = parameter.getModificator() == ModificatorEnum.ACTION ?
			Labels.action :
			(parameter.isUnitParameter() ? 
					HumanReadableEnums.getText(parameter.getUnitType()) :
					parameter.getType());
		// Only the part after the last dot is kept, so a parameter named items of type
		// java.util.List gives "items : List"; the action label and the unit text are cut the same
		// way if they contain a dot.
		int idx = type.lastIndexOf('.');
		if (idx >= 0) {
			type = type.substring(idx + 1);
		}

		return new StringBuilder().append(parameter.getName()).append(" : ").append(type).toString();
	}
	
}
