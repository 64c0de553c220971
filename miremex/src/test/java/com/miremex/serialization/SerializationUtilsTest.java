/*
 * Tests of the library parsers in SerializationUtils: each one turns a small XML string into a
 * JDOM element, passes it to a parser and checks which entries the parser keeps, drops or turns
 * into null.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.library.LibraryPolicy;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class SerializationUtilsTest {

	/**
	 * Parses the whole string as a document and returns its root, the element the parsers expect.
	 */
	private static Element parse(String xml) throws Exception {
		return new SAXBuilder().build(new StringReader(xml)).getRootElement();
	}

	@Test
	void libraryPolicyKeepsValidRestrictionsAndEdition() throws Exception {
		// Of four restrictions, the one with a blank regex and the one whose MaxCount "many" is
		// not a number are dropped, which leaves Source.* with 3 and Queue with 7.
		LibraryPolicy policy = SerializationUtils.parseLibraryPolicyElement(parse("<Policy Edition=\"PLE\">"
				+ "<Restriction><Regex>Source.*</Regex><MaxCount>3</MaxCount></Restriction>"
				+ "<Restriction><Regex> </Regex><MaxCount>1</MaxCount></Restriction>"
				+ "<Restriction><Regex>Sink</Regex><MaxCount>many</MaxCount></Restriction>"
				+ "<Restriction><Regex>Queue</Regex><MaxCount>7</MaxCount></Restriction></Policy>"));

		assertEquals("PLE", policy.getProductEdition());
		assertEquals(2, policy.getRestrictions().size());
		assertEquals("Source.*", policy.getRestrictions().get(0).getRegex());
		assertEquals(3, policy.getRestrictions().get(0).getMaxCount());
		assertEquals("Queue", policy.getRestrictions().get(1).getRegex());
	}

	@Test
	void libraryPolicyWithoutUsableRestrictionIsNull() throws Exception {
		// A restriction without MaxCount is dropped, and a policy left with no restriction is null
		// even though it names an edition.
		assertNull(SerializationUtils.parseLibraryPolicyElement(parse(
				"<Policy Edition=\"PLE\"><Restriction><Regex>A</Regex></Restriction></Policy>")));
		// A null element throws instead of returning null, unlike the palette parser.
		assertThrows(IllegalArgumentException.class, () -> SerializationUtils.parseLibraryPolicyElement(null));
	}

	@Test
	@SuppressWarnings("unchecked")
	void paletteDescriptorGroupsLibraryBlocksByCategory() throws Exception {
		Library library = new Library("lib");
		ActiveObjectClass queue = new ActiveObjectClass();
		queue.setName("Queue");
		// The parser finds this entry by the name of its agent type, Queue.
		AOCEntry entry = new AOCEntry(queue);
		library.getAocEntries().add(entry);

		// Blocks lists Queue, which resolves to the entry, Unknown, which has no entry, Hold as a
		// library element, and two class names, of which only java.lang.String loads.
		LibraryPaletteDescriptor<Object> descriptor = SerializationUtils.parseLibraryPaletteDescriptor(library, parse(
				"<Palette><Category><Id>Empty</Id></Category>"
				+ "<Category><Id>Blocks</Id><ActiveObjectClass>Queue</ActiveObjectClass>"
				+ "<ActiveObjectClass>Unknown</ActiveObjectClass><LibraryElement>Hold</LibraryElement>"
				+ "<Element>java.lang.String</Element><Element>no.such.Clazz</Element></Category>"
				+ "<ExtraElements><AfterBlock><Name>Queue</Name><Element>java.lang.Integer</Element></AfterBlock>"
				+ "</ExtraElements></Palette>"));

		Map<String, List<Object>> categories = descriptor.getCategories();
		// Categories keep document order and keep Empty even though it has no members.
		assertEquals(List.of("Empty", "Blocks"), List.copyOf(categories.keySet()));
		assertEquals(List.of(), categories.get("Empty"));
		// The unknown agent type and the class that does not load are left out, so 3 of the 5
		// entries remain.
		assertEquals(3, categories.get("Blocks").size());
		assertSame(entry, categories.get("Blocks").get(0));
		assertEquals("Hold", categories.get("Blocks").get(1));
		assertEquals(String.class, categories.get("Blocks").get(2));
		// Extra elements are keyed by the block they follow, and their class names are loaded as
		// classes.
		assertEquals(List.of(Integer.class), descriptor.getExtraElements().get("Queue"));
		assertNull(SerializationUtils.parseLibraryPaletteDescriptor(library, null));
	}
}
