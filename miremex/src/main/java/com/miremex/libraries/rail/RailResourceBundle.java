/*
 * Supplies the rail library's message texts. A static initializer loads the bundle named after
 * this class, and the class itself, being a ListResourceBundle, is one possible match. If loading
 * throws, an error is printed and a fallback bundle is used that echoes each key in angle
 * brackets. getMessage and formatMessage read every lookup through that one static bundle, while
 * getContents supplies the key and pattern pairs.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.internal.LongArrayStringDecoder;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/*******************************************************************************************************************************************
 * Rail resource bundle
 ******************************************************************************************************************************************/
public class RailResourceBundle extends ListResourceBundle {
	private static final ResourceBundle bundle;
	static {
		ResourceBundle b;
		try {
			// The lookup uses this class's canonical name as the bundle base name with the default
			// locale.
			b = ResourceBundle.getBundle(RailResourceBundle.class.getCanonicalName());
		} catch (Exception e) {
			System.err.println(String.format("Error! Couldn't load resources of Rail library: %s: %s", e.getClass().getName(), e.getMessage()));
			// With the fallback, key K yields "<K>", so formatMessage returns that placeholder
			// even when arguments are given, since it contains no format specifiers.
			b = new ResourceBundle() {
				protected Object handleGetObject(String key) {
					return "<" + key + ">";
				}
				// stuff for compile
				public Enumeration<String> getKeys() { return null; }
				public String toString() {
					return "NONEXISTENT_BUNDLE";
				}
			};
		}
		bundle = b;
	}

	static String getMessage(String key) {
		return bundle.getString(key);
	}
	
	/**
	 * Applies String.format to the stored pattern. For example, the null-argument key with
	 * "reserve" gives "Function reserve doesn't accept null arguments".
	 */
	static String formatMessage(String key, Object... args) {
		return String.format(getMessage(key), args);
	}

	/**
	 * Keys come from MessageKeys.MessageKey. Values are format patterns for formatMessage.
	 */
	private Object[][] contents = {
			{ MessageKeys.MessageKey.METHOD_CANNOT_ACCEPT_NULL_ARGUMENT.getKey(), 				"Function %s doesn't accept null arguments"},
			{ MessageKeys.MessageKey.CANNOT_RESERVE_TRACK_ALREADY_RESERVED.getKey(), 			"Cannot reserve track %s. Track is already reserved for train(s) %s, call cancelReservation() first"},
			{ MessageKeys.MessageKey.TRAIN_AND_TRAIN_ARE_TRYING_TO_OCCUPY_THE_SWITCH_SIMULTANEOUSLY.getKey(), "Train %s and train %s are trying to occupy the switch %s simultaneously" },
			{ MessageKeys.MessageKey.PLE_BLOCK_COUNT.getKey(), 									"Rail Library in MireMex Personal Learning Edition doesn't allow creation of more than %d instances of %s block"},
			{ MessageKeys.MessageKey.PLE_UNSUPPORTED_BLOCKS.getKey(), 							"Rail Library in MireMex Personal Learning Edition doesn't support %s blocks"},
			{ MessageKeys.MessageKey.PLE_BLOCK_TOTAL_COUNT.getKey(), 							"Rail Library in MireMex Personal Learning Edition allows using up to 60 library blocks only"},
			{ MessageKeys.MessageKey.PLE_SIMULATION_TIME.getKey(), 								new LongArrayStringDecoder(new long[]{ -8168998643255764936L, 7631449420606599030L, -1639373997394334585L, -1594237532629863187L, -5774987872872091163L, -7910462538923965077L, -2274404279297007571L, 7361599441766926836L, 5495748656099410734L, -528419120971136814L, 5874207272338657604L, -6627069809153210411L, -7895798132524018245L, 1922067638911521284L, 1240742133622588333L, -700522825365260214L, 1926618427812060446L }).toString()},
			{ MessageKeys.MessageKey.NOT_AVAILABLE.getKey(), 									"Rail Library is not available in this edition. Please try using MireMex Professional or University Researcher depending on your license." },
	};

	/**
	 * Returns the same array on every call, so any change to its elements is seen by all later
	 * lookups.
	 */
	protected Object[][] getContents() {
		return contents;
	}
}
