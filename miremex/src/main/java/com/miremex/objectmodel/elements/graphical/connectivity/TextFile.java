/*
 * Holds the settings of a text file element in fields. Each setter stores the new value and then
 * reports the old and new values through firePropertyChange, under the same name its @Property
 * annotation uses. The file name and the resource are not stored here: both are read through the
 * resource reference, so they follow whatever that reference points to. Mode starts as READ and
 * type as FILE, while the character set, URL and reference start as null.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A text file the model reads or writes: its mode, character set and separators.
 */
public class TextFile extends AbstractGraphicalElement implements OMTextFile {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.CHARSET_NAME)
	@Property("Charset Name")
	private String charsetName;


	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Charset Name")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.MODE)
	@Property("File Mode")
	private FileModeEnum mode = FileModeEnum.READ;


	/**
	 * The property key is 'TEXT_FILE_RESOURCE_PROP', not a spaced name like the other keys here.
	 * setResourceReference fires under exactly that key, so anything matching on event names must
	 * use it as written.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Show label")
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@Label(LabelsRepo.RESOURCE_REFERENCE)
	@Property("TEXT_FILE_RESOURCE_PROP")
	private OMResourceReference resourceReference;

	/**
	 * Separators start as an empty array, not null, and carry no property or widget annotations,
	 * unlike the other fields; setSeparators still fires a 'Separators' event.
	 */
	private char[] separators = {};

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("File Mode")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.TYPE)
	@Property("Text File Type")
	private TextFileTypeEnum type = TextFileTypeEnum.FILE;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Text File Type")
	@Widget(WidgetType.TEXT_EDITOR)
	@Label(LabelsRepo.URL)
	@Property("Url")
	private String url;

	public TextFile() {
		super();
	}

	@Override
	public String getCharsetName() {
		return charsetName;
	}

	@Override
	public void setCharsetName(String charsetName) {
		String old = this.charsetName;
		this.charsetName = charsetName;
		firePropertyChange("Charset Name", old, charsetName);
	}

	/**
	 * Gives null when no reference is set; otherwise it gives the file name the reference reports.
	 */
	@Override
	public String getFileName() {
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	@Override
	public FileModeEnum getMode() {
		return mode;
	}

	@Override
	public void setMode(FileModeEnum mode) {
		FileModeEnum old = this.mode;
		this.mode = mode;
		firePropertyChange("File Mode", old, mode);
	}

	/**
	 * Same null rule as getFileName: with no reference there is no resource, and with one the
	 * result is whatever its getElement returns.
	 */
	@Override
	public OMResource getResource() {
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public OMResourceReference getResourceReference() {
		return resourceReference;
	}

	@Override
	public void setResourceReference(OMResourceReference resourceReference) {
		OMResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("TEXT_FILE_RESOURCE_PROP", old, resourceReference);
	}

	/**
	 * Returns the stored array itself, so changing its characters alters this element without any
	 * event; only setSeparators tells listeners.
	 */
	@Override
	public char[] getSeparators() {
		return separators;
	}

	@Override
	public void setSeparators(char[] separators) {
		char[] old = this.separators;
		this.separators = separators;
		firePropertyChange("Separators", old, separators);
	}

	@Override
	public TextFileTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(TextFileTypeEnum type) {
		TextFileTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Text File Type", old, type);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		String old = this.url;
		this.url = url;
		firePropertyChange("Url", old, url);
	}
}
