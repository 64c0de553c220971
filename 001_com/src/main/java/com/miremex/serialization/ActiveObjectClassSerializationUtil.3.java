package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.LineArrowEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowPositionEnum;
import com.miremex.objectmodel.elements.graphical.LineZOrderEnum;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.DefaultElementNames;
import com.miremex.ui.ElementFactory;
import com.miremex.ui.LinkEndpointResolver;
import com.miremex.ui.UiContext;
import com.miremex.util.ColorTools;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.SDUtils;
import com.miremex.util.generic.GenericParamUtils;
import com.miremex.util.generic.GenericsProcessingVisitor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

@SuppressWarnings("nls")
public class ActiveObjectClassSerializationUtil {
	/**
	 * The deprecated static fields below are read by the parse methods. They must be assigned
	 * before parsing and are shared by every caller in the JVM, so overlapping loads would see
	 * each other's values.
	 */
	private static final Map<String, String> stringMappings;
	@Deprecated
	private static ALPVersion alpVersion;
	@Deprecated
	private static UiContext uiContext;
	@Deprecated
	private static @Nullable BiConsumer<AbstractModelElement, Element> elementCallback;
	private static final String centimeterInchUnit = "CENTIMETER_INCH";

	private static void parseGenericParameterString(Element el, ActiveObjectClass agent)
	{
		// This is the single-string form of generic parameters. Both children must be present,
		// otherwise nothing is set and existing parameters remain.
		String paramsString = el.getChildText("GenericParameters");
		String paramsLabelString = el.getChildText("GenericParametersLabel");
		if(paramsString == null || paramsLabelString == null)
			return;
		List<GenericParameter> params = new ArrayList<>();
		GenericsProcessingVisitor visitor = GenericParamUtils.processGenericParamsString(paramsString, null);
		// Each type name becomes its own parameter, with " extends " and its bound appended when
		// the visitor reports one. All parameters share the same label.
		for (String tv : visitor.getTypeNames()){
			GenericParameter gp = new GenericParameter();
			String ext = visitor.getTypeExtentions().get(tv);
			String paramDeclaration = tv+(ext != null ? " extends "+visitor.getTypeExtentions().get(tv) : "");
			gp.setValue(new CodeValue(paramDeclaration,gp));
			gp.setLabel(paramsLabelString);
			params.add(gp);
		}
		agent.setGenericParameters(params);
	}

	private static void parseGenericParameters(Element el, ActiveObjectClass agent)
	{
		List<GenericParameter> params = new ArrayList<>();
		List<Element> paramList = el.getChildren("GenericParameter");
		for (Element paramEl : paramList)
		{
			GenericParameter param = new GenericParameter();
			ActiveObjectClassSerializationUtil.parseAMEAttributes(param, paramEl);
			Element valueEl = paramEl.getChild("GenericParameterValue");
			CodeValue cv = ActiveObjectClassSerializationUtil.readCodeValue(valueEl);
			// An absent or unreadable value leaves the parameter's default value in place.
			if (cv != null)
				param.setValue(cv);
			String label = paramEl.getChildText("GenericParameterLabel");
			if(label != null)
				param.setLabel(label);
			// The type-in reference is assigned even when null.
			ItemReference typeInRef = processItemReference(paramEl.getChild("GenericParameterTypeIn"));
			param.setTypeInReference(typeInRef);
			
			//out references
			List typeOutRefs = new ArrayList<>();
			List<Element> typeOutElements = paramEl.getChildren("GenericParameterTypeOut");
			// Every GenericParameterTypeOut child adds an entry, including null references, so
			// list positions follow the file order.
			for (Element typeOutElement : typeOutElements)
			{
				ItemReference typeOutRef = processItemReference(typeOutElement);
				typeOutRefs.add(typeOutRef);
			}
			param.setTypeOutReferences(typeOutRefs);
			
			params.add(param);
		}
		agent.setGenericParameters(params);
	}
	
	private static void addScale(ActiveObjectClass mec) {
		Scale scale = (Scale)ElementFactory.createElement(Scale.class, mec);

		// A free name is chosen so the new scale does not clash with an existing element.
		scale.setName(mec.getFreeElementName(scale.getName()));
		mec.addModelElement(scale);
	}

	/**
	 * For models saved before 7.0.2, every element nested in a top-level group
	 * takes the draw mode of that group; nested groups are processed recursively.
	 * 
	 * @param container element whose animation layer elements are checked for groups
	 */
	static void applyLegacyGroupDrawModes(AbstractContainerElement container) {
		// A null alpVersion is treated as a current file and nothing is changed.
		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_702) >= 0 )
			return;
		
		List<AbstractAnimationLayerElement> animationLayerElements = container.getAnimationLayerElements();
		// Only groups directly in the container start a pass. Nested groups are reached through
		// setGroupDrawMode.
		for (AbstractAnimationLayerElement animationElement : animationLayerElements) {
			if (animationElement instanceof Group) {
				ShapeDrawModeEnum groupDrawMode = animationElement.getDrawMode();
				setGroupDrawMode((Group) animationElement, groupDrawMode);
			}
		}
	}

	/**
	 * Every element in the subtree gets the outer group's mode, including nested groups. A nested
	 * group's own mode is overwritten before recursing, so it never propagates.
	 */
	private static void setGroupDrawMode(Group group, ShapeDrawModeEnum groupDrawMode) {
		List<AbstractAnimationLayerElement> groupAnimationLayerElements = group.getAnimationLayerElements();
		for (AbstractAnimationLayerElement animationElement : groupAnimationLayerElements) {
			animationElement.setDrawMode(groupDrawMode);
			if (animationElement instanceof Group) {
				setGroupDrawMode((Group) animationElement, groupDrawMode);
			}
		}
	}

	private static void addAgentLinkElement(Element activeObjectElement, ActiveObjectClass aoc, Element outElementContainer, String modelNameForStatechartRefsConversion) { //SUPPRESS CHECKSTYLE
		AgentLink agentLink = (AgentLink)ElementFactory.createElement(AgentLink.class, aoc);
		String agentLinkName = DefaultElementNames.AGENT_LINK;
		// The link always takes the default name. If that name is already used in the class, the
		// link is still added but excluded from build rather than renamed.
		agentLink.setName(agentLinkName);
		if (!agentLinkName.equals(aoc.getFreeElementName(agentLinkName)))
			agentLink.setExcludeFromBuild(true);

		agentLink.setType(AgentLinkTypeEnum.COLLECTION_OF_LINKS);
		agentLink.setBidirectional(true);

		double defaultX = 50;
		double defaultY = -50;
		double xPos = defaultX;
		// X stays at 50, and findAvailableY searches for a free y starting from -50.
		double yPos = ModelUtilities.findAvailableY(aoc, defaultX, defaultY);
		agentLink.setX(xPos);
		agentLink.setY(yPos);

		Element agentPropertiesElement = activeObjectElement.getChild("AgentProperties"); //SUPPRESS CHECKSTYLE

		// OnReceive is copied only when an output container is passed.
		if (outElementContainer != null) {
			String onReceive = agentPropertiesElement.getChildText("OnReceive"); //SUPPRESS CHECKSTYLE
			if (onReceive != null)
				agentLink.setOnReceive(onReceive);
		}

		parseStatechartRefs(agentPropertiesElement, agentLink, aoc, modelNameForStatechartRefsConversion);

		// The link is added to the class first and then recorded as the class's agent link.
		aoc.addModelElement(agentLink);
		aoc.setAgentLink(agentLink);
	}

	private static AgentLink parseAgentLink(Element agentLinkElement, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		AgentLink result = new AgentLink();
		parseAGEAttributes(result, agentLinkElement);

		parseAgentLinkType(result, agentLinkElement);

		// Absent children keep the AgentLink defaults. Malformed numbers or enum names throw,
		// unlike in parseScale, where they are logged.
		String onReceive = agentLinkElement.getChildText("OnReceive");
		if (onReceive != null)
			result.setOnReceive(onReceive);
		
		String handleReceiveInConnections = agentLinkElement.getChildText("HandleReceiveInConnections");
		if (handleReceiveInConnections != null)
			result.setHandleReceiveInConnections(Boolean.parseBoolean(handleReceiveInConnections));		

		parseStatechartRefs(agentLinkElement, result, aoc, modelNameForStatechartRefsConversion);

		Element messageTypeElement = agentLinkElement.getChild("MessageType");
		if (messageTypeElement != null) {
			result.setMessageType(messageTypeElement.getText());
		}

		String drawLine = agentLinkElement.getChildText("DrawLine");
		if (drawLine != null)
			result.setDrawLine(Boolean.parseBoolean(drawLine));

		String lineWidth = agentLinkElement.getChildText("LineWidth");
		if (lineWidth != null)
			result.setLineWidth(Double.parseDouble(lineWidth));

		String lineColor = agentLinkElement.getChildText("LineColor");
		// The color is read as a plain decimal int.
		if (lineColor != null)
			result.setLineColor(Integer.parseInt(lineColor));

		String lineStyle = agentLinkElement.getChildText("LineStyle");
		if (lineStyle != null)
			result.setLineStyle(EnumLineStyle.valueOf(lineStyle));

		String lineZOrder = agentLinkElement.getChildText("LineZOrder");
		if (lineZOrder != null)
			result.setLineZOrder(LineZOrderEnum.valueOf(lineZOrder));

		String lineArrow = agentLinkElement.getChildText("LineArrow");
		if (lineArrow != null)
			result.setLineArrow(LineArrowEnum.valueOf(lineArrow));

		String lineArrowPosition = agentLinkElement.getChildText("LineArrowPosition");
		if (lineArrowPosition != null)
			result.setLineArrowPosition(LineArrowPositionEnum.valueOf(lineArrowPosition));

		return result;
	}

	private static void parseStatechartRefs(Element agentLinkElement, AgentLink result, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		// A null alpVersion means the current format. Files before 7.1.8 list only statechart
		// names, and each name becomes a reference into this agent class of the given model.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_718) < 0) { //SUPPRESS CHECKSTYLE
			parseLegacyStatechartRefs(agentLinkElement, result, aoc, modelNameForStatechartRefsConversion);
		} else {
			parseStatechartReferences(agentLinkElement, result);
		}
	}

	private static void parseLegacyStatechartRefs(Element agentLinkElement, AgentLink result, ActiveObjectClass aoc, String modelNameForStatechartRefsConversion) {
		Element statechartNames = agentLinkElement.getChild("StatechartNames"); //SUPPRESS CHECKSTYLE
		if (statechartNames == null)
			return;
		List<Element> statechartNameList = statechartNames.getChildren("Name"); //SUPPRESS CHECKSTYLE
		List statechartReferenceList = new ArrayList<>();
		for (Element sne : statechartNameList) {
			String statechartName = sne.getText();
			ItemReference ref = new ItemReference(modelNameForStatechartRefsConversion, aoc.getName(), statechartName);
			statechartReferenceList.add(ref);
		}
		result.setStatechartRefs(statechartReferenceList);
	}

	private static void parseStatechartReferences(Element agentLinkElement, AgentLink result) {
		List<Element> statechartReferencesList = agentLinkElement.getChildren("StatechartReference"); //SUPPRESS CHECKSTYLE
		List statechartReferenceList = new ArrayList<>();
		for (Element sne : statechartReferencesList) {
			// Null references are dropped here, unlike the type-out references of generic
			// parameters.
			ItemReference ref = processItemReference(sne);
			if (ref != null)
				statechartReferenceList.add(ref);
		}
		result.setStatechartRefs(statechartReferenceList);
	}

	/**
	 * Older files store the type as "single", "collectionUnidirectional" or
	 * "collectionBiderectional". The misspelling must stay as written to match those files. Any
	 * other text goes to valueOf unchanged and throws IllegalArgumentException if it is not an
	 * AgentLinkTypeEnum name.
	 */
	private static void parseAgentLinkType(AgentLink result, Element agentLinkElement) {
		boolean linkTypeWasLoaded = false;
		boolean bidirectional = false;
		String linkType = agentLinkElement.getChildText("AgentLinkType"); //SUPPRESS CHECKSTYLE
		if (linkType != null) {
			String[] testValues = new String[] { "single", "collectionUnidirectional", "collectionBiderectional" }; //SUPPRESS CHECKSTYLE
			linkTypeWasLoaded = Arrays.asList(testValues).contains(linkType);
			if (linkTypeWasLoaded) {
				if (linkType.equals(testValues[0])) {
					linkType = AgentLinkTypeEnum.SINGLE_LINK.toString();
				} else if (linkType.equals(testValues[1])) {
					linkType = AgentLinkTypeEnum.COLLECTION_OF_LINKS.toString();
					bidirectional = false;
				} else if (linkType.equals(testValues[2])) {
					linkType = AgentLinkTypeEnum.COLLECTION_OF_LINKS.toString();
					bidirectional = true;
				}
			}
			result.setType(AgentLinkTypeEnum.valueOf(linkType));
		}
		String agentLinkBidirectional = agentLinkElement.getChildText("AgentLinkBidirectional"); //SUPPRESS CHECKSTYLE
		// An explicit AgentLinkBidirectional always wins. The direction implied by a legacy type
		// name applies only when that element is absent. For "single" that direction is false.
		if (agentLinkBidirectional != null) {
			result.setBidirectional(Boolean.valueOf(agentLinkBidirectional));
		} else {
			if (linkTypeWasLoaded)
				result.setBidirectional(bidirectional); // set bi-directional in case that a loaded agent link has and old type
		}
	}

	/**
	 * Absent children leave the existing property values untouched. Enum-valued children throw
	 * IllegalArgumentException on an unknown name.
	 */
	private static void parseEnvironmentProperties(Model model, ActiveObjectClass.EnvironmentProperties ep, Element epElement, AtomicBoolean customSpaceType) {
		String enableSteps = epElement.getChildText("EnableSteps"); //SUPPRESS CHECKSTYLE
		if(enableSteps != null) ep.setEnableSteps(Boolean.parseBoolean(enableSteps));

		@Nullable
		ICodeUnitValue stepDuration = loadStepDurationCode(model, epElement);
		// A null step duration keeps the current code.
		if(stepDuration != null)
		{
			ep.setStepDurationCode(stepDuration);
		}

		String beforeStepCode = epElement.getChildText("BeforeStepCode"); //SUPPRESS CHECKSTYLE
		if(beforeStepCode != null) ep.setBeforeStepCode(beforeStepCode);

		String afterStepCode = epElement.getChildText("AfterStepCode"); //SUPPRESS CHECKSTYLE
		if(afterStepCode != null) ep.setAfterStepCode(afterStepCode);

		String spaceType = epElement.getChildText("SpaceType"); //SUPPRESS CHECKSTYLE
		if(spaceType != null)
		{
			ep.setSpaceType(SpaceTypeEnum.valueOf(spaceType));
		}
		String widthCode = epElement.getChildText("WidthCode"); //SUPPRESS CHECKSTYLE
		if(widthCode != null) ep.setWidthCode(widthCode);

		String heightCode = epElement.getChildText("HeightCode"); //SUPPRESS CHECKSTYLE
		if ( heightCode != null) ep.setHeightCode(heightCode);

		String zHeightCode = epElement.getChildText("ZHeightCode"); //SUPPRESS CHECKSTYLE
		if ( zHeightCode != null) ep.setZHeightCode(zHeightCode);

		String columnsCountCode = epElement.getChildText("ColumnsCountCode"); //SUPPRESS CHECKSTYLE
		if ( columnsCountCode != null) ep.setColumnsCountCode(columnsCountCode);

		String rowsCountCode = epElement.getChildText("RowsCountCode"); //SUPPRESS CHECKSTYLE
		if ( rowsCountCode != null) ep.setRowsCountCode(rowsCountCode);

		String neigborhoodType = epElement.getChildText("NeigborhoodType"); //SUPPRESS CHECKSTYLE
		if( neigborhoodType != null) ep.setNeigborhoodType(NeigborhoodTypeEnum.valueOf(neigborhoodType));

		String layoutType = epElement.getChildText("LayoutType"); //SUPPRESS CHECKSTYLE
		if( layoutType != null) ep.setLayoutType(LayoutTypeEnum.valueOf(layoutType));

		String layoutTypeApplyOnStartup = epElement.getChildText("LayoutTypeApplyOnStartup"); //SUPPRESS CHECKSTYLE
		if( layoutTypeApplyOnStartup != null) ep.setLayoutTypeApplyOnStartup(Boolean.parseBoolean(layoutTypeApplyOnStartup));

		String networkType = epElement.getChildText("NetworkType"); //SUPPRESS CHECKSTYLE
		if( networkType != null) ep.setNetworkType(NetworkTypeEnum.valueOf(networkType));

		String networkTypeApplyOnStartup = epElement.getChildText("NetworkTypeApplyOnStartup"); //SUPPRESS CHECKSTYLE
		if( networkTypeApplyOnStartup != null) ep.setNetworkTypeApplyOnStartup(Boolean.parseBoolean(networkTypeApplyOnStartup));

		String connectionsPerAgentCode = epElement.getChildText("ConnectionsPerAgentCode"); //SUPPRESS CHECKSTYLE
		if( connectionsPerAgentCode != null) ep.setConnectionsPerAgentCode(connectionsPerAgentCode);

		String connectionsRangeCode = epElement.getChildText("ConnectionsRangeCode"); //SUPPRESS CHECKSTYLE
		if( connectionsRangeCode != null) ep.setConnectionsRangeCode(connectionsRangeCode);

		String neighborLinkFractionCode = epElement.getChildText("NeighborLinkFractionCode"); //SUPPRESS CHECKSTYLE
		if( neighborLinkFractionCode != null) ep.setNeighborLinkFractionCode(neighborLinkFractionCode);

		String MCode = epElement.getChildText("MCode"); //SUPPRESS CHECKSTYLE
		if( MCode != null) ep.setMCode(MCode);

		String gisMapCode = epElement.getChildText("GisMapCode"); //SUPPRESS CHECKSTYLE
		if( gisMapCode != null) ep.setGisMapCode(gisMapCode);
	}

	private static Scale parseScale(Element scaleElement, String unitSystem) {
		Scale result = new Scale();
		parseScaleAttributes(result, scaleElement);

		// A malformed number is logged and skipped, so the Scale keeps its default for that field.
		// ScaleType and LengthUnits are different: their lookups throw on an unknown name.
		String length = scaleElement.getChildText("Length");
		if (length != null)
			try {
				result.setLength(Double.parseDouble(length));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String rotation = scaleElement.getChildText("Rotation");
		if (rotation != null)
			try {
				result.setRotation(Float.parseFloat(rotation));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String scaleType = scaleElement.getChildText("ScaleType");
		if (scaleType != null)
			result.setScaleType(RulerScaleTypeEnum.valueOf(scaleType));

		String modelLength = scaleElement.getChildText("ModelLength");
		if (modelLength != null)
			try {
				result.setModelLength(Double.parseDouble(modelLength));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}

		String lengthUnitsEnum = scaleElement.getChildText("LengthUnits");

		if (lengthUnitsEnum != null) {
			// Files from 7.0.x store combined unit names such as METER_FOOT, which are resolved
			// against the unit system. Exactly 7.1.0 may hold either form, so a failed enum lookup
			// falls back to the combined names. For other versions, or when alpVersion is null, an
			// unknown name is rethrown.
			if (alpVersion != null
					&& (alpVersion.compareTo(ALPVersion.get(7, 0, 0)) >= 0 && alpVersion.compareTo(ALPVersion.get(7, 1, 0)) < 0)) {
				result.setLengthUnits(parseLengthUnits(unitSystem, lengthUnitsEnum));
			} else {
				try {
					result.setLengthUnits(LengthUnits.valueOf(lengthUnitsEnum));
				} catch (IllegalArgumentException iae) { //SUPPRESS CHECKSTYLE
					if (alpVersion == null || alpVersion.compareTo(ALPVersion.get(7, 1, 0)) != 0) {
						throw iae;
					}
					result.setLengthUnits(parseLengthUnits(unitSystem, lengthUnitsEnum));
				}
			}
		}

		String scale = scaleElement.getChildText("Scale");
		if (scale != null)
			try {
				result.setScale(Double.parseDouble(scale));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		
		String inheritedFromParentAgentType = scaleElement.getChildText("InheritedFromParentAgentType");
		if (inheritedFromParentAgentType != null)
			result.setInheritedFromParentAgentType(Boolean.parseBoolean(inheritedFromParentAgentType));

		return result;
	}

	private static LengthUnits parseLengthUnits(String unitSystem, String lengthUnitsEnum) {
		// A null unit system counts as metric, and only "US_CUSTOMARY" selects the other half of
		// each pair. For example, "KILOMETER_MILE" under US_CUSTOMARY gives MILE, and under any
		// other value gives KILOMETER. Any other name throws, and on the 7.1.0 path that exception
		// reaches the caller.
		boolean metric = unitSystem == null ? true : !"US_CUSTOMARY".equals(unitSystem);
		if (centimeterInchUnit.equals(lengthUnitsEnum))
			return metric ? LengthUnits.CENTIMETER : LengthUnits.INCH;

		if ("KILOMETER_MILE".equals(lengthUnitsEnum))
			return metric ? LengthUnits.KILOMETER : LengthUnits.MILE;

		if ("METER_FOOT".equals(lengthUnitsEnum))
			return metric ? LengthUnits.METER : LengthUnits.FOOT;

		throw new IllegalArgumentException();
	}
	/**
	 * Updates the equation style of all given stocks
	 */
	private static void updateStockEquationStyles(Collection<StockVariable> stockVariables) {
		for (StockVariable stockVariable: stockVariables) {
			stockVariable.setEquationStyle(SDUtils.getEquationStyle(stockVariable));
		}
	}

	/**
	 * Replaces each FlowAuxVariable with a Flow or an AuxVariable and turns plain dependence
	 * connections into Links. Returns every stock touched along the way, so the caller can refresh
	 * their equation styles. Both map and result are changed in place. Each new element goes into
	 * map under its own id.
	 */
	private static Collection<StockVariable> convertFlowDependencies(List<FlowAuxVariable> flowAUXs, Set<FlowStockDependenceConnection> flowStockConnections, Set<PlainDependenceConnection> dependenceConnections, Map<Long, IConnectable> map, List<AbstractModelElement> result) { //SUPPRESS CHECKSTYLE
		Collection<StockVariable> stockVariables = new HashSet<>();
		for (FlowAuxVariable flowAUX : flowAUXs) {
			if (flowAUX.isFlow()) {
				// The number of flow-stock connections whose source is this flow decides the
				// outcome. Zero gives an AuxVariable. One gives a Flow with one open end. Two in
				// opposite directions give a Flow between both stocks. Two in the same direction
				// give an AuxVariable. Three or more give one AuxVariable that carries all the
				// dependencies.
				List<FlowStockDependenceConnection> fsdcWithAux = new ArrayList<>();
				for (FlowStockDependenceConnection fsdc : flowStockConnections) {
					if (flowAUX.equals(fsdc.getSource()))
						fsdcWithAux.add(fsdc);
				}
				if (fsdcWithAux.size() == 0) {//SUPPRESS CHECKSTYLE
					// two stocks are missed, convert to AUX
					AuxVariable auxVariable = convertToAuxVariable(flowAUX);
					map.put(auxVariable.getId(), auxVariable);
					result.add(auxVariable);
				} else if (fsdcWithAux.size() == 1) {
					// one stock is missed, assume that the existing stock should be altered
					boolean aux2stock = fsdcWithAux.get(0).isDirect();
					IConnectable source = null;
					IConnectable target = null;
					IConnectable stockVariable = fsdcWithAux.get(0).getTarget();
					stockVariables.add((StockVariable) stockVariable);
					if (aux2stock) {
						target = stockVariable;
					} else {
						source = stockVariable;
					}
					Flow flow = createFlow(flowAUX, (StockVariable) source, (StockVariable) target);
					map.put(flow.getId(), flow);
					result.add(flow);
				} else if (fsdcWithAux.size() == 2) {
					// create flow using existing stocks
					boolean firstDirection = fsdcWithAux.get(0).isDirect();
					boolean secondDirection = fsdcWithAux.get(1).isDirect();
					if (firstDirection ^ secondDirection) {
						IConnectable in = null;
						IConnectable out = null;
						in = fsdcWithAux.get(firstDirection ? 1 : 0).getTarget();
						out = fsdcWithAux.get(firstDirection ? 0 : 1).getTarget();
						stockVariables.add((StockVariable) in);
						stockVariables.add((StockVariable) out);
						Flow flow = createFlow(flowAUX, (StockVariable) in, (StockVariable) out);
						map.put(flow.getId(), flow);
						result.add(flow);
					} else {
						// cannot create the flow, two directional dependencies are not supported, convert to AUX
						AuxVariable auxVariable = convertToAuxVariable(flowAUX);
						map.put(auxVariable.getId(), auxVariable);
						result.add(auxVariable);
					}
				} else if (fsdcWithAux.size() > 2) {
					// multiple dependencies are not supported, create single AUX variable with combined dependencies
					List<IConnectable> indirectVariables = new ArrayList<>();
					List<IConnectable> directVariables = new ArrayList<>();
					for (FlowStockDependenceConnection dc : fsdcWithAux) {
						IConnectable target = dc.getTarget();
						if (target instanceof StockVariable)
							stockVariables.add((StockVariable) target);
						if (dc.isDirect())
							directVariables.add(target);
						else
							indirectVariables.add(target);
					}
					AuxVariable auxVariable = createMultiDependencyVariable(flowAUX, indirectVariables, directVariables, result);
					map.put(auxVariable.getId(), auxVariable);
					result.add(auxVariable);
				}
			} else {
				// convert to normal AUX
				AuxVariable auxVariable = convertToAuxVariable(flowAUX);
				map.put(auxVariable.getId(), auxVariable);
				result.add(auxVariable);
			}
		}
		// replace FlowAuxVariables with AuxVariables/Flows
		for (AbstractModelElement flowAux : flowAUXs)
			result.remove(flowAux);

		for (PlainDependenceConnection connection : dependenceConnections) {
			long sourceId = ((AbstractModelElement) connection.getSource()).getId();
			long targetId = ((AbstractModelElement) connection.getTarget()).getId();
			AbstractModelElement fromElement = findModelElementById(result, sourceId);
			if(fromElement instanceof StockVariable)
				stockVariables.add((StockVariable) fromElement);
			AbstractModelElement toElement = findModelElementById(result, targetId);
			if(toElement instanceof StockVariable)
				stockVariables.add((StockVariable) toElement);
			Set<String> ids = SDUtils.getIdentifiers(toElement);
			// A Link is made only when the target's identifiers name the source, and never when
			// the source is a CollectionVariable. Other dependence connections are dropped.
			if (ids == null || !ids.contains(fromElement.getName()) || (fromElement != null && fromElement instanceof CollectionVariable))
				continue;

			AbstractGraphicalElement[] sourceTarget = new AbstractGraphicalElement[2];
			LinkEndpointResolver.resolveEndpoints((AbstractGraphicalElement) fromElement, (AbstractGraphicalElement)toElement, sourceTarget);

			Link l = Link.createInstance((IConnectable) sourceTarget[0], (IConnectable) sourceTarget[1]);
			l.setLabel(new Label(l));
			ModelUtilities.setupLinkCoordinates(l);
			l.setHeight(connection.getHeight());
			l.setColor(ColorTools.convertTransparencyToColor(connection.getColor()));
			result.add(l);
		}
		// assign ids to shadows that have none
		for (StockVariable sv : stockVariables) {
			for (Shadow sh: sv.getShadows()) {
				if (sh.getId() == 0) {
					sh.setId(IdGenerator.getId());
				}
			}
		}
		return stockVariables;
	}


}
