/*
 * Checks that the expressions of unit-aware model elements agree with their declared units, and
 * turns each disagreement into an indicator. checkAllElements walks an agent's unitable variables
 * and the parameter values of its embedded objects. collectIndicators picks which expressions of
 * an element to check, and validateIndicator runs one expression through the agent's single
 * UnitValidator and maps the outcome to an indicator. unitOf derives the expected unit, dividing
 * by model time for stock rates, and braced array literals are split into comma-separated items
 * checked one by one. Indicators are synchronized per element under the two reasons this class
 * issues, and their total is returned.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.unitchecking.Unit;
import com.miremex.objectmodel.support.unitchecking.UnitBuilder;
import com.miremex.objectmodel.support.unitchecking.UnitFormatException;
import com.miremex.objectmodel.support.unitchecking.UnitValidationException;
import com.miremex.objectmodel.support.unitchecking.UnitValidator;
import com.miremex.ui.bd;
import com.miremex.util.SDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class UnitsIndication {

    /**
     * Runs units checking for the whole agent.
     */
    public static int checkAllElements(OMActiveObjectClass agent) {
        // Tags issued by this method
        IndicatorReasonEnum[] tagIds = {
                IndicatorReasonEnum.WRONG_UNIT,
                IndicatorReasonEnum.INVALID_UNIT_EXPRESSION
        };

        // Error counter
        int errorNumber = 0;

        // Create one validator instance for the agent
        UnitValidator validator = UnitValidator.createInstance(agent);

        // Check all "Unitable" elements.
        for (IUnitable e : ModelUtilities.getUnitableVariables(agent)) {
            // Every unitable is cast to a model element. Excluded elements are skipped before
            // synchronization, so whatever indicators they already carry are left untouched.
            OMAbstractModelElement element = (OMAbstractModelElement) e;
            if (element.isExcludeFromBuild()) {
                continue;
            }

            Collection<Indicator> indicators = collectIndicators(validator, element);
            // The count includes warnings as well as errors, since every returned indicator is
            // added.
            errorNumber += indicators.size();
            IndicatorsUtils.synchronizeIndicators(element, indicators, tagIds);
        }

        // Check parameter values of all embedded objects.
        for (OMEmbeddedObject embeddedObject : agent.getEmbeddedObjects()) {
            for (OMParamValue param : embeddedObject.getParamValues()) {
                // Exclusion is judged by the parameter definition, not by the embedded object
                // holding the value.
                if (param.getParameter().isExcludeFromBuild()) {
                    continue;
                }

                Collection<Indicator> indicators = collectIndicators(validator, param);
                errorNumber += indicators.size();
                IndicatorsUtils.synchronizeIndicators(param, indicators, tagIds);
            }
        }

        return errorNumber;
    }

    /**
     * Returns the collection of the corresponding unit checking problems
     * detected for the specified element itself (but not for its descendants in model tree).
     *
     * @param validator the validator
     * @param element   the element to check
     */
    private static Collection<Indicator> collectIndicators(UnitValidator validator, OMAbstractModelElement element) {
        // Elements that are neither unitable nor parameter values, or that have units turned off,
        // yield an empty collection before any expression is validated.
        if (element == null) {
            throw new IllegalArgumentException("element must be not null");
        }

        Collection<Indicator> indicators = new ArrayList<Indicator>();

        if (element instanceof IUnitable) {
            IUnitable unitable = (IUnitable) element;

            if (!unitable.isUseUnits()) {
                return indicators;
            }
        } else if (element instanceof OMParamValue) {
            OMParamValue parameterValue = (OMParamValue) element;

            if (!parameterValue.getParameter().isUseUnits()) {
                return indicators;
            }
        } else {
            return indicators;
        }

        Indicator indicator = null;

        // A stock has two expressions to check: its initial value against the plain unit, then its
        // rate expression against unit per model time.
        if (element instanceof OMStockVariable) {
            OMStockVariable stock = (OMStockVariable) element;

            // Initial value
            if (stock.isArray() && isBraced(stock.getInitialValue())) {
                indicators.addAll(expressionIndicators(validator, stock, stock.getInitialValue(), "Initial Value"));
            } else {
                indicator = validateIndicator(validator, stock, stock.getInitialValue(), "Initial Value");
                if (indicator != null) {
                    indicators.add(indicator);
                }
            }

            // Expression
            if (stock.getEquationStyle().equals(EquationStyleEnum.custom)) {
                Collection<Indicator> stockIndicators = stockIndicators(validator, stock);
                indicators.addAll(stockIndicators);
            } else {
                indicator = validateIndicator(validator, stock, SDUtils.getClassicCaseExpression(stock), "Expression");
                if (indicator != null) {
                    indicators.add(indicator);
                }
            }
        } else if (element instanceof OMAbstractFormulaVariable) {
            OMAbstractFormulaVariable formulaVar = (OMAbstractFormulaVariable) element;

            // Non-constant array formula variables are checked only through their per-item custom expressions.
            if (formulaVar.isArray() && !formulaVar.isConstant()) {
                indicators.addAll(dynamicIndicators(validator, formulaVar));
            } else if (!formulaVar.isConstant()) {
                indicator = validateIndicator(validator, formulaVar, formulaVar.getFormula(), "Formula");
                if (indicator != null) {
                    indicators.add(indicator);
                }
            } else {
                if (formulaVar.isArray() && isBraced(formulaVar.getValue())) {
                    indicators.addAll(expressionIndicators(validator, formulaVar, formulaVar.getValue(), "Value"));
                } else {
                    indicator = validateIndicator(validator, formulaVar, formulaVar.getValue(), "Value");
                    if (indicator != null) {
                        indicators.add(indicator);
                    }
                }
            }
        } else if (element instanceof Function) {
            // Function body
            indicator = validateIndicator(validator, element, ((Function) element).getBody(), "Body");
            if (indicator != null) {
                indicators.add(indicator);
            }
        } else if (element instanceof OMParameter) {
            // Default value of a parameter.
            OMParameter parameter = (OMParameter) element;
            // A missing default value passes null to the validator. Only the HyperArray type gets
            // the per-item split of a braced default.
            String param = parameter.getDefaultValue() == null? null : parameter.getDefaultValue().getCode();
            if ("HyperArray".equals(parameter.getType()) && isBraced(param)) {
                indicators.addAll(expressionIndicators(validator, parameter, param, "Default Value"));
            } else {
                indicator = validateIndicator(validator, element, param, "Default Value");
                if (indicator != null) {
                    indicators.add(indicator);
                }
            }
        } else if (element instanceof OMPlainVariable) {
            // Initial value of a plain variable.
            indicator = validateIndicator(validator, element, ((OMPlainVariable) element).getInitialValue().getCode(), "Initial Value");
            if (indicator != null) {
                indicators.add(indicator);
            }
        } else if (element instanceof OMParamValue) {
            // Value of a parameter.
            OMParamValue parameterValue = (OMParamValue) element;
            // A missing value is passed to the validator as null; the expected unit comes from the
            // parameter definition in unitOf.
            indicator = validateIndicator(validator, element, parameterValue.getValue() == null? null : parameterValue.getValue().getCode(), "Value");
            if (indicator != null) {
                indicators.add(indicator);
            }
        }

        return indicators;
    }

    private static Collection<? extends Indicator> expressionIndicators(UnitValidator validator, OMAbstractModelElement element, String expression, String parameter) {
        // The regex removes the braces and surrounding whitespace. For example, " {1 m, 2 m} "
        // becomes "1 m, 2 m", which yields fragments "1 m" and "2 m". A list holding only
        // whitespace returns no indicators.
        String inner = expression.replaceAll("\\s*\\{([^}]+)\\}\\s*", "$1");
        if (inner.trim().length() == 0) {
            return Collections.emptyList();
        }

        LinkedList<Indicator> result = new LinkedList<Indicator>();
        // StringTokenizer skips empty tokens, so "{1,,2}" yields two fragments; each failing
        // fragment adds its own indicator under the same parameter.
        StringTokenizer tokenizer = new StringTokenizer(inner, ",");
        while (tokenizer.hasMoreElements()) {
            String fragment = tokenizer.nextToken().trim();
            Indicator indicator = validateIndicator(validator, element, fragment, parameter);
            if (indicator != null) {
                result.add(indicator);
            }
        }

        return result;
    }

    private static boolean isBraced(String expression) {
        // The whole string must be a single brace group with no closing brace inside it. "{1,2}"
        // matches, while "{1}+{2}" and null do not.
        return expression != null && expression.matches("\\s*\\{[^}]+\\}\\s*");
    }

    /**
     * Both checks enforce what collectIndicators already guarantees: a non-null stock in custom
     * style.
     */
    private static Collection<Indicator> stockIndicators(UnitValidator validator, OMStockVariable stock) {
        if (stock == null) {
            throw new IllegalArgumentException("Stock should be not null");
        }
        if (!EquationStyleEnum.custom.equals(stock.getEquationStyle())) {
            throw new IllegalArgumentException("Stock should be in Custom mode");
        }

        List<Indicator> r = new ArrayList<Indicator>();
        Indicator indicator = null;

        // A custom array stock is checked only through its per-item expressions; a scalar one
        // through its single expression.
        if (stock.isArray()) {
            r.addAll(dynamicIndicators(validator, stock));
        } else {
            indicator = validateIndicator(validator, stock, stock.getExpression(), "Expression");
            if (indicator != null) {
                r.add(indicator);
            }
        }

        return r;
    }

    /**
     * Each custom expression is validated as its own element under "Item Expression", so unitOf
     * takes the unit from the parent variable. The HashSet collapses indicators that are equal by
     * their equals and hashCode.
     */
    private static Collection<Indicator> dynamicIndicators(UnitValidator validator, OMDynamicVariable dynamic) {
        if (!dynamic.isArray()) {
            throw new IllegalArgumentException("Variable should be an array");
        }

        Collection<Indicator> r = new HashSet<Indicator>();
        Indicator indicator = null;

        // Item expression for each element have one mark or nothing at all
        for (OMCustomExpression customEl : dynamic.getCustomExpressions()) {
            indicator = validateIndicator(validator, customEl, customEl.getExpression(), "Item Expression");
            if (indicator != null) {
                r.add(indicator);
            }
        }

        return r;
    }

    private static Indicator validateIndicator(UnitValidator validator, OMAbstractModelElement element, String expression, String parameter) {
        // Validate element
        Indicator indicator = null;

        try {
            String unitExpected = unitOf(element, parameter);

            // Besides "OK", the "INDENFINITE" result becomes a WARNING with a fixed message. Any
            // other result becomes an ERROR whose message holds the expected unit and the
            // validator's text, with an empty unit shown as the dimensionless unit.
            String validationResult = validator.validateExpression(expression, unitExpected);
            if (!"OK".equals(validationResult)) {
                if ("INDENFINITE".equals(validationResult)) {
                    indicator = new Indicator(element, parameter,
                            IndicatorTypeEnum.WARNING, IndicatorReasonEnum.WRONG_UNIT,
                            bd.ib
                    );
                } else {
                    indicator = new Indicator(element, parameter,
                            IndicatorTypeEnum.ERROR, IndicatorReasonEnum.WRONG_UNIT,
                            String.format(bd.jl, "".equals(unitExpected) ? Unit.DIMENSIONLESS_UNIT.toString() : unitExpected, validationResult)
                    );
                }
            }
        } catch (UnitValidationException e) {
            // errorIndicator takes IllegalArgumentException, so both exception types are
            // subclasses of it. Their message becomes the indicator text under
            // INVALID_UNIT_EXPRESSION.
            indicator = errorIndicator(element, parameter, e);
        } catch (UnitFormatException e) {
            indicator = errorIndicator(element, parameter, e);
        }

        return indicator;
    }

    /**
     * The unit comes from the element itself, from a parameter value's definition, or from a
     * custom expression's parent variable, and stays empty for anything else.
     */
    private static String unitOf(OMAbstractModelElement element, String parameter) {
        // Expected unit for the element
        String unitExpected = "";
        OMDynamicVariable dynamicCurrent = null;

        if (element instanceof IUnitable) {
            unitExpected = ((IUnitable) element).getUnit();
        } else if (element instanceof OMParamValue) {
            unitExpected = ((OMParamValue) element).getParameter().getUnit();
        } else if (element instanceof OMCustomExpression) {
            // the parent of a custom expression is a dynamic variable
            dynamicCurrent = (OMDynamicVariable) ((OMCustomExpression) element).getParent();
            unitExpected = dynamicCurrent.getUnit();
        }

        // Only rate expressions of stocks, whole or per item, expect unit per model time. For
        // example, unit "m" becomes "m/" followed by the model time unit, and an empty unit
        // becomes dimensionless over model time. Initial values and non-stock item expressions
        // keep the plain unit.
        if ((element instanceof OMStockVariable || dynamicCurrent instanceof OMStockVariable)
                && ("Expression".equals(parameter))) {
            UnitBuilder builder = new UnitBuilder();
            if ("".equals(unitExpected)) {
                builder.appendToNumerator(Unit.DIMENSIONLESS_UNIT);
                builder.appendToDenominator(Unit.MODEL_TIME_UNIT);
                unitExpected = builder.toString();
            } else {
                unitExpected = unitExpected.concat("/" + Unit.MODEL_TIME_UNIT);
            }
        } else if ((element instanceof OMStockVariable || dynamicCurrent instanceof OMStockVariable)
                && "Item Expression".equals(parameter)) {
            UnitBuilder builder = new UnitBuilder();
            if ("".equals(unitExpected)) {
                builder.appendToNumerator(Unit.DIMENSIONLESS_UNIT);
                builder.appendToDenominator(Unit.MODEL_TIME_UNIT);
                unitExpected = builder.toString();
            } else {
                unitExpected = unitExpected.concat("/" + Unit.MODEL_TIME_UNIT);
            }
        }
        return unitExpected;
    }

    /**
     * The exception's message is used as-is as the indicator text.
     */
    private static Indicator errorIndicator(OMAbstractModelElement element, String parameter, IllegalArgumentException e) {
        return new Indicator(element, parameter,
                IndicatorTypeEnum.ERROR,
                IndicatorReasonEnum.INVALID_UNIT_EXPRESSION, e.getMessage()
        );
    }

}
