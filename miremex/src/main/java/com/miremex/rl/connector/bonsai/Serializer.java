/*
 * Builds a JSON schema for a class by walking its public fields through reflection. writeStruct
 * lists the fields, writeField names each one, and writeType dispatches by category to
 * writeNumber, writeArray or back to writeStruct, so nested classes and arrays recurse. Every
 * writer appends to the shared StringBuilder out, which serialize and serializeClass reset, so one
 * instance must not build two schemas at once. Number constraints and comments come from field
 * annotations. Trailing commas and line separators are removed after they are written, so each
 * removal depends on the exact characters appended just before it.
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
 * Creates rich JSON schemas defining format of data in send/receive operations in connection with brains
 * <p/>
 *
 * Use:
 * String configJson = new Serializer().serializeClass(Configuration.class);
 *
 *
 */
public class Serializer {
    /**
     * Indentation is cut from this fixed buffer, so it caps at 128 spaces, which is nesting level
     * 32 at four spaces per level.
     */
    private static final char[] spaces = new char[128];
    private static final int INDENT_SIZE = 4;

    static {
        Arrays.fill(spaces, " ".toCharArray()[0]);
    }

    /**
     * Controls whether JSON is generated in pretty-print mode
     */
    boolean prettyPrint = false;

    /**
     * Falls back to a newline character if the property cannot be read; deleteLineSeparator
     * removes exactly this many characters.
     */
    private static final String newLine;

    static {
        String sep;
        try {
            sep = System.getProperty("line.separator");
        } catch (Throwable t) {
            sep = "\n";
        }
        newLine = sep;
    }


    /**
     * Returns this so it can be chained before serialize or serializeClass.
     */
    public Serializer prettify() {
        this.prettyPrint = true;
        return this;
    }

    StringBuilder out;

    /**
     * Only the runtime class of object is described; its field values are not written.
     */
    public String serialize(Object object) throws WrongSchemaException {
        out = new StringBuilder();
        return serializeObject(object, 0);
    }

    private String serializeObject(Object o, int level) throws WrongSchemaException {
        writeStruct(o.getClass(), null, level, true);

        return out.toString();
    }

    public String serializeClass(Class<?> clazz) throws WrongSchemaException {
        out = new StringBuilder();
        writeStruct(clazz, null, 0, true);

        return out.toString();
    }

    private void writeStruct(Class<?> clazz, Annotation[] annotations, int level, boolean writeComments) throws WrongSchemaException {

        // Enum constants are excluded because getFields returns them as public static fields;
        // other public static fields are still listed.
        Field[] fields = Arrays.stream(clazz.getFields()).filter(f -> !f.isEnumConstant()).toArray(Field[]::new);

        writeLine("{");
        writeLine(1 + level, "\"category\": \"Struct\",");
        write(level + 1, "\"fields\": [");
        // Each field is followed by a comma, and the last comma is deleted afterwards; with zero
        // fields the list stays empty.
        for (int i = 0; i < fields.length; i++) {
            writeLine();
            writeField(fields[i], level + 2);
            write(",");
        }

        if (fields.length > 0)
            deleteLastChar();

        writeLine();
        writeLine(1 + level, "]");

        // At the top level annotations is null, so no comment is written for the root struct.
        if (writeComments)
            writeComments(1 + level, annotations);


        writeLine(level, "}");
    }

    private void deleteLastChar() {
        out.delete(out.length() - 1, out.length());
    }


    /**
     * Each FieldComment ends the previous line with a comma before adding a comment member; in
     * pretty mode the separator is removed first so the comma joins that line.
     */
    private void writeComments(int level, Annotation[] annotations) {
        if (annotations == null) return;

        for (Annotation a : annotations)
            if (a instanceof FieldComment) {
                deleteLineSeparator();
                writeLine(",");
                FieldComment comment = (FieldComment) a;
                write(level, "\"comment\": \"");
                write(comment.value());
                writeLine("\"");

            }

    }

    /**
     * Only int and double count as numbers; every other non-array type is treated as a structure
     * and its public fields are listed.
     */
    private Category categoryOf(Class<?> clazz) {

        if (clazz == int.class || clazz == double.class)
            return Category.Number;
        else if (clazz.isArray())
            return Category.Array;
        else
            return Category.Structure;
    }

    private void writeField(Field r, int level) throws WrongSchemaException {

        writeLine(level, "{");
        writeLine(level + 1, "\"name\": \"", r.getName(), "\",");
        write(level + 1, "\"type\": ");

        Class<?> fType = r.getType();
        Annotation[] annotations = r.getAnnotations();

        try {
            // A second number annotation is logged and not rethrown; the first annotation's output
            // stays, and writeNumber's finally block still closes the object. Other exceptions
            // propagate.
            writeType(fType, annotations, level, true);
        } catch (MultipleNumberAnnotationsException e) {
            logger.severe("Field "+r.getName()+": "+e.getMessage());
        }
        write(level, "}");

    }

    private void writeType(Class<?> fType, Annotation[] annotations, int level, boolean comments) throws WrongSchemaException {

        Category category = categoryOf(fType);

        // Each branch receives a level one deeper than the field's own.
        if (category == Category.Number)
            writeNumber(fType, annotations, level + 1, comments);
        else if (category == Category.Array)
            writeArray(fType, annotations, level + 1, comments);
        else
            writeStruct(fType, annotations, level + 1, comments);
    }

    private void writeNumber(Class<?> fType, Annotation[] annotations, int level, boolean writeComments) throws WrongSchemaException {

        writeLine("{");
        writeLine(1 + level, new String[]{"\"category\": \"" + categoryOf(fType) + "\""});

        try {
            writeLine(1 + level, annotations);
        } finally {
            if (writeComments)
                writeComments(1 + level, annotations);
            writeLine(level, "}");
        }
    }

    /**
     * Writes the constraint of the first NumberExactValues or NumberRange annotation; another of
     * either kind throws after the first has been written. When names are given, their count must
     * equal the count of values. Example: values {1, 2} without names gives "values": [1.0, 2.0],
     * because the trailing comma and space are cut.
     */
    private void writeLine(int i, Annotation[] annotations) throws WrongSchemaException {
        boolean once = false;
        for (Annotation a : annotations) {
            if (a instanceof NumberExactValues) {
                if (once)
                    throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored.");
                once = true;
                deleteLineSeparator();
                writeLine(",");

                double[] numbers = ((NumberExactValues) a).value();
                String[] names = ((NumberExactValues) a).names();

                if (names.length == 0) {
                    write(i, "\"values\": [");

                    for (double n : numbers)
                        write(n + ", ");

                    if (numbers.length > 0)
                        out.delete(out.length() - 2, out.length());

                    writeLine("]");
                }
                else {
                    if (names.length != numbers.length) {
                        throw new AnnotationException("@NumberExactValues annotation error: "
                                + "Number of values is not equal to number of names.");
                    }
                    write(i, "\"namedValues\": [");

                    for (int n = 0; n < numbers.length; n++) {
                       writeLine();
                       writeLine(i + 1, "{");
                       writeLine(i + 2, "\"name\": \"" + names[n] + "\",");
                       writeLine(i + 2, "\"value\": " + numbers[n]);
                       write(i + 1, "},");
                    }

                    if (numbers.length > 0)
                        deleteLastChar();
                    
                    writeLine();
                    writeLine(i, "]");
                }

            }
            else if (a instanceof NumberRange) {
                if (once)
                    throw new MultipleNumberAnnotationsException("Multiple @Number... annotations. All except the first one are ignored.");
                once = true;
                deleteLineSeparator();
                writeLine(",");

                NumberRange rangeVal = (NumberRange) a;
                writeLine(i, "\"start\": " + rangeVal.start() + ",");
                writeLine(i, "\"end\": " + rangeVal.end());
                // A step of 0.0 means no step, and the member is left out.
                if (rangeVal.step() != 0.0) {
                    deleteLineSeparator();
                    writeLine(",");
                    writeLine(i, "\"step\": " + rangeVal.step());
                }
            }
        }
        return;
    }

    private void deleteLineSeparator() {
        if (prettyPrint)
            out.delete(out.length() - newLine.length(),
                    out.length());
    }

    private void writeArray(Class<?> fType, Annotation[] annotations, int level, boolean writeComments) throws WrongSchemaException {
        // Without @ArrayType the length defaults to 1; it is written as a JSON string, not a
        // number.
        int length = 1;
        for (Annotation a : annotations)
            if (a instanceof ArrayType) {
                length = ((ArrayType) a).length();
                break;
            }

        writeLine("{");
        writeLine(1 + level, "\"category\": \"", categoryOf(fType).toString(), "\",");
        writeLine(1 + level, "\"length\": \"", length + "\",");
        write(1 + level, "\"type\": ");
        try {
            // The element type receives the same annotations, so number constraints on the array
            // field apply to its elements; comments are not repeated inside.
            writeType(fType.getComponentType(), annotations, level, false);
        } finally {
            if (writeComments)
                writeComments(1 + level, annotations);
            writeLine(level, "}");
        }
    }

    private String indentation(int level) {
        // Example: level 3 gives 12 spaces, while level 40 would need 160 and is cut to 128.
        return new String(spaces, 0, spaces.length < level * INDENT_SIZE ? spaces.length : level * INDENT_SIZE);
    }

    private void write(String... s) {
        write(0, s);
    }

    /**
     * Indentation is written only in pretty mode, so compact output has neither indentation nor
     * line breaks.
     */
    private void write(int level, String... s) {
        if (prettyPrint)
            out.append(indentation(level));
        for (String line : s) {
            out.append(line);
        }
    }
    private void writeLine(String... s) {
        writeLine(0, s);
    }

    private void writeLine(int level, String... s) {
        write(level, s);
        if (prettyPrint)
            out.append(newLine);
    }

    /**
     * Uses SimulatorSession's class name, so schema warnings appear under that logger.
     */
    private static Logger logger = Logger.getLogger(SimulatorSession.class.getName());
}
