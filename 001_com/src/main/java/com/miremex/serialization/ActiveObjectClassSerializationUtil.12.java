package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.Environment;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.InternalLightingEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.LightTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.graphical.variables.CausalLoop;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.util.FileUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/*
 * Turns XML elements into model objects: causal loops, ports, connectors, environments,
 * 3D windows, objects, lights and cameras.
 */
public class ActiveObjectClassSerializationUtil {
  
  private static final Map<String, String> unitNames;
  /**
   * Read during parsing to pick between old and new layouts of the same element. Connector
   * endpoints and step duration depend on it.
   */
  @Deprecated
  private static ALPVersion alpVersion;
  @Deprecated
  private static @Nullable BiConsumer<AbstractModelElement, Element> elementParsedListener;
  private static final String US_CUSTOMARY = "US_CUSTOMARY";
  private static final String CENTIMETER_INCH = "CENTIMETER_INCH";

  /**
   * Creates and initializes a new CausalLoop from an XML element.
   */
  private static CausalLoop createCausalLoop(Element element) {
    CausalLoop causalLoop = new CausalLoop();
    parseAGEAttributes(causalLoop, element);
    // Clockwise is an attribute, not a child element. If it is missing, parseBoolean yields false.
    causalLoop.setClockwise(Boolean.parseBoolean(element.getAttributeValue("Clockwise")));
    // Type is set even when absent, in which case getChildText returns null.
    causalLoop.setType(element.getChildText("Type"));
    
    Element colorElement = element.getChild("Color");
    if (colorElement != null) {
      causalLoop.setColor(parseFillColor(colorElement)); 
    }
    
    String text = element.getChildText("Text");
    if (text != null) {
      causalLoop.setText(text); 
    }
    
    return causalLoop;
  }
  
  /**
   * Creates and initializes a new Port from an XML element.
   */
  private static Port createPort(Element element) {
    Port port = new Port();
    
    parseAGEAttributes(port, element);
    
    Element tempElement = element.getChild("IncomingMessageType");
    if (tempElement != null) {
      // getValue returns the element's text, so an empty element sets an empty string rather than
      // leaving the field unset.
      port.setIncomingMessageType(tempElement.getValue()); 
    }
    
    tempElement = element.getChild("OutgoingMessageType");
    if (tempElement != null) {
      port.setOutgoingMessageType(tempElement.getValue()); 
    }
    
    tempElement = element.getChild("CustomPort");
    if (tempElement != null) {
        // CustomPort is only changed when the element exists. Any text other than "true" sets it
        // to false.
        port.setCustomPort(Boolean.parseBoolean(tempElement.getValue()));
    }
    
    tempElement = element.getChild("ConstructorCode"); 
    if (tempElement != null) { 
      port.setConstructorCode(tempElement.getValue()); 
    }

    tempElement = element.getChild("OnReceiveAction");
    if (tempElement != null) {
      port.setOnReceiveAction(tempElement.getValue());
    }

    tempElement = element.getChild("OnSendAction");
    if (tempElement != null) {
      port.setOnSendAction(tempElement.getValue());
    }
    
    return port;
  }
  
  /**
   * Creates and initializes a new Connector from an XML element.
   */
  private static Connector createConnector(Element element,
                                         Map<Long, IConnectable> connectables,
                                         Map<Long, EmbeddedObject> embeddedObjects,
                                         ActiveObjectClass aoc,
                                         String version) {
    Connector connector = new Connector();
    parseAGEAttributes(connector, element);
    
    // Endpoints are resolved before the bend points are read. Both are independent of the order of
    // the XML children.
    applyConnectorEndpoints(connector, element, connectables, embeddedObjects, aoc, version);
    
    Element pointsElement = element.getChild("Points");
    // A Points child is expected on every connector, since its children are read without a null
    // check. An empty Points element gives an empty point list.
    List<Element> points = pointsElement.getChildren("Point");
    PointList pointsList = new PointList();
    for (Element pointElement : points) {
      Point point = parsePoint(pointElement);
      pointsList.addPoint(point);
    }
    
    connector.setPointList(pointsList);
    
    return connector;
  }
  
  /**
   * Sets the connector's source and target from whichever endpoint layout the file version uses.
   * An end that cannot be resolved is left unset rather than failing the connector.
   */
  private static void applyConnectorEndpoints(Connector connector,
                                              Element element,
                                              Map<Long, IConnectable> connectables,
                                              Map<Long, EmbeddedObject> embeddedObjects,
                                              ActiveObjectClass aoc,
                                              String version) {
    // Connector endpoint format depends on the static alpVersion, so it has to be set before
    // connectors are read. From ALP_VERSION_718 on, endpoints are item references; before that, or
    // when alpVersion is null, they are numeric ids and connectable names.
    if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_718) >= 0) {
      applyConnectorEndpointsModern(connector, element, connectables, embeddedObjects);
    } else {
      applyConnectorEndpointsLegacy(connector, element, connectables, embeddedObjects, aoc, version);
    }
  }

  private static void applyConnectorEndpointsModern(Connector connector,
                                                   Element element,
                                                   Map<Long, IConnectable> connectables,
                                                   Map<Long, EmbeddedObject> embeddedObjects) {
    Element sourceEmbeddedObjectRefElement = element.getChild("SourceEmbeddedObjectReference");
    Element sourceConnRefElement = element.getChild("SourceConnectableItemReference");
    // The embedded form needs both reference elements. If only one is present, this falls through
    // to the plain SourceId lookup.
    if (sourceEmbeddedObjectRefElement != null && sourceConnRefElement != null) {
      // embedded object and connectable inside
      EmbeddedConnectableReference source = new EmbeddedConnectableReference();
      ItemReference<EmbeddedObject> embeddedObjectReference = processItemReference(sourceEmbeddedObjectRefElement);
      source.setEmbeddedObjectReference(embeddedObjectReference);
      ItemReference<IConnectable> sourceConnRef = processItemReference(sourceConnRefElement);
      source.setItemReference(sourceConnRef);
      connector.setSource(source);
    } else {
      String sourceIdString = element.getChildText("SourceId");
      if (sourceIdString != null) {
        try {
          // An id that is not in connectables leaves the source unset without any message. A
          // non-numeric id is logged and skipped.
          IConnectable ic = connectables.get(Long.valueOf(sourceIdString));
          if (ic != null) {
            connector.setSource(ic);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): SourceId is null");
          ex.printStackTrace();
        }
      }
    }
    
    Element targetEmbeddedObjectRefElement = element.getChild("TargetEmbeddedObjectReference");
    Element targetConnRefElement = element.getChild("TargetConnectableItemReference");
    // Same rule as the source: both target reference elements must be present, otherwise TargetId
    // is used.
    if (targetEmbeddedObjectRefElement != null && targetConnRefElement != null) {
      // embedded object and connectable inside
      EmbeddedConnectableReference target = new EmbeddedConnectableReference();
      ItemReference<EmbeddedObject> embeddedObjectReference = processItemReference(targetEmbeddedObjectRefElement);
      target.setEmbeddedObjectReference(embeddedObjectReference);
      ItemReference<IConnectable> targetConnRef = processItemReference(targetConnRefElement);
      target.setItemReference(targetConnRef);
      connector.setTarget(target);
    } else {
      String targetIdString = element.getChildText("TargetId");
      if (targetIdString != null) {
        try {
          IConnectable ic = connectables.get(Long.valueOf(targetIdString));
          if (ic != null) {
            connector.setTarget(ic);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): TargetId is null");
          ex.printStackTrace();
        }
      }
    }    
  }
  
  /**
   * Older files name an embedded object by numeric id and its connectable by a short name. The
   * item reference is rebuilt from the embedded object's class full name.
   */
  private static void applyConnectorEndpointsLegacy(Connector connector,
                                                     Element element,
                                                     Map<Long, IConnectable> connectables,
                                                     Map<Long, EmbeddedObject> embeddedObjects,
                                                     ActiveObjectClass aoc,
                                                     String version) {
    Object embeddedObjectReference = null;
    
    IConnectable sourceConn = null;
    String sourceEmbObjId = element.getChildText("SourceEmbeddedObject");
    // When SourceEmbeddedObject is present, SourceId is never consulted. An unknown embedded id or
    // a missing SourceConnectableName leaves the source unset.
    if (sourceEmbObjId != null) {
      try {
        EmbeddedObject eo = embeddedObjects.get(Long.valueOf(sourceEmbObjId));
        if (eo != null) {
          String sourceConnName = element.getChildText("SourceConnectableName");
          if (sourceConnName != null) {
            EmbeddedConnectableReference conn = new EmbeddedConnectableReference();
            ItemReference<EmbeddedObject> embeddedObjectRef = new ItemReference<>(eo);  
            conn.setEmbeddedObjectReference(embeddedObjectRef);
            // Builds a qualified name from the embedded object's class full name and the
            // connectable name. For example, "pkg.Agent" and "in" give "pkg.Agent.in".
            conn.setItemReference(new ItemReference<IConnectable>(eo.getAocReference().getFullName() + "." + sourceConnName));
            sourceConn = conn;
            connector.setSource(sourceConn);
          }
        }
      } catch (NumberFormatException ex) {
        // embedded object id is not a number
        ex.printStackTrace();
      }
    } else {
      String sourceIdString = element.getChildText("SourceId");
      if (sourceIdString != null) {
        try {
          sourceConn = connectables.get(Long.valueOf(sourceIdString));
          if (sourceConn != null) {
            connector.setSource(sourceConn);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): SourceId is null");
          ex.printStackTrace();
        }
      }
    }
    
    IConnectable targetConn = null;
    String targetEmbObjId = element.getChildText("TargetEmbeddedObject");
    // Mirrors the source branch: TargetEmbeddedObject takes precedence over TargetId, with no
    // fallback between them.
    if (targetEmbObjId != null) {
      try {
        EmbeddedObject eo = embeddedObjects.get(Long.valueOf(targetEmbObjId));
        if (eo != null) {
          String targetConnName = element.getChildText("TargetConnectableName");
          if (targetConnName != null) {
            EmbeddedConnectableReference conn = new EmbeddedConnectableReference();
            ItemReference<EmbeddedObject> embeddedObjectRef = new ItemReference<>(eo);  
            conn.setEmbeddedObjectReference(embeddedObjectRef);
            conn.setItemReference(new ItemReference<IConnectable>(eo.getAocReference().getFullName() + "." + targetConnName));
            targetConn = conn;
            connector.setTarget(targetConn);
          }
        }
      } catch (NumberFormatException ex) {
        // embedded object id is not a number
        ex.printStackTrace();
      }
    } else {
      String targetIdString = element.getChildText("TargetId");
      if (targetIdString != null) {
        try {
          targetConn = connectables.get(Long.valueOf(targetIdString));
          if (targetConn != null) {
            connector.setTarget(targetConn);
          }
        } catch (NumberFormatException ex) {
          System.err.println("ObjectModelSerializerImpl.processConnectorElement(): TargetId is null");   
          ex.printStackTrace();
        }
      }
    }
  }
  
  @Deprecated
  private static Environment createEnvironment(Model model, Element element, AtomicBoolean isReversedSteps) {
    Environment env = new Environment();
    parseAGEAttributes(env, element);
    Element tempElement = null;
    
    String enableSteps = element.getChildText("EnableSteps");
    if (enableSteps != null) {
      env.setEnableSteps(Boolean.parseBoolean(enableSteps)); 
    }
    
    ICodeUnitValue<?, TimeUnits> stepDuration = loadStepDurationCode(model, element);
    if (stepDuration != null) {
      env.setStepDurationCode(stepDuration);
    }
    
    String beforeStepCode = element.getChildText("BeforeStepCode");
    if(beforeStepCode != null){ 
      env.setBeforeStepCode(beforeStepCode); 
    }
     
    String afterStepCode = element.getChildText("AfterStepCode");
    if(afterStepCode != null){ 
      env.setAfterStepCode(afterStepCode); 
    }
    
    String spaceTypeString = element.getChildText("SpaceType");
    if(spaceTypeString != null) { 
      // An unrecognized SpaceType, NeigborhoodType, LayoutType or NetworkType name throws
      // IllegalArgumentException. The environment is then not returned.
      env.setSpaceType(SpaceTypeEnum.valueOf(spaceTypeString)); 
    }    
    
    String widthCode = element.getChildText("WidthCode");
    if(widthCode != null) {
      env.setWidthCode(widthCode);
    }
    
    String heightCode = element.getChildText("HeightCode");
    if(heightCode != null) {
      env.setHeightCode(heightCode);
    }
    
    String zHeightCode = element.getChildText("ZHeightCode");
    if(zHeightCode != null) {
      env.setZHeightCode(zHeightCode);
    }
    
    String columnsCountCode = element.getChildText("ColumnsCountCode");
    if(columnsCountCode != null) {
      env.setColumnsCountCode(columnsCountCode);
    }
     
    String rowsCountCode = element.getChildText("RowsCountCode");
    if(rowsCountCode != null) {
      env.setRowsCountCode(rowsCountCode);
    }
    
    String neigborhoodTypeString = element.getChildText("NeigborhoodType");
    if(neigborhoodTypeString != null) {
      env.setNeigborhoodType(NeigborhoodTypeEnum.valueOf(neigborhoodTypeString)); 
    }
    
    String layoutTypeString = element.getChildText("LayoutType");
    if(layoutTypeString != null) { 
      env.setLayoutType(LayoutTypeEnum.valueOf(layoutTypeString)); 
    }
    
    String layoutTypeApplyOnStartupString = element.getChildText("LayoutTypeApplyOnStartup");
    if(layoutTypeApplyOnStartupString != null) { 
      env.setLayoutTypeApplyOnStartup(Boolean.parseBoolean(layoutTypeApplyOnStartupString)); 
    }
    
    String networkTypeString = element.getChildText("NetworkType");
    if(networkTypeString != null) { 
      env.setNetworkType(NetworkTypeEnum.valueOf(networkTypeString)); 
    }
    
    String networkTypeApplyOnStartupString = element.getChildText("NetworkTypeApplyOnStartup");
    if(networkTypeApplyOnStartupString != null) { 
      env.setNetworkTypeApplyOnStartup(Boolean.parseBoolean(networkTypeApplyOnStartupString)); 
    }
    
    String connectionsPerAgentCode = element.getChildText("ConnectionsPerAgentCode");
    if(connectionsPerAgentCode != null){ 
      env.setConnectionsPerAgentCode(connectionsPerAgentCode); 
    }
    
    String connectionsRangeCode = element.getChildText("ConnectionsRangeCode");
    if(connectionsRangeCode != null){
      env.setConnectionsRangeCode(connectionsRangeCode);
    }
    
    String neighborLinkFractionCode = element.getChildText("NeighborLinkFractionCode");
    if(neighborLinkFractionCode != null) {
      env.setNeighborLinkFractionCode(neighborLinkFractionCode);
    }
   
    String mCode = element.getChildText("MCode");
    if(mCode != null){         
      env.setMCode(mCode);
    }
    
    String gisMapCode = element.getChildText("GisMapCode");
    if(gisMapCode != null){
      env.setGisMapCode(gisMapCode);
    }
    
    return env;
  }

  private static ICodeUnitValue<?, TimeUnits> loadStepDurationCode(Model model, Element element) {
    // A null alpVersion counts as the newer format here, unlike the connector endpoint check. From
    // ALP_VERSION_716 on, the duration is a structured code value element.
    if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_716) >= 0) {
      // Step duration is stored as a code value element
      Element value = element.getChild("StepDurationCode");
      return readCodeValue(value);
    } else {
      // Older files hold the duration as plain text. It gets the model's time unit, so the same
      // text keeps the model's unit.
      String stepDuration = element.getChildText("StepDurationCode");
      if (stepDuration != null) {
        // TimeUnits.valueOf throws IllegalArgumentException if modelTimeUnit returns a name that
        // is not a TimeUnits constant.
        return new CodeUnitValue<>(stepDuration, TimeUnits.valueOf(modelTimeUnit(model)));
      }
    }
    // Reached only for older files without a StepDurationCode child. The caller then leaves the
    // environment's step duration untouched.
    return null;
  }

  private static Window3D createWindow3D(Element element) {
    Window3D wnd = new Window3D();
    parseAMEAttributes(wnd, element);
    Element tempElement = null;
  
    tempElement = element.getChild("Label");
    if (tempElement != null) {
      // The label is bound to its owner and gets its own position from the Label child. This
      // happens before the owner's position is read.
      Label label = new Label(wnd);
      processPosition(tempElement, label);
      wnd.setLabel(label);
    }

    processPosition(element, wnd);
    // A missing ShowLabel or FollowCamera reads as false.
    wnd.setShowLabel(Boolean.parseBoolean(element.getChildText("ShowLabel")));
    
    String width = element.getChildText("Width");
    if (width != null) {
      // Unlike the light and camera readers, a malformed Width, Height or FarClippingDistance
      // throws NumberFormatException out of this method.
      wnd.setWidth(Double.parseDouble(width));
    }

    String height = element.getChildText("Height");
    if (height != null) {
      wnd.setHeight(Double.parseDouble(height));
    }
    
    String makeDefaultViewAreaString = element.getChildText("MakeDefaultViewArea");
    // A missing MakeDefaultViewArea yields false, the same result Boolean.parseBoolean gives for
    // null.
    wnd.setMakeDefaultViewArea(makeDefaultViewAreaString != null ? Boolean.parseBoolean(makeDefaultViewAreaString) : false); 
    wnd.setFollowCamera(Boolean.parseBoolean(element.getChildText("FollowCamera")));
    String navType = element.getChildText("NavigationType");
    if (navType != null) {
      // An unknown navigation type name throws IllegalArgumentException. An absent one leaves the
      // window's default.
      wnd.setNavigationType(NavigationTypeEnum.valueOf(navType));
    }
    String farClipping = element.getChildText("FarClippingDistance");
    if (farClipping != null) {
      wnd.setFarClippingDistance(Double.parseDouble(farClipping));
    }
    return wnd;
  } 

  private static Object3D createObject3D(Element element, String modelVersion) {
    Object3D obj = new Object3D();
    // Shared shape attributes are read before the 3D-specific fields below.
    readShapeCommon(element, obj);

    Element tempElement = null;
    ResourceReference rsRef = null;

    tempElement = element.getChild("ResourceReference");
    if (tempElement != null) {
      rsRef = processResourceReference(tempElement);
      obj.setResourceReference(rsRef);
    }

    tempElement = null;
    List<Object3DColorMapping> mappings = null;
    Element storedColorMappings = element.getChild("ColorTable");
    // A ColorTable element in the XML, even an empty one, takes precedence over any mapping stored
    // with the 3D resource. An empty table yields an empty list.
    if (storedColorMappings != null) {
      mappings = new ArrayList<Object3DColorMapping>();
      for (Element obj3DColorMappingElement : (List<Element>) storedColorMappings.getChildren("ColorMapping")) {
        String name;
        Integer originalColor;
        Integer color;
        try {
          name = obj3DColorMappingElement.getChildText("Name");
          // OriginalColor is required. If it is missing or not an integer, Integer.valueOf throws,
          // and the catch below drops only this mapping.
          originalColor = Integer.valueOf(obj3DColorMappingElement.getChildText("OriginalColor"));
          String sColor = obj3DColorMappingElement.getChildText("Color");
          // Color is optional, and its absence is kept as null rather than a default. Name may
          // also be null.
          color = sColor != null ? Integer.valueOf(sColor) : null;
          mappings.add(new Object3DColorMapping(name, originalColor, color));
        } catch (Exception e) {
          // malformed mapping is skipped
        }
      }
      obj.setColorTable(mappings);
    } else {
      // Without a ColorTable, mappings come from the resource referenced above. rsRef is still
      // null when there was no ResourceReference child.
      final Optional<List<Object3DColorMapping>> colorTableRead = FileUtils.readObject3DColorMappings(rsRef);
      if(colorTableRead.isPresent()) {
        obj.setColorTable(colorTableRead.get());
      }
    }
    String axisOrderString = element.getChildText("AxisOrder");
    if(axisOrderString != null) {
      obj.setAxisOrder(AxisOrderEnum.valueOf(axisOrderString)); 
    }
    String applyShading = element.getChildText("ApplyShading");
    if (applyShading != null) {
      obj.setApplyShading(Boolean.parseBoolean(applyShading));
    }
    String rotationString = element.getChildText("Rotation");
    if (rotationString != null) {
      try {
        // A malformed Rotation is logged and leaves the object's rotation as it was. RotationCode
        // is read independently.
        obj.setRotation(Float.parseFloat(rotationString));  
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String rotationCode = element.getChildText("RotationCode");
    if (rotationCode != null) {
      obj.setRotationCode(rotationCode);
    }

    String autoScaleString = element.getChildText("AutoScale");  
    if (autoScaleString != null) {
      // Boolean.valueOf gives false for any text other than a case-insensitive "true".
      obj.setAutoScale(Boolean.valueOf(autoScaleString));  
    }

    String scaleString = element.getChildText("Scale");  
    if (scaleString != null) {
      try {
        // A malformed Scale is logged and leaves the current scale. ScaleCode is still read.
        obj.setScale(Float.parseFloat(scaleString));  
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String scaleCode = element.getChildText("ScaleCode");
    if (scaleCode != null) {
      obj.setScaleCode(scaleCode);  
    }
    
    // Absent elements leave InternalLighting and IgnoreSceneLights at the object's defaults.
    parseObject(element, "InternalLighting", InternalLightingEnum::valueOf, obj::setInternalLighting);
    parseBoolean(element, "IgnoreSceneLights", obj::setIgnoreSceneLights);

    return obj;
  }

   
  private static Light3D createLight3D(Element amObject) {
    Light3D light = new Light3D();
    // predefined type defaults to CUSTOM
    light.setPredefinedType(LightPredefinedTypeEnum.CUSTOM);
    parseAMEAttributes(light, amObject);
    Element tempElement = null;
  
    tempElement = amObject.getChild("Label");
    if (tempElement != null) {
      Label label = new Label(light);
      processPosition(tempElement, label);
      light.setLabel(label);  
    } 
 
    processPosition(amObject, light);
    try {
      // A malformed Z is logged and the light keeps its current Z.
      light.setZ(Double.parseDouble(amObject.getChildText("Z")));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // Boolean.parseBoolean returns false for null, so a missing ShowLabel hides the label.
    light.setShowLabel(Boolean.parseBoolean(amObject.getChildText("ShowLabel")));
  
    String lightPredefinedTypeString = amObject.getChildText("LightPredefinedType");
    if (lightPredefinedTypeString != null) {
      // An unrecognized enum name throws IllegalArgumentException out of this method. Only numeric
      // fields below are guarded.
      light.setPredefinedType(LightPredefinedTypeEnum.valueOf(lightPredefinedTypeString));
    }
  
    String lightTypeString = amObject.getChildText("LightType");
    if (lightTypeString != null) {
      light.setLightType(LightTypeEnum.valueOf(lightTypeString));
    }
  
    tempElement = amObject.getChild("AmbientColor");
    if (tempElement != null) {
      light.setAmbientColor(parseFillColor(tempElement));  
    }
  
    tempElement = amObject.getChild("DiffuseColor");
    if (tempElement != null) {
      light.setDiffuseColor(parseFillColor(tempElement));  
    }
  
    tempElement = amObject.getChild("SpecularColor");
    if (tempElement != null) {
      light.setSpecularColor(parseFillColor(tempElement));
    }
  
    String constantAttenuation = amObject.getChildText("AttenuationConstantValue");
    if (constantAttenuation != null) {
      try {
        // The three attenuation terms are independent. A malformed one is logged and skipped
        // without affecting the others.
        light.setConstantValue(Float.parseFloat(constantAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String linearAttenuation = amObject.getChildText("AttenuationLinearValue");
    if (linearAttenuation != null) {
      try {  
        light.setLinearValue(Float.parseFloat(linearAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String quadraticAttenuation = amObject.getChildText("AttenuationQuadraticValue");
    if (quadraticAttenuation != null) {
      try {  
        light.setQuadraticValue(Float.parseFloat(quadraticAttenuation));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }

    String cutOffAngle = amObject.getChildText("CutOffAngle");
    if (cutOffAngle != null) {
      try {
        light.setCutOffAngle(Float.parseFloat(cutOffAngle)); 
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    /*
     * {@code Light3D.dropOffRate} <- {@code DropOffAngle}
     */
    String dropOffAngle = amObject.getChildText("DropOffAngle");
    if (dropOffAngle != null) {
      try {
        // The file's DropOffAngle value is stored as the light's drop-off rate, unchanged.
        light.setDropOffRate(Float.parseFloat(dropOffAngle)); 
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    /*
     * {@code Light3D.angleX} <- Light3D.AngleX
     */
    String angleX = amObject.getChildText("AngleX");
    if (angleX != null) {
      try {
        // AngleX is read as a raw float, while AngleZ goes through parseAngleDegrees. The two
        // angles are therefore not parsed the same way.
        light.setAngleX(Float.parseFloat(angleX));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    /*
     * {@code Light3D.angleZ} <- Light3D.AngleZ
     */
    String angleZ = amObject.getChildText("AngleZ");
    if (angleZ != null) {
      try {
        // parseAngleDegrees returns a wider type, which is narrowed to float here.
        light.setAngleZ((float) ActiveObjectClassSerializationUtil.parseAngleDegrees(angleZ));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    String xCode = amObject.getChildText("XCode");
    if (xCode != null) {
      light.setXCode(xCode); 
    }
    
    String yCode = amObject.getChildText("YCode");
    if (yCode != null) {
      light.setYCode(yCode); 
    }
    
    String zCode = amObject.getChildText("ZCode");
    if (zCode != null) {
      light.setZCode(zCode); 
    } 
    
    String xAngleCode = amObject.getChildText("XAngleCode");
    if (xAngleCode != null) {
      light.setAngleXCode(xAngleCode); 
    }
    
    /*
     * {@code Light3D.angleZCode} <- Light3D.ZAngleCode
     */
    String zAngleCode = amObject.getChildText(ActiveObjectClassSerializationUtil.wrapLegacyAngleCode("ZAngleCode"));
    if (zAngleCode != null) {
      light.setAngleZCode(zAngleCode); 
    }
    
    String enabledCode = amObject.getChildText("EnabledCode");
    if (enabledCode != null) {
      light.setEnabledCode(enabledCode); 
    }  
    
    return light;
  } 
  
  private static Camera3D createCamera3D(Element cameraElement) {
    Camera3D camera = new Camera3D();
    parseAMEAttributes(camera, cameraElement);
    Element tempElement = null;
  
    tempElement = cameraElement.getChild("Label");
    if (tempElement != null) {
      Label label = new Label(camera);
      processPosition(tempElement, label);
      camera.setLabel(label);  
    } 
 
    processPosition(cameraElement, camera);
    try {
      // A malformed Z is logged and the camera keeps its current Z.
      camera.setZ(Double.parseDouble(cameraElement.getChildText("Z")));
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    camera.setShowLabel(Boolean.parseBoolean(cameraElement.getChildText("ShowLabel")));
  
    /*
     *{@code Camera3D.rotationX} <- Camera3D.RotationX 
     */
    String rotationX = cameraElement.getChildText("RotationX");
    if (rotationX != null) {
      try {
        camera.setRotationX(Float.parseFloat(rotationX));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    /*
     * {@code Camera3D.rotationZ} <- Camera3D.RotationZ
     */
    String rotationZ = cameraElement.getChildText("RotationZ");
    if (rotationZ != null) {
      try {
        // As with the light, only the Z rotation goes through parseAngleDegrees and is narrowed to
        // float. RotationX is a plain float.
        camera.setRotationZ((float) ActiveObjectClassSerializationUtil.parseAngleDegrees(rotationZ));
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
    }
    
    String xCode = cameraElement.getChildText("XCode");
    if (xCode != null) {
      camera.setXCode(xCode); 
    }
    
    String yCode = cameraElement.getChildText("YCode");
    if (yCode != null) {
      camera.setYCode(yCode); 
    }
    
    String zCode = cameraElement.getChildText("ZCode");
    if (zCode != null) {
      camera.setZCode(zCode); 
    } 
    
    String rotationXCode = cameraElement.getChildText("RotationXCode");
    if (rotationXCode != null) {
      camera.setRotationXCode(rotationXCode); 
    } 
    
    /*
     * {@code Camera3D.rotationZCode} <- Camera3D.RotationZCode
     */
    String rotationZCode = cameraElement.getChildText("RotationZCode");
    if (rotationZCode != null) {
      // Only the Z rotation code passes through wrapLegacyAngleCode before it is stored. The X
      // rotation code is kept as read.
      camera.setRotationZCode(ActiveObjectClassSerializationUtil.wrapLegacyAngleCode(rotationZCode)); 
    } 
    
    return camera;
  }
}
