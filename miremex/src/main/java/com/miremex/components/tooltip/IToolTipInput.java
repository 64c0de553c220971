package com.miremex.components.tooltip;

/**
 * Content source for a tooltip; each getter may return null.
 */
public interface IToolTipInput {
	
	/**
	 * @return html code to present this information, null if no such
	 */
	public String getHTML();
	
	/**
	 * @return url for help (to go if doubleclick for example), null if no such
	 */
	public String getHelpURL();
	
	/**
	 * @return the alp to gather up in a list and change it via hiperlink
	 */
	public String getDemoAlp();
	
	
}
