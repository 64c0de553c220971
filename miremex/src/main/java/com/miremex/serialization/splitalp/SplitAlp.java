/*
 * Command-line tool that splits an alp file into a smaller main file plus parts in the
 * _alp_content folder beside DEST, the inverse of JoinAlp. Under the root's Model element, each
 * child of ActiveObjectClasses is written whole to <Name>.xml and replaced in place by an
 * al_include of type xml. The Text of each child of JavaClasses is written to <Name>.java and
 * replaced by a nested al_include of type text. The reduced document is then written to DEST.
 */
package com.miremex.serialization.splitalp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.jdom.Document;
import org.jdom.Element;

public class SplitAlp {

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("Usage: SplitAlp SOURCE DEST");
            System.err.println("");
            System.err.println("  SOURCE  normal alp file");
            System.err.println("    DEST  split alp file");
            System.exit(1);
        }

        split(args[0], args[1]);
    }

    @SuppressWarnings("unchecked")
    public static void split(String sourceFileName, String destFileName) {
        try {
            Path source = Paths.get(sourceFileName);
            Path dest = Paths.get(destFileName).toAbsolutePath();
            Path contentFolder = dest.getParent().resolve(AlpSplitUtils.CONTENT_FOLDER);

            // Clears files left by an earlier split so parts of classes no longer present do not
            // remain; the listing stream is closed by try-with-resources. A delete failure, such
            // as on a non-empty subfolder, is wrapped in RuntimeException because the lambda
            // cannot throw IOException.
            if (Files.exists(contentFolder)) {
                try (Stream<Path> prevContent = Files.list(contentFolder)) {
                    prevContent.forEach(p -> {
                        try {
                            Files.delete(p);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
            } else {
                Files.createDirectories(contentFolder);
            }

            Document document = AlpSplitUtils.buildDocument(source);

            Element model = document.getRootElement().getChild("Model");
            System.err.printf("SplitAlp.split(): %s\n", model);

            Element activeClasses = model.getChild("ActiveObjectClasses");
            if (activeClasses != null) {
                for (Element activeClass : (List<Element>) activeClasses.getChildren()) {
                    // The clone is taken before the element is emptied, so the written file keeps
                    // the full class definition.
                    Element activeClassCopy = (Element)activeClass.clone();
                    String className = getElementName(activeClass);
                    System.err.printf("SplitAlp.split(): %s\n", className);

                    // Files are named from the class's Name child; two classes with the same name
                    // write the same file, and the later one overwrites the earlier.
                    String fileName = className + ".xml";
                    AlpSplitUtils.writeXml(activeClassCopy, resolveInContentFolder(contentFolder, fileName));
                    // removeContent drops only child content, so the original attributes stay on
                    // the placeholder; on join the whole placeholder is replaced by the saved
                    // clone, which carries them as well.
                    activeClass.removeContent();
                    // These literals equal INCLUDE_TAG, FILE_ATTRIBUTE, TYPE_ATTRIBUTE and
                    // XML_TYPE, which JoinAlp and isAlpSplit match on.
                    activeClass.setName("al_include");
                    activeClass.setAttribute("file", fileName);
                    activeClass.setAttribute("type", "xml");
                }
            }
            
            
            Element javaClasses = model.getChild("JavaClasses");
            if (javaClasses != null) {
                for (Element javaClass : (List<Element>) javaClasses.getChildren()) {
                    String className = getElementName(javaClass);
                    String fileName = className + ".java";
                    // The text is captured before being cleared; the include is placed inside the
                    // now-empty Text element so JoinAlp appends the code back into that same
                    // element.
                    Element textElem = javaClass.getChild("Text");
                    String text = textElem.getText();
                    textElem.setText("");
                    Element includeElem = new Element(AlpSplitUtils.INCLUDE_TAG);
                    includeElem.setAttribute(AlpSplitUtils.FILE_ATTRIBUTE, fileName);
                    includeElem.setAttribute(AlpSplitUtils.TYPE_ATTRIBUTE, AlpSplitUtils.TEXT_TYPE);
                    textElem.addContent(includeElem);

                    System.err.printf("SplitXml.main(): %s\n", className);
                    AlpSplitUtils.writeFile(resolveInContentFolder(contentFolder, fileName), text);
                }
            }

            // Written after both passes, so the main file holds only placeholders for the
            // extracted parts.
            AlpSplitUtils.writeXml(document, dest);

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static String getElementName(Element elem) {
        // Expects a Name child; an element without one throws NullPointerException here.
        return elem.getChild("Name").getText();
    }

    /**
     * Unlike JoinAlp's version, a name that escapes the folder raises an IOException that aborts
     * the split; a class named ../A, for example, would resolve outside the folder.
     */
    private static Path resolveInContentFolder(Path contentFolder, String fileName) throws IOException {
        Path base = contentFolder.toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new IOException("File " + fileName + " is outside of " + contentFolder);
        }
        return resolved;
    }

    private static void writeHtmlFile(Element activeClass, Path path) {
        StringBuilder builder = new StringBuilder();
        builder.append("<body>");
        appendHtmlDescriptions((Element)activeClass.clone(), builder);
        builder.append("\n</body>");
        AlpSplitUtils.writeFile(path, builder.toString());
    }

    private static void writeMarkdownFile(Element activeClass, Path path) {
        StringBuilder builder = new StringBuilder();
        appendMarkdownDescriptions(activeClass, builder);
        AlpSplitUtils.writeFile(path, builder.toString());
    }

    @SuppressWarnings("unchecked")
    private static void appendMarkdownDescriptions(Element elem, StringBuilder descriptions) {
        for (Element child : (List<Element>) elem.getChildren()) {
            if ("Description".equals(child.getName())) {
                System.err.printf("SplitXml.parseDescription(): %s\n\n\n", child.getText());
                descriptions.append(String.format("\n### %s: %s: %s\n\n", elem.getName(), getElementName(elem), elem.getChild("Id").getText()));
                descriptions.append("```html\n");
                descriptions.append(child.getText());
                descriptions.append("\n```\n");
                child.removeContent();
            } else {
                appendMarkdownDescriptions(child, descriptions);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void appendHtmlDescriptions(Element elem, StringBuilder descriptions) {
        for (Element child : (List<Element>) elem.getChildren()) {
            if ("Description".equals(child.getName())) {
                System.err.printf("SplitXml.parseDescription(): %s\n\n\n", child.getText());
                descriptions.append(String.format("\n<hr/>%s: %s: %s<hr/>\n", elem.getName(), getElementName(elem), elem.getChild("Id").getText()));
                descriptions.append(child.getText());
                child.removeContent();
            } else {
                appendHtmlDescriptions(child, descriptions);
            }
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same mechanism as AlpSplitUtils.sneakyThrow: T is inferred as RuntimeException, and the
        // erased cast rethrows the original object.
        throw (T) thrown;
    }
}
