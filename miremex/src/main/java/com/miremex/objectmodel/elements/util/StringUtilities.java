package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.ICodeValue;

import java.util.Collection;
import java.util.Comparator;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * String helpers shared by the object model and the model file readers and writers.
 */
public class StringUtilities {

    private static final Pattern LINE_SEPARATOR = Pattern.compile("\r\n|\r|\n");

    /**
     * The line separator of this system.
     */
    public static final String NL = System.lineSeparator();

    private StringUtilities() {
    }

    /**
     * Replaces every line separator (CR LF, a lone CR or a lone LF) with the platform's own, so
     * text read from a file written on another system gets this system's line endings.
     */
    public static String fixLineSeparators(String text) {
        return LINE_SEPARATOR.matcher(text).replaceAll(System.lineSeparator());
    }

    /**
     * @return the text without the suffix where it ends with it (in any case when
     *         {@code ignoreCase}), else the text itself
     */
    public static String tryRemoveSuffix(String text, String suffix, boolean ignoreCase) {
        int start = text.length() - suffix.length();
        return start >= 0 && text.regionMatches(ignoreCase, start, suffix, 0, suffix.length()) ? text.substring(0, start) : text;
    }

    /**
     * @return the text without the prefix where it starts with it (in any case when
     *         {@code ignoreCase}), else the text itself
     */
    public static String tryRemovePrefix(String text, String prefix, boolean ignoreCase) {
        return text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length()) ? text.substring(prefix.length()) : text;
    }

    /**
     * @return the text, or an empty string for {@code null}
     */
    public static String getEmptyIfNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * @return {@code true} for {@code null} and for a string of white space only
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean startsWithIgnoreCase(String text, String prefix) {
        return text.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWithIgnoreCase(String text, String suffix) {
        return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static String toLowerCaseFirstLetter(String text) {
        return text.isEmpty() ? text : Character.toLowerCase(text.charAt(0)) + text.substring(1);
    }

    public static String toUpperCaseFirstLetter(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * @return {@code count} tab characters
     */
    public static String getTabIndent(int count) {
        return "\t".repeat(Math.max(count, 0));
    }

    /**
     * The prefixes of the accessors of a JavaBean property.
     */
    public enum JavaBeanPrefix {
        GET("get"),
        IS("is"),
        SET("set");

        private final String prefix;

        JavaBeanPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * @return the name of the accessor of a field by the JavaBean convention: "width" with SET
     *         gives "setWidth"
     */
    public static String fieldName2JavaBeanAccessorConvention(String fieldName, JavaBeanPrefix prefix) {
        return prefix.getPrefix() + toUpperCaseFirstLetter(fieldName);
    }

    /**
     * @return {@code count} spaces, none for a count below one
     */
    public static String getIndent(int count) {
        return " ".repeat(Math.max(count, 0));
    }

    /**
     * Wraps text in a CDATA section; a "]]>" inside it is split over two sections.
     */
    public static String toCDATA(String text) {
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    /**
     * Makes a Java package name of a model name: lower case, each character that can't be in a
     * Java name turned into '_', and '_' in front of a leading digit ("My Model 2" gives
     * "my_model_2").
     */
    public static String createPackageName(String modelName) {
        StringBuilder sb = new StringBuilder();
        for (char c : modelName.trim().toLowerCase().toCharArray()) {
            sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
        }
        if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0))) {
            sb.insert(0, '_');
        }
        return sb.toString();
    }

    /**
     * @return the first line separator in the text (CR LF, a lone CR or LF), or empty if it has
     *         none
     */
    public static Optional<String> determineLineSeparator(String text) {
        Matcher matcher = LINE_SEPARATOR.matcher(text);
        return matcher.find() ? Optional.of(matcher.group()) : Optional.empty();
    }

    /**
     * Joins the texts the function makes of the items, with the separator between them.
     */
    public static <T> String join(Collection<T> items, Function<? super T, String> toText, String separator) {
        return items.stream().map(toText).collect(Collectors.joining(separator));
    }

    private static final Pattern COMMENT = Pattern.compile("/\\*.*?\\*/|//[^\\r\\n]*", Pattern.DOTALL);

    /**
     * @return {@code true} if the text holds more than white space and comments
     */
    public static boolean containsCode(String text) {
        return text != null && !COMMENT.matcher(text).replaceAll("").trim().isEmpty();
    }

    /**
     * @return {@code true} if the value's code holds more than white space and comments
     */
    public static boolean containsCode(ICodeValue value) {
        return value != null && containsCode(value.getCode());
    }

    /**
     * @return whether the code of the value is the default code, blanks around it aside
     */
    public static boolean isCodeValueDefault(ICodeValue value, String defaultCode) {
        return defaultCode.equals(value.getCode().trim());
    }

	// members used by app

	/**
	 * @return whether the text ends with a white space character
	 */
	public static boolean endsWithSpace(String text) {
		return !text.isEmpty() && Character.isWhitespace(text.charAt(text.length() - 1));
	}

    // members used by wiz

    /**
     * A model tag: letters, digits, spaces, dots, dashes and underscores, without the separators
     * that lists of tags are written with.
     */
    public static final Pattern TAGS_RESTRICTIONS_PATTERN = Pattern.compile("[\\p{L}\\p{N} ._\\-]+");

    // members used by actions

    /**
     * @return the text with every line separator (CR LF, a lone CR or a lone LF) replaced by the
     *         replacement
     */
    public static String replaceLineSeparators(String text, String replacement) {
        return LINE_SEPARATOR.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }

    /**
     * @return the index of the first occurrence of the part in the text, in any case, -1 if none
     */
    public static int indexOfIgnoreCase(String text, String part) {
        for (int i = 0; i + part.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, part, 0, part.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the model name of a model file: its name without folder and without the .alp or
     *         .alpx extension ("dir/Traffic.alpx": "Traffic")
     */
    public static String createModelName(String fileName) {
        String name = new java.io.File(fileName).getName();
        return tryRemoveSuffix(tryRemoveSuffix(name, ".alpx", true), ".alp", true);
    }

    /**
     * @return the file name without its last extension ("cache.db": "cache"), the name itself if it
     *         has none
     */
    public static String tryRemoveExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * @param classNameRegex a regular expression for the simple class name
     * @return a pattern matching the names of the class files of those classes and of their nested
     *         and anonymous classes ("RunConfiguration.class", "RunConfiguration$1.class")
     */
    public static Pattern getClassFilePattern(String classNameRegex) {
        return Pattern.compile(classNameRegex + "(?:\\$[^.]*)?\\.class");
	}

    /**
     * Replaces the simple name <code>oldName</code> in the code with <code>newName</code>: whole
     * identifiers only, and not where they follow a dot (a member of something else).
     */
    public static String replaceSimpleNames(String code, String oldName, String newName) {
        if (code == null) {
            return null;
        }
        return Pattern.compile("(?<![\\w$.])" + Pattern.quote(oldName) + "(?![\\w$])").matcher(code)
                .replaceAll(Matcher.quoteReplacement(newName));
    }

    /**
     * @return an order of the items by the text that <code>key</code> gives, ignoring case
     */
    public static <T> Comparator<T> comparingIgnoringCase(Function<? super T, String> key) {
        return Comparator.comparing(key, String.CASE_INSENSITIVE_ORDER);
    }
}
