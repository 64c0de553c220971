/*
 * Reads one tooltip entry from an XML file in the help bundle and turns it into an HTML page.
 * parse looks for the file in the locale-specific tooltips folder and falls back to the plain one.
 * It takes the first child whose id attribute matches and copies its description, name, image and
 * help reference, keeping the demo model path only if that file exists in the examples bundle.
 * generateHTML sets the page's base href to the help bundle's html folder plus htmlPath, so the
 * image, stylesheet and relative links resolve there. parse or the setters must run before
 * generateHTML.
 */
package com.miremex.components.tooltip;

import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.util.FileUtils;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Element;
import org.osgi.framework.Bundle;

public class ContextParser {
	private String image;

	private String localizedName;

	private String description;

	private String demoAlp;

	private String helpUrl;

	/**
	 * Appended to the resolved help html folder URL to form the base href of the generated page.
	 */
	private String htmlPath = "";//relativePathToHelp

	private String css = "html.css";

	/**
	 * Inserted verbatim into the img tag; the percentage width is relative to the table cell.
	 */
	private String imageStyle = "style='width:66%; '";

	/**
	 * The image cell is empty when no image is set; the other values are concatenated into the
	 * markup as they are.
	 */
	public String generateHTML() {
		String imageSrc = "";
		if(image != null){
			imageSrc = String.format("<img %s alt='' src='%s'>", imageStyle, image);
		}

		URL url = PlatformUI.getWorkbench().getHelpSystem().resolve("/com.miremex.help/html/", true);
		String bundlePath = url + this.htmlPath +"/";
			String result = "<head> <base href='"+bundlePath+"' > " +
					"<meta content='text/html; charset=ISO-8859-1' http-equiv='content-type'> " +
					"<link rel='stylesheet' href='"+css+"' type='text/css'> " +
					"</head>";
			result += "<body style='overflow:hidden;'>";
			result += "<table > <tr>" +
					"<td>" + imageSrc + "</td>"+
					"<td><h1><span lang='EN-US'>"+localizedName+"</span></h1></td>"+
					"</tr></table>";
			result +="<br>";
			result += "<div style='text-align: justify;margin-top: -30px;'>"+description+"</div>";
			result += "</body>";
		return result;
	}

	/**
	 * Returns true when a description is set after the search; fields that no matching entry
	 * overwrote keep their earlier values.
	 */
	public boolean parse(String fileName, String id){
		Bundle helpBundle = Platform.getBundle("com.miremex.help"); //$NON-NLS-1$
		Bundle examplesBundle = Platform.getBundle("com.miremex.examples"); //$NON-NLS-1$

		URL file = FileUtils.findFile(helpBundle, "$nl$/tooltips/" + fileName); //$NON-NLS-1$
		if (file == null){
			file = FileUtils.findFile(helpBundle, "tooltips/" + fileName); //$NON-NLS-1$
		}
		Element root = ParsePicturesUtils.createRootElement(file);
		@SuppressWarnings("unchecked")
		List<Element> elements = root.getChildren();
		for (Element elem : elements){
			if (id.equals(elem.getAttribute("id").getValue())) { //$NON-NLS-1$
				Element descriptionElement = elem.getChild("description"); //$NON-NLS-1$
				description = descriptionElement.getTextNormalize();
				Element modelElement = elem.getChild("model"); //$NON-NLS-1$
				if (modelElement != null) {
					// turns ".../name" into ".../name/name.alp"
					String alpModelPath = modelElement.getText().replaceFirst("([/\\\\][^/\\\\]+)$", "$1" + "$1.alp"); //$NON-NLS-1$ //$NON-NLS-2$
					if (FileUtils.findFile(examplesBundle, alpModelPath) != null) {
						demoAlp = alpModelPath;
					}
				}
				localizedName = getChildText(elem, "name");
				image = getChildText(elem, "image"); //$NON-NLS-1$
				helpUrl = getChildText(elem, "help");
				// Stops at the first match, so any later entries with the same id are ignored.
				break;
			}
		}
		if(description != null){
			return true;
		}
		return false;

	}

	/**
	 * Returns null when the child is missing, otherwise the child's raw, unnormalized text.
	 */
	private String getChildText(Element elem, String childName){
		String res = null;
		Element child = elem.getChild(childName);
		if(child != null){
			res = child.getText();
		}
		return res;
	}
	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @return the htmlPath
	 */
	public String getHtmlPath() {
		return htmlPath;
	}
	/**
	 * @param htmlPath the htmlPath to set
	 */
	public void setHtmlPath(String htmlPath) {
		this.htmlPath = htmlPath;
	}

	/**
	 * @return the localizedName
	 */
	public String getLocalizedName() {
		return localizedName;
	}

	/**
	 * @param localizedName the localizedName to set
	 */
	public void setLocalizedName(String localizedName) {
		this.localizedName = localizedName;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the demoAlp
	 */
	public String getDemoAlp() {
		return demoAlp;
	}

	/**
	 * @param demoAlp the demoAlp to set
	 */
	public void setDemoAlp(String demoAlp) {
		this.demoAlp = demoAlp;
	}

	public void setCSS(String css) {
		this.css = css;
	}

	/**
	 * @param imageStyle the image style attribute to set
	 */
	public void setImageStyle(String imageStyle) {
		this.imageStyle = imageStyle;
	}

	public String getHelpUrl() {
		return helpUrl;
	}
}
