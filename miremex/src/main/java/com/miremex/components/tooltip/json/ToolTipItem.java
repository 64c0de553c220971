package com.miremex.components.tooltip.json;

import java.util.HashMap;
import java.util.Locale;

/**
 * A list of attributes that describe an element.
 * <br>
 * Each attribute correspond to hovering over a certain element.
 *
 */
public class ToolTipItem
{
	/** an id of an element */
	public String id;
	/** an examplary model demonstrating the element */
	public String model;
	/** an description of the element */
	public String description;
	/** a link to the description on the site */
	public String link;
	/** an image to describe the element  */
	public String image;
	/** a collection with translations */
	public HashMap<String, ToolTipI18n> nl;

	/**
	 * Returns an element's identifier
	 * @return {@link String}
	 */
	public String getId()
	{
		return id;
	}
	
	/**
	 * Returns an element description with the static translation
	 * @return {@link String}
	 */
	public String getLocalizedDescription(Locale locale)
	{
		// Falls back to the default description when no translation exists for the locale's
		// language.
		String description = this.description;
		// Only the language code is used as the key, so the region is ignored. For example, both
		// de_DE and de_CH look up "de".
		String language = locale.getLanguage();
		// Requires nl to be non-null; an item without translations throws here.
		if (nl.containsKey(language))
		{
			description = nl.get(language).description;
		}
		return description;
	}
}
