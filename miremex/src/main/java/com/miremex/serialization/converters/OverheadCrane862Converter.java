/*
 * Gives each overhead crane a new bridge element and copies the crane's trolley location, bridge
 * location, color and color code from its raw XML onto that bridge, for versions strictly between
 * ALP_VERSION_844 and ALP_VERSION_862. The work is split into two phases. During reading,
 * preprocessElement receives each element with its XML and stores the XML of overhead cranes in a
 * map. Later, process walks each active object class, and convertCrane reads the stored XML for
 * each crane it finds. reset empties the map so that entries from one load do not carry over to
 * the next.
 */
package com.miremex.serialization.converters;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ActiveObjectClassSerializationUtil;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jdom.Element;

/**
 * Adds a bridge to each overhead crane and moves the bridge settings from the crane's XML to it.
 */
public class OverheadCrane862Converter implements IOldModelConverter, IOldXMLModelConverter {
  /**
   * Keyed by the crane model object. preprocessElement must fill it for every crane before process
   * runs, because convertCrane takes each crane's XML from here.
   */
  private final Map<AbstractModelElement, Element> craneElementXml = new HashMap<>();
  private final Predicate<AbstractModelElement> isOverheadCrane = m -> m instanceof OverheadCrane;

  @Override
  public boolean appliesTo(ALPVersion alpVersion, AppVersion uiHelper) {
    // Both bounds are exclusive, so 844 and 862 themselves are not converted.
    return alpVersion.compareTo(ALPVersion.ALP_VERSION_844)>0 &&
        alpVersion.compareTo(ALPVersion.ALP_VERSION_862)<0;
  }

  @Override
  public void preprocessElement(AbstractModelElement model, Element modelXml) {
    // Only cranes are stored, which keeps the map limited to what convertCrane reads.
    if (isOverheadCrane.test(model)) {
      craneElementXml.put(model, modelXml);
    }
  }

  @Override
  public void reset() {
    craneElementXml.clear();
  }

  @Override
  public void process(Model model, ALPVersion loadedVersion, AppVersion uiHelper, List<ImportLogEntry> messages) {
    if (!appliesTo(loadedVersion, uiHelper)) {
      return;
    }

    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      for (AbstractAnimationLayerElement modelElement : ObjModelUtils.findElements(aoc, AbstractAnimationLayerElement.class)) {
        if (modelElement instanceof OverheadCrane) {
          convertCrane(aoc, modelElement);
        }
      }
    }
  }

  private void convertCrane(ActiveObjectClass aoc, AbstractAnimationLayerElement modelElement) {
    OverheadCrane crane = (OverheadCrane) modelElement;

    // The bridge is named through aoc.getFreeElementName with the base craneBridge and is attached
    // to the crane before any settings are copied.
    OverheadCraneBridge craneBridge = new OverheadCraneBridge(aoc.getFreeElementName("craneBridge"));
    crane.addModelElement(craneBridge);

    Element craneXml = craneElementXml.get(crane);

    Element trolleyLocationElement = craneXml.getChild("TrolleyLocation");
    if (trolleyLocationElement != null) {
      // TrolleyLocation becomes the bridge's trolley location, and BridgeLocation below becomes
      // its parking position. When a child element is absent, this method leaves the matching
      // setting untouched.
      UnitValue trolleyLocation = (UnitValue) ActiveObjectClassSerializationUtil.processUnitValue(trolleyLocationElement);
      craneBridge.setTrolleyLocation(trolleyLocation);
    }

    Element bridgeLocationElement = craneXml.getChild("BridgeLocation");
    if (bridgeLocationElement != null) {
      UnitValue bridgeLocation = (UnitValue) ActiveObjectClassSerializationUtil.processUnitValue(bridgeLocationElement);
      craneBridge.setParkingPosition(bridgeLocation);
    }

    Element colorElement = craneXml.getChild("Color");
    if (colorElement != null) {
      craneBridge.setColor(parseColor(colorElement));
    }
    // getChildText returns null when ColorCode is absent, so the code is copied only when the
    // element exists. An empty element copies an empty string.
    String colorCode = craneXml.getChildText("ColorCode");
    if (colorCode != null) {
      craneBridge.setColorCode(colorCode);
    }
  }

  /**
   * Parses the element text as a decimal integer: "255" gives 255 and empty text gives null. Text
   * such as "12ab" or " 5" throws NumberFormatException, which is printed and also yields null.
   */
  private static Integer parseColor(Element element) {
    try {
      String colorString = element.getText();
      return colorString.length() > 0 ? Integer.valueOf(colorString) : null;
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    return null;
  }
}
