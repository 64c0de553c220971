/*
 * Defines a fixed set of named yes/no rules over model elements, each paired with an ordered list
 * of RuleEnumConstants tags. Each constant stores a Function that maps an element of some
 * OMAbstractModelElement subtype to Boolean. Most rules read the element's own properties, parent
 * or referenced agent type, or delegate to ModelUtilities. A caller fetches a rule with getRule,
 * choosing the element type, and applies it. It reads the tag list through tags().
 * getRouteProviderProperties is a shared helper for the two route-provider rules, and toString
 * lines up each name with its tags for listing.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.IDatabaseLoadable;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OmniverseConnectionMode;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseView;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.graphical.IRouteProvider;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.OmniverseConnector;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimeColorChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.controls.OMEditBox;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServices;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesCore;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.util.VariableLinkUtils;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.objectmodel.support.PreferencesKey;

import java.util.List;
import java.util.function.Function;

import static com.miremex.objectmodel.metadata.util.IRuleHolder.RuleEnumConstants.*;

/**
 * Each constant pairs a predicate with a tag list; the predicate is evaluated on demand, so it
 * reflects the element's state at the time it is applied, not when the enum was loaded.
 */
public enum RuleEnumImpl implements IRuleHolder {
    /** Tag should NEVER be shown */
    NEVER(element -> false, List.of(TRIVIAL, DONE)),

    /** Tag should ALWAYS be shown */
    ALWAYS(element -> true, List.of(RuleEnumConstants.TRIVIAL, RuleEnumConstants.DONE)),

    /** True for point and spot lights */
    LIGHT_LOCATABLE(element -> {
        // The switch expression has no default branch, so it compiles only while these four cases
        // cover every constant of the light type; adding a light type requires a case here and in
        // LIGHT_ORIENTED.
        return switch (ModelUtilities.getActualLightType(element)) {
            case directional, ambient -> false;
            case spot, point -> true;
        };
    }, List.of(PROPERTY_LINK, DONE)),

    /** Collection variables whose collection class is a map */
    MAP_VALUE((OMCollectionVariable variable) -> ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass()),
            List.of(PROPERTY_LINK, LIST, CONSTANT, DONE)),

    /**
     * Delegates entirely to ModelUtilities.isCollectionInitializable; the tag list is the
     * MAP_VALUE list with NOT inserted before DONE.
     */
    COLLECTION_INITIALIZABLE(variable -> ModelUtilities.isCollectionInitializable(variable),
            List.of(PROPERTY_LINK, LIST, CONSTANT, NOT, DONE)),

    /**
     * True when the markup has no attractors, for example a freshly drawn area with an empty
     * attractor list.
     */
    ATTRACTORS_LAYOUT((OMAbstractAreaMarkup markup) -> markup.getAttractors().isEmpty(), List.of(CHILDREN, EMPTY, DONE)),

    /**
     * Shares its tag list with DO_NOT_SHOW_RETURN except for the trailing NOT, and the two
     * predicates are exact negations of the same ModelUtilities.isReturningValue call.
     */
    SHOW_RETURN(omr -> ModelUtilities.isReturningValue(omr), List.of(PARENT, RECURSIVE_CLASSNAME, PROPERTY_LINK)),

    /**
     * Negation of SHOW_RETURN, so for any element exactly one of the two rules is true.
     */
    DO_NOT_SHOW_RETURN(omr -> !ModelUtilities.isReturningValue(omr), List.of(PARENT, RECURSIVE_CLASSNAME,
            PROPERTY_LINK, NOT)),

    /**
     * The element is first mapped through ModelUtilitiesCore.getElementForPRS and the result cast
     * to OMEmbeddedObject, so the rule applies only where that mapping yields an embedded object;
     * any other result throws ClassCastException.
     */
    SHOW_GENERIC(element -> {
        var omep = (OMEmbeddedObject) ModelUtilitiesCore.getElementForPRS(element);
        var ref = omep.getAocReference();
        // The && chain short-circuits, so getElement is reached only after isResolved is true.
        // Example: a resolved generic agent type with an empty generic parameter list gives false.
        if (ref.isResolved() &&
                ref.getElement().isGeneric() &&
                !ref.getElement().getGenericParameters().isEmpty()) {
            return true;
        }
        return false;
    }, List.of(CHILDREN, PROPERTY_LINK,
            EO_THROUGH_REF_TO_AOC_CALL, CHILDREN, EMPTY, NOT,
            TODO, GENERIC)),

    /** This tag is for parameters/variables of a generic Agent Type */
    SEARCH_IN_GENERIC_PARAMETER(parameter -> {
        // The parameter's parent is cast to OMActiveObjectClass, so this rule assumes the
        // parameter sits directly inside an agent type.
        var omaoc = (OMActiveObjectClass) parameter.getParent();
        // Both checks are needed: an agent type marked generic but with zero generic parameters
        // gives false.
        if (omaoc.isGeneric() && omaoc.getGenericParameters().size() > 0) {
            return true;
        }
        return false;
    }, List.of(PARENT, PROPERTY_LINK, AGENT_GENERIC, CHILDREN, NOT,
            GENERIC, EMPTY, GENERIC)),

    /** This tag is for {@link OMGenericParameterSubstitute} */
    SEARCH_IN_GENERIC_PARAMETER_SUBSTITUTE(substitute -> {
        // The substitute's parent is cast to OMEmbeddedObject to reach the agent type it
        // instantiates.
        var ref = ((OMEmbeddedObject) substitute.getParent()).getAocReference();
        // The null check comes first, so an embedded object with no agent type reference yields
        // false instead of reaching isResolved.
        if (ref != null && ref.isResolved() &&
                ref.getElement().isGeneric() &&
                ref.getElement().getGenericParameters().size() > 0) {
            return true;
        }
        return false;
    }, List.of(PARENT, EO_THROUGH_REF_TO_AOC_CALL, PROPERTY_LINK, AGENT_GENERIC, CHILDREN, EMPTY, NOT, GENERIC)),

    /** This tag is for Ground element, whose parent is not {@link OMServices} */
    GROUND_SHOW(element -> !(element.getParent() instanceof OMServices),
            List.of(PARENT, CLASSNAME, DONE)),

    /**
     * True only for scalar stock variables whose equation style is not classic; an array variable
     * gives false whatever its style.
     */
    STOCK_VARIABLE_EXPRESSION((OMStockVariable variable) -> !variable.isArray() && variable.getEquationStyle() != EquationStyleEnum.classic,
            List.of(PROPERTY_LINK)),

    /** For agent types where an environment is allowed */
    AOC_ENVIRONMENT_ALLOWED(omaoc -> ModelUtilities.isEnvironmentAllowed(omaoc),
            List.of(PROPERTY_LINK, REFERENCE, CLASSNAME, NOT, ENVIRON)),

    /** Enabled unless the draw mode is overridden */
    DRAW_MODE_ENABLED(element -> !ModelUtilities.isOverriddenDrawMode(element),
            List.of(HARDCORE, PROPERTY_LINK, LIST, CLASSNAME, NOT,
                    PARENT, RECURSIVE_PROPERTY_LINK, RECURSIVE_CLASSNAME, NOT,
                    COMMON)),

    /** For agent types where an environment is allowed and the layout is not user defined in continuous space */
    NOT_CONTINUOUS_USER_DEFINED_LAYOUT((OMActiveObjectClass omaoc) -> ModelUtilities.isEnvironmentAllowed(omaoc) &&
            (omaoc.getEnvironmentProperties().getLayoutType() != LayoutTypeEnum.USER_DEF
                    || omaoc.getEnvironmentProperties().getSpaceType() != SpaceTypeEnum.CONTINUOUS),
            List.of(QUESTION)),

    /**
     * True for every draw mode other than SHAPE_DRAW_3D, including the 2D mode.
     */
    DRAW_MODE_IS_NOT_3D(element -> ModelUtilities.getDrawMode(element) != ShapeDrawModeEnum.SHAPE_DRAW_3D,
            List.of(HARDCORE, PROPERTY_LINK, LIST, CLASSNAME, NOT, PARENT, RECURSIVE_PROPERTY_LINK, RECURSIVE_CLASSNAME, NOT, COMMON)),

    /** For agent types where an environment is not allowed */
    SHOW_MESSAGE_AOC_ENVIRONMENT_NOT_ALLOWED(omaoc -> !ModelUtilities.isEnvironmentAllowed(omaoc), List.of(PROPERTY_LINK, CLASSNAME, NOT, ENVIRON)),

    /** For agent types where an environment is allowed but there are no embedded objects */
    SHOW_MESSAGE_AOC_ENVIRONMENT_NOT_ENABLED((OMActiveObjectClass omaoc) -> ModelUtilities.isEnvironmentAllowed(omaoc) &&
            omaoc.getEmbeddedObjects().isEmpty(),
            List.of(PROPERTY_LINK, REFERENCE, NOT, CHILDREN, CLASSNAME, EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, PROPERTY_LINK, ENVIRON)),

    /**
     * Same predicate and tags as AGENT_LINK_IS_STANDARD and AGENT_LINK_NOT_STANDARD; the three
     * differ only by name.
     */
    STANDARD_AGENT_LINK(link -> ModelUtilities.isAgentLinkStandard(link),
            List.of(PARENT, CLASSNAME, I_AM_AN_ACTUAL_CHILD)),

    /**
     * Ignores the element and reads the LIBRARY_DEVELOPER_MODE preference on every call, so a
     * change to that preference takes effect the next time the rule is applied.
     */
    SHOW_IN_EXPERT_MODE(element -> OMBasicWorkPreferences.getPreferencesSupport().getBoolean(PreferencesKey.LIBRARY_DEVELOPER_MODE),
            List.of(COMMON_SETTINGS)),

    /**
     * Ignores the element and returns the OMBasicWorkPreferences.IS_UNDER_ECLIPSE flag.
     */
    SHOW_WHEN_STARTED_FROM_SOURCES(element -> OMBasicWorkPreferences.IS_UNDER_ECLIPSE,
            List.of(COMMON_SETTINGS)),

    /**
     * True unless ModelUtilities reports the ignore flag as overridden for this element.
     */
    IGNORE_ENABLED(element -> !ModelUtilities.isOverriddenIgnored(element),
            List.of(HARDCORE, CLASSNAME, PARENT, RECURSIVE_CLASSNAME, PROPERTY_LINK, LIST, CLASSNAME, NOT, COMMON)),

    /**
     * A parent of type OMGroup always gives false. Otherwise a parent that is an
     * OMAbstractMarkupAggregator passes only if it is also an OMLevel, and any other parent gives
     * true. Example: parent OMGroup gives false, parent OMLevel gives true, a plain agent type
     * gives true.
     */
    LEVEL_ENABLED(element -> !(element.getParent() instanceof OMGroup) &&
            (!(element.getParent() instanceof OMAbstractMarkupAggregator) || element.getParent() instanceof OMLevel),
            List.of(PARENT, CLASSNAME, NOT, LIST, DONE)),

    /**
     * True unless the public flag is overridden; EMBEDDED_ICON_ENABLED also requires the flag to
     * be set.
     */
    PUBLIC_FLAG_ENABLED(element -> !ModelUtilities.isOverriddenPublicFlag(element),
            List.of(HARDCORE, PARENT, RECURSIVE_CLASSNAME, PROPERTY_LINK, NOT, COMMON)),

    /** This tag is intended for {@link OMAbstractGraphicalElement}, which is not overriding Embedded Icon field and is Public. */
    EMBEDDED_ICON_ENABLED(element -> !ModelUtilities.isOverriddenEmbeddedIcon(element) && ModelUtilities.isPublicFlag(element),
            List.of(PARENT, RECURSIVE_CLASSNAME, PROPERTY_LINK, NOT, CLASSNAME)),
    /**
     * True unless ModelUtilities reports the locked flag as overridden.
     */
    LOCK_ENABLED(element -> !ModelUtilities.isOverriddenLocked(element),
            List.of(PARENT, RECURSIVE_CLASSNAME, RECURSIVE_PROPERTY_LINK, NOT, CLASSNAME, COMMON)),
    /**
     * True only while the embedded object has no presentation; CREATE_PRESENTATION_NOT_ENABLED is
     * its exact complement with the same tags.
     */
    CREATE_PRESENTATION_ENABLED((OMEmbeddedObject object) -> object.getPresentation() == null,
            List.of(TO_ELEMENT, PROPERTY_LINK, NULL, EOP)),
    /**
     * True once a presentation exists, the complement of CREATE_PRESENTATION_ENABLED.
     */
    CREATE_PRESENTATION_NOT_ENABLED((OMEmbeddedObject object) -> object.getPresentation() != null,
            List.of(TO_ELEMENT, PROPERTY_LINK, NULL, EOP)),
    /**
     * Same test as GROUND_SHOW (parent is not an OMServices) but with NOT in its tag list.
     */
    OUT_OF_SERVICE(markup -> !(markup.getParent() instanceof OMServices),
            List.of(PARENT, CLASSNAME, NOT, DONE)),
    /**
     * Looks at the unit's services object rather than getParent(), and is true only when that
     * object is an OMServiceWithLine.
     */
    PARENT_IS_SERVICE_WITH_LINE((OMAbstractServiceUnit unit) -> unit.getServices() instanceof OMServiceWithLine,
            List.of(PARENT, CLASSNAME, DONE)),

    /**
     * Requires the box to be linked, the link to be present and the link to resolve to a variable
     * before the variable's type is looked up.
     */
    EDIT_BOX_MIN_MAX_ENABLED((OMEditBox box) -> {
        var link = box.getLink();
        if (box.isLinkTo() && link != null && link.isResolved()) {
            var type = VariableLinkUtils.getVariableType(link.getVariable());
            // Comparing with the literal first stays false when the type is null. Example: a
            // variable of type "long" gives false, so only int and double variables pass.
            return "int".equals(type) || "double".equals(type);
        }
        return false;
    }, List.of(PROPERTY_LINK, REFERENCE, NULL, NOT, PROPERTY_LINK)),

    /** Parameters whose editor is a slider, which has maximum and minimum values */
    PARAM_EDITOR_MAX_MIN_VALUE_VISIBLE((OMParameter parameter) -> parameter.getParamEditor().getEditorControlType() == EditorControlEnum.SLIDER,
            List.of(PROPERTY_LINK, DONE)),
    /** Parameters whose editor has a custom filter and is an element chooser or an array editor */
    PARAM_EDITOR_CUSTOM_FILTER((OMParameter parameter) -> {
        // Reads the parameter editor once and reuses its control type for the three comparisons
        // below.
        var editor = parameter.getParamEditor();
        var editorType = editor.getEditorControlType();
        // A custom filter alone is not enough: a slider with a filter gives false, while an
        // element chooser or a one- or two-dimensional array editor with a filter gives true.
        if (editor.getCustomFilter() != null &&
                (editorType == EditorControlEnum.ELEMENT_CHOOSER ||
                        editorType == EditorControlEnum.ONE_DIMENSIONAL_ARRAY ||
                        editorType == EditorControlEnum.TWO_DIMENSIONAL_ARRAY)) {
            return true;
        }
        return false;
    }, List.of(LIST, PROPERTY_LINK)),

    /** True for directional and spot lights */
    LIGHT_ORIENTED(element -> {
        // Same exhaustive switch as LIGHT_LOCATABLE, but here directional and spot lights are
        // true; spot is the only type true in both rules.
        return switch (ModelUtilities.getActualLightType(element)) {
            case ambient, point -> false;
            case directional, spot -> true;
        };
    }, List.of(PROPERTY_LINK, DONE)),

    /**
     * Delegates to ModelUtilities.isTransitionExitsFromBranch; the two rules below follow the same
     * delegating pattern.
     */
    TRANSITION_EXITS_FROM_BRANCH(transition -> ModelUtilities.isTransitionExitsFromBranch(transition),
            List.of(TO_ELEMENT, PROPERTY_LINK, CLASSNAME)),
    /**
     * Delegates to ModelUtilities.isTransitionExitsFromBaseState with no negation, although its
     * tag list contains NOT.
     */
    TRANSITION_EXITS_FROM_BASE_STATE(transition -> ModelUtilities.isTransitionExitsFromBaseState(transition),
            List.of(TO_ELEMENT, PROPERTY_LINK, NOT, CLASSNAME)),
    /**
     * Delegates to ModelUtilities.isConditional.
     */
    TRANSITION_WITH_CONDITION(transition -> ModelUtilities.isConditional(transition),
            List.of(TO_ELEMENT, PROPERTY_LINK, CLASSNAME, PROPERTY_LINK)),

    /**
     * Delegates to ModelUtilities.parentIsAO; PARENT_IS_AO_OR_DATASET below uses the wider
     * parentIsAOOrDataSet check.
     */
    PARENT_IS_AO(element -> ModelUtilities.parentIsAO(element),
            List.of(PARENT, CLASSNAME, DONE)),
    /**
     * Delegates to ModelUtilities.parentIsAOOrDataSet.
     */
    PARENT_IS_AO_OR_DATASET(element -> ModelUtilities.parentIsAOOrDataSet(element),
            List.of(PARENT, LIST, CLASSNAME)),
    /**
     * EO_IN_USER_DEFINED_LAYOUT and EO_NOT_IN_USER_DEFINED_LAYOUT are exact complements built on
     * the same call, and both carry only the QUESTION tag.
     */
    EO_IN_USER_DEFINED_LAYOUT(object -> ModelUtilities.isInUserDefinedLayout(object), List.of(QUESTION)),

    /**
     * Complement of EO_IN_USER_DEFINED_LAYOUT.
     */
    EO_NOT_IN_USER_DEFINED_LAYOUT(object -> !ModelUtilities.isInUserDefinedLayout(object), List.of(QUESTION)),

    /** Charts for which the time window moves option is shown */
    TIME_WINDOW_MOVES_SHOW_CONDITION(chart -> ModelUtilities.isShowedTimeWindowMoves(chart),
            List.of(CLASSNAME, PARENT, RECURSIVE_CLASSNAME)),

    /** This tag is for presentations whose embedded object is in an environment */
    EO_OWNER_IS_NOT_IN_ENVIRONMENT(presentation -> ModelUtilities.isInEnvironment(presentation),
            List.of(HARDCORE, TO_ELEMENT, PROPERTY_LINK, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, PROPERTY_LINK, GIS, ENVIRON)),
    /** This tag is for embedded objects in continuous space */
    EO_NOT_CONTINUOUS_TYPE(object -> ModelUtilities.isContinuousSpace(object),
            List.of(HARDCORE, PARENT, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, PROPERTY_LINK, GIS, ENVIRON)),
    /** This group is for {@link OMEntityEmbeddedObject}, whose environment is in discrete space */
    EO_NOT_DISCRETE_TYPE(object -> ModelUtilities.isDiscreteSpace(object),
            List.of(HARDCORE, PARENT, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),
    /** This group is for {@link OMEntityEmbeddedObject}, whose environment is not in discrete space */
    EO_DISCRETE_TYPE(object -> !ModelUtilities.isDiscreteSpace(object),
            List.of(HARDCORE, NOT, PARENT, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),
    /** This group is for {@link OMEntityEmbeddedObject}, whose environment is in Gis space */
    EO_NOT_GIS_TYPE(object -> ModelUtilities.isGisSpace(object),
            List.of(HARDCORE, PARENT, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),
    /** This group is for {@link OMEmbeddedObjectPresentation}, whose owner is not in a space */
    EO_PRESENTATION_NOT_IN_SPACE((OMEmbeddedObjectPresentation presentation) -> !ModelUtilities.isInSpace(presentation.getOwner()),
            List.of(QUESTION)),
    /** This group is for {@link OMEmbeddedObjectPresentation}, whose owner is in continuous space */
    EO_PRESENTATION_NOT_CONTINUOUS_TYPE((OMEmbeddedObjectPresentation presentation) -> ModelUtilities.isContinuousSpace(presentation.getOwner()),
            List.of(HARDCORE, PARENT, TO_ELEMENT, PROPERTY_LINK, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),

    /** This group is for {@link OMEmbeddedObjectPresentation}, whose owner is in Gis space */
    EO_PRESENTATION_NOT_GIS_TYPE((OMEmbeddedObjectPresentation presentation) -> ModelUtilities.isGisSpace(presentation.getOwner()),
            List.of(HARDCORE, PARENT, TO_ELEMENT, PROPERTY_LINK, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),
    /** This group is for {@link OMEmbeddedObjectPresentation}, whose owner is not in Gis space */
    EO_PRESENTATION_GIS_TYPE((OMEmbeddedObjectPresentation presentation) -> !ModelUtilities.isGisSpace(presentation.getOwner()),
            List.of(HARDCORE, NOT, PARENT, TO_ELEMENT, PROPERTY_LINK, EOP, PROPERTY_LINK, NOT, CHILDREN, CLASSNAME,
                    EO_THROUGH_REF_TO_AOC_CALL, CLASSNAME, ENVIRON, PROPERTY_LINK, GIS)),
    /** This group is for {@link OMAgentLink} */
    AGENT_LINK_NOT_STANDARD(link -> ModelUtilities.isAgentLinkStandard(link),
            List.of(PARENT, CLASSNAME, I_AM_AN_ACTUAL_CHILD)),
    /** This group is for {@link OMAgentLink} */
    AGENT_LINK_BIDIRECTIONAL_NOT_STANDARD(link -> ModelUtilities.isAgentLinkBidirectionalNotStandard(link),
            List.of(PROPERTY_LINK, NOT, PARENT, CLASSNAME, I_AM_AN_ACTUAL_CHILD)),
    /** Elements whose parent is not an experiment */
    PARENT_IS_EXPERIMENT(element -> ModelUtilities.isParentIsNotExperiment(element),
            List.of(PARENT, CLASSNAME)),
    /** This group comprises {@link OMAgentLink} with standard connector */
    AGENT_LINK_IS_STANDARD(link -> ModelUtilities.isAgentLinkStandard(link),
            List.of(PARENT, CLASSNAME, I_AM_AN_ACTUAL_CHILD)),
    /**
     * Complement of AGENT_LINK_IS_STANDARD; its tag list is that rule's list with NOT placed
     * first.
     */
    AGENT_LINK_IS_NOT_STANDARD(link -> !ModelUtilities.isAgentLinkStandard(link),
            List.of(NOT, PARENT, CLASSNAME, I_AM_AN_ACTUAL_CHILD)),
    /** This tag is for {@link OMParameter}, which parameter editor control supports predefined values */
    PREDEF_PARAM_VALUES_VISIBLE((OMParameter parameter) -> ModelUtilities.isParameterEditorWithPredefinedValues(parameter.getParamEditor().getEditorControlType()),
            List.of(PROPERTY_LINK, LIST, DONE)),
    /** This tag is for {@link IRouteProvider} with a file based route source */
    GISMAP_FILE_BASED_ROUTE_SOURCE(element -> getRouteProviderProperties(element).getRouteProviderType() == RouteProviderTypeEnum.FILE_BASED,
            List.of(PROPERTY_LINK)),
    /** This tag is for {@link OMDimension} without a super dimension. */
    SUPER_DIMENSION_NOT_NULL((OMDimension dimension) -> dimension.getSuperDimensionReference() == null,
            List.of(TO_ELEMENT, PROPERTY_LINK, NULL)),
    /** This tag is for {@link OMDimension} which has super dimension candidates. */
    ANOTHER_DIMENSION_EXISTS(dimension -> !ModelUtilities.getSuperDimensionCandidates(dimension).isEmpty(),
            List.of(HARDCORE, TO_ELEMENT, PROPERTY_LINK, EMPTY, NOT, SKIP)),
    /** This tag is for {@link OMDimension} with a super dimension. */
    SUPER_DIMENSION_NULL((OMDimension dimension) -> dimension.getSuperDimensionReference() != null,
            List.of(PROPERTY_LINK, NULL, TODO)),
    /**
     * The expression's parent is cast to OMAbstractPlot, so the rule needs an expression that sits
     * inside a plot, and it returns that plot's draw-line setting.
     */
    PLOT_DRAW_LINE(expression -> ((OMAbstractPlot) expression.getParent()).isDrawLine(),
            List.of(PARENT, PROPERTY_LINK, DONE)),
    /** This tag is for {@link OMPlotExpression}, the parent of which is {@link OMPlot} */
    IT_IS_PLOT(expression -> expression.getParent() instanceof OMPlot,
            List.of(PARENT, CLASSNAME, DONE)),

    /** This tag is for {@link IRouteProvider} whose GIS graph creation is not in progress */
    GIS_GRAPH_CREATION_IN_PROGRESS(element -> !getRouteProviderProperties(element).isCreatingGraphInProgress(),
            List.of(TO_ELEMENT, PROPERTY_LINK, GIS)),
    /** This tag is for {@link OMGenericParameter}, which type is agent */
    IS_AGENT_GENERIC_TYPE((OMGenericParameter parameter) -> parameter.isAgentGenericType(),
            List.of(PROPERTY_LINK)),

    /** This tag is for agent types that contain no GIS map */
    GISMAP_DROPPED(omaoc -> ModelUtilities.getGISMap(omaoc) == null, List.of(CHILDREN, RECURSIVE_CLASSNAME, GIS)),

    /**
     * Climbs to the enclosing container and is true when that container has a super agent type,
     * meaning the element lives in an agent type that extends another.
     */
    IS_AOC_SUBCLASS(element -> {
        var parent = ObjModelUtils.getParentContainer(element);
        return ObjModelUtils.getSuperAgentType(parent) != null;
    }, List.of(PARENT, RECURSIVE_CLASSNAME, PROPERTY_LINK)),

    /**
     * Shown when the container has no super agent type, or when it has one but this scale is not
     * inherited from it. Example: a scale in a subclass agent type that inherits its scale gives
     * false.
     */
    SHOW_GENERAL_SCALE_PROPERTIES((OMScale scale) -> {
        var parent = ObjModelUtils.getParentContainer(scale);
        return ObjModelUtils.getSuperAgentType(parent) == null || !scale.isInheritedFromParentAgentType();
    }, List.of(RECURSIVE_CLASSNAME, PROPERTY_LINK, PROPERTY_LINK, OR)),

    /**
     * True when the embedded object's database table mapping reference points to an existing
     * element, as decided by ReferenceUtil.isElementExist.
     */
    MAPPING_TABLE_REFERENCE_ELEMENT_NOT_NULL((OMEntityEmbeddedObject object) -> ReferenceUtil.isElementExist(object.getDatabaseTableReferenceForMapping()),
            List.of(TO_ELEMENT, REFERENCE, RESOLVE, DATABASE)),
    /**
     * TABLE_OR_VIEW_NOT_FROM_LOG_SCHEMA and TABLE_OR_VIEW_FROM_LOG_SCHEMA are exact complements of
     * table.isLog().
     */
    TABLE_OR_VIEW_NOT_FROM_LOG_SCHEMA((OMAbstractDatabaseTable table) -> !table.isLog(),
            List.of(PROPERTY_LINK, NOT)),
    /**
     * Complement of TABLE_OR_VIEW_NOT_FROM_LOG_SCHEMA.
     */
    TABLE_OR_VIEW_FROM_LOG_SCHEMA((OMAbstractDatabaseTable table) -> table.isLog(),
            List.of(PROPERTY_LINK)),
    /**
     * Returns true when the element is not an OMDatabaseView; its tags include NOT to match the
     * negated check.
     */
    IS_DATABASE_VIEW(table -> !(table instanceof OMDatabaseView),
        List.of(CLASSNAME, NOT)),
    /**
     * A column passes only when it has no foreign key and is not unique; either one alone gives
     * false.
     */
    DATABASE_COLUMN_INDEX_MODIFIABLE((OMDatabaseColumn column) -> column.getForeignKey() == null && !column.isUnique(),
            List.of(PROPERTY_LINK, NULL, PROPERTY_LINK, NOT)),

    /**
     * The AOC reference is cast to IReference so it can be passed to ReferenceUtil.isElementExist,
     * which decides whether its target exists.
     */
    EO_AOC_REFERENCE_ELEMENT_NOT_NULL((OMEmbeddedObject object) -> ReferenceUtil.isElementExist((IReference) object.getAocReference()),
            List.of(TO_ELEMENT, PROPERTY_LINK, REFERENCE, RESOLVE)),

    /**
     * True when the embedded object has no agent type reference at all, the opposite of what the
     * name says.
     */
    AGENT_TYPE_DEFINED((OMEmbeddedObject object) -> object.getAocReference() == null,
            List.of(TO_ELEMENT, PROPERTY_LINK, REFERENCE, NULL)),
    /**
     * Scans every import setting of the model's database and is true as soon as one setting's
     * table reference points to this table; with no import settings the result is false.
     */
    IMPORT_TABLE_DATA_FROM_EXTERNAL_DATA_SOURCE((OMAbstractDatabaseTable table) -> {
        var db = table.getModel().getDatabase();
        return db.getImportSettings().stream()
                .anyMatch(settings -> settings.getTableReference().referencesTo(table));
    }, List.of(MODEL, PROPERTY_LINK, I_AM_AN_ACTUAL_CHILD, DATABASE)),

    /**
     * True when the database defines at least one log table; the import-settings rule below has
     * the same shape.
     */
    LOG_NOT_EMPTY((OMMireMexDatabase database) -> !database.getLogTables().isEmpty(), List.of(PROPERTY_LINK, EMPTY, NOT)),
    /**
     * True when the database has at least one import setting.
     */
    IMPORT_SETTINGS_NOT_EMPTY((OMMireMexDatabase database) -> !database.getImportSettings().isEmpty(), List.of(PROPERTY_LINK, EMPTY, NOT)),
    /**
     * Returns the negation of ModelUtilities.isFlowchartBlock, so flowchart blocks give false.
     */
    IS_FLOWCHART_BLOCK(object -> !ModelUtilities.isFlowchartBlock(object), List.of(PROPERTY_LINK, NOT)),

    /**
     * Elements that do not implement IParameterized give false; those that do need at least one
     * parameter value.
     */
    CONTAINS_PARAMETERS(element -> {
        return element instanceof IParameterized &&
                !((IParameterized) element).getParamValues().isEmpty();
    }, List.of(PROPERTY_LINK, EMPTY, NOT)),

    /**
     * Reaches the model's database through the element, and is true when logging is switched off
     * there.
     */
    LOGGING_IS_OFF(element -> !element.getModel().getDatabase().isLogging(), List.of(MODEL, DATABASE, PROPERTY_LINK)),

    /**
     * Any parent that is not an Event gives true; under an Event the rule holds only when the
     * event's timeout mode is cyclic.
     */
    RECURRENCE_VISIBLE(properties -> {
        var parent = properties.getParent();
        return !(parent instanceof Event) || ((Event) parent).getMode() == EventTimeoutModeEnum.cyclic;
    }, List.of(PARENT, CLASSNAME, PROPERTY_LINK)),
    /**
     * A query with no parent gives false; otherwise its parent is cast to OMSchedule and the rule
     * is true only for the intervals representation mode.
     */
    SCHEDULE_INTERVAL_END_COLUMN_VISIBLE((DatabaseScheduleIntervalQuery query) -> {
        if(query.getParent() != null) {
            if (((OMSchedule) query.getParent()).getRepresentationMode() == RepresentationModeEnum.intervals) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }, List.of(PARENT, PROPERTY_LINK)),
    /**
     * result is true only for calendar or timeUnits schedules that also load from the database,
     * and the rule returns its negation. Example: a calendar schedule loaded from the database
     * gives false, while the same schedule with manual data gives true.
     */
    SCHEDULE_INTERVAL_DATA_VISIBLE((OMSchedule schedule) -> {
        boolean result = (schedule.getRepresentationType() == RepresentationTypeEnum.calendar
                || schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits)
                && schedule.isLoadFromDatabase();
        return !result;
    }, List.of(LIST, PROPERTY_LINK)),
    /**
     * Only a parent that implements IDatabaseLoadable can hide the controls, by not loading from
     * the database; any other parent gives true.
     */
    LOAD_FROM_DB_CONTROLS_VISIBLE(element -> {
        var parent = element.getParent();
        if (parent instanceof IDatabaseLoadable databaseLoadable) {
            return databaseLoadable.isLoadFromDatabase();
        }
        return true;
    }, List.of(SKIP, PARENT, PROPERTY_LINK, DATABASE)),

    /**
     * Same test as LOAD_FROM_DB_CONTROLS_VISIBLE, but it looks two levels up at the grandparent,
     * matching the doubled PARENT tag.
     */
    LOAD_FROM_DB_CONTROLS_VISIBLE2(element -> {
        var parent2 = element.getParent().getParent();
        if (parent2 instanceof IDatabaseLoadable databaseLoadable) {
            return databaseLoadable.isLoadFromDatabase();
        }
        return true;
    }, List.of(SKIP, PARENT, PARENT, PROPERTY_LINK, DATABASE)),
    /**
     * True for every element whose direct parent is not an OMTimeColorChart.
     */
    NOT_A_TIME_COLOR_CHART(element -> !(element.getParent() instanceof OMTimeColorChart),
            List.of(PARENT, CLASSNAME, DONE)),
    /**
     * The reference must resolve before its agent type is read; the agent type then has to be used
     * as a material item or a transporter. AOC_DIMENSIONS below applies the same usage test
     * directly to an agent type.
     */
    EO_DIMENSIONS((OMEmbeddedObject object) ->
            object.getAocReference().isResolved() &&
            (object.getAocReference().getElement().getFlowChartsUsage() == FlowChartsUsage.MATERIAL_ITEM ||
            object.getAocReference().getElement().getFlowChartsUsage() == FlowChartsUsage.TRANSPORTER),
            List.of(TO_ELEMENT, PROPERTY_LINK, EO_THROUGH_REF_TO_AOC_CALL, REFERENCE, RESOLVE, PROPERTY_LINK)),
    /**
     * Same material item or transporter test as EO_DIMENSIONS, applied without going through a
     * reference.
     */
    AOC_DIMENSIONS((OMActiveObjectClass omaoc) -> omaoc.getFlowChartsUsage() == FlowChartsUsage.MATERIAL_ITEM || omaoc.getFlowChartsUsage() == FlowChartsUsage.TRANSPORTER,
            List.of(PROPERTY_LINK)),
    /**
     * A database with no resource gives true; otherwise the file name is lower-cased before the
     * suffix check. Example: "Data.MDB" gives false and "data.xlsx" gives true.
     */
    NOT_A_MDB_FILE((OMDatabase database) -> {
        return database.getResource() == null
                || !database.getResource().getFileName().toLowerCase().endsWith(".mdb");
    }, List.of(QUESTION, PROPERTY_LINK)),
    /**
     * Java's % keeps the sign of the dividend, so a negative odd count gives -1 and matches
     * neither this rule nor EVEN_RACK_UNITS. Example: 5 units gives 1, so the rule is true.
     */
    ODD_RACK_UNITS((OMRackStorage storage) -> {
        return storage.getNumberOfUnits() % 2 == 1;
    }, List.of(PROPERTY_LINK)),
    /**
     * Zero units counts as even.
     */
    EVEN_RACK_UNITS((OMRackStorage storage) -> {
        return storage.getNumberOfUnits() % 2 == 0;
    }, List.of(PROPERTY_LINK)),

    /**
     * The element is cast to OmniverseConnector. Only a start connector whose connection mode is
     * not PLUGIN hides the password, and every other connector shows it.
     */
    OMNIVERSE_CONNECTOR_PASSWORD_VISIBLE(element -> {
        OmniverseConnector connector = (OmniverseConnector)element;
        if(connector.isStartConnector() && connector.getConnectionMode()!= OmniverseConnectionMode.PLUGIN) {
            return false;
        }
        return true;
    }, List.of(PROPERTY_LINK))
;
    /**
     * The cast is unchecked, so the caller's choice of T is not verified. Constants whose lambda
     * declares a parameter type throw ClassCastException when applied to another element type,
     * while implicitly typed lambdas accept any OMAbstractModelElement.
     */
    public <T extends OMAbstractModelElement> Function<T, Boolean> getRule() {
        return (Function<T, Boolean>) rule;
    }

    /**
     * Returns the stored list itself; it was built with List.of, so it is unmodifiable and callers
     * cannot change a constant's tags.
     */
    public List<RuleEnumConstants> tags() {
        return tags;
    }

    /**
     * Held with a wildcard type so that constants can declare lambdas for different element
     * subtypes; getRule restores a usable type.
     */
    private final Function<? extends OMAbstractModelElement, Boolean> rule;
    /**
     * Kept in declaration order; several constants repeat entries such as PROPERTY_LINK or NOT, so
     * order and duplicates are kept as given.
     */
    private final List<RuleEnumConstants> tags;

    /**
     * Stores both arguments as given; every constant above passes a lambda and a List.of list.
     */
    RuleEnumImpl(Function<? extends OMAbstractModelElement, Boolean> rule, List<RuleEnumConstants> tags) {
        this.rule = rule;
        this.tags = tags;
    }

    /**
     * Returns null when the element is not an IRouteProvider. GISMAP_FILE_BASED_ROUTE_SOURCE and
     * GIS_GRAPH_CREATION_IN_PROGRESS call a method on the result, so those two rules need a route
     * provider.
     */
    public static OMRouteProviderProperties getRouteProviderProperties(OMAbstractModelElement element) {
        OMRouteProviderProperties result = null;
        var ele = element;
        // The pattern binding both tests and casts, so the getter is reached only for route
        // providers.
        if(ele instanceof IRouteProvider routeProvider) {
            result = routeProvider.getRouteProviderProperties();
        }
        return result;
    }

    @Override
    public String toString() {
        // Pads the name so that the tag list starts in the column after 50 characters. Example:
        // NEVER has 5 letters, so it gets an indent of 45 before its tags.
        return name() + ": " + StringUtilities.getIndent(50 - name().length()) + tags;
    }
}
