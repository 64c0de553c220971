/*
 * Wraps a model element as a GIS search result and adds two free strings, a class and a type,
 * which the search converter copies from each result descriptor after construction; both stay null
 * until their setters run.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.io.Serializable;

/**
 * Temporary GIS element - Search result
 *
 */
public class TemporaryGISElement<T extends OMAbstractModelElement> extends TemporaryModelElement<T> implements Serializable {
	
	/**
	 * Keep unchanged while serialized instances must stay readable.
	 */
	private static final long serialVersionUID = -5066714545081132754L;
	
	private String clazz;
	
	private String type;

	public TemporaryGISElement(T element) {
		super(element);
	}

	public String getType() {
		return type;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getClazz() {
		return clazz;
	}
}
