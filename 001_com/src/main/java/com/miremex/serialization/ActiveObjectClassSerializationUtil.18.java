package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.variables.AngleUnits;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.DynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlCustomFilterEnum;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.LogicalOperator;
import com.miremex.objectmodel.elements.graphical.variables.LogicalTreeNode;
import com.miremex.objectmodel.elements.graphical.variables.OperationEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.PredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.ConnectionResolver;
import com.miremex.ui.ElementFactory;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.SimpleName;
import org.jdom.Element;

/**
 * Utility class to read active object class elements from XML.
 */
public class ActiveObjectClassSerializationUtil {
    private static final Map<String, String> unitNames;

    /**
     * Version of the file being read. Files older than 6.2.3 keep HyperArray dimensions
     * inside the default value expression.
     */
    @Deprecated
    private static ALPVersion alpVersion;

    private static final String centimeterInchUnit = "CENTIMETER_INCH";

    private static final Map<String, LabelFormatEnum> labelFormats;


    /**
     * Copies the default code value onto the parameter. For a HyperArray parameter it also forces
     * the hyper-array editor, and for files older than 6.2.3 it moves the dimension names out of
     * the default expression into dimension references.
     */
    private static void applyParameterDefault(Element defValEl, Parameter param, ICodeValue defVal) {
        if (defVal instanceof IStringCodeValue) {
            String value = defVal.getCode();
            if ("HyperArray".equals(param.getType())) {
                param.getParamEditor().setEditorContolType(EditorControlEnum.HYPER_ARRAY_EDITOR);
                if (Utils.isHyperArrayInstanceCreation(value)) {
                    // The conversion runs only when the file version is known and older than
                    // 6.2.3. With a null alpVersion the expression is kept as written.
                    if (alpVersion != null && alpVersion.compareTo(ALPVersion.get(6, 2, 3)) < 0) {
                        // For example, "new HyperArray(Age, Region, new double[]{1, 2})" yields
                        // the dimensions Age and Region, and the default value becomes the text of
                        // the array initializer.
                        ASTNode node = StringUtilities.parseJavaExpression(value);
                        final String[] initializer = new String[1];
                        final List<String> dimensions = new ArrayList<String>();


                        // Every simple name other than "HyperArray" is collected as a dimension
                        // name, in visiting order, so the order of the references follows the
                        // order in the source expression.
                        node.accept(
                                new ASTVisitor() {
                                        @Override
                                        public boolean visit(ArrayInitializer node) {
                                            initializer[0] = node.toString();
                                            return super.visit(node);
                                        }

                                        @Override
                                        public boolean visit(SimpleName node) {
                                            if (!"HyperArray".equals(node.toString())) {
                                                dimensions.add(node.toString());
                                            }
                                            return super.visit(node);
                                        }
                                    }
                        );

                        // The value is replaced by the initializer's text alone. initializer[0]
                        // holds whatever the visitor last stored.
                        value = initializer[0];
                        // Dimension references are qualified with the Java package of the
                        // enclosing Model element.
                        String javaPackageName = findJavaPackageName(defValEl);
                        List<DimensionReference> dimensionReferences = new ArrayList<DimensionReference>();
                        for (String sd : dimensions) {
                            dimensionReferences.add(new DimensionReference(javaPackageName, sd));
                        }
                        // An expression with no dimension names leaves the parameter's existing
                        // dimension references untouched.
                        if (dimensionReferences.size() > 0) {
                            param.setDimensionReferences(dimensionReferences);
                        }
                    }
                }
            }
            // The value is rebuilt as a copy of the same code value kind holding the possibly
            // rewritten text. Values that are not string code values are passed through as they
            // are.
            defVal = ((IStringCodeValue) defVal).copy(value);
        }
        // A null default value leaves the parameter's current default in place.
        if (defVal != null) {
            param.setDefaultValue(defVal);
        }
    }

    /**
     * Walks up the ancestors until it reaches an element named "Model". Returns "" when there is
     * no such ancestor, and otherwise the JavaPackageName child text, which may be null.
     */
    private static String findJavaPackageName(Element element) {
        Element prev = element.getParentElement();
        while (!"Model".equals(prev.getName())) {
            prev = prev.getParentElement();
            if (prev == null)
                break;
        }
        return prev == null ? "" : prev.getChildText("JavaPackageName");
    }

    /**
     * Sets to <code>parameterEditor</code> all parameterEditor's properties from <code>parameterEditorElement</code>.
     *
     * @param parameterEditor        editor to fill
     * @param parameterEditorElement XML element of the editor
     * @param hideConditions         receives the read hide conditions with the ids of their parameters
     */
    private static void parseParameterEditor(ParameterEditor parameterEditor, Element parameterEditorElement, List<Pair<HideCondition, Long>> hideConditions) {
        parseAMEAttributes(parameterEditor, parameterEditorElement);
        String label = parameterEditorElement.getChildText("Label");
        parameterEditor.setLabel(label);

        Element child;

        // The alpv7value attribute takes precedence over the element text when both are present.
        child = parameterEditorElement.getChild("EditorContolType");
        String typ = child.getAttributeValue("alpv7value");
        if (typ == null) {
            typ = child.getText();
        }

        if (typ != null) {
            try {
                // The name SLOPE_ANGLE_EDITOR is read as ROTATION_EDITOR before the enum lookup.
                if ("SLOPE_ANGLE_EDITOR".equals(typ)) {
                    typ = EditorControlEnum.ROTATION_EDITOR.toString();
                }
                parameterEditor.setEditorContolType(EditorControlEnum.valueOf(typ));
            } catch (IllegalArgumentException ure) {
                parameterEditor.setEditorContolType(EditorControlEnum.TEXT_BOX);
            }
        }

        // Hide conditions are only collected here with the ids of their parameters. The caller
        // pairs them with the parameters once those are read.
        parseHideConditions(parameterEditor, parameterEditorElement, hideConditions);

        List<Element> predefParamValuesEl = parameterEditorElement.getChildren("PredefParamValue");
        List<PredefParamValue> predefParamValues = new ArrayList<PredefParamValue>();
        if (predefParamValuesEl != null) {
            // A predefined value is added even when its Value child is missing or unreadable, just
            // without a value.
            for (Element vl : predefParamValuesEl) {
                PredefParamValue predefParamValue = new PredefParamValue();
                parseAMEAttributes(predefParamValue, vl);
                ICodeValue value = readCodeValue(vl.getChild("Value"));
                if (value != null) {
                    predefParamValue.setValue(value);
                }
                predefParamValues.add(predefParamValue);
            }
        }
        parameterEditor.setPredefParamValues(predefParamValues);

        // Missing slider bounds leave the editor's current bounds unchanged.
        String minSliderValue = parameterEditorElement.getChildText("MinSliderValue");
        if (minSliderValue != null)
            parameterEditor.setMinSliderValue(minSliderValue);

        String maxSliderValue = parameterEditorElement.getChildText("MaxSliderValue");
        if (maxSliderValue != null)
            parameterEditor.setMaxSliderValue(maxSliderValue);

        parseObject(parameterEditorElement, "CustomFilter", EditorControlCustomFilterEnum::valueOf, parameterEditor::setCustomFilter);
        String angleUnits = parameterEditorElement.getChildText("AngleUnits");
        if (angleUnits != null)
            parameterEditor.setAngleUnits(AngleUnits.valueOf(angleUnits));
        // An explicit DelimeterType wins. Only when it is absent does the Separator flag apply,
        // and only "true" maps to SEPARATOR. Otherwise the editor's delimiter is left as it is.
        String delimeterTypaName = parameterEditorElement.getChildText("DelimeterType");
        DelimeterType delimeterType = null;
        if (delimeterTypaName != null)
            delimeterType = DelimeterType.valueOf(delimeterTypaName);
        else {
            String separatorSt = parameterEditorElement.getChildText("Separator");
            if (separatorSt != null)
                if (Boolean.parseBoolean(separatorSt))
                    delimeterType = DelimeterType.SEPARATOR;
        }
        if (delimeterType != null)
            parameterEditor.setDelimeterType(delimeterType);

        String startSection = parameterEditorElement.getChildText("StartSection");
        if (startSection != null)
            parameterEditor.setStartSectionWithName(startSection);
    }

    /**
     * A HideConditions element means the tree form with logical operators. Without it, the
     * HideCondition children of the editor element are added one by one as a flat list.
     */
    private static void parseHideConditions(ParameterEditor parameterEditor, Element parameterEditorElement, List<Pair<HideCondition, Long>> hideConditions) {
        Element hideCondsEl = parameterEditorElement.getChild("HideConditions");
        if (hideCondsEl != null) {
            parameterEditor.setHideConditionsTree(parseHideConditionTree(hideCondsEl, hideConditions));
        } else {
            parseHideConditionList(parameterEditorElement, hideConditions, condition -> {
                parameterEditor.addHideCondition(condition);
            });
        }
    }

    /**
     * Create tree structure of LogicalOperators and HideConditions in it
     *
     * @param treeElement Element - HideConditions node
     * @return Tree structure of logical operators and corresponding HideConditions
     */
    private static LogicalTreeNode<HideCondition> parseHideConditionTree(Element treeElement, List<Pair<HideCondition, Long>> hideConditions) {
        // The Operator attribute is required. A missing or unknown operator makes the enum lookup
        // throw.
        LogicalTreeNode<HideCondition> conditionsTree = new LogicalTreeNode<>();
        conditionsTree.setOperator(LogicalOperator.valueOf(treeElement.getAttributeValue("Operator")));
        // Every condition in the tree, at any depth, is also appended to the shared hideConditions
        // list.
        parseHideConditionList(treeElement, hideConditions, condition -> {
            conditionsTree.add(condition);
        });
        List<Element> subnodeEls = treeElement.getChildren("HideConditions");
        // Nested HideConditions elements become sub-nodes, read recursively with the same rules.
        for (Element subNode : subnodeEls) {
            conditionsTree.addSubNode(parseHideConditionTree(subNode, hideConditions));
        }
        return conditionsTree;
    }

    /**
     * Each condition is read on its own. If one fails, it is logged and skipped, and the rest of
     * the list is still read.
     */
    private static void parseHideConditionList(Element rootEl, List<Pair<HideCondition, Long>> hideConditions, Consumer<HideCondition> conditionAddFunc) {
        List<Element> hideConditionsEl = rootEl.getChildren("HideCondition");
        if (hideConditionsEl != null) {
            for (Element hc : hideConditionsEl) {
                try {
                    ICodeValue value = readCodeValue(hc.getChild("Value"));
                    // The parameter is left null here. It is resolved later through the
                    // ParameterId stored alongside it.
                    HideCondition hideCondition = new HideCondition(null, OperationEnum.valueOf(hc.getChildText("Operation")), value);
                    parseAMEAttributes(hideCondition, hc);
                    // The pair is recorded before the condition is handed to the consumer, so both
                    // see the same instance.
                    hideConditions.add(new Pair<>(hideCondition, Long.valueOf(hc.getChildText("ParameterId"))));
                    conditionAddFunc.accept(hideCondition);
                } catch (Throwable e) {
                    ErrorHandlingUtils.log("ActiveObjectClassSerializationUtil.parseParameterEditorAttributes(): Couldnot parse HideCondition", e);
                }
            }
        }
    }

    /**
     * Creates a FlowAuxVariable object from XML element
     *
     * @param auxVarElement FlowAuxVariable XML element
     * @return New FlowAuxVariable
     */
    private static FlowAuxVariable readFlowAuxVariable(Element auxVarElement) {
        FlowAuxVariable auxVar = new FlowAuxVariable();

        // A missing attribute parses as false, so Constant, External, Array and Flow all default
        // to false.
        boolean isConstant = Boolean.parseBoolean(auxVarElement.getAttributeValue("Constant"));
        auxVar.setConstant(isConstant);

        boolean isExternal = Boolean.parseBoolean(auxVarElement.getAttributeValue("External"));
        auxVar.setExternal(isExternal);

        Element formulaEl = auxVarElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            auxVar.setFormula(formula);
        }

        Element valueEl = auxVarElement.getChild("Value");
        if (valueEl != null) {
            auxVar.setValue(valueEl.getValue());
        }

        boolean isArray = Boolean.parseBoolean(auxVarElement.getAttributeValue("Array"));
        auxVar.setArray(isArray);

        // This check must follow the reads of the formula and the Array attribute, since both
        // decide whether the constant 0 applies.
        if (!isExternal && !isArray && !isConstant &&
                (auxVar.getFormula() == null || auxVar.getFormula().trim().length() == 0)) {
            // A variable without a formula becomes the constant 0
            auxVar.setConstant(true);
            auxVar.setValue("0");
        }

        boolean isFlow = Boolean.parseBoolean(auxVarElement.getAttributeValue("Flow"));
        auxVar.setFlow(isFlow);

        Element dimensionElements = auxVarElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, auxVar);
        }

        parseShadows(auxVarElement, auxVar);

        return auxVar;
    }

    /**
     * Creates a Flow object from XML element.
     *
     * @param flowElement    flow XML element
     * @param modelElements Collection of model element in which source and target are looked up
     * @return New Flow
     */
    private static Flow readFlow(Element flowElement, List<AbstractModelElement> modelElements) {
        Flow flow;
        AbstractModelElement sourceObject = null;
        AbstractModelElement targetObject = null;

        String sourceId = flowElement.getAttributeValue("SourceId");
        if (sourceId != null) {
            sourceObject = findModelElementById(modelElements, Long.valueOf(Long.parseLong(sourceId)));
        }
        String targetId = flowElement.getAttributeValue("TargetId");
        if (targetId != null) {
            targetObject = findModelElementById(modelElements, Long.valueOf(Long.parseLong(targetId)));
        }

        flow = Flow.createInstance((IConnectable)sourceObject, (IConnectable)targetObject);

        boolean isConstant = Boolean.parseBoolean(flowElement.getAttributeValue("Constant"));
        flow.setConstant(isConstant);
        boolean isExternal = Boolean.parseBoolean(flowElement.getAttributeValue("External"));
        flow.setExternal(isExternal);

        Element formulaEl = flowElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            flow.setFormula(formula);
        }

        Element valueEl = flowElement.getChild("Value");
        if (valueEl != null) {
            flow.setValue(valueEl.getValue());
        }

        if (flowElement.getChild("Color") != null) {
            flow.setColor(parseFillColor(flowElement.getChild("Color")));
        }

        Element valveIndexEl = flowElement.getChild("ValveIndex");
        if (valveIndexEl != null) {
            flow.setValveIndex(Integer.parseInt(valveIndexEl.getValue()));
        }

        boolean isArray = Boolean.parseBoolean(flowElement.getAttributeValue("Array"));
        flow.setArray(isArray);

        Element dimensionElements = flowElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, flow);
        }

        parseShadows(flowElement, flow);

        // The Points element is required here. Each point is read as it appears, in document
        // order.
        Element pointsEl = flowElement.getChild("Points");
        List<Element> pointEls = pointsEl.getChildren("Point");
        PointList points = new PointList();
        for (Element pointEl : pointEls) {
            Point point = readPoint(pointEl);
            points.addPoint(point);
        }
        flow.setPointList(points);

        return flow;
    }

    /**
     * Builds a Flow that replaces a flow-shaped variable between two stocks. Either stock may be
     * null, but when the source is null the target end is used to place the flow.
     */
    private static Flow createFlowFromStocks(FlowAuxVariable flowVar, StockVariable source, StockVariable target) {
        // Create new flow
        AbstractGraphicalElement sourceElement = null;
        AbstractGraphicalElement targetElement = null;

        // Find the elements the flow connects
        if (source != null) {
            sourceElement = ConnectionResolver.findConnectionEnd(flowVar, source);
        }
        if (target != null) {
            targetElement = ConnectionResolver.findConnectionEnd(flowVar, target);
        }

        Flow newFlow = Flow.createInstance((IConnectable)sourceElement, (IConnectable)targetElement);

        copyGraphicalElementAttributes(flowVar, newFlow);

        if (sourceElement != null) {
            // Set flow location to source variable's location
            newFlow.setX(sourceElement.getX());
            newFlow.setY(sourceElement.getY());
        } else {
            // No source: start the flow 50 units before the variable, on the side away from the target
            double stX = targetElement.getX() - flowVar.getX();
            double stY = targetElement.getY() - flowVar.getY();
            double length = Math.hypot(stX, stY);
            double offsetY = 50.0 * stY / length;
            newFlow.setX((int)(flowVar.getX() - 50.0 * stX / length));
            newFlow.setY((int)(flowVar.getY() - offsetY));
        }
        // The point list built below is relative to this location.
        Point flowLocation = new Point(newFlow.getX(), newFlow.getY());

        // Set the label
        Label lb = new Label(newFlow);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newFlow.setLabel(lb);

        // Set the "number" properties
        newFlow.setConstant(flowVar.isConstant());
        newFlow.setExternal(flowVar.isExternal());
        newFlow.setFormula(flowVar.getFormula());
        newFlow.setValue(flowVar.getValue());
        newFlow.setColor(flowVar.getColor());
        newFlow.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newFlow);
        copyShadows(flowVar, newFlow);

        // The three points run from the flow start, through the variable's position, to the end.
        newFlow.setPointList(createFlowPointList(flowLocation, flowVar, sourceElement, targetElement));
        // Index 1 is the middle point, the old variable's position, so the valve stays where the
        // variable was drawn.
        newFlow.setValveIndex(1);

        return newFlow;
    }

    /**
     * Converts a flow variable to an aux variable and adds one new link per in-link and out-link
     * element to graphicalElements. The caller must place those links in the model.
     */
    private static AuxVariable convertFlowToAuxVariableWithLinks(FlowAuxVariable flowVar, List<IConnectable> inLinks, List<IConnectable> outLinks, List<AbstractModelElement> graphicalElements) {
        // Create new variable
        AuxVariable newVar = new AuxVariable();

        copyGraphicalElementAttributes(flowVar, newVar);

        newVar.setX(flowVar.getX());
        newVar.setY(flowVar.getY());

        // Set the label
        Label lb = new Label(newVar);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newVar.setLabel(lb);

        // Set the "number" properties
        newVar.setConstant(flowVar.isConstant());
        newVar.setExternal(flowVar.isExternal());
        newVar.setFormula(flowVar.getFormula());
        newVar.setValue(flowVar.getValue());
        newVar.setColor(flowVar.getColor());
        newVar.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newVar);
        copyShadows(flowVar, newVar);

        for (IConnectable element : inLinks) {
            AbstractGraphicalElement[] p = new AbstractGraphicalElement[2];
            // findLinkEnds fills p[0] and p[1] with the two ends for the new link, and the link is
            // created from p[0] to p[1].
            ConnectionResolver.findLinkEnds(newVar, (AbstractGraphicalElement)element, p);
            Link newLink = Link.createInstance((IConnectable)p[0], (IConnectable)p[1]);
            newLink.setLabel(new Label(newLink));
            ModelUtilities.setupLinkCoordinates(newLink);
            newLink.setHeight(0);
            graphicalElements.add(newLink);
        }

        for (IConnectable element : outLinks) {
            AbstractGraphicalElement[] p = new AbstractGraphicalElement[2];
            ConnectionResolver.findLinkEnds(newVar, (AbstractGraphicalElement)element, p);
            Link newLink = Link.createInstance((IConnectable)p[0], (IConnectable)p[1]);
            newLink.setLabel(new Label(newLink));
            newLink.setHeight(0);
            graphicalElements.add(newLink);
        }

        return newVar;
    }

    /**
     * Same conversion as convertFlowToAuxVariableWithLinks, but no links are created.
     */
    private static AuxVariable convertFlowToAuxVariable(FlowAuxVariable flowVar) {
        // Create new variable
        AuxVariable newVar = new AuxVariable();
        copyGraphicalElementAttributes(flowVar, newVar);

        newVar.setX(flowVar.getX());
        newVar.setY(flowVar.getY());

        // Set the label
        Label lb = new Label(newVar);
        lb.setX(flowVar.getLabel().getX());
        lb.setY(flowVar.getLabel().getY());
        newVar.setLabel(lb);

        // Set the "number" properties
        newVar.setConstant(flowVar.isConstant());
        newVar.setExternal(flowVar.isExternal());
        newVar.setFormula(flowVar.getFormula());
        newVar.setValue(flowVar.getValue());
        newVar.setColor(flowVar.getColor());
        newVar.setArray(flowVar.isArray());
        copyDynamicVariableDimensions(flowVar, newVar);
        copyShadows(flowVar, newVar);

        return newVar;
    }

    /**
     * Returns AuxVariable object constructed from XML element
     *
     * @param auxVariableElement AuxVariable object XML element
     * @return Created AuxVariable object
     */
    private static AuxVariable readAuxVariable(Element auxVariableElement) {
        AuxVariable auxVariable = new AuxVariable();
        boolean isConstant = Boolean.parseBoolean(auxVariableElement.getAttributeValue("Constant"));
        auxVariable.setConstant(isConstant);
        boolean isExternal = Boolean.parseBoolean(auxVariableElement.getAttributeValue("External"));
        auxVariable.setExternal(isExternal);

        Element formulaEl = auxVariableElement.getChild("Formula");
        if (formulaEl != null) {
            String formula = formulaEl.getValue();
            auxVariable.setFormula(formula);
        }

        Element valueEl = auxVariableElement.getChild("Value");
        if (valueEl != null) {
            auxVariable.setValue(valueEl.getValue());
        }

        if (auxVariableElement.getChild("Color") != null) {
            auxVariable.setColor(parseFillColor(auxVariableElement.getChild("Color")));
        }

        boolean isArray = Boolean.parseBoolean(auxVariableElement.getAttributeValue("Array"));
        auxVariable.setArray(isArray);

        Element dimensionElements = auxVariableElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, auxVariable);
        }

        parseShadows(auxVariableElement, auxVariable);
        return auxVariable;
    }

    /**
     * Reads the Dimension children as dimension references. Each CustomExpression child becomes a
     * custom expression whose coordinates mix item references and whole-dimension references.
     */
    private static void parseDynamicVariableDimensions(Element dimensionsRootEl, DynamicVariable dynamicVariable) {
        List<Element> upperBoundEls = dimensionsRootEl.getChildren("Dimension");
        List<DimensionReference> dimensions = new ArrayList<>(upperBoundEls.size());
        for (Element upperBoundEl : upperBoundEls) {
            dimensions.add(processDimensionReference(upperBoundEl));
        }
        dynamicVariable.setDimensionReferences(dimensions);

        List<Element> customExpressions = dimensionsRootEl.getChildren("CustomExpression");
        for (Element customExpressionEl : customExpressions) {
            List<Element> coordinateEls = customExpressionEl.getChildren("Coordinate");
            // The list is raw because it holds both item references and dimension references.
            List references = new ArrayList<>(coordinateEls.size());
            for (int i = 0; i < coordinateEls.size(); i++) {
                Element coordinateEl = coordinateEls.get(i);
                // A coordinate is either a dimension item or a whole dimension
                Object reference = processDimensionItemReference(coordinateEl);
                if (reference == null) {
                    reference = processDimensionReference(coordinateEl);
                }
                references.add(reference);
            }
            String expressionString = customExpressionEl.getChildText("Expression");
            CustomExpression expression = (CustomExpression) ElementFactory.create(CustomExpression.class);
            String idS = customExpressionEl.getChildText("Id");
            // Without an Id child, the expression keeps the id given by the factory.
            if (idS != null)
                expression.setId(Long.parseLong(idS));
            expression.setCoordinates(references);
            if (expressionString != null) {
                expression.setExpression(expressionString);
            }
            dynamicVariable.addCustomExpression(expression);
        }
    }

    /**
     * Dimension references are handed over as the source's list. The custom expressions are added
     * to the target one by one, after any it already has.
     */
    private static void copyDynamicVariableDimensions(DynamicVariable fromDynamic, DynamicVariable toDynamic) {
        toDynamic.setDimensionReferences(fromDynamic.getDimensionReferences());

        List<CustomExpression> customExpressions = (List<CustomExpression>) (List) fromDynamic.getCustomExpressions();
        for (CustomExpression customExpr : customExpressions) {
            toDynamic.addCustomExpression(customExpr);
        }
    }

    /**
     * Copy shadows between dynamic variables.
     *
     * @param fromDynamic source of shadows
     * @param toDynamic target for shadows
     */
    private static void copyShadows(DynamicVariable fromDynamic, DynamicVariable toDynamic) {
        for (Shadow s : (Collection<Shadow>) (Collection) fromDynamic.getShadows()) {
            toDynamic.addShadow(copyShadow(s));
        }
    }

    private static Shadow copyShadow(Shadow externalShadow) {
        // Copy the external shadow to a brand new one
        Shadow newShadow = new Shadow();
        // The copy gets a fresh id so it does not share an id with the shadow it was copied from.
        newShadow.setId(IdGenerator.getId());
        newShadow.setX(externalShadow.getX());
        newShadow.setY(externalShadow.getY());
        // Set the label
        Label lb = new Label(newShadow);
        lb.setX(externalShadow.getLabel().getX());
        lb.setY(externalShadow.getLabel().getY());
        newShadow.setLabel(lb);
        copyGraphicalElementAttributes(externalShadow, newShadow);
        return newShadow;
    }

    /**
     * Reads the Shadow child elements and adds them to the dynamic variable.
     *
     * @param auxVariableElement XML element holding the Shadow elements
     * @param dynamicVariable variable that receives the shadows
     */
    private static void parseShadows(Element auxVariableElement, DynamicVariable dynamicVariable) {
        List<Element> shadows = auxVariableElement.getChildren("Shadow");
        for (Element shadowEl : shadows) {
            Shadow shadow = readShadow(shadowEl);
            if (shadow != null) {
                // Add the shadow to the dynamic variable
                dynamicVariable.addShadow(shadow);
            }
        }
    }

    /**
     * Returns Shadow object from XML element.
     *
     * @param shadowElement Shadow XML element
     * @return Created shadow
     */
    private static Shadow readShadow(Element shadowElement) {
        Shadow shadow = new Shadow();
        parseAGEAttributes(shadow, shadowElement);
        return shadow;
    }

    /**
     * Returns StockVariable object constructed from XML element
     *
     * @param stockVariableElement StockVariable object XML element
     * @return Created StockVariable object
     */
    private static StockVariable readStockVariable(Element stockVariableElement) {
        StockVariable stockVariable = new StockVariable();

        Element expressionElement = stockVariableElement.getChild("Expression");
        if (expressionElement != null) {
            stockVariable.setExpression(expressionElement.getValue());
        }
        Element initialValue = stockVariableElement.getChild("InitialValue");
        if (initialValue != null) {
            stockVariable.setInitialValue(initialValue.getValue());
        }
        boolean isArray = Boolean.parseBoolean(stockVariableElement.getAttributeValue("Array"));
        stockVariable.setArray(isArray);

        String equationStyle = stockVariableElement.getChildText("EquationStyle");
        // A missing EquationStyle defaults to custom. An unknown name makes valueOf throw.
        stockVariable.setEquationStyle(equationStyle == null ? EquationStyleEnum.custom : EquationStyleEnum.valueOf(equationStyle));

        String width = stockVariableElement.getChildText("Width");
        if (width != null) {
            stockVariable.setWidth(Double.parseDouble(width));
        }
        String height = stockVariableElement.getChildText("Height");
        if (height != null) {
            stockVariable.setHeight(Double.parseDouble(height));
        }
        if (stockVariableElement.getChild("Color") != null) {
            stockVariable.setColor(parseFillColor(stockVariableElement.getChild("Color")));
        }
        Element dimensionElements = stockVariableElement.getChild("Array");
        if (dimensionElements != null) {
            parseDynamicVariableDimensions(dimensionElements, stockVariable);
        }
        parseShadows(stockVariableElement, stockVariable);

        return stockVariable;
    }

    /**
     * Returns Point object constructed from corresponding XML element
     *
     * @param pointElement Point object XML element
     * @return Created Point object
     */
    private static Point readPoint(Element pointElement) {
        // Returns null when a coordinate cannot be parsed as a number. The error is printed rather
        // than thrown.
        PrecisionPoint point = null;

        try {
            double x = Double.parseDouble(pointElement.getChildText("X"));
            double y = Double.parseDouble(pointElement.getChildText("Y"));
            point = new PrecisionPoint(x, y);
        } catch (NumberFormatException e) {
            System.err.println("Element coordinates are not valid:" + pointElement.getName());
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Returns three points relative to center: the flow start, the variable's position, and the
     * end.
     */
    private static PointList createFlowPointList(Point center, FlowAuxVariable flowVar, AbstractGraphicalElement source, AbstractGraphicalElement target) {
        PointList pl = new PointList(3);

        double[] x = new double[3];
        double[] y = new double[3];

        if (source != null && target != null) {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            x[2] = target.getX();
            y[2] = target.getY();
        } else if (source != null) {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            double stX = flowVar.getX() - center.x;
            double stY = flowVar.getY() - center.y;
            double length = Math.hypot(stX, stY);
            double offsetY = 50.0 * stY / length;
            x[2] = (int)(flowVar.getX() + 50.0 * stX / length);
            y[2] = (int)(flowVar.getY() + offsetY);
        } else {
            x[0] = center.x;
            y[0] = center.y;
            x[1] = flowVar.getX();
            y[1] = flowVar.getY();
            x[2] = target.getX();
            y[2] = target.getY();
        }

        for (int i = 0; i < 3; i++) {
            pl.addPoint(new PrecisionPoint(x[i] - center.x, y[i] - center.y));
        }
        return pl;
    }

}
