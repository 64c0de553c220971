/*
 * Browser choices for the 3D preview in preference-index order, with auto resolved to a concrete
 * choice.
 */
package com.miremex.views.preview3d;

import com.miremex.internal.util.FileUtils2;

public enum PreviewBrowserEnum
{
    auto,
    chromium,
    system,
    external
    ;

	public static PreviewBrowserEnum getCurrentValue(int id)
	{
		// An index at or past the count falls back to auto, e.g. 9 becomes auto.
		PreviewBrowserEnum type = (id >= PreviewBrowserEnum.values().length)?auto:PreviewBrowserEnum.values()[id];
		
		if (type == auto)
		{
			if (FileUtils2.isExternalPreviewOnly())
				type = external;
			else if (FileUtils2.isSystemBrowserPreferred() || FileUtils2.isChromiumUnsupported())
				type = system;
			else
				type = chromium;
		}
		return type;
	}
}
