/*
 * Command-line tool that turns a split alp file back into a single file. It parses SOURCE and
 * walks its element tree, replacing each al_include with the content file it names from the
 * _alp_content folder beside SOURCE, then writes the result to DEST.
 */
package com.miremex.serialization.splitalp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class JoinAlp {
    public static void main(String[] args) throws JDOMException, IOException {
        if (args.length < 2) {
            System.err.println("Usage: JoinAlp SOURCE DEST");
            System.err.println("");
            System.err.println("  SOURCE  split alp file");
            System.err.println("    DEST  normal alp file");
            System.exit(1);
        }

        join(args[0], args[1]);
    }

    public static void join(String sourceFileName, String destFileName) throws JDOMException, IOException {
        // The source path is made absolute so getParent() yields its directory even for a bare
        // file name such as model.alp.
        Path source = Paths.get(sourceFileName).toAbsolutePath();
        Path dest = Paths.get(destFileName);
        Path contentFolder = source.getParent().resolve(AlpSplitUtils.CONTENT_FOLDER);

        Document document = AlpSplitUtils.buildDocument(source);

        inlineIncludes(document.getRootElement(), contentFolder);

        AlpSplitUtils.writeXml(document, dest);
    }

    /**
     * Elements inserted during this loop are not in the snapshot, so any al_include inside them
     * stays unexpanded; children that are not includes are handled recursively.
     */
    private static void inlineIncludes(Element elem, Path contentFolder) {
        // making copy to avoid cuncurrent modification problems on elem.getChildren()
        for (Element child : new ArrayList<Element>(elem.getChildren())) {

            if (AlpSplitUtils.INCLUDE_TAG.equals(child.getName())) {
                String fileName = child.getAttribute(AlpSplitUtils.FILE_ATTRIBUTE).getValue();
                String type = child.getAttribute(AlpSplitUtils.TYPE_ATTRIBUTE).getValue();
                Path filePath = resolveInContentFolder(contentFolder, fileName);
                System.err.printf("JoinAlp.processIncludeTags(): %s\n", fileName);
                // A file name that escapes the content folder is reported and skipped, leaving
                // that al_include in place.
                if (filePath == null) {
                    System.err.printf("JoinAlp.processIncludeTags(): %s is outside of %s\n", fileName, contentFolder);
                    continue;
                }

                if (AlpSplitUtils.XML_TYPE.equals(type)) {
                    try {
                        Document document = AlpSplitUtils.buildDocument(filePath);
                        Element newElement = (Element)document.getRootElement().clone();
                        // Brick of code to preserve the order of included elements
                        int index = elem.indexOf(child);
                        // Inserting the clone at the placeholder's index before removing the
                        // placeholder puts the restored element in its original sibling position;
                        // cloning detaches it from its parsed document so it can be added here.
                        elem.addContent(index, newElement);
                        elem.removeContent(child);
                    } catch (JDOMException | IOException e) {
                        throw new IllegalStateException("Cannot include " + filePath, e);
                    }
                } else {
                    try {
                        String content = new String(Files.readAllBytes(filePath), AlpSplitUtils.UTF8);
                        // For text includes elem is the Text element that SplitAlp emptied, so
                        // appending the CDATA at the end restores its code.
                        elem.removeContent(child);
                        elem.addContent(new CDATA(content));
                    } catch (IOException e) {
                        throw new IllegalStateException("Cannot include " + filePath, e);
                    }
                }
            } else {
                inlineIncludes(child, contentFolder);
            }
        }
    }

    private static Path resolveInContentFolder(Path contentFolder, String fileName) {
        Path base = contentFolder.toAbsolutePath().normalize();
        Path resolved = base.resolve(fileName).normalize();
        // Returns null unless the normalized path lies strictly inside the folder: with base
        // /p/_alp_content, A.java gives /p/_alp_content/A.java, while ../x.xml gives /p/x.xml and
        // . gives the base itself, and both of those return null.
        return resolved.startsWith(base) && !resolved.equals(base) ? resolved : null;
    }
}
