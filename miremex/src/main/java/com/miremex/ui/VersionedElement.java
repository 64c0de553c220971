/*
 * Adds a base version to ProductInfo: loading from an XML element first runs the parent's loading,
 * then parses the BaseVersion attribute with AppVersion.parse.
 */
package com.miremex.ui;

import org.jdom2.Element;

/**
 * Extension of ProductInfo to keep base version.
 */
public class VersionedElement extends ProductInfo {
	private AppVersion baseVersion;

	public AppVersion getBaseVersion() {
		return baseVersion;
	}

	public void setBaseVersion(AppVersion baseVersion) {
		this.baseVersion = baseVersion;
	}

	@Override
	public void loadFromElement(Element element) {
		super.loadFromElement(element);
		setBaseVersion(AppVersion.parse(element.getAttributeValue("BaseVersion")));
	}
}
