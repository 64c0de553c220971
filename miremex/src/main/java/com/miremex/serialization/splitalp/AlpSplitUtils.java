/*
 * Shared helpers for splitting and joining alp XML files: one static, preconfigured SAXBuilder
 * parses files into JDOM documents, one XMLOutputter serializes them, and writeFile stores text as
 * UTF-8. The constants name the al_include placeholder, its attributes and their values, and the
 * _alp_content folder kept beside the alp file.
 */
package com.miremex.serialization.splitalp;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class AlpSplitUtils {

    public static final Charset UTF8 = Charset.forName("UTF8");
    public static final String INCLUDE_TAG = "al_include";
    public static final String TYPE_ATTRIBUTE = "type";
    public static final String FILE_ATTRIBUTE = "file";

    public static final String XML_TYPE = "xml";
    public static final String TEXT_TYPE = "text";
    /**
     * Resolved against the alp file's parent directory by both split and join.
     */
    public static final String CONTENT_FOLDER = "_alp_content";

    private static SAXBuilder saxBuilder = new SAXBuilder();
    private static XMLOutputter xmlOutputter = new XMLOutputter();

    static {
        saxBuilder.setFactory(new PatchedJDOMFactory());
        saxBuilder.setValidation(false);
        saxBuilder.setIgnoringElementContentWhitespace(true);
        // external entities are not resolved
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    public static Document buildDocument(Path path) throws JDOMException, IOException {
        return buildDocument(path.toFile());
    }

    public static Document buildDocument(File file) throws JDOMException, IOException {
        return saxBuilder.build(file);
    }

    /**
     * Text passes through StringUtilities.fixLineSeparators and is stored as UTF-8; CREATE with
     * TRUNCATE_EXISTING creates the file or fully overwrites it, and any failure is rethrown
     * unchanged.
     */
    public static void writeFile(Path path, String content) {
        try {
            Files.write(path,
                    StringUtilities.fixLineSeparators(content).getBytes(UTF8),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static void writeXml(Document doc, Path path) {
        writeFile(path, xmlOutputter.outputString(doc));
    }

    public static void writeXml(Element elem, Path path) {
        writeFile(path, xmlOutputter.outputString(elem));
    }

    /**
     * Returns true only if the file's parent directory has an entry named _alp_content and the
     * parsed file has an al_include element at any depth; a parse or read error is printed and
     * yields false.
     */
    public static boolean isAlpSplit(File alpv6) {
        // check that _alp_content exists
        File parent = alpv6.getParentFile();
        boolean hasContentFolder = false;
        for (File child : parent.listFiles()) {
            if (CONTENT_FOLDER.equals(child.getName())) {
                hasContentFolder = true;
                break;
            }
        }
        if (hasContentFolder) {
            // Additionally, check if there's something to include in the file
            try {
                Document document = buildDocument(alpv6);
                return containsIncludeTag(document.getRootElement());
            } catch (JDOMException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Depth-first search of the descendants of elem, not elem itself, stopping at the first
     * al_include.
     */
    private static boolean containsIncludeTag(Element elem) {
        for (Object child : elem.getChildren()) {
            if (child instanceof Element) {
                Element childElement = (Element)child;
                if (INCLUDE_TAG.equals(childElement.getName()) || containsIncludeTag((Element)child)) {
                    return true;
                }
            }
        }
        return false;
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler asks for no throws
        // clause, and the erased cast lets the original throwable propagate; the RuntimeException
        // return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
