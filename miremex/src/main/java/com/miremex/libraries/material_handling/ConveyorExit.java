/*
 * Takes agents off a conveyor as a flowchart block. Agents arrive through the mapped in port into
 * the embedded PlainTransfer named enter. Its onEnter callback runs handleEnter, which detaches
 * each agent from its conveyor controller and network, optionally clears its space, and then calls
 * the onExit hook; agents continue out through the port mapped to enter.out. Construction runs
 * initStructure, which creates enter, the levels and the basic shapes. doCreate then wraps those
 * shapes in groups, initializes level, presentation and icon, sets enter's speed, creates it as
 * embedded and maps the ports, and doStart starts enter. Clicking the icon toggles in/out
 * counters.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Conveyor exit takes material items off the conveyor
 */
public class ConveyorExit<T extends Agent> extends MHLBlock_xjal   implements ResourceCompatibleBlock {

    /**
     * Built once per class from ConveyorExit.class, and handed to the engine by
     * getElementDesciptors.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private static java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors4
       = createElementDescriptors(com.miremex.libraries.material_handling.ConveyorExit.class);

    /**
     * Zero because the block declares no statecharts.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    @SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
    protected final static int _STATECHART_COUNT_xjal = 0;
    /**
     * Embedded transfer block; agents entering it leave the conveyor
     */
    public PlainTransfer<T> enter;
    /**
     * A 10-point plain sans-serif font; the in-counter font below refers to the same Font object,
     * so both counters render alike.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static java.awt.Font _iconInfoOut_Font = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 10);
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static java.awt.Font _iconInfoIn_Font = _iconInfoOut_Font;
    /**
     * The shape ids from here through _iconMnemonic identify shapes for onShapeClick; only
     * _iconInfo and _rectangle have cases there, and the rest fall through to the superclass.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconInfoOut = 2;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconInfoIn = 3;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconInfo = 4;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _rectangle = 5;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconOval1 = 6;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconOval2 = 7;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconLine4 = 8;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconOval3 = 9;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconLine3 = 10;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _polyline = 11;
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static int _iconMnemonic = 12;
    /**
     * One past the highest shape id used above, 12.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    @SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
    protected final static int _SHAPE_NEXT_ID_xjal = 13;
    // -- Shape components --
    protected com.miremex.engine.presentation.ShapeText iconInfoOut;
    /**
     * These shape fields stay null until onLevelsCreated assigns the basic shapes; the two groups
     * are built later in onBeforeInit because they take the other shapes as members.
     */
    protected com.miremex.engine.presentation.ShapeText iconInfoIn;
    protected com.miremex.engine.presentation.ShapeGroup iconInfo;
    protected com.miremex.engine.presentation.ShapeRectangle rectangle;
    protected com.miremex.engine.presentation.ShapeOval iconOval1;
    protected com.miremex.engine.presentation.ShapeOval iconOval2;
    protected com.miremex.engine.presentation.ShapeLine iconLine4;
    protected com.miremex.engine.presentation.ShapeOval iconOval3;
    protected com.miremex.engine.presentation.ShapePolyLine iconLine3;
    protected com.miremex.engine.presentation.ShapePolyLine polyline;
    protected com.miremex.engine.presentation.ShapeGroup iconMnemonic;
    // -- Levels --
    @SuppressWarnings("PointlessBooleanExpression")
    protected com.miremex.engine.markup.Level level1;
    /**
     * Holds the superclass levels followed by level1; filled by createLevels and returned by
     * getLevels.
     */
    private com.miremex.engine.markup.Level[] levels4;

    /**
     * Mapped to enter.in in doCreate; its count drives the left counter text and the rectangle
     * fill.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    /**
     * Mapped to enter.out in doCreate; its count drives the right counter text.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Returns whether the agent should also be removed from its space on exit
     */
    public boolean removeFromSpace(T agent) {
        // Consulted inside removeFromConveyor after the network is cleared; returning false here
        // keeps each agent in its space unless a subclass overrides this.
        ConveyorExit exit = this;
        return false;
    }

    /**
     * Runs from handleEnter only after the agent has been removed from its conveyor; the body here
     * is empty.
     */
    public void onExit(T agent) {
        ConveyorExit exit = this;
    }

    /**
     * No parameters of its own, so only the inherited defaults are set.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    // element descriptors
    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public java.util.Map<java.lang.String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors() {
        // Returns the static map built at class load.
        return elementDescriptors4;
    }

    @Override
    public String getNameOf(final com.miremex.engine.Agent agent)  {
        // Identity comparison, so only the embedded transfer block itself is named "enter".
        if (agent == enter) {
            return "enter";
        }
        return super.getNameOf(agent);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.Agent agent)  {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(final com.miremex.engine.AgentList<?> agentList)  {
        return super.getNameOf(agentList);
    }

    @Override
    public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(final com.miremex.engine.AgentList<?> agentList)  {
        return super.getAnimationSettingsOf(agentList);
    }

    protected PlainTransfer<T> instantiate_enter_xjal() {
        // Anonymous subclass owned by this block that disables database logging and forwards every
        // entering agent to handleEnter, which is the only link between the transfer and the
        // conveyor removal logic.
        return new PlainTransfer<T>(getEngine(), this, null ){
            @com.miremex.engine.MireMexInternalCodegenAPI
            public boolean isLoggingToDB(com.miremex.engine.database.LoggingType icalLogginType) {
                return false;
            }
            public void onEnter(T p) {
                ConveyorExit.this.handleEnter(this, p);
            }
        };
    }

    /**
     * Empty; doCreate calls it with a null table before the speed is set.
     */
    private void configureEnter(PlainTransfer<T> block, com.miremex.engine.database.TableInput table) {
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void setTransferSpeed(PlainTransfer<T> block, com.miremex.engine.database.TableInput table) {
        // Speed is fixed at 10.0 in MPS units; the table argument is not read.
        block.setSpeed(10.0, MPS);
    }

    /**
     * Removal runs before onExit, so the hook always sees an agent already detached from its
     * conveyor controller and network.
     */
    private void handleEnter(final PlainTransfer<T> block, final T p)
    {
        removeFromConveyor(p);
        onExit(p);
    }

    private void removeFromConveyor(final T a)
    {
        // The agent's material-item extension records the conveyor controller currently carrying
        // it.
        final ConveyorPathController_xjal cpc = MaterialItemExtension.ext(a).getConveyorController();
        // A null controller means the agent is not on any conveyor; the block reports this through
        // error() and logs the agent.
        if(cpc == null)
        {
            error(Messages.ErrorMessage.AGENT_IS_NOT_IN_THE_CONVEYOR.getText());
            MHLLogger.error(this, "process - agent not found {agent=%s}", a);
        }
        // The agent is dropped from the controller first, then its network link is cleared.
        cpc.removeAgentItem(a);
        a.setNetwork(null);
        // Space is cleared only when the removeFromSpace hook returns true; with the default false
        // it stays set.
        if(removeFromSpace(a)) {
            a.setSpace(null);
        }
    }

    @SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions", "ConstantIfStatement"})
    @com.miremex.engine.MireMexInternalAPI
    public com.miremex.libraries.processmodeling.InPort getInPort(final com.miremex.engine.Port<?,?> port) {
        // Port lookups are delegated to the embedded transfer, so the block's in ports resolve to
        // those of enter.
        return enter.getInPort(port);
    }

    @Override
    public String toString()
    {
        // Builds a three-line summary; for a block with 5 agents in and 4 out it yields the full
        // name, ": ConveyEnter", then "  In:  5" and "  Out: 4", each line ending in a newline.
        return getFullName() + ": ConveyEnter\n"
            + "  In:  " + in.count() + "\n"
            + "  Out: " + out.count() + "\n";
    }

    private double currentTime()
    {
        // Thin wrapper over the engine's current model time.
        return time();
    }

    //region MH console
    /**
     * Returns the {@link com.miremex.libraries.material_handling.Convey conveyor network} that owns this block.
     * @return Parent network agent, or {@code null} if the owner is not a conveyor network
     */
    public com.miremex.libraries.material_handling.Convey get_Convey() {
        // The owner is checked with instanceof, so any other owner type, or no owner, yields null.
        final com.miremex.engine.Agent _owner = getOwner();
        if(_owner instanceof com.miremex.libraries.material_handling.Convey) {
            return (com.miremex.libraries.material_handling.Convey)_owner;
        }
        return null;
    }

    /**
     * Returns the {@link LiftController_xjal lift} that owns this block.
     * @return Parent lift agent, or {@code null} if the owner is not a lift
     */
    public com.miremex.libraries.material_handling.LiftController_xjal get_LiftController_xjal() {
        // Same instanceof pattern as get_Convey, for a lift owner.
        final com.miremex.engine.Agent _owner = getOwner();
        if(_owner instanceof com.miremex.libraries.material_handling.LiftController_xjal) {
            return (com.miremex.libraries.material_handling.LiftController_xjal)_owner;
        }
        return null;
    }

    /**
     * MHL settings of the owning {@link LiftController_xjal lift},
     * otherwise  {@code null}
     */
    public com.miremex.libraries.material_handling.MHLSettings get_MHLSettings() {
        // Resolves settings through the owning lift; null when there is no lift owner or the lift
        // returns no settings.
        final com.miremex.libraries.material_handling.LiftController_xjal lift = get_LiftController_xjal();
        if(lift != null) {
            final com.miremex.libraries.material_handling.MHLSettings mhs = lift.get_MHLSettings();
            if(mhs != null) {
                return mhs;
            }
        }
        return null;
    }
    //endregion

    @Override
    public List<Object> getEmbeddedObjects() {
        // The inherited list may be null, in which case a fresh list is used; enter is appended so
        // the engine sees it as an embedded object.
        List<Object> objectList = super.getEmbeddedObjects();
        if (objectList == null) {
            objectList = new LinkedList<>();
        }
        objectList.add(enter);
        return objectList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public com.miremex.engine.AgentList<? extends ConveyorExit> getPopulation() {
        // Only narrows the inherited population's element type; the cast is unchecked.
        return (com.miremex.engine.AgentList<? extends ConveyorExit>)super.getPopulation();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<? extends ConveyorExit> agentsInRange(double range) {
        // Narrows the inherited result's type; the cast is unchecked.
        return (List<? extends ConveyorExit>)super.agentsInRange(range);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(com.miremex.engine.database.LoggingType icalLoggingType) {
        // Database logging is switched off for this block, as it is for enter.
        return false;
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void onDestroy() {
        // Both ports are torn down first, then the embedded block, then the superclass.
        in.onDestroy();
        out.onDestroy();
        enter.onDestroy();
        super.onDestroy();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doFinish() {
        // The superclass finishes before the embedded transfer.
        super.doFinish();
        enter.doFinish();
    }

    /**
     * Point offsets for iconLine3, relative to its position; each of these helpers returns a new
     * three-element array, matching the point count 3 passed to the polyline constructors.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _iconLine3_pointsDX_xjal() { return new double[]{0.0,4.0,0.0};}
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _iconLine3_pointsDY_xjal() { return new double[]{0.0,4.0,8.0};}
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _iconLine3_pointsDZ_xjal() { return new double[]{0.0,0.0,0.0};}
    /**
     * Point offsets for polyline, read the same way as those for iconLine3.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _polyline_pointsDX_xjal() { return new double[]{0.0,0.0,8.0};}
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _polyline_pointsDY_xjal() { return new double[]{0.0,-4.0,-4.0};}
    @com.miremex.engine.MireMexInternalCodegenAPI
    protected final static double[] _polyline_pointsDZ_xjal() { return new double[]{0.0,0.0,0.0};}


    @SuppressWarnings("Convert2Diamond")
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void addLevelElements(){
        // Adds an empty array, so level1 holds no level elements of its own.
        this.level1.addAll(new com.miremex.engine.markup.LevelElement[0]);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeId, int clicks, double x, double y) {
        // A click on the info group hides the counters, a click on the rectangle toggles them, and
        // any other id is delegated; handled ids return false.
        switch(shapeId){
            case _iconInfo:{
                final com.miremex.engine.presentation.ShapeGroup shape = this.iconInfo;
                setCountersVisible(false);
                break;
            }
            case _rectangle:{
                final com.miremex.engine.presentation.ShapeRectangle shape = this.rectangle;
                // Flips the visibility flag: shown becomes hidden and hidden becomes shown.
                if(!isCountersVisible()){
                    setCountersVisible(true);
                }else {
                    setCountersVisible(false);
                }
                break;
            }
            default: return super.onShapeClick(shapeId, clicks, x, y);
        }
        return false;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void updateOutCount(com.miremex.engine.presentation.ShapeText txt){
        // Position is reset on every dynamic update, and the text is set to the current out count.
        txt.setX(41.0);
        txt.setY(0.0);
        txt.setText(out.count());
    }
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void updateInCount(com.miremex.engine.presentation.ShapeText txt){
        // Mirrors updateOutCount for the in port, at a different x position.
        txt.setX(-1.0);
        txt.setY(0.0);
        txt.setText(in.count());
    }
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void updateIconVisibility(com.miremex.engine.presentation.ShapeGroup g){
        // The whole counter group follows the counters-visible flag, so one setter shows or hides
        // both texts.
        g.setVisible(isCountersVisible());
    }
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void updateRectangleFill(com.miremex.engine.presentation.ShapeRectangle txt){
        // Fill is chosen by ConveyPresentationUtils from whether any agent has ever passed the in
        // port.
        txt.setFillColor(ConveyPresentationUtils.fillColor(in.count() > 0));
    }

    @Override
    public com.miremex.engine.markup.Level[] getLevels() {
        // Returns the array assembled in createLevels; null before that runs.
        return levels4;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onLevelsCreated(){
        // Each dynamic shape overrides updateDynamicProperties to run its update helper before the
        // superclass update, so counts and fill are refreshed on every redraw.
        iconInfoOut =  new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                ConveyorExit.this.updateOutCount(this);
                super.updateDynamicProperties();
            }
        };
        iconInfoIn =  new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                ConveyorExit.this.updateInCount(this);
                super.updateDynamicProperties();
            }
        };
        // Besides its fill update, the rectangle forwards clicks to onShapeClick with the
        // _rectangle id and a click count of 0.
        rectangle =  new com.miremex.engine.presentation.ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -165.0, 0.0, 0.0, null, ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                ConveyorExit.this.updateRectangleFill(this);
                super.updateDynamicProperties();
            }

            @com.miremex.engine.MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return ConveyorExit.this.onShapeClick(_rectangle, 0, x, y);
            }
        };
        iconOval1 =  new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, -11.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
        iconOval2 =  new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, 9.0, 5.0, 0.0, 0.0, ColorConstants.white, null, 3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
        iconLine4 =  new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, -11.0, 2.0, 0.0, ColorConstants.white, 20.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
        iconOval3 =  new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, -6.0, -3.0, 0.0, 0.0, null, ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
        iconLine3 =  new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 2.0, -15.0, 0.0, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
        polyline =  new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, -6.0, -7.0, 0.0, ColorConstants.white, null, 3, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onBeforeInit(){
        // Created after onLevelsCreated, since the group takes iconInfoOut and iconInfoIn as
        // members; its clicks go to onShapeClick with _iconInfo.
        iconInfo =  new com.miremex.engine.presentation.ShapeGroup(ConveyorExit.this, SHAPE_DRAW_2D, true, 180.0, -150.0, 0.0, 0.0, iconInfoOut, iconInfoIn) {
            @Override
            public void updateDynamicProperties() {
                ConveyorExit.this.updateIconVisibility(this);
                super.updateDynamicProperties();
            }

            @com.miremex.engine.MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return ConveyorExit.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };
        // Groups the six basic icon shapes so the icon can be placed as one element.
        iconMnemonic =  new com.miremex.engine.presentation.ShapeGroup(ConveyorExit.this, SHAPE_DRAW_2D, true, 201.0, -149.0, 0.0, 0.0, iconOval1, iconOval2, iconLine4, iconOval3, iconLine3, polyline);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onInitDone(){
//do stuff required after initializing level
    }

    private void createLevels(){
        // The single level of this block, drawn in both 2D and 3D.
        this.level1 = new com.miremex.engine.markup.Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);

        // Inherited levels come first, followed by level1; the shapes are then created in
        // onLevelsCreated.
        levels4 = com.miremex.engine.UtilitiesArray.concatenateArrays(super.getLevels(),new com.miremex.engine.markup.Level[] {this.level1});
        onLevelsCreated();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape() {
        // Exposes the inherited presentation group that doCreate initializes with level1.
        return this.presentation;
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape() {
        // Exposes the inherited icon group that doCreate fills with the three top-level shapes.
        return this.icon;
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public String getNameOf(com.miremex.engine.Port<?, ?> p) {
        // Port names are matched by identity: "in", then "out", otherwise the superclass answers.
        if (p == this.in) {
            return "in";
        }
        if (p == this.out) {
            return "out";
        }
        return super.getNameOf(p);
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent child) {
        return super.isEmbeddedAgentPresentationVisible(child);
    }

    //region Constructors
    public ConveyorExit() {
    }

    /**
     * Builds the structure immediately; the no-argument constructor leaves this to
     * instantiateBaseStructure_xjal.
     */
    public ConveyorExit(Engine engine, Agent owner, AgentList<? extends ConveyorExit> entrance) {
        super(engine, owner, entrance);
        initStructure();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // The superclass updates first, then the structure-ready hook runs again.
        onStructureReady();
    }

    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        // The path for instances made with the no-argument constructor.
        initStructure();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void initStructure() {
        // Order matters: enter must exist before doCreate configures and maps it, and the levels
        // must exist before their shapes are built.
        enter = instantiate_enter_xjal();
        createLevels();
        onStructureReady();
    }

    /**
     * Empty hook, called after initStructure and after owner changes.
     */
    @com.miremex.engine.MireMexInternalCodegenAPI
    private void onStructureReady(){};
    //endregion Constructors


    @Override
    @com.miremex.engine.MireMexInternalCodegenAPI
    public void doCreate() {
        // The superclass is created first, then the plain variables are reset and set up.
        super.doCreate();
        resetPlainVariables();
        initPlainVariables();
        // Gets the root agent's shared "UsdCollections" object, creating an empty
        // insertion-ordered map on first request.
        final Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class)
                .getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

        // The groups must be built before the level is initialized and before the icon receives
        // them.
        onBeforeInit();
        addLevelElements();
        level1.initialize();
        // The presentation is initialized with level1, then its 3D background is set to silver.
        presentation.initialize_xjal(false, false, level1);
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        resetPlainVariables();
        // The icon gets its descriptors from an element property and the three top-level shapes:
        // the counter group, the rectangle and the mnemonic group.
        icon.initialize_xjal(
                (ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorExit.icon", "modelElementDescriptors"),
                true, true,
                iconInfo, rectangle, iconMnemonic);
        icon.setIconOffsets(180.0, -160.0);

        // enter is configured and given its speed before createAsEmbedded, so these settings are
        // in place at creation.
        configureEnter(enter, (TableInput) null);
        setTransferSpeed(enter, (TableInput) null);
        enter.createAsEmbedded();

        // Ports are mapped only after enter is created, tying the block's ports to the transfer's
        // ports.
        in.map(enter.in);
        out.map(enter.out);
        // Initial conditions are applied for this class once the structure is fully wired.
        setupInitialConditions_xjal(ConveyorExit.class);

        onInitDone();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        super.doStart();
        // The embedded transfer starts only after the superclass has started.
        enter.startAsEmbedded();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    @Override
    public void setupPlainVariables_xjal() {
        // Reinitializes this class's plain variables after the inherited setup, currently a no-op.
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void resetPlainVariables(){
    }

    @com.miremex.engine.MireMexInternalCodegenAPI
    private void initPlainVariables(){
    }

}
