/*
 * Checks the shared preference store: repeated calls return the same instance, a default is read
 * while no value is set, each value change sends one event with its old and new value, a key can
 * be reset to its default, and a key never set reads as false, empty or 0.
 */
package com.miremex.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.junit.jupiter.api.Test;

class MireMexPreferencesTest {

	@Test
	void keepsAValueFallsBackToTheDefaultAndTellsTheListeners() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		assertSame(store, MireMexPreferences.getPreferenceStore());
		// as MireMexWorkbenchWindowAdvisor.initializeMireMexPreferences sets it
		store.setDefault("MireMex.CodeFormatLineWidth", 60);
		// No value is set yet, so the default 60 is read.
		assertEquals(60, store.getInt("MireMex.CodeFormatLineWidth"));

		List<PropertyChangeEvent> events = new ArrayList<>();
		IPropertyChangeListener listener = events::add;
		// The store is shared, so the listener is removed in finally and cannot hear later tests.
		store.addPropertyChangeListener(listener);
		try {
			store.setValue("MireMex.CodeFormatLineWidth", 100);
			assertEquals(100, store.getInt("MireMex.CodeFormatLineWidth"));
			assertEquals(1, events.size());
			assertEquals("MireMex.CodeFormatLineWidth", events.get(0).getProperty());
			// The old value is the default 60, since the key had no value of its own before.
			assertEquals(60, events.get(0).getOldValue());
			assertEquals(100, events.get(0).getNewValue());

			// Resetting sends a second event, which the count of 2 checked at the end includes.
			store.setToDefault("MireMex.CodeFormatLineWidth");
			assertEquals(60, store.getInt("MireMex.CodeFormatLineWidth"));
			assertTrue(store.isDefault("MireMex.CodeFormatLineWidth"));
		} finally {
			store.removePropertyChangeListener(listener);
		}
		store.setValue("MireMex.CodeFormatLineWidth", 70);
		assertEquals(2, events.size(), "a removed listener hears nothing");
	}

	@Test
	void aKeyWithNoValueAndNoDefaultReadsAsEmpty() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		assertFalse(store.getBoolean("MireMex.NeverSet"));
		assertEquals("", store.getString("MireMex.NeverSet"));
		assertEquals(0, store.getInt("MireMex.NeverSet"));
		// without the platform the values stay in memory and saving writes nothing
		MireMexPreferences.save();
	}
}
