package com.miremex.ui;

import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMJavaClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the new-model and new-Java-class wizards create beside the elements of {@link ElementCreator}: the next
 * candidate of a name, and new Java classes with their source.
 */
public final class ModelElementFactory {

	private static final Pattern TRAILING_NUMBER = Pattern.compile("(.*?)(\\d+)$"); //$NON-NLS-1$
	private static final String NL = "\n"; //$NON-NLS-1$

	private ModelElementFactory() {
	}

	/**
	 * The name after the given one: its trailing number plus one, or 1 appended ("Model" gives "Model1", "Model1"
	 * gives "Model2").
	 */
	public static String createUniqueName(String name) {
		Matcher matcher = TRAILING_NUMBER.matcher(name);
		if (matcher.matches()) {
			return matcher.group(1) + (Long.parseLong(matcher.group(2)) + 1);
		}
		return name + 1;
	}

	/**
	 * A new Java class with its source: the class extends the given class (a qualified name, none when empty)
	 * and may implement Serializable; it declares the fields, and optionally a constructor taking every field and
	 * a toString naming them.
	 */
	public static OMJavaClass createJavaClass(String name, String superClass, boolean serializable,
			Collection<FieldDefinition> fields, boolean constructor, boolean toString) {
		StringBuilder text = new StringBuilder();
		text.append("public class ").append(name); //$NON-NLS-1$
		if (superClass != null && !superClass.isEmpty()) {
			text.append(" extends ").append(superClass); //$NON-NLS-1$
		}
		if (serializable) {
			text.append(" implements java.io.Serializable"); //$NON-NLS-1$
		}
		text.append(" {").append(NL).append(NL); //$NON-NLS-1$
		for (FieldDefinition field : fields) {
			text.append('\t').append(field.modifier == null || field.modifier.isEmpty() ? "" : field.modifier + " ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(field.type).append(' ').append(field.name);
			if (field.value != null && !field.value.isEmpty()) {
				text.append(" = ").append(field.value); //$NON-NLS-1$
			}
			text.append(';').append(NL);
		}
		if (constructor) {
			text.append(NL).append("\tpublic ").append(name).append("() {").append(NL).append("\t}").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!fields.isEmpty()) {
				List<String> parameters = new ArrayList<>();
				for (FieldDefinition field : fields) {
					parameters.add(field.type + " " + field.name); //$NON-NLS-1$
				}
				text.append(NL).append("\tpublic ").append(name).append('(').append(String.join(", ", parameters)).append(") {").append(NL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				for (FieldDefinition field : fields) {
					text.append("\t\tthis.").append(field.name).append(" = ").append(field.name).append(';').append(NL); //$NON-NLS-1$ //$NON-NLS-2$
				}
				text.append("\t}").append(NL); //$NON-NLS-1$
			}
		}
		if (toString) {
			List<String> parts = new ArrayList<>();
			for (FieldDefinition field : fields) {
				parts.add("\"" + field.name + " = \" + " + field.name); //$NON-NLS-1$ //$NON-NLS-2$
			}
			text.append(NL).append("\t@Override").append(NL).append("\tpublic String toString() {").append(NL) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\t\treturn ").append(parts.isEmpty() ? "super.toString()" : String.join(" + \" \" +" + NL + "\t\t\t", parts)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					.append(';').append(NL).append("\t}").append(NL); //$NON-NLS-1$
		}
		if (serializable) {
			text.append(NL).append("\tprivate static final long serialVersionUID = 1L;").append(NL); //$NON-NLS-1$
		}
		text.append('}').append(NL);
		JavaClass javaClass = new JavaClass(name);
		javaClass.setText(text.toString());
		return javaClass;
	}
}
