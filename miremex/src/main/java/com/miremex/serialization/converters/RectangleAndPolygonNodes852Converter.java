/*
 * Carries two speed settings from the old XML of polygon and rectangle nodes into parameters on
 * each node's library controller. During loading, preprocessElement records the XML element of
 * every PolygonNode or RectangleNode in elementsByNode. Later, process walks the levels of every
 * active object class and collects the matching nodes, both those placed directly on a level and
 * those one step inside a Network. It then looks each node's XML up again and converts SpeedLimit
 * before SpeedLimitValue. reset clears the recorded map so the next model starts empty.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.ActiveObjectClassSerializationUtil;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.Collection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jdom.Element;

/**
 * Converts PolygonNode and RectangleNode elements in the following way:
 * <ul>
 *     <li>The SpeedLimitValue property is converted to the library controller parameter maxSpeed</li>
 *     <li>The SpeedLimit property is converted to the library controller parameter speedRestricted</li>
 * </ul>
 * Nodes placed directly on levels and nodes inside networks are converted.
 */
public class RectangleAndPolygonNodes852Converter implements IOldModelConverter, IOldXMLModelConverter {

  /**
   * Filled by preprocessElement before process runs and read back in process; keys are model
   * elements, values are the XML elements they were read from.
   */
  private final Map<AbstractModelElement, Element> elementsByNode = new HashMap<>();
  /**
   * Shared by preprocessElement and collectNodes, so the node types recorded during loading are
   * the same types collected for conversion.
   */
  private final Predicate<AbstractModelElement> nodeFilter = element -> element instanceof PolygonNode || element instanceof RectangleNode;

  @Override
  public boolean appliesTo(ALPVersion oldVersion, AppVersion afv) {
    // The range is inclusive at both ends: it applies from ALP_VERSION_840 through
    // ALP_VERSION_851.
    return oldVersion.compareTo(ALPVersion.ALP_VERSION_851) <= 0 && oldVersion.compareTo(ALPVersion.ALP_VERSION_840) >= 0;
  }

  @Override
  public void preprocessElement(AbstractModelElement element, Element node) {
    if (nodeFilter.test(element)) {
      elementsByNode.put(element, node);
    }
  }

  @Override
  public void reset() {
    elementsByNode.clear();
  }

  @Override
  public void process(Model model, ALPVersion oldVersion, AppVersion afv, List<ImportLogEntry> logEntries) {
    // process repeats the version check itself, so outside the range it changes nothing even when
    // it is called directly.
    if (!appliesTo(oldVersion, afv)) {
      return;
    }

    collectNodes(model).forEach(node -> {
      // The lookup depends on preprocessElement having recorded this node; both sides select nodes
      // with nodeFilter.
      Element el = elementsByNode.get(node);
      convertSpeedRestricted(el, node);
      convertSpeedLimitValue(el, node);
    });
  }

  /**
   * Collects all rectangle and polygon nodes of the model, including those inside networks
   */
  private List<ILibraryControlledElement> collectNodes(Model model) {
    List<ILibraryControlledElement> result = new ArrayList<>();
    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      // The raw double cast only re-types the collection; each element is cast on its own when it
      // is used.
      for (Level lev : (Collection<Level>) (Collection) aoc.getLevels()) {
        for (AbstractLevelElement el : (Collection<AbstractLevelElement>) (Collection) lev.getChildren()) {
          if (el instanceof Network) {
            // Only direct children of a Network are examined; a Network placed inside another
            // Network is not descended into.
            for (AbstractMarkup child : (Collection<AbstractMarkup>) (Collection) ((Network) el).getChildren()) {
              if (nodeFilter.test(child)) {
                result.add((ILibraryControlledElement) child);
              }
            }
          } else {
            if (nodeFilter.test(el)) {
              result.add((ILibraryControlledElement) el);
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Reads the SpeedLimitValue child as a unit value and stores its value text, with the same unit,
   * as maxSpeed. An existing maxSpeed parameter is overwritten; otherwise a new one is appended.
   * Nothing changes when the child is absent.
   */
  private void convertSpeedLimitValue(Element element, ILibraryControlledElement node) {
    Element speedLimitValue = element.getChild("SpeedLimitValue");
    if (speedLimitValue != null) {
      ParamNameValue param = ModelUtilities.findParamNameValueByName(node.getLibraryController(), "maxSpeed");

      IUnitValue currentValue = ActiveObjectClassSerializationUtil.processUnitValue(speedLimitValue);
      // The stored value's string form becomes the code of the new CodeUnitValue, so a value of 10
      // becomes the code "10" in the original unit.
      CodeUnitValue newValue = new CodeUnitValue(currentValue.getValue().toString(), currentValue.getUnit());

      if (param != null) {
        param.setValue(newValue);
      } else {
        node.getLibraryController().getParamNameValues().add(new ParamNameValue("maxSpeed", newValue, null));
      }
    }
  }

  /**
   * The text of the SpeedLimit child becomes the code of speedRestricted; when the child is absent
   * the controller is left untouched.
   */
  private void convertSpeedRestricted(Element element, ILibraryControlledElement node) {
    String speedRestricted = element.getChildText("SpeedLimit");
    if (speedRestricted != null) {
      ParamNameValue param = ModelUtilities.findParamNameValueByName(node.getLibraryController(), "speedRestricted");

      ICodeValue codeValue = new CodeValue(speedRestricted);
      // don't create parameter if it was set to default value (false) or empty
      if (codeValue.getCode().equals("false") || codeValue.getCode().isEmpty()) {
        return;
      }

      if (param != null) {
        param.setValue(codeValue);
      } else {
        node.getLibraryController().getParamNameValues().add(new ParamNameValue("speedRestricted", codeValue, null));
      }
    }
  }

}
