package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

import java.io.File;

@MireMexInternalAPI
public final class FileResourceUtils {

	public static final String DEPENDENCY_MODEL_PREFIX = "al:file:/";
	public static final String PATH_PREFIX = "jar:file:/";
	public static final String PATH_SPLITTER = "!/";

	/**
	 * Produces <b>JAR</b> URI path like "jar:file:/%modelLocation%!/%fileResourcesLocation%/%resourcePath%".
	 * 
	 * @param modelLocation Model location.
	 * @param fileResourcesLocation Resource folder inside JAR.
	 * @param resourcePath Relative path to the resource.
	 * @return URI path to the resource.
	 */
	public static String formatJarPathUri(String modelLocation, String fileResourcesLocation, String resourcePath) {
		// JAR URIs use '/' only, so platform separators are converted. For example, "C:\m\a.jar",
		// "res" and "x.png" give "jar:file:/C:/m/a.jar!/res/x.png". The other two arguments are
		// used as given.
		String slashed = modelLocation.replace(File.separatorChar, '/');
		return FileResourceUtils.PATH_PREFIX + 
			slashed + 
			FileResourceUtils.PATH_SPLITTER + 
			fileResourcesLocation + '/' + resourcePath;
	}

}
