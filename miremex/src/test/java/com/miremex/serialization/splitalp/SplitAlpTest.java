/*
 * Tests splitting a workspace file into a main file plus a content folder of per-class files, and
 * joining those back. A round trip must give the source bytes exactly. Class names containing
 * "../" are refused. Includes that point outside the content folder are left as they are. A
 * missing included file stops the join before any output file appears. The two helpers read and
 * write UTF-8 so that byte comparisons are exact.
 */
package com.miremex.serialization.splitalp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SplitAlpTest {

    /**
     * NL is used both inside the model and in the expected Order.java text, so both sides carry
     * the same separator.
     */
    private static final String NL = System.lineSeparator();

    /**
     * The workspace holds two active object classes, one with a description and one with a
     * parameter, and one Java class whose source spans three lines.
     */
    private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NL
            + "<MireMexWorkspace WorkspaceVersion=\"1.9\"><Model><Id>1</Id><Name><![CDATA[Shop]]></Name>"
            + "<ActiveObjectClasses>"
            + "<ActiveObjectClass><Id>2</Id><Name><![CDATA[Main]]></Name><Description><![CDATA[Top level]]></Description></ActiveObjectClass>"
            + "<ActiveObjectClass><Id>3</Id><Name><![CDATA[Customer]]></Name><Variables><Variable Class=\"Parameter\"><Name><![CDATA[age]]></Name></Variable></Variables></ActiveObjectClass>"
            + "</ActiveObjectClasses>"
            + "<JavaClasses><JavaClass><Id>4</Id><Name><![CDATA[Order]]></Name>"
            + "<Text><![CDATA[public class Order {" + NL + "    int amount;" + NL + "}]]></Text></JavaClass></JavaClasses>"
            + "</Model></MireMexWorkspace>" + NL;

    @Test
    void splitThenJoinGivesTheSameModel(@TempDir Path dir) throws Exception {
        Path source = write(dir.resolve("shop.alp"), MODEL);
        // The split goes into its own subfolder so that its content folder lies beside it, away
        // from the source file.
        Path split = dir.resolve("split").resolve("shop.alp");
        Files.createDirectories(split.getParent());
        SplitAlp.split(source.toString(), split.toString());

        Path content = split.getParent().resolve(AlpSplitUtils.CONTENT_FOLDER);
        assertTrue(AlpSplitUtils.isAlpSplit(split.toFile()));
        assertTrue(read(content.resolve("Main.xml")).contains("Top level"));
        assertTrue(read(content.resolve("Customer.xml")).contains("<Name><![CDATA[age]]></Name>"));
        // The Java class is written as its bare text, without the CDATA wrapper or any surrounding
        // XML.
        assertEquals("public class Order {" + NL + "    int amount;" + NL + "}", read(content.resolve("Order.java")));
        String main = read(split);
        // The class bodies must live only in the content files. The message argument prints the
        // main file when an assertion fails.
        assertFalse(main.contains("age") || main.contains("amount"), main);
        assertTrue(main.contains("<al_include file=\"Order.java\" type=\"text\" />"), main);

        Path joined = dir.resolve("joined.alp");
        JoinAlp.join(split.toString(), joined.toString());
        // Joining must restore the original byte for byte, including separators and CDATA
        // sections.
        assertArrayEquals(Files.readAllBytes(source), Files.readAllBytes(joined));
    }

    @Test
    void splitRefusesClassNamesOutsideTheContentFolder(@TempDir Path dir) throws Exception {
        // Customer appears once in the model, as a name, so only that class is renamed. Its file
        // would resolve one level above the content folder, next to the split main file.
        Path source = write(dir.resolve("bad.alp"), MODEL.replace("Customer", "../Customer"));
        Path split = dir.resolve("split").resolve("bad.alp");
        Files.createDirectories(split.getParent());
        assertThrows(IOException.class, () -> SplitAlp.split(source.toString(), split.toString()));
        // This is exactly where the escaping name would have landed.
        assertFalse(Files.exists(dir.resolve("split").resolve("Customer.xml")));
    }

    @Test
    void joinLeavesIncludesOutsideTheContentFolderInPlace(@TempDir Path dir) throws Exception {
        // From the content folder, "../../secret.java" resolves to this file two levels up.
        write(dir.resolve("secret.java"), "class Secret {}");
        Files.createDirectories(dir.resolve("model").resolve(AlpSplitUtils.CONTENT_FOLDER));
        Path split = write(dir.resolve("model").resolve("m.alp"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<MireMexWorkspace><Model><JavaClasses><JavaClass><Text>"
                + "<al_include file=\"../../secret.java\" type=\"text\" /></Text></JavaClass></JavaClasses></Model></MireMexWorkspace>");
        Path joined = dir.resolve("joined.alp");
        JoinAlp.join(split.toString(), joined.toString());
        String result = read(joined);
        // The include is kept verbatim, and the text of the outside file is not inlined.
        assertTrue(result.contains("<al_include file=\"../../secret.java\""), result);
        assertFalse(result.contains("Secret"), result);
    }

    @Test
    void joinRefusesASplitModelWhoseIncludedFileIsMissing(@TempDir Path dir) throws Exception {
        Path source = write(dir.resolve("shop.alp"), MODEL);
        Path split = dir.resolve("split").resolve("shop.alp");
        Files.createDirectories(split.getParent());
        SplitAlp.split(source.toString(), split.toString());
        // One included file is removed after a split that otherwise succeeded.
        Files.delete(split.getParent().resolve(AlpSplitUtils.CONTENT_FOLDER).resolve("Order.java"));

        Path joined = dir.resolve("joined.alp");
        assertThrows(IllegalStateException.class, () -> JoinAlp.join(split.toString(), joined.toString()));
        // The failed join must not leave a partial output file.
        assertFalse(Files.exists(joined));
    }

    private static Path write(Path path, String text) throws IOException {
        return Files.write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(Path path) throws IOException {
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }
}
