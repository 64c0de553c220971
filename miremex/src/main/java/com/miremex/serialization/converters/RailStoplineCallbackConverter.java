/*
 * Copies onTrainEnter and onTrainExit callback code from the saved XML of stoplines into
 * parameters of their library controllers, for models older than ALP_VERSION_861. The work happens
 * in two phases. While the XML is read, preprocessElement records each RailStopline together with
 * its XML element. Afterwards, process walks class levels, then railyards, then tracks, then each
 * track's children, and applies callbacks from the recorded XML. So preprocessElement must run
 * before process for the same load, and reset clears the recorded pairs between loads.
 */
package com.miremex.serialization.converters;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jdom.Element;

/**
 * Stopline now has corresponding library-controlled elements
 */
public class RailStoplineCallbackConverter implements IOldModelConverter, IOldXMLModelConverter {
    /**
     * Holds the pairs filled by preprocessElement and read by callbackApplier during process.
     */
    private final Map<AbstractModelElement, Element> elementXmlMap = new HashMap<>();

    /**
     * In each pair, the first string is the XML child tag and the second is the controller
     * parameter name.
     */
    private static final Pair<String, String> onTrainEnterPair = new Pair<>("OnTrainEnter", "onTrainEnter");
    private static final Pair<String, String> onTrainExitPair = new Pair<>("OnTrainExit", "onTrainExit");

    /**
     * Looks up the XML element that preprocessElement recorded for the same model element.
     */
    Consumer<ILibraryControlledElement> callbackApplier
            = libraryControlledElement -> applyCallbacks(elementXmlMap.get(libraryControlledElement), libraryControlledElement);

    @Override
    public boolean appliesTo(ALPVersion version, AppVersion uiContext) {
        return version.compareTo(ALPVersion.ALP_VERSION_861) < 0;
    }

    @Override
    public void preprocessElement(AbstractModelElement element, Element xmlElement) {
        // Only stoplines are recorded. Every other element is ignored here.
        if (element instanceof RailStopline) {
            elementXmlMap.put(element, xmlElement);
        }
    }

    @Override
    public void reset() {
        elementXmlMap.clear();
    }

    @Override
    public void process(Model model, ALPVersion version, AppVersion uiContext, List<ImportLogEntry> entries) {
        if (!appliesTo(version, uiContext)) {
            return;
        }
        // Every child of every RailTrack on every level is cast to ILibraryControlledElement and
        // passed to callbackApplier.
        model.getActiveObjectClasses().stream()
                .flatMap(aoc -> aoc.getLevels().stream())
                .flatMap(level -> level.getChildren().stream())
                .filter(Railyard.class::isInstance)
                .map(Railyard.class::cast)
                .flatMap(railyard -> railyard.getChildren().stream())
                .filter(RailTrack.class::isInstance)
                .map(RailTrack.class::cast)
                .flatMap(track -> track.getChildren().stream())
                .forEach(libraryControlledElement -> callbackApplier.accept((ILibraryControlledElement) libraryControlledElement));
    }

    private void applyCallbacks(Element xmlElement, ILibraryControlledElement target) {
        applyCallback(xmlElement, onTrainEnterPair, target);
        applyCallback(xmlElement, onTrainExitPair, target);
    }

    private void applyCallback(Element xmlElement, Pair<String, String> callbackPair, ILibraryControlledElement target) {
        // The expected XML shape is a callback tag such as OnTrainEnter, containing a Code child
        // whose text is the callback body.
        Element callback = xmlElement.getChild(callbackPair.getFirst());
        if (null == callback) {
            return;
        }
        Element codeElement = callback.getChild("Code");
        if (null == codeElement) {
            return;
        }
        String code = codeElement.getText();
        // A missing tag, a missing Code child, or empty text leaves the controller unchanged.
        if (code == null || code.isEmpty()) {
            return;
        }
        ParamNameValue callbackParam = ModelUtilities.findParamNameValueByName(target.getLibraryController(), callbackPair.getSecond());
        CodeValue value = new CodeValue(code);
        // The value is written only if ModelUtilities.isEmpty also treats the wrapped code as
        // non-empty.
        if (!ModelUtilities.isEmpty(value)) {
            // An existing parameter is overwritten. Otherwise a new one is appended to the
            // controller with null as the third constructor argument.
            if (callbackParam != null) {
                callbackParam.setValue(value);
            } else {
                target.getLibraryController().getParamNameValues().add(new ParamNameValue(callbackPair.getSecond(), value, null));
            }
        }
    }

}
