/*
 * Takes trains that arrive at the "in" port, puts every car of each train onto a chosen track of a
 * rail yard, then pushes the train out through the "out" port. The inMonitor event condition
 * drives this: testConditionOf makes it fire while the input port has an entity ready, and
 * executeActionOf checks the parameters, places the coupled cars one by one, calls onExit, hands
 * the train to "out" and restarts the monitor. The railYard and orientation parameters change
 * through the set_ methods, which call onChange so the monitor is re-evaluated. The presentation
 * is described by integer shape ids that the many getShape* switch methods resolve; two persistent
 * shapes are built in every constructor. In the lifecycle, onStartup registers the ports, doStart
 * starts the monitor, and onDestroy tears both down.
 */
package com.miremex.libraries.rail6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventCondition;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPortPush;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
<h2>The TrainEnter block</h2>
Block that brings new train to an entered rail yard.
<h2>Using the TrainEnter block</h2>
Put TrainEnter block into a process flowchart to bring new trains into a rail yard.
<br><br>
The TrainEnter block has two ports "in" and "out" for incoming and outgoing trains respectively.
To bring a new train to a rail yard first send existing train to the "in" port of the block.
As soon as a train appears in the port it is brought to the rail yard.
Then the train is transferred to the "out" port and can be sent forth in the flowchart.
The train is placed on the track and at the offset given by the block parameters.
<br><br>
The block has <code>count()</code> function that returns a number of trains forwarded to the "out" port.
*/
public class TrainEnter<T extends Train> extends FlowchartBlock {

    /**
     * The rail yard where new trains are placed.
     */
    public RailYard railYard;

    /**
     * Orientation of the train on the track: <i>true</i> makes the train face the track direction
     * and extend from the offset towards the track start, <i>false</i> the opposite.
     */
    public boolean orientation;

    /**
     * Static cache of parameter names, shared by every instance; getParameterNames fills it on the
     * first call and returns the same array afterwards.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Called when the train has been placed into the rail yard, before it is forwarded to the "out" port.
     * The train is passed as the <code>train</code> argument.
     */
    public void onExit(T train) {

    }

    /**
     * A condition that becomes true when train arrives to the block's input port.
     */
    public EventCondition inMonitor = new EventCondition(this);


    @MireMexInternalCodegenAPI
    private static short unusedShort;


    /**
     * An 8-point plain sans-serif font used for the output count text; inFont refers to the same
     * Font object.
     */
    @MireMexInternalCodegenAPI
    private static Font outFont = new Font("SansSerif", Font.PLAIN, 8);
    private static int unusedInt = 0;
    @MireMexInternalCodegenAPI
    private static double[] pointsDx = initialDx();
    @MireMexInternalCodegenAPI
    private static double[] pointsDy = initialDy();
    /**
     * Persistent presentation shapes, built by createShapes and returned by getPersistentShape for
     * polyShapeId and rectShapeId.
     */
    private ShapePolyLine trackLine;
    private ShapeRectangle goldRect;


    /**
     * An output port that transfers the train to the process flowchart.
     */
    public OutPortPush out;

    /**
     * An input port that accepts the train from the process flowchart to forward it to the rail yard.
     */
    public InPort in;

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = -6151202841245223367L;

    /**
     * The shapes are created before the ports; the parameters keep the Java defaults (null and
     * false) until setParametersToDefaultValues or a setter assigns them.
     */
    public TrainEnter() {
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
    }

    /**
     * Same setup as the no-argument constructor, after the superclass has attached the block to
     * its engine, owner and population.
     */
    public TrainEnter(Engine engine, Agent owner, AgentList<? extends TrainEnter> population) {
        super(engine, owner, population);
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
    }

    /**
     * Constructor with parameters.
     */
    public TrainEnter(RailYard railYard0,
                      boolean orientation0) {
        // The parameters are assigned straight to the fields, not through set_railYard or
        // set_orientation, so onChange is not called during construction.
        createShapes();
        out = new OutPortPush(this);
        in = new InPort(this);
        markParametersAreSet();
        this.railYard = railYard0;
        this.orientation = orientation0;
    }

    /**
     * Returns the default value of the parameter <i>railYard</i>
     *
     * @see #set_railYard(RailYard)
     */
    @MireMexInternalCodegenAPI
    public RailYard _railYard_DefaultValue_xjal() {
        // The default is null, so unless a rail yard is supplied, executeActionOf reports "The
        // rail yard is not specified" when the first train arrives.
        return null;
    }

    /**
     * Sets parameter <code>railYard</code> and notifies the block of the change
     */
    public void set_railYard(RailYard v) {
        // Compares by reference, so passing the yard that is already set does nothing and does not
        // trigger onChange.
        if (v == this.railYard) return;
        railYard = v;
        onChange();
    }

    private void unusedHookB() {
    }

    @MireMexInternalCodegenAPI
    private static void unusedHookC() {
    }

    /**
     * Returns the track where the new train is placed
     */
    public ShapePolyLine track() {
        // Returns null here, and executeActionOf reports an error for a null track; overriding
        // this method is how the track is supplied.
        return null;
    }

    /**
     * Returns the position on the track, given its length, where the new train is placed
     */
    public double offset(double trackSide) {
        // Receives the track length and counts back 10 from its end. For example, a track of
        // length 100 gives offset 90, which becomes the starting position for the first car.
        return trackSide - 10;
    }

    /*
     * Returns the default value of the parameter <i>orientation</i>
     * @see #set_orientation(boolean)
     */
    @MireMexInternalCodegenAPI
    public boolean _orientation_DefaultValue_xjal() {
        // By default the train faces the track direction, so the cars are laid from the offset
        // back toward the track start.
        return true;

    }

    /**
     * Sets parameter <code>orientation</code> and notifies the block of the change
     */
    public void set_orientation(boolean v) {
        if (v == this.orientation) return;
        orientation = v;
        onChange();
    }

    private void unusedHookE() {
    }

    @MireMexInternalCodegenAPI
    private static void unusedHookF() {
    }


    @Override
    public void setParametersToDefaultValues() {
        // The superclass defaults are applied first, then both fields are assigned directly, which
        // skips the change notification done by the set_ methods.
        super.setParametersToDefaultValues();
        railYard = _railYard_DefaultValue_xjal();
        orientation = _orientation_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String name, Object value, boolean setAsDefault) {
        // Only with setAsDefault does the value go through set_railYard or set_orientation and
        // trigger onChange; otherwise the field is overwritten silently. Names this block does not
        // handle go to the superclass.
        switch (name) {
            case "railYard":
                if (setAsDefault) {
                    set_railYard((RailYard) value);
                } else {
                    railYard = (RailYard) value;
                }
                return true;
            case "orientation":
                if (setAsDefault) {
                    // The value is cast to Boolean and unboxed, so for "orientation" a null value
                    // throws NullPointerException.
                    set_orientation((Boolean) value);
                } else {
                    orientation = (Boolean) value;
                }
                return true;
            default:
                return super.setParameter(name, value, setAsDefault);
        }
    }

    @Override
    public <T> T getParameter(String name) {
        switch (name) {
            case "railYard":
                return (T) railYard;
            case "orientation":
                return (T) (Boolean) orientation;
            default:
                return super.getParameter(name);
        }
    }

    @Override
    public String[] getParameterNames() {
        // The names are built once, as the superclass names followed by "railYard" and
        // "orientation", and are then reused from the static cache.
        if (parameterNames == null) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("railYard");
            names.add("orientation");
            parameterNames = names.toArray(new String[names.size()]);
        }
        return parameterNames;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built lazily from the superclass descriptors plus this class and stored statically, so
        // every instance shares one map.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors(super.getElementDesciptors(), TrainEnter.class);
        }
        return elementDescriptors;
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(EventCondition c) {
        if (c == inMonitor) return "inMonitor";
        return super.getNameOf(c);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean testConditionOf(EventCondition c) {
        // The monitor's condition holds exactly when the input port reports an entity ready, which
        // makes executeActionOf run for each arriving train.
        if (c == inMonitor) return in.isEntityReady();
        return super.testConditionOf(c);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void executeActionOf(EventCondition c) {
        if (c == inMonitor) {

            // The entity is cast unchecked to the block's train type T.
            T train = (T) in.getEntity();
            // A monitor that fires without an entity is restarted so that it waits for the next
            // arrival.
            if (train == null) {
                // No train is ready at the input port
                inMonitor.restart();
                return;
            }


            // These checks run in order: rail yard, track, whether the track belongs to the yard,
            // then whether the train is already in a yard or empty. Each one reports through
            // error().
            if (railYard == null) error("The rail yard is not specified");
            ShapePolyLine track = track();
            if (track == null) error("You must specify the track where the new train should be placed");

            Track trackInRailYard = railYard.getTrack(track);
            if (trackInRailYard == null) error("There is no such track in the rail yard: " + track.getName());

            // The start position comes from offset() applied to the length of the yard's own Track
            // object, not of the polyline shape.
            double dOffset = offset(trackInRailYard.getLength());

            if (train.getRailYard() != null) error("The train is already in a rail yard");

            if (train.isEmpty()) error("The train is empty");

            // The walk over the cars begins at train.getFirst() and follows couplings from there,
            // rather than indexing the train.
            RailCar carToSet = train.getFirst();

            // Gives the direction of the first car. For a single car it is taken from train.a().
            // Otherwise it is true when the first car has nothing coupled on its true side, which
            // means the chain continues through the false side.
            boolean forward = train.size() == 1 ? train.a() : carToSet.getCoupledCar(true) == null;

            // Counts the cars placed, so that the total can be compared with train.size() after
            // the loop.
            int cntr = 0;
            do {

                double length = carToSet.getLength();
                // A car faces the track direction when its own direction equals the orientation
                // parameter; otherwise it is added facing the other way.
                boolean forward0 = orientation == forward;
                // A car that is not forward is shifted by its own length so that it covers the
                // same span. Example with orientation true, dOffset 70 and a car of length 20: a
                // forward car is placed at 70, a reversed one at 50.
                double dPos = forward ? dOffset : dOffset + (orientation ? -length : length);

                railYard.addCar(carToSet, trackInRailYard, dPos, forward0);

                // Moves the running position past this car, toward the track start when
                // orientation is true and away from it otherwise. Example: with start 90 and cars
                // of length 20 and 15 under orientation true, the positions run 90, 70, 55.
                dOffset += orientation ? -length : length;
                cntr++;
                // The next car is on the side away from the one already handled, which is the
                // false side for a forward car and the true side otherwise.
                RailCar nextCar = carToSet.getCoupledCar(!forward);

                if (nextCar == null) break;
                // The next car is forward when its true-side neighbour is the car just placed.
                // This keeps the walk moving in one direction even when cars are turned around
                // relative to each other.
                forward = nextCar.getCoupledCar(true) == carToSet;

                carToSet = nextCar;
            } while (true);

            // If the coupling chain reaches fewer or more cars than the train reports, an error is
            // raised after the cars have already been added to the yard.
            if (cntr != train.size()) error("INTERNAL ERROR: the cars in the train are not coupled");

            // onExit runs after every car is in the yard and before the train leaves through
            // "out", so an override sees the train already placed.
            onExit(train);

            // The port's take count grows here, and count() and the output text read that count.
            out.take(train);
            // Restarting the monitor after the hand-off lets it pick up the next train waiting at
            // "in".
            inMonitor.restart();


            return;
        }
        super.executeActionOf(c);
    }

    @Override
    public String toString() {
        String s = getFullName() + ": TrainEnter\n";
        // Adds the output port's own string form, not a number taken from count().
        s += "Trains entered: " + out + "\n";
        return s;
    }

    /**
     * Returns the total count of trains operated by the block.
     * <br>This function can be used both to get the block's current state or as a metric.
     */
    public int count() {
        // Counts the trains pushed through "out"; a train that fails any check in executeActionOf
        // is not counted.
        return out.count();
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    @MireMexInternalCodegenAPI
    private static double[] initialDx() {
        // Three vertices for poly1, stored once in the static pointsDx and pointsDy fields.
        return new double[]{0, 0, 5};
    }

    @MireMexInternalCodegenAPI
    private static double[] initialDy() {
        return new double[]{0, 8, 4};
    }


    @MireMexInternalCodegenAPI
    private static double[] polyXs() {
        // Four vertices, with matching x and y arrays and a zero third array, passed to the
        // trackLine polyline in createShapes.
        return new double[]{0, -4, -4, 0};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyYs() {
        return new double[]{0, 0, 14, 14};
    }

    @MireMexInternalCodegenAPI
    private static double[] polyAux() {
        return new double[]{0, 0, 0, 0};
    }


    /**
     * Shape ids used as switch keys by all the getShape* methods. The ids -1 and 0 are taken by
     * shape groups, so these start at 1.
     */
    private static final int textOutCountId = 1;
    private static final int clickAreaId = 2;
    private static final int cannotExitId = 3;
    private static final int textInCountId = 4;
    private static final int line3Id = 5;
    private static final int poly1Id = 6;

    @MireMexInternalCodegenAPI
    private static final int polyShapeId = 7;

    @MireMexInternalCodegenAPI
    private static final int rectShapeId = 8;
    private static final int line11Id = 9;
    private static final int line12Id = 10;
    private static final int line13Id = 11;
    private static final int line14Id = 12;
    private static final int line15Id = 13;
    private static final int line16Id = 14;
    private static final int line9Id = 15;
    private static final int line10Id = 16;

    @MireMexInternalCodegenAPI
    private static final int extraShapeId = 17;
    /**
     * The content of group -1 as returned by getShapeGroupContent; it lists sixteen ids, including
     * the two persistent shapes.
     */
    @MireMexInternalCodegenAPI
    private static int[] allShapeIds = new int[]{textOutCountId,
            clickAreaId, cannotExitId,
            textInCountId, line3Id, poly1Id,
            polyShapeId, rectShapeId,
            line11Id, line12Id, line13Id,
            line14Id, line15Id, line16Id,
            line9Id, line10Id};

    @MireMexInternalCodegenAPI
    private static int[] emptyShapeGroup = new int[0];

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int id, int index, double x, double y) {
        switch (id) {
            // A click on the rounded click area is reported as handled; every other id goes to the
            // superclass.
            case clickAreaId:
                return true;
        }

        return super.onShapeClick(id, index, x, y);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int id) {
        switch (id) {
            // Group -1 holds the listed shape ids, and group 0 is an empty array.
            case -1:
                return allShapeIds;

            case 0:
                return emptyShapeGroup;

        }


        return super.getShapeGroupContent(id);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape(int id) {
        switch (id) {
            case textOutCountId:
                return "textOutCount";

            case clickAreaId:
                return "clickSensitiveArea";

            case cannotExitId:
                return "cannotExitIndicator";

            case textInCountId:
                return "textInCount";

            case line3Id:
                return "line3";

            case poly1Id:
                return "poly1";

            case line11Id:
                return "line11";
            case line12Id:
                return "line12";
            case line13Id:
                return "line13";
            case line14Id:
                return "line14";
            case line15Id:
                return "line15";
            case line16Id:
                return "line16";
            case line9Id:
                return "line9";
            case line10Id:
                return "line10";
        }

        return super.getNameOfShape(id);
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int id) {
        switch (id) {
            case -1:
                return SHAPE_GROUP;

            case 0:
                return SHAPE_GROUP;

            case textOutCountId:
                return SHAPE_TEXT;

            case clickAreaId:
                return SHAPE_ROUNDED_RECTANGLE;

            case cannotExitId:
                return SHAPE_OVAL;

            case textInCountId:
                return SHAPE_TEXT;

            case line3Id:
                return SHAPE_LINE;

            case poly1Id:
                return SHAPE_POLYLINE;

            case line11Id:
                return SHAPE_LINE;
            case line12Id:
                return SHAPE_LINE;
            case line13Id:
                return SHAPE_LINE;
            case line14Id:
                return SHAPE_LINE;
            case line15Id:
                return SHAPE_LINE;
            case line16Id:
                return SHAPE_LINE;
            case line9Id:
                return SHAPE_LINE;
            case line10Id:
                return SHAPE_LINE;
        }

        return super.getShapeType(id);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isShapeVisible(int id) {
        switch (id) {
            case cannotExitId:
                // The red circle appears only while the output port reports a time violation.
                return out.timeViolation();

        }

        return super.isShapeVisible(id);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeX(int id, int index) {
        switch (id) {
            case textOutCountId:
                return 80;

            case clickAreaId:
                return 55;

            case cannotExitId:
                return 90;

            case textInCountId:
                return 60;

            case line3Id:
                return 54;

            case poly1Id:
                return 59;

            // Six vertical segments placed 3 apart from x 69 to 84, each starting at y 47 and
            // running 6 down, are crossed by two horizontal segments from x 68 at y 48 and y 52.
            case line11Id:
                return 69;
            case line12Id:
                return 72;
            case line13Id:
                return 75;
            case line14Id:
                return 78;
            case line15Id:
                return 81;
            case line16Id:
                return 84;
            case line9Id:
                return 68;
            case line10Id:
                return 68;
        }

        return super.getShapeX(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeY(int id, int index) {
        switch (id) {
            case textOutCountId:
                return 56;

            case clickAreaId:
                return 40;

            case cannotExitId:
                return 50;

            case textInCountId:
                return 56;

            case line3Id:
                return 50;

            case poly1Id:
                return 46;

            case line11Id:
                return 47;
            case line12Id:
                return 47;
            case line13Id:
                return 47;
            case line14Id:
                return 47;
            case line15Id:
                return 47;
            case line16Id:
                return 47;
            case line9Id:
                return 48;
            case line10Id:
                return 52;
        }

        return super.getShapeY(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeLineColor(int id, int index) {
        switch (id) {

            case clickAreaId:
                // A null line color is returned for the click area and poly1, which are drawn
                // without an outline.
                return null;

            case line3Id:
                return UtilitiesColor.black;

            case line11Id:
                return UtilitiesColor.maroon;
            case line12Id:
                return UtilitiesColor.maroon;
            case line13Id:
                return UtilitiesColor.maroon;
            case line14Id:
                return UtilitiesColor.maroon;
            case line15Id:
                return UtilitiesColor.maroon;
            case line16Id:
                return UtilitiesColor.maroon;
            case line9Id:
                return UtilitiesColor.maroon;
            case line10Id:
                return UtilitiesColor.maroon;

            case cannotExitId:
                return UtilitiesColor.red;

            case poly1Id:
                return null;
        }

        return super.getShapeLineColor(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Color getShapeFillColor(int id, int index) {
        switch (id) {
            case textOutCountId:
                return UtilitiesColor.royalBlue;

            case poly1Id:
                return UtilitiesColor.black;

            case textInCountId:
                return UtilitiesColor.royalBlue;


        }

        return super.getShapeFillColor(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public LineStyle getShapeLineStyle(int id, int index) {
        switch (id) {

            case clickAreaId:
                return LINE_STYLE_SOLID;

            case line3Id:
                return LINE_STYLE_SOLID;

            case line11Id:
                return LINE_STYLE_SOLID;
            case line12Id:
                return LINE_STYLE_SOLID;
            case line13Id:
                return LINE_STYLE_SOLID;
            case line14Id:
                return LINE_STYLE_SOLID;
            case line15Id:
                return LINE_STYLE_SOLID;
            case line16Id:
                return LINE_STYLE_SOLID;
            case line9Id:
                return LINE_STYLE_SOLID;
            case line10Id:
                return LINE_STYLE_SOLID;

            case cannotExitId:
                return LINE_STYLE_SOLID;

            case poly1Id:
                return LINE_STYLE_SOLID;
        }

        return super.getShapeLineStyle(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineWidth(int id, int index) {
        switch (id) {

            case cannotExitId:
                return 3;


        }

        return super.getShapeLineWidth(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDx(int id, int index) {
        switch (id) {

            case line3Id:
                return 6;

            case line11Id:
                return 0;
            case line12Id:
                return 0;
            case line13Id:
                return 0;
            case line14Id:
                return 0;
            case line15Id:
                return 0;
            case line16Id:
                return 0;
            case line9Id:
                // line9 and line10 extend 17 in x from 68, so they reach 85 and cover the six
                // vertical segments at 69 to 84.
                return 17;
            case line10Id:
                return 17;
        }

        return super.getShapeLineDx(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeLineDy(int id, int index) {
        switch (id) {

            case line3Id:
                return 0;

            case line11Id:
                // The vertical segments have no x extent and 6 of y extent, so each spans y 47 to
                // 53.
                return 6;
            case line12Id:
                return 6;
            case line13Id:
                return 6;
            case line14Id:
                return 6;
            case line15Id:
                return 6;
            case line16Id:
                return 6;
            case line9Id:
                return 0;
            case line10Id:
                return 0;

        }

        return super.getShapeLineDy(id, index);
    }


    @Override
    @MireMexInternalCodegenAPI
    public double getShapeWidth(int id, int index) {
        switch (id) {
            // The click area is a rounded 30 by 20 rectangle at (55, 40) with corner radius 5. The
            // violation indicator is 20 by 20 with radius 10 on both axes, which makes a circle.
            case clickAreaId:
                return 30;

            case cannotExitId:
                return 20;

        }

        return super.getShapeWidth(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeHeight(int id, int index) {
        switch (id) {
            case clickAreaId:
                return 20;

            case cannotExitId:
                return 20;


        }

        return super.getShapeHeight(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusX(int id, int index) {
        switch (id) {
            case clickAreaId:
                return 5;

            case cannotExitId:
                return 10;


        }

        return super.getShapeRadiusX(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double getShapeRadiusY(int id, int index) {
        switch (id) {
            case clickAreaId:
                return 5;

            case cannotExitId:
                // Uses the X radius for Y as well, so changing getShapeRadiusX for this id also
                // changes this value.
                return getShapeRadiusX(id, index);


        }

        return super.getShapeRadiusY(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public int getShapeNPoints(int id, int index) {
        switch (id) {
            case poly1Id:
                // Matches the three entries in pointsDx and pointsDy.
                return 3;

        }

        return super.getShapeNPoints(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDx(int id, int index) {
        switch (id) {
            case poly1Id:
                return pointsDx;

        }

        return super.getShapePointsDx(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public double[] getShapePointsDy(int id, int index) {
        switch (id) {
            case poly1Id:
                return pointsDy;

        }

        return super.getShapePointsDy(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getShapeText(int id, int index) {
        switch (id) {
            case textOutCountId:
                // The two text shapes show live counts read from the ports: the "out" count is
                // left-aligned at x 80 and the "in" count is right-aligned at x 60.
                return out.count();

            case textInCountId:
                return in.count();
        }

        return super.getShapeText(id, index);
    }


    // TEXT FONTS
    @MireMexInternalCodegenAPI
    private static Font inFont = outFont;

    @Override
    @MireMexInternalCodegenAPI
    public Font getShapeFont(int id, int index) {
        switch (id) {
            case textOutCountId:
                return outFont;

            case textInCountId:
                return inFont;
        }

        return super.getShapeFont(id, index);
    }

    @Override
    @MireMexInternalCodegenAPI
    public TextAlignment getShapeTextAlignment(int id, int index) {
        switch (id) {
            case textOutCountId:
                return ALIGNMENT_LEFT;

            case textInCountId:
                return ALIGNMENT_RIGHT;
        }

        return super.getShapeTextAlignment(id, index);
    }


    @MireMexInternalCodegenAPI
    final void updateFill(ShapeRectangle rect) {
        // White while no entity has entered through "in" yet, gold once in.count() is above zero.
        rect.setFillColor(in.count() == 0 ? UtilitiesColor.white : UtilitiesColor.gold);
    }

    /**
     * Creates the persistent shapes of the block's presentation
     */
    @MireMexInternalCodegenAPI
    private void createShapes() {
        // Both shapes are drawn in 2D; the rectangle starts with a gold fill, which updateFill
        // then replaces on each dynamic update.
        trackLine = new ShapePolyLine(SHAPE_DRAW_2D, true, 70, 43, 0, UtilitiesColor.black, null, 4, polyXs(), polyYs(), polyAux(), false, 10, 2, LINE_STYLE_SOLID);
        goldRect = new ShapeRectangle(SHAPE_DRAW_2D, true, 69, 48, 0, 0, null, UtilitiesColor.gold, 15, 4, 10, 1, LINE_STYLE_SOLID) {

            @Override
            public final void updateDynamicProperties(boolean redraw) {
                // The fill is updated before the superclass refresh, so the redraw uses the color
                // that matches the current input count.
                TrainEnter.this.updateFill(this);
                super.updateDynamicProperties(redraw);
            }

        };
    }

    @MireMexInternalCodegenAPI
    private static void unusedHookS() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int id) {
        switch (id) {

            // Id 0 has no persistent shape; the two ids that do map to the fields built by
            // createShapes.
            case 0:
                return null;
            case polyShapeId:
                return trackLine;
            case rectShapeId:
                return goldRect;
        }

        return super.getPersistentShape(id);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        // Checks the shape against trackLine and then goldRect, returning the first name that
        // matches.
        if (shape == null) return null;
        try {
            String result = null;

            result = checkNameOfShape_xjal(shape, trackLine, "polyline");
            if (result != null) return result;


            result = checkNameOfShape_xjal(shape, goldRect, "rectangle1");
            if (result != null) return result;

        } catch (Exception e) {
            // Any exception raised while matching gives null, and the superclass is not asked in
            // that case.
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawPorts(Panel panel, Graphics2D g, boolean mainView, boolean simplified) {
        // No ports are drawn in the simplified main view. Their positions, (90, 50) for "out" and
        // (50, 50) for "in", must match those tested in inspectPort.
        if (simplified && mainView) return;
        drawPort(panel, g, 90, 50, 0, -10, null, out);
        drawPort(panel, g, 50, 50, -20, -10, null, in);
    }


    @MireMexInternalCodegenAPI
    private void drawParameters(Panel panel, Graphics2D g, boolean mainView) {
        // Parameters are drawn only outside the main view, stacked 50 apart at x 350. The items
        // for track, offset and onExit are drawn with no value and flag 4096.
        if (!mainView) {
            drawParameter(panel, g, 350, 50, 10, 0, "railYard", railYard, 0);
        }
        if (!mainView) {
            drawParameter(panel, g, 350, 100, 10, 0, "track", null, 4096);
        }
        if (!mainView) {
            drawParameter(panel, g, 350, 150, 10, 0, "offset", null, 4096);
        }
        if (!mainView) {
            drawParameter(panel, g, 350, 200, 10, 0, "orientation", orientation, 0);
        }
        if (!mainView) {
            drawParameter(panel, g, 350, 250, 10, 0, "onExit", null, 4096);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean mainView) {
        if (!mainView) {
            drawFunction(panel, g, 500, 50, 10, 0, "count");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean mainView, boolean simplified) {
        super.drawModelElements(panel, g, mainView, true);
        drawPorts(panel, g, mainView, simplified);
        drawParameters(panel, g, mainView);
        drawFunctions(panel, g, mainView);
    }

    @MireMexInternalCodegenAPI
    private boolean inspectParameter(Panel panel, double x, double y, boolean mainView) {
        // Hit-testing reuses the drawing positions from drawParameters, so only railYard at (350,
        // 50) and orientation at (350, 200) open an inspector.
        if (!mainView && modelElementContains(x, y, 350, 50)) {
            panel.addInspect(350, 50, this, "railYard");
            return true;
        }
        if (!mainView && modelElementContains(x, y, 350, 200)) {
            panel.addInspect(350, 200, this, "orientation");
            return true;
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private boolean inspectPort(Panel panel, double x, double y, boolean mainView, boolean simplified) {
        if (simplified && mainView) return false;
        // The positions match those in drawPorts; "out" is tested first.
        if (modelElementContains(x, y, 90, 50)) {
            panel.addInspect(90, 50, this, "out");
            return true;
        }
        if (modelElementContains(x, y, 50, 50)) {
            panel.addInspect(50, 50, this, "in");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double x, double y, int where, boolean mainView, boolean simplified) {
        // Clicks are checked against parameters, then ports, and only then passed to the
        // superclass, which always receives simplified as true.
        if (inspectParameter(panel, x, y, mainView)) {
            return true;
        }
        if (inspectPort(panel, x, y, mainView, simplified)) {
            return true;
        }
        return super.onClickModelAt(panel, x, y, where, mainView, true);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Ports are matched by identity, giving the names used by the inspect calls and by
        // drawPorts.
        if (port == out) return "out";
        if (port == in) return "in";
        return super.getNameOf(port);
    }


    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI
    private void unusedHookT() {
    }

    @MireMexInternalCodegenAPI
    private static void unusedHookU() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // The initial conditions are applied only after the superclass has finished its creation
        // step.
        setupInitialConditions_xjal(TrainEnter.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        // A speed is set only on an extension that implements both spatial interfaces.
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            double speedInPixelsPerSec = 10.0;
            // Divides 10 by the scale's pixels per meter and then by 60. For example, at 10 pixels
            // per meter this gives 10 / 10 / 60, about 0.0167, which is passed to setSpeed with
            // MPS.
            double speedInUnitsPerMin = speedInPixelsPerSec / getScale().pixelsPerUnit(METER) / 60.0;

            ((ExtAgentWithSpatialMetrics) ext).setSpeed(speedInUnitsPerMin, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The monitor is started only after the superclass start, so trains are taken only from
        // then on.
        inMonitor.start();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onStartup() {
        super.onStartup();
        // Both ports are registered at startup, and onDestroy unregisters them.
        in.register();
        out.register();
    }


    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
    }


    @MireMexInternalCodegenAPI
    private static void unusedHookV() {
    }


    private static int unusedInt_xjal = -1;


    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})

    public AgentList<? extends TrainEnter> getPopulation() {
        return super.getPopulation();
    }


    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})

    public List<? extends TrainEnter> agentsInRange(final double range) {
        return super.agentsInRange(range);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(EventOriginator target_xjal) {
        // Activity of inMonitor is never logged to the database; every other originator is decided
        // by the superclass.
        if (target_xjal == inMonitor) return false;
        return super.isLoggingToDB(target_xjal);
    }

    @Override
    public void onChange() {
        super.onChange();
        // After a parameter changes through a set_ method, the monitor is told as well so it can
        // test its condition again.
        inMonitor.onChange();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // The monitor and both ports are destroyed and the ports unregistered before the
        // superclass teardown, which runs last.
        inMonitor.onDestroy();
        out.onDestroy();
        in.onDestroy();
        in.unregister();
        out.unregister();
        super.onDestroy();
    }


}
