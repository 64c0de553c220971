package com.miremex.actions.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.serialization.LibraryDescriptorSerializer;
import com.miremex.ui.EditionConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * A custom library made in a model: its descriptor as the export writes it into the library jar,
 * read back as Open Library reads the jar's descriptor, with the ports its blocks show on their icon.
 */
class ExportLibraryTest {

	@Test
	void anExportedLibraryOpensAgainWithItsBlock() {
		Model model = new Model("Machines");
		model.setEngineVersion("6");
		model.setJavaPackageName("machines");
		ActiveObjectClass machine = new ActiveObjectClass("Machine");
		model.addModelElement(machine);
		// the port that shows on the icon of the block's embedded objects, and one that does not
		Port in = new Port();
		in.setName("in");
		in.setEmbeddedIcon(true);
		machine.addModelElement(in);
		Port service = new Port();
		service.setName("service");
		machine.addModelElement(service);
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
		// a descriptor that cannot be written, as on a full disk, fails the export
		assertThrows(IOException.class, () -> serializer.write(library, new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		}));

		Library opened = serializer.read(new ByteArrayInputStream(descriptor.toByteArray()), "/libraries/machines.jar");

		assertEquals("6", opened.getEngineVersion());
		assertEquals("machines", opened.getJavaPackageName());
		OMActiveObjectClass block = opened.getAocEntries().get(0).getActiveObjectClass();
		assertEquals("Machine", block.getName());
		assertEquals("in true, service false", block.getPorts().stream().map(p -> p.getName() + " " + p.isEmbeddedIcon())
				.collect(Collectors.joining(", ")));
	}
}
