/*
 * Formats Java snippets with the Eclipse JDT code formatter, set for Java 17 and a line width
 * taken from preferences. formatCode picks the JDT source kind from the snippet's CodeKind. When
 * JDT cannot format the snippet, it retries once with a trailing semicolon removed or added, and
 * throws if formatting still fails.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.metadata.annotation.CodeKind;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.EnumMapper;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jdt.core.formatter.DefaultCodeFormatterConstants;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * Utility class for some code formatting operations
 */
public class CodeFormattingUtils {

    /**
     * Only EXPRESSION and STATEMENTS get a specific JDT kind; every other CodeKind is formatted as
     * K_UNKNOWN.
     */
    static final EnumMapper<Integer> kindOfSourceMap = new EnumMapper<>(new Object[][] {
        { CodeKind.EXPRESSION, CodeFormatter.K_EXPRESSION },
        { CodeKind.STATEMENTS, CodeFormatter.K_STATEMENTS   },
        { CodeKind.TYPE, CodeFormatter.K_UNKNOWN },
        { CodeKind.UNKNOWN, CodeFormatter.K_UNKNOWN },
        { CodeKind.ADDITIONAL_CLASS_CODE, CodeFormatter.K_UNKNOWN },
        { CodeKind.ADDITIONAL_EO_CLASS_CODE, CodeFormatter.K_UNKNOWN },
        { CodeKind.CLASS_MEMBERS, CodeFormatter.K_UNKNOWN },
        { CodeKind.CONSTRUCTOR_CODE, CodeFormatter.K_UNKNOWN },
        { CodeKind.IMPORTS, CodeFormatter.K_UNKNOWN },
        { CodeKind.IMPLEMENTS, CodeFormatter.K_UNKNOWN }
    });

    private CodeFormattingUtils() {
        // Throwing here blocks instantiation, even through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Reformats method implementation
     */
    public static String formatMethodBody(String methodBody) {
        // Builds a new formatter on each call, so a changed line-width preference takes effect at
        // once.
        return formatCode(newCodeFormatter(), methodBody, CodeKind.STATEMENTS);
    }

    /**
     * Format code or expression to specified kind.
     * @param codeFormatter originally created formatter by {@link #newCodeFormatter()}
     * @param sourceToFormat source that should be formatted.
     * @param sourceKind kind of source that need to be formatted
     * @return formatted code
     */
    @SneakyThrows
    public static String formatCode(CodeFormatter codeFormatter, String sourceToFormat, CodeKind sourceKind) {
        if (sourceToFormat == null)
            return null;

        Exception lastError = null;
        try {
            // sourceKind must be non-null. The comments flag makes JDT format comments inside the
            // snippet too, and the line separator follows the input whenever one is found there.
            int kindOfSource = kindOfSourceMap.get(Objects.requireNonNull(sourceKind)) | CodeFormatter.F_INCLUDE_COMMENTS;
            String lineSeparator = StringUtilities.determineLineSeparator(sourceToFormat).orElse(StringUtilities.NL);

            TextEdit formatted = codeFormatter.format(kindOfSource, sourceToFormat, 0, sourceToFormat.length(), 0,
                    lineSeparator);
            // JDT returns null when the text does not parse as the requested kind. For example, "a
            // + b;" as EXPRESSION is retried as "a + b", and "x = 1" as STATEMENTS is retried as
            // "x = 1;".
            if (formatted == null) {
                switch (sourceKind) {
                case EXPRESSION:
                    if (sourceToFormat.trim().endsWith(";")) {
                        sourceToFormat = sourceToFormat.trim();
                        sourceToFormat = sourceToFormat.substring(0, sourceToFormat.length() - 1);
                        formatted = codeFormatter.format(kindOfSource, sourceToFormat,
                                0, sourceToFormat.length(), 0, lineSeparator);
                    }
                    break;
                case STATEMENTS:
                    if (!sourceToFormat.trim().endsWith(";")) {
                        sourceToFormat = sourceToFormat + ";";
                        formatted = codeFormatter.format(kindOfSource, sourceToFormat,
                                0, sourceToFormat.length(), 0, lineSeparator);
                    }
                    break;
                default:
                    // Snippets of other kinds that JDT rejects are returned unformatted instead of
                    // throwing.
                    return sourceToFormat;
                }
            }

            if (formatted != null) {
                // The edit's offsets refer to the possibly trimmed or extended text, so the edit
                // is applied to that text.
                IDocument document = new Document(sourceToFormat);
                formatted.apply(document);
                return document.get();
            }
        } catch (Exception e) {
            lastError = e;
        }
        // Reached when the retry still yields null or when any step throws. @SneakyThrows lets
        // this checked Exception escape without a throws clause, and it carries the caught cause
        // when there is one.
        throw new Exception(String.format("String '%s' couldn't be formatted as '%s'", sourceToFormat, sourceKind), lastError);
    }

    public static CodeFormatter newCodeFormatter() {
        return createFormatter(MireMexPreferences.getPreferenceStore().getInt("MireMex.CodeFormatLineWidth"));
    }

    /**
     * Both code lines and comment lines wrap at lineWidth. The keys are distinct, as
     * Collectors.toMap requires.
     */
    static CodeFormatter createFormatter(int lineWidth) {
        String stringWidth = String.valueOf(lineWidth);
        Stream<String[]> settings = Stream.of(
                new String[] { JavaCore.COMPILER_SOURCE, JavaCore.VERSION_17 },
                new String[] { JavaCore.COMPILER_COMPLIANCE, JavaCore.VERSION_17 },
                new String[] { JavaCore.COMPILER_CODEGEN_TARGET_PLATFORM, JavaCore.VERSION_17 },
                new String[] { DefaultCodeFormatterConstants.FORMATTER_LINE_SPLIT, stringWidth },
                new String[] { DefaultCodeFormatterConstants.FORMATTER_COMMENT_LINE_LENGTH, stringWidth });
        Map<String, String> options = settings.collect(Collectors.toMap(opt -> opt[0], opt -> opt[1]));
        return ToolFactory.createCodeFormatter(options, ToolFactory.M_FORMAT_EXISTING);
    }

}
