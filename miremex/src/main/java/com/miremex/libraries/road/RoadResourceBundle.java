/*
 * Serves the road library's text through a static ResourceBundle loaded once by this class's
 * canonical name, and itself acts as a ListResourceBundle with one entry whose value EncodedString
 * produces.
 */
package com.miremex.libraries.road;

import com.miremex.engine.internal.EncodedString;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class RoadResourceBundle extends ListResourceBundle {

	private static final ResourceBundle resourceBundle;
    static {
		ResourceBundle b = null;
		// If loading throws, an error goes to System.err and a fallback bundle answers every key
		// with the key wrapped in angle brackets, so lookupString still returns text.
		try {
			b = ResourceBundle.getBundle(RoadResourceBundle.class.getCanonicalName());
		} catch (Exception e) {
			System.err.println(String.format("Error! Couldn't load resources of Road Traffic library: %s: %s", e.getClass().getName(), e.getMessage()));
			b = new ResourceBundle() {

				@Override
				public Enumeration<String> getKeys() {
					return null;
				}

				@Override
				protected Object handleGetObject(String key) {
					return "<" + key + ">";
				}

				public String toString() {
					return "NONEXISTENT_BUNDLE";
				}

			};
		}
		resourceBundle = b;
    }

	static String lookupString(String key) {
		return resourceBundle.getString(key);
	}

	static String formatString(String key, Object... values) {
		// The looked-up text is the String.format pattern; under the fallback the pattern is
		// "<key>", which has no specifiers, so the values are ignored.
		return String.format(lookupString(key), values);
	}

    
	/**
	 * The value is produced at class initialisation by EncodedString.toString() from the long
	 * array.
	 */
	private Object[][] contents = {
		{RoadLibraryMessages.Key.PLE_SIMULATION_TIME.getKey(),
				new EncodedString(
						new long[] { 3327178900817371981L, -2386598686233401735L, 1071386697471248210L, -5461035464603305633L,
				8095283857766484403L, 5042229881411192279L, 5008812520919265401L, 6225819953513081061L,
				362012171077131899L, 2682556542056644405L, 9118639682652463610L, 3134244400699382972L,
				-54196100431316767L, -7475987595738808066L, 6576126971186098028L, -2642653775616440389L,
			    7359989707355192497L, -1031218068109330502L }
					).toString()
				},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
