/*
 * Runs a pedestrian flowchart block that takes agents through its port `in`, passes them through
 * an embedded PedExit and then into an embedded Sink, which countPeds reads. Either constructor
 * path that calls setupBlock builds both embedded blocks, the presentation level and the leaf
 * shapes. doCreate then builds the shape groups, initialises the presentation and icon, configures
 * and creates both blocks, maps `in` onto pedExit's input and connects pedExit's output to sink's
 * input. doStart starts both blocks, and each agent entering pedExit triggers this block's
 * onEnter. The icon shows a count badge and a colored dot that are refreshed on each redraw and
 * toggled by clicks.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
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
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedSink<T extends Agent> extends PedBlock_xjal {
    /**
     * Built once per class and handed out by getElementDesciptors, so every instance shares the
     * same descriptor map.
     */
    @MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedSink.class);
    @MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;
    public PedExit<T> pedExit;
    public Sink<T> sink;
    @MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
    /**
     * Shares the very Font instance of the parameters label rather than creating a second one.
     */
    @MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI protected static final Font _text16_Font = new Font("SansSerif", 1, 14);
    @MireMexInternalCodegenAPI protected static final Font _iconInfoIn_Font = new Font("SansSerif", 0, 10);
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
    /**
     * Shape ids; onShapeClick switches on the literals 10 and 11, so changing _iconInfo or
     * _iconBackground here does not change which clicks are handled. _SHAPE_NEXT_ID_xjal is the
     * first id after the last one used, 14.
     */
    @MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;
    @MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 3;
    @MireMexInternalCodegenAPI protected static final int _roundRectangle1 = 4;
    @MireMexInternalCodegenAPI protected static final int _roundRectangle = 5;
    @MireMexInternalCodegenAPI protected static final int _text16 = 6;
    @MireMexInternalCodegenAPI protected static final int _group10 = 7;
    @MireMexInternalCodegenAPI protected static final int _iconFakeShape = 8;
    @MireMexInternalCodegenAPI protected static final int _iconInfoIn = 9;
    @MireMexInternalCodegenAPI protected static final int _iconInfo = 10;
    @MireMexInternalCodegenAPI protected static final int _iconBackground = 11;
    @MireMexInternalCodegenAPI protected static final int _line3 = 12;
    @MireMexInternalCodegenAPI protected static final int _line4 = 13;
    @MireMexInternalCodegenAPI protected static final int _iconMnemonic = 14;
    @MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 15;
    /**
     * Leaf shapes are created by initShapes during setupBlock, and group shapes only in doCreate,
     * so group fields stay null until doCreate has run.
     */
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text16;
    protected ShapeGroup group10;
    protected ShapeLine iconFakeShape;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeOval iconBackground;
    protected ShapeLine line3;
    protected ShapeLine line4;
    protected ShapeGroup iconMnemonic;
    protected Level level1;
    /**
     * The parent's levels followed by level1, set in createLevels; it stays null on an instance
     * built with the no-argument constructor, which never runs setupBlock.
     */
    private Level[] levels;
    /**
     * Outer input of this block; doCreate maps it onto pedExit's input, so agents sent here
     * actually enter pedExit.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * Called through handleExitEnter once for each agent entering pedExit; the body only binds the
     * local `sink` to this block, so a subclass overrides this method to react to arrivals.
     */
    public void onEnter(T agent) {
        PedSink sink = this;
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }


    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent obj) {
        // Matches by identity against the two embedded blocks; any other agent is named by the
        // superclass.
        if (obj == pedExit) return "pedExit";
        if (obj == sink) return "sink";
        return super.getNameOf(obj);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent obj) {
        return super.getAnimationSettingsOf(obj);
    }

    @Override
    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    /**
     * The anonymous PedExit reports no database logging for any logging type and forwards each
     * arrival to handleExitEnter, which turns the exit's entry event into this block's onEnter.
     */
    protected PedExit<T> instantiate_pedExit_xjal() {
        return new PedExit<T>(getEngine(), this, null) {
            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingTypeParam) {
                return false;
            }

            @Override
            public void onEnter(T agent) {
                handleExitEnter(this, agent);
            }
        };
    }

    /**
     * Runs in doCreate with a null input, before setExitSpeed and before the exit is created as
     * embedded.
     */
    private void configureExit(PedExit<T> obj, TableInput input) {

    }

    @MireMexInternalCodegenAPI
    private void setExitSpeed(PedExit<T> obj, TableInput input) {
        // Ignores the table input and always sets 10 MPS.
        obj.setSpeed(10.0, MPS);
    }

    /**
     * Unlike the exit, the sink only disables database logging and adds no arrival hook.
     */
    protected Sink<T> instantiate_sink_xjal() {
        return new Sink<T>(getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingTypeParam) {
                return false;
            }
        };
    }

    private void configureSink(Sink<T> obj, TableInput input) {

    }

    @MireMexInternalCodegenAPI
    private void setSinkSpeed(Sink<T> obj, TableInput input) {
        obj.setSpeed(10.0, MPS);
    }

    /**
     * The block argument is not consulted; every arrival goes to the same onEnter.
     */
    private void handleExitEnter(PedExit<T> block, T agent) {
        onEnter(agent);

    }


    @Override
    void loadSettings() {
        super.loadSettings();
    }

    /**
     * Reads the sink's count, that is agents that reached the sink, which updateOvalColor uses for
     * the icon dot.
     */
    public long countPeds() {
        return sink.count();
    }

    @Override
    public String toString() {
        // Reports the count at the input of pedExit's inner process block, which differs from
        // countPeds, the number that reached the sink.
        return Messages.ElementName.SINK.formatMessage(getFullName(), pedExit.processBlock.in.count());
    }

    private double currentTime() {
        return time();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent ag) {
        return super.isEmbeddedAgentPresentationVisible(ag);
    }

    @MireMexInternalCodegenAPI
    private void initLabels() {
        // group10 is created in onPresentationCreated, so doCreate must call that before this
        // method.
        level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel, group10});
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeUID, int clickButton, double x, double y) {
        // 10 arrives from iconInfo and 11 from iconBackground. Clicking the badge hides counters
        // and turns the marker red; clicking the dot flips visibility and colors the marker by the
        // new state, e.g. hidden counters become visible and the marker turns yellow. Handled
        // clicks return false, any other id goes to the superclass.
        switch(shapeUID) {
            case 10:
                ShapeGroup iconInfo = this.iconInfo;
                PedSink.this.setCountersVisible(false);
                PedSink.this.iconFakeShape.setColor(ColorConstants.red);
                break;
            case 11:
                ShapeOval iconBackground = this.iconBackground;
                PedSink.this.setCountersVisible(!PedSink.this.isCountersVisible());
                PedSink.this.iconFakeShape.setColor(PedSink.this.isCountersVisible()?ColorConstants.yellow:ColorConstants.red);
                break;
            default:
                return super.onShapeClick(shapeUID, clickButton, x, y);
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void updateCountText(ShapeText t) {
        // Pins the text at a fixed offset inside its group and shows the current count of `in` on
        // every refresh.
        t.setX(-1.0);
        t.setY(0.0);
        t.setText(PedSink.this.in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateGroupVisibility(ShapeGroup g) {
        // Re-evaluated on every refresh, so toggling counter visibility takes effect on the next
        // redraw.
        g.setVisible(PedSink.this.isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateOvalColor(ShapeOval oval) {
        // The fill depends only on whether the sink count is above zero, e.g. zero agents gives
        // fillColor(false).
        oval.setFillColor(ElevatorColors.fillColor(PedSink.this.countPeds() > 0L));
    }

    @Override
    public Level[] getLevels() {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void initShapes() {
        // Only leaf shapes are built here; groups that reference them are built later in
        // onPresentationCreated. The flowchart frame shapes start hidden.
        this.ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);

        this.FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);

        this.roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.oliveDrab, 300.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        this.roundRectangle1.setVisible(false);

        this.roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, _roundRectangle_Fill_Color, 300.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
        this.roundRectangle.setVisible(false);

        this.text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart", _text16_Font, ALIGNMENT_LEFT);
        this.text16.setVisible(false);

        this.iconFakeShape = new ShapeLine(SHAPE_DRAW_2D, true, 155.0, -200.0, 0.0, ColorConstants.red, 14.0, 0.0, 0.0, 2.0, 0.0, LINE_STYLE_SOLID);

        // Refreshes its own text before the superclass applies dynamic properties.
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 14.0, -5.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                PedSink.this.updateCountText(this);
                super.updateDynamicProperties();
            }
        };

        // Recolors itself on each refresh and routes clicks to onShapeClick as id 11 with button
        // 0.
        this.iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 160.0, -200.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 12.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                PedSink.this.updateOvalColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedSink.this.onShapeClick(11, 0, x, y);
            }
        };

        // line3 runs from (-6,-6) to (4,4) and line4 from (-6,4) to (4,-6), so the two white
        // strokes cross to form an X.
        this.line3 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0, -6.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 2.0, 0.0, LINE_STYLE_SOLID);

        this.line4 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0, 4.0, 0.0, ColorConstants.white, 10.0, -10.0, 0.0, 2.0, 0.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void onPresentationCreated() {
        // Wraps the three hidden flowchart frame shapes and is itself hidden.
        this.group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.0, -90.0, 0.0, 0.0, new Object[]{roundRectangle1, roundRectangle, text16});
        this.group10.setVisible(false);

        // Holds only the count text; its visibility follows isCountersVisible and clicks are
        // routed as id 10.
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 150.0, -200.0, 0.0, 0.0, new Object[]{iconInfoIn}) {
            @Override
            public void updateDynamicProperties() {
                PedSink.this.updateGroupVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedSink.this.onShapeClick(10, 0, x, y);
            }
        };

        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 161.0, -199.0, 0.0, 0.0, new Object[]{line3, line4});

    }

    @MireMexInternalCodegenAPI
    private void onCreated() {

    }

    private void createLevels() {
        // Appends level1 after the parent's levels, then builds the leaf shapes so they exist
        // before doCreate groups them.
        this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
        initShapes();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> obj) {
        if (obj == in) return "in";
        return super.getNameOf(obj);
    }

    /**
     * Builds the embedded blocks and shapes immediately; instantiateBaseStructure_xjal does the
     * same, so either path replaces pedExit and sink with fresh instances.
     */
    public PedSink(Engine engine, Agent owner, AgentList<? extends PedSink> population) {
        super(engine, owner, population);
        setupBlock();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        refreshOwner();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        setupBlock();
    }

    @MireMexInternalCodegenAPI
    private void setupBlock() {
        this.pedExit = instantiate_pedExit_xjal();
        this.sink = instantiate_sink_xjal();
        createLevels();
        refreshOwner();
    }

    @MireMexInternalCodegenAPI
    private void refreshOwner() {
    }

    public PedSink() {
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        resetPlainVariables();
        getTopBlock();
        // Fetches the root agent's "UsdCollections" object, supplying an empty LinkedHashMap when
        // the root has none.
        Map<?, ?> modelCollections = (Map<?, ?>) PedSink.this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        // Order matters: groups first, then labels into level1, then level1 initialisation, then
        // the presentation that contains level1.
        onPresentationCreated();
        initLabels();
        PedSink.this.level1.initialize();
        PedSink.this.presentation.initialize_xjal(false, false, new Object[]{PedSink.this.level1});
        PedSink.this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        resetPlainVariables();
        // The icon takes its descriptors from an element property plus the four icon shapes, and
        // its offsets match the icon position used by iconInfo.
        PedSink.this.icon.initialize_xjal((ModelElementDescriptorUtils[]) PedSink.this.getElementProperty("com.miremex.libraries.pedestrian.PedSink.icon", "modelElementDescriptors"), true, true, new Object[]{PedSink.this.iconFakeShape, PedSink.this.iconInfo, PedSink.this.iconBackground, PedSink.this.iconMnemonic});
        PedSink.this.icon.setIconOffsets(150.0, -200.0);
        // Each embedded block is configured and given its speed before createAsEmbedded, with no
        // table input.
        PedSink.this.configureExit(PedSink.this.pedExit, null);
        PedSink.this.setExitSpeed(PedSink.this.pedExit, null);
        PedSink.this.pedExit.createAsEmbedded();
        PedSink.this.configureSink(PedSink.this.sink, null);
        PedSink.this.setSinkSpeed(PedSink.this.sink, null);
        PedSink.this.sink.createAsEmbedded();
        // Wiring happens only after both blocks exist: outer `in` feeds pedExit, whose output
        // feeds the sink.
        PedSink.this.in.map((Port) PedSink.this.pedExit.in);
        PedSink.this.pedExit.out.connect((Port) PedSink.this.sink.in);
        PedSink.this.setupInitialConditions_xjal(PedSink.class);
        onCreated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Sets the speed only when the extension is both spatial-metrics and space-typed, and this
        // agent's current spatial-metrics extension is not already space-typed.
        if ((ext instanceof ExtAgentWithSpatialMetrics) && (Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(0.016666666666666666d, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // Embedded blocks start after this block's own start, exit first, then sink.
        this.pedExit.startAsEmbedded();
        this.sink.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        getTopBlock();
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> ret = super.getEmbeddedObjects();
        // The superclass may return null; a new list is used then so both embedded blocks are
        // always appended.
        if (ret == null) {
            ret = new LinkedList<>();
        }
        ret.add(this.pedExit);
        ret.add(this.sink);
        return ret;
    }

    @Override
    public AgentList<? extends PedSink> getPopulation() {
        // Narrows the superclass result with an unchecked cast.
        return (AgentList<? extends PedSink>) super.getPopulation();
    }

    @Override
    public List<? extends PedSink> agentsInRange(double radius) {
        return (List<? extends PedSink>) super.agentsInRange(radius);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Tears down the port and both embedded blocks before the superclass destroys this block.
        this.in.onDestroy();
        this.pedExit.onDestroy();
        this.sink.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        // Finishes this block first, then the exit, then the sink.
        this.pedExit.doFinish();
        this.sink.doFinish();
    }
}
