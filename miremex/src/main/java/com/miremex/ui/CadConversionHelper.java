/*
 * Decides whether a markup element drawn as a CAD shape can be converted, and which element kinds
 * a shape type may turn into. An instance pairs one element with its source shape type and only
 * checks the element's runtime type. The static availableTargets reads boolean flags from the
 * MireMex preference store on each call, so a changed preference counts from the next call on.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

public class CadConversionHelper {
    
    private final AbstractLevelElement element;
    
    private final ShapeType sourceType;
    
    public CadConversionHelper(final AbstractLevelElement element, final ShapeType sourceType) {
        this.element = element;
        this.sourceType = sourceType;
    }
    
    /**
     * A line needs an IPolylineModel element and a rectangle needs an AbstractPolygonMarkup. Any
     * other shape type, or an element of the wrong kind, falls through to false.
     */
    public boolean isConvertible() {
        switch (sourceType) {
            case LINE:
                if (element instanceof IPolylineModel) {
                    return true;
                }
                break;
            case RECTANGLE:
                if (element instanceof AbstractPolygonMarkup) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * @return the element
     */
    public AbstractLevelElement getElement() {
        return element;
    }
    
    /**
     * Builds a new list on each call. An unsupported shape type is only logged and gets an empty
     * list.
     */
    public static List<ElementKind> availableTargets(final ShapeType type) {
        final List<ElementKind> availableVariants = new ArrayList<ElementKind>();
        final IPreferenceStore iPreferenceStore = MireMexPreferences.getPreferenceStore();

        switch (type) {

        case LINE:
            // A wall is offered for every line, whatever the preferences say.
            availableVariants.add(ElementKind.WALL);
            // The all-kinds flag overrides the per-kind flags: when it is set, all four extra line
            // targets are added and the individual flags are not read. Example: all-kinds off with
            // only the rail flag on gives [WALL, RAIL].
            if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToAll")) { //$NON-NLS-1$
                availableVariants.addAll(Arrays.asList(new ElementKind[] {
                        ElementKind.PATH, 
                        ElementKind.RAIL, 
                        ElementKind.ROAD, 
                        ElementKind.CONVEYOR 
                }));
            } else {
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToPath")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.PATH);
                }
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToRail")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.RAIL);
                }
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToRoad")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.ROAD);
                }
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToConveyor")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.CONVEYOR);
                }
            }
            break;
        case RECTANGLE:
            // Rectangles have no target that is always offered, so with every flag off the list
            // stays empty. The rectangular-node flag is the one that adds RECTANGULAR_WALL.
            if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToAll")) { //$NON-NLS-1$
                availableVariants.addAll(Arrays.asList(new ElementKind[] {
                        ElementKind.POLYGONAL_NODE, 
                        ElementKind.RECTANGULAR_WALL 
                }));
            } else {
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToPolygonalNode")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.POLYGONAL_NODE);
                }
                if (iPreferenceStore.getBoolean("MireMex.AllowConvertCadToRectangularNode")) { //$NON-NLS-1$
                    availableVariants.add(ElementKind.RECTANGULAR_WALL);
                }
            }
            break;
        default:
            // Logs instead of throwing, so the caller still gets an empty list.
            ErrorHandlingUtils.log("Unsupported sourceTypeEnum type at NewElement.availableVariants"); //$NON-NLS-1$
            break;
        }
        return availableVariants;
    }
    
}
