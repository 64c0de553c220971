/*
 * Holds one chart template: its metric prototypes and the display names of its allowed chart
 * types, both as unmodifiable copies. readTemplateData builds an instance from a template memento
 * node by reading its metrics children and chart-type children. When a metric has no description
 * attribute, resolveDescription extracts a method name from the metric's expression.
 * findDescription then searches the model element type, or the port type, and their hierarchies
 * for a method with that name and parameter count, and uses its attached Javadoc text. bindMetrics
 * later produces fresh ChartMetric objects bound to a concrete template string.
 */
package com.miremex.actions.edit.chart;

import com.miremex.objectmodel.elements.graphical.analysis.charts.ChartType;
import com.miremex.ui.IdAllocator;
import com.miremex.util.Logger;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.ui.IMemento;

public class ChartTemplateData {
    /**
     * Element and attribute names of the template XML, also used by the registry to read each
     * template's name.
     */
    public static final String CHART_TEMPLATES_TAG = "chart_templates";
    public static final String CHART_TEMPLATE_TAG = "chart_template";
    public static final String CHART_TYPES_TAG = "chart_types";
    public static final String CHART_TAG = "chart";
    public static final String METRICS_TAG = "metrics";
    public static final String ITEM_TAG = "item";
    public static final String NAME_ATTR = "name";
    /**
     * Used as a child element name, not an attribute; its text holds the metric expression.
     */
    public static final String EXPRESSION_ATTR = "expression";
    public static final String DESCRIPTION_ATTR = "description";
    public static final String CHECKED_ATTR = "checked";
    public static final String TYPE_ATTR = "type";

    private final List<ChartMetric> metrics;
    private final List<String> chartTypeNames;

    /**
     * List.copyOf makes both lists unmodifiable and rejects null entries with
     * NullPointerException.
     */
    private ChartTemplateData(List<ChartMetric> metrics, List<String> chartTypeNames) {
        this.metrics = List.copyOf(metrics);
        this.chartTypeNames = List.copyOf(chartTypeNames);
    }

    /**
     * Create metrics data
     *
     * @param metricTemplate string used while templates creation
     * @return list of metrics objects
     */
    List<ChartMetric> bindMetrics(String metricTemplate) {
        // Builds one new ChartMetric per stored prototype using the given template string; the
        // stored list is not changed.
        return metrics.stream().map(metric -> new ChartMetric(metric, metricTemplate)).toList();
    }

    List<String> getChartTypeNames() {
        return List.copyOf(chartTypeNames);
    }

    /**
     * Read template data in memento format
     *
     * @param templateMemento  - template memento node
     * @param modelElementType - project model element type
     * @param portType         - engine port class type
     * @return ChartTemplateData
     */
    static ChartTemplateData readTemplateData(IMemento templateMemento, IType modelElementType, IType portType) {
        List<ChartMetric> metricsList = new ArrayList<>();
        for (IMemento item : templateMemento.getChild(METRICS_TAG).getChildren()) {
            String name = item.getString(NAME_ATTR);
            IMemento expressionNode = item.getChild(EXPRESSION_ATTR);
            if (expressionNode == null) {
                throw new RuntimeException("Expression tag for chart template is missed.");
            }
            String metricTemplate = expressionNode.getTextData();
            String description;
            // An explicit description attribute wins; Javadoc lookup happens only when it is
            // absent.
            if (item.getString(DESCRIPTION_ATTR) != null) {
                description = item.getString(DESCRIPTION_ATTR);
            } else {
                description = resolveDescription(metricTemplate, modelElementType, portType);
            }
            // parseBoolean gives true only for "true" in any case; a missing attribute gives
            // false.
            boolean defaultValue = Boolean.parseBoolean(item.getString(CHECKED_ATTR));
            // The id is allocated against the metrics collected so far, so ids are unique within
            // one template.
            Integer id = IdAllocator.nextId(metricsList, ChartMetric.class, ChartMetric::getId);
            metricsList.add(new ChartMetric(name, metricTemplate, description, defaultValue, id));
        }

        List<String> chartTypes = new ArrayList<>();
        for (IMemento item : templateMemento.getChild(CHART_TYPES_TAG).getChildren()) {
            String type = item.getString(TYPE_ATTR);
            // Each type attribute must be a ChartType constant name, otherwise valueOf throws; the
            // stored value is its human-readable text.
            chartTypes.add(HumanReadableEnums.getText(ChartType.valueOf(type)));
        }

        return new ChartTemplateData(metricsList, chartTypes);
    }

    /**
     * Resolve description for metric template by searching methods description from the ModelElement or Port classes.
     */
    private static String resolveDescription(String metricTemplate, IType modelElementType, IType portType) {
        // Takes the text between the first "." and the first "(". For "e.m(a)" this is "m", looked
        // up on the model element type. For "e.p.m(a)" it is "p.m", which contains a dot, so the
        // part after it, "m", is looked up on the port type.
        String methodName = metricTemplate.substring(metricTemplate.indexOf(".") + 1, metricTemplate.indexOf("("));
        if (methodName.contains(".")) {
            String portMethodName = methodName.substring(methodName.indexOf(".") + 1);
            return findDescription(metricTemplate, portMethodName, portType);
        }
        return findDescription(metricTemplate, methodName, modelElementType);
    }

    /**
     * Find description for method from the given type.
     * If not found, try to find from the other types of its hierarchy.
     */
    private static String findDescription(String expression, String methodName, IType type) {
        // Without a resolved type there is nothing to search, so the description is empty.
        if (type == null) {
            return "";
        }
        int params;
        // A call with arguments counts as one more than the number of commas in the whole
        // expression, so "e.m(a, b)" gives 2, and "e.m()" gives 0.
        if (!expression.startsWith("()", expression.indexOf("("))) { //method with parameters
            params = (int) expression.chars().filter(ch -> ch == ',').count() + 1;
        } else {
            params = 0;
        }

        // Candidate types are the given type, then the types of its hierarchy. Each is mapped to
        // an optional description, empty results are dropped, and the first non-empty one is used,
        // or "" if none is found. Because the stream is lazy and findFirst short-circuits, the
        // hierarchy is built only if the type itself yields nothing.
        return withSupertypes(type)
                .map(pt -> findMethod(pt, methodName, params))
                .map(om -> om.flatMap(ChartTemplateData::extractJavadoc))
                .dropWhile(Optional::isEmpty)
                .findFirst()
                .orElse(Optional.empty())
                .orElse("");
    }

    /**
     * Make stream of the given type and all types of its hierarchy
     */
    private static Stream<IType> withSupertypes(IType type) {
        return Stream.concat(Stream.of(type), Stream.of(type).flatMap(ChartTemplateData::hierarchyTypes));
    }

    /**
     * Get all types of the specified type's hierarchy
     */
    private static Stream<IType> hierarchyTypes(IType type) {
        try {
            // NullProgressMonitor because the hierarchy is built synchronously, without progress
            // reporting.
            return Arrays.stream(type.newTypeHierarchy(new NullProgressMonitor()).getAllTypes());
        } catch (JavaModelException e) {
            // A failed hierarchy load only removes the supertypes from the search; it is logged
            // and the stream stays empty.
            Logger.log(e, "Failed to load class hierarchy for '%s' class methods description.", type.getFullyQualifiedName());
            return Stream.empty();
        }
    }

    /**
     * Find method by name and numberOfArgs from the given type
     */
    private static Optional<IMethod> findMethod(IType type, String methodName, int numberOfArgs) {
        try {
            // The first method in getMethods order with the same name and parameter count wins;
            // overloads of the same arity are not told apart.
            return Arrays.stream(type.getMethods()).filter(i -> i.getElementName().equals(methodName) && i.getNumberOfParameters() == numberOfArgs).findFirst();
        } catch (JavaModelException e) {
            return Optional.empty();
        }
    }

    /**
     * Extract method javadoc and strip HTML tags to get short method description (text description of the method)
     */
    private static Optional<String> extractJavadoc(IMethod method) {
        String docBody = null;
        try {
            // getAttachedJavadoc returns the attached Javadoc as HTML, or null when there is none.
            String javaDoc = method.getAttachedJavadoc(null);
            if (javaDoc != null) {
                // Only the contents of the block div are kept; when several match, the loop leaves
                // the last one.
                Matcher matcher = Pattern
                        .compile("<div class=\"block\">([\\s\\S]*?)<\\/div>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL)
                        .matcher(javaDoc);
                // Set to "" once Javadoc exists, so HTML without a block div ends up blank and
                // yields an empty result.
                docBody = "";
                while (matcher.find()) {
                    docBody = matcher.group(matcher.groupCount());
                }
            }
        } catch (JavaModelException e) {
            Logger.log(e, "Failed to find '%s' method javadoc from '%s' class.", method.getElementName(), method.getDeclaringType().getFullyQualifiedName());
            return Optional.empty();
        }
        if (docBody != null && !docBody.isBlank()) {
            // Replaces links with their inner text, then drops newlines, code tags and br tags.
            String shortDescription = docBody.replaceAll("<a[^>]*>(.*?)</a>", "$1")
                    .replace("\n", "")
                    .replace("<code>", "")
                    .replace("</code>", "")
                    .replace("<br>", "");
            // Upper-cases only the first character; the non-blank check above guarantees there is
            // at least one.
            return Optional.of(shortDescription.substring(0, 1).toUpperCase() + shortDescription.substring(1));
        }
        return Optional.empty();
    }
}
