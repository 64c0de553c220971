/*
 * Writes a JSON schema for a class by reflection, with every helper appending to one shared
 * StringBuilder. serializeStructure lists public fields that are not enum constants, and
 * printField routes each one through printClass by category. Primitive int and double become
 * Number; arrays become Array, with a length and a recursively described component type;
 * everything else becomes a nested Struct. Number entries take values or a range from the first
 * @NumberExactValues or @NumberRange, and @FieldComment adds a comment. Output is compact unless
 * prettify() is called before serializing, which adds indentation and line separators.
 */
package com.miremex.rl.connector.bonsai;

import com.miremex.rl.connector.support.AnnotationException;
import com.miremex.rl.connector.support.Category;
import com.miremex.rl.connector.support.MultipleNumberAnnotationsException;
import com.miremex.rl.connector.support.WrongSchemaException;
import com.miremex.rl.data.types.ArrayType;
import com.miremex.rl.data.types.FieldComment;
import com.miremex.rl.data.types.NumberExactValues;
import com.miremex.rl.data.types.NumberRange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Generates JSON schema descriptions of classes
 */
public class Serializer {
	/**
	 * 128 spaces at 4 per level, so indentation stops growing beyond level 32.
	 */
	private static final char indents[] = new char[128];
	private static final int charsPerLevel = 4;
	/**
	 * Read on every print and deleteEOL call, so it must be set before a schema is built.
	 */
	boolean prettify = false;
	static {
		Arrays.fill(indents, " ".toCharArray()[0]);
	}
	private static final String eol;
	static {
		String t = "\n";
		try {
			// Falls back to "\n" only if reading the property throws.
			t = System.getProperty("line.separator");
		} catch (Throwable e) {
		}
		eol = t;
	};
	/**
	 * Replaced by each serialize or serializeClass call; all print helpers append to whichever
	 * builder the latest call created.
	 */
	StringBuilder builder;

	/**
	 * Constructor with default prettifying settings
	 */
	public Serializer() {
		;
	}

	/**
	 * Returns the serialized schema of the object's class
	 * @param state object whose class is described
	 * @return String representation of the schema
	 * @throws WrongSchemaException
	 */
	public String serialize(Object state) throws WrongSchemaException {
		builder = new StringBuilder();
		return serialize(state, 0);
	}
	private String serialize(Object state, int level) throws WrongSchemaException {
		serializeStructure(state.getClass(), null, level, true);
		return builder.toString();
	}
	
	public String serializeClass(Class<?> schema) throws WrongSchemaException {
		builder = new StringBuilder();
		serializeStructure(schema, null, 0, true);
		return builder.toString();
	}

	private void serializeStructure(Class<?> cls, Annotation[] annotations, int level, boolean addComment)
			throws WrongSchemaException {
		// getFields includes inherited public fields; enum constants are dropped so an enum type
		// lists only its other public fields.
		Field[] fields = Arrays.stream(cls.getFields()).filter(f -> !f.isEnumConstant()).toArray(Field[]::new);

		println("{");
		println(level + 1, "\"category\": \"Struct\",");
		print(level + 1, "\"fields\": [");
		// Each field is followed by a comma, and deleteLast removes the final one. Removing one
		// character is enough because no line separator follows the comma.
		for (int i = 0; i < fields.length; i++) {
			println();
			printField(fields[i], level + 2);
			print(",");				
		}
		if (fields.length > 0) deleteLast();
		println();
		println(level + 1, "]");
		// The comment goes inside the closing brace; printComment uses deleteEOL to step back
		// before the line break just printed.
		if (addComment) printComment(level + 1, annotations);
		println(level, "}");

	}

	private void deleteLast() {
		builder.delete(builder.length() - 1, builder.length());
	}

	private void printComment(int level, Annotation[] annotations) {
		if (annotations == null) return;

		for (Annotation annotation : annotations) {
			if (annotation instanceof FieldComment){
				deleteEOL();
				println(",");
				FieldComment fieldComment = (FieldComment) annotation;
				print(level, "\"comment\": \"");
				print(fieldComment.comment());
				println("\"");
			}
		}
	}

	/**
	 * Only primitive int and double count as numbers. Integer, long, float, boolean or String
	 * fields fall into Structure and are described by their own public fields.
	 */
	private Category getCategory(Class<?> cls) {
		if (cls == int.class || cls == double.class) {
			return Category.Number;
		}
		if (cls.isArray()) {
			return Category.Array;
		}
		return Category.Structure;
	}

	private void printField(Field field, int level) throws WrongSchemaException {
		println(level, "{");
		println(level + 1, "\"name\": \"", field.getName(), "\",");
		print(level + 1, "\"type\": ");

		Class<?> cls = field.getType();
		Annotation[] annotations = field.getAnnotations();
		try {
			// A second number annotation is only logged. serializeNumber prints its closing brace
			// in a finally block, so the JSON stays balanced, holding the first annotation's
			// content.
			printClass(cls, annotations, level, true);
		} catch (MultipleNumberAnnotationsException e) {
			logger.severe("Field " + field.getName() + ": " + e.getMessage());
		}
		print(level, "}");
	}

	private void printClass(Class<?> cls, Annotation[] annotations, int level, boolean addComment) throws WrongSchemaException {
		Category category = getCategory(cls);
		if (category == Category.Number)
			serializeNumber(cls, annotations, level + 1, addComment);
		else if (category == Category.Array)
			serializeArray(cls, annotations, level + 1, addComment);
		else
			serializeStructure(cls, annotations, level + 1, addComment);
	}

	private void serializeNumber(Class<?> cls, Annotation[] annotations, int level, boolean addComment)
			throws WrongSchemaException {

		println("{");
		println(level + 1, "\"category\": \"", getCategory(cls).toString(), "\"");
		try {
			printNumberAnnotation(level + 1, annotations);
		} finally {
			if (addComment) printComment(level + 1, annotations);
			println(level, "}");
		}
	}

	/**
	 * Example: values {1, 2} with no names gives "values": [1.0, 2.0], where the trailing ", "
	 * after the last value is cut by deleting two characters.
	 */
	private void printNumberAnnotation(int level, Annotation[] annotations) throws WrongSchemaException {
		/**
		 * has been printed down already
		 */
		boolean hasBeen = false;
		for (Annotation annotation : annotations) {
			if (annotation instanceof NumberExactValues) {
				if (hasBeen)
					throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored.");
				hasBeen = true;
				// Turns the end of the previous line into a comma. In compact mode deleteEOL
				// removes nothing and the comma is simply appended.
				deleteEOL();
				println(",");
				NumberExactValues ann = (NumberExactValues) annotation;
				double[] values = ann.values();
				String[] names = ann.names();
				if (names.length == 0) {
					print(level, "\"values\": [");
					for (double d : values) {
						print(String.valueOf(d) + ", ");
					}
					if (values.length > 0) builder.delete(builder.length() - 2, builder.length());
					println("]");
				} else {
					// Names must pair one-to-one with values, otherwise an AnnotationException is
					// thrown.
					if (names.length != values.length) {
						throw new AnnotationException("@NumberExactValues annotation error: Number of values is not equal to number of names.");
					}
					print(level, "\"namedValues\": [");
					for (int i = 0; i < values.length; i++) {
						println();
						println(level + 1, "{");
						println(level + 2, "\"name\": \"", names[i], "\",");
						println(level + 2, "\"value\": ", String.valueOf(values[i]));
						print(level + 1, "},");
					}
					if (values.length > 0) deleteLast();
					println();
					println(level, "]");
				}
			} else if (annotation instanceof NumberRange) {
				if (hasBeen)
					throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored.");
				hasBeen = true;
				deleteEOL();
				println(",");
				NumberRange ann = (NumberRange) annotation;
				println(level, "\"start\": ", String.valueOf(ann.start()) + ",");
				println(level, "\"end\": ", String.valueOf(ann.end()));
				// A step of 0 means no "step" key is written.
				if (ann.step() != 0) {
					deleteEOL();
					println(",");
					println(level, "\"step\": ", String.valueOf(ann.step()));
				}
			}
		}
	}

	/**
	 * Assumes the builder currently ends with the line separator; it removes nothing when not
	 * prettifying.
	 */
	private void deleteEOL() {
		if (prettify) builder.delete(builder.length() - eol.length(), builder.length());
	}

	private void serializeArray(Class<?> cls, Annotation[] annotations, int level, boolean addComment) throws WrongSchemaException {
		// Without @ArrayType the length is 1, and it is written as a quoted string. For example,
		// @ArrayType(length=3) on an int[] field gives "length": "3" and a Number element type.
		int length = 1;
		for (Annotation annotation : annotations) {
			if (annotation instanceof ArrayType) {
				length = ((ArrayType) annotation).length();
				break;
			}
		}

		println("{");
		println(level + 1, "\"category\": \"", getCategory(cls).toString(), "\",");
		println(level + 1, "\"length\": \"", length + "\",");
		print(level + 1, "\"type\": ");
		try {
			// The field's annotations are passed to the component, so number annotations on an
			// array field describe its elements. addComment false keeps the comment on the array
			// entry only.
			printClass(cls.getComponentType(), annotations, level, false);
		} finally {
			if (addComment) printComment(level + 1, annotations);
			println(level, "}");
		}
	}

	private String indent(int level) {
		// Clamped to the 128-character table; level 5, for example, gives 20 spaces.
		return new String(indents, 0, indents.length < level * charsPerLevel ? indents.length : level * charsPerLevel);
	}

	private void print(String... text) {
		print(0, text);
	}

	private void print(int level, String... text) {
		if (prettify) builder.append(indent(level));
		for (String element : text) builder.append(element);
	}

	private void println(String... text) {
		println(0, text);
	}

	private void println(int level, String... text) {
		print(level, text);
		if (prettify) builder.append(eol);
	}

	/**
	 * Call this method to set prettify if only Serializer object is used.
	 * Does not affect previously created JSONs
	 * @return Calling object
	 */
	public Serializer prettify() {
		this.prettify = true;
		return this;
	}

	private static Logger logger = Logger.getLogger(SimulatorSession.class.getName());
}
