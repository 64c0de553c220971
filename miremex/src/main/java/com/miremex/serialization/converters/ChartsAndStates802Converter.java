/*
 * Converts expressions in models older than 802 that used statechart states as raw values. Data
 * sets in classes and experiments whose vertical axis reads the active simple state get
 * '.ordinal()' appended. Time colour charts, found directly in each class and inside nested
 * groups, have their colour conditions parsed into a compare type plus operand, split on '||' into
 * several mappings, or turned into the default colour. Equality mappings whose operand names a
 * state then also get '.ordinal()'. State names are gathered per class beforehand and passed to
 * the chart converter in one map.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.AbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.TimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.ColorMapping;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.DoubleCompareTypeEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.statechart.BaseState;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ChartsAndStates802Converter implements IOldModelConverter {
    /**
     * Insertion order is kept because it becomes the order of alternatives in valuePattern: '>='
     * must come before '>' (and '<=' before '<'), or 'value >= 5' would match '>' with the operand
     * '= 5'.
     */
    private static final Map<String, DoubleCompareTypeEnum> comparisonOperators = new LinkedHashMap<>();

    static {
        comparisonOperators.put(">=", DoubleCompareTypeEnum.GREATER_OR_EQUALS);
        comparisonOperators.put(">", DoubleCompareTypeEnum.GREATER);
        comparisonOperators.put("<=", DoubleCompareTypeEnum.LESS_OR_EQUALS);
        comparisonOperators.put("<", DoubleCompareTypeEnum.LESS);
        comparisonOperators.put("==", DoubleCompareTypeEnum.EQUALS);
        comparisonOperators.put("!=", DoubleCompareTypeEnum.NOT_EQUALS);
        // Six distinct enum constants are stored, so equal sizes mean every DoubleCompareTypeEnum
        // value has an operator.
        if (comparisonOperators.size() != DoubleCompareTypeEnum.values().length) {
            ErrorHandlingUtils.error("Unsupported DoubleCompareTypeEnum values");
        }
    }

    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings, List<ImportLogEntry> log) {
        // Models at 802 or later are left unchanged.
        if (oldVersion.compareTo(ALPVersion.ALP_VERSION_802) >= 0) {
            return;
        }

        convertDataSetExpressions(model);
        convertStateColorExpressions(model);
    }

    private void convertDataSetExpressions(Model model) {
        Stream.concat(model.getActiveObjectClasses().stream(), model.getExperiments().stream())
              .flatMap(var -> var.getAnalysisDataElements().stream())
              .filter(DataSet.class::isInstance)
              .map(DataSet.class::cast)
              .filter(d -> d.getVerticalAxisExpression().endsWith(".getActiveSimpleState()"))
              .forEach(da -> da.setVerticalAxisExpression(da.getVerticalAxisExpression() + ".ordinal()"));
    }

    private void convertStateColorExpressions(Model model) {
        Map<ActiveObjectClass, Set<String>> stateNamesByClass = new HashMap<>();
        // Each class maps to its BaseState names. The null key is then filled with class-qualified
        // names, e.g. class Machine with state Idle gives {Machine: {Idle}, null: {Machine.Idle}}.
        // That stream is collected before the put, so it never meets the null key itself.
        for (ActiveObjectClass aoc : model.getActiveObjectClasses() ) {
            stateNamesByClass.put(aoc, aoc.getStateChartElements().stream()
                                          .filter(BaseState.class::isInstance)
                                          .map(element -> element.getName())
                                          .collect(Collectors.toSet()));
        }

        //states that doesn't have container (Model chart)
        stateNamesByClass.put(null, stateNamesByClass.entrySet().stream()
                                          .flatMap(entry -> entry.getValue().stream()
                                              .map(stateName ->
                                                       entry.getKey().getName() + "." + stateName))
                                          .collect(Collectors.toSet()));

        // Charts come from each class's own chart list and from groups at any depth in its
        // animation layer; every chart goes to one shared ChartColorMappingConverter.
        model.getActiveObjectClasses().stream().flatMap(aoc ->
                         Stream.concat(aoc.getCharts().stream().map(AbstractChart.class::cast), collectChartsRecursively(aoc.getAnimationLayerElements())))
                  .forEach(new ChartColorMappingConverter(stateNamesByClass));
    }

    /**
     * Only Group elements are descended into; each group contributes its charts, then recurses
     * into its own layer elements.
     */
    private Stream<AbstractChart> collectChartsRecursively(List<? extends OMAbstractAnimationLayerElement> layerElements) {
        return layerElements.stream()
            .filter(el -> el instanceof Group)
            .map(el -> (Group) el)
            .flatMap(group -> Stream.concat(group.getCharts().stream().map(AbstractChart.class::cast),
                                            collectChartsRecursively(group.getAnimationLayerElements())));
    }

    static class ChartColorMappingConverter implements Consumer<AbstractChart> {
        private Map<ActiveObjectClass, Set<String>> stateNamesByClass;
        /**
         * With the operator keys this reads 'value', an operator, then the operand up to the first
         * '&' or '|', e.g. 'value != 3' gives the groups '!=' and '3'.
         */
        private final Pattern valuePattern = Pattern.compile(
            "\\s*value\\s*("
                + comparisonOperators.keySet().stream().collect(Collectors.joining("|"))
                + ")\\s*([^\\&\\|]*)");
        //CodeValue is considered to be single operand except 'or' ('||') operator
        private final Pattern orSplitPattern = Pattern.compile("\\s*\\|\\|\\s*");

        public ChartColorMappingConverter(Map<ActiveObjectClass,
            Set<String>> stateNamesByClass) {
            Objects.requireNonNull(stateNamesByClass);
            this.stateNamesByClass = stateNamesByClass;
        }

        @Override
        public void accept(AbstractChart chart) {
            convertChart(chart);
        }

        public void convertChart(AbstractChart chart) {
            if (!(chart instanceof TimeColorChart)) {
                return;
            }

            TimeColorChart colorChart = ((TimeColorChart) chart);

            // Conditions are parsed first, so 'value == Idle' already has compare type EQUALS and
            // the expression 'Idle' when the state check adds '.ordinal()'.
            convertColorConditions(colorChart);
            convertStateEqualsMappings(colorChart);
        }

        private void convertStateEqualsMappings(TimeColorChart chart) {
            // Charts with no container are skipped; the container is the key into the per-class
            // state map.
            AbstractContainerElement container = ModelUtilities.getContainer(chart);
            if (container == null) {
                return;
            }

            Set<String> containerStateNames = stateNamesByClass.get(container);
            Set<String> modelStateNames = stateNamesByClass.get(null);
            for (ColorMapping mapping : (Collection<ColorMapping>) (Collection) chart.getColorConditionExpressions()) {
                if (mapping.getCompareType() != DoubleCompareTypeEnum.EQUALS) {
                    continue;
                }
                String expression = mapping.getExpression().getCode();
                // An operand is converted when it is a state name of the chart's own class or a
                // class-qualified state name of any class, e.g. 'Idle' becomes 'Idle.ordinal()'.
                if (!(containerStateNames != null && containerStateNames.contains(expression))
                    && !(modelStateNames != null && modelStateNames.contains(expression))) {
                    continue;
                }

                mapping.setExpression(new CodeValue(expression + ".ordinal()"));
            }
        }

        void convertColorConditions(TimeColorChart chart) {
            List<ColorMapping> mappings = (List<ColorMapping>) (List) chart.getColorConditionExpressions();

            //need to iterate backwards since it's possible that we need to add new mappings
            //and we need to keep original order
            for (int i = mappings.size() - 1; i >= 0; i--) {
                ColorMapping mapping = mappings.get(i);
                String expression = mapping.getExpression().getCode().trim();
                // A condition that parses whole, e.g. 'value >= 5', is rewritten in place as
                // GREATER_OR_EQUALS with the operand '5'.
                ColorMapping parseResult = parseCondition(expression);
                if (parseResult != null) {
                    //already o.k.
                    copyMapping(mapping, parseResult);
                    continue;
                }

                //Try to parse for '||' operators
                List<ColorMapping> splitMappings =
                    orSplitPattern.splitAsStream(expression)
                        .map(this::parseCondition)
                        .collect(Collectors.toList());

                // Example: 'value == 1 || value == 2' gives two mappings. The original takes the
                // first, and the second is inserted at i + 1 with the original's colour, where
                // this backward loop never visits it again. An expression without '||' yields one
                // part and falls through.
                if (splitMappings.size() > 1 && !splitMappings.contains(null)) {
                    //all sub-mappings was parsed successfully
                    //instead of removing old mapping we convert it to first from splitMappings
                    int j = 0;
                    copyMapping(mapping, splitMappings.get(j++));
                    for (; j < splitMappings.size(); j++) {
                        ColorMapping splitMapping = splitMappings.get(j);
                        splitMapping.setColor(mapping.getColor());

                        chart.addColorConditionExpression(splitMapping, i + j);
                    }
                    continue;
                }

                // Only a 'true' condition at the last index becomes the default colour, and it is
                // removed from the list.
                if ("true".equals(expression) && i == mappings.size() - 1) {
                    //that was default color
                    chart.removeColorConditionExpression(i);
                    chart.setDefaultColor(mapping.getColor());
                    continue;
                }

                //still can contain e.g. '>=5 && <=8' - only the last pair is kept
                Matcher matcher = valuePattern.matcher(expression);
                int counter = 0;
                while (matcher.find()) {
                    parseResult = parseCondition(matcher.group());
                    counter++;
                }
                if (counter > 1) {
                    mapping.setExpression(new CodeValue(parseResult.getExpression().getCode()
                                                            + "  ---  TODO! converted from: "+ mapping.getExpression()));
                    mapping.setCompareType(parseResult.getCompareType());
                }

                // Every mapping that reaches this line is logged, including one just rewritten
                // from several conditions.
                ErrorHandlingUtils.log(2, "Couldn't convert TimeColorChart mapping: %s", mapping.getExpression().getCode());
            }
        }

        /**
         * The expression is copied as a new CodeValue; its colour is left untouched.
         */
        private void copyMapping(ColorMapping mapping, ColorMapping parseResult) {
            mapping.setExpression(new CodeValue(parseResult.getExpression().getCode()));
            mapping.setCompareType(parseResult.getCompareType());
        }

        /**
         * Returns null unless the whole string matches valuePattern; the operand is trimmed, e.g.
         * 'value != 3 ' gives NOT_EQUALS and '3'.
         */
        private ColorMapping parseCondition(String condition) {
            Matcher matcher = valuePattern.matcher(condition);
            if (!matcher.matches()) {
                return null;
            }

            ColorMapping colorMapping = new ColorMapping();
            colorMapping.setCompareType(comparisonOperators.get(matcher.group(1)));
            String codeText = matcher.group(2).trim();
            colorMapping.setExpression(new CodeValue(codeText));

            return colorMapping;
        }
    }
}
