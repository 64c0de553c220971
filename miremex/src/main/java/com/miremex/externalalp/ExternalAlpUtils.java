package com.miremex.externalalp;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.serialization.splitalp.AlpSplitUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * The files of a model saved in the extended format: the model file (.alpx) beside its "_alp"
 * folder of element files. Each agent class is kept in "_alp/&lt;name&gt;.xml" and the text of each
 * Java class in "_alp/&lt;name&gt;.java"; the model file holds an al_include element in their place.
 */
public class ExternalAlpUtils {

	private static final String MODEL_FILE_EXTENSION = ".alp";
	private static final String EXTENDED_FILE_EXTENSION = ".alpx";
	private static final String ELEMENTS_FOLDER = "_alp";

	private ExternalAlpUtils() {
	}

	/**
	 * @return whether the file (name or path) is a model file, whole or in the extended format
	 */
	public static boolean isModelAlpFile(String fileName) {
		return StringUtilities.endsWithIgnoreCase(fileName, MODEL_FILE_EXTENSION) || isExtendedAlpFormat(fileName);
	}

	/**
	 * @return whether the file (name or path) is a model saved in the extended format
	 */
	public static boolean isExtendedAlpFormat(String fileName) {
		return fileName != null && StringUtilities.endsWithIgnoreCase(fileName, EXTENDED_FILE_EXTENSION);
	}

	/**
	 * Adds every file under the folder to the list, depth first in name order, so the same folder
	 * always gives the same list. A missing folder adds nothing.
	 */
	public static void listAllFiles(File folder, List<File> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children, Comparator.comparing(File::getName));
		for (File child : children) {
			if (child.isDirectory()) {
				listAllFiles(child, files);
			} else {
				files.add(child);
			}
		}
	}

	/**
	 * Writes the whole model file <code>sourceFileName</code> as the extended model file
	 * <code>destFileName</code> and the "_alp" folder beside it. Files of a previous split are
	 * removed first.
	 */
	@SuppressWarnings("unchecked")
	public static void splitAlp(String sourceFileName, String destFileName, String lineSeparator) throws IOException, JDOMException {
		Path dest = Paths.get(destFileName).toAbsolutePath();
		Path folder = dest.getParent().resolve(ELEMENTS_FOLDER);
		deleteFolder(folder);
		Files.createDirectories(folder);
		XMLOutputter outputter = createOutputter(lineSeparator);

		Document document = AlpSplitUtils.buildDocument(Paths.get(sourceFileName));
		Element model = document.getRootElement().getChild("Model");
		Element activeClasses = model.getChild("ActiveObjectClasses");
		if (activeClasses != null) {
			for (Element activeClass : (List<Element>) activeClasses.getChildren()) {
				String fileName = activeClass.getChildText("Name") + ".xml";
				write(folder.resolve(fileName), outputter.outputString(activeClass));
				activeClass.removeContent();
				activeClass.setName(AlpSplitUtils.INCLUDE_TAG);
				activeClass.setAttribute(AlpSplitUtils.FILE_ATTRIBUTE, fileName);
				activeClass.setAttribute(AlpSplitUtils.TYPE_ATTRIBUTE, AlpSplitUtils.XML_TYPE);
			}
		}
		Element javaClasses = model.getChild("JavaClasses");
		if (javaClasses != null) {
			for (Element javaClass : (List<Element>) javaClasses.getChildren()) {
				String fileName = javaClass.getChildText("Name") + ".java";
				Element text = javaClass.getChild("Text");
				write(folder.resolve(fileName), text.getText());
				text.removeContent();
				Element include = new Element(AlpSplitUtils.INCLUDE_TAG);
				include.setAttribute(AlpSplitUtils.FILE_ATTRIBUTE, fileName);
				include.setAttribute(AlpSplitUtils.TYPE_ATTRIBUTE, AlpSplitUtils.TEXT_TYPE);
				text.addContent(include);
			}
		}
		write(dest, outputter.outputString(document));
	}

	/**
	 * Writes the extended model file <code>sourceFileName</code>, with the files of its "_alp"
	 * folder put back in place of their includes, as the whole model file <code>destFileName</code>.
	 */
	public static void mergeAlp(String sourceFileName, String destFileName, String lineSeparator) throws IOException, JDOMException {
		Path source = Paths.get(sourceFileName).toAbsolutePath();
		Path folder = source.getParent().resolve(ELEMENTS_FOLDER);
		Document document = AlpSplitUtils.buildDocument(source);
		inlineIncludes(document.getRootElement(), folder);
		write(Paths.get(destFileName), createOutputter(lineSeparator).outputString(document));
	}

	@SuppressWarnings("unchecked")
	private static void inlineIncludes(Element element, Path folder) throws IOException, JDOMException {
		for (Element child : new ArrayList<Element>(element.getChildren())) {
			if (!AlpSplitUtils.INCLUDE_TAG.equals(child.getName())) {
				inlineIncludes(child, folder);
				continue;
			}
			Path file = folder.resolve(child.getAttributeValue(AlpSplitUtils.FILE_ATTRIBUTE));
			int index = element.indexOf(child);
			element.removeContent(child);
			if (AlpSplitUtils.XML_TYPE.equals(child.getAttributeValue(AlpSplitUtils.TYPE_ATTRIBUTE))) {
				element.addContent(index, (Element) AlpSplitUtils.buildDocument(file).getRootElement().detach());
			} else {
				element.addContent(index, new CDATA(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
			}
		}
	}

	private static XMLOutputter createOutputter(String lineSeparator) {
		Format format = Format.getRawFormat();
		if (lineSeparator != null) {
			format.setLineSeparator(lineSeparator);
		}
		return new XMLOutputter(format);
	}

	private static void write(Path path, String content) throws IOException {
		Files.write(path, content.getBytes(StandardCharsets.UTF_8));
	}

	private static void deleteFolder(Path folder) throws IOException {
		if (!Files.exists(folder)) {
			return;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(path);
			}
		}
	}
}
