package com.miremex.engine.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A cursor goes on with the element after the one it returned, however the elements before it
 * are removed.
 */
class CursorArrayListTest {

	@Test
	void aCursorKeepsItsPlaceWhenElementsBeforeItAreRemovedByObject() {
		CursorArrayList<String> list = new CursorArrayList<>();
		list.addAll(List.of("a", "b", "c", "d", "e", "f"));
		AgentCursor<String> cursor = list.cursor();
		cursor.next();
		cursor.next();
		cursor.next();
		list.remove("a");
		assertEquals("d", cursor.next());
		list.removeIf(s -> s.equals("b"));
		assertEquals("e", cursor.next());
		list.removeAll(List.of("c"));
		assertEquals("f", cursor.next());
		list.clear();
		list.add("g");
		assertEquals("g", cursor.next());
		cursor.close();
	}
}
