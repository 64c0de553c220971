/*
 * Runs each arriving agent through an embedded Delay block and, as it leaves, lays every car of
 * that train onto a rail yard track, then reports it through onExit. The in and out ports are
 * mapped onto the Delay's ports in doCreate, so agents flow in → processBlock → out, and
 * placeTrain runs from the Delay's at-exit hook. locationType picks how the start point is found:
 * a track plus an offset in meters from either end, or a PositionOnTrack whose pixel offset is
 * converted to meters. track, positionOnTrack, offset, offsetFromBeginningOfTrack, orientation and
 * onExit return fixed defaults here (null, null, 10, false, true, nothing) unless overridden. The
 * constructor or instantiateBaseStructure_xjal builds processBlock, levels and shapes, doCreate
 * groups the shapes and wires the Delay, and doStart starts the Delay.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeRoundedRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Delay;
import com.miremex.libraries.processmodeling.InPort;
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
 * Places an incoming train on a track of the rail yard.
 * <br>
 * <br>
 * The distance of the start of the train from the beginning or the end of the track is given
 * by the "offset" parameter.
 * Otherwise, you can also set the position on track with the "position on track" parameter.
 * <br>
 * The train is oriented according to the "orientation" parameter, which may be true or false.
 */
public class TrainEnter<T extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock
{

    /**
     * This property defines how to specify the offset of the train start from a point on the track.
     */
    public RailConstants.LocationType locationType;
    /**
     * Static, so one cached name array is shared by every instance; it stays null until
     * getParameterNames first builds it.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;
    /**
     * Short aliases for the two RailConstants.LocationType values, so models can compare
     * locationType against TrainEnter constants.
     */
    public static final RailConstants.LocationType LOCATION_TRACK_OFFSET = RailConstants.LocationType.TRACK_OFFSET;
    public static final RailConstants.LocationType LOCATION_POSITION_ON_TRACK = RailConstants.LocationType.POSITION_ON_TRACK;
    /**
     * Built once when the class loads and handed out unchanged by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TrainEnter.class);

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * Embedded Delay that holds each train before placement; created by
     * instantiate_processBlock_xjal and null until initOwnerState runs.
     */
    public Delay<T> processBlock;
    @MireMexInternalCodegenAPI
    protected static final Font _text16_Font = new Font("SansSerif", Font.BOLD, 14);

    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);

    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;

    /**
     * Color(int, boolean) with true reads the int as packed ARGB, so the top byte is the alpha of
     * the fill.
     */
    protected static final Color _roundRectangle_Fill_Color = new Color(1845483264, true);

    protected static final Color _iconBackground_Fill_Color = new Color(-84223, true);
    /**
     * Shape ids; each clickable shape's onClick passes its own id to onShapeClick, whose switch
     * routes on these values.
     */
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle1 = 2;
    @MireMexInternalCodegenAPI
    protected static final int _roundRectangle = 3;
    @MireMexInternalCodegenAPI
    protected static final int _text16 = 4;
    @MireMexInternalCodegenAPI
    protected static final int _group10 = 5;
    @MireMexInternalCodegenAPI
    protected static final int _ParametersLabel = 6;
    @MireMexInternalCodegenAPI
    protected static final int _FunctionsLabel = 7;
    @MireMexInternalCodegenAPI
    protected static final int _VariablesLabel = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 15;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 16;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine2 = 17;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine4 = 18;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine1 = 19;
    @MireMexInternalCodegenAPI
    protected static final int _line = 20;
    @MireMexInternalCodegenAPI
    protected static final int _line1 = 21;
    @MireMexInternalCodegenAPI
    protected static final int _line2 = 22;
    @MireMexInternalCodegenAPI
    protected static final int _line3 = 23;
    @MireMexInternalCodegenAPI
    protected static final int _line4 = 24;
    @MireMexInternalCodegenAPI
    protected static final int _line5 = 25;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 26;
    /**
     * One past the highest shape id declared in this class.
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 27;
    /**
     * All shape fields stay null until initCollections creates them; the groups group10, iconInfo
     * and iconMnemonic are created later, in onCreated.
     */
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text16;
    protected ShapeGroup group10;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
    protected ShapeText VariablesLabel;
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoOut;
    protected ShapeText iconInfoIn;
    protected ShapeGroup iconInfo;
    protected ShapeRectangle iconBackground;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapePolyLine iconLine3;
    protected ShapePolyLine iconLine2;
    protected ShapePolyLine iconLine4;
    protected ShapeLine iconLine1;
    protected ShapeLine line;
    protected ShapeLine line1;
    protected ShapeLine line2;
    protected ShapeLine line3;
    protected ShapeLine line4;
    protected ShapeLine line5;
    protected ShapeGroup iconMnemonic;
    /**
     * level1 is created in initStructure; levels is the superclass levels with level1 appended and
     * is what getLevels returns.
     */
    protected Level level1;
    private Level[] levels;
    /**
     * Port mapped to the output port of the embedded delay block.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);
    /**
     * Port mapped to the input port of the embedded delay block.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    @MireMexInternalCodegenAPI
    public RailConstants.LocationType _locationType_DefaultValue_xjal()
    {
        // With this default, placeTrain takes the POSITION_ON_TRACK branch and calls
        // positionOnTrack unless the parameter is changed.
        return LOCATION_POSITION_ON_TRACK;
    }

    /**
     * @param locationType This property defines how to specify the offset of the train start from a
     * point on the track.
     */
    public void set_locationType(RailConstants.LocationType locationType)
    {
        // Enum values are singletons, so reference comparison is exact; setting the same value
        // fires neither the hook nor onChange.
        if (locationType == this.locationType) return;
        final RailConstants.LocationType oldValue = this.locationType;
        this.locationType = locationType;
        // The hook receives the previous value, then onChange runs after the field already holds
        // the new one.
        onChange_locationType_xjal(oldValue);
        onChange();
    }

    protected void onChange_locationType()
    {
        // Unlike set_locationType, this passes the current value rather than the previous one to
        // the hook.
        onChange_locationType_xjal(locationType);
    }

    /**
     * Empty hook; both set_locationType and onChange_locationType call it.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_locationType_xjal(RailConstants.LocationType locationType)
    {

    }

    /**
     * Used only in the POSITION_ON_TRACK branch of placeTrain, which reads its track and its
     * offset in pixels.
     */
    public PositionOnTrack<?> positionOnTrack(T entity)
    {
        return null;
    }

    /**
     * Used only in the TRACK_OFFSET branch; a null result there makes placeTrain report that a
     * track must be given.
     */
    public RailwayTrack track(T entity)
    {
        return null;
    }

    /**
     * When false, placeTrain measures the offset back from the track end: for a 100 m track and
     * offset 10, the start lands at 90 m.
     */
    public boolean offsetFromBeginningOfTrack(T entity)
    {
        return false;
    }

    /**
     * The second argument receives the track length, converted into the units from
     * getUnitsForCodeOf_offset; the result is read as meters.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double offset(T entity, double offset)
    {
        return 10;
    }

    /**
     * Converts the meter result of the two-argument overload into the requested units; with METER
     * the value passes through unchanged, as in placeTrain.
     */
    public final double offset(T entity, double offset, LengthUnits offsetTimeUnit)
    {
        return METER.convertTo(offset(entity, offset), offsetTimeUnit);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_offset()
    {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_offset()
    {
        return METER;
    }

    /**
     * Sets dir in placeTrain: true makes the running offset shrink by each car length, false makes
     * it grow.
     */
    public boolean orientation(T entity)
    {
        return true;
    }

    /**
     * Called when a train exits the block.
     */
    public void onExit(T entity)
    {

    }


    @Override
    public void setParametersToDefaultValues()
    {
        // The superclass defaults are applied first, then locationType is reset to
        // POSITION_ON_TRACK.
        super.setParametersToDefaultValues();
        locationType = _locationType_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String parameterName, Object parameterValue, boolean doOnChange)
    {
        // The hash switch picks a candidate quickly; the equals check guards against another name
        // with the same hash.
        switch (parameterName.hashCode())
        {
            case -58277745:
                if (!parameterName.equals("locationType")) break;
                // doOnChange routes through the setter so hooks fire; otherwise the field is
                // assigned silently. A value that is not a LocationType makes the cast throw
                // ClassCastException.
                if (doOnChange) set_locationType((RailConstants.LocationType)parameterValue);
                else locationType = (RailConstants.LocationType)parameterValue;
                return true;
        }
        // Names not handled here, or hash matches that fail equals, fall through to the
        // superclass.
        return super.setParameter(parameterName, parameterValue, doOnChange);
    }

    @Override
    public <T> T getParameter(String parameterName)
    {
        switch (parameterName.hashCode())
        {
            case -58277745:
                if (!parameterName.equals("locationType")) break;
                return (T)locationType;
        }
        return super.getParameter(parameterName);
    }

    @Override
    public String[] getParameterNames()
    {
        // Reading the static field once into a local means the null check and the return use the
        // same array.
        String[] _parameterNames = parameterNames;
        if (_parameterNames == null)
        {
            // The superclass names come first and locationType is appended, so the order is stable
            // across calls.
            List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            list.add("locationType");
            _parameterNames = list.toArray(new String[list.size()]);
            parameterNames = _parameterNames;
        }
        return _parameterNames;
    }

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors()
    {
        return elementDescriptors;
    }

    @Override
    public String getNameOf(Agent obj)
    {
        // Only processBlock is named here; every other agent is resolved by the superclass.
        if (obj == processBlock) return "processBlock";
        return super.getNameOf(obj);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent obj)
    {
        return super.getAnimationSettingsOf(obj);
    }

    @Override
    public String getNameOf(AgentList<?> list)
    {
        return super.getNameOf(list);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list)
    {
        return super.getAnimationSettingsOf(list);
    }

    protected Delay<T> instantiate_processBlock_xjal()
    {
        // The anonymous Delay forwards its delay time and its two exit hooks to this block's
        // private methods, which is where trains get placed.
        return new Delay<T>(getEngine(), this, null)
        {
            @MireMexInternalCodegenAPI
            @Override
            public boolean isLoggingToDB(LoggingType loggingType)
            {
                // Returns false for every logging type, so the embedded Delay writes nothing to
                // the database log.
                return false;
            }

            @Override
            public double delayTime(T entity)
            {
                // computeDelay returns 0, so every train has zero delay time.
                return computeDelay(this, entity);
            }

            @MireMexInternalCodegenAPI
            @Override
            public TimeUnits getUnitsForCodeOf_delayTime()
            {
                // The value from delayTime is read in seconds.
                return SECOND;
            }

            @Override
            public void onAtExit(T entity)
            {
                // The at-exit hook is where placeTrain lays the train's cars onto the track.
                onDelayAtExit(this, entity);
            }

            @Override
            public void onExit(T entity)
            {
                // Forwards to the public onExit(T) so a model can react to each train that has
                // been placed.
                onDelayExit(this, entity);
            }
        };
    }

    private void configureDelay(Delay<T> block, TableInput dataSource)
    {
        // Every Delay parameter is reset to its own default except maximumCapacity, which is
        // forced to true.
        block.type = block._type_DefaultValue_xjal();
        block.capacity = block._capacity_DefaultValue_xjal();
        block.maximumCapacity = true;
        block.entityLocation = block._entityLocation_DefaultValue_xjal();
        block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
        block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
        block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void configureDelaySpeed(Delay<T> block, TableInput dataSource)
    {
        // Applied in doCreate right after configureDelay and before processBlock.createAsEmbedded.
        block.setSpeed(10, MPS);
    }

    /**
     * Backs delayTime for the embedded Delay; zero for every agent.
     */
    private double computeDelay(Delay<T> block, T agent)
    {
        return 0;
    }

    private void onDelayAtExit(Delay<T> block, T agent)
    {
        placeTrain(agent);
    }

    private void onDelayExit(Delay<T> block, T agent)
    {
        onExit(agent);
    }

    @Override
    public String toString()
    {
        String s = getFullName() + ": TrainEnter\n";
        // Counts agents that have left processBlock.out, which the at-exit hook places on a track.
        s += "Trains entered: " + processBlock.out.count() + "\n";
        return s;
    }

    public long count()
    {
        // Same count as toString reports: trains that have left the embedded Delay.
        return processBlock.out.count();
    }

    /**
     * Puts all cars of the train on the track, one after another, starting from the first car.
     */
    private void placeTrain(T agent)
    {
        // The train is read through its TrainExtension, which holds the yard, the car list, the
        // first car and the orientation of a single-car train.
        Agent entity = agent;
        TrainExtension eTrain = TrainExtensions.get(entity);

        // A train may enter only once; the yard is set below from the resolved track, so a second
        // pass through a TrainEnter reports this error.
        if (eTrain.getRailYard() != null) error("The train is already in a rail yard");
        if (eTrain.isEmpty()) error("The train is empty");
        // track, trackRep and offset keep null, null and 0 if the switch reaches the default
        // branch.
        RailwayTrack track = null;

        RailTrackImpl trackRep = null;
        double offset = 0;

        // Both branches resolve the track through getSettings().getTrackImpl and assign the train
        // to that track's rail yard before any car is added.
        switch (locationType)
        {
            case TRACK_OFFSET:
                track = track(agent);
                if (track == null) error("You must specify the track where the new train should be placed");
                trackRep = getSettings().getTrackImpl(track);
                if (trackRep == null) error("There is no such track in the rail yard: " + track.getName());
                eTrain.setYard(trackRep.resolveRailYard());
                // The track length goes into offset() in the units it expects, and the result is
                // read back as meters.
                double len = trackRep.getLength();
                LengthUnits offsetUnits = getUnitsForCodeOf_offset();
                offset = offset(agent, LengthUnits.METER.convertTo(len, offsetUnits), LengthUnits.METER);
                boolean offsetFromBeginningOfTrack = offsetFromBeginningOfTrack(agent);
                // Flips the offset to measure from the far end: length 100, offset 10 gives a
                // start at 90 m.
                if (!offsetFromBeginningOfTrack)
                    offset = len - offset;
                break;
            case POSITION_ON_TRACK:
                PositionOnTrack position = positionOnTrack(agent);
                track = position.getTrack();
                if (track == null) error("You must specify the track where the new train should be placed");
                trackRep = getSettings().getTrackImpl(track);
                if (trackRep == null) error("There is no such track in the rail yard: " + track.getName());
                eTrain.setYard(trackRep.resolveRailYard());
                // PositionOnTrack holds its offset in pixels; the yard of its own track converts
                // that value to meters.
                offset = track.getRailYard().pixelsToMeters(position.getOffset());
                break;
            default:
                break;
        }
        boolean dir = orientation(agent);
        Agent car = eTrain.getFirst();
        RailCarExtension eCar = RailCarExtensions.get(car);

        boolean reverse;
        // A one-car train has no coupling to look at, so its stored orientation decides; otherwise
        // the first car is reversed when it has no car coupled on its true side.
        if (eTrain.size() == 1) reverse = eTrain.isOrientedAsItsOnlyCar();
        else reverse = eCar.getCoupledCar(true) == null;

        int cnt = 0;
        // Walks the coupling chain from the first car; each step places one car and moves the
        // offset by that car's length.
        for (;;)
        {
            double rcLen = eCar.getLength();

            boolean dir2 = reverse;
            boolean carOrientation = dir == dir2;
            // A reversed car is anchored at the current offset; otherwise it is shifted by its
            // length. With offset 90, dir true and a 20 m car, a reversed car is added at 90 and a
            // non-reversed one at 70, facing the other way.
            double carOffset = reverse
                    ? offset
                    : offset + (dir ? -rcLen : rcLen);

            getSettings().addCar(car, trackRep.getTrack(), carOffset, carOrientation);
            // The running offset always moves by the full car length: 90 becomes 70 for a 20 m car
            // when dir is true, 110 when it is false.
            offset += dir ? -rcLen : rcLen;

            ++cnt;
            // The next car is taken from the side opposite the one that faces the previous car, so
            // the walk never turns back.
            Agent nextCar = eCar.getCoupledCar(!reverse);
            if (nextCar == null)
            {
                // Reaching a car with no further coupling before every car was counted means the
                // train's car list and its couplings disagree.
                if (cnt != eTrain.size()) error("INTERNAL ERROR: the cars in the train are not coupled");
                break;
            }
            // The next car is reversed exactly when its true-side coupling points back to the car
            // just placed.
            reverse = RailCarExtensions.getCoupledCar(nextCar, true) == car;
            car = nextCar;
            eCar = RailCarExtensions.get(car);
        }
    }

    public InPort getInPort(Port<?, ?> out)
    {
        // For a port other than this block's out, processBlock is asked first and null is returned
        // when it knows no in-port for it; in every other case the in-port paired with
        // processBlock.out is returned.
        if (out != this.out)
        {
            InPort res = processBlock.getInPort(out);
            if(res == null)
                return null;
        }
        return processBlock.getInPort(processBlock.out);
    }

    /**
     * Activity type for agents in this block.
     * @return {@link com.miremex.engine.FlowchartActivityType#WAIT}
     */
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType()
    {
        return FlowchartActivityType.WAIT;
    }

    private double addLevelElements()
    {
        return time();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined()
    {
        return super.isPublicPresentationDefined();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent object)
    {
        return super.isEmbeddedAgentPresentationVisible(object);
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal()
    {
        // Vertex offsets of the icon's click polygon relative to its origin; a new array is built
        // on every call.
        return new double[]{0 , 0 , 38 , 38 , 30};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal()
    {
        return new double[]{0 , 28 , 28 , 8 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal()
    {
        return new double[]{0 , 0 , 0 , 0 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal()
    {
        // Vertex offsets of the info button triangle, read by initCollections.
        return new double[]{0 , 10 , 10};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal()
    {
        return new double[]{0 , 10 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal()
    {
        return new double[]{0 , 0 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDX_xjal()
    {
        // iconLine3 and iconLine4 mirror each other in Y (+7 and -7), forming the upper and lower
        // strokes of the icon.
        return new double[]{0 , -5 , -5};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDY_xjal()
    {
        return new double[]{0 , 0 , 7};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDZ_xjal()
    {
        return new double[]{0 , 0 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDX_xjal()
    {
        return new double[]{0 , 4 , 1.959434878635765E-15};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDY_xjal()
    {
        return new double[]{0 , 4 , 8};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDZ_xjal()
    {
        return new double[]{0 , 0 , 0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDX_xjal()
    {
        return new double[]{0 , -5 , -5};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDY_xjal()
    {
        return new double[]{0 , 0 , -7};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDZ_xjal()
    {
        return new double[]{0 , 0 , 0};
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated()
    {
        // Must run after onCreated, since group10 is built there and would still be null
        // otherwise; doCreate keeps that order.
        level1.addAll(new LevelElement[]{group10, ParametersLabel, FunctionsLabel, VariablesLabel});
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean onShapeClick(int shapeId, int index, double x, double y)
    {
        // Clicking the sensor just returns true; clicking the counters hides them; clicking the
        // button toggles them. The last two return false after recoloring the sensor.
        switch (shapeId)
        {
            case _iconClickSensor:
                ShapePolyLine shape = iconClickSensor;
                return true;
            case _iconInfo:
                ShapeGroup shape1 = iconInfo;
                setCountersVisible(false);
                iconClickSensor.setFillColor(ColorConstants.red);
                break;
            case _iconInfoButton:
                ShapePolyLine shape2 = iconInfoButton;
                setCountersVisible(!isCountersVisible());
                // The sensor color follows the new state: gold while counters show, red while
                // hidden.
                iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
                break;
            default:
                // Ids not handled here are passed to the superclass.
                return super.onShapeClick(shapeId, index, x, y);
        }
        return false;
    }

    /**
     * Runs on each dynamic update of iconInfoOut; it pins the text position and shows the count of
     * the out port.
     */
    @MireMexInternalCodegenAPI
    private void updateOutCount(ShapeText shape)
    {
        // X-position
        shape.setX(41);
        // Y-position
        shape.setY(0);

        // Text
        shape.setText(out.count());
    }

    /**
     * Runs on each dynamic update of iconInfoIn and shows the count of the in port at a fixed
     * position.
     */
    @MireMexInternalCodegenAPI
    private void updateInCount(ShapeText shape)
    {
        // X-position
        shape.setX(-1);
        // Y-position
        shape.setY(0);

        // Text
        shape.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup shape)
    {
        // Ties the counter group's visibility to the flag that the info button toggles.
        shape.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateIconBackground(ShapeRectangle shape)
    {
        // The background color depends only on whether any agent has yet entered the embedded
        // Delay.
        shape.setFillColor(RailColors.backgroundColor(processBlock.in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonFill(ShapePolyLine shape)
    {
        shape.setFillColor(RailColors.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateInfoButtonLine(ShapeLine shape)
    {
        shape.setColor(ColorConstants.white);
    }

    @Override
    public Level[] getLevels()
    {
        return levels;
    }

    @MireMexInternalCodegenAPI
    private void initCollections()
    {
        // Creates every leaf shape; the groups that hold them are built later in onCreated, so
        // this must run first or the groups would hold nulls.
        roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null,
                ColorConstants.maroon, 250.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        // The three Flowchart frame shapes start hidden, and their group10 is hidden again in
        // onCreated.
        roundRectangle1.setVisible(false);

        roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black,
                _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);

        text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart",
                _text16_Font, ALIGNMENT_LEFT);
        text16.setVisible(false);

        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);


        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);


        VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);


        //
        // Initialize polyline points
        //
        double[] pointsDX;
        double[] pointsDY;
        double[] pointsDZ;
        pointsDX = _iconClickSensor_pointsDX_xjal();
        pointsDY = _iconClickSensor_pointsDY_xjal();
        pointsDZ = _iconClickSensor_pointsDZ_xjal();

        // The polyline's onClick reports _iconClickSensor so onShapeClick can route it.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 201.0, -264.0, 0.0, null, ColorConstants.red, 5,
                pointsDX, pointsDY, pointsDZ,
                true, 10.0, 1.0, LINE_STYLE_SOLID)
        {
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double dx, double dy)
            {
                return onShapeClick(_iconClickSensor, 0, dx, dy);
            }
        };

        // The shown count is refreshed through updateOutCount before the shape's own update.
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateOutCount(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }
        };

        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateInCount(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }
        };

        // The fill set here is replaced on each update by updateIconBackground.
        iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 200.0, -265.0, 0.0, 0.0, null, _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateIconBackground(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }
        };

        //
        // Initialize polyline points
        //
        pointsDX = _iconInfoButton_pointsDX_xjal();
        pointsDY = _iconInfoButton_pointsDY_xjal();
        pointsDZ = _iconInfoButton_pointsDZ_xjal();

        // Built with no fill; updateInfoButtonFill sets the fill on every update, and clicks route
        // as _iconInfoButton.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, null, null, 3,
                pointsDX, pointsDY, pointsDZ,
                true, 10.0, 1.0, LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateInfoButtonFill(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double dx, double dy)
            {
                return onShapeClick(_iconInfoButton, 0, dx, dy);
            }
        };

        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID)
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateInfoButtonLine(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }
        };

        //
        // Initialize polyline points
        //
        pointsDX = _iconLine3_pointsDX_xjal();
        pointsDY = _iconLine3_pointsDY_xjal();
        pointsDZ = _iconLine3_pointsDZ_xjal();

        iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, -14.0, 0.0, ColorConstants.maroon, null, 3,
                pointsDX, pointsDY, pointsDZ,
                false, 10.0, 3.0, LINE_STYLE_SOLID);


        //
        // Initialize polyline points
        //
        pointsDX = _iconLine2_pointsDX_xjal();
        pointsDY = _iconLine2_pointsDY_xjal();
        pointsDZ = _iconLine2_pointsDZ_xjal();

        iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -10.0, -8.0, 0.0, ColorConstants.maroon, null, 3,
                pointsDX, pointsDY, pointsDZ,
                false, 10.0, 2.0, LINE_STYLE_SOLID);


        //
        // Initialize polyline points
        //
        pointsDX = _iconLine4_pointsDX_xjal();
        pointsDY = _iconLine4_pointsDY_xjal();
        pointsDZ = _iconLine4_pointsDZ_xjal();

        iconLine4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 1.0, 6.0, 0.0, ColorConstants.maroon, null, 3,
                pointsDX, pointsDY, pointsDZ,
                false, 10.0, 3.0, LINE_STYLE_SOLID);


        iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -4.0, 0.0, ColorConstants.maroon, 5.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);


        line = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, -6.0, 0.0, ColorConstants.maroon, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);


        line1 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, -2.0, 0.0, ColorConstants.maroon, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);


        line2 = new ShapeLine(SHAPE_DRAW_2D, true, 2.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);


        line3 = new ShapeLine(SHAPE_DRAW_2D, true, 5.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);


        line4 = new ShapeLine(SHAPE_DRAW_2D, true, 8.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);


        line5 = new ShapeLine(SHAPE_DRAW_2D, true, 11.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);

    }

    @MireMexInternalCodegenAPI
    private void onCreated()
    {
        // Created hidden, and it is added to level1 by onLevelsCreated.
        group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -140.0, 0.0, 0.0, new Object[]{
                roundRectangle1,
                roundRectangle,
                text16,
                }
        );

        group10.setVisible(false);

        // Holds the in and out counters; its visibility follows isCountersVisible and a click
        // routes as _iconInfo.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200.0, -250.0, 0.0, 0.0, new Object[]{
                iconInfoOut,
                iconInfoIn,
                }
        )
        {
            @Override
            public void updateDynamicProperties()
            {
                // Recalculate and assign dynamic properties of the shape

                updateIconVisibility(this);

                // Call onUpdate of embedded shape
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double dx, double dy)
            {
                return onShapeClick(_iconInfo, 0, dx, dy);
            }
        };

        // Groups the icon lines built in initCollections into the block's drawn symbol.
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 221.0, -246.0, 0.0, 0.0, new Object[]{
                iconLine3,
                iconLine2,
                iconLine4,
                iconLine1,
                line,
                line1,
                line2,
                line3,
                line4,
                line5,
                }
        );

    }

    @MireMexInternalCodegenAPI
    private void createLevels()
    {

    }

    private void initStructure()
    {
        // Created before initCollections so levels already holds level1 when shapes are later
        // added to it.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        // Keeps the superclass levels ahead of level1 in the array getLevels returns.
        levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        initCollections();
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeTopLevelPresentationGroup getPresentationShape()
    {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeModelElementsGroup getModelElementsShape()
    {
        return icon;
    }

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(Port<?, ?> port)
    {
        if(port == out) return "out";
        if(port == in) return "in";
        return super.getNameOf(port);
    }

    /**
     * After the superclass constructor, initOwnerState builds processBlock, the levels and the
     * shapes.
     */
    public TrainEnter(Engine engine, Agent _owner, AgentList<? extends TrainEnter> population)
    {
        super(engine, _owner, population);

        initOwnerState();
    }


    @MireMexInternalCodegenAPI
    @Override
    public void onOwnerChanged_xjal()
    {
        // resetState is empty, so an owner change leaves this block's own state as it was.
        super.onOwnerChanged_xjal();
        resetState();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void instantiateBaseStructure_xjal()
    {
        // Rebuilds processBlock and the shapes after the base structure is created again; both
        // this and the engine constructor use initOwnerState.
        super.instantiateBaseStructure_xjal();
        initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState()
    {
        // processBlock must exist before doCreate configures it and maps the ports onto it.
        processBlock = instantiate_processBlock_xjal();
        initStructure();
        resetState();
    }

    @MireMexInternalCodegenAPI
    private void resetState()
    {

    }

    /**
     * Creates no processBlock, levels or shapes; those appear only once initOwnerState runs.
     */
    public TrainEnter()
    {
    }

    public TrainEnter(RailConstants.LocationType locationType)
    {
        // Marks the parameters as supplied before assigning the one given; processBlock and shapes
        // are still not built here.
        markParametersAreSet();
        this.locationType = locationType;
    }

    @MireMexInternalCodegenAPI
    private void getRootBlock()
    {

    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate()
    {
        // Order matters: shapes are grouped, levels filled, presentation and icon set up, then the
        // Delay is configured, created and only then mapped to the ports.
        super.doCreate();

        getRootBlock();

        setupVariables();

        Map UsdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

        onCreated();
        onLevelsCreated();

        // level1 is initialized after onLevelsCreated has added its elements, and before
        // presentation.initialize_xjal receives it.
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level1});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

        getRootBlock();
        // The icon receives the top-level clickable and drawn shapes, and setIconOffsets uses the
        // same origin region as those shapes.
        icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.rail.TrainEnter.icon", "modelElementDescriptors"), true, true,
                new Object[]{
                    iconClickSensor,
                    iconInfo,
                    iconBackground,
                    iconInfoButton,
                    iconInfoButtonLine,
                    iconMnemonic,
                    });
        icon.setIconOffsets(200.0, -260.0);

        Delay<T> block;
        block = processBlock;

        // Parameters are set before createAsEmbedded so the Delay is created with them.
        configureDelay(block, null);

        configureDelaySpeed(block, null);

        processBlock.createAsEmbedded();
        // Mapping after creation makes the block's in and out ports stand for the embedded Delay's
        // ports, so counts on in and out follow the Delay.
        in.map(processBlock.in);
        out.map(processBlock.out);

        setupInitialConditions_xjal(TrainEnter.class);

        createLevels();

    }

    @MireMexInternalCodegenAPI
    @Override
    public void setupExt_xjal(AgentExtension agent)
    {
        // Only an extension that has spatial metrics and is also space-typed is considered here.
        if(agent instanceof ExtAgentWithSpatialMetrics && (Object) agent instanceof ExtWithSpaceType)
        {
            ExtAgentWithSpatialMetrics ae = (ExtAgentWithSpatialMetrics)agent;
            // When this agent's own spatial-metrics extension is already space-typed, the
            // extension is left untouched.
            if(((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType))
                return;

            // Sets the extension's speed to this fixed value in meters per second.
            ae.setSpeed(0.016666666666666666, MPS);
        }
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart()
    {
        // The embedded Delay starts only after the superclass start has run.
        super.doStart();

        // Start embedded agents
        processBlock.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void setupPlainVariables_xjal()
    {
        super.setupPlainVariables_xjal();

        setupVariables();

    }

    @MireMexInternalCodegenAPI
    private void setupVariables()
    {

    }

    @Override
    public List<Object> getEmbeddedObjects()
    {
        // A null list from the superclass is replaced by a new one so processBlock can always be
        // added.
        List embeddedObjects = super.getEmbeddedObjects();
        if (embeddedObjects == null)
            embeddedObjects = new LinkedList();
        embeddedObjects.add(processBlock);
        return embeddedObjects;
    }

    @Override
    public AgentList<? extends TrainEnter> getPopulation()
    {
        return (AgentList<? extends TrainEnter>)super.getPopulation();
    }

    @Override
    public List<? extends TrainEnter> agentsInRange(double distance)
    {
        return (List<? extends TrainEnter>)super.agentsInRange(distance);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy()
    {
        // Both ports and the embedded Delay are torn down before the superclass, in reverse of how
        // doCreate set them up.
        out.onDestroy();
        in.onDestroy();
        processBlock.onDestroy();

        super.onDestroy();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doFinish()
    {
        // The embedded Delay is finished after the superclass finish.
        super.doFinish();
        // Finish all embedded agents
        processBlock.doFinish();
    }

}
