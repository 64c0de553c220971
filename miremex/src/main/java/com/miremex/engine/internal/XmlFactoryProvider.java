package com.miremex.engine.internal;

import javax.xml.stream.XMLInputFactory;

/**
 * The XML reader factory of the engine, with external entities off
 */
public final class XmlFactoryProvider {

	private static XMLInputFactory inputFactory;

	private XmlFactoryProvider() {
	}

	public static synchronized XMLInputFactory getXmlInputFactory() {
		if (inputFactory == null) {
			inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		}
		return inputFactory;
	}
}
