/*
 * Copies the car-passed action code of road stoplines, for models older than ALP version 871, from
 * the raw XML into the stopline library controller's parameter named onCarPassed. It works in two
 * phases. While XML elements are read, preprocessElement records the XML element of each
 * RoadStopline. Later, process walks active object class levels, road networks, roads and their
 * stoplines, and the stored callback pairs each stopline with its recorded XML. preprocessElement
 * must therefore run before process for the same model, and reset empties the recorded map.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jdom.Element;

public class RoadStoplineCallbackConverter implements IOldModelConverter, IOldXMLModelConverter {
    /**
     * Keyed by the model element itself, so a lookup finds an entry only when the same stopline
     * instance reaches both phases.
     */
    private final Map<AbstractModelElement, Element> stoplineXmlElements;
    private static final String onCarPassedActionTag = "OnCarPassedAction";
    private static final String onCarPassedParamName = "onCarPassed";

    /**
     * Bound in the constructor to read the map, so each stopline visited by process is handed the
     * XML recorded for it.
     */
    Consumer<ILibraryControlledElement> stoplineCallback;

    public RoadStoplineCallbackConverter()
    {
        stoplineXmlElements = new HashMap<>();
        stoplineCallback = (stopline) -> {
            applyOnCarPassedCode(stoplineXmlElements.get(stopline), stopline);
        };
    }

    /**
     * True only for versions below 871; process uses the same test to decide whether to run.
     */
    @Override public boolean appliesTo(ALPVersion newVersion, AppVersion as) {
        if (newVersion.compareTo(ALPVersion.ALP_VERSION_871) < 0)
            return true;

        return false;
    }

    /**
     * Called per element while XML is read; any element that isn't a RoadStopline is ignored.
     */
    @Override public void preprocessElement(AbstractModelElement element, Element xmlElement) {
        if (element instanceof RoadStopline)
        {
            stoplineXmlElements.put(element, xmlElement);
        }
    }

    @Override public void reset() {
        stoplineXmlElements.clear();
    }

    @Override public void process(Model model, ALPVersion newVersion, AppVersion as, List<ImportLogEntry> loggedEntries) {
        if (!this.appliesTo(newVersion, as))
            return;

        // Only networks that are direct children of a level, and only roads that are direct
        // children of a network, are visited.
        model.getActiveObjectClasses().stream().flatMap(aoc -> aoc.getLevels().stream())
            .flatMap(l -> l.getChildren().stream())
            .filter(RoadNetwork.class::isInstance)
            .map(RoadNetwork.class::cast)
            .flatMap(nw -> nw.getChildren().stream())
            .filter(Road.class::isInstance)
            .map(Road.class::cast)
            .flatMap(r -> r.getStopLines().stream())
                .forEach(stopline -> {
                    stoplineCallback.accept(stopline);
                });
    }

    /**
     * Returns early, leaving the controller unchanged, when the action element, its Code child or
     * the code text is missing or empty. An existing onCarPassed parameter has its value replaced;
     * otherwise a new parameter is appended to the controller's list.
     */
    private void applyOnCarPassedCode(Element stopline, ILibraryControlledElement model) {
        Element onCarPassedParam = stopline.getChild(onCarPassedActionTag);
        if (onCarPassedParam == null) {return;}

        Element custom = onCarPassedParam.getChild("Code");
        if (custom == null) {return;}

        String code = custom.getText();
        if (code == null || code.isEmpty()) {return;}

        ParamNameValue miremexParam = ModelUtilities.findParamNameValueByName(model.getLibraryController(), onCarPassedParamName);
        CodeValue codeValue = new CodeValue(code);
        // Code that ModelUtilities.isEmpty judges empty is skipped too, even when the raw text was
        // not empty.
        if (ModelUtilities.isEmpty(codeValue)) {return;}

        if (miremexParam != null) {
            miremexParam.setValue(codeValue);
        }
        else {
             model.getLibraryController().getParamNameValues().add(new ParamNameValue(onCarPassedParamName, codeValue, null));
        }
    }
}
