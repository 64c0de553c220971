/*
 * Wraps an embedded manual Delay and an Enter into one material-handling block that holds each
 * arriving agent while it moves on a conveyor toward a target. The agent then leaves through out,
 * or goes through ccl when removeAndRelease takes it out. Agents come through in into delay. The
 * delay's enter callback records a PendingEntry in entries and, unless the block is suspended,
 * adds that entry to the agent's commands and calls cancelItemEvent on its conveyor controller.
 * When the entry's finish callback fires, finishMove calls onTargetReach and stops the agent's
 * delay. The suspend and resume methods detach or reattach every unpinned entry, and the lifecycle
 * overrides create, wire, start, finish and destroy the two embedded blocks together with this
 * block.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.Enter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the agent type T carried through the block; overrides the MHLBlock_xjal lifecycle
 * hooks (doCreate, doStart, doFinish, onDestroy) to drive its two embedded blocks.
 */
public class ConveyorMoveTo_xjal<T extends Agent> extends MHLBlock_xjal {
    /**
     * Maps each agent currently held in delay to its PendingEntry, in arrival order because it is
     * a LinkedHashMap. The attach, detach and finish paths all read entries here, so an agent's
     * entry must be put before attaching and removed only after detaching.
     */
    @MireMexCustomSerialization
    private transient LinkedHashMap<T, PendingEntry> entries = new LinkedHashMap<>();
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors;

    /**
     * In doCreate, in and out are mapped onto the delay's in and out ports, and ccl onto the
     * output of cclEnter.
     */
    public Port<Object, Object> in = new Port<>(this);
    public Port<Object, Object> out = new Port<>(this);
    public Port<Object, Object> ccl = new Port<>(this);
    public Delay<T> delay;

    public Enter<T> cclEnter;
    /**
     * True from a call to addLevelElements until the next onLevelsCreated. While it is set, newly
     * entering agents are registered but not attached.
     */
    public boolean suspended;

    /**
     * Shape identifiers for the presentation run from 2 to 9, and _SHAPE_NEXT_ID_xjal holds the
     * next free value, 10.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval1 = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval2 = 4;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine4 = 5;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval3 = 6;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine5 = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 9;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 10;

    protected ShapeRectangle rectangle;
    protected ShapeOval iconOval1;
    protected ShapeOval iconOval2;
    protected ShapeLine iconLine4;
    protected ShapeOval iconOval3;
    protected ShapeLine iconLine5;
    protected ShapePolyLine iconLine3;
    protected ShapeGroup iconMnemonic;
    protected Level level1;
    private Level[] levels;

    public ConveyorMoveTo_xjal() {
    }

    /**
     * registerEntry stores this result in the agent's PendingEntry, and finishMove later passes it
     * to onTargetReach as source. This base version returns null, so source is null unless a
     * subclass overrides it.
     */
    public ILocation location(T t) {
        return null;
    }

    /**
     * Empty hooks for subclasses, each called from the matching embedded-block handler below.
     * onEnter runs before the agent's entry is registered, and onExit runs after it is removed.
     */
    public void onEnter(T t) {
    }

    public void onTargetReach(T t, ILocation source) {
    }

    public void onAtExit(T t) {
    }

    public void onExit(T t) {
    }

    public void onRemove(T t) {
    }

    /**
     * Runs for every agent that arrives in cclEnter, which in this class happens through
     * removeAndRelease.
     */
    public void onCancel(T t) {
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return ConveyorMoveTo_xjal.elementDescriptors;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Compares by identity with the two embedded blocks and falls back to the superclass for
        // any other agent.
        if (agent == delay) {
            return "delay";
        }
        if (agent == cclEnter) {
            return "cclEnter";
        }
        return super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> population) {
        return super.getNameOf(population);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> population) {
        return super.getAnimationSettingsOf(population);
    }

    /**
     * Builds the Delay as an anonymous subclass that never logs to the database. Its callbacks
     * forward to the handleDelay methods, passing the block itself as the first argument.
     */
    protected Delay<T> instantiate_delay_xjal() {
        Delay<T> ret = new Delay<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType logging) {
                return false;
            }

            @Override
            public void onEnter(T agent, double delay) {
                handleDelayEnter(this, agent, delay);
            }

            @Override
            public void onAtExit(T agent) {
                handleDelayAtExit(this, agent);
            }

            @Override
            public void onExit(T agent) {
                handleDelayExit(this, agent);
            }

            @Override
            public void onRemove(T agent) {
                handleDelayRemove(this, agent);
            }

        };
        return ret;
    }

    /**
     * Sets type to MANUAL. In this class an agent's stay ends through stopDelay in finishMove, or
     * when remove or removeAndRelease takes it out. The other settings take the Delay defaults,
     * apart from maximumCapacity and restoreEntityLocationOnExit; tableInput is ignored and
     * doCreate passes null.
     */
    private void configureDelay(Delay<T> block, TableInput tableInput) {
        block.type = Delay.MANUAL;
        block.capacity = block._capacity_DefaultValue_xjal();
        block.maximumCapacity = true;
        block.entityLocation = block._entityLocation_DefaultValue_xjal();
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
        block.restoreEntityLocationOnExit = false;
        block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyDelaySpeed(Delay<T> block, TableInput tableInput) {
        block.setSpeed(10.0, MPS);
    }

    /**
     * Builds the Enter that receives agents released by removeAndRelease. Its onEnter forwards to
     * handleEnterCancel, so every agent it takes in triggers onCancel.
     */
    protected Enter<T> instantiate_cclEnter_xjal() {
        Enter<T> ret = new Enter<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType logging) {
                return false;
            }

            @Override
            public void onEnter(T agent) {
                handleEnterCancel(this, agent);
            }

        };
        return ret;
    }

    /**
     * Copies the Enter defaults for location, network position, population and push protocol;
     * tableInput is ignored.
     */
    private void configureEnter(Enter<T> block, TableInput tableInput) {
        block.locationType = block._locationType_DefaultValue_xjal();
        block.locationXYZInNetwork = block._locationXYZInNetwork_DefaultValue_xjal();
        block.addToCustomPopulation = block._addToCustomPopulation_DefaultValue_xjal();
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void applyEnterSettings(Enter<T> block, TableInput tableInput) {
    }

    /**
     * Calls onEnter before registerEntry, which is the step that asks location for the source. The
     * entry must exist before attachToConveyor looks it up. While suspended, the agent stays
     * registered but unattached until onLevelsCreated attaches every unpinned entry. timeout is
     * not used.
     */
    private void handleDelayEnter(Delay<T> block, T agent, double timeout) {
        this.onEnter(agent);
        this.registerEntry(agent);
        if (!this.suspended) {
            this.attachToConveyor(agent);
        }
    }

    private void handleDelayAtExit(Delay<T> block, T agent) {
        this.onAtExit(agent);
    }

    /**
     * Removes the entry before onExit runs, so during onExit the agent is gone from entries and a
     * late PendingEntry.finish for it returns early.
     */
    private void handleDelayExit(Delay<T> block, T agent) {
        this.unregisterEntry(agent);
        this.onExit(agent);
    }

    private void handleDelayRemove(Delay<T> block, T agent) {
        this.onRemove(agent);
    }

    private void handleEnterCancel(Enter<T> block, T agent) {
        this.onCancel(agent);
    }

    /**
     * Stores a new unpinned PendingEntry holding the result of the location hook. Putting an agent
     * that is already present replaces its old entry.
     */
    private void registerEntry(T t) {
        ILocation whence = this.location(t);
        this.entries.put(t, new PendingEntry(whence));
    }

    private void unregisterEntry(T t) {
        this.entries.remove(t);
    }

    /**
     * Detaches first, then reads the recorded source for onTargetReach while the entry is still
     * registered, and only then stops the delay. The entry is not removed here; handleDelayExit
     * removes it when the delay reports the exit. Reached from PendingEntry.finish, which first
     * checks that the agent is still registered.
     */
    void finishMove(T t) {
        this.detachFromConveyor(t);
        this.onTargetReach(t, this.entries.get(t).getLocation());
        this.delay.stopDelay(t);
    }

    /**
     * Adds the agent's own entry to its AgentCommands, then cancels the item event of its conveyor
     * item through its conveyor controller. The agent must already be registered in entries.
     */
    void attachToConveyor(T t) {
        AgentCommands.of(t).add(this.entries.get(t));
        MaterialItemExtension.ext(t).getConveyorController().cancelItemEvent(MaterialItemExtension.ext(t).getConveyorItem());
    }

    /**
     * Mirrors attachToConveyor by removing the same entry object from the agent's commands and
     * cancelling its item event the same way. It must run before unregisterEntry, because it
     * fetches the entry from entries.
     */
    void detachFromConveyor(T t) {
        AgentCommands.of(t).remove(this.entries.get(t));
        MaterialItemExtension.ext(t).getConveyorController().cancelItemEvent(MaterialItemExtension.ext(t).getConveyorItem());
    }

    @Override
    public Agent remove(Agent agent) {
        // For an agent this block is not tracking, returns null without touching delay. Otherwise
        // it detaches the agent, forgets its entry and returns whatever delay.remove gives back.
        if (!this.entries.containsKey(agent)) {
            return null;
        }
        this.detachFromConveyor((T) agent);
        this.unregisterEntry((T) agent);
        return this.delay.remove(agent);
    }

    // Takes the agent out of the delay and sends it out through the ccl port
    void removeAndRelease(Agent fugitive) {
        // Ignores agents without an entry. Because the entry is unregistered before delay.remove,
        // a later PendingEntry.finish for this agent returns early.
        if (!this.entries.containsKey(fugitive)) {
            return;
        }
        this.detachFromConveyor((T) fugitive);
        MaterialItemExtension.ext(fugitive).getConveyorController().cancelItemEvent(MaterialItemExtension.ext(fugitive).getConveyorItem());
        this.unregisterEntry((T) fugitive);
        // A null result means entries listed an agent that the delay no longer holds; the
        // exception stops the method before cclEnter.take is reached.
        if (this.delay.remove(fugitive) == null) {
            throw new RuntimeException();
        }
        this.cclEnter.take((T) fugitive);
    }

    // Releases every agent still in the delay, last one first
    void currentTime() {
        // Always takes the last element because each removeAndRelease shrinks delay by one. With
        // three agents at indexes 0 to 2, it removes index 2, then 1, then 0, and stops at size 0.
        // This relies on every agent in delay having an entry, since an unregistered agent would
        // leave the size unchanged.
        while (this.delay.size() != 0) {
            this.removeAndRelease(this.delay.get(this.delay.size() - 1));
        }
    }

    // Suspends the movement of all agents that are not pinned
    void addLevelElements() {
        // Returns early when already suspended, so repeated calls never detach twice. Entries are
        // visited in arrival order, and pinned entries keep moving.
        if (this.suspended) {
            return;
        }
        this.suspended = true;
        for (Map.Entry<T, PendingEntry> e: this.entries.entrySet()) {
            if (!e.getValue().pinned) {
                this.detachFromConveyor(e.getKey());
            }
        }
    }

    // Resumes the movement of all agents that are not pinned
    void onLevelsCreated() {
        // Clears the flag only after every unpinned entry has been reattached. This includes
        // agents that entered while suspended and were never attached.
        if (!this.suspended) {
            return;
        }
        for (Map.Entry<T, PendingEntry> e: this.entries.entrySet()) {
            if (!e.getValue().pinned) {
                this.attachToConveyor(e.getKey());
            }
        }
        this.suspended = false;
    }

    /**
     * Returns the current model time.
     */
    private double onBeforeInit() {
        return this.time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Per-agent target added to the agent's commands. It carries the source location through its
     * ConveyorItemTarget base, plus a pinned flag that starts false and that suspend and resume
     * skip over. As an inner class, finish can reach the owning block's entries and finishMove.
     */
    private class PendingEntry
    extends ConveyorItemTarget {
        private boolean pinned;

        private PendingEntry(ILocation source) {
            super(source);
            this.pinned = false;
        }

        @Override
        void finish(Agent t) {
            // Drops callbacks for an agent that was already removed, released or exited; otherwise
            // finishMove would find no entry to read.
            if (!ConveyorMoveTo_xjal.this.entries.containsKey(t)) {
                return;
            }
            ConveyorMoveTo_xjal.this.finishMove((T) t);
        }
    }

    /**
     * Point offsets for iconLine3, relative to its origin (5, -11). The three points (0,0), (4,4)
     * and (0,8) draw a chevron. Each call returns a new array.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDX_xjal() {
        double[] ret = new double[]{0.0, 4.0, 0.0};
        return ret;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDY_xjal() {
        double[] ret = new double[]{0.0, 4.0, 8.0};
        return ret;
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDZ_xjal() {
        double[] ret = new double[]{0.0, 0.0, 0.0};
        return ret;
    }

    @MireMexInternalCodegenAPI
    private void onInitDone() {
        this.level1.addAll(new LevelElement[0]);
    }

    @Override
    public Level[] getLevels() {
        return this.levels;
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
        // Builds the icon shapes only. initStructure later groups them into iconMnemonic, so this
        // has to run first; it does, because the constructor path through resetPlainVariables
        // calls it before doCreate.
        this.rectangle = new ShapeRectangle(this.SHAPE_DRAW_2D, true, 180.0, -215.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        this.iconOval1 = new ShapeOval(this.SHAPE_DRAW_2D, true, -11.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
        this.iconOval2 = new ShapeOval(this.SHAPE_DRAW_2D, true, 9.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
        this.iconLine4 = new ShapeLine(this.SHAPE_DRAW_2D, true, -11.0, 2.0, 0.0, ColorConstants.white, 20.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        this.iconOval3 = new ShapeOval(this.SHAPE_DRAW_2D, true, -8.0, -3.0, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
        this.iconLine5 = new ShapeLine(this.SHAPE_DRAW_2D, true, -3.0, -7.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        this.iconLine3 = new ShapePolyLine(this.SHAPE_DRAW_2D, true, 5.0, -11.0, 0.0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        // Groups the six icon shapes at offset (201, -199). rectangle stays outside the group and
        // is passed to the icon separately in doCreate.
        this.iconMnemonic = new ShapeGroup(this, this.SHAPE_DRAW_2D, true, 201.0, -199.0, 0.0, 0.0, new Object[]{this.iconOval1, this.iconOval2, this.iconLine4, this.iconOval3, this.iconLine5, this.iconLine3});
    }

    @MireMexInternalCodegenAPI
    private void onStructureReady() {
    }

    private void resetPlainVariables() {
        // Creates level1 and appends it after the superclass levels, so getLevels returns the
        // inherited levels followed by level1. It then builds the icon shapes.
        this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
        this.createLevels();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return this.presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return this.icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if (port == this.in) {
            return "in";
        }
        if (port == this.out) {
            return "out";
        }
        if (port == this.ccl) {
            return "ccl";
        }
        return super.getNameOf(port);
    }

    public ConveyorMoveTo_xjal(Engine engine, Agent owner, AgentList<? extends ConveyorMoveTo_xjal> populationOfOwner) {
        // Calls getTopBlock after super, so delay, cclEnter, level1 and the shapes exist before
        // doCreate configures them.
        super(engine, owner, populationOfOwner);
        this.getTopBlock();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.onStructureReady2();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.getTopBlock();
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
        this.delay = this.instantiate_delay_xjal();
        this.cclEnter = this.instantiate_cclEnter_xjal();
        this.resetPlainVariables();
        this.onStructureReady2();
    }

    @MireMexInternalCodegenAPI
    private void onStructureReady2() {
    }

    @MireMexInternalCodegenAPI
    private void preCreate() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The presentation is set up before the blocks. level1 is initialized and handed to the
        // presentation, and the icon receives rectangle and iconMnemonic with offsets (180, -210).
        // Each embedded block is configured and created before any port is mapped onto it.
        super.doCreate();
        this.preCreate();
        this.prepareVariables();
        Map<?, ?> usdCollections = (Map<?, ?>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
            return new LinkedHashMap();
        });
        this.initStructure();
        this.onInitDone();
        this.level1.initialize();
        this.presentation.initialize_xjal(false, false, new Object[]{this.level1});
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        this.preCreate();
        this.icon.initialize_xjal((ModelElementDescriptorUtils[]) this.getElementProperty("com.miremex.libraries.material_handling.ConveyorMoveTo_xjal.icon", "modelElementDescriptors"), true, true, new Object[]{this.rectangle, this.iconMnemonic});
        this.icon.setIconOffsets(180.0, -210.0);
        this.configureDelay(this.delay, null);
        this.applyDelaySpeed(this.delay, null);
        this.delay.createAsEmbedded();
        this.configureEnter(this.cclEnter, null);
        this.applyEnterSettings(this.cclEnter, null);
        this.cclEnter.createAsEmbedded();
        // After mapping, this block's in and out stand for the delay's ports and ccl for the
        // output of cclEnter, so agents arriving here go straight into delay.
        this.in.map((Port) this.delay.in);
        this.out.map((Port) this.delay.out);
        this.ccl.map((Port) this.cclEnter.out);
        this.setupInitialConditions_xjal(ConveyorMoveTo_xjal.class);
        this.onStructureReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // Starts the superclass first, then the embedded blocks in the order they were created.
        super.doStart();
        this.delay.startAsEmbedded();
        this.cclEnter.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        this.prepareVariables();
    }

    @MireMexInternalCodegenAPI
    private void prepareVariables() {
    }

    /**
     * Each get_ owner helper returns the owner cast to that type, or null when the owner is absent
     * or of another type.
     */
    public Convey get_Convey() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof Convey) {
            return (Convey)_pOwner;
        }
        return null;
    }

    public ConveyorTurntableController_xjal get_ConveyorTurntableController_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorTurntableController_xjal) {
            return (ConveyorTurntableController_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorTurnStationController_xjal get_ConveyorTurnStationController_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorTurnStationController_xjal) {
            return (ConveyorTurnStationController_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorTransferTableController_xjal get_ConveyorTransferTableController_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorTransferTableController_xjal) {
            return (ConveyorTransferTableController_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorMergeController_xjal get_ConveyorMergeController_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorMergeController_xjal) {
            return (ConveyorMergeController_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorSplitController_xjal get_ConveyorSplitController_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorSplitController_xjal) {
            return (ConveyorSplitController_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorSimpleBatchStation_xjal get_ConveyorSimpleBatchStation_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorSimpleBatchStation_xjal) {
            return (ConveyorSimpleBatchStation_xjal)_pOwner;
        }
        return null;
    }

    public ConveyorSimpleAsyncStation_xjal get_ConveyorSimpleAsyncStation_xjal() {
        final Agent _pOwner = this.getOwner();
        if (_pOwner instanceof ConveyorSimpleAsyncStation_xjal) {
            return (ConveyorSimpleAsyncStation_xjal)_pOwner;
        }
        return null;
    }

    /**
     * Tries each owner type in a fixed order and returns the first non-null ConveyorSystem_xjal
     * found through that owner. It returns null when no owner type matches or none of them yields
     * one. get_MHLSettings and get_ConveyorSpurController_xjal follow the same pattern; the spur
     * lookup checks only the merge and split owners.
     */
    public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
        ConveyorSystem_xjal retobj;
        final ConveyorTurntableController_xjal _anctor_ConveyorTurntableController_xjal = get_ConveyorTurntableController_xjal();
        if (_anctor_ConveyorTurntableController_xjal != null && (retobj = _anctor_ConveyorTurntableController_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorTurnStationController_xjal _anctor_ConveyorTurnStationController_xjal = get_ConveyorTurnStationController_xjal();
        if (_anctor_ConveyorTurnStationController_xjal != null && (retobj = _anctor_ConveyorTurnStationController_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorTransferTableController_xjal _anctor_ConveyorTransferTableController_xjal = get_ConveyorTransferTableController_xjal();
        if (_anctor_ConveyorTransferTableController_xjal != null && (retobj = _anctor_ConveyorTransferTableController_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorMergeController_xjal _anctor_ConveyorMergeController_xjal = get_ConveyorMergeController_xjal();
        if (_anctor_ConveyorMergeController_xjal != null && (retobj = _anctor_ConveyorMergeController_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorSplitController_xjal _anctor_ConveyorSplitController_xjal = get_ConveyorSplitController_xjal();
        if (_anctor_ConveyorSplitController_xjal != null && (retobj = _anctor_ConveyorSplitController_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorSimpleBatchStation_xjal _anctor_ConveyorSimpleBatchStation_xjal = get_ConveyorSimpleBatchStation_xjal();
        if (_anctor_ConveyorSimpleBatchStation_xjal != null && (retobj = _anctor_ConveyorSimpleBatchStation_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        final ConveyorSimpleAsyncStation_xjal _anctor_ConveyorSimpleAsyncStation_xjal = get_ConveyorSimpleAsyncStation_xjal();
        if (_anctor_ConveyorSimpleAsyncStation_xjal != null && (retobj = _anctor_ConveyorSimpleAsyncStation_xjal.get_ConveyorSystem_xjal()) != null) {
            return retobj;
        }
        return null;
    }

    public MHLSettings get_MHLSettings() {
        MHLSettings retobj;
        final ConveyorTurntableController_xjal _anctor_ConveyorTurntableController_xjal = get_ConveyorTurntableController_xjal();
        if (_anctor_ConveyorTurntableController_xjal != null && (retobj = _anctor_ConveyorTurntableController_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorTurnStationController_xjal _anctor_ConveyorTurnStationController_xjal = get_ConveyorTurnStationController_xjal();
        if (_anctor_ConveyorTurnStationController_xjal != null && (retobj = _anctor_ConveyorTurnStationController_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorTransferTableController_xjal _anctor_ConveyorTransferTableController_xjal = get_ConveyorTransferTableController_xjal();
        if (_anctor_ConveyorTransferTableController_xjal != null && (retobj = _anctor_ConveyorTransferTableController_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorMergeController_xjal _anctor_ConveyorMergeController_xjal = get_ConveyorMergeController_xjal();
        if (_anctor_ConveyorMergeController_xjal != null && (retobj = _anctor_ConveyorMergeController_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorSplitController_xjal _anctor_ConveyorSplitController_xjal = get_ConveyorSplitController_xjal();
        if (_anctor_ConveyorSplitController_xjal != null && (retobj = _anctor_ConveyorSplitController_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorSimpleBatchStation_xjal _anctor_ConveyorSimpleBatchStation_xjal = get_ConveyorSimpleBatchStation_xjal();
        if (_anctor_ConveyorSimpleBatchStation_xjal != null && (retobj = _anctor_ConveyorSimpleBatchStation_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        final ConveyorSimpleAsyncStation_xjal _anctor_ConveyorSimpleAsyncStation_xjal = get_ConveyorSimpleAsyncStation_xjal();
        if (_anctor_ConveyorSimpleAsyncStation_xjal != null && (retobj = _anctor_ConveyorSimpleAsyncStation_xjal.get_MHLSettings()) != null) {
            return retobj;
        }
        return null;
    }

    public ConveyorSpurController_xjal get_ConveyorSpurController_xjal() {
        ConveyorSpurController_xjal retobj;
        final ConveyorMergeController_xjal _anctor_ConveyorMergeController_xjal = get_ConveyorMergeController_xjal();
        if (_anctor_ConveyorMergeController_xjal != null && (retobj = _anctor_ConveyorMergeController_xjal.get_ConveyorSpurController_xjal()) != null) {
            return retobj;
        }
        final ConveyorSplitController_xjal _anctor_ConveyorSplitController_xjal = get_ConveyorSplitController_xjal();
        if (_anctor_ConveyorSplitController_xjal != null && (retobj = _anctor_ConveyorSplitController_xjal.get_ConveyorSpurController_xjal()) != null) {
            return retobj;
        }
        return null;
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // A null list from the superclass is replaced by a new LinkedList, so delay and cclEnter
        // are always appended and the result is never null.
        List<Object> cht = super.getEmbeddedObjects();
        if (cht == null) {
            cht = new LinkedList<Object>();
        }
        cht.add(this.delay);
        cht.add(this.cclEnter);
        return cht;
    }

    @Override
    public AgentList<? extends ConveyorMoveTo_xjal> getPopulation() {
        return (AgentList<? extends ConveyorMoveTo_xjal>)super.getPopulation();
    }

    @Override
    public List<? extends ConveyorMoveTo_xjal> agentsInRange(double range) {
        return (List<? extends ConveyorMoveTo_xjal>)super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType logging) {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Tears down the ports first, then the embedded blocks, and calls super last, while
        // doCreate runs super first.
        this.in.onDestroy();
        this.out.onDestroy();
        this.ccl.onDestroy();
        this.delay.onDestroy();
        this.cclEnter.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        // Finishes the superclass first, then delay and cclEnter, the opposite of the order used
        // in onDestroy.
        super.doFinish();
        this.delay.doFinish();
        this.cclEnter.doFinish();
    }

    static {
        // Descriptors are built once, when the class loads, and every instance shares them through
        // getElementDesciptors.
        ConveyorMoveTo_xjal.elementDescriptors = createElementDescriptors(ConveyorMoveTo_xjal.class);
    }
}
