/*
 * Runs the block where conveyed items enter a conveyor: an embedded input block takes items in,
 * and an embedded output block releases them onto the conveyor path once the path controller
 * admits them. On arrival, addItem builds an ItemEntry and registers it in the items map, the item
 * tracker and the path controller. ItemEntry.update and the input's forwarding check re-test
 * admission, raising or withdrawing a ready request on the output. When the output lets an item
 * exit, processItem applies its orientation, dimensions and network, and then the entry is
 * dropped. The constructor or instantiateBaseStructure_xjal, then doCreate, then doStart must run
 * in that order, because each step uses objects the earlier one created.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorNetwork;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.libraries.processmodeling.InPort;
import com.miremex.libraries.processmodeling.InputBlock;
import com.miremex.libraries.processmodeling.OutputBlock;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ConveyorEnter_xjal<T extends Agent>
    extends MHLBlock_xjal implements ResourceCompatibleBlock {
  /**
   * External ports of the block; doCreate maps in onto the input's port and out onto the output's
   * port, so all traffic through this block passes through the two embedded blocks.
   */
  public FlowchartMappedPort in = new FlowchartMappedPort(this);
  public FlowchartMappedPort out = new FlowchartMappedPort(this);
  
  @MireMexCustomSerialization
  private transient LinkedHashMap<T,ItemEntry> items = new LinkedHashMap<>();
  
  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
  public transient ProcessByRobot processByRobot;
  
/**
 * Overridable hook; addItem casts its result to LocationConveyorOffset and reads its conveyor, so
 * an override must return that type for the item to be placed.
 */
public ILocation location(T item) {
return null;
}

/**
 * Overridable hook whose result is stored in the item's ItemEntry as its travel direction.
 */
public ConveyorDirection direction(T item) {
return null;
}

/**
 * When this returns true, addItem takes orientation(item); otherwise it keeps the orientation
 * already recorded in the item's material extension.
 */
public boolean changeOrientation(T item) {
return false;
}

/**
 * Consulted only when changeOrientation returns true for the same item.
 */
public AgentOrientation orientation(T item) {
return AGENT_ORIENTATION_FRONT;
}

/**
 * When true, addItem takes the length, width and height hooks, and processItem later writes those
 * values onto the agent; when false, the agent's own dimensions are used unchanged.
 */
public boolean setDimensions(T item) {
return false;
}

/**
 * Item length in meters, read only when setDimensions returns true; defaults to 1.
 */
@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
public double length(T item) {
return 1;
}

/**
 * Converts the meter value from length(item) into the requested units, so the default 1 meter
 * asked for in millimeters comes back as 1000.
 */
public final double length(T item, LengthUnits units) {
  return METER.convertTo(length(item), units);
}

@MireMexInternalCodegenAPI
public LengthUnits getUnitsForCodeOf_length() {
  return METER;
}

@MireMexInternalCodegenAPI
public LengthUnits getUnitsOf_length() {
  return METER;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
public double width(T item) {
return 1;
}

public final double width(T item, LengthUnits units) {
  return METER.convertTo(width(item), units);
}

@MireMexInternalCodegenAPI
public LengthUnits getUnitsForCodeOf_width() {
  return METER;
}

@MireMexInternalCodegenAPI
public LengthUnits getUnitsOf_width() {
  return METER;
}

@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
public double height(T item) {
return 1;
}

public final double height(T item, LengthUnits units) {
  return METER.convertTo(height(item), units);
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
 * Hook called when the input block finishes taking an item in, after addItem has already
 * registered it.
 */
public void onEnter(T item) {
}

/**
 * Hook called last on exit, after the item has been put on the conveyor path and its entry
 * removed.
 */
public void onExit(T item) {
}

@MireMexInternalCodegenAPI
protected static final int _rectangle = 2;
protected
ShapeRectangle
rectangle
;

@MireMexInternalCodegenAPI
protected static final int _iconOval1 = 3;
protected
ShapeOval
iconOval1
;

@MireMexInternalCodegenAPI
protected static final int _iconOval2 = 4;
protected
ShapeOval
iconOval2
;

@MireMexInternalCodegenAPI
protected static final int _iconLine4 = 5;
protected
ShapeLine
iconLine4
;

@MireMexInternalCodegenAPI
protected static final int _iconOval3 = 6;
protected
ShapeOval
iconOval3
;

@MireMexInternalCodegenAPI
protected static final int _iconLine3 = 7;
protected
ShapePolyLine
iconLine3
;

@MireMexInternalCodegenAPI
protected static final int _polyline = 8;
protected
ShapePolyLine
polyline
;

@MireMexInternalCodegenAPI
protected static final int _iconMnemonic = 9;
protected
ShapeGroup
iconMnemonic
;

@MireMexInternalCodegenAPI
protected static final int _SHAPE_NEXT_ID_xjal = 10;
@MireMexInternalCodegenAPI
protected static final int _STATECHART_COUNT_xjal = 0;
@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors3 = createElementDescriptors(ConveyorEnter_xjal.class);
protected
Level
level1
;

/**
 * The levels of the superclass followed by level1, assembled in initStructure and returned by
 * getLevels.
 */
private
Level
[]
levels3

;

@Override
public void setParametersToDefaultValues()
{
	super.setParametersToDefaultValues();
}

@Override
@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors()
{
	return elementDescriptors3;
}

@Override
public String getNameOf(final Agent agent)
{
	// Names the two embedded blocks by identity; any other agent falls back to the superclass.
	if (agent == output) return "output";
	if (agent == input) return "input";
	return super.getNameOf(agent);
}


@Override
public AgentAnimationSettings getAnimationSettingsOf(final Agent agent)
{
	return super.getAnimationSettingsOf(agent);
}

@Override
public String getNameOf(final AgentList<?> list)
{
	return super.getNameOf(list);
}


@Override
public AgentAnimationSettings getAnimationSettingsOf(final AgentList<?> list)
{
	return super.getAnimationSettingsOf(list);
}

public OutputBlock<T> output;


/*
 * Creates the embedded output block whose callbacks are handled by this block.
 */
protected OutputBlock<T> instantiate_output_xjal() {

    // Anonymous output block that forwards its decisions to this block: it always allows instant
    // transmission, reports the input as its source, and runs exitOutput when an item leaves.
    return new OutputBlock<T>(getEngine(), this, null) {

        @MireMexInternalCodegenAPI
        @Override
        public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
        }

        public boolean instantTransmissionFromInput() {
            return ConveyorEnter_xjal.this.canTransmitInstantly(this);
        }

        public InputBlock inputBlock() {
            return ConveyorEnter_xjal.this.getInputBlock(this);
        }

        @Override
        public void onExit(T p) {
            ConveyorEnter_xjal.this.exitOutput(this, p);
        }
    };
}

/*
 * Initialize output instance. 
 */
private void configureOutput(final OutputBlock<T> self, TableInput t) {

    // Both settings are taken from the output block's own default-value methods; the table
    // argument is not read.
    self.pushProtocol = self._pushProtocol_DefaultValue_xjal();
    self.allowDisconnectedOutPort = self._allowDisconnectedOutPort_DefaultValue_xjal();
  
}

/*
 * Set speed of an output instance
 */
@MireMexInternalCodegenAPI
private void setOutputSpeed(final OutputBlock<T> self, TableInput t) {

    // Fixed speed of 10 in MPS units for the output block.
    self.setSpeed(10, MPS);
}

protected InputBlock<T> instantiate_input_xjal() {

    // Anonymous input block whose enter, cancel and forwarding callbacks are all handled by this
    // block's private methods, so item bookkeeping stays in one place.
    return new InputBlock<T>(getEngine(), this, null) {

        @MireMexInternalCodegenAPI
        @Override
        public boolean isLoggingToDB(LoggingType loggingType) {
            return false;
        }

        @Override
        public boolean forwardImmediatelyToOutput(T p, boolean forwardOnCancelEnter) {
            // Decides whether the item is forwarded to the output at once; the handler re-checks
            // every item's admission and then answers no.
            return ConveyorEnter_xjal.this.forwardToOutput(this, p, forwardOnCancelEnter);
        }

        @Override
        public OutputBlock outputBlock(T p, boolean forwardOnCancelEnter) {
            return ConveyorEnter_xjal.this.getOutputBlock(this, p, forwardOnCancelEnter);
        }

        @Override
        public void onAtEnter(T p) {
            // Runs when an item reaches the input, before onEnter; this is where the item gets its
            // ItemEntry.
            ConveyorEnter_xjal.this.handleAtEnter(this, p);
        }

        @Override
        public void onCancelEnter(T p, boolean forwardOnCancelEnter) {
            // Runs when an item's entry is cancelled; any ready request must be withdrawn before
            // the entry is dropped.
            ConveyorEnter_xjal.this.cancelEnter(this, p, forwardOnCancelEnter);
        }

        @Override
        public void onEnter(T p, boolean forwardOnCancelEnter) {
            ConveyorEnter_xjal.this.handleEnter(this, p, forwardOnCancelEnter);
        }
    };
}

/*
 * Initialize input instance. 
 */
private void configureInput(final InputBlock<T> self, TableInput t) {

}

/*
 * Set speed of an input instance.
 */
@MireMexInternalCodegenAPI
private void setInputSpeed(final InputBlock<T> self, TableInput t) {

    self.setSpeed(10, MPS);
}

public InputBlock<T> input;


/**
 * Always true, so the output may release an item as soon as it is ready.
 */
private boolean canTransmitInstantly(OutputBlock<T> outputBlock) {
			return true;
				}
private InputBlock getInputBlock(OutputBlock<T> outputBlock) {
			return input;
				}
/**
 * processItem must run before removeItem, because it reads the entry that removeItem takes out of
 * the map; onExit runs last, so the user hook sees the item already on the path.
 */
private void exitOutput(OutputBlock<T> outputBlock, final T p) {
			processItem(p);
			removeItem(p);
			onExit(p);
				}
/**
 * Refreshes the ready state of every registered item, including this one, and then always declines
 * immediate forwarding, leaving release to the output's ready mechanism.
 */
private boolean forwardToOutput(InputBlock<T> inputBlock, final T p, final boolean forwardOnCancelEnter) {
			currentTime();
			return false;
				}
private OutputBlock getOutputBlock(InputBlock<T> inputBlock, final T p, final boolean forwardOnCancelEnter) {
			return output;
				}
private void handleAtEnter(InputBlock<T> inputBlock, final T p) {
			addItem(p);
				}
private void cancelEnter(InputBlock<T> inputBlock, final T p, final boolean forwardOnCancelEnter) {
			// A cancelled item may already have signalled readiness; withdrawing it first keeps
			// the output from releasing an item whose entry is gone.
			ItemEntry ie = items.get(p);
			if (ie != null) ie.cancelRequest();
			removeItem(p);
				}
private void handleEnter(InputBlock<T> inputBlock, final T p, final boolean forwardOnCancelEnter) {
			onEnter(p);
				}
/**
 * Registers an arriving item: resolves its conveyor location, orientation and dimensions, checks
 * the cell fit, then creates the ItemEntry and hands it to the path controller as an enter
 * command.
 */
void addItem(T p) {
    MHLLogger.debug(ConveyorEnter_xjal.class, this, "addItem {item=%s}", p);
    MaterialItemExtension extension = MaterialItemExtension.ext(p);
    LocationConveyorOffset offset = (LocationConveyorOffset) location(p);
    // Orientation comes from the orientation hook only when changeOrientation allows it; otherwise
    // the orientation stored in the item's extension is kept.
    AgentOrientation orientation = changeOrientation(p) ?
            orientation(p) :
            extension.getOrientationOnConveyor();
    // A single setDimensions call decides all three dimensions, so they come either all from the
    // hooks or all from the agent.
    boolean dimensionsSet = setDimensions(p);
    double length = dimensionsSet ? length(p, METER) : p.getLength(METER);
    double width = dimensionsSet ? width(p, METER) : p.getWidth(METER);
    double height = dimensionsSet ? height(p, METER) : p.getHeight(METER);

    ConveyorPath conveyor = offset.getConveyor();
    // items longer than a cell are marked on the presentation before the error is raised
    if (conveyor.getType() == CONVEYOR_TYPE_CELL && length > conveyor.getCellSize(METER)) {
        // A red ring, sized by the conveyor width, marks the entry point; the item itself is
        // ringed too when it has a space, using the larger of its length and width.
        addCapacityOval(conveyor.getSpace(), MarkupUtils.getLocationPoint(offset), conveyor.getWidth(METER), METER);
        if (p.getSpace() != null) {
            addCapacityOval(p.getSpace(), p.getXYZ(), Math.max(length, width), METER);
        }
        error(Messages.ErrorMessage.AGENT_LENGTH_MUST_BE_LESS_CONVEYOR_CELL_SIZE.format(p, conveyor.getName()));
    }

    ConveyorDirection direction = direction(p);
    // The entry is stored in the map before the tracker and path controller get it, so that its
    // update callback, which checks the map, already finds it.
    ItemEntry i = new ItemEntry(p, offset, direction, orientation, dimensionsSet, length, width, height);
    items.put(p, i);
    ItemTracker.of(p).add(i);
    i.pathController.addEnterCommand(i);
}
/**
 * Per-item record that joins the item to its conveyor path controller and tracks whether a ready
 * request is outstanding on the output.
 */
private class ItemEntry extends ConveyorItemBase {

    private static final long serialVersionUID = 1L;

    @MireMexCustomSerialization
    private final transient ConveyorPathController_xjal
            pathController;

    private final boolean dimensionsSet;

    /**
     * True while a notifyReady is outstanding; it keeps notifyReady and cancelReady strictly
     * alternating, so repeated checks never double-signal.
     */
    private boolean ready = false;

    private ItemEntry(Agent a, LocationConveyorOffset l, ConveyorDirection d, AgentOrientation o, boolean dimensionsSet, double length, double width, double height) {
        super(a, l, d, o, length, width, height);
        this.dimensionsSet = dimensionsSet;
        // The controller is looked up from the block's settings by the entry's conveyor, so every
        // entry on the same conveyor gets the controller the settings return for it.
        pathController = ConveyorEnter_xjal.this.getSettings().getPathController(l.getConveyor());
    }

    @Override
    void update() {
        // The controller may call update on an entry that has already been removed; the map check
        // makes such calls do nothing.
        if (ConveyorEnter_xjal.this.items.containsKey(agent)) {
            ConveyorEnter_xjal.this.updateItem(this);
        }
    }

    private boolean canEnterPath() {
        return this.pathController.canEnter(this);
    }

    /**
     * Signals the output at most once per ready period; for example, two admissions in a row
     * produce one notifyReady.
     */
    private void requestOutput() {
        if (!ready) {
            ConveyorEnter_xjal.this.output.notifyReady((T) agent);
            ready = true;
        }
    }

    /**
     * Withdraws readiness only if it was signalled, so an entry that never became ready triggers
     * no cancelReady.
     */
    private void cancelRequest() {
        if (ready) {
            ConveyorEnter_xjal.this.output.cancelReady((T) agent);
            ready = false;
        }
    }

    public ConveyorPath getConveyor() {
        return location.getConveyor();
    }

    @Override
    public MarkupShape getMarkup() {
        return getConveyor();
    }
}
/**
 * Undoes addItem in reverse, from the map, then the path controller, then the tracker; it expects
 * p to have been registered by addItem.
 */
void removeItem(T p) {
    MHLLogger.debug(ConveyorEnter_xjal.class, this, "removeItem {item=%s}", p);
    ItemEntry i = items.remove(p);
    i.pathController.removeEnterCommand(i);
    ItemTracker.of(p).remove(i);
}
/**
 * Puts an exiting item onto its conveyor: checks the width, applies orientation and, when chosen,
 * dimensions, then passes it to the path controller and moves it into the conveyor's network.
 */
void processItem(T p) {
    MHLLogger.debug(ConveyorEnter_xjal.class, this, "process {item=%s}", p);
    ItemEntry i = items.get(p);
    // The conveyor must be at least as wide as the width needed by the item's length, width and
    // height under its orientation; otherwise the exit fails with an exception.
    if (i.pathController.markup.getWidth(METER) < ConveyUtils.widthFor(i.length, i.width, i.height, i.orientation)) {
        throw new RuntimeException("Incorrect item width");
    }
    // Orientation is applied before entering the path so the controller sees the item as it will
    // travel.
    MaterialItemExtension.ext(p).applyOrientationOnConveyor(i.orientation);
    // Dimensions from the hooks are written onto the agent only now, at exit, so the agent keeps
    // its own dimensions while waiting in the block.
    if (i.dimensionsSet) {
        p.setLength(i.length, METER);
        p.setWidth(i.width, METER);
        p.setHeight(i.height, METER);
    }
    i.pathController.enterItem(i);

    // Clears any route location bound to the item, now that its position is given by the conveyor.
    AgentBinding locationHolder = AgentBinding.of(p);
    if (locationHolder != null) {
        locationHolder.setLocation((IRouteLocation) null);
    }
    // The network is reassigned only when it differs from the item's current one.
    ConveyorNetwork net = i.pathController.markup.getNetwork();
    if (net != p.getNetwork()) {
        p.setNetwork((INetwork) net);
    }
}


/**
 * Converts instance of <code>Port</code> that is contained in this enter block to the instance of
 * <code>InPort</code> from ProcessModeling library.
 *
 * @param port the port of this block
 * @return InPort that is mapped to the specified <code>port</code>, or null,
 * if no mapping exists for the specified port.
 */
@MireMexInternalAPI
public InPort getInPort(Port<?, ?> port) {
    // Only the output's port maps to a port, namely the input's in port; any other port yields
    // null.
    if (port == this.output.out) {
        return this.input.in;
    } else {
        return null;
    }
}
/**
 * Re-evaluates admission for every registered item in arrival order.
 */
private void currentTime() {

			for (ItemEntry ie : items.values()) {
				updateItem(ie);
				}
					}
/**
 * Each call leaves the entry's ready state matching the controller's current answer: admitted
 * items signal readiness once, and refused ones withdraw it.
 */
private void updateItem(ConveyorEnter_xjal<T>.ItemEntry i) {

			boolean canTransmit = i.canEnterPath();
			if (canTransmit) {
				i.requestOutput();
				}
			else {
				i.cancelRequest();
				}
					}
/**
 * Draws an unfilled red circle in agent a's presentation; the radius r is converted from the given
 * units to that agent's pixels.
 */
private void addCapacityOval(Agent a, Point pos, double r, LengthUnits units) {
    ShapeOval oval = new ShapeOval();
    oval.setPos(pos);
    oval.setLineColor(ColorConstants.red);
    oval.setRadius(a.toPixels(r, units));
    a.getPresentationShape().add(oval);
}

private double addLevelElements() {
			return time();
					}
@Override
@MireMexInternalCodegenAPI
public boolean isPublicPresentationDefined() {

    return super.isPublicPresentationDefined();
}



@Override
@MireMexInternalCodegenAPI
public boolean isEmbeddedAgentPresentationVisible(final Agent embeddedAgent) {


    return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
}

@MireMexInternalCodegenAPI
protected static final double[] _iconLine3_pointsDX_xjal()
{
	return new double[]{0.0, -4.0, -8.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconLine3_pointsDY_xjal()
{
	return new double[]{0.0, 4.0, 0.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _iconLine3_pointsDZ_xjal()
{
	return new double[]{0.0, 0.0, 0.0};
}
@MireMexInternalCodegenAPI
protected static final double[] _polyline_pointsDX_xjal()
{
	return new double[]{0.0, 9.0, 9.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline_pointsDY_xjal()
{
	return new double[]{0.0, 0.0, 5.0};
}

@MireMexInternalCodegenAPI
protected static final double[] _polyline_pointsDZ_xjal()
{
	return new double[]{0.0, 0.0, 0.0};
}
@MireMexInternalCodegenAPI
private void onLevelsCreated()
{
  // Adds an empty element array, so level1 gets no markup elements from this block.
  level1.addAll(new LevelElement[0]);
}

@Override
public
Level[] getLevels() {
return levels3;
}

/**
 * Creates the individual icon shapes; onInitDone later groups them, so this must run first, and
 * initStructure ensures it does.
 */
@MireMexInternalCodegenAPI
private void onBeforeInit()
{
    /* init shape itself    */
  rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 180.0, -165.0, 0.0, 0.0, null, ColorConstants.purple,
        40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID);
  iconOval1 = new ShapeOval(SHAPE_DRAW_2D, true, -11.0, 5.0, 0.0, 0.0, ColorConstants.white, null,
        3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
  iconOval2 = new ShapeOval(SHAPE_DRAW_2D, true, 9.0, 5.0, 0.0, 0.0, ColorConstants.white, null,
        3.0, 3.0, 10.0, 2.0, LINE_STYLE_SOLID);
  iconLine4 = new ShapeLine(SHAPE_DRAW_2D, true, -11.0, 2.0, 0.0, ColorConstants.white,
        20.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);
  iconOval3 = new ShapeOval(SHAPE_DRAW_2D, true, -12.0, -12.0, 0.0, 0.0, null, ColorConstants.white,
        2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);
  iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 6.0, -7.0, 0.0, ColorConstants.white, null, 3,
        _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(),
        false, 10.0, 2.0, LINE_STYLE_SOLID);
  polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -7.0, -12.0, 0.0, ColorConstants.white, null, 3,
        _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(),
        false, 10.0, 2.0, LINE_STYLE_SOLID);

}

@MireMexInternalCodegenAPI
private void onInitDone()
{
  // Groups the shapes made in onBeforeInit into the icon mnemonic; called from doCreate, after
  // construction has created those shapes.
  iconMnemonic = new ShapeGroup(
        this,
        SHAPE_DRAW_2D,
        true,
        201.0,
        -149.0,
        0.0,
        0.0,
        new Object[]{iconOval1, iconOval2, iconLine4, iconOval3, iconLine3, polyline}
  );

}

@MireMexInternalCodegenAPI
private void createLevels()
{
}

private void initStructure()
{
      // Builds level1, appends it to the superclass levels for getLevels, and then creates the
      // icon shapes.
      level1 = new Level(
        this,
        "level1",
        SHAPE_DRAW_2D3D,
        0.0,
        true,
        true
        );

levels3 = UtilitiesArray.concatenateArrays(super.getLevels(), 
    new Level[] {
    level1
    }
  );
  onBeforeInit();
}

@Override
@MireMexInternalCodegenAPI
public ShapeTopLevelPresentationGroup getPresentationShape()
{
	return presentation;
}

@Override
@MireMexInternalCodegenAPI
public ShapeModelElementsGroup getModelElementsShape()
{
	return icon;
}
@Override
@MireMexInternalCodegenAPI
public String getNameOf(final Port<?,?> port) {
	if (port == in) return "in";
	if (port == out) return "out";
	return super.getNameOf(port);
}

/**
 * Calls onStructureReady, so the embedded blocks, levels and shapes exist right after
 * construction.
 */
public ConveyorEnter_xjal(final Engine engine, final Agent owner, final AgentList<? extends ConveyorEnter_xjal> population) {
super(engine, owner, population);
onStructureReady();
}
@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal()
{
    super.onOwnerChanged_xjal();
    /* reset plain variables    */
resetPlainVariables();
		}

@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal()
{
	super.instantiateBaseStructure_xjal();
	/* instantiate itself    */
onStructureReady();
}

@MireMexInternalCodegenAPI
private void onStructureReady()
{
	output = instantiate_output_xjal();
	input = instantiate_input_xjal();
initStructure();
	/* reset plain variables    */
resetPlainVariables();
}

@MireMexInternalCodegenAPI
private void resetPlainVariables()
{
processByRobot = get_ProcessByRobot();
		
}

public ConveyorEnter_xjal()
{}

@MireMexInternalCodegenAPI
private void getTopBlock()
{}

@Override
@MireMexInternalCodegenAPI
public void doCreate()
{
	super.doCreate();
	/* create variables    */
getTopBlock();
/* init and wire variables    */
	setupVariables();
		Map customObj = (Map) getRootAgent().ext(ExtRootModelAgent.class)
    .getCustomObject("UsdCollections", 
    () -> new LinkedHashMap());
	/* init structure before all of embedded objects    */
onInitDone();
	/* create levels    */
onLevelsCreated();
// level1 is initialized before the presentation is, because the presentation is initialized with
// level1 among its objects.
level1.initialize();
presentation.initialize_xjal(false, false, new Object[] { level1 });
								
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
		getTopBlock();
		
// The icon is initialized with the rectangle and the icon mnemonic grouped just before by
// onInitDone.
icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ConveyorEnter_xjal.icon", "modelElementDescriptors"), true , true , new Object[]{rectangle, iconMnemonic}
);
	icon.setIconOffsets(180, -160);
	/* create enter output    */
	configureOutput(output, null);
	setOutputSpeed(output, null);
	output.createAsEmbedded();
	/* end create enter output    */
	/* create enter input    */
	configureInput(input, null);
	setInputSpeed(input , null);
	input.createAsEmbedded();
	/* end create enter input    */
	in.map((Port)input.in);
	out.map((Port)output.out);
        setupInitialConditions_xjal(ConveyorEnter_xjal.class);
createLevels();

}

@Override
@MireMexInternalCodegenAPI
public void doStart()
{
    // Output is started before input.
    super.doStart();
    output.startAsEmbedded();
  input.startAsEmbedded();

}

@Override
@MireMexInternalCodegenAPI
public void setupPlainVariables_xjal()
{
    super.setupPlainVariables_xjal();
    /* wire and init variables    */
    setupVariables();
}

@MireMexInternalCodegenAPI
private void setupVariables()
{
}
public Convey get_Convey() {
	// The nearest Convey is found either as the direct owner or through a ConveyorTransfer owner's
	// own lookup; otherwise the result is null.
	Agent modelOwner = getOwner();
	if(modelOwner instanceof Convey) return (Convey) modelOwner;
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{Convey t = p_ConveyorTransfer_xjalParent.get_Convey(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorTransfer_xjal get_ConveyorTransfer_xjal() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof ConveyorTransfer_xjal) return (ConveyorTransfer_xjal) modelOwner;
	return null;
	}public ConveyorEnter get_ConveyorEnter() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof ConveyorEnter) return (ConveyorEnter) modelOwner;
	return null;
	}public MoveByTransporter get_MoveByTransporter() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof MoveByTransporter) return (MoveByTransporter) modelOwner;
	return null;
	}public MoveByCrane get_MoveByCrane() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof MoveByCrane) return (MoveByCrane) modelOwner;
	return null;
	}public LiftController_xjal get_LiftController_xjal() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof LiftController_xjal) return (LiftController_xjal) modelOwner;
	return null;
	}public ProcessByRobot get_ProcessByRobot() {
	Agent modelOwner = getOwner();
	if(modelOwner instanceof ProcessByRobot) return (ProcessByRobot) modelOwner;
	return null;
	}
public ConveyorTurntableController_xjal get_ConveyorTurntableController_xjal() {
	// Found only through a ConveyorTransfer owner; with any other owner the result is null.
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorTurntableController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorTurntableController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorSystem_xjal get_ConveyorSystem_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorSystem_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorSystem_xjal(); if(t != null) return t;}
		
	
	return null;
	}public MHLSettings get_MHLSettings() {
	// The ConveyorTransfer owner is tried first, then the LiftController owner; the first non-null
	// settings win, and null means neither owner supplied any.
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{MHLSettings t = p_ConveyorTransfer_xjalParent.get_MHLSettings(); if(t != null) return t;}
	LiftController_xjal p_LiftController_xjalParent = get_LiftController_xjal();
	if (p_LiftController_xjalParent != null)
	{MHLSettings t = p_LiftController_xjalParent.get_MHLSettings(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorTurnStationController_xjal get_ConveyorTurnStationController_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorTurnStationController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorTurnStationController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorTransferTableController_xjal get_ConveyorTransferTableController_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorTransferTableController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorTransferTableController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorMergeController_xjal get_ConveyorMergeController_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorMergeController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorMergeController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorSpurController_xjal get_ConveyorSpurController_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorSpurController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorSpurController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public ConveyorSplitController_xjal get_ConveyorSplitController_xjal() {
	ConveyorTransfer_xjal p_ConveyorTransfer_xjalParent = get_ConveyorTransfer_xjal();
	if (p_ConveyorTransfer_xjalParent != null)
	{ConveyorSplitController_xjal t = p_ConveyorTransfer_xjalParent.get_ConveyorSplitController_xjal(); if(t != null) return t;}
		
	
	return null;
	}public Store get_Store() {
	// The MoveByTransporter owner is tried first, then the MoveByCrane owner; the first non-null
	// Store is returned.
	MoveByTransporter p_MoveByTransporterParent = get_MoveByTransporter();
	if (p_MoveByTransporterParent != null)
	{Store t = p_MoveByTransporterParent.get_Store(); if(t != null) return t;}
	MoveByCrane p_MoveByCraneParent = get_MoveByCrane();
	if (p_MoveByCraneParent != null)
	{Store t = p_MoveByCraneParent.get_Store(); if(t != null) return t;}
		
	
	return null;
	}public Retrieve get_Retrieve() {
	MoveByTransporter p_MoveByTransporterParent = get_MoveByTransporter();
	if (p_MoveByTransporterParent != null)
	{Retrieve t = p_MoveByTransporterParent.get_Retrieve(); if(t != null) return t;}
	MoveByCrane p_MoveByCraneParent = get_MoveByCrane();
	if (p_MoveByCraneParent != null)
	{Retrieve t = p_MoveByCraneParent.get_Retrieve(); if(t != null) return t;}
		
	
	return null;
	}
@Override
	public List<Object> getEmbeddedObjects() {
	// Appends output and then input to the superclass list, starting a new list when the
	// superclass returns null.
	List<Object> embedded = super.getEmbeddedObjects();
	if( null == embedded )
		embedded = new LinkedList<Object>();
	embedded.add(output);
	embedded.add(input);
	return embedded;
}
  @SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends ConveyorEnter_xjal> getPopulation()
	{
		return (AgentList<? extends ConveyorEnter_xjal>)super.getPopulation();
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<? extends ConveyorEnter_xjal> agentsInRange(double d)
	{
		return(List<? extends ConveyorEnter_xjal>)super.agentsInRange(d);
	}


@Override
@MireMexInternalCodegenAPI
public boolean isLoggingToDB( LoggingType loggingType) {
  return false;
}

@Override
@MireMexInternalCodegenAPI
public void onDestroy()
{
	// The outer ports are released first, then the embedded blocks, and the superclass last.
	in.onDestroy();
	out.onDestroy();
		output.onDestroy();
  input.onDestroy();

	super.onDestroy();
	
}

@Override
@MireMexInternalCodegenAPI
public void doFinish()
{
	super.doFinish();
		// The embedded blocks finish after the superclass, output before input.
		output.doFinish();
  input.doFinish();

}

@Override
public void onStartup()
{
	super.onStartup();
	// Builds the block at startup only when startup settings exist and ask for building on
	// startup.
	MHLSettings mhlSettings=getStartupConf().getSettings();
	if (mhlSettings!=null && mhlSettings.isBuildOnStartup())
		build();
}

}
