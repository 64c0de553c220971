/*
 * Road-traffic block that ends a car's trip. Agents arriving on the `in` port are passed straight
 * to an embedded Sink. For each agent the sink receives, the onEnter hook runs and then the car
 * found through CarExtensionLookup is disposed. An icon shows how many agents have entered,
 * changes its background fill once any have arrived, and toggles the counter display on click.
 * Structure is built in order: the constructor creates the sink and the extra level, doCreate
 * creates the sink as embedded and maps the port to it, doStart starts it, and doFinish and
 * onDestroy forward to it.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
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
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Sink;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CarDispose<T extends Agent> extends CarBlock_xjal {
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors2 = createElementDescriptors(CarDispose.class);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Bound to the sink's input in doCreate; the icon counter and the background colour read its
     * count.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    @MireMexInternalAPI
    public Sink<T> sink;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = new Font("SansSerif", 0, 10);
    /**
     * The constructor flag keeps the alpha part of the packed value; updateBackgroundColor
     * replaces this fill on every update.
     */
    protected static final Color _iconBackground_Fill_Color = new Color(-11513776, true);
    /**
     * Shape identifiers; onShapeClick uses 3 for the counter group and 4 for the background oval,
     * and the next free identifier is 8.
     */
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 4;
    @MireMexInternalCodegenAPI
    protected static final int _line3 = 5;
    @MireMexInternalCodegenAPI
    protected static final int _line4 = 6;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 7;
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 8;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeOval iconBackground;
    protected ShapeLine line3;
    protected ShapeLine line4;
    protected ShapeGroup iconMnemonic;
    protected Level level1;
    private Level[] levels2;

    /**
     * Hook run for each agent the sink receives, before that agent's car is disposed; subclasses
     * override it to react to arrivals.
     */
    public void onEnter(T agent) {
        CarDispose dispose = this;
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors2;
    }

    @Override
    public String getNameOf(Agent agent) {
        // Reports the embedded sink under the name "sink" and defers every other agent to the
        // parent.
        return agent == this.sink ? "sink" : super.getNameOf(agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    public String getNameOf(AgentList<?> list) {
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
        return super.getAnimationSettingsOf(list);
    }

    protected Sink<T> instantiate_sink_xjal() {
        // The anonymous sink has no population of its own, and its onEnter routes every arrival
        // back to this block.
        return new Sink<T>(this.getEngine(), this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType ofType) {
                return false;
            }

            public void onEnter(T agent) {
                CarDispose.this.onSinkEnter(this, agent);
            }
        };
    }

    private void configureInput(Sink<T> tSink, TableInput input) {
    }

    @MireMexInternalCodegenAPI
    private void initTable(Sink<T> tSink, TableInput input) {
    }

    private void onSinkEnter(Sink<T> sink, T agent) {
        // The hook runs first, before the car is disposed.
        this.onEnter(agent);
        // remove the car belonging to this agent from the road network
        CarExtensionLookup.getExtension(agent).getCar().dispose();
    }

    public long count() {
        // Counts the agents that entered the sink's input, which is the same stream as this
        // block's mapped `in` port.
        return this.sink.in.count();
    }

    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append(this.getFullName());
        out.append(": CarDispose\n");
        out.append("Cars exited: ");
        out.append(this.format(this.sink.in.count()));
        return out.toString();
    }

    private double currentTime() {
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

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        this.level1.addAll(new LevelElement[0]);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int element, int part, double x, double y) {
        // Clicking the counter group hides the counters, and clicking the background toggles them;
        // handled clicks return false, and any other identifier goes to the parent.
        switch (element) {
            case 3: {
                ShapeGroup iconInfo = this.iconInfo;
                this.setCountersVisible(false);
                break;
            }
            case 4: {
                ShapeOval iconBackground = this.iconBackground;
                if (!this.isCountersVisible()) {
                    this.setCountersVisible(true);
                    break;
                }

                this.setCountersVisible(false);
                break;
            }
            default:
                return super.onShapeClick(element, part, x, y);
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void updateCountText(ShapeText shape) {
        shape.setX(-1.0);
        shape.setY(0.0);
        // The text shows the running arrival count, for example "3" after three cars have entered.
        shape.setText(this.in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateGroupVisibility(ShapeGroup shape) {
        shape.setVisible(this.isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundColor(ShapeOval shape) {
        // The fill depends only on whether at least one agent has entered; a count of 0 passes
        // false and any positive count passes true.
        shape.setFillColor(ShapeStyles.backgroundFill(this.in.count() > 0L));
    }

    @Override
    public Level[] getLevels() {
        return this.levels2;
    }

    @MireMexInternalCodegenAPI
    private void initShapes() {
        // These shapes are built during construction, before initIcon runs in doCreate, because
        // the counter group created there wraps iconInfoIn.
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 14.0, -5.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                CarDispose.this.updateCountText(this);
                super.updateDynamicProperties();
            }
        };
        // A click on the oval is routed to onShapeClick with identifier 4.
        this.iconBackground = new ShapeOval(SHAPE_DRAW_2D, true, 210.0, -210.0, 0.0, 0.0, (Color)null, _iconBackground_Fill_Color, 12.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                CarDispose.this.updateBackgroundColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return CarDispose.this.onShapeClick(4, 0, x, y);
            }
        };
        // The two white strokes cross: the first runs from (-6,-6) to (4,4) and the second from
        // (-6,4) to (4,-6).
        this.line3 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0, -6.0, 0.0, ColorConstants.white, 10.0, 10.0, 0.0, 2.0, 0.0, LINE_STYLE_SOLID);
        this.line4 = new ShapeLine(SHAPE_DRAW_2D, true, -6.0, 4.0, 0.0, ColorConstants.white, 10.0, -10.0, 0.0, 2.0, 0.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void initIcon() {
        // Built in doCreate; its visibility follows isCountersVisible on each update, and clicks
        // are routed with identifier 3.
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200.0, -210.0, 0.0, 0.0, new Object[]{this.iconInfoIn}) {
            @Override
            public void updateDynamicProperties() {
                CarDispose.this.updateGroupVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return CarDispose.this.onShapeClick(3, 0, x, y);
            }
        };
        // Groups the two crossing lines as the icon's mnemonic, placed near the background oval.
        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 211.0, -209.0, 0.0, 0.0, new Object[]{this.line3, this.line4});
    }

    @MireMexInternalCodegenAPI
    private void finishCreate() {
    }

    private void createLevels() {
        this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        // The parent's initStructure has already run, so its levels are available here; the result
        // is the parent's level followed by level1, which getLevels returns.
        this.levels2 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{this.level1});
        this.initShapes();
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
        return port == this.in ? "in" : super.getNameOf(port);
    }

    public CarDispose(Engine engine, Agent owner, AgentList<? extends CarDispose> population) {
        super(engine, owner, population);
        this.initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        this.initOwnerState();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        this.initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        // The sink is created during construction so that doCreate, doStart and the destroy and
        // finish paths can use it.
        this.sink = this.instantiate_sink_xjal();
        this.createLevels();
        this.initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
    }

    public CarDispose() {
    }

    @MireMexInternalCodegenAPI
    private void setupParameters() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // The parent creates the presentation and icon; the steps below re-initialize those same
        // objects with this block's level and shapes.
        super.doCreate();
        this.setupParameters();
        this.setupVariables();
        Map<String, Object> usdCollections = (Map<String, Object>) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
        this.initIcon();
        this.addLevelElements();
        this.level1.initialize();
        // The presentation inherited from the parent is re-initialized to hold only level1.
        this.presentation.initialize_xjal(false, false, new Object[]{this.level1});
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        this.setupParameters();
        this.icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.road.CarDispose.icon", "modelElementDescriptors"), true, true, new Object[]{this.iconInfo, this.iconBackground, this.iconMnemonic});
        // The offsets match the position of the counter group and background.
        this.icon.setIconOffsets(200.0, -210.0);
        this.configureInput(this.sink, (TableInput)null);
        this.initTable(this.sink, (TableInput)null);
        // The sink is created as embedded before the port is mapped onto its input, and the
        // mapping sends arrivals on `in` straight into the sink.
        this.sink.createAsEmbedded();
        this.in.map(this.sink.in);
        this.setupInitialConditions_xjal(CarDispose.class);
        this.finishCreate();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The embedded sink is started only after this block's own start.
        this.sink.startAsEmbedded();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        this.setupVariables();
    }

    @MireMexInternalCodegenAPI
    private void setupVariables() {
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The parent's list is extended when there is one, and a new list is created otherwise, so
        // the sink is always listed.
        List<Object> result = super.getEmbeddedObjects();
        if (result == null) {
            result = new LinkedList<>();
        }

        result.add(this.sink);
        return result;
    }

    @Override
    public AgentList<? extends CarDispose> getPopulation() {
        return (AgentList<? extends CarDispose>)super.getPopulation();
    }

    @Override
    public List<? extends CarDispose> agentsInRange(double radius) {
        return (List<? extends CarDispose>)super.agentsInRange(radius);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The port and the sink are torn down before the parent, which then destroys the road
        // descriptors owned by this block and leaves the shared configuration.
        this.in.onDestroy();
        this.sink.onDestroy();
        super.onDestroy();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        // Finishing is forwarded to the sink after this block's own finish.
        this.sink.doFinish();
    }
}
