/*
 * Places each incoming agent on a conveyor by chaining two embedded blocks: a PlainTransfer
 * `enter` that the agent passes first, then a ConveyorEnter_xjal `conveyorEnter` that performs the
 * placement. doCreate maps the outer `in` port onto enter.in, connects enter.out to
 * conveyorEnter.in and maps conveyorEnter.out onto the outer `out`. The embedded blocks call back
 * into this block's overridable parameter methods for location, orientation, dimensions and
 * callbacks. createLocation turns positionType plus either positionOnConveyor or conveyor/offset
 * into a LocationConveyorOffset. The structure is built when the block is constructed with an
 * engine or through instantiateBaseStructure_xjal; doCreate then builds shapes and embedded
 * blocks, doStart starts them, and doFinish and onDestroy pass teardown on to them.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The ConveyorEnter block places agents on a conveyor, either at a given position on a conveyor
 * or at an offset along a conveyor, as chosen by {@link #positionType}.
 *
 * @param <T> type of the agents in this block.
 */
public class ConveyorEnter<T extends Agent>
        extends MHLBlock_xjal implements ResourceCompatibleBlock {

    /**
     * The position type of the agent to enter a conveyor
     */
    public PositionType positionType;

    /**
     * Default value of the position type
     */
    @MireMexInternalCodegenAPI
    public PositionType _positionType_DefaultValue_xjal() {
        // setParametersToDefaultValues uses this value, so a block left with defaults resolves
        // locations through conveyor(agent) and offset(agent).
        return PositionType.CONVEYOR_OFFSET;
    }

    /**
     * Static cache of the names returned by getParameterNames, so every instance shares it. It
     * stays null until the first call fills it.
     */
    @MireMexInternalCodegenAPI
    private static String[] parameterNames;

    /**
     * Empty hook. set_positionType calls it after the field already holds the new value and passes
     * the previous value.
     */
    @MireMexInternalCodegenAPI
    protected void onChange_positionType_xjal(PositionType newValue) {
    }

    /**
     * Unlike set_positionType, this passes the field's current value to the hook.
     */
    protected void onChange_positionType() {
        onChange_positionType_xjal(positionType);
    }

    /**
     * The comparison is by reference, so setting the same constant returns early and neither hook
     * nor onChange runs. The order is: remember the old value, store the new one, call the hook
     * with the old value, then call onChange.
     */
    public void set_positionType(PositionType newValue) {
        if (newValue == positionType) {
            return;
        }
        PositionType oldValue = positionType;
        positionType = newValue;
        onChange_positionType_xjal(oldValue);
        onChange();
    }

    /**
     * Returns null unless overridden. With POSITION_ON_CONVEYOR, createLocation reports
     * PARAMETER_IS_NOT_SPECIFIED for a null result, so any subclass using that mode must override
     * this.
     */
    public PositionOnConveyor positionOnConveyor(T agent) {
        return null;
    }

    /**
     * These alias the enum constants so that code can name a mode through this class, for example
     * ConveyorEnter.CONVEYOR_OFFSET.
     */
    public static final PositionType POSITION_ON_CONVEYOR = PositionType.POSITION_ON_CONVEYOR;
    public static final PositionType CONVEYOR_OFFSET = PositionType.CONVEYOR_OFFSET;

    /**
     * The conveyor that the agent should enter
     */
    public com.miremex.engine.markup.ConveyorPath conveyor(T agent) {
        // Returns null unless overridden. createLocation reports an error on null in
        // CONVEYOR_OFFSET mode, the default mode.
        return null;
    }

    /**
     * Whether the offset is counted from the beginning of the conveyor. If <code>false</code>, this offset is counted from the end of the conveyor instead. <code>true</code> by default.
     */
    public boolean offsetFromBeginning(T agent) {
        // When this returns false, createLocation measures from the far end. For example, on a 10
        // m conveyor an offset of 3 m is placed at 10 − 3 = 7 m.
        return true;
    }

    /**
     * Offset of the agent on <code>conveyor</code>, in meters. The offset from end can be specified using {@link #offsetFromBeginning(Agent)} parameter
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double offset(T agent) {
        // The default 0 puts the agent at the conveyor's start, or at its end when
        // offsetFromBeginning is false.
        return 0;
    }

    public final double offset(T agent, LengthUnits output) {
        // offset() is expressed in meters, so METER is the source unit. createLocation asks for
        // METER, which keeps the value in the same unit.
        return METER.convertTo(offset(agent), output);
    }

    /**
     * Both unit getters report METER, matching the METER proposal annotation on offset().
     */
    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_offset() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_offset() {
        return METER;
    }

    /**
     * Whether to change the orientation of an agent when the agent is placed on the conveyor.
     * <code>false</code> by default.
     */
    public boolean changeOrientation(T agent) {
        // conveyorEnter reads this through delegateChangeOrientation each time it asks about an
        // agent.
        return false;
    }

    /**
     * The orientation of the agent to place on the conveyor
     */
    public AgentOrientation orientation(T agent) {
        // A null result is reported as PARAMETER_IS_NOT_SPECIFIED by resolveOrientation before it
        // reaches the embedded block.
        return AGENT_ORIENTATION_FRONT;
    }

    /**
     * Whether to change agent dimensions when this agent is placed on the conveyor.
     * <code>false</code> by default.
     */
    public boolean setDimensions(T agent) {
        // conveyorEnter reads this through delegateSetDimensions. length, width and height default
        // to 1 m each.
        return false;
    }

    /**
     * The length of the agent to place on the conveyor
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double length(T agent) {
        // Default agent length of 1 meter. delegateLength reads it back in METER, so the embedded
        // block receives 1.
        return 1;
    }

    /**
     * Converts from the meter value of length() into the requested units. The same pattern serves
     * width and height.
     */
    public final double length(T agent, LengthUnits output) {
        return METER.convertTo(length(agent), output);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_length() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_length() {
        return METER;
    }

    /**
     * The width of the agent to place on the conveyor
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double width(T agent) {
        // Default agent width of 1 meter, handed to conveyorEnter through delegateWidth.
        return 1;
    }

    public final double width(T agent, LengthUnits output) {
        return METER.convertTo(width(agent), output);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_width() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_width() {
        return METER;
    }

    /**
     * The height of the agent to place on the conveyor
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
    public double height(T agent) {
        // Default agent height of 1 meter, handed to conveyorEnter through delegateHeight.
        return 1;
    }

    public final double height(T agent, LengthUnits output) {
        return METER.convertTo(height(agent), output);
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsForCodeOf_height() {
        return METER;
    }

    @MireMexInternalCodegenAPI
    public LengthUnits getUnitsOf_height() {
        return METER;
    }

    /**
     * Called before the incoming agent is placed on the conveyor.
     */
    public void onEnter(T agent) {
    }

    /**
     * Called when an agent starts to enter the block.
     */
    public void onAtEnter(T agent) {
    }

    /**
     * Called when an agent cancels entering the block.
     */
    public void onCancelEnter(T agent) {
    }

    /**
     * Gets the InPort open for connections from a certain Port that is connected to this ConveyorEnter.
     *
     * @param port Port that is connected to this ConveyorEnter
     * @return InPort open for connections, or null if the block doesn't expect connections from this port.
     */
    @MireMexInternalAPI
    public com.miremex.libraries.processmodeling.InPort getInPort(Port<?, ?> port) {
        // The port is tested against conveyorEnter, but the InPort returned is the one enter
        // exposes for enter.out, so the block agents reach first answers the connection. Returns
        // null when conveyorEnter does not accept the port.
        return conveyorEnter.getInPort(port) != null ? enter.getInPort((Port) enter.out) : null;
    }

    /**
     * Embedded block that places the agents on the conveyor.
     */
    public ConveyorEnter_xjal<T> conveyorEnter;

    /**
     * Embedded transfer that the agents pass before being placed on the conveyor.
     */
    public PlainTransfer<T> enter;


    /**
     * doCreate calls this before setupConveyorEnterDefaults and createAsEmbedded, so it is where
     * per-model settings for conveyorEnter would go. It is empty here.
     */
    private void setupConveyorEnter(ConveyorEnter_xjal<T> conveyorEnter, TableInput table) {
    }

    @MireMexInternalCodegenAPI
    private void setupConveyorEnterDefaults(ConveyorEnter_xjal<T> conveyorEnter, TableInput table) {
    }

    /**
     * doCreate calls this before setupEnterDefaults and enter.createAsEmbedded. It is empty here.
     */
    private void setupEnter(PlainTransfer<T> enter, TableInput table) {
    }

    @MireMexInternalCodegenAPI
    private void setupEnterDefaults(PlainTransfer<T> enter, TableInput table) {
        // Agents move through the enter transfer at 10 meters per second. Because this runs after
        // setupEnter, it sets the speed last.
        enter.setSpeed(10.0, MPS);
    }

    /**
     * conveyorEnter's location() override lands here. The embedded-block argument is ignored and
     * the location is built from this block's parameters.
     */
    private ILocation resolveLocation(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return createLocation(agent);
    }

    /**
     * These delegates forward conveyorEnter's parameter queries to this block's public,
     * overridable methods, so subclasses only override the outer methods.
     */
    private boolean delegateChangeOrientation(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return changeOrientation(agent);
    }

    private AgentOrientation delegateOrientation(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return resolveOrientation(agent);
    }

    private boolean delegateSetDimensions(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return setDimensions(agent);
    }

    /**
     * Dimensions are always handed over in METER, which matches the METER unit reported by the
     * getUnitsForCodeOf_* overrides inside instantiate_conveyorEnter_xjal.
     */
    private double delegateLength(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return length(agent, METER);
    }

    private double delegateWidth(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return width(agent, METER);
    }

    private double delegateHeight(ConveyorEnter_xjal<T> conveyorEnter, T agent) {
        return height(agent, METER);
    }

    /**
     * The user's onEnter is wired to conveyorEnter, not to enter, so it runs at the placement step
     * described in its javadoc.
     */
    private void delegateOnEnter(ConveyorEnter_xjal<T> agentConveyorEnter, T agent) {
        onEnter(agent);
    }

    /**
     * enter's entry and cancel callbacks reach the user's onAtEnter and onCancelEnter here.
     */
    private void delegateOnAtEnter(PlainTransfer<T> agentEnter, T agent) {
        onAtEnter(agent);
    }

    private void delegateOnCancelEnter(PlainTransfer<T> agentEnter, T agent) {
        onCancelEnter(agent);
    }

    /**
     * Runs as enter's onEnter. It throws when the agent already has a conveyor item, so an agent
     * that is already on a conveyor cannot be placed again through this block.
     */
    private void checkNotOnConveyor(PlainTransfer<T> agentEnter, T agent) {
        if (MaterialItemExtension.ext(agent).getConveyorItem() != null)
            throw new RuntimeException("Agent already added to conveyor");
    }


    /**
     * Marks the parameters as set before assigning positionType. Unlike the engine constructor,
     * this one does not build the embedded structure.
     */
    public ConveyorEnter(PositionType positionType) {
        super();
        markParametersAreSet();
        this.positionType = positionType;
    }

    /**
     * Called once per agent through resolveLocation. In both modes the target conveyor's path
     * controller is checked before the LocationConveyorOffset is built.
     */
    private ILocation createLocation(T agent) {
        if (positionType == null)
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("positionType"));

        switch (positionType) {
            case POSITION_ON_CONVEYOR:
                PositionOnConveyor positionOnConveyor = this.positionOnConveyor(agent);
                if (positionOnConveyor == null)
                    error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("positionOnConveyor"));
                {
                    // Checking availability here means a conveyor under maintenance is rejected
                    // before any location is created.
                    checkConveyorAvailable(getSettings().getPathController(positionOnConveyor.getConveyor()));
                    return new LocationConveyorOffset(positionOnConveyor.getConveyor(), positionOnConveyor.getOffset(METER));
                }

            case CONVEYOR_OFFSET:
                ConveyorPath conveyor = this.conveyor(agent);
                if (conveyor == null)
                    error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("conveyor"));
                // The offset is read in METER so that it can be compared directly with
                // conveyor.length(METER) below.
                double offset = offset(agent, METER);
                // This mirrors the offset for end-relative placement. An offset of 0 with
                // offsetFromBeginning false yields the full conveyor length, so the agent is
                // placed at the end.
                if (!offsetFromBeginning(agent))
                    offset = conveyor.length(METER) - offset;
                {
                    checkConveyorAvailable(getSettings().getPathController(conveyor));
                    return new LocationConveyorOffset(conveyor, offset);
                }
        }
        // Both current PositionType constants return above, so this is reached only for a value
        // that has no case in the switch.
        throw new RuntimeException("Unsupported source type");
    }

    /**
     * Wraps orientation(agent) so that a null result is reported as an unspecified parameter, with
     * the parameter named.
     */
    private AgentOrientation resolveOrientation(T agent) {
        AgentOrientation res = orientation(agent);
        if (res == null)
            error(Messages.ErrorMessage.PARAMETER_IS_NOT_SPECIFIED.format("orientation"));
        return res;
    }

    @Override
    public String toString() {
        // Produces three lines: the full name with a label, then the agent counts of the outer in
        // and out ports.
        StringBuilder sb = new StringBuilder();
        sb.append(getFullName()).append(": ConveyEnter\n");
        sb.append("  In:  ").append(in.count()).append("\n");
        sb.append("  Out: ").append(out.count()).append("\n");
        return sb.toString();
    }


    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        // level1 receives an empty element array, so the level holds no markup elements of its
        // own.
        level1.addAll( new LevelElement[]{
        });
    }

    /**
     * Filled by initStructure with the superclass levels followed by level1. It is returned as is
     * by getLevels.
     */
    private Level[] levels;
    @Override
    public Level[] getLevels() {
        return levels;
    }

    // 3D shapes
    protected Level level1;

    /**
     * Outer ports of the block. They carry no logic themselves: doCreate maps in to enter.in and
     * out to conveyorEnter.out.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * Reports an error when the controller is flagged as maintenanced or preparingForDT, so both
     * states block entry.
     */
    private void checkConveyorAvailable(ConveyorPathController_xjal ctrl) {
        if (ctrl.maintenanced || ctrl.preparingForDT) {
            error("Cannot enter a maintenanced conveyor");
        }
    }

    /*
     * Returns the current model time.
     */
    private double currentTime() {
        return time();
    }

    // 2D shapes
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * The in-count text reuses the out-count font, so both counters render identically.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;

    /**
     * Shape ids that the click handlers pass to onShapeClick. The highest id is 15, and
     * _SHAPE_NEXT_ID_xjal is 16.
     */
    @MireMexInternalCodegenAPI
    protected static final int _polyline = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconClickSensor = 2;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 3;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval3 = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval2 = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconOval1 = 7;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine4 = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 15;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 4;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 5;
    @MireMexInternalCodegenAPI
    protected static final int _rectangle = 6;
    /**
     * Five point offsets relative to the shape origin trace a 38 × 28 outline whose top-right
     * corner is cut from (38, 8) to (30, 0). Z stays 0, so the shape is flat.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() {
        return new double[]{0.00D, 0.00D, 38.00D, 38.00D, 30.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() {
        return new double[]{0.00D, 28.00D, 28.00D, 8.00D, 0.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() {
        return new double[]{0.00D, 0.00D, 0.00D, 0.00D, 0.00D};
    }

    /**
     * Three points (0,0), (−4,4), (−8,0) form a small downward chevron inside the mnemonic.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDX_xjal() {
        return new double[]{0.00D, -4.00D, -8.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDY_xjal() {
        return new double[]{0.00D, 4.00D, 0.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDZ_xjal() {
        return new double[]{0.00D, 0.00D, 0.00D};
    }

    /**
     * Three points form an L: 9 units across, then 5 down.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDX_xjal() {
        return new double[]{0.00D, 9.00D, 9.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDY_xjal() {
        return new double[]{0.00D, 0.00D, 5.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _polyline_pointsDZ_xjal() {
        return new double[]{0.00D, 0.00D, 0.00D};
    }

    /**
     * Three points (0,0), (10,10), (10,0) make the triangle drawn as the info button in the icon's
     * corner.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() {
        return new double[]{0.00D, 10.00D, 10.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() {
        return new double[]{0.00D, 10.00D, 0.00D};
    }

    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() {
        return new double[]{0.00D, 0.00D, 0.00D};
    }

    /**
     * Shape fields created in onBeforeInit. iconInfo and iconMnemonic are groups assembled later
     * in onInitDone from some of these shapes.
     */
    protected ShapeText iconInfoIn;
    protected ShapeOval iconOval2;
    protected ShapeLine iconLine4;
    protected ShapeOval iconOval3;
    protected ShapePolyLine polyline;
    protected ShapeOval iconOval1;
    protected ShapePolyLine iconLine3;
    protected ShapeGroup iconMnemonic;
    protected ShapeGroup iconInfo;
    protected ShapePolyLine iconInfoButton;
    protected ShapeLine iconInfoButtonLine;
    protected ShapeRectangle rectangle;
    protected ShapePolyLine iconClickSensor;
    protected ShapeText iconInfoOut;

    // callables->shape
    @MireMexInternalCodegenAPI
    private void updateOutCount(ShapeText self) {
        // Runs on every presentation refresh. It pins the text in place and shows the current
        // out-port count.
        self.setX(41.00D);
        self.setY(0.00D);
        self.setText(this.out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateInCount(ShapeText self) {
        // Same as updateOutCount, but for the in-port count at x = −1, right-aligned.
        self.setX(-1.00D);
        self.setY(0.00D);
        self.setText(this.in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup self) {
        // Ties the counters group to isCountersVisible, which the info button and counters clicks
        // toggle in onShapeClick.
        self.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateRectangleColor(ShapeRectangle self) {
        // The fill color depends on whether enter.in.count() is above zero.
        self.setFillColor(ConveyPresentationUtils.fillColor(this.enter.in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateLineFill(ShapePolyLine self) {
        self.setFillColor(ConveyPresentationUtils.infoButtonColor);
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine self) {
        self.setColor(ColorConstants.white);
    }

    @MireMexInternalCodegenAPI
    private void onBeforeInit() {
        // The click sensor forwards clicks with id _iconClickSensor, and onShapeClick answers true
        // for it.
        this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 231.0D, -214.0D, 0.0D, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick(double paramX, double paramY) {
                return ConveyorEnter.this.onShapeClick(_iconClickSensor, 0, paramX, paramY);
            }
        };
        // Each dynamic shape first applies its update method, then lets the superclass refresh, so
        // the new values are drawn in the same update.
        this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 30.0D, 0.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateOutCount(this);
                super.updateDynamicProperties();
            }
        };
        this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 10.0D, 0.0D, 0.0D, 0.0D, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateInCount(this);
                super.updateDynamicProperties();
            }
        };
        // The 40 × 30 rectangle sits one unit up-left of the click sensor and recolors on each
        // refresh through updateRectangleColor.
        this.rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 230.0D, -215.0D, 0.0D, 0.0D, null, ColorConstants.purple, 40.0D, 30.0D, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateRectangleColor(this);
                super.updateDynamicProperties();
            }
        };
        // Static white pieces of the mnemonic. They have no update hooks and are grouped into
        // iconMnemonic by onInitDone.
        this.iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, -11.0D, 5.0D, 0.0D, 0.0D, ColorConstants.white, null, 3.0D, 3.0D, 10.0D, 2.0D, LINE_STYLE_SOLID);
        this.iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, 9.0D, 5.0D, 0.0D, 0.0D, ColorConstants.white, null, 3.0D, 3.0D, 10.0D, 2.0D, LINE_STYLE_SOLID);
        this.iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, -11.0D, 2.0D, 0.0D, ColorConstants.white, 20.0D, 0.0D, 0.0D, 2.0D, 10.0D, LINE_STYLE_SOLID);
        this.iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -12.0D, -12.0D, 0.0D, 0.0D, null, ColorConstants.white, 2.5D, 2.5D, 10.0D, 1.0D, LINE_STYLE_SOLID);
        this.iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 6.0D, -7.0D, 0.0D, ColorConstants.white, null, 3, _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
        this.polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -7.0D, -12.0D, 0.0D, ColorConstants.white, null, 3, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0D, 2.0D, LINE_STYLE_SOLID);
        // A click on the info button reaches onShapeClick as _iconInfoButton, which flips counter
        // visibility.
        this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 260.0D, -215.0D, 0.0D, null, ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0D, 1.0D, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateLineFill(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double paramX, double paramY) {
                return ConveyorEnter.this.onShapeClick(_iconInfoButton, 0, paramX, paramY);
            }
        };
        this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 260.0D, -215.0D, 0.0D, ColorConstants.white, 10.0D, 10.0D, 0.0D, 1.0D, 10.0D, LINE_STYLE_SOLID) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateLineColor(this);
                super.updateDynamicProperties();
            }
        };
    }

    @MireMexInternalCodegenAPI
    private void onInitDone() {
        // Must run after onBeforeInit, because the groups refer to shapes created there. doCreate
        // calls it long after initStructure has run onBeforeInit.
        this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 231.0D, -200.0D, 0.0D, 0.0D, new Object[]{
                this.iconInfoOut,
                this.iconInfoIn
        }) {
            public void updateDynamicProperties() {
                ConveyorEnter.this.updateIconVisibility(this);
                super.updateDynamicProperties();
            }

            @MireMexInternalCodegenAPI
            public boolean onClick(double paramX, double paramY) {
                // A click on the counters group hides them through the _iconInfo case.
                return ConveyorEnter.this.onShapeClick(_iconInfo, 0, paramX, paramY);
            }
        };
        this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 251.0D, -199.0D, 0.0D, 0.0D, new Object[]{
                this.iconOval1,
                this.iconOval2,
                this.iconLine4,
                this.iconOval3,
                this.iconLine3,
                this.polyline
        });
    }

    @MireMexInternalCodegenAPI
    private void createLevels() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int shapeId, int clickCount, double paramX, double paramY) {
        // Shape ids not handled here fall through to the superclass handler.
        switch (shapeId) {
            case _iconInfoButton:
                // The if/else amounts to setCountersVisible(!visible), so each click flips
                // visibility.
                boolean visible = isCountersVisible();
                if (!visible) {
                    this.setCountersVisible(true);
                } else {
                    this.setCountersVisible(false);
                }
                // false is returned for both counter-related clicks, while the click sensor
                // returns true.
                return false;

            case _iconInfo:
                this.setCountersVisible(false);
                return false;

            case _iconClickSensor:
                return true;
        }
        return super.onShapeClick(shapeId, clickCount, paramX, paramY);
    }

    private void initStructure() {
        // level1 must exist before getLevels is combined with it and before onBeforeInit builds
        // shapes.
        this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0D, true, true);
        levels = UtilitiesArray.concatenateArrays(super.getLevels(),
                new Level[]{level1}
        );
        onBeforeInit();
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @MireMexInternalCodegenAPI
    @Override
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    /**
     * The engine constructor builds the embedded structure immediately through onStructureReady.
     */
    public ConveyorEnter(Engine engine, Agent owner, AgentList<? extends ConveyorEnter> population) {
        super(engine, owner, population);
        onStructureReady();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // After an owner change the plain variables are reset. That hook is empty here.
        resetPlainVariables();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        onStructureReady();
    }

    /**
     * conveyorEnter and enter are instantiated before initStructure, so later steps in doCreate
     * can wire their ports. Both the engine constructor and instantiateBaseStructure_xjal reach
     * this.
     */
    @MireMexInternalCodegenAPI
    private void onStructureReady() {
        this.conveyorEnter = instantiate_conveyorEnter_xjal();
        this.enter = instantiate_enter_xjal();
        initStructure();
        resetPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetPlainVariables() {
    }

    @Override
    public String[] getParameterNames() {
        // On the first call this appends "positionType" to the superclass names and caches the
        // result. Later calls return the same cached array.
        String[] res = parameterNames;
        if (null == res) {
            List<String> names = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            names.add("positionType");
            res = names.toArray(new String[names.size()]);
            parameterNames = res;
        }
        return res;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(ConveyorEnter.class);

    /**
     * Only calls super(). The embedded blocks are created when instantiateBaseStructure_xjal runs
     * onStructureReady.
     */
    public ConveyorEnter() {
        super();
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // The superclass defaults are applied first, then positionType falls back to
        // CONVEYOR_OFFSET.
        this.positionType = _positionType_DefaultValue_xjal();
    }

    @Override
    public boolean setParameter(String paramName, Object value, boolean callOnChange) {
        // With callOnChange true, set_positionType runs its hook and onChange, or skips them for
        // an identical value. With false the field is assigned silently. Unknown names go to the
        // superclass, and a value of another type fails the cast.
        switch (paramName) {
            case "positionType":
                if (callOnChange) {
                    set_positionType((PositionType) value);
                } else {
                    positionType = (PositionType) value;
                }
                return true;
        }
        return super.setParameter(paramName, value, callOnChange);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getParameter(String paramName) {
        switch (paramName) {
            case "positionType":
                // The unchecked cast means the caller's expected type decides the return type. A
                // mismatch shows up only where the result is used.
                return (T) positionType;
        }
        return super.getParameter(paramName);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors;
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        // Order matters here: shapes and groups first, then the presentation, then the icon, then
        // each embedded block is set up and created, then the ports are wired, and only then are
        // initial conditions applied.
        super.doCreate();
        getTopBlock();
        initPlainVariables();
        // Looks up the "UsdCollections" object on the root agent, with a supplier that provides a
        // new LinkedHashMap.
        Map usdCollections = (Map) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
        onInitDone();
        onLevelsCreated();
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{
                this.level1
        });
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        getTopBlock();
        // The icon holds six top-level shapes. The mnemonic and info groups bring their member
        // shapes with them.
        icon.initialize_xjal(((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.ConveyorEnter.icon", "modelElementDescriptors")), true, true, new Object[]{
                this.iconClickSensor,
                this.iconInfo,
                this.rectangle,
                this.iconMnemonic,
                this.iconInfoButton,
                this.iconInfoButtonLine
        });
        icon.setIconOffsets(230, -210);
        // For each embedded block, setup runs before defaults, which run before createAsEmbedded,
        // so its settings are in place when it is created.
        setupConveyorEnter(this.conveyorEnter, (TableInput) null);
        setupConveyorEnterDefaults(this.conveyorEnter, (TableInput) null);
        conveyorEnter.createAsEmbedded();
        setupEnter(this.enter, (TableInput) null);
        setupEnterDefaults(this.enter, (TableInput) null);
        enter.createAsEmbedded();
        // Wiring gives the path outer in → enter.in, enter.out → conveyorEnter.in,
        // conveyorEnter.out → outer out.
        in.map((Port) enter.in);
        enter.out.connect((Port) conveyorEnter.in);
        out.map((Port) conveyorEnter.out);
        setupInitialConditions_xjal(ConveyorEnter.class);
        createLevels();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The embedded blocks are started only after the superclass has started, conveyorEnter
        // first.
        conveyorEnter.startAsEmbedded();
        enter.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    private void getTopBlock() {
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 16;

    /**
     * An anonymous subclass whose parameters all call back into this block, so overriding the
     * outer methods changes placement behavior. Database logging is switched off for it.
     */
    protected ConveyorEnter_xjal<T> instantiate_conveyorEnter_xjal() {
        return new ConveyorEnter_xjal<T>(getEngine(), this, null) {

            @Override
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            @Override
            public ILocation location(T agent) {
                return resolveLocation(this, agent);
            }

            @Override
            public boolean changeOrientation(T agent) {
                return delegateChangeOrientation(this, agent);
            }

            @Override
            public AgentOrientation orientation(T agent) {
                return delegateOrientation(this, agent);
            }

            @Override
            public boolean setDimensions(T agent) {
                return delegateSetDimensions(this, agent);
            }

            @Override
            public double length(T agent) {
                return delegateLength(this, agent);
            }


            // Reports METER, matching delegateLength, which always supplies the length in meters.
            @MireMexInternalCodegenAPI
            @Override
            public LengthUnits getUnitsForCodeOf_length() {
                return METER;
            }

            @Override
            public double width(T agent) {
                return delegateWidth(this, agent);
            }


            @MireMexInternalCodegenAPI
            @Override
            public LengthUnits getUnitsForCodeOf_width() {
                return METER;
            }

            @Override
            public double height(T agent) {
                return delegateHeight(this, agent);
            }


            @MireMexInternalCodegenAPI
            @Override
            public LengthUnits getUnitsForCodeOf_height() {
                return METER;
            }

            // The outer onEnter runs here, at conveyorEnter's entry, right before placement.
            @Override
            public void onEnter(T agent) {
                delegateOnEnter(this, agent);
            }
        };

    }

    @Override
    public List<Object> getEmbeddedObjects() {
        // The superclass may return null, in which case a new list is used. Both embedded blocks
        // are then appended.
        List<Object> res = super.getEmbeddedObjects();
        if (res == null) res = new LinkedList<Object>();
        res.add(this.conveyorEnter);
        res.add(this.enter);
        return res;
    }

    protected PlainTransfer<T> instantiate_enter_xjal() {
        // The transfer's onEnter runs checkNotOnConveyor instead of the user's onEnter, which is
        // routed to conveyorEnter. The entry and cancel callbacks forward to this block.
        return new PlainTransfer<T>(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType type) {
                return false;
            }

            public void onAtEnter(T agent) {
                delegateOnAtEnter(this, agent);
            }

            public void onCancelEnter(T agent) {
                delegateOnCancelEnter(this, agent);
            }

            public void onEnter(T agent) {
                checkNotOnConveyor(this, agent);
            }
        };

    }

    @Override
    public AgentList<? extends ConveyorEnter> getPopulation() {
        // Narrows the superclass population to a list of ConveyorEnter blocks by an unchecked
        // cast.
        return (AgentList<? extends ConveyorEnter>) super.getPopulation();
    }

    @Override
    public List<? extends ConveyorEnter> agentsInRange(double distance) {
        return (List<? extends ConveyorEnter>) super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isLoggingToDB(LoggingType type) {
        return false;
    }

    @Override
    public String getNameOf(AgentList<?> agentList) {
        return super.getNameOf(agentList);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> agentList) {
        return super.getAnimationSettingsOf(agentList);
    }

    @MireMexInternalCodegenAPI
    private static final AgentAnimationSettings animationSettings = new AgentAnimationSettings(
            1000L,
            1000000000L
    );

    @Override
    public String getNameOf(Agent agent) {
        // Names are resolved by identity against the two embedded blocks. Any other agent goes to
        // the superclass.
        if (agent == this.conveyorEnter) return "conveyorEnter";
        if (agent == this.enter) return "enter";
        return super.getNameOf(agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> port) {
        // Port names are found by identity, so only this block's own in and out objects are named
        // here.
        if (port == this.in) return "in";
        if (port == this.out) return "out";
        return super.getNameOf(port);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
        return super.getAnimationSettingsOf(agent);
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent embeddedAgent) {
        return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;

    @MireMexInternalCodegenAPI
    @Override
    public void doFinish() {
        // The superclass finishes first, then each embedded block in creation order.
        super.doFinish();
        conveyorEnter.doFinish();
        enter.doFinish();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // The outer ports and embedded blocks are destroyed before the superclass, while this
        // block's state is still intact.
        in.onDestroy();
        out.onDestroy();
        conveyorEnter.onDestroy();
        enter.onDestroy();
        super.onDestroy();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        // The superclass result is discarded, so this block always reports a public presentation.
        super.isPublicPresentationDefined();
        return true;
    }

    /**
     * Chooses which branch of createLocation builds an agent's location.
     */
    public enum PositionType {
        /**
         * the agent is placed at the position given by <code>positionOnConveyor</code>.
         */
        POSITION_ON_CONVEYOR,
        /**
         * the agent is placed on <code>conveyor</code> at <code>offset</code> from its beginning or end.
         */
        CONVEYOR_OFFSET
    }

}
