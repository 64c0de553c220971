/*
 * Static helpers for wrapping text in CDATA sections, recognising HyperArray creation expressions
 * and reading build-related flags from model elements. toCDATA and appendReplaced share a
 * per-thread buffer. The flag helpers override stored modifiers wherever ModelUtilities classifies
 * an element as an action.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	public static final String NL;
	private static final String CDATA_START, CDATA_END, CDATA_ESCAPED_END;
	private static final Pattern CDATA_END_PATTERN;
	private static final ThreadLocal<StringBuffer> BUFFER_LOCAL;
	private static final String NUMBER_REGEX, IDENTIFIER_REGEX,
			NUMBER_SET_REGEX, IDENTIFIER_LIST_REGEX, HYPER_ARRAY_REGEX;
	static {
		// Platform line separator, read once from the line.separator property.
		NL = System.getProperty("line.separator");

		CDATA_START = "<![CDATA[";
		CDATA_END = "]]>";
		CDATA_END_PATTERN = Pattern.compile(Pattern.quote(CDATA_END));
		// The escape closes the section after "]]" and opens a new one before ">", so the literal
		// sequence survives split across two sections.
		CDATA_ESCAPED_END = "]]]]><![CDATA[>";

		// Each thread reuses one StringBuffer for toCDATA, so calls on different threads never
		// share text; createBuffer only supplies the initial value.
		BUFFER_LOCAL = new ThreadLocal<StringBuffer>() {
			protected StringBuffer createBuffer() {
				return new StringBuffer();
			}

			@Override
			protected StringBuffer initialValue() {
				return createBuffer();
			}
		};

		// NUMBER_REGEX accepts unsigned digits with an optional fraction, such as 0.01 or 3., but
		// not -1 or .5. Identifiers must start with an uppercase letter or an underscore.
		NUMBER_REGEX = "\\s*" + "\\d+\\.?\\d*" + "\\s*";
		IDENTIFIER_REGEX = "\\s*" + "[A-Z_]+([a-zA-Z0-9_])*" + "\\s*";
		NUMBER_SET_REGEX = "\\{" + "\\s*" + "\\d+\\.?\\d*" + "\\s*" + "(," + "\\s*"
				+ "\\d+\\.?\\d*" + "\\s*" + ")*" + "\\}";
		IDENTIFIER_LIST_REGEX = "\\s*" + "[A-Z_]+([a-zA-Z0-9_])*" + "\\s*" + "("
				+ "," + "\\s*" + "[A-Z_]+([a-zA-Z0-9_])*" + "\\s*" + ")*";
		// Matched against the whole string, this accepts text like new HyperArray( new double[] {
		// 0.01, 0.008 }, Region ): a double array literal of one or more numbers, then a comma and
		// one or more identifiers.
		HYPER_ARRAY_REGEX = "\\s*" + "new" + "\\s+" + "HyperArray" + "\\s*" + "\\(" + "\\s*"
				+ "new" + "\\s+" + "double" + "\\s*" + "\\[\\]" + "\\s*" + "\\{"
				+ NUMBER_REGEX + "(" + "," + NUMBER_REGEX + ")*" + "\\}" + "\\s*"
				+ "," + IDENTIFIER_LIST_REGEX + "\\)";
	}

	/**
	 * Wraps the text form of data in CDATA, with null becoming the text null; for a]]>b the result
	 * is <![CDATA[a]]]]><![CDATA[>b]]>. The buffer is reset first and toString copies it, so later
	 * calls on the same thread never change a returned string.
	 */
	public static String toCDATA(Object data) {
		StringBuffer buffer = BUFFER_LOCAL.get();
		buffer.replace(0, buffer.length(), CDATA_START);
		String source = String.valueOf(data);
		appendReplaced(source, CDATA_END_PATTERN, CDATA_ESCAPED_END, buffer);
		buffer.append(CDATA_END);
		return buffer.toString();
	}

	/**
	 * appendReplacement treats $ and backslash in the replacement specially, so the replacement
	 * must be free of them, as CDATA_ESCAPED_END is.
	 */
	private static void appendReplaced(String source, Pattern pattern,
			String replacement, StringBuffer buffer) {

		Matcher matcher = pattern.matcher(source);
		matcher.reset();
		if (matcher.find()) { // Replace "]]>" in the data to prevent breaking
								// CDATA section.
			do {
				matcher.appendReplacement(buffer, replacement);
			} while (matcher.find());
			matcher.appendTail(buffer);
		} else {
			buffer.append(source);
		}
	}

	public static boolean isHyperArrayInstanceCreation(String s) {
		return s.matches(HYPER_ARRAY_REGEX);
	}

	public static void main(String[] args) {
		String s = "new HyperArray( new double[] { 0.01, 0.008 }, Region )";
		System.out.println("Utils.main() " + isHyperArrayInstanceCreation(s));
	}

	/**
	 * True only when the element exists, is not excluded from the build, and has at least one
	 * public DynamicVariable that is itself not excluded. Every variable must be a Variable, or
	 * the cast throws ClassCastException.
	 */
	public static boolean isAOCIntefaceSD(AbstractContainerElement object) {
		boolean val = false;
		if (object == null || object.isExcludeFromBuild())
			return val;
		loop: for (OMVariable omVariable : object.getVariables()) {
			Variable var = (Variable) omVariable;
			if (var instanceof DynamicVariable) {
				if (var.isPublicFlag() && !var.isExcludeFromBuild()) {
					val = true;
					break loop;
				}
			}
		}
		return val;
	}

	public static boolean getReplicatedFlagFixed(EmbeddedObject object) {
		return ModelUtilities.isReplicated(object);
	}

	/**
	 * ACTION replaces the stored modificator whenever ModelUtilities treats the parameter as an
	 * action.
	 */
	public static ModificatorEnum getModificatorFixed(Parameter object) {
		if (ModelUtilities.isAction(object)) {
			return ModificatorEnum.ACTION;
		} else {
			return object.getModificator();
		}
	}

	/**
	 * VOID replaces the stored return modifier when the chart is action-only, and the Function
	 * overload below applies the same rule.
	 */
	public static ReturnModificatorEnum getModificatorFixed(ActionChart object) {
		if (ModelUtilities.isActionOnly(object)) {
			return ReturnModificatorEnum.VOID;
		} else {
			return object.getReturnModificator();
		}
	}

	public static ReturnModificatorEnum getModificatorFixed(Function object) {
		if (ModelUtilities.isActionOnly(object)) {
			return ReturnModificatorEnum.VOID;
		} else {
			return object.getReturnModificator();
		}
	}

	/**
	 * Returns a new list, in iteration order, of the entries to build. A null collection gives
	 * null, and entries that are excluded themselves, lack a class, or have an excluded class are
	 * dropped.
	 */
	public static List<AOCEntry> dropIgnoredAOCEntries(Collection<AOCEntry> entries) {
		if (entries == null)
			return null;
		List<AOCEntry> filtered = new ArrayList<>(entries.size());
		for (AOCEntry entry : entries) {
			if (!entry.isExcludeFromBuild() && entry.getActiveObjectClass() != null
					&& !entry.getActiveObjectClass().isExcludeFromBuild())
				filtered.add(entry);
		}
		return filtered;
	}
}
