/*
 * convertToCollada walks the model's 3D objects and keeps those whose resource file ends in .x3d,
 * in any letter case. It writes each converted file through convert, then repoints the resource
 * and adds a CONVERSION entry to the import log. convert parses the X3D with SAX, runs a preparing
 * stylesheet into an in-memory DOM, and feeds that DOM to the main stylesheet, which writes the
 * output file.
 */
package com.miremex.ui;

import com.miremex.converters.xslt.XSLTResource;
import com.miremex.converters.xslt.XSLTUtils;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.imports.ImportLogEntry;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Converts the X3D files of a model's 3D objects to COLLADA: the file is written beside the X3D one
 * with the extension .dae, and the object's resource then points at it.
 */
public class Object3DColladaConverter {

	private Object3DColladaConverter() {
	}

	public static void convertToCollada(Model model, List<ImportLogEntry> importLog) throws Exception {
		for (Object3D object : ModelUtilities.get3DObjects(model, false)) {
			OMResource resource = object.getResourceReference() == null ? null : object.getResourceReference().getElement();
			Path file = resource == null ? null : resource.getAbsolutePath();
			if (file == null || !file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".x3d")) {
				continue;
			}
			String name = file.getFileName().toString();
			// The suffix is cut by its length whatever its case, so scene.X3D becomes scene.dae.
			String colladaName = name.substring(0, name.length() - ".x3d".length()) + ".dae";
			convert(file.toFile(), file.resolveSibling(colladaName).toFile());
			// The resource's stored path, not the absolute one, gets the new name. This runs only
			// after convert returns, so an exception leaves this resource on its X3D file and
			// stops the loop before any later objects.
			resource.setPath(resource.getPath().resolveSibling(colladaName));
			importLog.add(new ImportLogEntry(model, LogSeverity.CONVERSION, object,
					String.format("3D object file %s was converted to Collada format: %s", name, colladaName)));
		}
	}

	/**
	 * Writes the COLLADA form of an X3D file; the DTD the X3D file names is not loaded.
	 */
	static void convert(File x3d, File collada) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		// The first pass's output stays in memory as a DOM node and becomes the second pass's
		// source, so the two stylesheets must run in this order.
		DOMResult prepared = new DOMResult();
		XSLTUtils.createTransformer(XSLTResource.X3D_TO_COLLADA_PREPARE)
				.transform(new SAXSource(reader, new InputSource(x3d.toURI().toString())), prepared);
		XSLTUtils.createTransformer(XSLTResource.X3D_TO_COLLADA_MAIN)
				.transform(new DOMSource(prepared.getNode()), new StreamResult(collada));
	}
}
