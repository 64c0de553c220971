package com.miremex.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.support.indication.ExpressionParseErrorException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for system dynamics stocks, flows and variables. They build and parse the Classic Case
 * stock equation and collect the simple names an expression refers to.
 */
public class SDUtils {

    /**
     * @param variable a variable to generate the expression
     * @return a correct equation in Default style
     */
    public static String getClassicCaseExpression(OMVariable variable) {
        // A shadow stands in for its parent, so the equation covers the flows of the parent and of
        // all its shadows.
        variable = (variable instanceof OMShadow) ? (OMVariable) variable.getParent() : variable;
        Collection<String> incomingFlowNames = incomingFlowNames(variable);
        Collection<String> outgoingFlowNames = outgoingFlowNames(variable);
        return buildClassicEquation(incomingFlowNames, outgoingFlowNames);
    }

    /**
     * Incoming flows are joined with " + " and outgoing ones are prefixed with " - ". For example,
     * in {A, B} and out {C} give "A + B - C", out {C, D} alone gives "-C - D", and no flows give
     * "". Names come from hash sets, so term order is not fixed and a repeated name appears once.
     */
    private static String buildClassicEquation(Collection<String> incomingFlowNames, Collection<String> outgoingFlowNames) {
        String result = "";
        if (incomingFlowNames.size() > 0 || outgoingFlowNames.size() > 0) {
            final Iterator<String> incomingFlowIterator = incomingFlowNames.iterator();
            if (incomingFlowIterator.hasNext()) {
                result += incomingFlowIterator.next();
                while (incomingFlowIterator.hasNext()) {
                    result += " + " + incomingFlowIterator.next();
                }
            }

            boolean equalsZeroLength = "".equals(result);
            final Iterator<String> outgoingFlowIterator = outgoingFlowNames.iterator();
            if (outgoingFlowIterator.hasNext()) {
                String firstOutgoingFlowPart = (equalsZeroLength ? "-" : " - ") + outgoingFlowIterator.next();
                result += firstOutgoingFlowPart;
                while (outgoingFlowIterator.hasNext()) {
                    result += " - " + outgoingFlowIterator.next();
                }
            }
        }

        return result;
    }

    private static Collection<String> incomingFlowNames(OMVariable variable) {
        Collection<IConnection> incomingFlows = incomingConnections(variable);
        Collection<String> incomingFlowNames = new HashSet<>();
        for (IConnection flow : incomingFlows) {
            // The cast holds because only OMFlow connections are collected.
            incomingFlowNames.add(flowName((OMFlow) flow));
        }
        return incomingFlowNames;
    }

    private static Collection<String> outgoingFlowNames(OMVariable variable) {
        Collection<IConnection> outgoingFlows = outgoingConnections(variable);
        Collection<String> outgoingFlowNames = new HashSet<>();
        for (IConnection flow : outgoingFlows) {
            outgoingFlowNames.add(flowName((OMFlow) flow));
        }
        return outgoingFlowNames;
    }

    /**
     * @param variable a variable
     * @return variable's and its shadows incoming connections
     */
    private static Collection<IConnection> incomingConnections(OMVariable variable) {
        // Kept in a hash set, so a connection reached twice is counted once.
        Collection<IConnection> result = directIncomingFlows(variable);
        if (variable instanceof IShadowable) {
            for (OMShadow shadow : ((IShadowable) variable).getShadows()) {
                result.addAll(directIncomingFlows(shadow));
            }
        }
        return result;
    }

    private static HashSet<IConnection> directIncomingFlows(OMVariable variable) {
        return new HashSet<>(CollectionUtils.filterByType(variable.getIncomingConnections(), OMFlow.class));
    }

    /**
     * @param variable a variable
     * @return variable's and its shadows outgoing connections
     */
    private static Collection<IConnection> outgoingConnections(OMVariable variable) {
        Collection<IConnection> result = directOutgoingFlows(variable);
        if (variable instanceof IShadowable) {
            for (OMShadow shadow : ((IShadowable) variable).getShadows()) {
                result.addAll(directOutgoingFlows(shadow));
            }
        }
        return result;
    }

    private static HashSet<IConnection> directOutgoingFlows(OMVariable variable) {
        return new HashSet<>(CollectionUtils.filterByType(variable.getOutgoingConnections(), OMFlow.class));
    }

    /**
     * @param flow an array or non-array flow
     * @return name of the flow, followed by its resolved dimension names for arrays, e.g.: Alpha or Alpha[A, B]
     */
    private static String flowName(OMFlow flow) {
        String flowName = flow.getName();
        if (flow.isArray()) {
            Object[] indices = null;
            List<OMDimensionReference> dimRefs = flow.getDimensionReferences();
            String array = flowName + "[";
            final Iterator<OMDimensionReference> dimRefsIter = dimRefs.iterator();
            while (dimRefsIter.hasNext()) {
                OMDimensionReference dimRef = dimRefsIter.next();
                // Unresolved dimension references keep their referenced name.
                array += dimRef.isResolved() ? dimRef.getElement().getName() : dimRef.getElementName();
                if (dimRefsIter.hasNext()) {
                    array += ", ";
                }
            }
            return array + "]";
        }
        return flowName;
    }

    /**
     * Checks if the expression contains only SD flows in Classic Case, that are applied as follow:
     * '+Flow_1*2(**)' + 'Flow_2 ' - 'Flow_3'. The result expression can be empty string
     *
     * @param collector                   an optional collector of a Connector's name mapped to sign ('true' means plus) in the expression
     * @param arrayDimensionReferenceList an optional list of array indices if the stock is an array, null otherwise
     * @param expression                  expression to parse
     * @return a collector of a Connector's name mapped to sign ('true' means plus) in the expression if the expression consists of SD flows in Classic Case or 'null' otherwise
     */
    public static final Map<String, Boolean> getClassicStockFlows(final Map<String, Boolean> collector, final Collection<OMDimensionReference> arrayDimensionReferenceList, final String expression) {
        // A blank expression counts as Classic Case with no flows. Without a collector, the shared
        // immutable empty map is returned.
        if ((expression == null) || (expression.trim().length() == 0)) {
            return (collector != null) ? collector : Collections.emptyMap();
        }
        final Pattern pattern = (arrayDimensionReferenceList == null) ?
                SCALAR_CLASSIC_STOCK_FLOW_PATTERN : createClassicStockFlowPattern(arrayDimensionReferenceList);
        // The collector is filled in place and keeps its partial entries when null is returned.
        Map<String, Boolean> flowMap = (collector != null) ? collector : new HashMap<String, Boolean>();
        final Matcher matcher = pattern.matcher(expression);
        int fromPos = 0;
        boolean flow = false;
        // Comments and string literals match without group 2 and are skipped, so they may sit
        // between flows.
        while (matcher.find()) {
            final int mStart = matcher.start();
            // A match that starts after the previous one ended means unmatched text lies between
            // them. For example, "A * B" returns null.
            if (mStart != fromPos) {
                return null;
            }
            final String flowName = matcher.group(2);
            if (flowName != null) {
                String sign = matcher.group(1);
                // Only the first flow may omit its sign. "A B" returns null, while "A - B" gives
                // {A=true, B=false}.
                if (sign == null) {
                    if (flow) {
                        return null;
                    }
                    sign = "+";
                }
                // A flow named twice, as in "A - A", rejects the expression.
                if (flowMap.put(flowName, "+".equals(sign)) != null) {
                    return null;
                }
                flow = true;
            }
            fromPos = matcher.end();
        }
        // Trailing text that no token matched also rejects the expression.
        return (fromPos < expression.length()) ? null : flowMap;
    }

    public static final Pattern SCALAR_CLASSIC_STOCK_FLOW_PATTERN = createClassicStockFlowPattern(null);

    /**
     * Group 1 is the optional sign and group 2 the flow name. String literals and comments come
     * first as alternatives, so names inside them are not taken as flows. For an array stock, each
     * flow must carry the stock's dimension names in the same order, for example "inflow[Region,
     * Age]". An empty list gives the scalar pattern.
     */
    public static Pattern createClassicStockFlowPattern(final Collection<OMDimensionReference> arrayDimensionReferenceList) {
        final StringBuilder buf = new StringBuilder();
        buf.append("\\s*(?:")
                /* string literals and comments */
                .append("\\\".*?(?:(?<!\\\\)\\\"|$)|")
                .append("\\/\\/.*?$|")
                .append("\\/\\*.*?(?:\\*\\/|\\z)|")
                .append("([+-])?\\s*(")
                .append("\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*")
                .append(")");
        if ((arrayDimensionReferenceList != null) && !arrayDimensionReferenceList.isEmpty()) {
            buf.append("\\s*\\[\\s*");
            for (final Iterator<OMDimensionReference> iter = arrayDimensionReferenceList.iterator(); iter.hasNext(); ) {
                final OMDimensionReference dimRefTmp = iter.next();
                buf.append(Pattern.quote(dimRefTmp.getElementName()));
                if (iter.hasNext()) {
                    buf.append("\\s*\\,\\s*");
                }
            }
            buf.append("\\s*\\]");
        }
        buf.append(")\\s*");
        // MULTILINE lets $ end a line comment at the line break. DOTALL lets block comments span
        // lines.
        return Pattern.compile(buf.toString(), Pattern.MULTILINE | Pattern.DOTALL);
    }

    /**
     * Get a set of simple names from the expression
     *
     * @param collector  optional collector of simple names
     * @param expression expression to parse
     * @return a set of simple names
     */
    public static final Set<String> getSDSimpleNames(final Set<String> collector, final String expression) {
        // Blank input returns the collector as given, or the shared immutable empty set.
        if ((expression == null) || (expression.trim().length() == 0)) {
            return (collector != null) ? collector : Collections.emptySet();
        }
        Set<String> result = (collector != null) ? collector : new HashSet<String>();
        final Matcher matcher = SIMPLE_NAME_PATTERN.matcher(expression);
        while (matcher.find()) {
            final String snTxt = matcher.group(1);
            if (snTxt != null) {
                result.add(snTxt);
            }
        }
        return result;
    }

    /**
     * Comments and string literals match without group 1 and are dropped. A name counts only when
     * no word character or '.' precedes it and no '(' follows it. The lookbehind needs a bounded
     * length, hence the limit of 10 spaces. For example, a + obj.f(x) + "b" yields {a, obj, x}.
     * Keywords are not filtered out.
     */
    public static final Pattern SIMPLE_NAME_PATTERN = Pattern.compile("" +
                    /* string literals and comments */
                    "\\\".*?(?:(?<!\\\\)\\\"|$)|" +
                    "\\/\\/.*?$|" +
                    "\\/\\*.*?(?:\\*\\/|\\z)|" +
                    "(?<!\\w|\\.\\s{0,10})(\\p{javaJavaIdentifierStart}\\p{javaJavaIdentifierPart}*)" +
                    "(?!\\w|\\s*\\()",
            Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * @param element - a reference to stock, flow and converter
     * @return simple names from equation, initial and constant value.
     * Equation can be parsed to get the identifiers from custom expressions for stocks and arrays.
     */
    public static Set<String> getIdentifiers(OMAbstractModelElement element) {
        // Shadows and custom expressions resolve to their owning variable, so identifiers come
        // from the owner's formulas.
        if (element == null) throw new IllegalArgumentException("element must be not null");
        final OMAbstractModelElement correctElement;
        if (element instanceof OMShadow) {
            correctElement = ((OMShadow) element).getParent();
        } else if (element instanceof OMCustomExpression) {
            correctElement = ((OMCustomExpression) element).getParent();
        } else {
            correctElement = element;
        }
        // Stays null for elements that are neither stocks nor formula variables, and when parsing
        // fails.
        Set<String> identifiers = null;
        if (correctElement instanceof OMStockVariable) {
            OMStockVariable stock = (OMStockVariable) correctElement;
            if (stock.getEquationStyle().equals(EquationStyleEnum.custom)) {
                identifiers = getIdentifiersInCustomStock(stock);
            } else {
                try {
                    identifiers = parseExpression(stock.getExpression(), stock);
                } catch (ExpressionParseErrorException ex) {
                }
            }
        } else if (correctElement instanceof OMAbstractFormulaVariable) {
            OMAbstractFormulaVariable formulaEl = (OMAbstractFormulaVariable) correctElement;
            // Arrays are read from their custom expressions, constants from their value, and other
            // variables from their formula.
            if (formulaEl.isArray()) {
                identifiers = getArrayIdentifiers(formulaEl);
            } else if (!formulaEl.isConstant()) {
                try {
                    identifiers = parseExpression(formulaEl.getFormula(), formulaEl);
                } catch (ExpressionParseErrorException ex) {
                }
            } else {
                try {
                    identifiers = parseExpression(formulaEl.getValue(), formulaEl);
                } catch (ExpressionParseErrorException ex) {
                }
            }
        }
        return identifiers;
    }

    /**
     * Get identifiers from custom mode.
     *
     * @param stock - a stock variable in custom mode
     * @return set of simple names from initial value and equation
     */
    public static Set<String> getIdentifiersInCustomStock(OMStockVariable stock) {
        if (stock == null) throw new IllegalArgumentException("Stock should be not null");
        if (!EquationStyleEnum.custom.equals(stock.getEquationStyle()))
            throw new IllegalArgumentException("Stock should be in Custom mode");

        // An empty list stands in for a part that fails to parse, so the union below still holds
        // the other part.
        Collection<String> equationIdentifier = Collections.emptyList();
        Collection<String> initValueIdentifiers = Collections.emptyList();
        if (stock.isArray()) {
            List<OMCustomExpression> dimensionInfoList = stock.getCustomExpressions();
            Set<String> arrayIdentifiers = new HashSet<>();
            for (OMCustomExpression dimensionInfo : dimensionInfoList) {
                String eq = dimensionInfo.getExpression();
                try {
                    arrayIdentifiers.addAll(parseExpression(eq, stock));
                } catch (ExpressionParseErrorException ex) {
                }
            }
            equationIdentifier = arrayIdentifiers;
        } else {
            String eq = stock.getExpression();
            try {
                equationIdentifier = parseExpression(eq, stock);
            } catch (ExpressionParseErrorException ex) {
            }
        }
        String initValue = stock.getInitialValue();
        try {
            initValueIdentifiers = parseExpression(initValue, stock);
        } catch (ExpressionParseErrorException ex) {
        }
        // Union of the names in the equation and the initial value, each without the stock's own
        // name.
        Set<String> result = new HashSet<>(equationIdentifier.size() + initValueIdentifiers.size());
        result.addAll(equationIdentifier);
        result.addAll(initValueIdentifiers);
        return result;
    }

    /**
     * Get array variable identifiers from its last custom expression.
     *
     * @param array - array variable
     * @return simple names from the last custom expression, or null if there is none
     */
    public static Set<String> getArrayIdentifiers(OMDynamicVariable array) {
        // Each expression overwrites the previous result, so the names come from the last
        // expression that parses. The result is null if none does.
        if (!array.isArray()) throw new IllegalArgumentException("Variable should be an array");
        Set<String> identifiers = null;
        List<OMCustomExpression> dimensionInfoList = array.getCustomExpressions();
        for (OMCustomExpression dimensionInfo : dimensionInfoList) {
            String expr = dimensionInfo.getExpression();
            try {
                identifiers = parseExpression(expr, array);
            } catch (ExpressionParseErrorException ex) {
            }
        }
        return identifiers;
    }

    /**
     * Get expression identifiers. Relies on getSDSimpleNames and filter current element name
     *
     * @param expression      - text expression
     * @param currentVariable - current element
     * @return - a set of simple names
     */
    public static Set<String> parseExpression(String expression, OMAbstractModelElement currentVariable) throws ExpressionParseErrorException {
        if (currentVariable == null) throw new IllegalArgumentException("Element should be not null ");
        Set<String> identifiers = getSDSimpleNames(null, expression);
        // The element's own name is removed, so a self-reference is not reported as a dependency.
        identifiers.remove(currentVariable.getName());
        return identifiers;
    }

    /**
     * @return classic when the stock's expression is its inflows less its outflows in any order
     *         (for example "in2 + in1 - out" with inflows in1 and in2), otherwise custom
     */
    public static EquationStyleEnum getEquationStyle(OMStockVariable stock) {
        return signedTerms(stock.getExpression()).equals(signedTerms(getClassicCaseExpression(stock)))
                ? EquationStyleEnum.classic : EquationStyleEnum.custom;
    }

    private static Set<String> signedTerms(String expression) {
        Set<String> terms = new HashSet<>();
        Matcher matcher = SIGNED_TERM_PATTERN.matcher(expression == null ? "" : expression.replaceAll("\\s+", ""));
        while (matcher.find()) {
            terms.add((matcher.group(1).isEmpty() ? "+" : matcher.group(1)) + matcher.group(2));
        }
        return terms;
    }

    private static final Pattern SIGNED_TERM_PATTERN = Pattern.compile("([+-]?)([^+-]+)");

}
