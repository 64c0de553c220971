/*
 * Each constant wraps a function that inspects a model element and returns either a warning Status
 * or Status.OK. AMEFunctionRegistry pairs these constants by name with StatusEnum constants and
 * hands the functions out through getRule. Most functions cast their argument to one element type,
 * so applying them to another type throws ClassCastException. OPTIMIZATION tests the type first,
 * and ALWAYS never looks at its argument.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.dd;
import com.miremex.ui.ni;
import com.miremex.util.Status;

import java.util.function.Function;

public enum StatusEnumImpl implements IStatusRuleHolder {

    /**
     * Warns for any element without inspecting it.
     */
    ALWAYS(it -> IStatusRuleHolder.warning("")),

    DIMENSION_TYPE_INHERITED(it -> ((Dimension)it).getSuperDimensionReference() != null
            ? IStatusRuleHolder.warning(dd.nka)
            : Status.OK
    ),

    /**
     * Hidden tiles are checked first, so a map with tiles hidden and a custom URL gets the ni.ih
     * warning, not ni.md.
     */
    GIS_CUSTOM_TILE_URL_PROVIDER_SELECTED(it -> {
        GISMap map = (GISMap) it;
        if (!map.isShowTiles()) {
            return IStatusRuleHolder.warning(ni.ih);
        }
        if (map.isCustomTileURL()) {
            return IStatusRuleHolder.warning(ni.md);
        }
        return Status.OK;
    }
    ),

    GIS_CUSTOM_ROUTE_PROVIDER_SELECTED(it -> {
        // A null result from getRouteProviderProperties falls through to Status.OK.
        OMRouteProviderProperties props = RuleEnumImpl.getRouteProviderProperties(it);
        if (props != null && props.isCustomRouteProvider()) {
            return IStatusRuleHolder.warning(ni.md);
        } else {
            return Status.OK;
        }
    }
    ),


    GIS_SHOW_TILES(it -> !((GISMap)it).isShowTiles()
            ? IStatusRuleHolder.warning(ni.ih)
            : Status.OK
    ),

    /**
     * Warns when the active object class already contains a GIS map.
     */
    GISMAP_DROPPED(it -> ModelUtilities.getGISMap((OMActiveObjectClass) it) != null
            ? IStatusRuleHolder.warning(ni.nd)
            : Status.OK
    ),

    EO_SPECIFIED_LOCATION(it -> {
        OMActiveObjectClass parentAOC = ModelUtilities.getParentAoc((OMEmbeddedObject) it);
        // All three tests must hold. A parent with a non-GIS space and a non-USER_DEF layout
        // warns; a GIS space, a USER_DEF layout or a null parent gives OK.
        if (parentAOC != null
                && ModelUtilities.getSpaceType(parentAOC) != SpaceTypeEnum.GIS
                && parentAOC.getEnvironmentProperties().getLayoutType() != LayoutTypeEnum.USER_DEF) {
            return IStatusRuleHolder.warning(dd.ind);
        } else {
            return Status.OK;
        }
    }
    ),
    /**
     * The instanceof test lets any element type pass, returning OK instead of throwing.
     */
    OPTIMIZATION(it -> (it instanceof OMOptimizationExperiment)
            ? IStatusRuleHolder.warning(ni.ej)
            : Status.OK
    ),

    /**
     * Only valid for optimization experiments; the NATIVE engine warns.
     */
    GENETIC_OPTIMIZATION_ITERATIONS_TOOLTIP(it -> ((OMOptimizationExperiment) it).getOptimizationEngine() == OptimizationEngineEnum.NATIVE
            ? IStatusRuleHolder.warning(ni.ff)
            : Status.OK
    ),

    ;

    /**
     * Stored with a wildcard input type; the concrete element type is fixed only by the cast in
     * getRule.
     */
    private final Function<? extends OMAbstractModelElement, Status> rule;

    StatusEnumImpl(Function<? extends OMAbstractModelElement, Status> rule) {
        this.rule = rule;
    }

    @SuppressWarnings("unchecked")
    public <T extends OMAbstractModelElement> Function<T, Status> getRule() {
        return (Function<T, Status>) rule;
    }

}
