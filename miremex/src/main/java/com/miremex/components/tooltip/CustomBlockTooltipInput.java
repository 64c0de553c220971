/*
 * Supplies tooltip HTML built from an active object class description, with no help link and no
 * demo model.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.util.StringUtilities;

public class CustomBlockTooltipInput implements IToolTipInput {

	private ActiveObjectClass activeObjectClass;

	public CustomBlockTooltipInput(ActiveObjectClass activeObjectClass) {
		this.activeObjectClass = activeObjectClass;
	}
	
	/**
	 * A non-empty description is wrapped in a page with a fixed font and margins; an empty or null
	 * description is returned unchanged, without markup.
	 */
	@Override
	public String getHTML() {
		String description = activeObjectClass.getDescription();

		if (!StringUtilities.isEmpty(description)){
			String result = "<head><meta content='text/html; charset=ISO-8859-1' http-equiv='content-type'></head>"; //$NON-NLS-1$ 
			result += String.format("<body style='overflow:hidden;text-align: justify;font-size: 10pt;margin-top: 10px;font-family: Arial'> %s </div></body>", description); //$NON-NLS-1$

			return result;
		}
		
		return description;
	}

	@Override
	public String getHelpURL() {
		return null;
	}

	@Override
	public String getDemoAlp() {
		return null;
	}

}
