package com.miremex.serialization;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.agents.Environment;
import com.miremex.objectmodel.elements.cloud.Output;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.ComputationMomentEnum;
import com.miremex.objectmodel.elements.graphical.ContainerLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.FlowStockDependenceConnection;
import com.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.Shadow;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.SDIndication;
import com.miremex.objectmodel.support.indication.suggesion.ISuggestion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.ElementFactory;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Builds model elements from the XML of an agent class. Several static fields steer parsing, so
 * every call shares them and concurrent parses see the same values.
 */
public class ActiveObjectClassSerializationUtil {
  private static final Map<String, String> unitNames;

  /**
   * Source-file version. When null, the file is read as the current format: the pre-6.6 and
   * pre-7.0 branches are off and current class settings are used.
   */
  @Deprecated
  private static ALPVersion alpVersion;
  @Deprecated
  private static com.miremex.ui.UiHelper uiHelper;
  @Deprecated
  private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

  /**
   * Reads one class element into a new ActiveObjectClass. Child elements are first gathered into a
   * local list and added to the class only at the end, so lookups by id and links between them are
   * resolved after everything is parsed. Malformed numbers or unknown enum names throw instead of
   * being skipped.
   */
  public static ActiveObjectClass processActiveObjectClassElement(Element e, String name, AtomicBoolean error, Map<Long, OptionsList> allOptionsLists,
      Map<Long, Option> allOptions, List<ImportLogEntry> problems, Model model,
      String areaListName, String connectionsListName
      ) {
    ActiveObjectClass aoc = new ActiveObjectClass();
    // Common container attributes go first so the class has its id and name before any children
    // refer to it.
    parseACEAttributes(aoc, e);
    String forceAnimationInSpaceStr = e.getChildText("ForceAnimationInSpace");
    if (forceAnimationInSpaceStr != null) {
      aoc.setForceAnimationInSpace(Boolean.parseBoolean(forceAnimationInSpaceStr));
    }
    String samplesToKeepStr = e.getChildText("SamplesToKeep");
    if (samplesToKeepStr != null) {
      // A non-numeric value throws NumberFormatException, and the whole class fails to load.
      aoc.setSamplesToKeep(Long.parseLong(samplesToKeepStr));
    }
    String limitNumberOfArrayElementsStr = e.getChildText("LimitNumberOfArrayElements");
    if (limitNumberOfArrayElementsStr != null) {
      aoc.setLimitNumberOfArrayElements(Boolean.parseBoolean(limitNumberOfArrayElementsStr));
    }
    String elementsLimitValueStr = e.getChildText("ElementsLimitValue");
    if (elementsLimitValueStr != null) {
      aoc.setElementsLimitValue(Integer.parseInt(elementsLimitValueStr));
    }
    String flowchartBlockStr = e.getChildText("FlowchartBlock");
    if (flowchartBlockStr != null) {
      aoc.setFlowchartBlock(Boolean.parseBoolean(flowchartBlockStr));
    }

    parseBoolean(e, "Logging", aoc::setLogging);

    String flowchartBlockStr1 = e.getChildText("FlowchartBlock");
    if (flowchartBlockStr1 != null) {
      aoc.setFlowchartBlock(Boolean.parseBoolean(flowchartBlockStr1));
    }
    
    // UseInFlowCharts=false forces ENTITY and ignores FlowChartsUsage. When it is true or absent,
    // FlowChartsUsage decides, and ENTITY is used if that is missing. An unknown FlowChartsUsage
    // name throws IllegalArgumentException.
    String useInFlowChartStr = e.getChildText("UseInFlowCharts");
    if (useInFlowChartStr != null ) {
      if (!Boolean.parseBoolean(useInFlowChartStr)) {
        aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
      } else {
        useInFlowChartStr = e.getChildText("FlowChartsUsage");
        if (useInFlowChartStr != null) {
          aoc.setFlowChartsUsage(FlowChartsUsage.valueOf(useInFlowChartStr));
        } else {
          aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
        }
      }
      
    } else {
      String flowChartsUsageStr = e.getChildText("FlowChartsUsage");
      if (flowChartsUsageStr != null) {
        aoc.setFlowChartsUsage(FlowChartsUsage.valueOf(flowChartsUsageStr));
      } else {
        aoc.setFlowChartsUsage(FlowChartsUsage.ENTITY);
      }
    }
    
    Element sceneGridColorE = e.getChild("SceneGridColor");
    if (sceneGridColorE != null) {
      Integer color = parseColor(sceneGridColorE);
      aoc.setSceneGridColor(color);
    }
    Element sceneBackgroundColorE = e.getChild("SceneBackgroundColor");
    if (sceneBackgroundColorE != null) {
      Integer color = parseColor(sceneBackgroundColorE);
      aoc.setSceneBackgroundColor(color);
    }
    String skyboxStr = e.getChildText("SceneSkybox");
    // The literal text "null" counts as no skybox, the same as a missing or empty value.
    if (!StringUtilities.isEmpty(skyboxStr) && !"null".equals(skyboxStr)) {
      aoc.setSceneSkybox(SkyboxEnum.valueOf(skyboxStr));
    }

    String extendsText = e.getChildText("Extends");
    if (extendsText != null) {
      aoc.setExtendsText(extendsText);
    }
    Element extendsReferenceE = e.getChild("ExtendsReference");
    if (extendsReferenceE != null) {
      aoc.setExtendsReference(processClassReference(extendsReferenceE));
    }
    
    Element parametersE = e.getChild("Parameters");
    if (parametersE != null) {
      List<Element> parameterElements = parametersE.getChildren("Parameter");
      List<ParamNameValue> parameterNameValues = new ArrayList<>(parameterElements.size());
      for (Element parameterE : parameterElements) {
        String name1 = parameterE.getChildText("Name");
        Element valueE = parameterE.getChild("Value");
        ICodeValue value = parseCodeValue(valueE);
        ParamNameValue nameValue = new ParamNameValue(name1, value, null);
        parameterNameValues.add(nameValue);
      }
      aoc.setParamNameValues(parameterNameValues);
    }
    String implementsText = e.getChildText("Implements");
    // Whitespace-only Implements, StartupCode and DestroyCode values are dropped, so the class
    // keeps its defaults for them.
    if (implementsText != null && implementsText.trim().length() > 0) {
      aoc.setImplementsText(implementsText);
    }
    String startupCode = e.getChildText("StartupCode");
    if (startupCode != null && startupCode.trim().length() > 0) {
      aoc.setStartupCode(startupCode);
    }
    // RotationCode is put in front of the startup code, so this must run after StartupCode is set.
    // For example, RotationCode "a" with startup "b();" gives "setRotation(a);\nb();". With no
    // startup code the result is "setRotation(a);".
    Element agentPropertiesE = e.getChild("AgentProperties");
    if (agentPropertiesE != null) {
      String rotationCode = agentPropertiesE.getChildText("RotationCode");
      if (rotationCode != null) {
          rotationCode = "setRotation(" + rotationCode + ");";
          String code = aoc.getStartupCode();
          if (code != null && !"".equals(code)) {
              code = rotationCode + "\n" + code;
          } else {
              code = rotationCode;
          }
          aoc.setStartupCode(code);
      }
      
    }
    String destroyCode = e.getChildText("DestroyCode");
    if (destroyCode != null && destroyCode.trim().length() > 0) {
      aoc.setDestroyCode(destroyCode);
    }
    String makeDefaultViewAreaStr = e.getChildText("MakeDefaultViewArea");
    // A missing flag means false. This setter is always called, unlike the optional fields above.
    boolean makeDefaultViewArea = makeDefaultViewAreaStr != null ? Boolean.parseBoolean(makeDefaultViewAreaStr) : false;
    aoc.setMakeDefaultViewArea(makeDefaultViewArea);
    String generic = e.getChildText("Generic");
    if (generic != null) {
      aoc.setGeneric(Boolean.parseBoolean(generic));
    }
    // Chooses legacy or current settings parsing from the static file version.
    processClassSettings(e, aoc);
    Element agentPropertiesElement = e.getChild("AgentProperties");
    if (agentPropertiesElement != null) {
      processAgentProperties(aoc.getAgentProperties(), agentPropertiesElement, error);
      processDimensionProperties(aoc.getDimensionProperties(), agentPropertiesElement);      
    }

    Element environmentPropertiesElement = e.getChild("EnvironmentProperties");
    if (environmentPropertiesElement != null) {
      processEnvironmentProperties(model, aoc.getEnvironmentProperties(), environmentPropertiesElement, error);
    }

    Element datasetsCreationPropertiesElement = e.getChild("DatasetsCreationProperties");
    if (datasetsCreationPropertiesElement != null) {
      processDatasetsCreationProperties(model, aoc, datasetsCreationPropertiesElement);
    }

    Element scaleRuleElement = e.getChild("ScaleRuler");
    if (scaleRuleElement != null) {
      aoc.addModelElement(processScaleRulerElement(scaleRuleElement, areaListName));
    }

    List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
    Map<Long, AbstractModelElement> allIdsMap = new HashMap<Long, AbstractModelElement>();

    Element variablesElement = e.getChild("Variables");
    List<FlowAuxVariable> flowAuxVariables = new ArrayList<>();
    
    // True only for files older than 6.6.0. Such files keep flow/aux variables and old-style
    // dependences, which are converted and reconnected further down.
    boolean onlyFlowChartDependence = (alpVersion != null) && (alpVersion.compareTo(ALPVersion.get(6, 6, 0)) < 0);
    
    boolean oldStockFlowDependence = alpVersion != null && alpVersion.compareTo(ALPVersion.get(7, 0, 0)) < 0;    

    if (variablesElement != null) {
      List<Element> subelements = variablesElement.getChildren("Variable");
        // Parameters are collected by id so hide conditions can be resolved after all variables
        // are read. A condition may name a parameter that appears later in the file.
        Map<Long, AbstractModelElement> parameterMap = new HashMap<Long, AbstractModelElement>();
      List<Pair<HideCondition, Long>> unresolvedHideConditions = new ArrayList<Pair<HideCondition, Long>>();
      for (Element varE : subelements) {
        // A null result skips the entry and nothing is registered for it.
        Variable var = processVariableElement(varE, unresolvedHideConditions, elements);
        if (var == null) {
          continue;
        }
        // flow/aux variables are only kept for files older than 6.6
        if (var instanceof FlowAuxVariable) {
          // Flow/aux variables are never put into allIdsMap. For newer files they are dropped
          // completely.
          if (onlyFlowChartDependence) {
            flowAuxVariables.add((FlowAuxVariable) var);
            elements.add(var);
          }
          continue;
        }
        // Shadows are registered for id lookup and listed, but they are skipped when elements are
        // added to the class.
        if (var instanceof IShadowable) {
          for (Shadow s : ((IShadowable) var).getShadows()) {
            allIdsMap.put(s.getId(), s);
            elements.add(s);
          }
        }
        allIdsMap.put(var.getId(), var);
        elements.add(var);
        
        if (var instanceof Parameter) {
          parameterMap.put(var.getId(), (Parameter) var);
        }        
      }
      
      // A hide condition whose parameter id matches no parsed parameter is removed from its
      // editor. The cast assumes its parent is always a ParameterEditor.
      for (Pair<HideCondition, Long> hcpair : unresolvedHideConditions) {
        Parameter p = (Parameter) parameterMap.get(hcpair.getSecond());
        if (p != null) {
          hcpair.getFirst().setParameter(p);
        } else {
          ParameterEditor pe = (ParameterEditor) hcpair.getFirst().getParent();
          pe.removeHideCondition(hcpair.getFirst());
        }
      }
    }

    Element causalLoopsElement = e.getChild("CausalLoops");
    if (causalLoopsElement != null) {
      List<Element> subelements = causalLoopsElement.getChildren("CausalLoop");
      for (Element causalLoopE : subelements) {
        CausalLoop causalLoop = processCausalLoopElement(causalLoopE);
        if (causalLoop != null) {
          elements.add(causalLoop);
        }
      }
    }

    Element agentLinksElement = e.getChild("AgentLinks");
    // ConnectionsId names the agent link to use as the class default. If it is absent or matches
    // nothing, a default link is created near the end.
    Long defaultLinkId = null;
    Element defaultLinkIdElement = e.getChild("ConnectionsId");
    if (defaultLinkIdElement != null) {
      defaultLinkId = Long.parseLong(defaultLinkIdElement.getText());
    }
    if (agentLinksElement != null) {
      List<Element> subelements = agentLinksElement.getChildren("AgentLink");
      for (Element agentLinkE : subelements) {
        AgentLink agentLink = processAgentLinkElement(agentLinkE, aoc, connectionsListName);
        if (agentLink != null) {
          elements.add(agentLink);
          // The id is compared as a primitive long, so boxed identity plays no part in the match.
          if (defaultLinkId != null && agentLink.getId() == defaultLinkId.longValue()) {
            aoc.setAgentLink(agentLink);
          }
        }
      }
    }

    Element containerLinksElement = e.getChild("ContainerLinks");
    if (containerLinksElement != null) {
      List<Element> subelements = containerLinksElement.getChildren("ContainerLink");
      for (Element containerLinkE : subelements) {
        ContainerLink containerLink = new ContainerLink();
        parseAGEAttributes(containerLink, containerLinkE);
        Element containerACElement = containerLinkE.getChild("ActiveObjectClass");
        if (containerACElement != null) {
          containerLink.setAocReference(processClassReference(containerACElement));
        }
        if (containerLink != null) {
          elements.add(containerLink);
        }
      }
    }
    Element portsElement = e.getChild("Ports");
    if (portsElement != null) {
      List<Element> subelements = portsElement.getChildren("Port");
      for (Element portE : subelements) {
        Port port = processPortElement(portE);
        if (port != null) {
          allIdsMap.put(port.getId(), port);
          elements.add(port);
        }
      }
    }
    
    Map<Long, AbstractModelElement> eoToAgentMap = new HashMap<>();
    Map<Window3D, String> cameraToShapeMap = new HashMap<>();
    List<Pair<Element, AbstractModelElement>> addLaterForIds = new ArrayList<Pair<Element, AbstractModelElement>>();
    // Fills eoToAgentMap, cameraToShapeMap and addLaterForIds, which later steps consume.
    processPresentableElements(e, elements, eoToAgentMap, cameraToShapeMap, name, error, addLaterForIds, problems, model);
    // fix camera links
    for (Window3D w : cameraToShapeMap.keySet()) {
      String cameraRef = cameraToShapeMap.get(w);
      if (cameraRef != null) {
        w.setCamera(findCamera(elements, cameraRef));
      }
    }
    
    processAreaElements(e, elements);

    Set<FlowStockDependenceConnection> flowStockDependences = new HashSet<FlowStockDependenceConnection>();
    Set<PlainDependenceConnection> dependences = new HashSet<PlainDependenceConnection>();
    Element dependencesElement = e.getChild("Dependences");
    if (dependencesElement != null) {
      // Version < 6.6
      if (onlyFlowChartDependence) {
        List<Element> subelements = dependencesElement.getChildren("FlowStockDependence");
        for (Element elem : subelements) {
          FlowStockDependenceConnection link = processFlowStockDependenceElement(elem, elements);
          if (link != null) {
            flowStockDependences.add(link);
          }
        }
        subelements = dependencesElement.getChildren("PlainDependence");
        for (Element elem : subelements) {
          PlainDependenceConnection link = processPlainDependenceElement(elem, elements);
          if (link != null) {
            dependences.add(link);
          }
        }
      }
      List<Element> subelements = dependencesElement.getChildren("Link");
      for (Element elem : subelements) {
        AbstractGraphicalElement link = processLinkElement(elem, elements);
        if (link != null) {
          elements.add(link);
        }

      }
    }
    // Stays null unless the file is older than 6.6. Only that branch uses it.
    Collection flowAuxForReconnect = null;
    if (onlyFlowChartDependence) {
      flowAuxForReconnect = convertFlowStockDependences(flowAuxVariables, flowStockDependences, dependences, allIdsMap, elements);
    }

    Map<Element, AbstractActionElement> actionElementMap = new HashMap<>();
    Element actionChartElementsElement = e.getChild("ActionChartElements");
    if (actionChartElementsElement != null) {
      List<Element> subelements = actionChartElementsElement.getChildren("ActionChartElement");
      for (Element actionChartElementE : subelements) {
        AbstractActionElement actionElement = processActionChartElement(actionChartElementE);
        if (actionElement != null) {
          elements.add(actionElement);
          actionElementMap.put(actionChartElementE, actionElement);
        }
      }
    }

    Map<Element, AbstractStateChartElement> statechartElementMap = new HashMap<>();
    Element statechartElementsElement = e.getChild("StatechartElements");
    if (statechartElementsElement != null) {
      List<Element> subelements = statechartElementsElement.getChildren("StatechartElement");
      for (Element statechartElementE : subelements) {
        AbstractStateChartElement stateElement = processStatechartElement(model, statechartElementE);
        if (stateElement != null) {
          elements.add(stateElement);
          statechartElementMap.put(statechartElementE, stateElement);
        }
      }
    }

    Element eventsElement = e.getChild("Events");
    if (eventsElement != null) {
      List<Element> subelements = eventsElement.getChildren("Event");
      for (Element en1 : subelements) {
        // The result is added without a null check, unlike variables and links.
        elements.add(processEventElement(model, en1));
      }
    }

    Element dynamicEventsElement = e.getChild("DynamicEvents");
    if (dynamicEventsElement != null) {
      List<Element> subelements = dynamicEventsElement.getChildren("DynamicEventClass");
      for (Element dynamicEventElement : subelements) {
        elements.add(processDynamicEventElement(dynamicEventElement));
      }
    }

    Element functionsElement = e.getChild("Functions");
    if (functionsElement != null) {
      List<Element> subelements = functionsElement.getChildren("Function");
      for (Element functionElement : subelements) {
        elements.add(processFunctionElement(functionElement));
      }
    }

    Element tableFunctionsElement = e.getChild("TableFunctions");
    if (tableFunctionsElement != null) {
      List<Element> subelements = tableFunctionsElement.getChildren("TableFunction");
      for (Element tableFunctionElement : subelements) {
        elements.add(processTableFunctionElement(tableFunctionElement));
      }
    }

    Element customDistributionsElement = e.getChild("CustomDistributions");
    if (customDistributionsElement != null) {
      List<Element> subelements = customDistributionsElement.getChildren("CustomDistribution");
      for (Element customDistributionElement : subelements) {
        elements.add(processCustomDistributionElement(customDistributionElement, allOptionsLists, allOptions));
      }
    }

    Element schedulesElement = e.getChild("Schedules");
    if (schedulesElement != null) {
      List<Element> subelements = schedulesElement.getChildren("Schedule");
      for (Element scheduleElement : subelements) {
        elements.add(processScheduleElement(scheduleElement));
      }
    }

    processConnectivityElements(model, e, elements, error);
    processAnalysisDataElements(model, e, elements);
    processOutputElements(model, e, elements);

    // Embedded objects are indexed by id before connectors are read, because connectors resolve
    // their ends through this map.
    Map<Long, AbstractGraphicalElement> embeddedObjectMap = new HashMap<Long, AbstractGraphicalElement>();
    Element embeddedObjectsElement = e.getChild("EmbeddedObjects");
    if (embeddedObjectsElement != null) {
      List<Element> subelements = embeddedObjectsElement.getChildren("EmbeddedObject");
      for (Element embeddedObjectElement : subelements) {
        EmbeddedObject embeddedObject = new EmbeddedObject();
        processEmbeddedObjectElement(embeddedObjectElement, embeddedObject, eoToAgentMap, true);
        embeddedObjectMap.put(embeddedObject.getId(), embeddedObject);
        elements.add(embeddedObject);
      }
    }

    Element connectorsElement = e.getChild("Connectors");
    if (connectorsElement != null) {
      List<Element> subelements = connectorsElement.getChildren("Connector");
      for (Element connectorElement : subelements) {
        Connector connector = processConnectorElement(connectorElement, allIdsMap, embeddedObjectMap, aoc, connectionsListName);
        if (connector != null) {
          elements.add(connector);
        }
      }
    }

    Element environmentsElement = e.getChild("Environments");
    if (environmentsElement != null) {
      List<Element> subelements = environmentsElement.getChildren("Environment");
      for (Element environmentElement : subelements) {
        Environment environment = processEnvironmentElement(model, environmentElement, error);
        if (environment != null) {
          elements.add(environment);
        }
      }
    }

    Element routeProvidersElements = e.getChild("RouteProviders");
    if (routeProvidersElements != null) {
      List<Element> subelements = routeProvidersElements.getChildren("RouteProvider");
      for (Element elem : subelements) {
        elements.add(processRouteProviderElement(elem, aoc));
      }
    }

    // Traffic lights are direct children of the class element, with no wrapper. Their ids are
    // resolved in the deferred pass.
    List<Element> trafficLightsList = e.getChildren("TrafficLight");
    for (Element tl : trafficLightsList) {
      TrafficLight trafficLight = processTrafficLightElement(tl);
      elements.add(trafficLight);
      addLaterForIds.add(new Pair<>(tl, trafficLight));
    }

    // All resolution below needs the elements to be attached to the class. It is skipped entirely
    // when nothing was parsed.
    if (!elements.isEmpty()) {
      for (AbstractModelElement object : elements) {
    	  if (object instanceof Shadow) {
    		  continue;
    	  }
        aoc.addModelElement(object);
      }      

      // After reconnecting, every suggestion of every MISSING_LINK error is executed. This does
      // more than the first suggestion per error.
      if (onlyFlowChartDependence) {
          // reconnect converted flow/aux variables, then apply the suggested fixes for missing links
          reconnectFlowAuxVariables(flowAuxForReconnect);
          Collection<? extends Indicator> errorsAfter = SDIndication.getSDErrors(aoc);
          if (errorsAfter != null) {
            Collection<? extends Indicator> i = errorsAfter;
            for (Indicator indicator : i) {
              if (indicator.getReason() == IndicatorReasonEnum.MISSING_LINK) {
                List<? extends ISuggestion> s = indicator.getSugessions();
                for (ISuggestion suggestion : s) {
                  ICommand command = suggestion.getCommand();
                  if (command != null) {
                    command.execute();
                  }
                }              
              }
            }
          }
      }

      // Deferred ids, statechart and action chart references, and element links are resolved in
      // this order, after all elements are attached.
      processDeferredElements(e, aoc, addLaterForIds);
      resolveStatechartElements(aoc, statechartElementMap);
      resolveActionChartElements(aoc, actionElementMap);
      updateElementLinks(aoc);
    }
    // Entries left in this map after parsing count as lost embedded-object presentations. Matching
    // elements are removed from their containers, and only from containers that are IContainer.
    if (!eoToAgentMap.isEmpty()) {
      System.out.println("Model contains some lost EO presentations. Fixing this problem by removing them");
      List<AbstractModelElement> removeList = new ArrayList<AbstractModelElement>();
      collectLostPresentations(aoc.getAnimationLayerElements(), new HashSet<>(eoToAgentMap.values()), removeList);
      for (AbstractModelElement amr : removeList) {
        if (amr.getParent() instanceof IContainer) {
          System.out.println("Removing " + amr.getName());
          ((IContainer) amr.getParent()).removeModelElement(amr);
        }
      }
    }
    // agentPropertiesElement may be null here.
    if (aoc.getAgentLink() == null) {
      createDefaultAgentLink(e, aoc, agentPropertiesElement, connectionsListName);
    }
    // Without a ScaleRuler child the class would otherwise have no scale.
    if (aoc.getScale() == null) {
    	createDefaultScale(aoc);
    }
    fixContainerElements((AbstractContainerElement) aoc);
    removeExtraGisMaps(aoc);
    return aoc;
  }

  /**
   * Only children named Output are read. A missing ComputationMoment makes valueOf throw.
   * ComputationDate holds milliseconds since the epoch, so "1000" means one second after it.
   */
  private static void processOutputElements(Model m, Element e,
      List<AbstractModelElement> elements) {
    Element outputsE = e.getChild("Outputs");
    if (outputsE == null) {
      return;
    }
    for (Element oute : (List<Element>) outputsE.getChildren()) {
      if (oute.getName().equals("Output")) {
        Output output = new Output();
        parseAGEAttributes(output, oute);
        String typeRef = oute.getChildText("Type");
        if (typeRef != null) {
          output.setType(convertTypeName(typeRef));
        }
        String unitType = oute.getChildText("UnitType");
        if (unitType != null) {
          output.setUnitType(UnitType.valueOf(unitType));
        }
        Element eval = oute.getChild("UnitOfValue");
        IUnitEnum val = parseUnit(eval);
        if (val != null) {
          output.setUnitOfValue(val);
        }
        Element valueE = oute.getChild("Value");
        ICodeValue value = parseCodeValue(valueE);
        if (value != null) {
          output.setValue(value);
        }
        String computationMomentStr = oute.getChildText("ComputationMoment");
        output.setComputationMoment(ComputationMomentEnum.valueOf(computationMomentStr));
        Element computationTimeCodeElem = oute.getChild("ComputationTimeCode");
        // The parsed value is cast to ICodeUnitValue, so any other kind throws ClassCastException.
        output.setComputationTimeCode((ICodeUnitValue) parseCodeUnitValue(computationTimeCodeElem));
        String computationDateStr = oute.getChildText("ComputationDate");
        if (computationDateStr != null) {
          Date computationDate = new Date(Long.parseLong(computationDateStr));
          output.setComputationDate(computationDate);
        }

        elements.add(output);
      }
    }
  }

  private static RouteProvider processRouteProviderElement(Element e,
  	ActiveObjectClass parent) {
  	// The element is created through the factory with the class as parent before its attributes
  	// are parsed.
  	RouteProvider routeProvider = (RouteProvider) ElementFactory.createElement(RouteProvider.class, parent);
  	parseAGEAttributes(routeProvider, e);	
  	processRouteProviderProperties(e, routeProvider.getRouteProviderProperties());
  	return routeProvider;
  }
  
  /**
   * If several GIS maps exist, one is kept. It is the last map whose name equals the environment's
   * GIS map code, or the first map collected if none matches or the code is null. All other maps
   * are removed from their containers.
   */
  private static void removeExtraGisMaps(ActiveObjectClass aoc) {
	  List<GISMap> gisMaps = new ArrayList<>();
	  collectGisMaps(gisMaps, aoc.getAnimationLayerElements());
	  if (gisMaps.size() > 1) {
		  // more than one GIS map: keep the one named by the environment's GIS map code, or the first one
		  String gisFileName = aoc.getEnvironmentProperties().getGisMapCode();
		  GISMap mapToShow = gisMaps.get(0);
		  for (GISMap gis : gisMaps) {
			  if (gis.getName().equals(gisFileName)) {
				  mapToShow = gis;
			  }
		  }
		  // remove the others
		  for (GISMap gis : gisMaps) {
			  if (gis != mapToShow) {
				  if (gis.getParent() instanceof IContainer) {
					  ((IContainer) gis.getParent()).removeModelElement(gis);
				  }
			  }
		  }
	  }
  }
  
  /**
   * Descends only into Groups. GIS maps inside other kinds of containers are not collected.
   */
  private static void collectGisMaps(List<GISMap> target, Collection<? extends AbstractModelElement> aes) {
	  for (AbstractModelElement ae : aes) {
		  if (ae instanceof GISMap) {
			  target.add((GISMap) ae);
		  } else if (ae instanceof Group) {
			  collectGisMaps(target, ((Group) ae).getChildren());
		  }
	  }
	  
  }
  
  private static void processClassSettings(Element e, ActiveObjectClass aoc) {
	    // A null version counts as current. Versions at or above ALP_VERSION_717 use the current
	    // settings layout, and older ones use the legacy layout.
	    if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_717) >= 0) {
        processCurrentClassSettings(e, aoc);
      } else {
        processLegacyClassSettings(e, aoc);
      }
  	
  }

}
