/*
 * Keeps the source text of a Java class, interface, annotation or enum of a model, together with
 * its kind and the projects-tree folder it is shown in. The text goes through formatInputCode when
 * it is set and through formatOutputCode when it is read. Each setter fires a property change
 * named after its property, with the old and the new value.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

/**
 * A Java class or interface of a model, kept as its source text.
 */
public class JavaClass extends AbstractModelElement implements OMJavaClass {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Name")
	@Widget(WidgetType.CODE_EDITOR)
	@Label(LabelsRepo.TEXT)
	@Property("Text")
	private String text = "";

	private JavaTypeEnum type = JavaTypeEnum.JAVA_CLASS;

	/**
	 * Null while the class is shown in no folder.
	 */
	private OMFolder folder;

	public JavaClass() {
		super();
	}

	public JavaClass(String name) {
		super(name);
	}

	@Override
	public String getText() {
		return formatOutputCode(text);
	}

	@Override
	public void setText(String text) {
		String old = this.text;
		this.text = formatInputCode(text);
		// The event holds the stored, formatted text rather than the argument.
		firePropertyChange("Text", old, this.text);
	}

	@Override
	public JavaTypeEnum getType() {
		return type;
	}

	@Override
	public void setType(JavaTypeEnum type) {
		JavaTypeEnum old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public OMFolder getFolder() {
		return folder;
	}

	@Override
	public void setFolder(OMFolder folder) {
		OMFolder old = this.folder;
		this.folder = folder;
		firePropertyChange("Folder", old, folder);
	}

	@Override
	public IModule getPackageReferencableParent() {
		// Package references resolve through the module that the class belongs to.
		return getModule();
	}
}
