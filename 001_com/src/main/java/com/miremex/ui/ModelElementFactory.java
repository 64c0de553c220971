package com.miremex.ui;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the elements that the wizards, dialogs and actions add to a model: an element of an object model
 * interface (the class the object model creates for it) or of an element class, placed in its container but not
 * yet added to it; unique names; and new Java classes with their source.
 */
public final class ModelElementFactory {

	private static final Pattern TRAILING_NUMBER = Pattern.compile("(.*?)(\\d+)$"); //$NON-NLS-1$
	private static final String NL = "\n"; //$NON-NLS-1$

	private ModelElementFactory() {
	}

	public static <T extends OMAbstractModelElement> T create(Class<T> type) {
		return create(type, null);
	}

	/**
	 * The new element knows the container as its parent; the caller (or its command) adds it.
	 */
	public static <T extends OMAbstractModelElement> T create(Class<T> type, IContainer parent) {
		if (type.isInterface()) {
			return OM8.newAME(type, parent);
		}
		T element;
		try {
			element = type.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new IllegalArgumentException("Cannot create an element of " + type.getName(), e); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
		OM8.resetupWithContainer(element, parent);
		return element;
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
	 * A name for the element that no other element of its container has: its own name, or that name numbered.
	 */
	public static String generateUniqueName(OMAbstractModelElement element) {
		List<OMAbstractModelElement> others = new ArrayList<>();
		if (element.getParent() instanceof IContainer) {
			for (OMAbstractModelElement sibling : ((IContainer) element.getParent()).getChildren()) {
				if (sibling != element) {
					others.add(sibling);
				}
			}
		}
		return ModelUtilities.makeUniqueName(element.getName(), others);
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
