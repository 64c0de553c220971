package com.miremex.components.tooltip.json;

/**
 * Translations of a description
 *
 */
public class ToolTipI18n
{
	/** description on a language */
	public String description;
}
