package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.serialization.LibraryDescriptorSerializer;
import com.miremex.ui.EditionConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A custom library made in a model: its descriptor as the export writes it into the library jar,
 * read back as Open Library reads the jar's descriptor.
 */
class ExportLibraryTest {

	@Test
	void anExportedLibraryOpensAgainWithItsBlock() {
		Model model = new Model("Machines");
		model.setEngineVersion("6");
		model.setJavaPackageName("machines");
		ActiveObjectClass machine = new ActiveObjectClass("Machine");
		model.addModelElement(machine);
		Library library = new Library();
		library.setName("Machines");
		model.addModelElement(library);
		library.setAocEntries(new ArrayList<>(List.<OMAOCEntry>of(new AOCEntry(machine))));
		// behind the licence check, which sets the licensed edition
		EditionConfig edition = EditionConfig.current();
		EditionConfig.apply(EditionConfig.PROFESSIONAL);
		LibraryDescriptorSerializer serializer;
		try {
			serializer = SerializerFactory.createLibraryDescriptorSerializer();
		} finally {
			EditionConfig.apply(edition);
		}
		ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
		serializer.write(library, descriptor);

		Library opened = serializer.read(new ByteArrayInputStream(descriptor.toByteArray()), "/libraries/machines.jar");

		assertEquals("6", opened.getEngineVersion());
		assertEquals("machines", opened.getJavaPackageName());
		assertEquals("Machine", opened.getAocEntries().get(0).getActiveObjectClass().getName());
	}
}
