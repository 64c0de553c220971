/*
 * A status-line item that shows the time unit of the current model. setModelAndText stores the
 * model and sets the label text from convertToText. setText in the base class then makes the item
 * visible and refreshes its manager.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;

public class ModelTimeContributionItem extends StatusLineContributionItem {
    private OMModel model;

    public ModelTimeContributionItem(String id) {
        super(id);
    }

    public ModelTimeContributionItem(String id, int charWidth) {
        super(id, charWidth);
    }

    public void setModelAndText(OMModel newModel){
        this.model = newModel;
        // A null model maps to a null unit and so to "", which keeps setText from throwing on
        // null. The item still becomes visible with empty text.
        setText(convertToText(newModel != null ? newModel.getModelTimeUnit() : null));
    }

    public static String convertToText(ModelTimeUnitEnum newUnit) {
        if(newUnit == null)
            return "";

        // A null unit returns "" with no prefix. Any other unit returns the dd prefix field, a
        // space, then the unit's dd field. An enum value not listed here gives an empty unit text,
        // so the result ends with the space.
        String unitText = null;
        switch(newUnit){
            case Millisecond:
                unitText = dd.ade;
                break;
            case Second:
                unitText = dd.djg;
                break;
            case Minute:
                unitText = dd.bid;
                break;
            case Hour:
                unitText = dd.jnl;
                break;
            case Day:
                unitText = dd.fif;
                break;
            case Week:
                unitText = dd.nme;
                break;
            case Month:
                unitText = dd.kdf;
                break;
            case Year:
                unitText = dd.kek;
                break;
            default: unitText = "";
        }
        return dd.ihc + " " + unitText;
    }

    public OMModel getModel() {
        return model;
    }
}
