/*
 * Gives tooltip content for a Library: its description wrapped in a small HTML page, and a help
 * link to the library's about page found through ToolTipUtils.getLibraryEnum.
 */
package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.StringUtilities;

public class LibraryTooltipInput extends Object implements IToolTipInput {
	private Library library;

	public LibraryTooltipInput(Library library) {
		this.library = library;
	}

	@Override
	public String getHTML() {
		String desc = library.getDescription();

		// An empty description is returned unchanged, without the HTML wrapper.
		if (!StringUtilities.isEmpty(desc))
			desc = String.format("<head><meta content='text/html; charset=ISO-8859-1' http-equiv='content-type'></head>" +
					"<body style='overflow:hidden;text-align: justify;font-size: 10pt;margin-top: 10px;font-family: Arial'> %s </div></body>",
					desc);

		return desc;
	}

	@Override
	public String getHelpURL() {
		
		String url = null;

		LibraryEnum libEnum = ToolTipUtils.getLibraryEnum(library);

		if (libEnum != null) 
			url = String.format("/com.miremex.help/html/%s/%s%s", libEnum.getRootPath(), libEnum.getHtmlPrefix(), libEnum.getHtmlAbout());

		return url;

	}

	@Override
	public String getDemoAlp() {
		return null;
	}
}
