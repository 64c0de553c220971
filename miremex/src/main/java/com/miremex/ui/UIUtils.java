/*
 * Static helpers for the UI: refreshing the model-time status line item, checking model names, and
 * reading a palette picture's active object class from its stored XML.
 */
package com.miremex.ui;

import com.miremex.components.ComponentUtils;
import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.serialization.BasicOMSerializerImpl;
import com.miremex.serialization.LoadedElement;
import com.miremex.serialization.SerializationException;
import com.miremex.util.Logger;

import java.util.Collections;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IStatusLineManager;

/**
 * Utility methods connected with UI
 *
 */
public class UIUtils {

    private UIUtils() {
    }

    /**
     * Update presentation of time units in the status line.
     *
     * @param statusLineManager status lines manager
     * @param item              ID for the time presentation status line item
     * @param om                model whose time units are shown
     */
    public static void updateTimeUnitsStatusLine(IStatusLineManager statusLineManager, final String item, final OMModel om) {
        // Every item whose ID matches is cast to ModelTimeContributionItem, so that ID must be
        // used only by such items. The update is queued with asyncExec and runs later on the UI
        // thread.
        for (IContributionItem status : statusLineManager.getItems()) {
            if (item.equals(status.getId())) {
                final ModelTimeContributionItem modelTimeItem = (ModelTimeContributionItem) status;
                ComponentUtils.getDisplay().asyncExec(() -> modelTimeItem.setModelAndText(om));
            }
        }
    }

    public static boolean isValidModelName(String modelName) {
        if (modelName != null) {
            String trimmed = modelName.trim();
            // A valid name is non-empty after trimming and has no leading or trailing whitespace;
            // for example, ' a' trims to length 1, which differs from 2, so it fails.
            return !trimmed.isEmpty() && trimmed.length() == modelName.length();
        }
        return false;
    }

    public static OMActiveObjectClass readPictureAOC(BasicOMSerializerImpl serializer, GraphicsItemDescriptor d) {
        try {
            // Parses the descriptor's picture XML with root path "/" and empty maps. A
            // SerializationException is logged and results in null, while XML inconsistent with
            // the edition throws IllegalArgumentException to the caller.
            LoadedElement loadedInfo = serializer.processActiveObjectClassElement(
                    d.getPictureData(), "/", Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), "");
            if (!loadedInfo.isConsistentWithEdition()) {
                throw new IllegalArgumentException(String.format("The provided xml data (for %s:%s) contained element inconsistent with PLE edition", d.getCategoryName(), d.getPictureName()));
            }
            return (OMActiveObjectClass) loadedInfo.getElement();
        } catch (SerializationException e) {
            Logger.log(e);
        }
        return null;
    }


}
