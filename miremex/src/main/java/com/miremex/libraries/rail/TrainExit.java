/*
 * Removes trains from a rail simulation by passing each arriving train through an embedded
 * zero-delay Delay block. Trains enter through the `in` port, which doCreate maps onto
 * processBlock.in, and the delay's entry callback calls exitTrain. exitTrain runs the user onEnter
 * hook and, for a train in a rail yard, calls detachCars to strip, dispose and logically re-couple
 * its cars and then clear the yard. The constructor or instantiateBaseStructure_xjal builds
 * processBlock and the levels, doCreate builds the shapes and maps the ports, and doStart starts
 * the embedded block. The remaining code draws an icon whose in/out counters are toggled by an
 * info button.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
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
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Use this block to remove trains from the simulation.  Trains that enter the block will immediately be removed.
 */
public class TrainExit<T extends Agent> extends RailBlock_xjal implements ResourceCompatibleBlock {
    /**
     * Built once from TrainExit.class and shared by every instance; getElementDesciptors returns
     * this map.
     */
    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors8 = createElementDescriptors(TrainExit.class);

    /**
     * Returns whether the cars of an exiting train are removed from their space.
     */
    public boolean removeFromSpace(T agent) {
        // Always true here, so exitTrain passes shouldRelease=true to detachCars and every car's
        // space is set to null; a subclass can override this public method to keep cars in their
        // space.
        return true;
    }

    /**
     * Arguments:
     * <ul>
     *     <li> Action - Invoked when a train is removed from the model
     * </ul>
     */
    public void onEnter(T agent) {
    }

    /**
     * model method override
     */
    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
    }

    @Override
    @MireMexInternalCodegenAPI
    public Map<String, IElementDescriptor> getElementDesciptors() {
        return elementDescriptors8;
    }

    @Override
    public String getNameOf(Agent p_agent) {
        // Matched by identity, so only this instance's own embedded block gets the name
        // "processBlock"; any other agent falls through to the superclass.
        if (p_agent == processBlock) return "processBlock";
        return super.getNameOf(p_agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(Agent p_agent) {
        return super.getAnimationSettingsOf(p_agent);
    }

    @Override
    public String getNameOf(AgentList<?> p_agent) {
        return super.getNameOf(p_agent);
    }

    @Override
    public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> p_agent) {
        return super.getAnimationSettingsOf(p_agent);
    }

    @MireMexInternalCodegenAPI
    protected static final int _STATECHART_COUNT_xjal = 0;
    /**
     * The Delay that actually receives trains. It is null until initStructure runs, gets its
     * parameters and createAsEmbedded in doCreate, and is started in doStart.
     */
    public Delay<T> processBlock;

    protected Delay<T> instantiate_processBlock_xjal() {
        // The anonymous subclass routes the delay time and the entry callback back into this
        // block's private methods, so the Delay holds no logic of its own.
        return new Delay<T>(getEngine(), this, null) {
            /**
             * Override to disable logging to database.
             */
            @MireMexInternalCodegenAPI
            @Override
            public boolean isLoggingToDB(LoggingType _loggingType) {
                return false;
            }

            @Override
            public double delayTime(T agent) {
                // computeDelayTime returns 0.0, read in the SECOND units below, so a train spends
                // zero model time in the delay.
                return computeDelayTime(this, agent);
            }

            /**
             * Units of time for the delay time code.
             */
            @MireMexInternalCodegenAPI
            @Override
            public TimeUnits getUnitsForCodeOf_delayTime() {
                return SECOND;
            }

            @Override
            public void onEnter(T agent, double delayTime) {
                // Fires as the train enters the delay. This is the point where the train is
                // actually removed from its yard via exitTrain.
                handleDelayEnter(this, agent, delayTime);
            }
        };
    }

    /**
     * Resets the delay's parameters to the delay's own defaults, except maximumCapacity, which is
     * forced to true instead of taking its default. doCreate calls this with a null tableInput
     * before setDelaySpeed.
     */
    private void resetDelayDefaults(Delay<T> p_delay, TableInput tableInput) {
        p_delay.type = p_delay._type_DefaultValue_xjal();
        p_delay.capacity = p_delay._capacity_DefaultValue_xjal();
        p_delay.maximumCapacity = true;
        p_delay.entityLocation = p_delay._entityLocation_DefaultValue_xjal();
        p_delay.pushProtocol = p_delay._pushProtocol_DefaultValue_xjal();
        p_delay.restoreEntityLocationOnExit = p_delay._restoreEntityLocationOnExit_DefaultValue_xjal();
        p_delay.forceStatisticsCollection = p_delay._forceStatisticsCollection_DefaultValue_xjal();
    }

    @MireMexInternalCodegenAPI
    private void setDelaySpeed(Delay<T> p_delay, TableInput tableInput) {
        // Fixes the embedded delay's speed at 10.0 in MPS units, regardless of the table input
        // argument.
        p_delay.setSpeed(10.0, MPS);
    }

    @Override
    public String toString() {
        // Produces text such as "root.exit: TrainExit" followed by "Trains exited: 3" on a second
        // line, taking the number from processBlock.in.count().
        StringBuffer result = new StringBuffer();
        result.append(getFullName());
        result.append(": TrainExit\n");
        {
            result.append("Trains exited: ");
            result.append(processBlock.in.count());
        }
        return result.toString();
    }

    /**
     * Returns the count of trains that have exited the model.
     */
    public long count() {
        // Reads the embedded block's input counter rather than this block's own `in` port, so it
        // equals the figure toString prints.
        return processBlock.in.count();
    }

    private double computeDelayTime(Delay<T> _delay, T agent) {
        // A constant zero, so the agent argument has no effect on the delay.
        return 0.0;
    }

    private void handleDelayEnter(Delay<T> _delay, T agent, double delayTime) {
        // delayTime is ignored; removal happens as soon as the train enters the delay.
        exitTrain(agent);
    }

    /**
     * An output port.
     */
    public FlowchartMappedPort out = new FlowchartMappedPort(this);

    /**
     * An input port.
     */
    public FlowchartMappedPort in = new FlowchartMappedPort(this);

    /**
     * The owning TrainMoveTo block, if any.
     */
    @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
    public transient TrainMoveTo trainMoveTo;

    /**
     * The train's extension is looked up once; its rail-yard and moving state decide whether cars
     * are detached.
     */
    private void exitTrain(T train) {
        final TrainExtension trainExt = TrainExtensions.getExtension(train);

        // A train outside any rail yard only triggers the onEnter hook. No cars are decoupled and
        // no space is changed.
        if (trainExt.getRailYard() == null) {
            // The train is not in a rail yard.
            onEnter(train);
            return;
        }

        // A moving train is highlighted first, so it stands out when error is raised.
        if (trainExt.isMoving()) {
            trainExt.highlight(true);
            error("INTERNAL ERROR: A moving train cannot be removed from a rail yard");
        }

        // The hook runs before detachCars, so the user action still sees the train coupled and in
        // its yard. The cars are detached and released from space according to removeFromSpace.
        onEnter(train);
        detachCars(train, removeFromSpace(train));
    }

    /**
     * Returns processBlock's in-port for its own out port when _port is this block's `out` or any
     * port processBlock resolves. Every other port yields null.
     */
    public InPort getInPort(Port<?, ?> _port) {
        if (_port != out && processBlock.getInPort(_port) == null)
            return null;
        return processBlock.getInPort(processBlock.out);
    }

    /**
     * Agent's status for Presentation animation of agents.
     */
    @MireMexInternalAPI
    public FlowchartActivityType defaultAgentActivityType() {
        // Tells the presentation to show agents in this block with the WAIT activity.
        return FlowchartActivityType.WAIT;
    }

    /**
     * Package-private and static, so other rail blocks can call it with any train. It works in
     * three passes: record each car and its orientation, strip every car from the train, then
     * re-add the cars in their old order with logical couplings and clear the yard. Example: cars
     * A,B,C with carInfo {true,false,true} lead to coupleLogically(false, A, false) for B and
     * coupleLogically(true, B, true) for C.
     */
    static void detachCars(Agent _train, boolean shouldRelease) {
        final TrainExtension trainExt = TrainExtensions.getExtension(_train);
        // The arrays are sized to the current car count. A train with zero cars leaves every loop
        // idle, and only the yard is cleared.
        final int carCount = trainExt.size();
        final Agent[] carList = new Agent[carCount];
        final boolean[] carInfo = new boolean[carCount];

        // Record each car and whether its front faces the preceding car (or, for the first car, has nothing coupled
        // in front).
        for (int i = 0; i < carCount; ++i) {
            Agent car = trainExt.getCar(i);
            RailCarExtension carExt = RailCarExtensions.getExtension(car);
            carList[i] = car;
            if (i == 0) {
                // A lone car has no neighbour to compare against, so its flag comes from the
                // train's own orientation. A first car of several is true when nothing is coupled
                // at its front.
                carInfo[i] = carCount == 1 ? trainExt.isOrientedAsItsOnlyCar() : carExt.getCoupledCar(true) == null;
            } else {
                // True when this car's front coupling points at the car before it, false when the
                // car is coupled rear-first.
                carInfo[i] = carExt.getCoupledCar(true) == trainExt.getCar(i - 1);
            }
        } // for: each car

        // Remove all the cars.
        while (!trainExt.isEmpty()) {
            // Cars are taken from the front until the train is empty. Each end is decoupled only
            // if something is coupled there, and then the car's extension is disposed.
            Agent car = trainExt.removeFrontCar();
            RailCarExtension carExt = RailCarExtensions.getExtension(car);
            if (carExt.getCoupledCar(true) != null) {
                carExt.decouple(true);
            }
            if (carExt.getCoupledCar(false) != null) {
                carExt.decouple(false);
            }
            carExt.dispose();
            if (shouldRelease) {
                // Leaves the car in its space when shouldRelease is false. TrainExit passes the
                // result of removeFromSpace here.
                car.setSpace(null);
            }
        } // while: there are cars

        // Return the cars to the train in the correct order.
        for (int i = 0; i < carCount; ++i) {
            Agent car = carList[i];
            RailCarExtension carExt = RailCarExtensions.getExtension(car);
            if (i > 0) {
                // The first car has no predecessor, so coupling starts at index 1. The previous
                // car's flag is negated when passed as the third argument.
                carExt.coupleLogically(carInfo[i], carList[i - 1], !carInfo[i - 1]);
            }
            // Adding the cars back in index order restores the sequence recorded in the first
            // pass.
            trainExt.addCarBack(car);
        }

        // The yard is cleared after the cars are re-added. A later exitTrain on the same train
        // therefore takes the not-in-yard path.
        trainExt.setYard((RailYard_xjal) null);
    }

    private double currentModelTime() {
        return time();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isPublicPresentationDefined() {
        return super.isPublicPresentationDefined();
    }

    @MireMexInternalCodegenAPI
    @Override
    public boolean isEmbeddedAgentPresentationVisible(Agent _agent) {
        return super.isEmbeddedAgentPresentationVisible(_agent);
    }

    /**
     * These shapes are all null until onLevelsCreated and initCollections build them; onShapeClick
     * and the update helpers assume they exist.
     */
    protected ShapeRoundedRectangle roundRectangle1;
    protected ShapeRoundedRectangle roundRectangle;
    protected ShapeText text16;
    protected ShapeGroup group10;
    protected ShapeText ParametersLabel;
    protected ShapeText FunctionsLabel;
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
    protected ShapeLine line6;
    protected ShapeLine line4;
    protected ShapeLine line5;
    protected ShapeGroup iconMnemonic;
    /**
     * java.awt.Font style 1 is bold and 0 is plain. FunctionsLabel and iconInfoIn reuse the same
     * Font objects as ParametersLabel and iconInfoOut.
     */
    @MireMexInternalCodegenAPI
    protected static final Font _text16_Font = new Font("SansSerif",1,14);
    @MireMexInternalCodegenAPI
    protected static final Font _ParametersLabel_Font = new Font("SansSerif",1,16);
    @MireMexInternalCodegenAPI
    protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoOut_Font = new Font("SansSerif",0,10);
    @MireMexInternalCodegenAPI
    protected static final Font _iconInfoIn_Font = _iconInfoOut_Font;
    /**
     * Offsets from the sensor's origin trace (0,0),(0,28),(38,28),(38,8),(30,0): a 38 by 28
     * outline with its top-right corner cut off.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDX_xjal() { return new double[]{0.0, 0.0, 38.0, 38.0, 30.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDY_xjal() { return new double[]{0.0, 28.0, 28.0, 8.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconClickSensor_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0, 0.0, 0.0}; }
    /**
     * Each colour is built from a packed int with the alpha flag set, so the int's top byte is
     * used as transparency.
     */
    protected static final Color _roundRectangle_Fill_Color = new Color(1845483264,true);
    protected static final Color _iconBackground_Fill_Color = new Color(-84223,true);
    /**
     * The info button is a right triangle at (0,0),(10,10),(10,0), 10 units on each side.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDX_xjal() { return new double[]{0.0, 10.0, 10.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDY_xjal() { return new double[]{0.0, 10.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconInfoButton_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDX_xjal() { return new double[]{0.0, 5.0, 5.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDY_xjal() { return new double[]{0.0, 0.0, 7.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine3_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDX_xjal() { return new double[]{0.0, 4.0, 1.959434878635765E-15}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDY_xjal() { return new double[]{0.0, 4.0, 8.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine2_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDX_xjal() { return new double[]{0.0, 5.0, 5.0}; }
    /**
     * iconLine4 is iconLine3 mirrored vertically: its DY ends at -7 where iconLine3's ends at 7.
     */
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDY_xjal() { return new double[]{0.0, 0.0, -7.0}; }
    @MireMexInternalCodegenAPI
    protected static final double[] _iconLine4_pointsDZ_xjal() { return new double[]{0.0, 0.0, 0.0}; }
    
    /**
     * Shape ids passed to onShapeClick. They must stay distinct, and they run from 2 to 25.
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
    protected static final int _iconClickSensor = 8;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoOut = 9;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoIn = 10;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfo = 11;
    @MireMexInternalCodegenAPI
    protected static final int _iconBackground = 12;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButton = 13;
    @MireMexInternalCodegenAPI
    protected static final int _iconInfoButtonLine = 14;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine3 = 15;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine2 = 16;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine4 = 17;
    @MireMexInternalCodegenAPI
    protected static final int _iconLine1 = 18;
    @MireMexInternalCodegenAPI
    protected static final int _line = 19;
    @MireMexInternalCodegenAPI
    protected static final int _line1 = 20;
    @MireMexInternalCodegenAPI
    protected static final int _line2 = 21;
    @MireMexInternalCodegenAPI
    protected static final int _line6 = 22;
    @MireMexInternalCodegenAPI
    protected static final int _line4 = 23;
    @MireMexInternalCodegenAPI
    protected static final int _line5 = 24;
    @MireMexInternalCodegenAPI
    protected static final int _iconMnemonic = 25;

    /**
     * One past the highest id above (25).
     */
    @MireMexInternalCodegenAPI
    protected static final int _SHAPE_NEXT_ID_xjal = 26;

    @MireMexInternalCodegenAPI
    private void addLevelElements() {
        // Only the hidden flowchart group and the two labels go on level1; the icon shapes are
        // handed to the icon group in doCreate.
        level1.addAll(new LevelElement[]{group10, ParametersLabel, FunctionsLabel});
    }

    /**
     * model method override
     */
    @Override
    @MireMexInternalCodegenAPI
    public boolean onShapeClick(int _shapeId, int _subId, double _x, double _y) {
         // A true return consumes the click. The two info cases break and return false, and
         // unknown ids go to the superclass.
         switch (_shapeId) {
            // The click sensor swallows its own clicks without changing anything.
            case _iconClickSensor:
                // No action, but do not propagate to parent.
                ShapePolyLine _thisShape = iconClickSensor;
                return true;
            case _iconInfo:
                {
                    ShapeGroup _thisShape1 = iconInfo;
                    // Clicking the counter group itself always hides the counters and resets the
                    // sensor fill to red.
                    setCountersVisible(false);
                    iconClickSensor.setFillColor(ColorConstants.red);
                }
                break;
            case _iconInfoButton:
                {
                    ShapePolyLine _thisShape2 = iconInfoButton;
                    setCountersVisible(!isCountersVisible());
                    // Visibility is read again after the toggle, so the colour matches the new
                    // state: gold when the counters are now shown, red when hidden.
                    iconClickSensor.setFillColor(isCountersVisible() ? ColorConstants.gold : ColorConstants.red);
                }
                break;
            default:
                return super.onShapeClick(_shapeId, _subId, _x, _y);
        }
        return false;
    }

    @MireMexInternalCodegenAPI
    private void updateOutCounter(ShapeText _dface) {
        // Runs on every dynamic update and overrides the constructed position (22,1), putting the
        // out count at x=41, right of the icon.
        _dface.setX(41.0);
        _dface.setY(0.0);
        _dface.setText(out.count());
    }

    @MireMexInternalCodegenAPI
    private void updateInCounter(ShapeText _dface) {
        // Likewise overrides the constructed (8,1) so the right-aligned in count ends at x=-1,
        // left of the icon.
        _dface.setX(-1.0);
        _dface.setY(0.0);
        _dface.setText(in.count());
    }

    @MireMexInternalCodegenAPI
    private void updateIconVisibility(ShapeGroup _dface) {
        // The counter group follows the countersVisible flag that onShapeClick toggles.
        _dface.setVisible(isCountersVisible());
    }

    @MireMexInternalCodegenAPI
    private void updateIconBackground(ShapeRectangle _dface) {
        // The background colour comes from RailColors.forOccupancy, given whether
        // processBlock.in.count(), the same counter count() reports, is above zero.
        _dface.setFillColor(RailColors.forOccupancy(processBlock.in.count() > 0));
    }

    @MireMexInternalCodegenAPI
    private void updateButtonFill(ShapePolyLine _dface) {
        _dface.setFillColor(RailColors.defaultFill);
    }

    @MireMexInternalCodegenAPI
    private void updateLineColor(ShapeLine _dface) {
        _dface.setColor(ColorConstants.white);
    }

    // Level declarations:
    protected Level level1;

    /**
     * Built in createLevels as the superclass levels followed by level1.
     */
    private Level[] levels7;

    @Override
    public Level[] getLevels() {
        return levels7;
    }

    @MireMexInternalCodegenAPI
    private void onLevelsCreated() {
        // Builds every primitive shape. This must run before initCollections groups them, or the
        // groups would hold nulls. The flowchart frame shapes are hidden here and also sit in the
        // hidden group10.
        roundRectangle1 = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, null, ColorConstants.maroon, 250.0,
            30.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle1.setVisible(false);
        roundRectangle = new ShapeRoundedRectangle(true, -350.0, -190.0, 0.0, ColorConstants.black, 
            _roundRectangle_Fill_Color, 250.0, 230.0, 10.0, 1.0, LINE_STYLE_SOLID);
        roundRectangle.setVisible(false);
        text16 = new ShapeText(SHAPE_DRAW_2D, true, -340.0, -184.0, 0.0, 0.0, ColorConstants.white, "Flowchart",
            _text16_Font, ALIGNMENT_LEFT);
        text16.setVisible(false);
        
        ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters",
            _ParametersLabel_Font, ALIGNMENT_LEFT);
        
        FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions",
            _FunctionsLabel_Font, ALIGNMENT_LEFT);
        
        // Forwards clicks to onShapeClick with this sensor's id and sub-id 0.
        iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 201.0, -264.0, 0.0, null, ColorConstants.red, 5,
            _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true,
            10.0, 1.0, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double _x, double _y) {
                return TrainExit.this.onShapeClick(_iconClickSensor, 0, _x, _y);
            }
        };
        
        iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
            _iconInfoOut_Font, ALIGNMENT_LEFT) {
            @Override
            public void updateDynamicProperties() {
                updateOutCounter(this);
                // The helper sets the text and position first, then the superclass applies its own
                // dynamic updates.
                super.updateDynamicProperties();
            }
        };
        
        iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font,
            ALIGNMENT_RIGHT) {
            @Override
            public void updateDynamicProperties() {
                updateInCounter(this);
                super.updateDynamicProperties();
            }
        };
        
        iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 200.0, -265.0, 0.0, 0.0, null, 
            _iconBackground_Fill_Color, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateIconBackground(this);
                super.updateDynamicProperties();
            }
        };
        
        // It sits at x 230–240 on the background's top edge (200 + 40), so the triangle fills its
        // top-right corner.
        iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, null, null, 3,
            _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0,
            1.0, LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateButtonFill(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double _x, double _y) {
                return TrainExit.this.onShapeClick(_iconInfoButton, 0, _x, _y);
            }
        };
        
        // Drawn from the button's origin with a dx and dy of 10, so it runs diagonally across the
        // 10 by 10 button.
        iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 230.0, -265.0, 0.0, null, 10.0, 10.0, 0.0, 1.0, 10.0,
            LINE_STYLE_SOLID) {
            @Override
            public void updateDynamicProperties() {
                updateLineColor(this);
                super.updateDynamicProperties();
            }
        };
        
        // The mnemonic lines below are positioned relative to the iconMnemonic group origin
        // (221,-246) set in initCollections.
        iconLine3 = new ShapePolyLine(SHAPE_DRAW_2D, true, -3.0, -14.0, 0.0, ColorConstants.maroon, null, 3,
            _iconLine3_pointsDX_xjal(), _iconLine3_pointsDY_xjal(), _iconLine3_pointsDZ_xjal(), false, 10.0, 3.0,
            LINE_STYLE_SOLID);
        
        iconLine2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 9.0, -8.0, 0.0, ColorConstants.maroon, null, 3,
            _iconLine2_pointsDX_xjal(), _iconLine2_pointsDY_xjal(), _iconLine2_pointsDZ_xjal(), false, 10.0, 2.0,
            LINE_STYLE_SOLID);
        
        iconLine4 = new ShapePolyLine(SHAPE_DRAW_2D, true, -3.0, 6.0, 0.0, ColorConstants.maroon, null, 3,
            _iconLine4_pointsDX_xjal(), _iconLine4_pointsDY_xjal(), _iconLine4_pointsDZ_xjal(), false, 10.0, 3.0,
            LINE_STYLE_SOLID);
        
        iconLine1 = new ShapeLine(SHAPE_DRAW_2D, true, 4.0, -4.0, 0.0, ColorConstants.maroon, 5.0, 0.0, 0.0, 2.0,
            10.0, LINE_STYLE_SOLID);
        
        // Two horizontal 13-unit lines at y -6 and -2 and four vertical 6-unit lines at x -13,
        // -10, -7 and -4 form a small maroon grid.
        line = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -6.0, 0.0, ColorConstants.maroon, 13.0, 0.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
        
        line1 = new ShapeLine(SHAPE_DRAW_2D, true, -15.0, -2.0, 0.0, ColorConstants.maroon, 13.0, 0.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
        
        line2 = new ShapeLine(SHAPE_DRAW_2D, true, -13.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
        
        line6 = new ShapeLine(SHAPE_DRAW_2D, true, -10.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
        
        line4 = new ShapeLine(SHAPE_DRAW_2D, true, -7.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
        
        line5 = new ShapeLine(SHAPE_DRAW_2D, true, -4.0, -7.0, 0.0, ColorConstants.maroon, 0.0, 6.0, 0.0, 1.0,
            10.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void initCollections() {
        
        // group10 gathers the hidden flowchart frame and stays hidden itself.
        group10 = new ShapeGroup(this, SHAPE_DRAW_2D, false, 450.0, -140.0, 0.0, 0.0, 
            new Object[]{roundRectangle1, roundRectangle, text16});
        group10.setVisible(false);
        // The counter group hides and shows with the countersVisible flag, and clicks on it reach
        // onShapeClick as _iconInfo.
        iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 200.0, -250.0, 0.0, 0.0, 
            new Object[]{iconInfoOut, iconInfoIn}) {
            @Override
            public void updateDynamicProperties() {
                updateIconVisibility(this);
                super.updateDynamicProperties();
            }
            @MireMexInternalCodegenAPI
            @Override
            public boolean onClick(double _x, double _y) {
                return TrainExit.this.onShapeClick(_iconInfo, 0, _x, _y);
            }
        };
        
        iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 221.0, -246.0, 0.0, 0.0, 
            new Object[]{iconLine3, iconLine2, iconLine4, iconLine1, line, line1, line2, line6, line4, line5});
    }

    @MireMexInternalCodegenAPI
    private void onCreated() {
        // empty
    }

    private void createLevels() {
        // level1 is appended after the superclass levels, and only then are the shapes created.
        level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
        levels7 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
        onLevelsCreated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeTopLevelPresentationGroup getPresentationShape() {
        return presentation;
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeModelElementsGroup getModelElementsShape() {
        return icon;
    }

    // Agent constructors:

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOf(Port<?, ?> _port) {
        // Port names are resolved by identity against this instance's own two ports.
        if (_port == this.out)
            return "out";
        if (_port == this.in)
            return "in";
        return super.getNameOf(_port);
    }

    /**
     * initStructure runs right after super, so processBlock and the levels exist before doCreate
     * uses them.
     */
    public TrainExit(Engine engine, Agent owner, AgentList<? extends TrainExit> population) {
        super(engine, owner, population);
        initStructure();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
        // A new owner may or may not be a TrainMoveTo, so the cached reference is refreshed.
        initOwnerState();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
        initStructure();
    }

    @MireMexInternalCodegenAPI
    private void initStructure() {
        processBlock = instantiate_processBlock_xjal();
        createLevels();
        initOwnerState();
    }

    @MireMexInternalCodegenAPI
    private void initOwnerState() {
        // Becomes null whenever the owner is not a TrainMoveTo.
        trainMoveTo = get_TrainMoveTo();
    }

    /**
     * processBlock and the levels stay unset until initStructure runs, for instance through
     * instantiateBaseStructure_xjal.
     */
    public TrainExit() {
        // empty
    }

    @MireMexInternalCodegenAPI
    @Override
    public void doCreate() {
        // Order matters: groups are built before level1 and the presentation initialise; the delay
        // gets its defaults, then its speed, then createAsEmbedded; only then are the ports mapped
        // onto it.
        super.doCreate();
        resetState();
        initPlainVariables();
        Map<?,?> collections = (Map<?,?>) getRootAgent().ext(ExtRootModelAgent.class)
            .getCustomObject("UsdCollections",()->new LinkedHashMap<>());
        initCollections();
        addLevelElements();
        level1.initialize();
        presentation.initialize_xjal(false, false, new Object[]{level1});
        presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
        resetState();
        // The icon receives six top-level shapes; the counters and mnemonic lines arrive through
        // their groups.
        icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.rail.TrainExit.icon",
            "modelElementDescriptors"), true, true, new Object[]{iconClickSensor, iconInfo, iconBackground,
            iconInfoButton, iconInfoButtonLine, iconMnemonic});
        icon.setIconOffsets(200.0, -260.0);
        resetDelayDefaults(processBlock, null);
        setDelaySpeed(processBlock, null);
        processBlock.createAsEmbedded();
        // This block's ports forward to the embedded delay's ports, so trains arriving here enter
        // processBlock.
        in.map(processBlock.in);
        out.map(processBlock.out);
        setupInitialConditions_xjal(TrainExit.class);
        onCreated();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension agentExt) {
        // The speed of 1/60 MPS (about 0.0167) is applied only when the extension has spatial
        // metrics and a space type, and the agent's current spatial-metrics extension does not
        // have a space type.
        if (agentExt instanceof ExtAgentWithSpatialMetrics) {
            if (agentExt instanceof ExtWithSpaceType) {
                if (!(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
                  ((ExtAgentWithSpatialMetrics)agentExt).setSpeed(1.0/60.0, MPS);
                }
            }
        }
    }
    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
        // The embedded block starts only after this agent's own start.
        processBlock.startAsEmbedded();
    }

    @MireMexInternalCodegenAPI
    @Override
    public void setupPlainVariables_xjal() {
        super.setupPlainVariables_xjal();
        initPlainVariables();
    }

    @MireMexInternalCodegenAPI
    private void resetState() {
        // empty
    }

    @MireMexInternalCodegenAPI
    private void initPlainVariables() {
        // empty
    }

    /**
     * Returns the owner if it is a TrainMoveTo block, otherwise null.
     */
    public TrainMoveTo get_TrainMoveTo() {
        Agent owner = getOwner();
        return owner instanceof TrainMoveTo ? (TrainMoveTo)owner : null;
    }

    @MireMexInternalCodegenAPI
    @Override
    public void onDestroy() {
        // Both ports are torn down first, then the embedded delay, and the superclass last.
        out.onDestroy();
        in.onDestroy();
        // destroy 'processBlock'
        processBlock.onDestroy();
        super.onDestroy();
    }

    @Override
    public List<Object> getEmbeddedObjects() {
        List<Object> list = super.getEmbeddedObjects();
        // A null list from the superclass is replaced so that processBlock can always be appended.
        if (list == null) list = new LinkedList<>();
        // + 'processBlock' - embedded block
        list.add(processBlock);
        return list;
    }

    @Override
    public AgentList<? extends TrainExit> getPopulation() {
        return (AgentList<? extends TrainExit>) super.getPopulation();
    }

    @Override
    public List<? extends TrainExit> agentsInRange(double distance) {
        return (List<? extends TrainExit>) super.agentsInRange(distance);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doFinish() {
        super.doFinish();
        // finish for 'processBlock'
        processBlock.doFinish();
    }

}
