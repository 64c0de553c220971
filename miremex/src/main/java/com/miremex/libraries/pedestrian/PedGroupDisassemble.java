/*
 * Passes each arriving agent through an embedded PlainTransfer and, when that agent is the leader
 * of a registered PedGroup, asks the group manager to break the group apart and counts it. Agents
 * reach the inner block through the outer in and out ports, which doCreate maps onto the inner
 * block's own ports. The inner block's onEnter calls processAgent, which runs the onEnter,
 * disassembleGroup and onExit steps in that order. The constructor or
 * instantiateBaseStructure_xjal builds the inner block and the icon shapes through setupBlock.
 * After that, doCreate initializes the presentation, icon and port mapping, doStart starts the
 * inner block, and doFinish and onDestroy pass those calls on to it.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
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
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PedGroupDisassemble<T extends Agent> extends PedBlock_xjal implements ResourceCompatibleBlock {
    /**
     * Number of groups this block has broken apart; disassembleGroup adds one per leader, and
     * getTopBlock sets it back to 0 from both doCreate and setupPlainVariables_xjal.
     */
    private long groupCount;

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedGroupDisassemble.class);
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Embedded block that every agent passes through; setupBlock creates it, and its onEnter hands
     * each agent to processAgent.
     */
    public PlainTransfer<T> processBlock;
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _text_Font = new Font("SansSerif", Font.BOLD, 14);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoGroups_Font = _iconInfoOut_Font;
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
    /**
     * Shape ids; onShapeClick switches on them, and each clickable shape's onClick passes its own
     * id, so an id has to stay unique within this class.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 4;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 5;
    @MireMexInternalCodegenAPI
    protected static final int _text = 6;
    @MireMexInternalCodegenAPI
    protected static final int _group2 = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoGroups = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 15;
    @MireMexInternalCodegenAPI
    protected static final int _oval = 16;
    @MireMexInternalCodegenAPI
    protected static final int _oval1 = 17;
    @MireMexInternalCodegenAPI
    protected static final int _oval2 = 18;
    @MireMexInternalCodegenAPI
    protected static final int _oval3 = 19;
    @MireMexInternalCodegenAPI
    protected static final int _oval4 = 20;
    @MireMexInternalCodegenAPI
    protected static final int _oval7 = 21;
    @MireMexInternalCodegenAPI
    protected static final int _oval5 = 22;
    @MireMexInternalCodegenAPI
    protected static final int _oval9 = 23;
    @MireMexInternalCodegenAPI
    protected static final int _curve = 24;
    @MireMexInternalCodegenAPI
    protected static final int _polyline4 = 25;
    @MireMexInternalCodegenAPI
    protected static final int _oval8 = 26;
    @MireMexInternalCodegenAPI
    protected static final int _polyline5 = 27;
    @MireMexInternalCodegenAPI
    protected static final int _curve1 = 28;
    @MireMexInternalCodegenAPI
    protected static final int _oval10 = 29;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 30;
    /**
     * One past the highest id used here (30).
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 31;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text;
    protected ShapeGroup group2;
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeText iconInfoGroups;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle iconBackground;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapeOval oval;
    protected ShapeOval oval1;
    protected ShapeOval oval2;
    protected ShapeOval oval3;
    protected ShapeOval oval4;
    protected ShapeOval oval7;
    protected ShapeOval oval5;
    protected ShapeOval oval9;
    protected ShapeCurve curve;
    protected ShapePolyLine polyline4;
    protected ShapeOval oval8;
    protected ShapePolyLine polyline5;
    protected ShapeCurve curve1;
    protected ShapeOval oval10;
    protected ShapeGroup iconMnemonic;
    protected Level level1;
    private Level[] levels21;
    /**
     * Outer ports; doCreate maps out to processBlock.out and in to processBlock.in, so they only
     * work after doCreate.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * Called upon agent's arrival.<p>
     */
    public void onEnter(T agent) {
        // Empty by default; processAgent calls it for each agent before disassembleGroup, so an
        // override still sees the agent's group intact.
        PedGroupDisassemble disassemble = this;
    }
    /**
     * Before actually disassembling a group to its individual agents, this method is called.<p>
     */
    public void onBeforeDisassemble(PedGroup group) {
        // Runs only for a group leader whose group GroupRegistry returns, just before the group
        // manager disassembles it, so the group is still whole here.
        PedGroupDisassemble disassemble = this;
    }
    /**
     * Called upon agent's departure.<p>
     */
    public void onExit(T agent) {
        // Runs after disassembleGroup returns for every agent, whether or not a group was broken
        // apart.
        PedGroupDisassemble disassemble = this;
    }


    public void setParametersToDefaultValues(){
        super.setParametersToDefaultValues();
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors(){
        return elementDescriptors;
    }


    /**
     * Reports "processBlock" for the embedded block and otherwise defers to the superclass,
     * returning null when neither knows the agent.
     */
    public String getNameOf(Agent agent) {
        if(agent == processBlock)
            return "processBlock";
        String _superName_ = super.getNameOf(agent);
        if(_superName_ != null)
            return _superName_;
        return null;
    }

    /**
     * Adds no settings of its own: the superclass result is returned, or null when it has none.
     */
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        AgentAnimationSettings _superAS_ = super.getAnimationSettingsOf(agent);
        if(_superAS_ != null)
            return _superAS_;
        return null;
    }

    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }

    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        AgentAnimationSettings _superAS_ = super.getAnimationSettingsOf(agentList);
        if(_superAS_ != null)
            return _superAS_;
        return null;
    }

    /**
     * Anonymous PlainTransfer that reports database logging as off for every logging type and
     * sends each entering agent to processAgent on this outer block.
     */
    protected PlainTransfer<T> instantiate_processBlock_xjal() {
        return new PlainTransfer<T>(getEngine(), this, null){
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            public void onEnter(T agent) {
                PedGroupDisassemble.this.processAgent(this, agent);
            }
        };
    }

    private void handleTableInput(PlainTransfer<T> _object, TableInput _input) {
        {
        }
    }

    @MireMexInternalCodegenAPI
    private void setDefaultSpeed(PlainTransfer<T> _object, TableInput _input) {
        // Sets the inner block's speed to 10 in MPS units; the input argument is not read, and
        // doCreate passes null.
        _object.setSpeed(10., MPS);
    }

    /**
     * The order matters: onEnter sees the agent before any disassembly, and onExit sees it after.
     */
    private void processAgent(PlainTransfer<T> block, T agent) {
        onEnter(agent);
        disassembleGroup(agent);
        onExit(agent);
    }

    /**
     * Looks up the agent's group and acts only when the agent is that group's leader. With a group
     * of three (leader L, members A and B) where all three pass, A and B change nothing and L's
     * pass triggers the hook, the disassembly and groupCount going from 0 to 1. An agent with no
     * group (null) passes through unchanged.
     */
    void disassembleGroup(T agent) {
        PedGroup group = GroupRegistry.getGroup(agent);
        if (group != null && group.getLeader() == agent) {
            onBeforeDisassemble(group);
            getSettings().getGroupManager().disassemble(group);
            groupCount++;
        }
    }

    /**
     * Returns number of agents that have left this block.<p>
     */
    public long countPeds() {
        // Counts agents that have left the inner block, whether they belonged to a group or not.
        return processBlock.out.count();
    }

    /**
     * Returns number of groups disassembled by this block.<p>
     */
    public long countGroups() {
        return groupCount;
    }

    public String toString() {
        // Formats the full name, the inner block's in and out counts, and the number of groups
        // broken apart.
        return Messages.ElementName.GROUP_DISASSEMBLE.formatMessage(getFullName(), processBlock.in.count(), processBlock.out.count(), countGroups());
    }
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> toReturnRefFor) {
        // Any port other than the outer out port must resolve through processBlock first; if
        // processBlock finds no in port for it, null is returned.
        if(toReturnRefFor != out){
            if(processBlock.getInPort(toReturnRefFor) == null) {
                return null;
            }
        }
        // For the outer out port, or any port the inner block resolves, the answer is whatever
        // processBlock reports for its own out port.
        return processBlock.getInPort(processBlock.out);
    }
    private double currentTime() {
        return time();
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }

    /**
     * Point offsets from the shape's origin: (0,0), (0,28), (38,28), (38,8), (30,0) trace a 38 by
     * 28 outline with the corner at (38,0) cut off. Each call returns a new array, and
     * onLevelsCreated calls the DX method twice, once only for its length.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        return new double[]{0.0,0.0,38.0,38.0,30.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[]{0.0,28.0,28.0,8.0,0.0};
    }

    /**
     * All z offsets are 0, so the shape lies flat in 2D.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0,0.0,0.0};
    }

    /**
     * Three points (0,0), (10,10) and (10,0) form a right triangle 10 units on a side.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0.0,10.0,10.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.0,10.0,0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0};
    }

    /**
     * Offsets for the two curves and two polylines drawn inside the iconMnemonic group, each given
     * as three points.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX_xjal() {
        return new double[]{0.0,5.375,10.875};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY_xjal() {
        return new double[]{0.0,0.5,-0.125};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal() {
        return new double[]{0.0,3.818352024847031,-0.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal() {
        return new double[]{0.0,-2.054189970404596,-3.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDX_xjal() {
        return new double[]{0.0,3.5,3.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDY_xjal() {
        return new double[]{0.0,2.375,-1.625};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDX_xjal() {
        return new double[]{0.0,5.125,8.25};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDY_xjal() {
        return new double[]{0.0,2.5,5.75};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve1_pointsDZ_xjal() {
        return new double[]{0.0,0.0,0.0};
    }

    @MireMexInternalCodegenAPI
    private void initLabels() {
        // Must run after onPresentationCreated, since group2 is created there; doCreate keeps that
        // order.
        level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel, group2});
    }

    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int visualEntityId, double x, double y) {
        // Both info clicks return false, the sensor click returns true, and ids not handled here
        // fall through to the superclass.
        switch(shapeId){
            case _iconClickSensor:
            {
                ShapePolyLine iconClickSensor = this.iconClickSensor;
                return true;
            }
            case _iconInfoButton:
            {
                ShapePolyLine iconInfoButton = this.iconInfoButton;
                // The button toggles the counters and colours the sensor gold when they become
                // visible and red when hidden, so the colour tracks the current state.
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
                return false;
            }
            case _iconInfo:
            {
                ShapeGroup iconInfo = this.iconInfo;
                // Clicking the counter group itself always hides the counters and resets the
                // sensor to red.
                setCountersVisible(false);
                iconClickSensor.setFillColor(ColorConstants.red);
                return false;
            }
        }
        return super.onShapeClick(shapeId, visualEntityId, x, y);
    }

    @MireMexInternalCodegenAPI
    private void updateOutCounter(ShapeText element) {
        // Each refresh moves the text to (41, 0), replacing the (22, 1) given when the shape was
        // built, and shows the outer out port's count.
        element.setX(41.);
        element.setY(0.);
        element.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateInCounter(ShapeText element) {
        // Each refresh moves the text to (-1, 0) in place of the construction position (8, 1) and
        // shows the outer in port's count.
        element.setX(-1.);
        element.setY(0.);
        element.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateGroupCounter(ShapeText element) {
        // Each refresh moves the text to (-1, -13) in place of (30, -13) and shows countGroups().
        element.setX(-1.);
        element.setY(-13.);
        element.setText(countGroups());
    }

    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup element) {
        // Visibility is re-read from isCountersVisible on every refresh, so a toggle made in
        // onShapeClick appears on the next update.
        element.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateBackgroundColor(ShapeRectangle element) {
        // The colour switches once any agent has ever entered the inner block (in count above 0),
        // and stays switched, because the count only counts arrivals.
        element.setFillColor(ElevatorColors.fillColor(processBlock.in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateButtonColor(ShapePolyLine element) {
        element.setFillColor(ElevatorColors.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine element) {
        element.setColor(ColorConstants.white);
    }

    public Level[] getLevels(){
        // Null until createLevels has run; after that it holds the superclass levels followed by
        // level1.
        return levels21;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        // Builds every shape the icon and levels use; setupBlock calls this through createLevels,
        // before doCreate groups the shapes.
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70., 60., 0., 0., ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370., 60., 0., 0., ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
        roundRectangle1 = new ShapeRoundedRectangle(true, -350.,-190., 0., null, ColorConstants.oliveDrab, 250., 30., 10., 1, LINE_STYLE_SOLID);
        // The three flowchart-box shapes start hidden, and group2, which holds them, is hidden
        // too.
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true, -350.,-190., 0., ColorConstants.black, _roundRectangle_Fill_Color, 250., 230., 10., 1, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text = new ShapeText(SHAPE_DRAW_2D, true, -340.,-184., 0., 0., ColorConstants.white, "Flowchart", _text_Font, ALIGNMENT_LEFT);
        text.setVisible(false);

        // Starts red, which matches the counters being hidden at first; its click sends
        // _iconClickSensor to onShapeClick.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 151.,-214., 0., null, ColorConstants.red, _iconClickSensor_pointsDX_xjal().length, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID){
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupDisassemble.this.onShapeClick(_iconClickSensor, 0, x, y);
            }
        };

        // Each counter text updates its own position and text before the superclass refresh, so
        // the refresh draws the new values.
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22., 1., 0., 0., ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT){
            @Override
            public void updateDynamicProperties() {
                updateOutCounter(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8., 1., 0., 0., ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT){
            @Override
            public void updateDynamicProperties() {
                updateInCounter(this);
                super.updateDynamicProperties();
            }
        };

        iconInfoGroups = new ShapeText(SHAPE_DRAW_2D, true, 30., -13., 0., 0., ColorConstants.blue, "0", _iconInfoGroups_Font, ALIGNMENT_RIGHT){
            @Override
            public void updateDynamicProperties() {
                updateGroupCounter(this);
                super.updateDynamicProperties();
            }
        };

        // Background rectangle whose fill updateBackgroundColor replaces on each refresh.
        iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 150.,-215., 0., 0., null, _iconBackground_Fill_Color, 40., 30., 10., 1, LINE_STYLE_SOLID){
            @Override
            public void updateDynamicProperties() {
                updateBackgroundColor(this);
                super.updateDynamicProperties();
            }
        };

        // The no-fill triangle is coloured on every refresh, and clicks on it go to onShapeClick
        // with _iconInfoButton.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 180.,-215., 0., null, null, _iconInfoButton_pointsDX_xjal().length, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID){
            @Override
            public void updateDynamicProperties() {
                updateButtonColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupDisassemble.this.onShapeClick(_iconInfoButton, 0, x, y);
            }
        };

        // White 10 by 10 line over the button, recoloured on each refresh.
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 180.,-215., 0., null, 10., 10., 0., 1, 10, LINE_STYLE_SOLID){
            @Override
            public void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
            }
        };

        // Fourteen small shapes (ovals, curves and polylines, with oval4 red) are placed in local
        // coordinates that the iconMnemonic group positions.
        oval = new ShapeOval(SHAPE_DRAW_2D, true, -5.,3., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval1 = new ShapeOval(SHAPE_DRAW_2D, true, -7.,13., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval2 = new ShapeOval(SHAPE_DRAW_2D, true, -9.,7., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval3 = new ShapeOval(SHAPE_DRAW_2D, true, 1.,4., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval4 = new ShapeOval(SHAPE_DRAW_2D, true, -3.,9., 0., 0., null, ColorConstants.red, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval7 = new ShapeOval(SHAPE_DRAW_2D, true, 17.,7., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval5 = new ShapeOval(SHAPE_DRAW_2D, true, 17.,15., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        oval9 = new ShapeOval(SHAPE_DRAW_2D, true, 12.,24., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        curve = new ShapeCurve(true, 1.125,10.125, ColorConstants.white, null, _curve_pointsDX_xjal().length, false, _curve_pointsDX_xjal(), _curve_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID);
        polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.75,11.875, 0., null, ColorConstants.white, _polyline4_pointsDX_xjal().length, _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
        oval8 = new ShapeOval(SHAPE_DRAW_2D, true, 4.,23., 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
        polyline5 = new ShapePolyLine(SHAPE_DRAW_2D, true, 5.875,18., 0., null, ColorConstants.white, _polyline5_pointsDX_xjal().length, _polyline5_pointsDX_xjal(), _polyline5_pointsDY_xjal(), _polyline5_pointsDZ_xjal(), false, 10, 2, LINE_STYLE_SOLID);
        curve1 = new ShapeCurve(true, -0.25,12.25, ColorConstants.white, null, _curve1_pointsDX_xjal().length, false, _curve1_pointsDX_xjal(), _curve1_pointsDY_xjal(), false, 1, LINE_STYLE_SOLID);
        oval10 = new ShapeOval(SHAPE_DRAW_2D, true, 18.375,21.875, 0., 0., null, ColorConstants.white, 2.5, 2.5, 10, 1, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void onPresentationCreated() {
        // Group positions are offsets for their members; this hidden group holds the three
        // flowchart-box shapes and is added to level1 by initLabels.
        group2 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 400.,-90., 0., 0., new Object[]{
            roundRectangle1, roundRectangle, text
        });
        group2.setVisible(false);

        // The counter texts are grouped at (150, -200), near the other icon shapes around x=150.
        // Visibility follows isCountersVisible, and a click on the group sends _iconInfo to
        // onShapeClick.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 150., -200., 0., 0., new Object[]{
            iconInfoOut, iconInfoIn, iconInfoGroups
        }){
            @Override
            public void updateDynamicProperties() {
                updateIconVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupDisassemble.this.onShapeClick(_iconInfo, 0, x, y);
            }
        };

        // Groups the fourteen mnemonic shapes at (165, -213) inside the icon area.
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 165., -213., 0., 0., new Object[]{
            oval, oval1, oval2, oval3, oval4, oval7, oval5, oval9, curve, polyline4, oval8, polyline5, curve1, oval10
        });
    }

    /**
     * Empty; doCreate calls it as its last step.
     */
    @MireMexInternalCodegenAPI
    private void onCreated() {
    }

    private void createLevels() {
        // level1 has to exist before onLevelsCreated and before initLabels adds shapes to it.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0., true, true);

        // Appends level1 after the superclass levels, so getLevels lists the inherited ones first.
        levels21 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        onLevelsCreated();
    }

    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> toReturnNameFor) {
        // Names the two outer ports and leaves any other port to the superclass.
        if (toReturnNameFor == out)  return "out";
        if (toReturnNameFor == in)  return "in";
        return super.getNameOf(toReturnNameFor);
    }
    /**
     * Builds the inner block and levels right away, so an instance made this way has processBlock
     * before doCreate.
     */
    public PedGroupDisassemble(Engine engine, Agent owner, AgentList<? extends PedGroupDisassemble> agentList){
        super(engine, owner, agentList);
        setupBlock();
    }

    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // refreshOwner has an empty body, so only the superclass call does anything here.
        super.onOwnerChanged_xjal();
        refreshOwner();
    }

    /**
     * Calling setupBlock again gives processBlock, level1 and levels21 new instances, replacing
     * any made earlier.
     */
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal(){
        super.instantiateBaseStructure_xjal();
        setupBlock();
    }

    @MireMexInternalCodegenAPI
    private void setupBlock() {
        this.processBlock = instantiate_processBlock_xjal();
        this.createLevels();

        refreshOwner();
    }

    @MireMexInternalCodegenAPI
    private void refreshOwner() {
    }

    /**
     * Does not call setupBlock, so processBlock and the levels stay null until
     * instantiateBaseStructure_xjal runs.
     */
    public PedGroupDisassemble() {
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {

    }

    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Resets the counter before presentation setup; getTopBlock sets groupCount to 0 as well.
        resetPlainVariables();
        getTopBlock();
        // Fetches the root agent's "UsdCollections" object, creating an empty LinkedHashMap when
        // none exists yet.
        Map<String, Object> customCollections = (Map) this.getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> {
            return new LinkedHashMap();
        });
        // Groups must exist before initLabels adds group2 to level1, and level1 must be
        // initialized before the presentation takes it.
        onPresentationCreated();
        initLabels();
        level1.initialize();

        this.presentation.initialize_xjal(false, false, new Object[]{
            level1
        });
        this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        resetPlainVariables();
        // Registers the six top-level icon shapes; the offsets (150, -210) match the icon shapes
        // placed around x=150, y=-215.
        icon.initialize_xjal((ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.pedestrian.PedGroupDisassemble.icon", "modelElementDescriptors"), true, true, new Object[]{
            iconClickSensor, iconInfo, iconBackground, iconInfoButton, iconInfoButtonLine, iconMnemonic
        });
        icon.setIconOffsets(150., -210.);
        // Input handling and speed are set up on the inner block before createAsEmbedded.
        handleTableInput(this.processBlock, (TableInput)null);
        setDefaultSpeed(this.processBlock, (TableInput)null);
        // The inner block is created before the outer ports map onto its ports, so the mapping has
        // live targets.
        this.processBlock.createAsEmbedded();
        in.map(processBlock.in);
        out.map(processBlock.out);
        setupInitialConditions_xjal(PedGroupDisassemble.class);
        onCreated();
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // Applies a fixed speed of 0.0166... (1/60) in MPS units, but only when the new extension
        // is both a spatial-metrics and a space-type extension and the spatial-metrics extension
        // already in place is not a space-type one.
        if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ){
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(0.016666666666666666, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    public void doStart() {
        // The superclass starts first, and the embedded block is started afterwards.
        super.doStart();
        this.processBlock.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        // Sets groupCount back to 0 whenever plain variables are set up.
        getTopBlock();
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
        this.groupCount = 0;
    }

    /**
     * When the superclass returns null, a new list is made, so the result always contains
     * processBlock.
     */
    public List<Object> getEmbeddedObjects() {
        List<Object> embObjects = super.getEmbeddedObjects();
        if (embObjects == null) {
            embObjects = new LinkedList<Object>();
        }
        embObjects.add(processBlock);
        return embObjects;
    }
    /**
     * Narrows the inherited result to this block type by an unchecked cast.
     */
    public AgentList<? extends PedGroupDisassemble> getPopulation() {
        return (AgentList<? extends PedGroupDisassemble> ) super.getPopulation();
    }
    public List<? extends PedGroupDisassemble> agentsInRange(double radius) { return (List<? extends PedGroupDisassemble>) super.agentsInRange(radius); }
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // Releases the outer ports, then the inner block, then the superclass state.
        out.onDestroy();
        in.onDestroy();
        processBlock.onDestroy();
        super.onDestroy();
    }
    @MireMexInternalCodegenAPI
    public void doFinish() {
        // The superclass finishes first, then the embedded block.
        super.doFinish();
        this.processBlock.doFinish();
    }


    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
        return false;
    }
}
