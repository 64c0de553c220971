package com.miremex.xml;

import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;

/**
 * Creates the XML parsers that read model, library and settings files. Each call gives a new,
 * non-validating parser that does not load external DTDs.
 */
public class XMLParserFactory
{

	private XMLParserFactory()
	{
	}

	public static SAXBuilder newParser()
	{
		SAXBuilder builder = new SAXBuilder(XMLReaders.NONVALIDATING);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setExpandEntities(false);
		return builder;
	}

}
