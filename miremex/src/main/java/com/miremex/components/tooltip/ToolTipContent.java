package com.miremex.components.tooltip;

import com.miremex.components.tooltip.ToolTipUtils.ResourceEnum;
import com.miremex.components.tooltip.json.ToolTipItem;
import com.miremex.internal.util.LocaleUtils;
import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.Optional;

/**
 * Tool tip content data class
 *
 */
public class ToolTipContent {
	
	/**
	 * Name of the element for which tool tip is binded 
	 */
	public final Optional<String> name;
	/**
	 * Description of the tool tip, always set
	 */
	public final String description;
	/**
	 * Help page, empty if absent
	 */
	public final Optional<String> link;
	/**
	 * Example model name, empty if absent
	 */
	public final Optional<String> model;
	/**
	 * Image path
	 */
	public final Optional<String> image;
	
	/**
	 * The constructor requires an item for (resourceEnum, modelElementName), because get() throws
	 * otherwise. The factories call it only inside map() on a lookup that found one.
	 */
	private ToolTipContent(ResourceEnum resourceEnum, String modelElementName, String name) {
		this.name = Optional.of(name);
		ToolTipItem item = ToolTipResources.getToolTipItem(resourceEnum, modelElementName).get();
		this.description = item.getLocalizedDescription(LocaleUtils.getCurrentLocale());
		this.link = Optional.ofNullable(item.link);
		this.model = Optional.ofNullable(item.model);
		this.image = Optional.ofNullable(item.image);
	}
	
	private ToolTipContent(Optional<String> name, String description, Optional<String> link, Optional<String> model, Optional<String> image) {
		this.name = name;
		this.description = description;
		this.link = link;
		this.model = model;
		this.image = image;
	}
	
	/**
	 * Creates content for library element
	 * @param resourceEnum resource used to get description, link and model 
	 * @param name id of the element in the resource
	 * @param elementName displayed name of the element
	 * @return if (resourceEnum, name) pair exist, corresponded content
	 */
	public static Optional<ToolTipContent> createLibraryElement(ResourceEnum resourceEnum, String name, String elementName) {
		// This lookup only tests that the item exists; the constructor looks it up again to read
		// its fields.
		return ToolTipResources.getToolTipItem(resourceEnum, name)
				.map(item -> new ToolTipContent(resourceEnum, name, elementName));
	}
	
	/**
	 * Libraries are keyed by their Java package name but display their library name.
	 */
	public static Optional<ToolTipContent> createLibrary(OMLibrary library) {
		return ToolTipResources.getToolTipItem(ResourceEnum.LIBRARIES, library.getJavaPackageName())
				.map(item -> new ToolTipContent(ResourceEnum.LIBRARIES, library.getJavaPackageName(), library.getName()));
	}
	
	public static Optional<ToolTipContent> createModelElement(String className, String name) {
		return ToolTipResources.getToolTipItem(ResourceEnum.MODEL_ELEMENTS, className)
				.map(item -> new ToolTipContent(ResourceEnum.MODEL_ELEMENTS, className, name));
	}
	
	/**
	 * The result is always present. Only the help link comes from the resource, and the name is
	 * empty, so no heading is rendered.
	 */
	public static Optional<ToolTipContent> createParameter(ResourceEnum resourceEnum, String parameterName, String description) {
		Optional<String> link = ToolTipResources.getToolTipItem(resourceEnum, parameterName)
				.map(item -> item.link);
		return Optional.of(new ToolTipContent(Optional.empty(), description, link, Optional.empty(), Optional.empty()));
	}
	
	/**
	 * The result is always present and has no link, model or image, so the tool tip shows no link
	 * buttons.
	 */
	public static Optional<ToolTipContent> createCustomElement(Optional<String> name, String description) {
		return Optional.of(new ToolTipContent(name, description, Optional.empty(), Optional.empty(), Optional.empty()));
	}
}
