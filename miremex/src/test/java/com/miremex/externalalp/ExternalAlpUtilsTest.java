/*
 * Tests splitting a whole .alp model file into an .alpx file plus one part file per class under an
 * _alp folder, and merging them back. The sample has two agent classes and a Java class whose text
 * holds a < inside CDATA. The merged text must equal the input byte for byte. Splitting again
 * after a class is removed from the source must delete that class's part file.
 */
package com.miremex.externalalp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalAlpUtilsTest {

	/**
	 * Uses \n throughout and ends with one, matching the separator passed to splitAlp and
	 * mergeAlp, so the merged file can be compared exactly.
	 */
	private static final String MODEL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<MireMexModel><Model><Name>Shop</Name>"
			+ "<ActiveObjectClasses>"
			+ "<ActiveObjectClass><Id>1</Id><Name>Main</Name><Variables><Variable><Name>x</Name></Variable></Variables></ActiveObjectClass>"
			+ "<ActiveObjectClass><Id>2</Id><Name>Customer</Name></ActiveObjectClass>"
			+ "</ActiveObjectClasses>"
			+ "<JavaClasses><JavaClass><Id>3</Id><Name>Util</Name><Text><![CDATA[class Util {\n  int a = 1 < 2 ? 1 : 0;\n}\n]]></Text></JavaClass></JavaClasses>"
			+ "</Model></MireMexModel>\n";

	@Test
	void splitAndJoinedBackIsEqual(@TempDir Path dir) throws Exception {
		Path whole = dir.resolve("Shop.alp");
		Files.write(whole, MODEL.getBytes(StandardCharsets.UTF_8));
		Path extended = dir.resolve("Shop.alpx");

		ExternalAlpUtils.splitAlp(whole.toString(), extended.toString(), "\n");

		String modelFile = new String(Files.readAllBytes(extended), StandardCharsets.UTF_8);
		// Class bodies move out of the .alpx: neither the Customer class nor the Java text stays
		// in it.
		assertFalse(modelFile.contains("<Name>Customer</Name>"));
		assertFalse(modelFile.contains("class Util"));
		List<File> parts = new ArrayList<>();
		ExternalAlpUtils.listAllFiles(dir.resolve("_alp").toFile(), parts);
		// Each part is named after its class: .xml for agent classes and .java for Java classes.
		assertEquals(List.of("Customer.xml", "Main.xml", "Util.java"), parts.stream().map(File::getName).toList());

		Path merged = dir.resolve("Shop.alpx.tmp");
		ExternalAlpUtils.mergeAlp(extended.toString(), merged.toString(), "\n");
		assertEquals(MODEL, new String(Files.readAllBytes(merged), StandardCharsets.UTF_8));
	}

	@Test
	void splitAgainDropsPartsOfRemovedClasses(@TempDir Path dir) throws Exception {
		Path whole = dir.resolve("Shop.alp");
		Files.write(whole, MODEL.getBytes(StandardCharsets.UTF_8));
		String extended = dir.resolve("Shop.alpx").toString();
		ExternalAlpUtils.splitAlp(whole.toString(), extended, "\n");
		// Rewrites the source without the Customer class, then splits into the same .alpx again.
		Files.write(whole, MODEL.replace("<ActiveObjectClass><Id>2</Id><Name>Customer</Name></ActiveObjectClass>", "")
				.getBytes(StandardCharsets.UTF_8));

		ExternalAlpUtils.splitAlp(whole.toString(), extended, "\n");

		assertFalse(Files.exists(dir.resolve("_alp/Customer.xml")));
		assertTrue(Files.exists(dir.resolve("_alp/Main.xml")));
	}

	@Test
	void onlyAlpxIsTheExtendedFormat() {
		// The extension check ignores case, so .ALPX counts, while .alp is the plain model format.
		assertTrue(ExternalAlpUtils.isExtendedAlpFormat("dir/Shop.ALPX"));
		assertFalse(ExternalAlpUtils.isExtendedAlpFormat("dir/Shop.alp"));
		assertTrue(ExternalAlpUtils.isModelAlpFile("dir/Shop.alp"));
	}
}
