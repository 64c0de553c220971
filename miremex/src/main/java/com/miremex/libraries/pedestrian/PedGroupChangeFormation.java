/*
 * Switches the formation of pedestrian groups as their members pass through this flowchart block.
 * The outer in and out ports are mapped onto an embedded PlainTransfer. That transfer's onEnter
 * override hands each arriving agent to processAgent, which runs the onEnter hook, the formation
 * change and the onExit hook in that order. Only a group's leader triggers a change: the current
 * groupFormation value is wrapped in a FormationStrategy and handed to the group manager, and
 * groupCount tallies these changes. The rest builds the block's icon and counters, whose dynamic
 * shapes read the port counts and groupCount on each redraw, and forwards lifecycle calls to the
 * embedded transfer.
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
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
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
import com.miremex.libraries.pedestrian.PedConstants.GroupFormation;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * T is the agent type carried by the embedded transfer; processAgent and the enter and exit hooks
 * receive agents of this type.
 */
public class PedGroupChangeFormation<T extends Agent> extends PedBlock_xjal
implements ResourceCompatibleBlock {
    /**
     * Levels of this block: the superclass levels followed by level1, built once in createLevels
     * and returned unchanged by getLevels.
     */
    private Level[] levels20;
    /**
     * Shape ids 2 to 29 identify the presentation shapes. onShapeClick switches on
     * _iconClickSensor, _iconInfoButton and _iconInfo, and the click handlers of those three
     * shapes pass their own id back to it.
     */
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 2;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 3;
    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 4;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 5;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 6;
    @MireMexInternalCodegenAPI
    protected static final int _text = 7;
    @MireMexInternalCodegenAPI
    protected static final int _group2 = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoGroups = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 15;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 16;
    @MireMexInternalCodegenAPI
    protected static final int _oval = 17;
    @MireMexInternalCodegenAPI
    protected static final int _oval1 = 18;
    @MireMexInternalCodegenAPI
    protected static final int _oval2 = 19;
    @MireMexInternalCodegenAPI
    protected static final int _oval3 = 20;
    @MireMexInternalCodegenAPI
    protected static final int _oval4 = 21;
    @MireMexInternalCodegenAPI
    protected static final int _oval7 = 22;
    @MireMexInternalCodegenAPI
    protected static final int _oval5 = 23;
    @MireMexInternalCodegenAPI
    protected static final int _oval6 = 24;
    @MireMexInternalCodegenAPI
    protected static final int _curve = 25;
    @MireMexInternalCodegenAPI
    protected static final int _polyline4 = 26;
    @MireMexInternalCodegenAPI
    protected static final int _oval8 = 27;
    @MireMexInternalCodegenAPI
    protected static final int _polyline5 = 28;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 29;
    /**
     * One past the highest shape id used in this class, 29.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 30;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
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
    protected ShapeOval oval6;
    protected ShapeCurve curve;
    protected ShapePolyLine polyline4;
    protected ShapeOval oval8;
    protected ShapePolyLine polyline5;
    protected ShapeGroup iconMnemonic;
    protected Level level1;
    /**
     * Formation given to every group whose leader enters. It defaults to SWARM and is read afresh
     * on each leader arrival, so changing it affects only leaders that arrive afterwards; groups
     * already changed keep their strategy.
     */
    public GroupFormation groupFormation;
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors20;
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Lazily built cache of the superclass parameter names plus groupFormation. Being static, it
     * is filled by the first call from any instance and then shared by all instances.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames$xjal;
    /**
     * Embedded transfer that carries pedestrians from in to out. It is created in setupBlock, and
     * its onEnter override is where each pedestrian is processed.
     */
    public PlainTransfer<T> processBlock;
    /**
     * Font style 1 is Font.BOLD and 0, used below, is Font.PLAIN; the Functions, Variables and
     * counter fonts reuse these two instances rather than creating new ones.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", 1, 16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _text_Font = new Font("SansSerif", 1, 14);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", 0, 10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoGroups_Font = _iconInfoOut_Font;
    protected static final Color _roundRectangle_Fill_Color = new Color(1838861618, true);
    protected static final Color _iconBackground_Fill_Color = new Color(-13714642, true);
    /**
     * Outer ports. doCreate maps in onto processBlock.in and out onto processBlock.out, so
     * pedestrians entering the block flow through the embedded transfer.
     */
    public FlowchartMappedPort out;
    /**
     * Number of formation changes made, one per leader arrival with a registered group;
     * getTopBlock resets it to 0 during creation and during plain-variable setup.
     */
    private long groupCount;
    public FlowchartMappedPort in;
    /**
     * Aliases of the GroupFormation values, for use as values of the groupFormation parameter.
     */
    public static final GroupFormation GROUP_FORMATION_SWARM = GroupFormation.SWARM;
    public static final GroupFormation GROUP_FORMATION_CHAIN = GroupFormation.CHAIN;
    public static final GroupFormation GROUP_FORMATION_FRONT = GroupFormation.FRONT;

    @MireMexInternalCodegenAPI
    public GroupFormation _groupFormation_DefaultValue_xjal() {
        return GROUP_FORMATION_SWARM;
    }

    /**
     * Returns at once when the new value is the same reference as the current one. Otherwise it
     * stores the value, passes the previous value to onChange_groupFormation_xjal and then calls
     * onChange.
     */
    public void set_groupFormation(GroupFormation _value) {
        if (_value == groupFormation) {
            return;
        }
        GroupFormation _prevValue = groupFormation;
        groupFormation = _value;
        onChange_groupFormation_xjal(_prevValue);
        onChange();
    }

    /**
     * Runs the change hook with the current value, without storing anything or calling onChange.
     */
    protected void onChange_groupFormation() {
        onChange_groupFormation_xjal(groupFormation);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_groupFormation_xjal(GroupFormation p) {
    }

    /**
     * Hook that processAgent calls before the formation change, for leaders and followers alike;
     * onExit is its counterpart after the change. Both are empty here.
     */
    public void onEnter(T ped) {
    }

    public void onExit(T ped) {
    }

    /**
     * Called only after a leader's group has received a new strategy, with the formation read back
     * from that strategy.
     */
    public void onChangeFormation(PedGroup group, GroupFormation groupFormation) {
    }

    /**
     * Resets the superclass parameters first, then sets groupFormation to SWARM, without any
     * change hooks.
     */
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        groupFormation = _groupFormation_DefaultValue_xjal();
    }

    /**
     * With isDefault true, the value goes through set_groupFormation and so fires the change
     * hooks; otherwise it is assigned directly with no hooks. Any other name falls through to the
     * superclass. A non-null value of another type throws ClassCastException at the cast.
     */
    public boolean setParameter(String name, Object value, boolean isDefault) {
        switch (name) {
            case "groupFormation":
                if (isDefault) set_groupFormation(((GroupFormation)value));
                else groupFormation = ((GroupFormation)value);
                return true;
        }
        return super.setParameter(name, value, isDefault);
    }

    /**
     * The field is cast to the caller's type parameter without a runtime check, so a wrong target
     * type fails only where the caller uses the result.
     */
    public <T> T getParameter(String name) {
        switch (name) {
            case "groupFormation":
                return (T) groupFormation;
        }
        return super.getParameter(name);
    }

    /**
     * Copies the superclass names into a list, appends groupFormation and keeps the resulting
     * array; every later call returns that same array instance.
     */
    public String[] getParameterNames() {
        if (parameterNames$xjal == null) {
            ArrayList l = new ArrayList(Arrays.asList(super.getParameterNames()));
            l.add("groupFormation");
            parameterNames$xjal = (String[])l.toArray(new String[l.size()]);
        }
        return parameterNames$xjal;
    }

    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors20;
    }

    /**
     * Names only the embedded transfer; every other agent is named by the superclass.
     */
    public String getNameOf(Agent agent) {
        if (agent == processBlock) {
            return "processBlock";
        }
        return super.getNameOf(agent);
    }

    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    public String getNameOf(AgentList<?> o) {
        return super.getNameOf(o);
    }

    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> o) {
        return super.getAnimationSettingsOf(o);
    }

    /**
     * Builds the embedded transfer with this block as its owner. Its database logging is switched
     * off for every logging type, and its onEnter sends each arriving agent to processAgent, so
     * all per-pedestrian work runs inside the transfer's entry step.
     */
    protected PlainTransfer<T> instantiate_processBlock_xjal() {
        return new PlainTransfer<T>(getEngine(),
            this, null) {
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType mod) {
                return false;
            }

            @Override
            public void onEnter(T agent) {
                PedGroupChangeFormation.this.processAgent(this, agent);
            }

        };
    }

    private void onTransferTableInput(PlainTransfer<T> transfer, TableInput items$xjal) {}

    /**
     * Sets the transfer speed to 10 metres per second; the table input argument is not read.
     */
    @MireMexInternalCodegenAPI
    private void setTransferSpeed(PlainTransfer<T> transfer, TableInput items$xjal) {
        transfer.setSpeed(10.0, MPS);
    }

    /**
     * Runs for every pedestrian entering the transfer, whether or not it belongs to a group. The
     * two hooks surround the change, so onExit sees the group already switched.
     */
    private void processAgent(PlainTransfer<T> transfer, T ped) {
        onEnter(ped);
        changeFormation(ped);
        onExit(ped);
    }

    // Only the leader of a group switches the whole group's formation
    private void changeFormation(T ped) {
        // Pedestrians with no registered group are skipped, and so is every member other than the
        // leader, compared by reference. A group of four passing through therefore causes one
        // change and raises groupCount by one.
        PedGroup group = GroupRegistry.getGroup(ped);
        if (group != null && group.getLeader() == ped) {
            // A new strategy is built for each change from the current parameter value, so no two
            // groups share one strategy object.
            FormationStrategy formationStrategy = new FormationStrategy(groupFormation);
            getSettings().getGroupManager().setFormation(group, formationStrategy);
            groupCount++;
            // The formation reported to the callback is read back from the strategy, not from the
            // groupFormation field.
            onChangeFormation(group, formationStrategy.getFormation());
        }
    }

    /**
     * countPeds counts agents that left the embedded transfer. countGroups counts changes made,
     * not distinct groups, so a group whose leader passes through twice counts twice.
     */
    public long countPeds() { return processBlock.out.count(); }
    public long countGroups() { return groupCount; }

    /**
     * Formats the full name, the transfer's in and out counts and the current formation's name;
     * this needs groupFormation to be non-null.
     */
    public String toString() {
        return Messages.ElementName.GROUP_CHANGE_FORMATION.formatMessage(
            this.getFullName(),
            processBlock.in.count(),
            processBlock.out.count(),
            groupFormation.getName());
    }

    /**
     * For this block's out port, or for any port the embedded transfer recognises, returns the
     * transfer's InPort for its own out port; any other port gives null.
     */
    @MireMexInternalAPI
    public InPort getInPort(Port<?, ?> port) {
        if (port == out || processBlock.getInPort(port) != null) return processBlock.getInPort(processBlock.out);
        return null;
    }

    private double currentTime() {
        return time();
    }
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() { return super.isPublicPresentationDefined(); }

    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) { return super.isEmbeddedAgentPresentationVisible(agent); }

    /**
     * Point offsets are relative to the shape's position. Each call returns a new array, so the
     * shape can keep or change it without affecting later calls.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[] { 0.0, 0.0, 38.0, 38.0, 30.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[] { 0.0, 28.0, 28.0, 8.0, 0.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[] { 0.0, 10.0, 10.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[] { 0.0, 10.0, 0.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[] { 0.0, 0.0, 0.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDX_xjal() { return new double[] { 0.0, 6.0, 5.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDY_xjal() { return new double[] { 0.0, 3.0, 10.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _curve_pointsDZ_xjal() { return new double[] { 0.0, 0.0, 0.0 }; }

    /**
     * Offsets of the small arrow strokes in the mnemonic picture, relative to each polyline's
     * position.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDX_xjal() { return new double[] { 0.0, 0.22978284481660471, 3.884135883574733 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDY_xjal() { return new double[] { 0.0, 5.05627422063558, 1.765393281375891 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline4_pointsDZ_xjal() { return new double[] { 0.0, 0.0, 0.0 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDX_xjal() { return new double[] { 0.0, -4.950849890301314, -1.1073076624640326 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDY_xjal() { return new double[] { 0.0, 1.052518177391454, 4.120314883676786 }; }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline5_pointsDZ_xjal() { return new double[] { 0.0, 0.0, 0.0 }; }

    /**
     * group2 must already exist, so this runs after onPresentationCreated in doCreate.
     */
    @MireMexInternalCodegenAPI
    private void initLabels() {
        level1.addAll(ParametersLabel,FunctionsLabel,VariablesLabel,group2);
    }

    /**
     * Clicking the sensor returns true and changes nothing. The info button toggles the counters
     * and colours the sensor gold when they become visible and red when they are hidden. Clicking
     * the counters group hides them and sets red. Other ids go to the superclass.
     */
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int index, double x, double y) {
        switch(id) {
            case _iconClickSensor:
                return true;

            case _iconInfoButton:
                setCountersVisible(!isCountersVisible());
                iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
                return false;

            case _iconInfo:
                setCountersVisible(false);
                iconClickSensor.setFillColor(ColorConstants.red);
                return false;

            default:
                return super.onShapeClick(id, index, x, y);
        }
    }

    /**
     * Counter texts are refreshed on each redraw from updateDynamicProperties, and their positions
     * are reset each time within the iconInfo group: the out count sits to the right, the in count
     * to the left, and the change count above the out count.
     */
    @MireMexInternalCodegenAPI
    private void updateOutCounter(ShapeText _outCounter) {
        _outCounter.setX(41.0);
        _outCounter.setY(0.0);
        _outCounter.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateInCounter(ShapeText _inCounter) {
        _inCounter.setX(-1.0);
        _inCounter.setY(0.0);
        _inCounter.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateGroupCounter(ShapeText _groupCounter) {
        _groupCounter.setX(41.0);
        _groupCounter.setY(-13.0);
        _groupCounter.setText(countGroups());
    }

    /**
     * The counters group follows the counters-visible flag that onShapeClick toggles.
     */
    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup icon) {
        icon.setVisible(isCountersVisible());
    }

    /**
     * The background colour depends only on whether the transfer's in count is above zero.
     */
    @MireMexInternalCodegenAPI
    private void updateBackgroundColor(ShapeRectangle col) {
        boolean hasAgentList = (processBlock.in.count() > 0);
        col.setFillColor(ElevatorColors.fillColor(hasAgentList));
    }

    @MireMexInternalCodegenAPI
    private void updateButtonColor(ShapePolyLine col) {
        col.setFillColor(ElevatorColors.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateButtonLineColor(ShapeLine col) {
        col.setColor(ColorConstants.white);
    }

    public Level[] getLevels() {
        return levels20;
    }
    /**
     * Creates every shape of the block. It runs from createLevels, before doCreate, which groups
     * these shapes and would otherwise receive nulls. The flowchart frame and its text start
     * hidden; the ovals, curve and polylines form the small mnemonic picture.
     */
    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D,false,70.0,60.0,0.0,0.0,ColorConstants.gray,"Parameters",_ParametersLabel_Font,ALIGNMENT_LEFT);
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D,false,670.0,60.0,0.0,0.0,ColorConstants.gray,"Functions",_FunctionsLabel_Font,ALIGNMENT_LEFT);
        VariablesLabel = new ShapeText(SHAPE_DRAW_2D,false,370.0,60.0,0.0,0.0,ColorConstants.gray,"Variables",_VariablesLabel_Font,ALIGNMENT_LEFT);
        roundRectangle1 = new ShapeRoundedRectangle(true,-350.0,-190.0,0.0,null,ColorConstants.oliveDrab,250.0,30.0,10.0,1.0,LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true,-350.0,-190.0,0.0,ColorConstants.black,_roundRectangle_Fill_Color,250.0,230.0,10.0,1.0,LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text = new ShapeText(SHAPE_DRAW_2D,true,-340.0,-184.0,0.0,0.0,ColorConstants.white,"Flowchart",_text_Font,ALIGNMENT_LEFT);
        text.setVisible(false);
        // Closed outline of five points, 38 wide and 28 high, with its top-right corner cut from
        // (30,0) to (38,8). Its click handler reports the id _iconClickSensor.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D,true,151.0,-214.0,0.0,null,ColorConstants.red,5,_iconClickSensor_pointsDX_xjal(),_iconClickSensor_pointsDY_xjal(),_iconClickSensor_pointsDZ_xjal(),true,10.0,1.0,LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupChangeFormation.this.onShapeClick(_iconClickSensor, 0, x, y);
            }

        };
        // Each counter overrides updateDynamicProperties to set its own text and position before
        // the standard update runs.
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D,true,22.0,1.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut_Font,ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                updateOutCounter(this);
                super.updateDynamicProperties();
            }

        };
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D,true,8.0,1.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoIn_Font,ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                updateInCounter(this);
                super.updateDynamicProperties();
            }

        };
        iconInfoGroups = new ShapeText(SHAPE_DRAW_2D,true,20.0,-10.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoGroups_Font,ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                updateGroupCounter(this);
                super.updateDynamicProperties();
            }

        };
        iconBackground = new ShapeRectangle(SHAPE_DRAW_2D,true,150.0,-215.0,0.0,0.0,null,_iconBackground_Fill_Color,40.0,30.0,10.0,1.0,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateBackgroundColor(this);
                super.updateDynamicProperties();
            }

        };
        // Closed triangle (0,0), (10,10), (10,0) placed at x 180, in the top-right corner of the
        // 40-wide background that starts at x 150. Its fill comes from updateButtonColor, and a
        // click toggles the counters.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D,true,180.0,-215.0,0.0,null,null,3,_iconInfoButton_pointsDX_xjal(),_iconInfoButton_pointsDY_xjal(),_iconInfoButton_pointsDZ_xjal(),true,10.0,1.0,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateButtonColor(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupChangeFormation.this.onShapeClick(_iconInfoButton, 0, x, y);
            }

        };
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D,true,180.0,-215.0,0.0,null,10.0,10.0,0.0,1.0,10.0,LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateButtonLineColor(this);
                super.updateDynamicProperties();
            }

        };
        oval = new ShapeOval(SHAPE_DRAW_2D,true,-5.0,3.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval1 = new ShapeOval(SHAPE_DRAW_2D,true,-7.0,13.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval2 = new ShapeOval(SHAPE_DRAW_2D,true,-9.0,7.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval3 = new ShapeOval(SHAPE_DRAW_2D,true,1.0,4.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval4 = new ShapeOval(SHAPE_DRAW_2D,true,-3.0,9.0,0.0,0.0,null,ColorConstants.red,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval7 = new ShapeOval(SHAPE_DRAW_2D,true,20.0,23.0,0.0,0.0,null,ColorConstants.red,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval5 = new ShapeOval(SHAPE_DRAW_2D,true,14.0,23.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        oval6 = new ShapeOval(SHAPE_DRAW_2D,true,8.0,23.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        curve = new ShapeCurve(true,8.0,7.0,ColorConstants.white,null,3,false,_curve_pointsDX_xjal(),_curve_pointsDY_xjal(),false,1.0,LINE_STYLE_SOLID);
        polyline4 = new ShapePolyLine(SHAPE_DRAW_2D,true,11.619,14.474999999999994,0.0,null,ColorConstants.white,3,_polyline4_pointsDX_xjal(),_polyline4_pointsDY_xjal(),_polyline4_pointsDZ_xjal(),false,10.0,2.0,LINE_STYLE_SOLID);
        oval8 = new ShapeOval(SHAPE_DRAW_2D,true,2.0,23.0,0.0,0.0,null,ColorConstants.white,2.5,2.5,10.0,1.0,LINE_STYLE_SOLID);
        polyline5 = new ShapePolyLine(SHAPE_DRAW_2D,true,10.0,5.0,0.0,null,ColorConstants.white,3,_polyline5_pointsDX_xjal(),_polyline5_pointsDY_xjal(),_polyline5_pointsDZ_xjal(),false,10.0,2.0,LINE_STYLE_SOLID);
    }
    /**
     * Groups the shapes made in onLevelsCreated: group2 holds the hidden flowchart frame, iconInfo
     * holds the three counters and iconMnemonic holds the picture. The icon shapes must exist
     * before doCreate passes iconInfo and iconMnemonic to the icon.
     */
    @MireMexInternalCodegenAPI
    private void onPresentationCreated() {
        group2 = new ShapeGroup(this,SHAPE_DRAW_2D,false,400.0,-90.0,0.0,0.0,roundRectangle1,roundRectangle,text);
        group2.setVisible(false);
        iconInfo = new ShapeGroup(this,SHAPE_DRAW_2D,true,150.0,-200.0,0.0,0.0,iconInfoOut,iconInfoIn,iconInfoGroups) {
            @Override
            public void updateDynamicProperties() {
                updateIconVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double x, double y) {
                return PedGroupChangeFormation.this.onShapeClick(_iconInfo, 0, x, y);
            }

        };
        iconMnemonic = new ShapeGroup(this,SHAPE_DRAW_2D,true,165.0,-213.0,0.0,0.0,oval,oval1,oval2,oval3,oval4,oval7,oval5,oval6,curve,polyline4,oval8,polyline5);
    }

    @MireMexInternalCodegenAPI
    private void onCreated() {
    }
    /**
     * Builds level1 and appends it to the superclass levels, then creates the shapes that will be
     * placed on it.
     */
    private void createLevels() {
        level1 = new Level(this,"level1",SHAPE_DRAW_2D3D,0.0,true,true);
        levels20 = UtilitiesArray.concatenateArrays(super.getLevels(),level1);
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

    /**
     * Names the two outer ports by identity; any other port is named by the superclass.
     */
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        if(port == out) {
            return "out";
        }
        if(port == in) {
            return "in";
        }
        return super.getNameOf(port);
    }

    static {
        // Builds the element descriptors once, when the class loads.
        elementDescriptors20 = createElementDescriptors(PedGroupChangeFormation.class);
    }

    /**
     * The full constructor creates the outer ports and then, through setupBlock, the transfer, the
     * levels and the shapes. The other two constructors create only the ports and leave setupBlock
     * to instantiateBaseStructure_xjal.
     */
    public PedGroupChangeFormation(Engine ENGINE, Agent owner, AgentList<? extends PedGroupChangeFormation> populationOfThisBlock) {
        super(ENGINE, owner, populationOfThisBlock);
        out = new FlowchartMappedPort(this);
        in = new FlowchartMappedPort(this);
        setupBlock();
    }

    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        refreshOwner();
    }

    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        setupBlock();
    }

    /**
     * The transfer is created before the levels and shapes, since shape update code such as
     * updateBackgroundColor reads processBlock. createLevels builds the shapes that doCreate later
     * groups.
     */
    @MireMexInternalCodegenAPI
    private void setupBlock() {
        processBlock = instantiate_processBlock_xjal();
        createLevels();
        refreshOwner();
    }

    @MireMexInternalCodegenAPI
    private void refreshOwner() {
    }

    public PedGroupChangeFormation() {
        out = new FlowchartMappedPort(this);
        in = new FlowchartMappedPort(this);
    }

    /**
     * Marks the parameters as set and stores the given formation directly, without the change
     * hooks of set_groupFormation.
     */
    public PedGroupChangeFormation(GroupFormation groupFormation) {
        out = new FlowchartMappedPort(this);
        in = new FlowchartMappedPort(this);
        markParametersAreSet();
        this.groupFormation = groupFormation;
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    /**
     * Creation order: reset groupCount, build the shape groups, add the labels, initialize level1
     * and the presentation, give the icon its shapes, set the transfer speed, create the embedded
     * transfer, then map the outer ports onto its ports and apply initial conditions.
     */
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        resetPlainVariables();
        getTopBlock();
        Map<Object,Object> usdCollections = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections",
            () -> new LinkedHashMap<>());
        onPresentationCreated();
        initLabels();
        level1 .initialize();
        presentation.initialize_xjal(false,false,level1);
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        resetPlainVariables();
        icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedGroupChangeFormation.icon","modelElementDescriptors"),true,true,iconClickSensor,iconInfo,iconBackground,iconInfoButton,iconInfoButtonLine,iconMnemonic);
        icon.setIconOffsets(150.0,-210.0);
        onTransferTableInput(processBlock,null);
        setTransferSpeed(processBlock,null);
        processBlock.createAsEmbedded();
        // Connects the outer ports to the transfer's own ports, the same pairing that getInPort
        // relies on when it answers for out.
        in.map(processBlock.in);
        out.map(processBlock.out);
        setupInitialConditions_xjal(PedGroupChangeFormation.class);
        onCreated();
    }

    /**
     * Only an extension that is both ExtAgentWithSpatialMetrics and ExtWithSpaceType is affected.
     * If this agent's spatial-metrics extension is itself an ExtWithSpaceType, nothing changes;
     * otherwise the given extension's speed is set to 1/60 metre per second, about 0.0167.
     */
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension _tmpe) {
        if(_tmpe instanceof ExtAgentWithSpatialMetrics) {
            if(_tmpe instanceof ExtWithSpaceType) {
                Object _2dext = this.tryExt(ExtAgentWithSpatialMetrics.class);
                if(_2dext instanceof ExtWithSpaceType) {
                    return;
                }
                ((ExtAgentWithSpatialMetrics)_tmpe).setSpeed(1.0/60.0 ,MPS);
            }
        }
    }

    /**
     * The embedded transfer is started after the block's own start.
     */
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        processBlock.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        getTopBlock();
    }

    /**
     * Resets groupCount to zero; both doCreate and setupPlainVariables_xjal call it.
     */
    @MireMexInternalCodegenAPI
    private void getTopBlock() {
        groupCount = 0;
    }

    /**
     * The superclass may return null, in which case a new list is made; processBlock is appended
     * in either case.
     */
    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> samEmbObj = super.getEmbeddedObjects();
        if(samEmbObj == null) samEmbObj = new LinkedList<Object>();
        samEmbObj.add(processBlock);
        return samEmbObj;
    }

    /**
     * Narrows the superclass population and the agentsInRange result to this block type with
     * unchecked casts.
     */
    public AgentList<? extends PedGroupChangeFormation> getPopulation() {
        return(AgentList<? extends PedGroupChangeFormation>)super.getPopulation();
    }

    public List<? extends PedGroupChangeFormation> agentsInRange(double distance) {
        return(List<? extends PedGroupChangeFormation>)super.agentsInRange(distance);
    }

    /**
     * Destroys the ports first, then the transfer, then the superclass part.
     */
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        out.onDestroy();
        in.onDestroy();
        processBlock.onDestroy();
        super.onDestroy();
    }

    /**
     * As in doStart, the superclass runs before the embedded transfer.
     */
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        processBlock.doFinish();
    }

    @MireMexInternalLibraryAPI
    public boolean isPortStateAnimated() {
        return false;
    }

}
