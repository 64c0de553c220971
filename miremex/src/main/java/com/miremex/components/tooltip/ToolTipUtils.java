package com.miremex.components.tooltip;

import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.util.FileUtils;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * 
 * Tool tip utils
 *
 */
public class ToolTipUtils
{
	private static final String UI_PLUGIN_ID = "com.miremex.ui";
	
	/** Looks up the file by name in the tooltip resources folder */	
	public static File findToolTipFile(String fileName)
	{
		// Builds the bundle-relative path with the platform separator, e.g. fileName "x" gives
		// "resources/tooltip/x" on Unix.
		String fullFileName = new StringBuilder().append("resources")
			.append(File.separator).append("tooltip").append(File.separator)
			.append(fileName).toString();
		// The file is always looked up inside the com.miremex.ui bundle, whichever plugin calls
		// this.
		Bundle uiPluginBundle = Platform.getBundle(UI_PLUGIN_ID);
		return new File(FileUtils.findFile(uiPluginBundle, fullFileName).getFile());
	}
	
	/**
	 * @return the help of the library's blocks, or null for a library without one
	 */
	public static LibraryEnum getLibraryEnum(OMLibrary library)
	{
		switch (library.getJavaPackageName())
		{
			case "com.miremex.libraries.processmodeling":
				return LibraryEnum.PML;
			case "com.miremex.libraries.fluid":
				return LibraryEnum.FLUID;
			case "com.miremex.libraries.pedestrian":
				return LibraryEnum.PED;
			case "com.miremex.libraries.road":
				return LibraryEnum.ROAD;
			case "com.miremex.libraries.rail":
				return LibraryEnum.RAIL;
			default:
				return null;
		}
	}
	
	/**
	 * Names of the tooltip resources
	 */
	public static enum ResourceEnum
	{
		LIBRARIES("libraries"), FLUID("fluid"), MATERIAL_HANDLING("material_handling"), PEDESTRIAN("pedestrian"),
		PROCESS_MODELING("process_modeling"), RAIL("rail"), ROAD("road"), MODEL_ELEMENTS("model_elements");
		
		public final String name;

		private ResourceEnum(String name)
		{
			this.name = name;
		}
		
		/**
		 * Returns null for any package not listed, so callers must handle null. LIBRARIES and
		 * MODEL_ELEMENTS are never returned here. Note that package "processmodeling" maps to
		 * resource "process_modeling".
		 */
		public static ResourceEnum getResourceEnum(OMLibrary library)
		{
			// A switch on a null String throws NullPointerException, so the library must report a
			// package name.
			switch (library.getJavaPackageName())
			{
				case "com.miremex.libraries.fluid":
					return ResourceEnum.FLUID;
				case "com.miremex.libraries.material_handling":
					return ResourceEnum.MATERIAL_HANDLING;
				case "com.miremex.libraries.pedestrian":
					return ResourceEnum.PEDESTRIAN;
				case "com.miremex.libraries.processmodeling":
					return ResourceEnum.PROCESS_MODELING;
				case "com.miremex.libraries.rail":
					return ResourceEnum.RAIL;
				case "com.miremex.libraries.road":
					return ResourceEnum.ROAD;
				default:
					return null;
			}
		}
	}
}
