/*
 * Decides whether a container's scale should change when road or railway markup is added, and
 * builds the command that changes it. getRequiredScaleType inspects the container and the new
 * element and returns the markup type that needs a new scale. changeAOCScaleIfNeeded asks the
 * user, and applyRecommendedScale runs the change through the workspace command stack. The same
 * confirmation helper, keyed by a preference, also decides whether Object3D shapes get auto scale.
 * A stored answer of "always" or "never" skips the dialog.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.actions.convert.ConvertGISSpaceToContinuousAction;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.railroad.IRailElement;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.IRoadElement;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ToggleConfirmDialog;
import com.miremex.ui.UiMessages;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;

public class ScaleProcessor {

    /**
     * Recommended scale for a class that contains road markup.
     */
    private static double roadScale = 4.0;
    /**
     * Recommended scale for a class that contains railway markup.
     */
    private static double railwayScale = 2.0;

    public static void changeAOCScaleIfNeeded(OMActiveObjectClass aoc, ConvertGISSpaceToContinuousAction.MarkupType markupType) {
        OMScale scale = aoc.getScale();

        // The message shows the recommended value: 4.0 for ROAD, 2.0 for RAILWAY and 0 for any
        // other type.
        String prefMessage = String.format(UiMessages.changeScaleMessageFormat, getRecommendedAOCScale(markupType, scale));

        if (confirmWithPreference("MireMex.ChangeScaleAfterMarkupDroppedDialog", UiMessages.changeScaleTitle, prefMessage)) {
            applyRecommendedScale(aoc, markupType);
        }
    }

    public static boolean setObject3DAutoScaleIfNeeded(List<Object3D> objects3D) {
        // Shares the confirmation logic with the scale change, but under its own preference key.
        boolean ok = confirmWithPreference("MireMex.AutoScaleObject3D", UiMessages.autoScaleObject3DTitle, UiMessages.autoScaleObject3DMessage);

        if (ok) {
            // Auto scale is switched on for every object in the list. The method returns false and
            // changes nothing when the user declines or the preference is "never".
            objects3D.forEach(obj -> obj.setAutoScale(true));
            return true;
        }
        return false;
    }

    private static boolean confirmWithPreference(String preferenceConstant, String dialogTitle, String message) {
        boolean ok;
        String pref = MireMexPreferences.getPreferenceStore().getString(preferenceConstant);

        // A stored answer bypasses the dialog. Any other value, including a missing one, shows the
        // dialog.
        if ("always".equals(pref)) {
            ok = true;
        } else {
            if ("never".equals(pref)) {
                ok = false;
            } else {
                ToggleConfirmDialog d = new ToggleConfirmDialog(null, dialogTitle, message);

                if (d.open() == IDialogConstants.OK_ID) {
                    // The toggle makes the current choice permanent: OK stores "always" and cancel
                    // stores "never".
                    if (d.getToggleState()) {
                        MireMexPreferences.getPreferenceStore().setValue(preferenceConstant, "always");
                    }

                    ok = true;
                } else {
                    if (d.getToggleState()) {
                        MireMexPreferences.getPreferenceStore().setValue(preferenceConstant, "never");
                    }

                    ok = false;
                }
            }
        }
        return ok;
    }

    private static void applyRecommendedScale(OMActiveObjectClass aoc, ConvertGISSpaceToContinuousAction.MarkupType markupType) {
        OMScale scale = aoc.getScale();
        double scaleValue = getRecommendedAOCScale(markupType, scale);

        // A recommended value of 0 for other markup types means no command is run.
        if (scaleValue > 0) {
            ICommand command = getChangeScaleCommand(scale, scaleValue);
            MireMexWorkspace.getCommandStack().execute(command);
        }
    }

    /**
     * This method returns command that should be executed to adjust scale for the model
     */
    public static ICommand getChangeScaleCommand(OMScale scale, double scaleValue) {
        CompoundCommand compoundCommand = new CompoundCommand();

        // Units are always switched to meters, whatever the scale type.
        compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(scale, "Length Units", LengthUnits.METER));

        switch (scale.getScaleType()) {
            case BASED_ON_LENGTH:
                // For length-based scales the model length is derived from the real length: a
                // length of 100 with scale 4 gives a model length of 25.
                compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(scale, "Length Model", scale.getLength() / scaleValue));
                break;
            case EXPLICITLY_DEFINED:
                // Other scale types get only the unit change.
                compoundCommand.addCommand(PropertyChangeCommandFactory.createCommand(scale, "Scale", scaleValue));
            default:
                break;
        }

        return compoundCommand;
    }

    public static double getRecommendedAOCScale(ConvertGISSpaceToContinuousAction.MarkupType markupType, OMScale scale) {
        if (markupType == ConvertGISSpaceToContinuousAction.MarkupType.ROAD) {
            return roadScale;
        }

        if (markupType == ConvertGISSpaceToContinuousAction.MarkupType.RAILWAY) {
            return railwayScale;
        }

        // 0 means there is no recommendation. Callers such as applyRecommendedScale skip the
        // change on this value.
        return 0;
    }

    public static ConvertGISSpaceToContinuousAction.MarkupType getRequiredScaleType(OMAbstractContainerElement parent, OMAbstractModelElement addedElement) {
        Collection<? extends OMAbstractModelElement> children = parent.getGraphicalChildren();

        // no scale change if the container already has road or railway markup
        for (final OMAbstractModelElement geToAdd : children) {
            // Any existing road or railway element, network or railyard means the scale was
            // already set, so no type is returned.
            if (geToAdd instanceof IRoadElement || geToAdd instanceof OMRoadNetwork || geToAdd instanceof IRailElement || geToAdd instanceof OMRailyard) {
                return null;
            }
        }

        ConvertGISSpaceToContinuousAction.MarkupType markupType = null;
        // определить, какой тип разметки добавляется
        if (addedElement instanceof IRoadElement) {
            markupType = ConvertGISSpaceToContinuousAction.MarkupType.ROAD;
        }

        // Checked after the road test, so an element that is both kinds counts as RAILWAY.
        if (addedElement instanceof IRailElement) {
            markupType = ConvertGISSpaceToContinuousAction.MarkupType.RAILWAY;
        }

        // Only active object classes carry a scale, so any other container yields null.
        if (parent instanceof OMActiveObjectClass) {
            OMScale scale = ((OMActiveObjectClass) parent).getScale();
            // A change is needed when the recommended value differs from the canonical scale or
            // the units are not meters. When addedElement is neither kind, markupType is null, so
            // even a true test returns null.
            if (getRecommendedAOCScale(markupType, scale) != scale.getCanonicalScale() || scale.getLengthUnits() != LengthUnits.METER) {
                return markupType;
            }
        }

        return null;
    }
}
