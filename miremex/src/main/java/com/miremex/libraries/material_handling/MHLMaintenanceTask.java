/*
 * Represents one maintenance task as a simulation agent whose single model parameter,
 * downtimeBlock, links it to the downtime it serves. The per-entity settings (priority,
 * preemption, schedules) and run-time flags sit in package-private fields. Other classes in the
 * package read these through the accessors. The agent expects to be owned by a
 * MaintenanceController_xjal, and every get_* lookup walks through that owner. Construction builds
 * the drawing level and caches the jib crane controller. doCreate then resets the plain variables
 * and builds the presentation on top of that level. setParameter and getParameter let the engine
 * read and write downtimeBlock by name.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Point;
import com.miremex.engine.Scale;
import com.miremex.engine.Schedule;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;
import com.miremex.libraries.processmodeling.Downtime;
import com.miremex.libraries.processmodeling.DowntimeDescriptor;
import com.miremex.libraries.processmodeling.ResourcePreemptionPolicy;
import com.miremex.libraries.processmodeling.ResourceUsageState;
import com.miremex.libraries.processmodeling.Seize;
import com.miremex.libraries.processmodeling.StatisticManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MHLMaintenanceTask extends Agent implements StatisticManager.SmartStateInfoProvider {
public Downtime downtimeBlock;
@MireMexInternalCodegenAPI
 private static String[] parameterNamesCache;

    Runnable callback;
    DowntimeDescriptor.TriggerType triggerType;
    DowntimeDescriptor.TaskType taskType;
    ResourcePreemptionPolicy preemptionPolicy;
    Seize.DestinationType destinationType;
    // The downtime's per-entity settings, stored by MaintenanceController_xjal.fillTaskFromDowntime.
    double priority;
    boolean mayPreempt;
    ResourceUsageState usageState;
    Schedule<Boolean> schedule;
    double taskDuration;
    boolean seizeFromOnePool;

    double getPriority() {
        return priority;
    }

    /**
     * The method shares its name with the boolean field it returns, which Java allows because
     * fields and methods live in separate namespaces.
     */
    boolean mayPreempt() {
        return mayPreempt;
    }
    boolean busy;
    double delayValue;
    boolean enabled;
    double lastStartTime;
    Schedule<Boolean> enableSchedule;
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(MHLMaintenanceTask.class);
/**
 * Масштаб элементов, отрисованных в пользовательском 2D графике.
 */
@MireMexCustomProposalPriority(
type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
)
public static final Scale scale = new Scale(10.0);
/**
 * The value 0 records that this agent type declares no statecharts.
 */
@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;
/**
 * This is the whole 1000 by 600 drawing area, anchored at the origin, and it is reported to the
 * engine by getViewAreas.
 */
public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, 1000.0, 600.0);
@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 1;
protected Level level;
private Level[] levels;
protected ShapeTopLevelPresentationGroup presentation;
protected ShapeModelElementsGroup icon;
@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
public transient JibCraneController_xjal jibCraneController_xjal;
@MireMexInternalCodegenAPI
public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(false, ColorConstants.black, 1.0, LINE_STYLE_SOLID, ARROW_NONE, 0.0);
public LinkToAgentCollection<Agent, Agent> connections = new LinkToAgentStandardImpl(this, MHLMaintenanceTask._connections_commonAnimationSettings_xjal);
ResourceUsageState resourceUsageState;
/**
 * Время создания агента.
 */
double creationTime = time();
boolean active;
Point position;

@MireMexInternalCodegenAPI
public Downtime _downtimeBlock_DefaultValue_xjal() {
MHLMaintenanceTask task = this;
// There is no default block, so setParametersToDefaultValues leaves downtimeBlock null.
return null;
}

public void set_downtimeBlock(Downtime downtimeBlock) {
// The comparison is by reference, so assigning the same block again fires neither hook nor
// onChange.
if (downtimeBlock == this.downtimeBlock) {
return;
}
com.miremex.libraries.processmodeling.Downtime previous = this.downtimeBlock;
this.downtimeBlock = downtimeBlock;
// The specific hook receives the old block, because the field already holds the new one. The
// general onChange runs after it.
onChange_downtimeBlock_xjal(previous);
onChange();
}

protected void onChange_downtimeBlock() {
onChange_downtimeBlock_xjal(downtimeBlock);
}

@MireMexInternalCodegenAPI
protected void onChange_downtimeBlock_xjal(Downtime previous) {
}

@Override
public void setParametersToDefaultValues() {
super.setParametersToDefaultValues();
downtimeBlock = _downtimeBlock_DefaultValue_xjal();
}

@Override
public boolean setParameter(String parameterName, Object value, boolean triggerOnChange) {
    switch (parameterName) {
        case "downtimeBlock":
            // With triggerOnChange set, the value goes through set_downtimeBlock, so the change
            // hooks run and a repeat of the same block is ignored. Otherwise the field is written
            // silently. In both branches a value that is not a Downtime fails the cast with a
            // ClassCastException.
            if (triggerOnChange) {
                set_downtimeBlock((Downtime) value);
            } else {
                this.downtimeBlock = (Downtime) value;
            }
            return true;
        default:
            return super.setParameter(parameterName, value, triggerOnChange);
    }
}

@SuppressWarnings("unchecked")
@Override
public <T> T getParameter(String parameterName) {
    switch (parameterName) {
        case "downtimeBlock":
            return (T) this.downtimeBlock;
        default:
 return super.getParameter(parameterName);
}
}

@Override
public String[] getParameterNames() {
    // The cache is static, so it is built once and then shared by every instance. If the
    // superclass reported [a, b], every later call returns [a, b, downtimeBlock].
    if (parameterNamesCache == null) {
        List<String> superCache = new ArrayList<>(Arrays.asList(super.getParameterNames()));
        superCache.add("downtimeBlock");
        parameterNamesCache = superCache.toArray(new String[superCache.size()]);
    }
    return parameterNamesCache;
}

@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() {
return elementDescriptors;
}

@Override
public Scale getScale() {
return scale;
}

/**
 * Возвращает время задержки.
 */
double getDelayValue() {
return delayValue;
}

/**
 * Возвращает, включена ли задача.
 */
boolean isEnabled() {
return enabled;
}

private double currentTime() {
    return time();
}
@Override
@MireMexInternalCodegenAPI
public int getViewAreas(Map<String, ViewArea> viewAreas) {
if (viewAreas != null) {
viewAreas.put("_origin_VA", _origin_VA);
}
// The engine's count always includes this area, even when the map is null and nothing is stored in
// it.
return super.getViewAreas(viewAreas) + 1;
}

@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {
return false;
}

@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(final Agent embeddedAgent) {
return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
}

@MireMexInternalCodegenAPI
private void addLevelElements() {
level.addAll();
}

public Level[] getLevels() {
return this.levels;
}

@MireMexInternalCodegenAPI
private void onInitDone() {
}

@MireMexInternalCodegenAPI
private void initStructure() {
}

@MireMexInternalCodegenAPI
private void onStructureReady() {
}

private void createLevels() {
// level must exist before doCreate, which calls addLevelElements and level.initialize on it.
this.level = new Level(this, "level", SHAPE_DRAW_2D3D, 0.0, true, true);
this.levels = new Level[]{this.level};
onInitDone();
}

@Override
@MireMexInternalCodegenAPI
public ShapeTopLevelPresentationGroup getPresentationShape() {
return this.presentation;
}

@MireMexInternalCodegenAPI
public ShapeModelElementsGroup getModelElementsShape() {
return this.icon;
}

public MHLMaintenanceTask(Engine engine, Agent owner, AgentList<? extends MHLMaintenanceTask> population) {
// This path builds the level and caches the crane controller at once. The no-argument and Downtime
// constructors skip this, leaving level null until instantiateBaseStructure_xjal calls
// initBaseStructure.
super(engine, owner, population);
initBaseStructure();
}

@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
super.onOwnerChanged_xjal();
// The crane controller is derived from the owner, so it is looked up again whenever the owner
// changes.
updateJibCraneController();
}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
super.instantiateBaseStructure_xjal();
initBaseStructure();
}

@MireMexInternalCodegenAPI
private void initBaseStructure() {
createLevels();
updateJibCraneController();
}

@MireMexInternalCodegenAPI
private void updateJibCraneController() {
jibCraneController_xjal = get_JibCraneController_xjal();
}

public MHLMaintenanceTask() {
}

public MHLMaintenanceTask(Downtime _downtimeBlock) {
// The parameter is marked as set and assigned directly, so no change hooks fire at construction.
markParametersAreSet();
this.downtimeBlock = _downtimeBlock;
}

@Override
@MireMexInternalCodegenAPI
public void doCreate() {
super.doCreate();
// Plain variables are reset on each create, so a recreated task starts with delay 100, enabled
// true and lastStartTime -1. Settings copied from a downtime are left untouched.
resetPlainVariables();
Map<String, Object> irp = (Map<String, Object>)((getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>()));
initStructure();
// Elements are added to the level before it is initialized, and the top-level presentation wraps
// the level afterwards. Reordering these calls would hand the presentation an uninitialized level.
this.addLevelElements();
this.level.initialize();
this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[] { level });
this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
// The descriptors come from an element property keyed by this class's fully qualified name plus
// ".icon", cast to the descriptor array type.
this.icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[])(getElementProperty("com.miremex.libraries.material_handling.MHLMaintenanceTask.icon", "modelElementDescriptors")));
this.icon.setIconOffsets(0.0, 0.0);
setupSpace(500.0, 500.0, 0.0);
disableSteps();
setNetworkUserDefined();
setLayoutType(LAYOUT_USER_DEFINED);
setupInitialConditions_xjal(MHLMaintenanceTask.class);

onStructureReady();
}

@Override
@MireMexInternalCodegenAPI
public void doStart() {
super.doStart();
}

@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal() {
resetPlainVariables();
}

@MireMexInternalCodegenAPI
private void resetPlainVariables() {
this.delayValue = 100.0;
this.enabled = true;
// The value -1 stands in for a real start time, which updates elsewhere later replace.
this.lastStartTime = -1;
this.enableSchedule = null;
}

/**
 * Возвращает агента - MaintenanceController, которому принадлежим
 */
public MaintenanceController_xjal get_MaintenanceController_xjal() {
Agent owner = this.getOwner();
// Any owner of another type, or no owner at all, yields null, and so do all the get_* lookups
// built on this method.
if (owner instanceof MaintenanceController_xjal) {
return (MaintenanceController_xjal) owner;
}
return null;
}

/**
 * Возвращает agent ConveyorSystem из объекта MaintenanceController
 */
public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
MaintenanceController_xjal _c = this.get_MaintenanceController_xjal();
if (_c != null) {
// The result is returned only when the controller supplies it, so callers must handle null both
// for a missing controller and for a missing ConveyorSystem.
ConveyorSystem_xjal _r = _c.get_ConveyorSystem_xjal();
if (_r != null) {
return _r;
}
}
return null;
}

/**
 * Возвращает agent MHLSettings из объекта MaintenanceController
 */
public MHLSettings get_MHLSettings() {
MaintenanceController_xjal _c = this.get_MaintenanceController_xjal();
if (_c != null) {
MHLSettings _r = _c.get_MHLSettings();
if (_r != null) {
return _r;
}
}
return null;
}

/**
 * Возвращает agent OverheadBridge из объекта MaintenanceController
 */
public OverheadBridge_xjal get_OverheadBridge_xjal() {
MaintenanceController_xjal _c = this.get_MaintenanceController_xjal();
if (_c != null) {
OverheadBridge_xjal _r = _c.get_OverheadBridge_xjal();
if (_r != null) {
return _r;
}
}
return null;
}

/**
 * Возвращает agent OverheadCraneMultiController из объекта MaintenanceController
 */
public OverheadCraneMultiController_xjal get_OverheadCraneMultiController_xjal() {
MaintenanceController_xjal _c = this.get_MaintenanceController_xjal();
if (_c != null) {
OverheadCraneMultiController_xjal _r = _c.get_OverheadCraneMultiController_xjal();
if (_r != null) {
return _r;
}
}
return null;
}

/**
 * Возвращает agent JibCraneController из объекта MaintenanceController
 */
public JibCraneController_xjal get_JibCraneController_xjal() {
MaintenanceController_xjal _c = this.get_MaintenanceController_xjal();
if (_c != null) {
// This lookup feeds updateJibCraneController. A null result here leaves the cached
// jibCraneController_xjal field null.
JibCraneController_xjal _r = _c.get_JibCraneController_xjal();
if (_r != null) {
return _r;
}
}
return null;
}

/**
 * Возвращает связи со стандартным агентом.
 */
public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
return connections;
}

@Override
@MireMexInternalCodegenAPI
public void drawLinksToAgents(boolean showArrows, LinkToAgentAnimator animator) {
super.drawLinksToAgents(showArrows, animator);
// The connections of this agent are drawn only when arrows are requested, after whatever the
// superclass draws.
if (showArrows) {
animator.drawLink(this, connections, true, true);
}
}

@Override
public AgentList<? extends MHLMaintenanceTask> getPopulation() {
return super.getPopulation();
}

@Override
public List<? extends MHLMaintenanceTask> agentsInRange(double range) {
return super.agentsInRange(range);
}

public DowntimeDescriptor getDowntimeDescriptor() {
    // The same object is returned typed as a descriptor, which compiles only because Downtime is a
    // DowntimeDescriptor. It is null until a block is assigned.
    return downtimeBlock;
}

    public ResourceUsageState getResourceUsageState() {
        // This reads the resourceUsageState field. The settings copied from the downtime live in a
        // separate usageState field, which this method does not return.
        return resourceUsageState;
    }
    }
