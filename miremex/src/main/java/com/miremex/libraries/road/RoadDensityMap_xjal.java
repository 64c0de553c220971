/*
 * Builds and draws a map that colours each stretch of a road network by the speed of its traffic.
 * When the init event fires at model time zero, buildDensitySections cuts every road's centreline
 * into pieces mapSectionLength long, for both the forward and the backward lane group, and stores
 * one DensitySection per piece in densitySections. Two replicated polyline shapes, a 3D line and a
 * filled 2D outline, each hold one copy per entry in that list. Their update methods read each
 * section's geometry and speed, and speedColor turns the speed into a red, yellow or green colour
 * with alpha taken from transparency. setupLevels must create the shapes before doCreate adds them
 * to level1 and initialises the presentation.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.Road;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent block that owns the density sections and the two replicated shapes drawing them; it gets
 * its network from the roadNetworkDescriptor parameter, not from its owner.
 */
public class RoadDensityMap_xjal<T extends Agent> extends CarBlock_xjal {

    //region PUBLIC PARAMETERS

    /**
     * Network Descriptor, a source of road network for which density gets visualized
     */
    public RoadNetworkDescriptor roadNetworkDescriptor;

    /**
     * The speed at which the density will be coloured green
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
    public double greenSpeedLevel;

    /**
     * The speed at which the density will be coloured red.
     * <p>
     * If the speed lower than red speed, density will be coloured red
     * If the speed between red and green, density will be coloured as a gradient between red and green
     * If the speed is higher than green speed, density will be coloured as green
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.KPH)
    public double redSpeedLevel;

    /**
     * Transparency of density map colours
     */
    public double transparency;

    /**
     * Length of road section with same density colour
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double mapSectionLength;

    //endregion

    //region Elements

    /**
     * Event for density initialization
     */
    public EventTimeout init = new EventTimeout(this);

    /**
     * Static cache for getParameterNames, shared by every instance of this class and filled on the
     * first call.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNamesCache;

    //endregion

    //region INTERNAL FIELDS
    private List<DensitySection> densitySections;
    /**
     * Height added above each section's first point for the 3D line: 0.06 m in the owning agent's
     * pixels when a road network is set, otherwise the raw 0.06.
     */
    private double zOffset;
    /**
     * Built once when the class loads and returned unchanged by getElementDesciptors.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RoadDensityMap_xjal.class);
    //endregion

    //region PARAMETERS

    //region PARAM roadNetworkDescriptor

    @MireMexInternalCodegenAPI
    public RoadNetworkDescriptor _roadNetworkDescriptor_DefaultValue_xjal() {
        return null;
    }

    /**
     * The reference check skips the hooks when the same descriptor is set again; otherwise the old
     * value goes to the change hook before the general onChange.
     */
    public void set_roadNetworkDescriptor(RoadNetworkDescriptor roadNetworkDescriptor) {
        if (roadNetworkDescriptor == this.roadNetworkDescriptor) {
            return;
        }
        RoadNetworkDescriptor _old = this.roadNetworkDescriptor;
        this.roadNetworkDescriptor = roadNetworkDescriptor;
        onChange_roadNetworkDescriptor_xjal(_old);
        onChange();
    }

    /**
     * Passes the current value, not a previous one, to the change hook.
     */
    protected void onChange_roadNetworkDescriptor() {
        onChange_roadNetworkDescriptor_xjal(this.roadNetworkDescriptor);
    }

    /**
     * Empty hook that receives the value replaced by the setter.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_roadNetworkDescriptor_xjal(RoadNetworkDescriptor _old) {
    }

    //endregion

    //region PARAM greenSpeedLevel

    @MireMexInternalCodegenAPI
    public double _greenSpeedLevel_DefaultValue_xjal() {
        // Default green level in km/h, the unit the field is stored in.
        return 60.0;
    }

    /**
     * Converts the stored km/h value into the unit the caller asks for; speedColor uses this with
     * MPS.
     */
    public double greenSpeedLevel(SpeedUnits targetUnits) {
        return KPH.convertTo(this.greenSpeedLevel, targetUnits);
    }

    /**
     * Converts the input to km/h first, so the field is always in km/h no matter which unit the
     * caller uses.
     */
    public void set_greenSpeedLevel(double greenSpeedLevel, SpeedUnits fromUnits) {
        this.set_greenSpeedLevel(fromUnits.convertTo(greenSpeedLevel, KPH));
    }

    public void set_greenSpeedLevel(double greenSpeedLevel) {
        // Exact double comparison: setting the same number again fires nothing, while NaN never
        // equals itself, so setting NaN always fires the hooks.
        if (greenSpeedLevel == this.greenSpeedLevel) {
            return;
        }
        double _old = this.greenSpeedLevel;
        this.greenSpeedLevel = greenSpeedLevel;
        onChange_greenSpeedLevel_xjal(_old);
        onChange();
    }

    protected void onChange_greenSpeedLevel() {
        onChange_greenSpeedLevel_xjal(this.greenSpeedLevel);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_greenSpeedLevel_xjal(double _old) {
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_greenSpeedLevel() {
        return KPH;
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_greenSpeedLevel() {
        return KPH;
    }

    //endregion

    //region PARAM redSpeedLevel

    @MireMexInternalCodegenAPI
    public double _redSpeedLevel_DefaultValue_xjal() {
        // Default red level in km/h; with the green default of 60 the colour midpoint falls at 35
        // km/h.
        return 10.0;
    }

    public double redSpeedLevel(SpeedUnits targetUnits) {
        return KPH.convertTo(this.redSpeedLevel, targetUnits);
    }

    public void set_redSpeedLevel(double redSpeedLevel, SpeedUnits fromUnits) {
        this.set_redSpeedLevel(fromUnits.convertTo(redSpeedLevel, KPH));
    }

    /**
     * Same change pattern as set_greenSpeedLevel: equal values return early, otherwise the field
     * is updated and the hook gets the old value before onChange.
     */
    public void set_redSpeedLevel(double redSpeedLevel) {
        if (redSpeedLevel == this.redSpeedLevel) {
            return;
        }
        double _old = this.redSpeedLevel;
        this.redSpeedLevel = redSpeedLevel;
        onChange_redSpeedLevel_xjal(_old);
        onChange();
    }

    protected void onChange_redSpeedLevel() {
        onChange_redSpeedLevel_xjal(this.redSpeedLevel);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_redSpeedLevel_xjal(double _old) {
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsForCodeOf_redSpeedLevel() {
        return KPH;
    }

    @MireMexInternalCodegenAPI
    public SpeedUnits getUnitsOf_redSpeedLevel() {
        return KPH;
    }

    //endregion

    //region PARAM transparency

    @MireMexInternalCodegenAPI
    public double _transparency_DefaultValue_xjal() {
        // Default 0.6 gives an alpha of (int)(255 * 0.4) = 102 in speedColor.
        return 0.6;
    }

    /**
     * No range check here; speedColor casts 255 * (1 - transparency) to an int for the alpha, so
     * values outside 0 to 1 give an alpha outside 0 to 255.
     */
    public void set_transparency(double transparency) {
        if (transparency == this.transparency) {
            return;
        }
        double _old = this.transparency;
        this.transparency = transparency;
        onChange_transparency_xjal(_old);
        onChange();
    }

    protected void onChange_transparency() {
        onChange_transparency_xjal(this.transparency);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_transparency_xjal(double _old) {
    }

    //endregion

    //region PARAM mapSectionLength

    @MireMexInternalCodegenAPI
    public double _mapSectionLength_DefaultValue_xjal() {
        // Default section length in metres; a 120 m road becomes sections of 50, 50 and 20 m.
        return 50.0;
    }

    public double mapSectionLength(LengthUnits targetUnits) {
        return METER.convertTo(this.mapSectionLength, targetUnits);
    }

    /**
     * Converts the input to metres before storing, since the field and getUnitsOf_mapSectionLength
     * use METER.
     */
    public void set_mapSectionLength(double mapSectionLength, LengthUnits fromUnits) {
        this.set_mapSectionLength(fromUnits.convertTo(mapSectionLength, METER));
    }

    /**
     * The value must stay positive for buildDensitySections: with zero its loop start never
     * advances.
     */
    public void set_mapSectionLength(double mapSectionLength) {
        if (mapSectionLength == this.mapSectionLength) {
            return;
        }
        double _old = this.mapSectionLength;
        this.mapSectionLength = mapSectionLength;
        onChange_mapSectionLength_xjal(_old);
        onChange();
    }

    protected void onChange_mapSectionLength() {
        onChange_mapSectionLength_xjal(this.mapSectionLength);
    }

    @MireMexInternalCodegenAPI
    protected void onChange_mapSectionLength_xjal(double _old) {
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_mapSectionLength() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_mapSectionLength() {
        return METER;
    }

    //endregion

    @Override
    public void setParametersToDefaultValues() {
        // Parent defaults go first, then each parameter here takes its own default.
        super.setParametersToDefaultValues();
        roadNetworkDescriptor = _roadNetworkDescriptor_DefaultValue_xjal();
        greenSpeedLevel = _greenSpeedLevel_DefaultValue_xjal();
        redSpeedLevel = _redSpeedLevel_DefaultValue_xjal();
        transparency = _transparency_DefaultValue_xjal();
        mapSectionLength = _mapSectionLength_DefaultValue_xjal();
    }

    /**
     * With notifyListeners the value goes through the setter, so equal values are skipped and
     * hooks fire; without it the field is written directly and no hook runs.
     */
    @Override
    public boolean setParameter(String fieldName, Object value, boolean notifyListeners) {
        switch (fieldName) {
            case "roadNetworkDescriptor": {
                if (notifyListeners) {
                    set_roadNetworkDescriptor((RoadNetworkDescriptor)value);
                } else {
                    this.roadNetworkDescriptor = (RoadNetworkDescriptor) value;
                }
                return true;
            }
            case "greenSpeedLevel": {
                if (notifyListeners) {
                    // Any Number is accepted, so an Integer or Long works; a value that is not a
                    // Number throws ClassCastException.
                    set_greenSpeedLevel(((Number)value).doubleValue());
                } else {
                    this.greenSpeedLevel = ((Number) value).doubleValue();
                }
                return true;
            }
            case "redSpeedLevel": {
                if (notifyListeners) {
                    set_redSpeedLevel(((Number)value).doubleValue());
                } else {
                    this.redSpeedLevel = ((Number) value).doubleValue();
                }
                return true;
            }
            case "transparency": {
                if (notifyListeners) {
                    set_transparency(((Number)value).doubleValue());
                } else {
                    this.transparency = ((Number) value).doubleValue();
                }
                return true;
            }
            case "mapSectionLength": {
                if (notifyListeners) {
                    set_mapSectionLength(((Number)value).doubleValue());
                } else {
                    this.mapSectionLength = ((Number) value).doubleValue();
                }
                return true;
            }
            // Names not handled here go to the parent, which decides the return value.
            default: return super.setParameter(fieldName, value, notifyListeners);
        }
    }

    @Override
    public <T> T getParameter(String fieldName) {
        switch (fieldName) {
            // The cast to T is unchecked, so a wrong target type fails only at the caller's
            // assignment.
            case "roadNetworkDescriptor": return (T)roadNetworkDescriptor;
            // Doubles are boxed, so callers receive a Double even when they stored an Integer
            // through setParameter.
            case "greenSpeedLevel": return (T)Double.valueOf(greenSpeedLevel);
            case "redSpeedLevel": return (T)Double.valueOf(redSpeedLevel);
            case "transparency": return (T)Double.valueOf(transparency);
            case "mapSectionLength": return (T)Double.valueOf(mapSectionLength);
            default: return super.getParameter(fieldName);
        }
    }

    /**
     * Reads the static field into a local so the null check and the return use the same reference.
     */
    @Override
    public String[] getParameterNames() {
        String[] parameterNamesCache = RoadDensityMap_xjal.parameterNamesCache;
        if (parameterNamesCache == null) {
            // The parent's names come first, followed by this class's five in declaration order.
            List<String> parameters = new ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
            parameters.add("roadNetworkDescriptor");
            parameters.add("greenSpeedLevel");
            parameters.add("redSpeedLevel");
            parameters.add("transparency");
            parameters.add("mapSectionLength");
            parameterNamesCache = parameters.toArray(new String[parameters.size()]);
            // Publishing the array to the static field means later calls from any instance skip
            // the rebuild.
            RoadDensityMap_xjal.parameterNamesCache = parameterNamesCache;
        }
        return parameterNamesCache;
    }

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    //endregion

    //region TIMEOUTS

    @MireMexInternalCodegenAPI
    @Override
    public String getNameOf(EventTimeout event) {
        // Events are matched by reference; anything that is not init goes to the parent.
        if (event == init) return "init";
        return super.getNameOf(event);
    }

    @MireMexInternalCodegenAPI
    @Override
    public EventTimeout.Mode getModeOf(EventTimeout event) {
        // init runs only once, and getFirstOccurrenceTime schedules it at zero seconds after
        // doStart starts it.
        if (event == init) return EVENT_TIMEOUT_MODE_ONCE;
        return super.getModeOf(event);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double getFirstOccurrenceTime(EventTimeout event) {
        if (event == init) return toModelTime(0, SECOND);
        return super.getFirstOccurrenceTime(event);
    }

    @MireMexInternalCodegenAPI
    @Override
    public double evaluateTimeoutOf(EventTimeout event) {
        return super.evaluateTimeoutOf(event);
    }

    @MireMexInternalCodegenAPI
    @Override
    public void executeActionOf(EventTimeout event) {
        // Section building runs here rather than in doCreate, so the network is read only after
        // the model has started.
        if (event == init) {
            try {
                buildDensitySections();
                return;
            }
            catch (NullPointerException | IndexOutOfBoundsException ex) {
                // Catches NullPointerException or IndexOutOfBoundsException thrown outside the
                // per-road loop, such as a network or lane width lookup, and rethrows it through
                // the descriptor's error method; errors inside a road are already wrapped with
                // that road's name.
                throw roadNetworkDescriptor.error(ex, "Error while initialization of road network. Please make sure that all road network elements are connected correctly.");
            }
        }
        super.executeActionOf(event);
    }

    //endregion

    //region METHODS
    private void buildDensitySections() {
        // One lane width taken from the network is used for every road, for both the lane offsets
        // and the section widths.
        double minimumLaneWidth = roadNetworkDescriptor.getNetwork().getLaneWidth();

        // mapSectionLength is in metres and gets converted to model length, so the loop below
        // steps along centrelines in the same unit as getLength.
        double sectionLengthModelUnits = toModelLength(mapSectionLength(METER), METER);

        for (Road road : roadNetworkDescriptor.getNetwork().getRoads()) {
            // Any failure while handling a road is rethrown below with that road's name, so the
            // error points to the road that broke.
            try {
                if (road.getForwardLanesCount() > 0) {
                    // Offsets the boundary to the middle of the forward lane group: with
                    // right-hand driving, a 2 m median, 3.5 m lanes and 2 lanes it is -(2/2 + 3.5
                    // * 2/2) = -4.5.
                    double offset = (roadNetworkDescriptor.getNetwork().getDrivingDirection() == ROAD_RIGHT_HAND ? -1 : 1) * (road.getMedianStripWidth() / 2.0 + minimumLaneWidth * road.getForwardLanesCount()/ 2.0);
                    LaneSet laneSet = roadNetworkDescriptor.getLaneSet(road, true);
                    RoadCenterline roadCenterline = roadNetworkDescriptor.getCenterline(road);
                    // laneIndex grows by one for each section, not each lane, and selects the
                    // LanePosition passed to that section.
                    int laneIndex = 0;

                    // Walks the centreline in steps of one section length; on a 120-unit line with
                    // 50-unit sections, starts are 0, 50 and 100, and once start reaches the
                    // length the loop ends, so no empty tail section is made.
                    for (double start = 0; NumberComparisons.isLess(start, roadCenterline.getPolyline().getLength()); start += sectionLengthModelUnits, ++laneIndex) {
                        // Clamping the last end to the line length gives the final piece, 100 to
                        // 120 in the example, its shorter length.
                        double end = Math.min(roadCenterline.getPolyline().getLength(), start + sectionLengthModelUnits);

                        // The offset boundary is rebuilt on every pass even though it depends only
                        // on the road.
                        Polyline laneBoundary = roadCenterline.getPolyline().offset(offset, true);

                        // Maps the centreline distances start and end to points on the offset
                        // boundary, whose getDistance values then cut the boundary below.
                        Vertex startPoint = GeometryUtils.findPoint(laneBoundary, roadCenterline.getPolyline(), start,  0, minimumLaneWidth * road.getForwardLanesCount(), minimumLaneWidth * road.getForwardLanesCount(), minimumLaneWidth, roadNetworkDescriptor);
                        Vertex endPoint = GeometryUtils.findPoint(laneBoundary, roadCenterline.getPolyline(), end, 0, minimumLaneWidth * road.getForwardLanesCount(), minimumLaneWidth * road.getForwardLanesCount(), minimumLaneWidth, roadNetworkDescriptor);

                        // Cuts the section out of the boundary itself, not the centreline, so the
                        // section's length follows the boundary.
                        Polyline lane = laneBoundary.getSegment(startPoint.getDistance(), endPoint.getDistance());
                        LanePosition lanePosition = laneSet.getLanePosition(laneIndex);

                        // The last width argument is the lane group's total width plus half the
                        // median, the distance from the centreline to the group's outer edge.
                        DensitySection densitySection = new DensitySection(lane, roadCenterline, lanePosition, minimumLaneWidth, road.getForwardLanesCount(), road.getForwardLanesCount() * minimumLaneWidth + road.getMedianStripWidth()/2.0, roadNetworkDescriptor);

                        densitySections.add(densitySection);
                    }
                }

                // The backward lane group repeats the forward steps using the backward lane count
                // and lane set.
                if (road.getBackwardLanesCount() > 0) {
                    // Uses the same sign and formula as the forward group; since it is applied to
                    // the reversed centreline, the offset is taken relative to the opposite
                    // direction of travel.
                    double offset = (roadNetworkDescriptor.getNetwork().getDrivingDirection() == ROAD_RIGHT_HAND ? -1 : 1) * (road.getMedianStripWidth() / 2.0 + minimumLaneWidth * road.getBackwardLanesCount() / 2.0);
                    LaneSet laneSet = roadNetworkDescriptor.getLaneSet(road, false);
                    RoadCenterline roadCenterline = roadNetworkDescriptor.getCenterline(road);
                    int laneIndex = 0;

                    // Reversing the centreline makes the distances start from the road's far end,
                    // so backward sections run in the backward direction of travel.
                    Polyline flippedCenterline = roadCenterline.getPolyline().reversed();
                    // Same stepping as the forward loop, measured along the reversed line.
                    for (double start = 0; NumberComparisons.isLess(start, flippedCenterline.getLength()); start += sectionLengthModelUnits, ++laneIndex) {
                        double end = Math.min(flippedCenterline.getLength(), start + sectionLengthModelUnits);

                        Polyline laneBoundary = flippedCenterline.offset(offset, true);

                        Vertex startPoint = GeometryUtils.findPoint(laneBoundary, flippedCenterline, start, 0, minimumLaneWidth * road.getBackwardLanesCount(), minimumLaneWidth * road.getBackwardLanesCount(), minimumLaneWidth, roadNetworkDescriptor);
                        Vertex endPoint = GeometryUtils.findPoint(laneBoundary, flippedCenterline, end, 0, minimumLaneWidth * road.getBackwardLanesCount(), minimumLaneWidth * road.getBackwardLanesCount(), minimumLaneWidth, roadNetworkDescriptor);

                        Polyline lane = laneBoundary.getSegment(startPoint.getDistance(), endPoint.getDistance());
                        LanePosition lanePosition = laneSet.getLanePosition(laneIndex);

                        DensitySection densitySection = new DensitySection(lane, roadCenterline, lanePosition, minimumLaneWidth, road.getBackwardLanesCount(), road.getBackwardLanesCount() * minimumLaneWidth + road.getMedianStripWidth()/2.0, roadNetworkDescriptor);

                        densitySections.add(densitySection);
                    }
                }
            } catch (Exception ex) {
                // Wraps any exception from this road, including ones from lane set or centreline
                // lookups, with the road's name added to the message.
                throw roadNetworkDescriptor.error(ex,"Error while initialization of road network. Please make sure that road network elements are connected correctly. This may refer to: " + road.getName());
            }
        }
    }

    /**
     * Maps a speed to a colour with four bands: red below the red level, red to yellow up to the
     * midpoint, yellow to green up to the green level, and green above it.
     */
    private Color speedColor(double speed) {
        // Both levels are converted to metres per second, so the speed passed in is compared in
        // that unit; with the defaults of 60 and 10 km/h the midpoint is (16.67 + 2.78) / 2 ≈ 9.72
        // m/s.
        double avgSpeedLevel = (greenSpeedLevel(MPS) + redSpeedLevel(MPS)) / 2.0;
        // This initial value is always replaced by one of the branches below.
        Color color = red;

        // Strict less-than, so a speed exactly at the red level goes to the red-to-yellow branch
        // with a fraction of zero, which is pure red.
        if (speed < redSpeedLevel(MPS)) {
            color = ColorConstants.red;
        }
        else if (speed < avgSpeedLevel) {
            // The blend fraction runs from 0 at the red level to 1 at the midpoint. When green
            // equals red this branch can never be taken, so the divisor cannot be zero when it
            // runs.
            color = UtilitiesColor.lerpColor((speed - redSpeedLevel(MPS)) / (avgSpeedLevel - redSpeedLevel(MPS)), ColorConstants.red, ColorConstants.yellow);
        }
        else if (speed < greenSpeedLevel(MPS)) {
            // With the defaults, a speed of 13 m/s gives (13 - 9.72) / (16.67 - 9.72) ≈ 0.47 of
            // the way from yellow to green.
            color = UtilitiesColor.lerpColor((speed - avgSpeedLevel) / (greenSpeedLevel(MPS) - avgSpeedLevel), ColorConstants.yellow, ColorConstants.green);
        }
        else {
            color = ColorConstants.green;
        }

        // Keeps the RGB of the chosen colour and sets alpha from transparency: 0.6 gives 102, 0
        // gives fully opaque 255.
        Color resultColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int)(255*(1 - transparency)));
        return resultColor;
    }
    //endregion

    //region UTILITIES
    private double toModelLength(double length, LengthUnits units) {
        // Length conversion goes through the descriptor, so it needs roadNetworkDescriptor to be
        // set.
        return roadNetworkDescriptor.toModelLength(length, units);
    }

    private double toLocalLength(double length, LengthUnits units) {
        return roadNetworkDescriptor.toLocalLength(length, units);
    }

    /**
     * Returns the agent's current model time.
     */
    private double getCurrentTime() {
        return time();
    }
    //endregion

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        // The parent is still called, but the result is always true.
        super.isPublicPresentationDefined();
        return true;
    }

    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return (super.isEmbeddedAgentPresentationVisible(embeddedAgent));
    }

    /**
     * This agent defines no statecharts.
     */
    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    /**
     * Two-point placeholder geometry, 20 units long in x, used when each shape is created;
     * updatePolyline3D replaces it with the section's points.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3D_pointsDX_xjal() {
        return new double[]{0.0, 20.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3D_pointsDY_xjal() {
        return new double[]{0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline3D_pointsDZ_xjal() {
        return new double[]{0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2D_pointsDX_xjal() {
        return new double[]{0.0, 20.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2D_pointsDY_xjal() {
        return new double[]{0.0, 0.0};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline2D_pointsDZ_xjal() {
        return new double[]{0.0, 0.0};
    }

    /**
     * Shape ids for the two replicated shapes; _SHAPE_NEXT_ID_xjal is the first id after them.
     */
    @MireMexInternalCodegenAPI
    protected static final int _polyline3D = 2;

    @MireMexInternalCodegenAPI
    protected static final int _polyline2D = 3;

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 4;

    /**
     * One 3D line per density section; the copy count follows densitySections.size().
     */
    protected ReplicatedShape<ShapePolyLine> polyline3D;

    /**
     * One filled 2D outline per density section, kept in step with polyline3D by index.
     */
    protected ReplicatedShape<ShapePolyLine> polyline2D;

    protected Level level1;

    /**
     * Parent levels followed by level1, built in setupLevels and returned by getLevels.
     */
    private Level[] levels;

    @MireMexInternalCodegenAPI
    private void addShapesToLevel() {
        // Both replicated shapes must already exist, which initReplicatedShapes ensures during
        // setupLevels before doCreate calls this.
        level1.addAll(new LevelElement[] {polyline3D, polyline2D});
    }

    @MireMexInternalCodegenAPI
    private void updatePolyline3D(ShapePolyLine polyline3D, int shapeIndex) {
        // The descriptor's enableDensityMap flag is read on every update, so switching it shows or
        // hides the map without rebuilding sections.
        boolean enableDensityMap = roadNetworkDescriptor.enableDensityMap;
        // When hidden, the geometry and colour are not updated, so the shape keeps its last
        // values.
        polyline3D.setVisible(enableDensityMap);
        if (enableDensityMap) {
            // Positions the shape at the section line's origin; the point offsets below are
            // relative to it.
            polyline3D.setX(densitySections.get(shapeIndex).getLine3D().getX());
            polyline3D.setY(densitySections.get(shapeIndex).getLine3D().getY());
            // Anchors the shape at the first point's height plus zOffset so the line sits just
            // above the section.
            polyline3D.setZ(densitySections.get(shapeIndex).getPointZ(0) + zOffset);
            // The colour is recomputed from the section's current speed on each update.
            polyline3D.setLineColor(speedColor(densitySections.get(shapeIndex).getSpeed()));
            polyline3D.setLineWidth(densitySections.get(shapeIndex).getLineWidth());
            polyline3D.setNPoints(densitySections.get(shapeIndex).getLine3D().getNPoints());
            // The three loops use the point count set just above, so the shape and the section
            // line must have the same number of points.
            for (int i = 0; i < polyline3D.getNPoints(); i++) {
                polyline3D.setPointDx(i, densitySections.get(shapeIndex).getLine3D().getPointDx(i));
            }
            for (int i = 0; i < polyline3D.getNPoints(); i++) {
                polyline3D.setPointDy(i, densitySections.get(shapeIndex).getLine3D().getPointDy(i));
            }
            for (int i = 0; i < polyline3D.getNPoints(); i++) {
                // Heights are stored relative to the first point, which the shape Z already
                // carries: point heights 2 and 3 give offsets 0 and 1.
                polyline3D.setPointDz(i, densitySections.get(shapeIndex).getPointZ(i) - densitySections.get(shapeIndex).getPointZ(0));
            }
        }
    }

    @MireMexInternalCodegenAPI
    protected ShapePolyLine _polyline3D_createShapeWithStaticProperties_xjal(int shapeIndex) {
        // Static properties only: a solid black 3D line of width 5, later recoloured and reshaped
        // per section.
        ShapePolyLine polyline3D = new ShapePolyLine(SHAPE_DRAW_3D, true, 0, 0, 0, black, null, 2, _polyline3D_pointsDX_xjal(), _polyline3D_pointsDY_xjal(), _polyline3D_pointsDZ_xjal(), false, 0, 5, LINE_STYLE_SOLID);
        return polyline3D;
    }

    @MireMexInternalCodegenAPI
    private int getPolyline3DCount() {
        // Zero until init fills densitySections, because initDensityState starts the list empty.
        return densitySections.size();
    }

    @MireMexInternalCodegenAPI
    private void updatePolyline2D(ShapePolyLine polyline2D, int shapeIndex) {
        // Same visibility rule as the 3D line, read from the same descriptor flag.
        boolean enableDensityMap = roadNetworkDescriptor.enableDensityMap;
        polyline2D.setVisible(enableDensityMap);
        if (enableDensityMap) {
            // The 2D shape draws the section outline rather than its centre line, so only a fill
            // colour is set, with no line width or heights.
            polyline2D.setX(densitySections.get(shapeIndex).getOutline2D().getX());
            polyline2D.setY(densitySections.get(shapeIndex).getOutline2D().getY());
            // Uses the same speed colour as the 3D line, so both views agree.
            polyline2D.setFillColor(speedColor(densitySections.get(shapeIndex).getSpeed()));
            polyline2D.setNPoints(densitySections.get(shapeIndex).getOutline2D().getNPoints());
            for (int i = 0; i < polyline2D.getNPoints(); i++) {
                polyline2D.setPointDx(i, densitySections.get(shapeIndex).getOutline2D().getPointDx(i));
            }
            for (int i = 0; i < polyline2D.getNPoints(); i++) {
                polyline2D.setPointDy(i, densitySections.get(shapeIndex).getOutline2D().getPointDy(i));
            }
        }
    }

    @MireMexInternalCodegenAPI
    protected ShapePolyLine _polyline2D_createShapeWithStaticProperties_xjal(int shapeIndex) {
        // A filled 2D polygon with no line colour and a line width of 0, so only the fill shows.
        ShapePolyLine polyline2D = new ShapePolyLine(SHAPE_DRAW_2D, true, 0, 0, 0, null, null, 2, _polyline2D_pointsDX_xjal(), _polyline2D_pointsDY_xjal(), _polyline2D_pointsDZ_xjal(), true, 0, 0, LINE_STYLE_SOLID);
        return polyline2D;
    }

    @MireMexInternalCodegenAPI
    private int getPolyline2DCount() {
        // Same count as the 3D shapes, so index i in both refers to the same section.
        return densitySections.size();
    }

    @Override
    public Level[] getLevels() {
        // Returns the array built in setupLevels; it is null if setupLevels has not run.
        return this.levels;
    }

    @MireMexInternalCodegenAPI
    private void initReplicatedShapes() {
        // Creation code
        this.polyline3D = new ReplicatedShape<ShapePolyLine>() {
            // The two anonymous shapes below differ only in which count and update method they
            // call.
            @Override public Class<ShapePolyLine> getShapeClass() {
                    return ShapePolyLine.class;
            }
            // The replication count is read from densitySections each time, so it follows that
            // list's current size.
            @Override public int getReplication() {
                    return RoadDensityMap_xjal.this.getPolyline3DCount();
            }

                // Each copy starts from the shared static properties; per-section data comes only
                // through updateShape.
                public ShapePolyLine createShape(final int idx) {
                    return _polyline3D_createShapeWithStaticProperties_xjal(idx);
                }

            // Delegates to updatePolyline3D with the copy's index, which is also the index into
            // densitySections.
            public void updateShape(final ShapePolyLine shape, final int idx) {
                RoadDensityMap_xjal.this.updatePolyline3D(shape, idx);
            }

            @Override
            public ShapePolyLine createShapeWithStaticProperties_xjal(int idx) {
                return createShape(idx);
            }
            @Override
            public void setShapeDynamicProperties_xjal(ShapePolyLine shape, int idx) {
                updateShape((ShapePolyLine) shape, idx);
            }
        };
        // Same structure as polyline3D, but bound to the 2D count and update methods.
        this.polyline2D = new ReplicatedShape<ShapePolyLine>() {
            @Override public Class<ShapePolyLine> getShapeClass() {
                    return ShapePolyLine.class;
            }
            @Override public int getReplication() {
                    // Read each time, like the 3D count, so both shapes have the same number of
                    // copies.
                    return RoadDensityMap_xjal.this.getPolyline2DCount();
            }

                public ShapePolyLine createShape(final int idx) {
                    return _polyline2D_createShapeWithStaticProperties_xjal(idx);
                }

            public void updateShape(final ShapePolyLine shape, final int idx) {
                RoadDensityMap_xjal.this.updatePolyline2D(shape, idx);
            }

            @Override
            public ShapePolyLine createShapeWithStaticProperties_xjal(int idx) {
                return createShape(idx);
            }
            @Override
            public void setShapeDynamicProperties_xjal(ShapePolyLine shape, int idx) {
                updateShape((ShapePolyLine) shape, idx);
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void prepareStructure() {
    }

    @MireMexInternalCodegenAPI
    private void prepareOwnerState() {
    }

    /**
     * level1 draws in both 2D and 3D and is added after the parent's levels.
     */
    private void setupLevels() {
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
        // concatenateArrays keeps the parent's levels first, so level1 comes last.
        this.levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[] {level1});
        // Shapes initialization code
        initReplicatedShapes();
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
     * Engine constructor: runs initInstance right away, so levels and shapes exist before
     * doCreate.
     */
    public RoadDensityMap_xjal(Engine engine, Agent owner, AgentList<? extends RoadDensityMap_xjal> population) {
        super(engine, owner, population);
        // Builds the levels and replicated shapes; the no-argument constructors skip this, so for
        // them instantiateBaseStructure_xjal must do it.
        initInstance();
    }

    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        // After the parent handles an owner change, the owner-ready hook runs again.
        super.onOwnerChanged_xjal();
        onOwnerReady();
    }

    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        // Runs initInstance for agents not made through the engine constructor.
        super.instantiateBaseStructure_xjal();
        initInstance();
    }

    @MireMexInternalCodegenAPI
    private void initInstance() {
        setupLevels();

        // The owner-ready hook here is empty.
        onOwnerReady();
    }

    @MireMexInternalCodegenAPI
    private void onOwnerReady() {
    }

    /**
     * Leaves all parameter fields at Java defaults and builds no levels until
     * instantiateBaseStructure_xjal is called.
     */
    public RoadDensityMap_xjal() {
    }

    /**
     * Parameters are marked as set first, so the stored values are used instead of the defaults,
     * and no setters or change hooks run.
     */
    public RoadDensityMap_xjal(RoadNetworkDescriptor roadNetworkDescriptor, double greenSpeedLevel, double redSpeedLevel, double transparency, double mapSectionLength) {
        markParametersAreSet();

        this.roadNetworkDescriptor = roadNetworkDescriptor;
        this.greenSpeedLevel = greenSpeedLevel;
        this.redSpeedLevel = redSpeedLevel;
        this.transparency = transparency;
        this.mapSectionLength = mapSectionLength;
    }

    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Parent creation first, then the section list is reset empty before any shapes are built.
        super.doCreate();
        // This reads roadNetworkDescriptor.roadNetwork, so the descriptor must be set by now or
        // this throws NullPointerException.
        initDensityState();

        // Fetches, or creates an empty insertion-ordered map for, the root agent's shared object
        // stored under that key.
        Map<Object, Collection<Agent>> usdCollections = ((ExtRootModelAgent)getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> { return new LinkedHashMap<Object, Collection<Agent>>(); });

        prepareStructure();

        addShapesToLevel();
        // level1 is initialised only after both shapes have been added to it.
        level1.initialize();

        // Presentation initialization code
        presentation.initialize_xjal(false, false, new Object[]{level1});
        // Sets the 3D scene background colour to silver.
        presentation.getConfiguration3D().setBackgroundColor(silver);
        // densitySections is still empty here, since init has not fired, so these calls start from
        // a count of zero.
        polyline2D.createShapes();
        polyline3D.createShapes();

        // Sets up the icon group from this class's element descriptors, keyed by the full class
        // name.
        icon.initialize_xjal(getElementProperty("com.miremex.libraries.road.RoadDensityMap_xjal.icon", "modelElementDescriptors"),false, true, new Object[]{});
        icon.setIconOffsets(0, 0);

        // Initial conditions are applied after presentation setup and before the owner-state hook.
        setupInitialConditions_xjal(RoadDensityMap_xjal.class);
        prepareOwnerState();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doStart() {
        // Starting init here schedules the section building for time zero after start, once
        // creation is finished.
        super.doStart();
        // init is a one-shot event, so sections are built only once per run.
        init.start();
    }

    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        // Resets the section list and zOffset whenever the plain variables are set up again.
        super.setupPlainVariables_xjal();
        initDensityState();
    }

    @MireMexInternalCodegenAPI
    private void initDensityState() {
        // A new list replaces any sections built earlier, so calling this after init discards the
        // map until sections are built again.
        densitySections = new ArrayList<>();
        // Converts 0.06 m to pixels using the road network owner's scale; with no network set,
        // 0.06 is used unconverted.
        zOffset =  roadNetworkDescriptor.roadNetwork != null ? ((Agent)roadNetworkDescriptor.roadNetwork.getOwner()).toPixels(0.06, METER) : 0.06;
    }


    //region AGENTPOPULATION
    public RoadNetworkDescriptor get_RoadNetworkDescriptor() {
        // Returns the owner only when it is a RoadNetworkDescriptor, otherwise null; this does not
        // read the roadNetworkDescriptor parameter.
        Agent _owner = getOwner();
        if (_owner instanceof RoadNetworkDescriptor) {
            return (RoadNetworkDescriptor) _owner;
        }
        return null;
    }

    @Override
    public AgentList<? extends RoadDensityMap_xjal> getPopulation() {
        return (AgentList<? extends RoadDensityMap_xjal>) super.getPopulation();
    }

    @Override
    public List<? extends RoadDensityMap_xjal> agentsInRange(double range) {
        return (List<? extends RoadDensityMap_xjal>) super.agentsInRange(range);
    }
    //endregion


    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(LoggingType loggingType) {
        // Database logging is off for every logging type for this agent.
        return false;
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isLoggingToDB(EventOriginator eventOriginator) {
        // The init event is never logged; other originators are left to the parent.
        if (eventOriginator == init) {
            return false;
        }
        return super.isLoggingToDB(eventOriginator);
    }

    @MireMexInternalCodegenAPI
    public void onDestroy() {
        // init is torn down before the parent's destruction runs.
        init.onDestroy();
        super.onDestroy();
    }

}
