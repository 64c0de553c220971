/*
 * Supplies tooltip HTML for an element class by looking up its simple class name in "Agent.xml"
 * through ContextParser. getHTML parses once and caches the result. The help URL and demo values
 * are only filled by a successful getHTML, so their getters return null before that.
 */
package com.miremex.components.tooltip;

public class ElementClassTooltipInput extends Object implements IToolTipInput{

	private String html;
	private String helpURL;
	private String demoAlp;
	private Class<?> elementClass;
	
	public ElementClassTooltipInput(Class<?> elementClass) {
		this.elementClass = elementClass;
	}

	@Override
	public String getHTML() {
		if (this.html == null) {
			String elementName = this.elementClass.getSimpleName();
			
			ContextParser contextParser = new ContextParser();
			
			boolean success = contextParser.parse("Agent.xml", elementName);
			
			// A failed parse caches an empty string, so it is not retried.
			if (!success) {
				html = "";
			} else {
				if (contextParser.getLocalizedName() == null)
					contextParser.setLocalizedName(elementName);
				
				contextParser.setCSS("_PL/html.css");
				contextParser.setImageStyle("");
				html = contextParser.generateHTML();
				demoAlp = contextParser.getDemoAlp();
				// A help page "x.html" becomes "/com.miremex.help/html/x.html".
				helpURL = new StringBuilder("/com.miremex.help/html/").append(contextParser.getHelpUrl()).toString();
			}
		}
		
		return html;
	}
	
	@Override
	public String getHelpURL() {
		return this.helpURL;
	}

	@Override
	public String getDemoAlp() {
		return this.demoAlp;
	}

}
