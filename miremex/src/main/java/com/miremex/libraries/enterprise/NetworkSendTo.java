/*
 * Takes entities from the in port when in reports one ready, works out a network destination from
 * destinationType, and either sends the entity's listed resource units there or hands the entity
 * straight to out. The inMonitor condition tests in.isEntityReady() and, when it fires,
 * executeActionOf takes the entity, calls onEnter, resolves the destination, picks one held unit
 * per pool returned by resources(e), queues an EntityRecord with the number of units sent and
 * calls network.sendUnitsTo with this block. The entities list is shared with moved(e, n), which
 * subtracts arrivals from the matching record and calls onExit and out.take once the count reaches
 * zero. The rest of the class gives name-based parameter access, an icon built from fixed shapes,
 * and inspect panels for the ports, destinationType and entities.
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class NetworkSendTo<T extends Entity> extends Agent {
    /**
     * Gives the pools whose units travel with the entity. It returns null here, and the null or
     * empty case sends the entity straight through onExit to out with nothing queued.
     */
    public NetworkResourcePool[] resources(T e) {
        return null;
    }
    /**
     * Destination mode code, one of DEST_NODE, DEST_ENTITY, DEST_RESOURCE or DEST_RESOURCE_HOME;
     * any other value makes executeActionOf report an invalid-type error.
     */
    public int destinationType;
    @MireMexInternalCodegenAPI
    public int _destinationType_DefaultValue_xjal() {
        // Default used by setParametersToDefaultValues, so a block left at defaults resolves its
        // destination through destinationNode(e).
        return DEST_NODE;
    }
    /**
     * Setting the same value returns at once with no notifications. A new value is stored first,
     * then the change hook gets the old value, then onChange runs, which also makes inMonitor
     * re-check its condition.
     */
    public void set_destinationType(int destinationType) {
        if (((destinationType == this.destinationType))) {
            return;
        }
        int _oldValue_xjal = this.destinationType;
        this.destinationType = destinationType;
        onChange_destinationType_xjal(_oldValue_xjal);
        onChange();
    }
    /**
     * Passes the current value as the "old" value, so the hook runs for the present setting
     * without any change having happened.
     */
    protected void onChange_destinationType() {
        onChange_destinationType_xjal(destinationType);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_destinationType_xjal(int _oldValue_xjal) {
    }
    /**
     * Destination for DEST_NODE mode. It returns null here, and a null destination leads to the
     * no-destination error in executeActionOf.
     */
    public ShapeRectangle destinationNode(T e) {
        return null;
    }
    /**
     * Pool that picks the destination in the two resource modes; its held unit is matched by
     * identity against the entity's network resource units.
     */
    public NetworkResourcePool destinationResource() {
        return null;
    }
    /**
     * Called as soon as a non-null entity is taken from in, before the destination is worked out
     * or any unit is detached.
     */
    public void onEnter(T newUnit) {
    }
    /**
     * Called just before the entity is passed to out, both on the direct path and when moved sees
     * its last awaited unit arrive.
     */
    public void onExit(T leavingUnit) {
    }
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        destinationType =  _destinationType_DefaultValue_xjal();

    }

    @Override
    public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
        switch (_name_xjal) {
            case "destinationType": {
                if (_callOnChange_xjal) {
                    set_destinationType(((Number)_value_xjal).intValue());
                } else {
                    destinationType = ((Number)_value_xjal).intValue();
                }
                return true;
            }
            default : {
                return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
            }
        }
    }

    @Override
    public <T> T getParameter(String _name_xjal) {
        switch(_name_xjal) {
            case "destinationType": {
                // The int is boxed and cast to whatever type the caller asks for, so asking for a
                // non-Integer type fails only where the caller uses the result.
                return (T)Integer.valueOf(destinationType);
            }
            default : {
                return super.<T>getParameter(_name_xjal);
            }
        }
    }

    /**
     * Static cache shared by every instance; it holds the parent's names plus "destinationType".
     */
    private static String[] _parameterNames_xjal;
    @Override
    public String[] getParameterNames() {
        // The first call builds the array from the parent's names with "destinationType" appended
        // at the end; later calls return the same cached array.
        String[] _parameterNames_xjal = this._parameterNames_xjal;
        if (_parameterNames_xjal == null) {
            List<String> parameterNames = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            parameterNames.add("destinationType");

            _parameterNames_xjal = parameterNames.toArray(new String[parameterNames.size()]);
            this._parameterNames_xjal = _parameterNames_xjal;
        }
        return _parameterNames_xjal;
    }
    /**
     * Records of entities whose units are still travelling, in the order they were sent; moved
     * searches it from the head and removes a record once its count is used up.
     */
    public LinkedList<NetworkSendTo.EntityRecord> entities = new LinkedList<>();
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;
    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        if (elementDesciptors_xjal == null) {
            elementDesciptors_xjal = createElementDescriptors(
                    super.getElementDesciptors(),
                    NetworkSendTo.class
            );
        }
        return elementDesciptors_xjal;
    }
    /**
     * Condition event bound to this agent; testConditionOf decides when it is true and
     * executeActionOf does the work each time it fires.
     */
    public EventCondition inMonitor = new EventCondition(this);
    /**
     * Pairs an entity with the number of its units that have not yet arrived; moved lowers the
     * count and the record leaves the list once it reaches zero or below.
     */
    private static class EntityRecord implements Serializable {
      EntityRecord (Entity e, int n) {
        entity = e;
        unitsawaited = n;
      }
      private static final long serialVersionUID = 2061308609893814930L;
      Entity entity;
      int unitsawaited;
    }

    @MireMexInternalCodegenAPI
    protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventCondition _e) {
        // Matched by reference, so only this block's own inMonitor gets the name.
        if (_e == inMonitor) {
            return "inMonitor";
        }
        return super.getNameOf(_e);
    }


    @Override
    @MireMexInternalCodegenAPI
    public boolean testConditionOf(EventCondition _e) {
        // inMonitor is true exactly when the in port has an entity ready to be taken.
        if (_e == inMonitor) {
            return in.isEntityReady();
        }
        return super.testConditionOf(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventCondition _e) {
        // Handles one ready entity per firing; any other condition goes to the parent.
        if (_e == inMonitor) {

            // Unchecked cast: the entity is assumed to be of this block's type parameter. A null
            // result skips processing, but inMonitor is still restarted below.
            T unit = (T) in.getEntity();
            if (unit != null) {
                    onEnter(unit);
            // The entity's network provides both the unit detachment below and sendUnitsTo; an
            // entity outside any network is reported as an error.
            Network network = unit.getNetwork();
            if (network == null) {
                 error(Messages.get(Messages.ERROR_NETSENDTO_ENTITY_NO_IN_NETWORK));
            }
            ShapeRectangle dest = null;
            // DEST_NODE asks destinationNode, DEST_ENTITY uses the entity's own current network
            // location, and the two resource modes look up a unit the entity holds.
            switch (destinationType) {
                case DEST_NODE: {
                    dest = destinationNode(unit);
                    break;
                }
                case DEST_ENTITY: {
                    dest = unit.getNetworkLocation();
                    break;
                }
                case DEST_RESOURCE:
                case DEST_RESOURCE_HOME: {
                    // the first unit of the destination pool held by the entity defines the destination
                    NetworkResourcePool rp = destinationResource();
                    // Units are checked in the entity's own order and the search stops at the
                    // first one from the destination pool. For example, with units b1 of pool B
                    // and a1 of pool A and destinationResource returning A, a1 decides;
                    // DEST_RESOURCE takes its current location and DEST_RESOURCE_HOME its home
                    // location.
                    Iterator i = unit.getNetworkResourceUnits().iterator();
                    while(i.hasNext()) {
                        ResourceUnit ru = (ResourceUnit)i.next();
                        if (ru.getResourcePool()==rp) {
                            if (destinationType==DEST_RESOURCE)
                                dest = ru.getNetworkLocation();
                            else
                                dest = ru.getNetworkHomeLocation();
                            break;
                        }
                    }
                    // If no held unit belongs to the destination pool, dest stays null and the
                    // check below reports it.
                    break;
                }
                default: {
                    error(Messages.format(Messages.NETSENDTO_TYPE_DEST_INVALID, destinationType));
                }
            }
            // Every mode reaches this check, including a DEST_NODE override that returns null.
            if (dest==null)
                error(Messages.get(Messages.ERROR_NETSENDTO_NO_DEST_NODE));
            NetworkResourcePool[] rp = resources(unit);
            // Each requested pool gets its own slot in ru, filled by the first held unit of that
            // pool not already placed. For rp = [A, A, B] and held units a1, a2, b1: a1 fills slot
            // 0, a2 finds slot 0 taken and fills slot 1, b1 fills slot 2, so nfound is 3. Further
            // units of a pool whose slots are all full are skipped without being counted.
            if (rp!=null && rp.length>0) {
                // pick one possessed unit per requested pool, detaching it from the entity if needed
                ResourceUnit[] ru = new ResourceUnit[rp.length];
                int nfound = 0;
                Iterator i = unit.getNetworkResourceUnits().iterator();
                while(i.hasNext()) {
                    ResourceUnit ru1 = (ResourceUnit)i.next();
                    for (int j=0; j<rp.length; j++) {
                        if (ru1.getResourcePool()==rp[j]) {
                            if (ru[j]==null) {
                                ru[j]=ru1;
                                // A unit still attached to the entity is detached and put at the
                                // entity's current location before it moves; on a 2D animated
                                // network it is also shown as a static item.
                                if (ru1.isNetworkAttached()) {
                                    ru1.setNetworkAttached(null);
                                    ru1.setNetworkLocation(unit.getNetworkLocation());
                                    if (network.isAnimator2D())
                                        network.setStaticItemVisible(ru1, true);
                                }
                                nfound++;
                                break;
                            }
                        }
                    }
                }
                // Fewer matches than requested pools, for example two slots for pool A but only
                // one A unit held, is reported as the entity not holding the requested units.
                if (nfound < rp.length)
                    error(Messages.get(Messages.ERROR_NETSENDTO_NOT_POSSESS));
                // The record waits for ru.length arrivals, one per requested pool. It is added to
                // the list before sendUnitsTo is called, so moved can find it when arrivals are
                // reported.
                entities.addLast(new EntityRecord(unit, ru.length));
                network.sendUnitsTo(unit, ru, dest, this);
            } else {
                // No units to move, so the entity leaves at once and nothing is added to entities.
                onExit(unit);
                out.take(unit);
            }
        }
        // Restarting lets the condition fire again for the next entity waiting at in.
        inMonitor.restart();
        return;
        }
        super.executeActionOf(_e);
    }

    @Override
    public String toString() {
        // One line each for the block name, the destination mode text and the in port; the out
        // port is last with no trailing newline.
        String s = getFullName() + ": NetworkSendTo\n";
        s += Messages.get(Messages.TOSTR_DESTINATION) + destTypeToString(destinationType) + "\n";
        s += Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
        s += Messages.get(Messages.TOSTR_STD_OUT) + out;
        return s;
    }

    /**
     * Finds the first record for entity e by reference, searching from the head. An entity with no
     * record is reported as an unknown arrival and nothing else changes. Example: a record
     * awaiting 2 units stays queued after moved(e, 1) with 1 left; a second moved(e, 1) brings it
     * to 0, removes it, and the entity goes through onExit to out.
     */
    void moved (Entity e, int unitsarrived) {
      ListIterator<EntityRecord> li = entities.listIterator();
      EntityRecord er;
      while (true) {
        if (!li.hasNext()) {
          error(Messages.get(Messages.ERROR_NETSENDTO_INTERNAL_UNKNOWN_ARRIVAL_NOTIFICATION));
          return;
        }
        er = li.next();
        if (er.entity == e)
          break;
      };
      er.unitsawaited -= unitsarrived;
      // the entity leaves once all of its units have arrived
      if (er.unitsawaited <= 0){
	// The record is removed through the iterator before out.take, so the entity is no longer
	// counted by size() once it has left.
	li.remove();
        @SuppressWarnings("unchecked")
        T te = (T)e;
        onExit(te);
	out.take(te);
      }
    }

    /**
     * Turns a mode code into display text; a code outside the four constants yields the
     * invalid-type message containing that number.
     */
    static String destTypeToString (int t) {
        switch (t) {
          case DEST_NODE:
            return Messages.get(Messages.NETSENDTO_TYPE_DEST_NODE);
          case DEST_ENTITY:
            return Messages.get(Messages.NETSENDTO_TYPE_DEST_ENTITY);
          case DEST_RESOURCE:
            return Messages.get(Messages.NETSENDTO_TYPE_DEST_RESOURCE);
          case DEST_RESOURCE_HOME:
            return Messages.get(Messages.NETSENDTO_TYPE_DEST_RESOURCE_HOME);
          default:
            return Messages.format(Messages.NETSENDTO_TYPE_DEST_INVALID, t);
        }
    }

    /**
     * Number of entities whose sent units have not all arrived yet.
     */
    public int size() {
      return entities.size();
    }

    @MireMexInternalCodegenAPI
    protected static final Font _textOutCount_Font = new Font("SansSerif", 0, 8);

    @MireMexInternalCodegenAPI
    protected static final Font _textInCount_Font = _textOutCount_Font;

    /**
     * The five oval fills are separate constants that all hold the same ARGB value with alpha
     * enabled.
     */
    protected static final Color _oval_Fill_Color = new Color(-14990678, true);

    protected static final Color _oval1_Fill_Color = new Color(-14990678, true);

    protected static final Color _oval2_Fill_Color = new Color(-14990678, true);

    protected static final Color _oval4_Fill_Color = new Color(-14990678, true);

    protected static final Color _oval5_Fill_Color = new Color(-14990678, true);


    /**
     * Shape ids of the icon run from 1 for line up to 15 for oval5, each one more than the
     * previous, so every switch below can branch on them.
     */
    protected static final int line = 1;

    protected static final int textOutCount = line + 1;

    protected static final int textInCount = textOutCount + 1;

    protected static final int clickSensitiveArea = textInCount + 1;

    protected static final int cannotExitIndicator = clickSensitiveArea + 1;

    protected static final int line1 = cannotExitIndicator + 1;

    protected static final int line2 = line1 + 1;

    protected static final int oval = line2 + 1;

    protected static final int oval1 = oval + 1;

    protected static final int oval2 = oval1 + 1;

    protected static final int oval4 = oval2 + 1;

    protected static final int poly = oval4 + 1;

    protected static final int rectangle = poly + 1;

    protected static final int rectangle1 = rectangle + 1;

    protected static final int oval5 = rectangle1 + 1;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = oval5 + 1;

    @MireMexInternalCodegenAPI
    protected static final int[] _presentation_content = new int[0];

    /**
     * Group ids: presentation is 0 and icon is -1, so neither can collide with the positive shape
     * ids.
     */
    protected static final int presentation = 0;


    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }


    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
        return super.isEmbeddedAgentPresentationVisible(_a);
    }

    @MireMexInternalCodegenAPI
    protected static final int[] _icon_content = {
        line, 
        textOutCount, 
        textInCount, 
        clickSensitiveArea, 
        cannotExitIndicator, 
        line1, 
        line2, 
        oval, 
        oval1, 
        oval2, 
        oval4, 
        poly, 
        rectangle, 
        rectangle1, 
        oval5
        
    };

    protected static final int icon = -1;

    @MireMexInternalCodegenAPI
    protected static final double[] _poly_pointsDX_xjal() {
        return new double[] {
            0.0, 
            6.0, 
            7.0
        };
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _poly_pointsDY_xjal() {
        return new double[] {
            0.0, 
            4.0, 
            -4.0
        };
    }


    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int _shape, int index, double clickx, double clicky) {
        switch (_shape) {
            case clickSensitiveArea: {
                return true;
            }
            default : return super.onShapeClick(_shape, index, clickx, clicky);
        }
    }

    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int _shape) {
        switch (_shape) {
            case presentation: {
                return this._presentation_content;
            }
            case icon: {
                return this._icon_content;
            }
            default : {
                return super.getShapeGroupContent(_shape);
            }
        }
    }

    @MireMexInternalCodegenAPI
    public String getNameOfShape(int _shape) {
        switch (_shape) {
            case line: {
                return "line";
            }
            case textOutCount: {
                return "textOutCount";
            }
            case textInCount: {
                return "textInCount";
            }
            case clickSensitiveArea: {
                return "clickSensitiveArea";
            }
            case cannotExitIndicator: {
                return "cannotExitIndicator";
            }
            case line1: {
                return "line1";
            }
            case line2: {
                return "line2";
            }
            case oval: {
                return "oval";
            }
            case oval1: {
                return "oval1";
            }
            case oval2: {
                return "oval2";
            }
            case oval4: {
                return "oval4";
            }
            case poly: {
                return "poly";
            }
            case rectangle: {
                return "rectangle";
            }
            case rectangle1: {
                return "rectangle1";
            }
            case oval5: {
                return "oval5";
            }
            default : {
                return super.getNameOfShape(_shape);
            }
        }
    }

    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int _shape) {
        switch (_shape) {
            case presentation: {
                return SHAPE_GROUP;
            }
            case icon: {
                return SHAPE_GROUP;
            }
            case line: {
                return SHAPE_LINE;
            }
            case textOutCount: {
                return SHAPE_TEXT;
            }
            case textInCount: {
                return SHAPE_TEXT;
            }
            case clickSensitiveArea: {
                return SHAPE_ROUNDED_RECTANGLE;
            }
            case cannotExitIndicator: {
                return SHAPE_OVAL;
            }
            case line1: {
                return SHAPE_LINE;
            }
            case line2: {
                return SHAPE_LINE;
            }
            case oval: {
                return SHAPE_OVAL;
            }
            case oval1: {
                return SHAPE_OVAL;
            }
            case oval2: {
                return SHAPE_OVAL;
            }
            case oval4: {
                return SHAPE_OVAL;
            }
            case poly: {
                return SHAPE_POLYLINE;
            }
            case rectangle: {
                return SHAPE_RECTANGLE;
            }
            case rectangle1: {
                return SHAPE_RECTANGLE;
            }
            case oval5: {
                return SHAPE_OVAL;
            }
            default : {
                return super.getShapeType(_shape);
            }
        }
    }

    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int _shape) {
        switch (_shape) {
            case cannotExitIndicator: {
                return ((boolean)(Boolean)(out.timeViolation()));
            }
            default : return super.isShapeVisible(_shape);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeX(int _shape, int index) {
        switch (_shape) {
            case line: {
                return 55.0;
            }
            case textOutCount: {
                return 90.0;
            }
            case textInCount: {
                return 60.0;
            }
            case clickSensitiveArea: {
                return 55.0;
            }
            case cannotExitIndicator: {
                return 100.0;
            }
            case line1: {
                return 89.0;
            }
            case line2: {
                return 70.0;
            }
            case oval: {
                return 80.0;
            }
            case oval1: {
                return 85.0;
            }
            case oval2: {
                return 65.0;
            }
            case oval4: {
                return 70.0;
            }
            case poly: {
                return 71.0;
            }
            case rectangle: {
                return 63.0;
            }
            case rectangle1: {
                return 66.0;
            }
            case oval5: {
                return 80.0;
            }
            default : return super.getShapeX(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeY(int _shape, int index) {
        switch (_shape) {
            case line: {
                return 50.0;
            }
            case textOutCount: {
                return 56.0;
            }
            case textInCount: {
                return 56.0;
            }
            case clickSensitiveArea: {
                return 40.0;
            }
            case cannotExitIndicator: {
                return 50.0;
            }
            case line1: {
                return 50.0;
            }
            case line2: {
                return 57.0;
            }
            case oval: {
                return 57.0;
            }
            case oval1: {
                return 50.0;
            }
            case oval2: {
                return 50.0;
            }
            case oval4: {
                return 43.0;
            }
            case poly: {
                return 49.0;
            }
            case rectangle: {
                return 56.0;
            }
            case rectangle1: {
                return 58.0;
            }
            case oval5: {
                return 43.0;
            }
            default : return super.getShapeY(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int _shape, int index) {
        switch (_shape) {
            case line: {
                return UtilitiesColor.black;
            }
            case clickSensitiveArea: {
                return null;
            }
            case cannotExitIndicator: {
                return UtilitiesColor.red;
            }
            case line1: {
                return UtilitiesColor.black;
            }
            case line2: {
                return UtilitiesColor.dodgerBlue;
            }
            case oval: {
                return null;
            }
            case oval1: {
                return null;
            }
            case oval2: {
                return null;
            }
            case oval4: {
                return null;
            }
            case poly: {
                return null;
            }
            case rectangle: {
                return UtilitiesColor.red;
            }
            case rectangle1: {
                return UtilitiesColor.red;
            }
            case oval5: {
                return null;
            }
            default : return super.getShapeLineColor(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int _shape, int index) {
        switch (_shape) {
            case textOutCount: {
                return UtilitiesColor.royalBlue;
            }
            case textInCount: {
                return UtilitiesColor.royalBlue;
            }
            case oval: {
                return _oval_Fill_Color;
            }
            case oval1: {
                return _oval1_Fill_Color;
            }
            case oval2: {
                return _oval2_Fill_Color;
            }
            case oval4: {
                return _oval4_Fill_Color;
            }
            case poly: {
                return UtilitiesColor.dodgerBlue;
            }
            case rectangle: {
                return UtilitiesColor.red;
            }
            case rectangle1: {
                return UtilitiesColor.gold;
            }
            case oval5: {
                return _oval5_Fill_Color;
            }
            default : return super.getShapeFillColor(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int _shape, int index) {
        switch (_shape) {
            case line: {
                return LINE_STYLE_SOLID;
            }
            case clickSensitiveArea: {
                return LINE_STYLE_SOLID;
            }
            case cannotExitIndicator: {
                return LINE_STYLE_SOLID;
            }
            case line1: {
                return LINE_STYLE_SOLID;
            }
            case line2: {
                return LINE_STYLE_SOLID;
            }
            case oval: {
                return LINE_STYLE_SOLID;
            }
            case oval1: {
                return LINE_STYLE_SOLID;
            }
            case oval2: {
                return LINE_STYLE_SOLID;
            }
            case oval4: {
                return LINE_STYLE_SOLID;
            }
            case poly: {
                return LINE_STYLE_SOLID;
            }
            case rectangle: {
                return LINE_STYLE_SOLID;
            }
            case rectangle1: {
                return LINE_STYLE_SOLID;
            }
            case oval5: {
                return LINE_STYLE_SOLID;
            }
            default : return super.getShapeLineStyle(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int _shape, int index) {
        switch (_shape) {
            case cannotExitIndicator: {
                return 3.0;
            }
            default : return super.getShapeLineWidth(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int _shape, int index) {
        switch (_shape) {
            case line: {
                return 6.0;
            }
            case line1: {
                return 6.0;
            }
            case line2: {
                return 6.0;
            }
            default : return super.getShapeLineDx(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int _shape, int index) {
        switch (_shape) {
            case line: {
                return 0.0;
            }
            case line1: {
                return 0.0;
            }
            case line2: {
                return -9.0;
            }
            default : return super.getShapeLineDy(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeWidth(int _shape, int index) {
        switch (_shape) {
            case clickSensitiveArea: {
                return 40.0;
            }
            case cannotExitIndicator: {
                return 20.0;
            }
            case oval: {
                return 4.0;
            }
            case oval1: {
                return 4.0;
            }
            case oval2: {
                return 4.0;
            }
            case oval4: {
                return 4.0;
            }
            case rectangle: {
                return 6.0;
            }
            case rectangle1: {
                return 6.0;
            }
            case oval5: {
                return 4.0;
            }
            default : return super.getShapeWidth(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeHeight(int _shape, int index) {
        switch (_shape) {
            case clickSensitiveArea: {
                return 20.0;
            }
            case cannotExitIndicator: {
                return 20.0;
            }
            case oval: {
                return 4.0;
            }
            case oval1: {
                return 4.0;
            }
            case oval2: {
                return 4.0;
            }
            case oval4: {
                return 4.0;
            }
            case rectangle: {
                return 6.0;
            }
            case rectangle1: {
                return 6.0;
            }
            case oval5: {
                return 4.0;
            }
            default : return super.getShapeHeight(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int _shape, int index) {
        switch (_shape) {
            case clickSensitiveArea: {
                return 5.0;
            }
            case cannotExitIndicator: {
                return 10.0;
            }
            case oval: {
                return 2.0;
            }
            case oval1: {
                return 2.0;
            }
            case oval2: {
                return 2.0;
            }
            case oval4: {
                return 2.0;
            }
            case oval5: {
                return 2.0;
            }
            default : return super.getShapeRadiusX(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int _shape, int index) {
        switch (_shape) {
            case clickSensitiveArea: {
                return 5.0;
            }
            case cannotExitIndicator: {
                return getShapeRadiusX(_shape, index);
            }
            case oval: {
                return getShapeRadiusX(_shape, index);
            }
            case oval1: {
                return getShapeRadiusX(_shape, index);
            }
            case oval2: {
                return getShapeRadiusX(_shape, index);
            }
            case oval4: {
                return getShapeRadiusX(_shape, index);
            }
            case oval5: {
                return getShapeRadiusX(_shape, index);
            }
            default : return super.getShapeRadiusY(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int _shape, int index) {
        switch (_shape) {
            case poly: {
                return 3;
            }
            default : return super.getShapeNPoints(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _poly_pointsDX = _poly_pointsDX_xjal();

    @MireMexInternalCodegenAPI
    protected static final double[] _poly_pointsDY = _poly_pointsDY_xjal();

    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int _shape, int index) {
        switch (_shape) {
            case poly: {
                return _poly_pointsDX;
            }
            default : return super.getShapePointsDx(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int _shape, int index) {
        switch (_shape) {
            case poly: {
                return _poly_pointsDY;
            }
            default : return super.getShapePointsDy(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public Object getShapeText(int _shape, int index) {
        switch (_shape) {
            case textOutCount: {
                return format(out.count);
            }
            case textInCount: {
                return format(in.count);
            }
            default : return super.getShapeText(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public Font getShapeFont(int _shape, int index) {
        switch (_shape) {
            case textOutCount: {
                return _textOutCount_Font;
            }
            case textInCount: {
                return _textInCount_Font;
            }
            default : return super.getShapeFont(_shape, index);
        }
    }

    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int _shape, int index) {
        switch (_shape) {
            case textOutCount: {
                return ALIGNMENT_LEFT;
            }
            case textInCount: {
                return ALIGNMENT_RIGHT;
            }
            default : return super.getShapeTextAlignment(_shape, index);
        }
    }


    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int _shape) {
        switch (_shape) {
            case presentation: {
                return null;
            }
            default : return super.getPersistentShape(_shape);
        }
    }


    @MireMexInternalCodegenAPI
    private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        if (_isSuperClass && _publicOnly) return;
        drawPort(_panel, _g, 50, 50, -10, -20, null, in);
        drawPort(_panel, _g, 100, 50, -10, -20, null, out);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        if (!_publicOnly) drawParameter(_panel, _g, 350, 50, 10, 0, "resources", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 100, 10, 0, "destinationType", (Object)destinationType, 0);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 150, 10, 0, "destinationNode", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 200, 10, 0, "destinationResource", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 250, 10, 0, "onEnter", null, 4096);
        if (!_publicOnly) drawParameter(_panel, _g, 350, 300, 10, 0, "onExit", null, 4096);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_CollectionVariables_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        if (!_publicOnly) drawCollection(_panel, _g, 200, 150, 10, 0, "entities", entities);
    }

    @MireMexInternalCodegenAPI
    private void drawModelElements_Functions_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        if (!_publicOnly) drawFunction(_panel, _g, 500, 50, 10, 0, "size");
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
        super.drawModelElements(_panel, _g, _publicOnly, true);
        drawModelElements_Ports_xjal(_panel, _g, _publicOnly, _isSuperClass);
        drawModelElements_Parameters_xjal(_panel, _g, _publicOnly, _isSuperClass);
        drawModelElements_CollectionVariables_xjal(_panel, _g, _publicOnly, _isSuperClass);
        drawModelElements_Functions_xjal(_panel, _g, _publicOnly, _isSuperClass);
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        if (!_publicOnly && modelElementContains(_x, _y, 350.0, 100.0)) {
            _panel.addInspect(350.0, 100.0, this, "destinationType");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_CollectionVariables_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        if (!_publicOnly && modelElementContains(_x, _y, 200.0, 150.0)) {
            _panel.addInspect(200.0, 150.0, this, "entities");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        if (_isSuperClass && _publicOnly) return false;
        if (modelElementContains(_x, _y, 50.0, 50.0)) {
            _panel.addInspect(50, 50, this, "in");
            return true;
        }
        if (modelElementContains(_x, _y, 100.0, 50.0)) {
            _panel.addInspect(100, 50, this, "out");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) {
        if (onClickModelAt_Parameters_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
        if (onClickModelAt_CollectionVariables_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
        if (onClickModelAt_Ports_xjal(_panel, _x, _y, _clickCount, _publicOnly, _isSuperClass)) return true;
        return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
    }
    /**
     * The entry port polled by inMonitor and the exit port every entity leaves through; both are
     * registered in onStartup and torn down in onDestroy.
     */
    public InPort in = new InPort(this);
    public OutPortPush out = new OutPortPush(this);
    /**
     * Mode codes stored in destinationType and tested in executeActionOf and destTypeToString.
     */
    public static final int DEST_NODE = 0;
    public static final int DEST_ENTITY = 1;
    public static final int DEST_RESOURCE = 2;
    public static final int DEST_RESOURCE_HOME = 3;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 587767140708297279L;

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?,?> _p) {
        // Ports are matched by reference; anything else is named by the parent.
        if (_p == in) {
            return "in";
        }
        if (_p == out) {
            return "out";
        }
        return super.getNameOf(_p);
    }

    /**
     * Sets up the base structure right away, which at present only runs the empty
     * setupReferences_xjal.
     */
    public NetworkSendTo(Engine engine, Agent owner, AgentList<? extends NetworkSendTo> ownerPopulation) {
        super(engine, owner, ownerPopulation);
        instantiateBaseStructureThis_xjal();
    }

    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        setupReferences_xjal();
    }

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
     * Leaves destinationType at zero, which equals DEST_NODE, until parameters are set or
     * defaulted.
     */
    public NetworkSendTo() {
    }

    /**
     * Marks the parameters as set before storing the value, and the plain field write runs no
     * change hook or onChange.
     */
    public NetworkSendTo(int destinationType) {
        markParametersAreSet();
        this.destinationType = destinationType;
    }

    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        setupPlainVariables_NetworkSendTo_xjal();
        setupInitialConditions_xjal(NetworkSendTo.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension _ext) {
        if (_ext instanceof ExtAgentWithSpatialMetrics && (Object) _ext instanceof ExtWithSpaceType) {
            // The speed is 10 display units per minute turned into metres per second; with 10
            // pixels per metre it is 10 / 10 / 60, about 0.0167 m/s. It is set only when the
            // extension has both the spatial-metrics and the space-type interfaces.
            double _value = 10.0 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // inMonitor begins watching the in port only after the parent has started.
        inMonitor.start();
    }

    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Both ports are registered after the parent's startup step.
        in.register();
        out.register();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        setupPlainVariables_NetworkSendTo_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setupPlainVariables_NetworkSendTo_xjal() {
    }

    public NetworkSeize get_NetworkSeize() {
        // The owner is returned only when it is a NetworkSeize; any other owner, or none, gives
        // null.
        Agent _owner = getOwner();
        return (_owner instanceof NetworkSeize) ? ((NetworkSeize)_owner) : null;
    }

    public NetworkStoragePick get_NetworkStoragePick() {
        // Reached only through a NetworkSeize owner; without one, or when that owner has no
        // storage pick, the result is null.
        NetworkSeize _ownerAccessor = get_NetworkSeize();
        if (_ownerAccessor != null) {
            NetworkStoragePick _owner = _ownerAccessor.get_NetworkStoragePick();
            if (_owner != null) {
                return _owner;
            }
        }
        return null;
    }

    public NetworkStoragePut get_NetworkStoragePut() {
        // Same chain as the storage pick accessor, ending in the NetworkSeize owner's storage put.
        NetworkSeize _ownerAccessor = get_NetworkSeize();
        if (_ownerAccessor != null) {
            NetworkStoragePut _owner = _ownerAccessor.get_NetworkStoragePut();
            if (_owner != null) {
                return _owner;
            }
        }
        return null;
    }

    @Override
    public AgentList<? extends NetworkSendTo> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends NetworkSendTo> agentsInRange(double _range) {
        return super.agentsInRange(_range);
    }

    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator _e) {
        // inMonitor firings are excluded from database logging; other events follow the parent's
        // rule.
        if (_e == inMonitor) {
            return false;
        }
        return super.isLoggingToDB(_e);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onChange() {
        // The parent runs first, then inMonitor is told about the change so it can re-test whether
        // in has an entity ready.
        super.onChange();
        inMonitor.onChange();
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The monitor stops first, then the ports are destroyed and unregistered, and the parent
        // teardown runs last.
        inMonitor.onDestroy();
        in.onDestroy();
        out.onDestroy();
        in.unregister();
        out.unregister();
        super.onDestroy();
    }

}
