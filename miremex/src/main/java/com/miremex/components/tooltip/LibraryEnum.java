/*
 * Each constant holds one library's help data: its XML file, its folder under the help bundle's
 * html directory, a prefix for reference pages and the name of its about page. findImage matches a
 * key against the .png files in that library's images folder. It lists the folder from the
 * "com.miremex.help" bundle once and caches the list in the constant.
 */
package com.miremex.components.tooltip;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public enum LibraryEnum {
	
	PML("PML.xml", "_ELR", "", "PML.html"),
	FLUID("Fluid.xml", "_FLUID", "", "Fluid_Blocks.html"),
	PED("Pedestrian.xml", "_PL", "reference/", "PL.html"),
	ROAD("RoadTraffic.xml", "_RoadTraffic", "reference/", "Overview.html"),
	RAIL("Rail.xml", "_RL", "reference/", "Overview.html");
	
	private String xmlFile, rootPath, htmlAbout, htmlPrefix;
	
	private List<String> imageList;
	
	private LibraryEnum(String xmlFile, String rootPath, String prefix, String abouthtml) {
		this.xmlFile = xmlFile;
		this.rootPath = rootPath;
		this.htmlPrefix = prefix;
		this.htmlAbout = abouthtml;
	}
	
	public String findImage(String key) {
		String imagePath = null;
		// Matching ignores case; for PED a leading "ped" is dropped, so "PedSource" looks for
		// "source".
		String s = key.toLowerCase();

		if (this == PED)
			s = s.replaceAll("^ped", "");

		// Cached per constant for the life of the process; if the folder is missing the list stays
		// empty and every lookup returns null.
		if (this.imageList == null) {
			imageList = new ArrayList<String>();

			Bundle bundle =  Platform.getBundle("com.miremex.help");
			String root = "html/" + this.rootPath;
			String subDirectory = this.getHtmlPrefix() + "images";
			// For ROAD this is "html/_RoadTraffic/reference/images".
			String directoryPath = root + "/" + subDirectory;
			
			@SuppressWarnings("rawtypes")
			Enumeration enumeration = bundle.findEntries(directoryPath, "*", false);

			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					URL url = ((URL)enumeration.nextElement()); 
					
					String [] arr = url.getFile().split("\\/");

					String fileName = arr[arr.length - 1];
					
					// Stored relative to the library folder, e.g. "reference/images/source.png".
					imageList.add(subDirectory + "/" + fileName);
				}
			} else {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), this + " tooltip: images not found: " + directoryPath);
			}
		}
		
		for (String fileName: this.imageList) {
			// The leading "/" means "source" does not match "opensource.png"; the first match
			// found is returned.
			if (fileName.toLowerCase().endsWith("/" + s + ".png")) {
				imagePath = fileName;
				break;
			}
		}
		
		return imagePath;
		
	}
	
	
	/**
	 * @return the htmlPrefix
	 */
	public String getHtmlPrefix() {
		return htmlPrefix;
	}



	/**
	 * @return css file name
	 */
	public String getCss() {
		
		String css = "html.css";
		
		// Only ROAD adds its prefix, giving "reference/html.css"; every other constant gets
		// "html.css".
		return this == ROAD ? htmlPrefix + css : css;
	}


	/**
	 * @return the xmlFile
	 */
	public String getXmlFile() {
		return xmlFile;
	}


	/**
	 * @return the rootPath
	 */
	public String getRootPath() {
		return rootPath;
	}



	/**
	 * @return the htmlAbout
	 */
	public String getHtmlAbout() {
		return htmlAbout;
	}

	
	
}
