/*
 * Updates models saved from version 802 up to, but not including, 875 for the material handling
 * conveyor library. For each active object class, both ends of every connector are checked, and an
 * embedded reference to the conveyor's 'ccl' item is moved to 'outRedirect'. Then every Conveyor
 * among the class's markup elements has its library parameter 'bidirectional' renamed to
 * 'reversible'. The two steps work independently of each other.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

/**
 * Conversion for conveyor ccl:
 * - out redirect connector
 * - variable bidirectional renamed into reversible
 */
public class BidirectionalConveyor87Converter implements IOldModelConverter {
    private static final String conveyorClassName = "Convey";
    private static final String conveyorItemName = "ccl";
    private static final String oldParamName = "bidirectional";
    private static final String newParamName = "reversible";
    private static final String redirectItemName = "outRedirect";

    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings,
                        List<ImportLogEntry> log) {
        // Example: a model at 802 or 874 is converted; one at 875 or later, or older than 802, is
        // returned untouched.
        if(oldVersion.compareTo(ALPVersion.ALP_VERSION_802) >= 0 &&
            oldVersion.compareTo(ALPVersion.ALP_VERSION_875) < 0) {
            for (ActiveObjectClass activeObjectClass: model.getActiveObjectClasses()) {
                for (OMConnector connector : activeObjectClass.getConnectors()) {
                    // Each connector of the class is expected to be a Connector; the cast throws
                    // otherwise.
                    redirectConnector((Connector) connector);
                }

                for (OMAbstractMarkup element: ModelUtilities.getMarkupElements(activeObjectClass, true)) {
                    // rename variable 'bidirectional' into 'reversible'
                    if(element instanceof Conveyor) {
                        renameBidirectionalParam((Conveyor) element);
                    }
                }
            }
        }
    }

    /**
     * Only the parameter returned by the name lookup is renamed; if none is found the conveyor is
     * left as it is.
     */
    private void renameBidirectionalParam(Conveyor conveyor) {
        ParamNameValue parameter = ModelUtilities.findParamNameValueByName(conveyor.getLibraryController(),
                                                                           "bidirectional");
        if(parameter != null) {
            parameter.setName("reversible");
        }
    }

    /**
     * Source and target are redirected separately, so a connector with both ends on the conveyor's
     * 'ccl' item has both ends moved.
     */
    private void redirectConnector(Connector connector) {
        redirectEmbeddedConnectable(connector.getSource());
        redirectEmbeddedConnectable(connector.getTarget());
    }

    /**
     * Only an embedded reference to item "ccl" of class "Convey" in package
     * com.miremex.libraries.material_handling is moved to "outRedirect". Other connectables, and
     * references without an item or class reference, stay as they are.
     */
    private void redirectEmbeddedConnectable(IConnectable connectable) {
        if(connectable instanceof EmbeddedConnectableReference) {
            EmbeddedConnectableReference connectableReference = (EmbeddedConnectableReference) connectable;
            // The item reference and its class reference are cast to concrete types; a null at
            // either level ends the check without change.
            ItemReference itemReference = (ItemReference) connectableReference.getItemReference();
            if(itemReference == null) {
                return;
            }
            ClassReference classReference = (ClassReference) itemReference.getClassReference();
            if(classReference == null) {
                return;
            }
            if("com.miremex.libraries.material_handling".equals(classReference.getPackageName())
                && conveyorClassName.equals(classReference.getElementName())
                && conveyorItemName.equals(itemReference.getElementName())) {
                // redirect
                ItemReference reference = new
                    ItemReference(classReference.getPackageName(),
                                  classReference.getElementName(),
                                  redirectItemName);
                connectableReference.setItemReference(reference);
            }
        }
    }
}
