/*
 * Keeps error indicators on stock, flow and formula variables in step with the model.
 * propertyChanged receives change events from model elements and, depending on the property,
 * rechecks either one variable or every built variable of the containing active object class. Each
 * check parses a variable's expression into the names it uses and compares them with the links and
 * flows that reach the variable. It then builds indicators for parse failures, for connected
 * sources the expression leaves out, and for used variables that have no link; the last two kinds
 * carry suggestion commands that would repair them. Whole-class checks put a map of links by
 * target name into the static linksByVariableName field and clear it afterwards; the per-variable
 * checks read that map when it is set and otherwise scan the class's links.
 */
package com.miremex.objectmodel.support.indication;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ExtendedElementPropertyChangeCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.connections.OMLink;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.support.indication.commands.CreateLinkCommand;
import com.miremex.objectmodel.support.indication.suggesion.Suggestion;
import com.miremex.objectmodel.support.indication.suggesion.SuggestionType;
import com.miremex.ui.bd;
import com.miremex.ui.CommandGeometry;
import com.miremex.util.Logger;
import com.miremex.util.SDUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and one static field, so every caller shares the linksByVariableName
 * cache while a whole-class check runs.
 */
public class SDIndication {

    /**
     * Dispatches on the event's property name, and the source is always cast to
     * OMAbstractModelElement first. Changes that can only affect one variable resynchronize that
     * variable. Changes that can alter name matching across the class (adding or removing a
     * variable, a rename, an exclusion toggle) recheck the whole class.
     */
    public static void propertyChanged(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        Object newValue = evt.getNewValue();
        Object oldValue = evt.getOldValue();
        OMAbstractModelElement source = (OMAbstractModelElement) evt.getSource();
        // Only additions and removals on an active object class are handled; other containers fall
        // through without any check.
        if("Child added".equals(propertyName)){
            if(source instanceof OMActiveObjectClass){
                // A new link can only change the errors of the variable it points at, so only that
                // target is rechecked, with its shadow lifted to the real variable.
                if(newValue instanceof Link){
                    Link newLink = (Link) newValue;
                    if(newLink.getTarget() instanceof OMVariable){
                        OMVariable target  = (OMVariable) newLink.getTarget();
                        // Indicators belong to the variable a shadow stands for, so the shadow is
                        // replaced by its parent before the errors are computed.
                        if(target instanceof OMShadow){
                            target = (OMVariable) ((OMShadow) target).getParent();
                        }
                        // This call passes three reasons (missing link, missing variable in
                        // expression, invalid expression), which is the same set the
                        // single-variable paths below pass.
                        IndicatorsUtils.synchronizeIndicators(target, getErrors(target), IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
                    }
                } else if(newValue instanceof OMVariable){
                    // A new variable can satisfy or break name references in any expression of the
                    // class, so every variable is rechecked.
                    checkAllElements((OMActiveObjectClass) source);
                }
            }
        } else if ("Child removed".equals(propertyName)){
            if(source instanceof OMActiveObjectClass){
                if(oldValue instanceof Link){
                    // The removed link is still readable here, so its old target can still be
                    // resolved and rechecked.
                    synchronizeLinkTarget((Link) oldValue);
                } else if(oldValue instanceof OMVariable){
                    checkAllElements((OMActiveObjectClass) source);
                }
            }
        }
        else if("Name".equals(propertyName)){
            // Collection variables are left out here, just as checkAllElements skips them. A
            // rename of any other variable changes which expressions match its name, so the whole
            // parent class is rechecked.
            if(source instanceof OMVariable && !(source instanceof OMCollectionVariable)){
                OMAbstractContainerElement parent = ObjModelUtils.getParentContainer(source);
                if(parent instanceof OMActiveObjectClass){
                    checkAllElements((OMActiveObjectClass) parent);
                }
            }
        }
        else if ("Connection Source".equals(propertyName)){
            // Moving a connection's source can change whether the target's expression still covers
            // it, so the current target is resynchronized.
            if(source instanceof Link || source instanceof OMFlow){
                IConnection connection = (IConnection) source;
                if(connection.getTarget() != null && connection.getTarget() instanceof OMVariable){
                    synchronizeVariable((OMVariable) connection.getTarget());
                }
                // A flow also counts against a stock at its source end (see isConnectionRelevant
                // and getMissingVarErrors), so for flows both the old and the new source variable
                // are rechecked as well.
                if(source instanceof OMFlow){
                    if (oldValue != null) {
                        synchronizeVariable(oldValue);
                    }
                    if (newValue != null && newValue instanceof OMVariable) {
                        synchronizeVariable(newValue);
                    }
                }
            }
        } else if ("Connection Target".equals(propertyName)){
            // When a connection is retargeted, the variable it left and the variable it now
            // reaches may both change state. Only OMVariable values are resynchronized, and
            // synchronizeVariable ignores anything else.
            if(source instanceof Link || source instanceof OMFlow){
                if (oldValue != null) {
                    synchronizeVariable(oldValue);
                }
                if (newValue != null && newValue instanceof OMVariable) {
                    synchronizeVariable(newValue);
                }
            }
        } else if ("Initial Value".equals(propertyName)  ||
                "Expression".equals(propertyName)       ||
                "Equation Style".equals(propertyName)               ||
                "Item Expression".equals(propertyName)        ||
                "Custom Expression Added".equals(propertyName) ||
                "Custom Expression Inserted".equals(propertyName) ||
                "Custom Expression Removed".equals(propertyName) ||
                "Array".equals(propertyName)) {
            // Every property in this group edits an expression text or the way a variable is
            // evaluated, so only the owning element is rechecked.
            synchronizeElementIndicators(source);
        } else if (
                "Formula".equals(propertyName) ||
                        "Value".equals(propertyName) ||
                        "Constant".equals(propertyName)
        ) {
            // Formula, value and constant flag changes matter only for formula variables; on other
            // sources these events do nothing.
            if(source instanceof AbstractFormulaVariable){
                AbstractFormulaVariable formulaVariable = (AbstractFormulaVariable) source;
                Collection<Indicator> errors = getErrors(formulaVariable);
                IndicatorsUtils.synchronizeIndicators(formulaVariable, errors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
            }
        }
        else if ("Exclude From Build".equals(propertyName)){
            // Excluding or including a variable changes which names and links count in the build,
            // so the whole parent class is rechecked.
            if(source instanceof OMVariable){
                OMAbstractContainerElement parent = ObjModelUtils.getParentContainer((OMVariable)source);
                if(parent instanceof OMActiveObjectClass){
                    checkAllElements((OMActiveObjectClass) parent);
                }
            }
        }
    }

    /**
     * Takes either a variable or one of its expression objects. An Expression is replaced by its
     * parent so that the indicators land on the variable.
     */
    private static void synchronizeElementIndicators(OMAbstractModelElement source) {
        if(source instanceof Expression){
            source = ((Expression) source).getParent();
        }
        // A stock in custom equation style is checked through its own expressions, and any other
        // stock through its classic-case expression joined with the initial value. This mirrors
        // the stock branch of getErrors.
        if(source instanceof OMStockVariable){
            OMStockVariable stockVariable = (OMStockVariable) source;
            // Compares the constant to the style, so a null equation style would throw here rather
            // than take the else branch.
            if (stockVariable.getEquationStyle().equals(EquationStyleEnum.custom)) {
                Collection<Indicator> customStockErrors = getCustomStockErrors(stockVariable);
                IndicatorsUtils.synchronizeIndicators(stockVariable, customStockErrors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
            } else {
                Collection<Indicator> initialValueErrors = getInitialValueErrors(stockVariable);
                IndicatorsUtils.synchronizeIndicators(stockVariable, initialValueErrors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
            }
        } else if(source instanceof AbstractFormulaVariable){
            Collection<Indicator> formulaErrors = getErrors((AbstractFormulaVariable) source);
            IndicatorsUtils.synchronizeIndicators((AbstractFormulaVariable) source, formulaErrors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
        }
    }

    /**
     * Accepts an untyped event value. Anything that is not an OMVariable is ignored, and a shadow
     * whose parent is null is skipped.
     */
    private static void synchronizeVariable(Object variable){
        if(variable instanceof OMVariable){
            OMAbstractModelElement variable1 = (OMAbstractModelElement) variable;
            if(variable instanceof OMShadow){
                variable1 = ((OMShadow) variable).getParent();
            }
            if(variable1 != null) {
                Collection<Indicator> errors = getErrors(variable1);
                IndicatorsUtils.synchronizeIndicators(variable1, errors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.INVALID_EXPRESSION);
            }
        }
    }

    // Links grouped by target variable name; only set while checkAllElements runs, null otherwise
    static  Map<String, Collection<IConnection>> linksByVariableName = null;

    /**
     * Rechecks every built, non-collection variable in the class. The link map is built once up
     * front so that each variable's check can look up its incoming links by name instead of
     * scanning all links again.
     */
    public static void checkAllElements(OMActiveObjectClass activeObjectClass) {
        // Must be set before the loop, because getErrors(dynVar, ...) and getArrayErrors switch to
        // the cached path only while this field is non-null.
        linksByVariableName = buildLinksByVariableName(activeObjectClass);
        try {
            for (OMVariable var : activeObjectClass.getVariables()) {
                if(!(var instanceof OMCollectionVariable) && !var.isExcludeFromBuild()) {
                    Collection<Indicator> errors = getErrors(var);
                    // Only missing-link and missing-variable reasons are passed here; the
                    // single-variable paths also pass INVALID_EXPRESSION.
                    IndicatorsUtils.synchronizeIndicators(var, errors, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION);
                }
            }
        } finally {
            // Cleared in finally so that a thrown check never leaves a stale map for later
            // single-variable calls to read.
            linksByVariableName = null;
        }
    }

    /**
     * @return the errors of every built, non-collection variable of the class, found as
     *         checkAllElements finds them but not put on the variables
     */
    public static Collection<Indicator> getSDErrors(OMActiveObjectClass activeObjectClass) {
        Collection<Indicator> errors = new ArrayList<>();
        // Uses the same map lifecycle as checkAllElements, so the result matches what a full
        // recheck would compute, but nothing is written to the variables.
        linksByVariableName = buildLinksByVariableName(activeObjectClass);
        try {
            for (OMVariable var : activeObjectClass.getVariables()) {
                if(!(var instanceof OMCollectionVariable) && !var.isExcludeFromBuild()) {
                    errors.addAll(getErrors(var));
                }
            }
        } finally {
            linksByVariableName = null;
        }
        return errors;
    }

    /**
     * Works the same way as synchronizeVariable but starts from a link that is being removed. The
     * target is lifted from a shadow to its parent, and a null parent skips the check.
     */
    private static void synchronizeLinkTarget(Link link){
        if(link.getTarget() != null  && link.getTarget() instanceof OMVariable){
            OMAbstractModelElement  target = (OMAbstractModelElement) link.getTarget();
            if(target instanceof OMShadow){
                target = ((OMShadow) target).getParent();
            }
            if(target != null) {
                Collection<Indicator> errors = getErrors(target);
                IndicatorsUtils.synchronizeIndicators(target, errors, IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, IndicatorReasonEnum.MISSING_LINK, IndicatorReasonEnum.INVALID_EXPRESSION);
            }
        }
    }

    /**
     * Checks the classic-case expression and the initial value as one combined text, reported
     * under "Initial Value". For example, with a classic-case expression E and an initial value of
     * 100, the text parsed is "E + 100"; with an empty or null initial value, E alone is parsed.
     */
    private static Collection<Indicator> getInitialValueErrors(OMStockVariable stockVariable) {
        String expression = SDUtils.getClassicCaseExpression(stockVariable);
        String initialValue = stockVariable.getInitialValue();
        if(initialValue != null && !initialValue.isEmpty()){
            // Joining the two texts with " + " lets one parse collect the names from both, so a
            // name used in either one counts as used.
            expression += " + " + initialValue;
        }
        return getErrors(stockVariable, expression, "Initial Value");
    }

    /**
     * Accepts only a non-null stock in custom style and throws IllegalArgumentException otherwise.
     * Parse errors are collected first; the link and name checks run only when every expression
     * parsed.
     */
    private static Collection<Indicator> getCustomStockErrors(OMStockVariable stockVariable) {
        if(stockVariable == null){
            throw new IllegalArgumentException("Stock should be not null");
        }
        if(!EquationStyleEnum.custom.equals(stockVariable.getEquationStyle())){
            throw new IllegalArgumentException("Stock should be in Custom mode");
        }
        Collection<Indicator> errors = new ArrayList<>();
        Collection<String> missingInExpressionVariables = new HashSet<>();
        Collection<String> initailValueVars = new HashSet<>();
        boolean haveSyntaxErrors = false;
        // A scalar stock has one Expression, while an array stock has one item expression per
        // element. The names from all item expressions are merged into one set.
        if(!stockVariable.isArray()) {
            try {
                missingInExpressionVariables = SDUtils.parseExpression(stockVariable.getExpression(), stockVariable);
            } catch (ExpressionParseErrorException e) {
                haveSyntaxErrors = true;
                errors.add(createParseErrorIndicator(stockVariable, "Expression", e));
            }
        } else {
            for (OMCustomExpression customExpression : stockVariable.getCustomExpressions()) {
                try {
                    missingInExpressionVariables.addAll(SDUtils.parseExpression(customExpression.getExpression(),
                            stockVariable));
                } catch (ExpressionParseErrorException e) {
                    haveSyntaxErrors = true;
                    errors.add(createParseErrorIndicator(customExpression, "Item Expression", e));
                }
            }
        }
        // The initial value is parsed on its own, so a source named only there still counts as
        // covered.
        try {
            initailValueVars = SDUtils.parseExpression(stockVariable.getInitialValue(), stockVariable);
        } catch (ExpressionParseErrorException e) {
            haveSyntaxErrors = true;
            errors.add(createParseErrorIndicator(stockVariable, "Initial Value", e));
        }
        Collection<OMAbstractModelElement> connectedSources = new HashSet<>();
        // After any syntax error, only the INVALID_EXPRESSION indicators gathered above are
        // returned, because the name sets would be incomplete.
        if(!haveSyntaxErrors) {
            OMActiveObjectClass activeObjectClass = (OMActiveObjectClass) stockVariable.getParent();
            // Scans links and flows together; a flow is relevant to a stock at either of its ends.
            JointCollection<IConnection> jointCollection = new JointCollection<IConnection>(activeObjectClass.getLinks(), activeObjectClass.getFlows());
            for (Iterator<IConnection> it = jointCollection.iterator(); it.hasNext(); ) {
                IConnection connection = it.next();
                // For a link, the element to match is its source; for a flow, it is the flow
                // itself, since the flow's name is what the stock's expression refers to.
                OMAbstractModelElement source = connection instanceof Link ? (OMAbstractModelElement) connection.getSource() :
                        (OMFlow) connection;
                if (isConnectionRelevant(connection, stockVariable)) {
                    if (source instanceof OMShadow) {
                        source = ((OMShadow) source).getParent();
                    }
                    // A relevant source whose name appears in neither the expression set nor the
                    // initial-value set is flagged on every property it could be added to. For a
                    // scalar stock that means two indicators (Initial Value and Expression); for
                    // an array stock it means one per item expression.
                    if (!missingInExpressionVariables.contains(source.getName())) {
                        if (!initailValueVars.contains(source.getName())) {
                            if (!stockVariable.isArray()) {
                                errors.add(createMissingVarIndicator(stockVariable, "Initial Value", stockVariable.getInitialValue(), source, connection, true));
                                errors.add(createMissingVarIndicator(stockVariable, "Expression", stockVariable.getExpression(), source, connection, true));
                            } else {
                                for (OMCustomExpression customExpression : stockVariable.getCustomExpressions()) {
                                    errors.add(createMissingVarIndicator(customExpression, "Item Expression", customExpression.getExpression(), source, connection, true));
                                }
                            }
                        } else {
                            // A source named in either text is recorded as connected, so
                            // getMissingVarErrors will not ask for a link to it.
                            connectedSources.add(source);
                        }
                    } else {
                        connectedSources.add(source);
                    }
                }
            }
            // The same connectedSources set serves every property, so a link that is used in any
            // one of the texts counts as supplied for all of them.
            errors.addAll(getMissingVarErrors(stockVariable, "Initial Value", initailValueVars, connectedSources, activeObjectClass));
            if (!stockVariable.isArray()) {
                errors.addAll(getMissingVarErrors(stockVariable, "Expression", missingInExpressionVariables,
                        connectedSources, activeObjectClass));
            } else {
                // Each item expression is parsed again so that its missing links are reported
                // against that item alone; a parse exception here is only logged.
                for (OMCustomExpression customExpression : stockVariable.getCustomExpressions()) {
                    try {
                        errors.addAll(getMissingVarErrors(customExpression, "Item Expression",
                                SDUtils.parseExpression(customExpression.getExpression(), stockVariable), connectedSources,
                                activeObjectClass));
                    } catch (ExpressionParseErrorException e) {
                        Logger.log(e);
                    }
                }
            }
        }
        return errors;
    }

    /**
     * Public entry for computing one element's errors without applying them. Throws on null. A
     * shadow or a custom expression is first replaced by its parent. Stocks use the custom or
     * classic path, and formula variables use the array, formula or value path. Any other element
     * yields an empty list.
     */
    public static Collection<Indicator> getErrors(OMAbstractModelElement element){
        if(element == null){
            throw new IllegalArgumentException("element must be not null");
        }
        // After this step e is the element whose expressions are checked, while element stays the
        // element that was passed in.
        OMAbstractModelElement e = element;
        if(element instanceof OMShadow){
            e = ((OMShadow) element).getParent();
        } else if (element instanceof OMCustomExpression){
            e = ((OMCustomExpression) element).getParent();
        }
        Collection<Indicator> errors = null;
        if(e instanceof OMStockVariable){
            OMStockVariable stockVariable = (OMStockVariable) e;
            if (stockVariable.getEquationStyle().equals(EquationStyleEnum.custom)) {
                errors = getCustomStockErrors(stockVariable);
            } else {
                errors = getInitialValueErrors(stockVariable);
            }
        } else if(e instanceof OMAbstractFormulaVariable){
            OMAbstractFormulaVariable formulaVariable = (OMAbstractFormulaVariable) e;
            // An array formula variable is checked through its item expressions, and the cast
            // assumes it is an OMDynamicVariable.
            if(formulaVariable.isArray()){
                errors = getArrayErrors((OMDynamicVariable) formulaVariable);
            } else {
                // A constant is checked through its Value text and a non-constant through its
                // Formula text; the property name is passed along so that indicators and suggested
                // edits target the right field.
                if(!formulaVariable.isConstant()){
                    errors = getErrors(formulaVariable, formulaVariable.getFormula(), "Formula");
                } else {
                    errors = getErrors(formulaVariable, formulaVariable.getValue(), "Value");
                }
            }
        }

        // Returns the shared immutable empty list when no branch applied, so callers must not add
        // to the result.
        return errors != null ? errors : Collections.EMPTY_LIST;
    }

    /**
     * The exception is not read; the indicator records only the element, the property and the
     * INVALID_EXPRESSION reason.
     */
    private static Indicator createParseErrorIndicator (OMAbstractModelElement element, String propertyName,
                                                        ExpressionParseErrorException ex){
        return new Indicator(element, propertyName, IndicatorTypeEnum.ERROR, IndicatorReasonEnum.INVALID_EXPRESSION, bd.em);
    }

    /**
     * Builds the cache that checkAllElements and getSDErrors install. It is keyed by target
     * variable name and holds only OMLinks; flows are never added.
     */
    private static Map<String, Collection<IConnection>> buildLinksByVariableName(OMActiveObjectClass activeObjectClass) {
        Map<String, Collection<IConnection>> linksByVar = new HashMap<>();
        for (OMLink link : activeObjectClass.getLinks()) {

            // Excluded links and links whose target is not a variable are skipped, so a cached
            // lookup never returns them.
            if (!link.isExcludeFromBuild()) {
                if (link.getTarget() != null && link.getTarget() instanceof OMVariable) {
                    addLinkToVariableMap((OMVariable) link.getTarget(), link, linksByVar);
                }
            }

        }
        return linksByVar;
    }

    /**
     * Does nothing for a null or excluded target. Links that reach a shadow are filed under the
     * shadowed variable's name.
     */
    private static void addLinkToVariableMap(OMVariable target, IConnection link, Map<String, Collection<IConnection>> linksByVar) {
        if(target == null || target.isExcludeFromBuild()){
            return;
        }

        // The shadow is replaced only when its parent is a variable; otherwise the shadow's own
        // name is used as the key.
        if(target instanceof OMShadow && ((OMShadow) target).getParent() instanceof OMVariable){
            target = (OMVariable) ((OMShadow) target).getParent();
        }

        // The exclusion flag is checked again because the parent reached through a shadow may
        // itself be excluded even when the shadow is not.
        if(target != null && !target.isExcludeFromBuild()){
            Collection<IConnection> links = linksByVar.get(target.getName());
            if(links == null){
                links = new LinkedList<>();
                linksByVar.put(target.getName(), links);
            }
            links.add(link);
        }
    }


    /**
     * Checks an array dynamic variable through its item expressions and throws if the variable is
     * not an array. The names used by all items are merged to decide which links are unused, but
     * missing links are reported per item.
     */
    private static Collection<Indicator> getArrayErrors(OMDynamicVariable arrayVar) {
        if (!arrayVar.isArray()) {
            throw new IllegalArgumentException("Variable should be an array");
        }
        Collection<String> missingInExpressionVariables = new LinkedHashSet<>();
        Collection<Indicator> errors = new HashSet<>();
        Collection<OMAbstractModelElement> connectedSources = new LinkedHashSet<>();
        boolean haveSyntaxErrors = false;
        OMActiveObjectClass activeObjectClass = (OMActiveObjectClass) arrayVar.getParent();

        // Keeps each item's parsed names so that the per-item missing-link pass at the end does
        // not parse every item a second time.
        Map<OMCustomExpression, Set<String>> customExpressionsCache = new HashMap<>();

        for (OMCustomExpression customExpression : arrayVar.getCustomExpressions()) {
            try {
                Set<String> vars = SDUtils.parseExpression(customExpression.getExpression(), arrayVar);
                customExpressionsCache.put(customExpression, vars);
                missingInExpressionVariables.addAll(vars);
            } catch (ExpressionParseErrorException e) {
                haveSyntaxErrors = true;
                errors.add(createParseErrorIndicator(customExpression, "Item Expression", e));
            }
        }

        // Any item parse error stops the link checks, so only INVALID_EXPRESSION indicators are
        // returned in that case.
        if (!haveSyntaxErrors) {

            Collection<IConnection> links;
            // Outside a whole-class check, relevant links are found by scanning the class's links.
            // Inside one, the prebuilt map supplies them by the variable's name.
            if (linksByVariableName == null) {
                links = new HashSet<>();
                for (OMLink link : activeObjectClass.getLinks()) {
                    if (isConnectionRelevant(link, arrayVar)) {
                        links.add(link);
                    }
                }
            } else {
                // A name with no entry in the map means no built link reaches the variable, so the
                // empty set is used.
                links = linksByVariableName.get(arrayVar.getName());
                if (links == null) {
                    links = Collections.EMPTY_SET;
                }
            }

            for (Iterator<IConnection> it = links.iterator(); it.hasNext(); ) {
                IConnection connection = it.next();
                OMAbstractModelElement source = (OMAbstractModelElement) connection.getSource();
                // The exclusion flag is checked before and after lifting a shadow, because the
                // shadow and the variable it stands for can each be excluded on their own.
                if (source != null && !source.isExcludeFromBuild()) {
                    if (source instanceof OMShadow) {
                        source = ((OMShadow) source).getParent();
                    }

                    if (!source.isExcludeFromBuild()) {
                        // A source that no item uses is flagged on every item expression, each
                        // with its own add or remove suggestions. For example, with 3 items and
                        // one unused source, 3 indicators are added.
                        if (!missingInExpressionVariables.contains(source.getName())) {
                            for (OMCustomExpression customExpression : arrayVar.getCustomExpressions()) {
                                errors.add(createMissingVarIndicator(customExpression, "Item Expression", customExpression.getExpression(), source, connection, true));
                            }
                        } else {
                            connectedSources.add(source);
                        }
                    }
                }
            }

            // Each item is checked only against the names it uses itself, so a link that any item
            // uses still counts as connected for all items.
            for (OMCustomExpression customExpression : arrayVar.getCustomExpressions()) {
                errors.addAll(getMissingVarErrors(customExpression, "Item Expression",
                        customExpressionsCache.get(customExpression), connectedSources, activeObjectClass));
            }
        }
        return errors;
    }

    /**
     * Joins names with ", ", for example ["a", "b"] gives "a, b"; an empty collection gives an
     * empty string. The order follows the collection's iteration order.
     */
    private static String joinNames(Collection<String> missingInExpressionVariables) {
        StringBuilder builder = new StringBuilder();
        for(String name : missingInExpressionVariables){
            if(builder.length() > 0){
                builder.append(", ");
            }
            builder.append(name);
        }
        return builder.toString();
    }

    /**
     * Decides whether a connection bears on the variable's expression. It throws on null arguments
     * and always rejects excluded connections.
     */
    private static boolean isConnectionRelevant(IConnection link, OMDynamicVariable variable){
        if(link == null || variable == null){
            throw new IllegalArgumentException("Link and variable should be not null");
        }
        if (((OMAbstractModelElement) link).isExcludeFromBuild() ) {
            return false;
        }

        IConnectable source = link.getSource();
        IConnectable target = link.getTarget();
        // A flow is relevant when the variable or one of its shadows is at either end, since a
        // stock's expression names both its inflows and its outflows.
        if(link instanceof OMFlow){
            if((variable.equals(source) || variable.equals(target)) ||
                    (variable.getShadows().contains(source) || variable.getShadows().contains(target) )){
                return true;
            }
            return false;
        }

        // A link is relevant only when it has a source and ends at the variable or one of its
        // shadows.
        if(source != null && (variable.equals(target) || variable.getShadows().contains(target))){
            return true;
        }

        return false;
    }


    /**
     * Checks one expression of a dynamic variable and reports it under propertyName. Any parse
     * failure returns a single INVALID_EXPRESSION indicator and nothing else.
     */
    public static Collection<Indicator> getErrors(OMDynamicVariable dynVar, String expression, String propertyName) {
        Collection<String> missingInExpressionVariables;
        Collection<Indicator> errors = new HashSet<>();
        try {
            missingInExpressionVariables = SDUtils.parseExpression(expression, dynVar);

            Collection<OMAbstractModelElement> connectedSources = new HashSet<>();

            OMActiveObjectClass aoc = (OMActiveObjectClass) dynVar.getParent();
            // The uncached branch scans every link of the class. The cached branch takes the links
            // already grouped under this variable's name, which the map built without excluded
            // links or excluded targets.
            if (linksByVariableName == null) {
                for (OMLink link : aoc.getLinks()) {
                    if (link.isExcludeFromBuild() || !isConnectionRelevant(link, dynVar)) {
                        continue;
                    }

                    OMAbstractModelElement source = (OMAbstractModelElement) link.getSource();

                    if (source instanceof OMShadow) {
                        source = ((OMShadow) source).getParent();
                    }
                    // A linked source whose name the expression uses is recorded as connected; any
                    // other source gets a missing-variable indicator with suggestions to add it or
                    // delete the link.
                    if (source == null || missingInExpressionVariables.contains(source.getName())) {
                        connectedSources.add(source);
                    } else {
                        errors.add(createMissingVarIndicator(dynVar, propertyName, expression, source, link, true));
                    }
                }
            } else {
                // In the cached branch, the source's exclusion flag is not checked, unlike in
                // getArrayErrors.
                Collection<IConnection> links = linksByVariableName.get(dynVar.getName());
                if (links != null) {
                    for (IConnection connection : links) {
                        OMAbstractModelElement source = (OMAbstractModelElement) connection.getSource();
                        if (source instanceof OMShadow) {
                            source = ((OMShadow) source).getParent();
                        }
                        if (source == null || missingInExpressionVariables.contains(source.getName())) {
                            connectedSources.add(source);
                        } else {
                            errors.add(createMissingVarIndicator(dynVar, propertyName, expression, source, connection, true));
                        }
                    }
                }
            }
            // After the links are sorted into used and unused, any name the expression uses that
            // still has no connected source produces one missing-link indicator.
            errors.addAll(getMissingVarErrors(dynVar, propertyName, missingInExpressionVariables,
                    connectedSources, aoc));
        } catch (ExpressionParseErrorException e) {
            errors.add(createParseErrorIndicator(dynVar, propertyName, e));
        }
        return errors;
    }



    /**
     * Takes a raw list and casts every element to OMVariable, keeping only built ones. A later
     * variable with the same name replaces an earlier one.
     */
    private static void putVariables(List vars, Map<String, OMVariable> map) {
        for(Object var : vars){
            OMVariable var1 = (OMVariable) var;
            if(!var1.isExcludeFromBuild()){
                map.put(var1.getName(), var1);
            }
        }
    }


    /**
     * The order of the calls decides which variable wins when names repeat: plain, then aux,
     * stock, flows and parameters, with parameters last and so kept.
     */
    private static Map<String, OMVariable> getVariablesByName(OMActiveObjectClass activeObjectClass) {
        Map<String, OMVariable> varByName = new HashMap<>();
        putVariables(activeObjectClass.getPlainVariables(), varByName);
        putVariables(activeObjectClass.getAuxVariables(), varByName);
        putVariables(activeObjectClass.getStockVariables(), varByName);
        putVariables(activeObjectClass.getFlows(), varByName);
        putVariables(activeObjectClass.getParameters(), varByName);
        return varByName;
    }

    /**
     * Maps the names an expression uses to built variables of the class, drops names with no such
     * variable, and drops sources already linked. Whatever remains becomes a single missing-link
     * indicator listing every remaining variable.
     */
    private static Collection<Indicator> getMissingVarErrors(final OMAbstractModelElement e, final String propertyName,
                                                             final Collection<String> missingInExpressionVariables,
                                                             final Collection<OMAbstractModelElement> connectedSources,
                                                             final OMActiveObjectClass activeObjectClass) {
        Map<String, OMVariable> varByName = getVariablesByName(activeObjectClass);

        // The set holds variable objects rather than names, so removeAll can subtract the
        // connectedSources elements directly.
        Collection<OMVariable> missingLinkVariables = new HashSet<>();
        for(String varName : missingInExpressionVariables){
            OMVariable var = varByName.get(varName);
            if(var != null) {
                missingLinkVariables.add(var);
            }
        }
        missingLinkVariables.removeAll(connectedSources);
        // A stock needs no dependency link to a flow that is attached to it, so those flows are
        // removed even when no link was recorded for them.
        if(e instanceof OMStockVariable){
            for(OMFlow flow : activeObjectClass.getFlows()){
                if(!flow.isExcludeFromBuild() && (e.equals(flow.getSource()) || e.equals(flow.getTarget()))){
                    missingLinkVariables.remove(flow);
                }
            }
        }

        Collection<Indicator> errors = new HashSet<>();
        // An empty result means every used variable is linked; otherwise one indicator covers all
        // of them rather than one per variable.
        if(missingLinkVariables.size() > 0){
            errors.add(createMissingLinkIndicator(e, propertyName,
                    missingLinkVariables, activeObjectClass));
        }
        return errors;
    }

    /**
     * Builds a LinkIndicator that keeps the connection whose source the expression leaves out.
     * With suggestions on, it adds one that rewrites the property to include the source and, when
     * the connection is a model element, another that deletes the connection.
     */
    private static Indicator createMissingVarIndicator(OMAbstractModelElement e,
                                                       String propertyName,
                                                       String expression,
                                                       OMAbstractModelElement source, IConnection link,
                                                       boolean includeSuggestions) {
        Indicator i = new LinkIndicator(e, propertyName, IndicatorTypeEnum.ERROR,
                IndicatorReasonEnum.MISSING_VAR_IN_EXPRESSION, String.format(bd.ek, source.getName()), link);

        if(includeSuggestions) {
            // The sign depends on direction. For example, a stock expression "a + b" with an
            // inflow c becomes "a + b + c", and an outflow c becomes "a + b - c".
            boolean isPositive = isAddition(e, propertyName, source);
            String newExpression = null;
            // An expression that is "0" or blank is replaced rather than extended, giving "c" or
            // "-c" instead of "0 + c".
            if (!expression.trim().equals("0") && !expression.trim().equals("")) {
                newExpression = expression.concat(isPositive ? " + " : " - ").concat(source.getName());
            } else {
                if (isPositive) {
                    newExpression = source.getName();
                } else {
                    newExpression = "-" + source.getName();
                }
            }
            Suggestion missingLink =
                    new Suggestion(String.format(bd.fn, source.getName()),
                            SuggestionType.ADD_MISSING_VAR_TO_EXPRESSION);
            // The suggestion holds a property change command that sets propertyName on e to the
            // new text when applied.
            missingLink.setCommand(new ExtendedElementPropertyChangeCommand(e, propertyName, newExpression));
            i.addSuggestion(missingLink);


            // The delete suggestion is added only when the connection is itself a model element,
            // which the delete command factory requires.
            if (link instanceof OMAbstractModelElement) {
                Suggestion removeUnusedLinkSuggestion = new Suggestion(String.format(bd.kh, source.getName()),
                        SuggestionType.REMOVE_UNUSED_LINK_TO_VARIABLE);

                removeUnusedLinkSuggestion.setCommand(
                        PropertyChangeCommandFactory.createDeleteCommand((OMAbstractModelElement) link)
                );
                i.addSuggestion(removeUnusedLinkSuggestion);
            }
        }

        return i;
    }

    /**
     * Returns false only when a stock's Expression or Item Expression meets a flow that leaves
     * that stock, that is, when the flow's source is the stock; every other case, including a null
     * source, adds.
     */
    private static boolean isAddition(OMAbstractModelElement e, String propertyName, OMAbstractModelElement source) {
        boolean isACominatible = true;
        if (source == null) {
            return isACominatible;
        }

        boolean isCustom = e instanceof OMCustomExpression;
        if(isCustom){
            e = e.getParent();
        }
        // A custom expression is first replaced by its stock, so array items follow the same sign
        // rule as a scalar Expression.
        if(e instanceof OMStockVariable && source instanceof OMFlow &&
                ("Expression".equals(propertyName) ||
                        "Item Expression".equals(propertyName))){

            // Despite its name, sourceTarget is the flow's source end, and the flow counts as an
            // outflow when that end is the stock.
            IConnectable sourceTarget = ((OMFlow) source).getSource();
            if(sourceTarget != null && sourceTarget.equals(e)){
                isACominatible = false;
            }
        }
        return isACominatible;
    }

    /**
     * Builds one MISSING_LINK indicator for all the given variables, with one create-link
     * suggestion per variable. The indicator message lists their names joined by joinNames.
     */
    private static Indicator createMissingLinkIndicator(OMAbstractModelElement e, String propertyName,
                                                        Collection<OMVariable> missingInExpressionVariables,
                                                        OMActiveObjectClass parent) {
        Collection<Suggestion> suggestions = new ArrayList<>(missingInExpressionVariables.size());
        Collection<String> names = new ArrayList<>(missingInExpressionVariables.size());
        for (OMVariable var : missingInExpressionVariables) {
            names.add(var.getName());
            Suggestion sourceTargetSuggestion =
                    new Suggestion(String.format(bd.bn, var.getName()),
                            SuggestionType.CREATE_MISSING_LINK_TO_VARIABLE);

            // Filled by CommandGeometry.dependencyLinkEnds with the two ends used by the suggested
            // link, with the source end at index 0 and the target end at index 1.
            AbstractGraphicalElement[] result = new AbstractGraphicalElement[2];

            OMVariable targetVariable = null;
            // The link is drawn to the variable that owns the expression. An array item is lifted
            // to its variable, and any other element type throws IllegalArgumentException.
            if(e instanceof OMVariable){
                targetVariable = (OMVariable) e;
            } else if(e instanceof OMCustomExpression){
                targetVariable = (OMVariable) e.getParent();
            } else {
                throw new IllegalArgumentException();
            }

            // The ends are chosen from the used variable toward the variable that owns the
            // expression, so the new link points into the variable being checked.
            CommandGeometry.dependencyLinkEnds(var, targetVariable, result);

            sourceTargetSuggestion.setCommand(new CreateLinkCommand(parent, (IConnectable) result[0],
                    (IConnectable) result[1]));

            suggestions.add(sourceTargetSuggestion);
        }

        // The suggestions are built first and attached afterwards, so the indicator message can
        // carry every name at once.
        Indicator indicator = new Indicator(e, propertyName, IndicatorTypeEnum.ERROR,
                IndicatorReasonEnum.MISSING_LINK, String.format(bd.la,
                joinNames(names)));
        for (Suggestion suggestion : suggestions) {
            indicator.addSuggestion(suggestion);
        }

        return indicator;
    }
}
