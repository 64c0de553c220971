/*
 * Moves each entity that arrives at the in port on to the out port, after attaching network
 * resource units the entity already holds. The inMonitor condition event tests in.isEntityReady().
 * When it fires, executeActionOf calls onEnter, then attaches either every non-static unit at the
 * entity's current network location (attachAll) or one unit per pool returned by
 * resources(entity), hiding attached units in 2D animation. It then calls onExit, pushes the
 * entity out and restarts the monitor. Changing attachAll through set_attachAll calls onChange,
 * which also makes inMonitor re-test; the rest maps numeric shape ids to icon geometry and wires
 * start, startup and destroy calls.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

//-----------------------------------
// ATTACH POINT
//-----------------------------------
@SuppressWarnings("serial")
public class NetworkAttach<T extends Entity> extends Agent {

    //-----------------------------------
    // PARAMETERS
    //-----------------------------------

    /**
     * Specifies what resource are attached to entity.
     * If true, all resources at entity's current network location are attached to entity.
     <br/>Name: <b>attachAll</b>
     <br/>Default value: false
     */
    public boolean attachAll;
    /**
     * Default for attachAll, read back by setParametersToDefaultValues.
     */
    @MireMexInternalCodegenAPI
    public boolean _attachAll_DefaultValue_xjal() { return false; }
    /**
     * Sets boolean parameter 'attachAll' and fires change event handler if defined.
     * @see #attachAll
     */
    public void set_attachAll(boolean attachAll) { if (attachAll != this.attachAll) { boolean oldValue=this.attachAll; this.attachAll = attachAll; onChange_attachAll_xjal(oldValue); onChange();} }
    /**
     * Runs the change hook with the current value passed as the old one, so the hook sees no
     * difference between old and new; unlike set_attachAll it does not call onChange.
     */
    protected void onChange_attachAll() { onChange_attachAll_xjal(attachAll); }
    /**
     * Empty hook that set_attachAll calls with the previous value, only when the value actually
     * differs, just before onChange notifies the monitor.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_attachAll_xjal(boolean oldValue) { }

    /**
     * Specifies what kind of resources are to be attached.
     * @param entity
     */
    public NetworkResourcePool[] resources(T entity) { return null; }
    /**
     * Specifies an action that is to be taken before performing attaching to entity.
     * @param entity
     */
    public void onEnter(T entity) { }
    /**
     * Specifies an action that is to be taken after performing attaching to entity.
     * @param entity
     */
    public void onExit(T entity) { }
    /**
     * Resets the superclass parameters first, then writes attachAll directly, so no change hook or
     * onChange runs.
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        attachAll = _attachAll_DefaultValue_xjal();
    }
    @Override
    public boolean setParameter(String name, Object value, boolean doOnChange) {
        // Handles attachAll here and passes every other name to the superclass; returns true once
        // the name is recognised.
        switch (name) {
            case "attachAll":
                // With doOnChange the setter runs the hooks only if the value differs; otherwise
                // the field is written silently. The value must be a Boolean: another type fails
                // the cast and null fails the unboxing.
                if (doOnChange) {
                    set_attachAll(((Boolean)value).booleanValue());
                } else {
                    attachAll = ((Boolean)value).booleanValue();
                }
                return true;
        }
        return super.setParameter(name,value,doOnChange);
    }

    @Override
    public <T> T getParameter(String name) {
        switch (name) {
            case "attachAll":
                return (T) Boolean.valueOf(attachAll);
        }
        return super.getParameter(name);
    }

    @MireMexInternalCodegenAPI
    private static String[] _parameterNames_xjal;
    @Override
    public String[] getParameterNames() {
        // Built once and cached in a static field shared by every instance: the superclass names
        // followed by attachAll. Callers get the cached array itself.
        if (_parameterNames_xjal == null) {
            List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            list.add("attachAll");
            _parameterNames_xjal = list.toArray(new String[list.size()]);
        }
        return _parameterNames_xjal;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Created on first request and cached statically, like the parameter names.
        if (elementDesciptors_xjal == null)
            elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), NetworkAttach.class);
        return elementDesciptors_xjal;
    }

    //class elements
    public EventCondition inMonitor = new EventCondition(this);
    /**
     * No statechart elements are declared, so the next free element id stays 0.
     */
    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(EventCondition e) {
        // Maps the monitor back to its name; any other condition goes to the superclass.
        if (e == inMonitor) return "inMonitor";
        return super.getNameOf(e);
    }
    @MireMexInternalCodegenAPI
    @Override
    public boolean testConditionOf(EventCondition e) {
        // The monitor's condition holds while the in port has an entity ready to be taken.
        if (e == inMonitor)
            return in.isEntityReady();
        return super.testConditionOf(e);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void executeActionOf(EventCondition e) {
        // This action runs when inMonitor's condition holds; any other condition is passed to the
        // superclass.
        if (e == inMonitor) {
            EventCondition self = e;
            T entity = (T) in.getEntity();
            if (entity != null) {
                // The location is read before onEnter, so units are matched against where the
                // entity stood on arrival even if onEnter moves it; matching compares this
                // reference with ==, not by geometry.
                final ShapeRectangle entityloc = entity.getNetworkLocation();
                onEnter(entity);

                // The network is used below for the 2D animation check; an entity outside any
                // network is reported through error.
                Network network = entity.getNetwork();
                if(network == null){
                    error(Messages.get(Messages.ERROR_ENTITY_NOT_IN_NETWORK));
                }

                // In attach-all mode every unit the entity holds is checked; pool type 0 is
                // skipped, and the rest are attached only when their location is the very same
                // object as the entity's.
                if (attachAll) { // attach all
                    for (ResourceUnit unit:entity.getNetworkResourceUnits()) {
                        // static units are never attached
                        if (((NetworkResourcePool)unit.getResourcePool()).type == 0) continue;
                        if(unit.getNetworkLocation() == entityloc){
                            unit.setNetworkAttached(entity);
                            // In 2D animation each attached unit's own static item is hidden.
                            if(network.isAnimator2D()){
                                network.setStaticItemVisible(unit, false);
                            }
                        }
                    }
                } else {
                    // Otherwise the overridable resources(entity) chooses the pools; null or an
                    // empty array attaches nothing and raises no error.
                    NetworkResourcePool[] resources = resources(entity);
                    // attach requested resource units
                    if (resources != null && resources.length > 0) {
                        // units[i] records the unit that satisfied the i-th requested pool, so
                        // each slot is filled at most once and a pool listed twice needs two
                        // distinct units.
                        ResourceUnit[] units = new ResourceUnit[resources.length];
                        int nfound = 0;
                        // Each unit the entity holds is offered to the requested slots in order;
                        // the first empty slot with the same pool and a matching location takes
                        // it.
                        for (ListIterator<ResourceUnit> li = entity.getNetworkResourceUnits().listIterator(); li.hasNext();) {
                            ResourceUnit unit = li.next();
                            for (int i = 0; i < resources.length; i++) {
                                // Requesting a pool of type 0 is reported as an error; the check
                                // sits inside the unit loop and runs for each unit visited.
                                if(resources[i].type == 0){
                                    error(Messages.get(Messages.ERROR_ATTACH_STATIC_UNIT));
                                }
                                // Example: resources = {A, A, B}; the entity holds a1 and a2 of A
                                // at its location and b1 of B elsewhere. a1 fills slot 0; a2 finds
                                // slot 0 taken and fills slot 1; b1 matches slot 2's pool but not
                                // its location, so nfound ends at 2 and the error below follows.
                                if (unit.getResourcePool()== resources[i] && units[i]==null){
                                    if(unit.getNetworkLocation() == entityloc){
                                        units[i] = unit;
                                        unit.setNetworkAttached(entity);
                                        if(network.isAnimator2D()){
                                            network.setStaticItemVisible(unit, false);
                                        }
                                        nfound++;
                                        // The break stops one unit from filling a second slot of
                                        // the same pool.
                                        break;
                                    }
                                }
                            }
                        }
                        // Raised after the loop, so units found before the shortfall remain
                        // attached.
                        if(nfound < resources.length) error(Messages.get(Messages.ERROR_ATTACH_ENTITY_NOT_POSSESS_RESOURCE));
                    }
                }
                // onExit runs after attaching and before the entity leaves through out.
                onExit(entity);
                out.take(entity);
            }

            // Restarting lets the monitor test in.isEntityReady() again for the next entity; it
            // restarts even when getEntity returned null.
            inMonitor.restart();
            return;
        }
        super.executeActionOf(e);
    }

    @Override
    public String toString() {
        // Full name first, then the in and out ports, each after a localized label.
        String s = (getFullName()+": NetworkAttach\n");
        s += Messages.get(Messages.TOSTR_STD_IN)+in+"\n";
        s += Messages.get(Messages.TOSTR_STD_OUT)+out;
        return s;
    }

    //-----------------------------------
    // PRESENTATION
    //-----------------------------------
    //shapes
    @MireMexInternalCodegenAPI
    static final protected java.awt.Font _textOutCount_Font = new Font("SansSerif",0,8);
    /**
     * Both count texts share one 8-point SansSerif font object.
     */
    @MireMexInternalCodegenAPI
    static final protected java.awt.Font _textInCount_Font =  _textOutCount_Font;
    /**
     * The three small ovals and the polyline outline share one color, built from an int whose
     * alpha bits are kept.
     */
    static final protected java.awt.Color _oval1_Fill_Color = new Color(-14990678, true);
    static final protected java.awt.Color _oval2_Fill_Color = new Color(-14990678, true);
    static final protected java.awt.Color _oval3_Fill_Color = new Color(-14990678, true);
    static final protected java.awt.Color _polyline_Line_Color = new Color(-14990678, true);

    /**
     * Icon shape ids run 1 to 13 and _SHAPE_NEXT_ID_xjal is the next free id; the group ids icon
     * (-1) and presentation (0) stay outside that range.
     */
    static final protected int line = 1,
    textOutCount = 2,
    textInCount = 3,
    oval = 4,
    clickSensitiveArea = 5,
    cannotExitIndicator = 6,
    oval1 = 7,
    oval2 = 8,
    oval3 = 9,
    polyline = 10,
    rectangle = 11,
    rectangle1 = 12,
    polyline1 = 13,
    _SHAPE_NEXT_ID_xjal = 14;

    /**
     * The presentation group holds no shapes; everything drawn belongs to the icon group.
     */
    @MireMexInternalCodegenAPI
    static final protected int[] _presentation_content = new int[]{ } ;
    static final protected int presentation = 0;

    /**
     * No public presentation is defined, matching the empty presentation group.
     */
    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() { return false; }
    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
        return super.isEmbeddedAgentPresentationVisible(agent);
    }
    /**
     * The icon group lists all thirteen shape ids declared above.
     */
    @MireMexInternalCodegenAPI
    static final protected int[] _icon_content = new int[]{line, textOutCount, textInCount, oval, clickSensitiveArea, cannotExitIndicator, oval1, oval2, oval3, polyline, rectangle, rectangle1, polyline1} ;
    static final protected int icon = -1;

    // _polyline_pointsDX
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline_pointsDX_xjal() { return new double[]{0,-5,-10}; }
    // _polyline_pointsDY
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline_pointsDY_xjal() { return new double[]{0,-5,0}; }
    // _polyline1_pointsDX
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline1_pointsDX_xjal() { return new double[]{0,3,3,0}; }
    // _polyline1_pointsDY
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline1_pointsDY_xjal() { return new double[]{0,0,6,6}; }
    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shape, int index, double clickx, double clicky){
        // Clicks on clickSensitiveArea are consumed by returning true; other shapes go to the
        // superclass.
        switch(shape){
            case clickSensitiveArea: return true;
            default: return super.onShapeClick(shape, index, clickx, clicky);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public int[] getShapeGroupContent(int shape){
        // Only the two group ids have content here; any other id goes to the superclass.
        switch(shape){
            case icon: return _icon_content;
            case presentation: return _presentation_content;
            default: return super.getShapeGroupContent(shape);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public String getNameOfShape(int shape){
        switch(shape){
            case line: return "line";
            case textOutCount: return "textOutCount";
            case textInCount: return "textInCount";
            case oval: return "oval";
            case clickSensitiveArea: return "clickSensitiveArea";
            case cannotExitIndicator: return "cannotExitIndicator";
            case oval1: return "oval1";
            case oval2: return "oval2";
            case oval3: return "oval3";
            case polyline: return "polyline";
            case rectangle: return "rectangle";
            case rectangle1: return "rectangle1";
            case polyline1: return "polyline1";
            default: return super.getNameOfShape(shape);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public ShapeType getShapeType(int shape){
        // Both group ids report SHAPE_GROUP; each drawn shape reports its primitive.
        switch(shape){
            case line: return SHAPE_LINE;
            case textOutCount: return SHAPE_TEXT;
            case textInCount: return SHAPE_TEXT;
            case oval: return SHAPE_OVAL;
            case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
            case cannotExitIndicator: return SHAPE_OVAL;
            case oval1: return SHAPE_OVAL;
            case oval2: return SHAPE_OVAL;
            case oval3: return SHAPE_OVAL;
            case polyline: return SHAPE_POLYLINE;
            case rectangle: return SHAPE_RECTANGLE;
            case rectangle1: return SHAPE_RECTANGLE;
            case polyline1: return SHAPE_POLYLINE;
            case icon: return SHAPE_GROUP;
            case presentation: return SHAPE_GROUP;
            default: return super.getShapeType(shape);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public boolean isShapeVisible(int shape){
        switch(shape){
            // The red, 3-wide cannot-exit ring shows only while out.timeViolation() is true; other
            // shapes keep the superclass visibility.
            case cannotExitIndicator: return out.timeViolation();
            default: return super.isShapeVisible(shape);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeX(int shape, int index){
        // Ports sit at x 50 and 90, the white oval at 70 between the counts: the in count
        // right-aligned at 60, the out count left-aligned at 80.
        switch(shape){
            case line: return 55;
            case textOutCount: return 80;
            case textInCount: return 60;
            case oval: return 70;
            case clickSensitiveArea: return 55;
            case cannotExitIndicator: return 90;
            case oval1: return 65;
            case oval2: return 75;
            case oval3: return 70;
            case polyline: return 75;
            case rectangle: return 65;
            case rectangle1: return 68;
            case polyline1: return 74;
            default: return super.getShapeX(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeY(int shape, int index){
        switch(shape){
            case line: return 50;
            case textOutCount: return 56;
            case textInCount: return 56;
            case oval: return 50;
            case clickSensitiveArea: return 40;
            case cannotExitIndicator: return 50;
            case oval1: return 45;
            case oval2: return 45;
            case oval3: return 40;
            case polyline: return 45;
            case rectangle: return 58;
            case rectangle1: return 60;
            case polyline1: return 53;
            default: return super.getShapeY(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public java.awt.Color getShapeLineColor(int shape, int index){
        switch(shape){
            case line: return UtilitiesColor.black;
            case oval: return UtilitiesColor.black;
            // A null line color leaves the click area and the three small ovals without an
            // outline.
            case clickSensitiveArea: return null;
            case cannotExitIndicator: return UtilitiesColor.red;
            case oval1: return null;
            case oval2: return null;
            case oval3: return null;
            case polyline: return _polyline_Line_Color;
            case rectangle: return UtilitiesColor.red;
            case rectangle1: return UtilitiesColor.red;
            case polyline1: return UtilitiesColor.blue;
            default: return super.getShapeLineColor(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public java.awt.Color getShapeFillColor(int shape, int index){
        switch(shape){
            // Both counts use royal blue; the white oval and gold rectangle1 are filled here, and
            // shapes not listed take the superclass fill.
            case textOutCount: return UtilitiesColor.royalBlue;
            case textInCount: return UtilitiesColor.royalBlue;
            case oval: return UtilitiesColor.white;
            case oval1: return _oval1_Fill_Color;
            case oval2: return _oval2_Fill_Color;
            case oval3: return _oval3_Fill_Color;
            case rectangle: return UtilitiesColor.red;
            case rectangle1: return UtilitiesColor.gold;
            default: return super.getShapeFillColor(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public LineStyle getShapeLineStyle(int shape, int index){
        switch(shape){
            case line: return LINE_STYLE_SOLID;
            case oval: return LINE_STYLE_SOLID;
            case clickSensitiveArea: return LINE_STYLE_SOLID;
            case cannotExitIndicator: return LINE_STYLE_SOLID;
            case oval1: return LINE_STYLE_SOLID;
            case oval2: return LINE_STYLE_SOLID;
            case oval3: return LINE_STYLE_SOLID;
            case polyline: return LINE_STYLE_SOLID;
            case rectangle: return LINE_STYLE_SOLID;
            case rectangle1: return LINE_STYLE_SOLID;
            case polyline1: return LINE_STYLE_SOLID;
            default: return super.getShapeLineStyle(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineWidth(int shape, int index){
        switch(shape){
            // Only the indicator ring (3) and polyline1 (2) get a line width other than the
            // superclass default.
            case cannotExitIndicator: return 3;
            case polyline1: return 2;
            default: return super.getShapeLineWidth(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDx(int shape, int index){
        switch(shape){
            // The connector line starts at x 55 and runs 30 to the right to x 85, level because dy
            // is 0, spanning the two ports.
            case line: return 30;
            default: return super.getShapeLineDx(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeLineDy(int shape, int index){
        switch(shape){
            case line: return 0;
            default: return super.getShapeLineDy(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeWidth(int shape, int index){
        switch(shape){
            // Sizes in pixels: 6 for the oval and both rectangles, 4 for the small ovals, 30 by 20
            // for the click area, 20 for the ring.
            case oval: return 6;
            case clickSensitiveArea: return 30;
            case cannotExitIndicator: return 20;
            case oval1: return 4;
            case oval2: return 4;
            case oval3: return 4;
            case rectangle: return 6;
            case rectangle1: return 6;
            default: return super.getShapeWidth(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeHeight(int shape, int index){
        switch(shape){
            case oval: return 6;
            case clickSensitiveArea: return 20;
            case cannotExitIndicator: return 20;
            case oval1: return 4;
            case oval2: return 4;
            case oval3: return 4;
            case rectangle: return 6;
            case rectangle1: return 6;
            default: return super.getShapeHeight(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusX(int shape, int index){
        switch(shape){
            // Each oval's radius is half its width (6 gives 3, 4 gives 2, 20 gives 10), so it
            // fills its box.
            case oval: return 3;
            case clickSensitiveArea: return 5;
            case cannotExitIndicator: return 10;
            case oval1: return 2;
            case oval2: return 2;
            case oval3: return 2;
            default: return super.getShapeRadiusX(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double getShapeRadiusY(int shape, int index){
        switch(shape){
            // Every oval reuses its X radius, keeping it circular; only the rounded click area
            // sets its own Y radius of 5.
            case oval: return getShapeRadiusX(shape, index);
            case clickSensitiveArea: return 5;
            case cannotExitIndicator: return getShapeRadiusX(shape, index);
            case oval1: return getShapeRadiusX(shape, index);
            case oval2: return getShapeRadiusX(shape, index);
            case oval3: return getShapeRadiusX(shape, index);
            default: return super.getShapeRadiusY(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public int getShapeNPoints(int shape, int index){
        switch(shape){
            // Point counts must match the DX/DY array lengths: 3 for polyline and 4 for polyline1.
            case polyline: return 3;
            case polyline1: return 4;
            default: return super.getShapeNPoints(shape, index);
        }
    }
    /**
     * Offsets from the shape's position: polyline runs (0,0), (-5,-5), (-10,0), a chevron drawn
     * from x 75, y 45; polyline1 runs (0,0), (3,0), (3,6), (0,6), a three-sided outline.
     */
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline_pointsDX = _polyline_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline_pointsDY = _polyline_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline1_pointsDX = _polyline1_pointsDX_xjal();
    @MireMexInternalCodegenAPI
    static final protected double[] _polyline1_pointsDY = _polyline1_pointsDY_xjal();
    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDx(int shape, int index){
        // The shared static arrays are returned directly, so writing into them changes the shape
        // for every instance.
        switch(shape){
            case polyline: return _polyline_pointsDX;
            case polyline1: return _polyline1_pointsDX;
            default: return super.getShapePointsDx(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public double[] getShapePointsDy(int shape, int index){
        switch(shape){
            case polyline: return _polyline_pointsDY;
            case polyline1: return _polyline1_pointsDY;
            default: return super.getShapePointsDy(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public Object getShapeText(int shape, int index){
        switch(shape){
            // Counts come from the ports' count fields and are formatted on each call.
            case textOutCount: return format(out.count);
            case textInCount: return format(in.count);
            default: return super.getShapeText(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public Font getShapeFont(int shape, int index){
        switch(shape){
            case textOutCount: return _textOutCount_Font;
            case textInCount: return _textInCount_Font;
            default: return super.getShapeFont(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public TextAlignment getShapeTextAlignment(int shape, int index){
        switch(shape){
            case textOutCount: return ALIGNMENT_LEFT;
            case textInCount: return ALIGNMENT_RIGHT;
            default: return super.getShapeTextAlignment(shape, index);
        }
    }
    @MireMexInternalCodegenAPI
    @Override
    public Object getPersistentShape(int shape){
        switch(shape){
            // The presentation group has no persistent shape object.
            case presentation: return  null;
            default: return super.getPersistentShape(shape);
        }
    }
    @MireMexInternalCodegenAPI
    private void drawModelElements_Ports_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
        // Ports are skipped only when drawing a superclass view limited to public elements.
        if(isSuperClass && publicOnly) return;
        drawPort(panel, g, 50, 50, -10, -20, null, in);
        drawPort(panel, g, 90, 50, -10, -20, null, out);
    }
    @MireMexInternalCodegenAPI
    private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
        // Parameters appear only in the full view, stacked 50 apart at x 350; the three
        // overridable methods are drawn with a null value and flag 4096.
        if(!publicOnly) drawParameter(panel, g, 350, 50, 10, 0, "attachAll", attachAll, 0);
        if(!publicOnly) drawParameter(panel, g, 350, 100, 10, 0, "resources", null, 4096);
        if(!publicOnly) drawParameter(panel, g, 350, 150, 10, 0, "onEnter", null, 4096);
        if(!publicOnly) drawParameter(panel, g, 350, 200, 10, 0, "onExit",  null, 4096);
    }
    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass) {
        // The superclass draws first with isSuperClass forced true, then this class's ports and
        // parameters are drawn over it.
        super.drawModelElements(panel, g, publicOnly, true);
        drawModelElements_Ports_xjal(panel, g, publicOnly, isSuperClass);
        drawModelElements_Parameters_xjal(panel, g, publicOnly, isSuperClass);
    }
    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
        // Only attachAll opens an inspector; the method entries drawn below it are not clickable
        // here.
        if (!publicOnly && modelElementContains(x, y, 350, 50)) { panel.addInspect(350, 50, this, "attachAll"); return true;}
        return false;
    }
    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Ports_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass) {
        if(isSuperClass && publicOnly) return false;
        // Each port opens an inspector at the same point where it is drawn.
        if(modelElementContains(x, y, 50, 50)) {panel.addInspect(50, 50, this, "in"); return true;}
        if(modelElementContains(x, y, 90, 50)) {panel.addInspect(90, 50, this, "out"); return true;}
        return false;
    }
    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
        // Parameters are hit-tested before ports, and the superclass last, with isSuperClass
        // forced true.
        if(onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
        if(onClickModelAt_Ports_xjal(panel, x, y, clickCount, publicOnly, isSuperClass)) return true;
        return super.onClickModelAt(panel, x, y, clickCount, publicOnly, true);
    }

    //-----------------------------------
    // ELEMENTS
    //-----------------------------------
    public InPort in = new InPort(this);
    /**
     * Entities leave through a push port; the monitor action hands them over with out.take.
     */
    public OutPortPush out = new OutPortPush(this);
    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -8646731294167171243L;

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(Port<?, ?> p) {
        // Port identity decides the name; unknown ports go to the superclass.
        if (p == in) return "in";
        if (p == out) return "out";
        return super.getNameOf(p);
    }

    @Override
    public AgentList<? extends NetworkAttach> getPopulation() {
        return super.getPopulation();
    }

    //-----------------------------------
    // CONSTRUCTORS
    //-----------------------------------
    public NetworkAttach(Engine engine, Agent owner, AgentList<? extends NetworkAttach> ownerPopulation) {
        super(engine, owner, (AgentList) ownerPopulation);
        // Builds this class's structure in the constructor; instantiateBaseStructure_xjal repeats
        // it after the superclass part.
        instantiateBaseStructureThis_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // References are set up again after an owner change; setupReferences_xjal is empty, so
        // nothing is rebound.
        super.onOwnerChanged_xjal();
        setupReferences_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        instantiateBaseStructureThis_xjal();
    }

    @MireMexInternalCodegenAPI
    private void instantiateBaseStructureThis_xjal() {
        setupReferences_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupReferences_xjal() {
    }

    /**
     * Leaves attachAll at the field default false and performs no structure setup.
     */
    public NetworkAttach(){
    }
    public NetworkAttach(boolean attachAll){
        // Marks parameters as set before assigning attachAll directly, bypassing set_attachAll and
        // its hooks.
        markParametersAreSet();
        this.attachAll = attachAll;
    }

    @Override
    @MireMexInternalCodegenAPI
    public  void  doCreate() {
        // Superclass creation runs first, then plain variables (none here), then the initial
        // conditions for this class.
        super.doCreate();
        setupPlainVariables_NetworkAttach_xjal();
        setupInitialConditions_xjal(NetworkAttach.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // A default speed applies only to extensions that are both spatial-metrics and space-type
        // aware. speed = 10 / pixelsPerUnit(METER) / 60: with 10 pixels per meter, that is 1/60,
        // about 0.0167, set as meters per second.
        if(ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType) {
            final double speed = 10.0/getScale().pixelsPerUnit(METER)/60.0; // meter/sec
            ((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        // The monitor starts here, so entities are only taken after doStart.
        super.doStart();
        inMonitor.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Both ports are registered on startup and unregistered in onDestroy.
        in.register();
        out.register();
    }
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        setupPlainVariables_NetworkAttach_xjal();
    }
    @MireMexInternalCodegenAPI
    private void setupPlainVariables_NetworkAttach_xjal(){
    }
    public NetworkSeize get_NetworkSeize() {
        // The owner is returned only when it is a NetworkSeize, otherwise null.
        Agent owner = getOwner();
        return owner instanceof NetworkSeize ? (NetworkSeize) owner : null;
    }

    public NetworkStoragePick get_NetworkStoragePick() {
        Agent owner = getOwner();
        // Found either as the direct owner or through an owning NetworkSeize; otherwise null.
        if (owner instanceof NetworkStoragePick) return (NetworkStoragePick) owner;
        NetworkSeize ownerAccessor = get_NetworkSeize();
        NetworkStoragePick owner1 = (ownerAccessor != null) ? ownerAccessor.get_NetworkStoragePick() : null;
        return (owner1 != null) ? owner1 : null;
    }

    public NetworkStoragePut get_NetworkStoragePut() {
        // Reached only through an owning NetworkSeize; a direct NetworkStoragePut owner is not
        // checked.
        NetworkSeize ownerAccessor = get_NetworkSeize();
        NetworkStoragePut owner = (ownerAccessor != null) ? ownerAccessor.get_NetworkStoragePut() : null;
        return (owner != null) ? owner : null;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator e){
        // Monitor events are left out of database logging.
        if(e == inMonitor) return false;
        return super.isLoggingToDB(e);
    }

    @Override
    public java.util.List<? extends NetworkAttach> agentsInRange(double range){
        // Only narrows the element type of the returned list.
        return super.agentsInRange(range);
    }

    @Override
    public void onChange(){
        // Every change, including set_attachAll, makes inMonitor re-test its condition.
        super.onChange();
        inMonitor.onChange();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy(){
        // The monitor is destroyed before the ports it tests, then the ports are destroyed and
        // unregistered, and the superclass comes last.
        inMonitor.onDestroy();
        in.onDestroy(); out.onDestroy();
        in.unregister(); out.unregister();
        super.onDestroy();
    }

}
