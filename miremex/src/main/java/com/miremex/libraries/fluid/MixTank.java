package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.AmountType;
import com.miremex.engine.AmountUnits;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowRateUnits;
import com.miremex.engine.Port;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LogEntryFactory;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.StorageTank;
import com.miremex.engine.markup.StorageTankDataSource;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.ShapeArc;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Mix tank is used for in-production mixture of volumes obtained from 5 separate inputs.
 * <p/>
 * When its content is emptied it can start mixing a new portion of fluid with possible new
 * proportions of components, and with the new processing time available for that batch.
 */
public class MixTank extends BlockWithAmountUnits implements StorageTankDataSource {

    /**
     * These aliases let code written against MixTank use the constants without naming
     * OutputBatchMode.
     */
    public static final OutputBatchMode OUTPUT_BATCH_CUSTOM = OutputBatchMode.OUTPUT_BATCH_CUSTOM;

    public static final OutputBatchMode OUTPUT_BATCH_DEFAULT = OutputBatchMode.OUTPUT_BATCH_DEFAULT;

    /**
     * The maximum allowed value for maxRateOut used as a special value to denote its absence (too large to
     * be meaningful).
     */
    public static final double MAXIMUM_RATE = 1e10;// 10^10, or 10 000 000 000

    /**
     * These names are returned by getNameOf for the two events.
     */
    private static final String EVENT_ON_RATE_CHANGE = "eventOnRateChange";
    private static final String EVENT_FINISHED = "finished";

    // ------ Parameters ------

    /**
     * If <code>true</code>, the mix is defined by fixed amounts of all components,
     * otherwise a fixed mix is defined by the amounts proportions
     */
    public boolean mixByAmounts;

    /**
     * The desired amount of the first component in the mix when
     * {@link #mixByAmounts} is <code>true</code>
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    public double amount1;
    
    /**
     * The desired amount of the second component in the mix when
     * {@link #mixByAmounts} is <code>true</code>
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    public double amount2;
    
    /**
     * The desired amount of the third component in the mix when
     * {@link #mixByAmounts} is <code>true</code>
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    public double amount3;
    
    /**
     * The desired fraction of the first component in the mix when
     * {@link #mixByAmounts} is <code>false</code>
     */
    public double fraction1;

    /**
     * The desired amount of the fourth component in the mix when
     * {@link #mixByAmounts} is <code>true</code>
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    public double amount4;
    
    /**
     * The desired amount of the fifth component in the mix when
     * {@link #mixByAmounts} is <code>true</code>
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
    public double amount5;
    
    /**
     * The desired fraction of the second component in the mix when
     * {@link #mixByAmounts} is <code>false</code>
     */
    public double fraction2;

    /**
     * The desired fraction of the third component in the mix when
     * {@link #mixByAmounts} is <code>false</code>
     */
    public double fraction3;

    /**
     * The desired fraction of the fourth component in the mix when
     * {@link #mixByAmounts} is <code>false</code>
     */
    public double fraction4;

    /**
     * The desired fraction of the fifth component in the mix when
     * {@link #mixByAmounts} is <code>false</code>
     */
    public double fraction5;

    /**
     * If <code>true</code>, the tank has limited flow rate out,  specified below
     */
    public boolean limitRateOut;

    /**
     * Maximum output rate of the tank.
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER_PER_SECOND)
    public double maxRateOut;

    /**
     * Controls how output batch is computed by default
     */
    public OutputBatchMode modeOutputBatch;

    /**
     * If <code>true</code>, parameter customOutputBatchColor defines output batch color,
     * otherwise model assigns color calculated from batch name.
     */
    public boolean customOutputBatchColor;

    /**
     * This parameter specifies {@link StorageTank} to which out flow of this fluid tank is directed.
     * Before this tank can start working, two prerequisites need to be met: its mix needs to be specified
     * and there has to be some amount in {@link StorageTank}. After mixing and processing is finished, the
     * mix is added into {@link StorageTank}'s current amount.
     */
    public StorageTank storageTank;

    public boolean showBatchesInFlowchart;

    // ------ Parameter names ------

// Cached names of all parameters, including inherited ones. 
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

    // ------ Variables ------

    /**
    * Processing time for uploaded resources, in seconds.
    */
    private double processingTime;

    /**
     * Target amounts of the five components of the current mix,
     * used in flowchart and statistics even after components of the mix have started
     * to empty.
     */
    private double[] batchAmounts;

    // ------ Plain Vars ------

    private Object batch1;

    private Object batch2;

    private Object batch3;

    private Object batch4;

    private Object batch5;

    private Color color1;

    private Color color2;

    private Color color3;

    private Color color4;

    private Color color5;

    // ------ Agent Links ------

// Internal property characterizing agent/element links. 
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(MixTank.class);

    // ------ Events ------

    /**
     * Fires when processing of the mix is finished and opens the output valve
     */
    public EventTimeout finished = new EventTimeout(this);

    /**
     * Reports the current rates of the valves through {@link #onRateChange}
     */
    public EventTimeout eventOnRateChange = new EventTimeout(this);

    // ------ Statecharts ------

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

    // ------ Agent Embedded Objects ------

    public FluidMerge merge1;

    public FluidMerge merge2;

    public Tank tank;

    public Valve valve1;

    public Valve valve2;

    public Valve valve3;

    public Valve valveOut;

    public FluidMerge merge3;

    public FluidMerge merge4;

    public Valve valve4;

    public Valve valve5;

    // ------ Presentation 2D/3D Shapes ------

	@MireMexInternalCodegenAPI
	protected static final Font _commentText_Font = new Font("SansSerif", Font.PLAIN, 12);
	@MireMexInternalCodegenAPI
	protected static final Font _commentText1_Font = _commentText_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoAmount_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn1_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn2_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn3_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn4_Font = _iconInfoAmount_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn5_Font = _iconInfoAmount_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconComponent1_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconComponent2_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconComponent3_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconComponent4_Fill_Color = new Color(-11051052, true);
	protected static final Color _iconComponent5_Fill_Color = new Color(-11051052, true);

// Internal unique ids of presentation objects. 
	@MireMexInternalCodegenAPI
	protected static final int _commentLine = 2;
	@MireMexInternalCodegenAPI
	protected static final int _commentText = 3;
	@MireMexInternalCodegenAPI
	protected static final int _commentLine1 = 4;
	@MireMexInternalCodegenAPI
	protected static final int _commentText1 = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoAmount = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn1 = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn2 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn3 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn4 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn5 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconComponent1 = 16;
	@MireMexInternalCodegenAPI
	protected static final int _iconComponent2 = 17;
	@MireMexInternalCodegenAPI
	protected static final int _iconComponent3 = 18;
	@MireMexInternalCodegenAPI
	protected static final int _iconComponent4 = 19;
	@MireMexInternalCodegenAPI
	protected static final int _iconComponent5 = 20;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 21;
	@MireMexInternalCodegenAPI
	protected static final int _ovalActivityOut = 22;
	@MireMexInternalCodegenAPI
	protected static final int _ovalActivityIn = 23;
	@MireMexInternalCodegenAPI
	protected static final int _arcDelay = 24;
	@MireMexInternalCodegenAPI
	protected static final int _ovalDelay = 25;
	@MireMexInternalCodegenAPI
	protected static final int _iconPlus1 = 26;
	@MireMexInternalCodegenAPI
	protected static final int _iconPlus2 = 27;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 28;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorIn1Error = 29;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorOutError = 30;
	@MireMexInternalCodegenAPI
	protected static final int _decoratorOut = 31;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorIn2Error = 32;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorIn3Error = 33;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorIn4Error = 34;
	@MireMexInternalCodegenAPI
	protected static final int _indicatorIn5Error = 35;
	@MireMexInternalCodegenAPI
	protected static final int _iconIndicators = 36;

// Internal variable for generating the next unique id. 
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 37;
	protected ShapeLine commentLine;

	protected ShapeText commentText;

	protected ShapeLine commentLine1;

	protected ShapeText commentText1;

	protected ShapePolyLine iconClickSensor;

	protected ShapeText iconInfoAmount;

	protected ShapeText iconInfoOut;

	protected ShapeText iconInfoIn1;

	protected ShapeText iconInfoIn2;

	protected ShapeText iconInfoIn3;

	protected ShapeText iconInfoIn4;

	protected ShapeText iconInfoIn5;

	protected ShapeGroup iconInfo;

	protected ShapeRectangle iconBackground;

	protected ShapeRectangle iconComponent1;

	protected ShapeRectangle iconComponent2;

	protected ShapeRectangle iconComponent3;

	protected ShapeRectangle iconComponent4;

	protected ShapeRectangle iconComponent5;

	protected ShapePolyLine iconInfoButton;

	protected ReplicatedShape<ShapeOval> ovalActivityOut;

	protected ReplicatedShape<ShapeOval> ovalActivityIn;

	protected ShapeArc arcDelay;

	protected ShapeOval ovalDelay;

	protected ShapeLine iconPlus1;

	protected ShapeLine iconPlus2;

	protected ShapeGroup iconMnemonic;

	protected ShapeOval indicatorIn1Error;

	protected ShapeOval indicatorOutError;

	protected ShapeOval decoratorOut;

	protected ShapeOval indicatorIn2Error;

	protected ShapeOval indicatorIn3Error;

	protected ShapeOval indicatorIn4Error;

	protected ShapeOval indicatorIn5Error;

	protected ShapeGroup iconIndicators;

	protected Level level1;

	private Level[] allLevels;

    // ------ Ports ------

	public Port<Object, Object> in1 = new Port<>(this);

	public Port<Object, Object> in2 = new Port<>(this);

	public Port<Object, Object> in3 = new Port<>(this);

	public Port<Object, Object> out = new Port<>(this);

	public Port<Object, Object> in4 = new Port<>(this);

	public Port<Object, Object> in5 = new Port<>(this);

    // ------ Parameters ------

	@MireMexInternalCodegenAPI
	public boolean _mixByAmounts_DefaultValue_xjal() {
	    MixTank self = this;
		return true;
	}

	/**
							 * If <code>true</code>, the mix is defined by fixed amounts of all components,
							 * otherwise a fixed mix is defined by the amounts proportions
	     * @see #_mixByAmounts_DefaultValue_xjal()
							 */
	public void set_mixByAmounts(boolean mixByAmounts) {
		// Setting the same value returns at once, without running the hook or onChange().
		// Otherwise the hook receives the previous value.
		if(mixByAmounts == this.mixByAmounts) return;
		boolean oldValue = this.mixByAmounts;
		this.mixByAmounts = mixByAmounts;
		onChange_mixByAmounts_xjal(oldValue);
		onChange();
	}

	/**
	 * This passes the current value to the hook, while the setter passes the previous one.
	 */
	protected void onChange_mixByAmounts() {
		onChange_mixByAmounts_xjal(mixByAmounts);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_mixByAmounts_xjal(boolean value) {
	}

	/**
							 * The capacity of the mix reactor.
	     * 
	     * @return value of capacity in default units
							 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.CUBIC_METER)
	public double capacity() {
	    MixTank self = this;
		// The default capacity is 0.0, which fractions mode rejects in dispenseMix.
		return 0.0;
	}

	/**
	 * The capacity of the fluid tank.
	 *
	 * @param units units for the returned amount
	 * @return value of capacity in the required units
	 */
	public final double capacity(AmountUnits units) {
		return CUBIC_METER.convertTo(capacity(), units);
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_capacity() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_capacity() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _amount1_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired amount of the first component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * 
	     * @param units units for the returned value
	     * @return value of amount1 in the required units
							 */
	public double amount1(AmountUnits units) {
		return CUBIC_METER.convertTo(amount1, units);
	}

	public void set_amount1(double value, AmountUnits units) {
		set_amount1(units.convertTo(value, CUBIC_METER));
	}

	/**
							 * The desired amount of the first component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * @see #_amount1_DefaultValue_xjal()
							 */
	public void set_amount1(double amount1) {
		if(amount1 == this.amount1) return;
		double oldValue = this.amount1;
		this.amount1 = amount1;
		onChange_amount1_xjal(oldValue);
		onChange();
	}

	protected void onChange_amount1() {
		onChange_amount1_xjal(amount1);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_amount1_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amount1() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amount1() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _amount2_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired amount of the second component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * 
	     * @param units units for the returned value
	     * @return value of amount2 in the required units
							 */
	public double amount2(AmountUnits units) {
		return CUBIC_METER.convertTo(amount2, units);
	}

	public void set_amount2(double value, AmountUnits units) {
		set_amount2(units.convertTo(value, CUBIC_METER));
	}

	/**
							 * The desired amount of the second component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * @see #_amount2_DefaultValue_xjal()
							 */
	public void set_amount2(double amount2) {
		if(amount2 == this.amount2) return;
		double oldValue = this.amount2;
		this.amount2 = amount2;
		onChange_amount2_xjal(oldValue);
		onChange();
	}

	protected void onChange_amount2() {
		onChange_amount2_xjal(amount2);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_amount2_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amount2() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amount2() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _amount3_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired amount of the third component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * 
	     * @param units units for the returned value
	     * @return value of amount3 in the required units
							 */
	public double amount3(AmountUnits units) {
		return CUBIC_METER.convertTo(amount3, units);
	}

	public void set_amount3(double value, AmountUnits units) {
		set_amount3(units.convertTo(value, CUBIC_METER));
	}

	/**
							 * The desired amount of the third component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * @see #_amount3_DefaultValue_xjal()
							 */
	public void set_amount3(double amount3) {
		if(amount3 == this.amount3) return;
		double oldValue = this.amount3;
		this.amount3 = amount3;
		onChange_amount3_xjal(oldValue);
		onChange();
	}

	protected void onChange_amount3() {
		onChange_amount3_xjal(amount3);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_amount3_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amount3() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amount3() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _amount4_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired amount of the fourth component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * 
	     * @param units units for the returned value
	     * @return value of amount4 in the required units
							 */
	public double amount4(AmountUnits units) {
		return CUBIC_METER.convertTo(amount4, units);
	}

	public void set_amount4(double value, AmountUnits units) {
		set_amount4(units.convertTo(value, CUBIC_METER));
	}

	/**
							 * The desired amount of the fourth component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * @see #_amount4_DefaultValue_xjal()
							 */
	public void set_amount4(double amount4) {
		if(amount4 == this.amount4) return;
		double oldValue = this.amount4;
		this.amount4 = amount4;
		onChange_amount4_xjal(oldValue);
		onChange();
	}

	protected void onChange_amount4() {
		onChange_amount4_xjal(amount4);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_amount4_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amount4() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amount4() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _amount5_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired amount of the fifth component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * 
	     * @param units units for the returned value
	     * @return value of amount5 in the required units
							 */
	public double amount5(AmountUnits units) {
		return CUBIC_METER.convertTo(amount5, units);
	}

	public void set_amount5(double value, AmountUnits units) {
		set_amount5(units.convertTo(value, CUBIC_METER));
	}

	/**
							 * The desired amount of the fifth component in the mix when
							 * {@link #mixByAmounts} is <code>true</code>
	     * @see #_amount5_DefaultValue_xjal()
							 */
	public void set_amount5(double amount5) {
		if(amount5 == this.amount5) return;
		double oldValue = this.amount5;
		this.amount5 = amount5;
		onChange_amount5_xjal(oldValue);
		onChange();
	}

	protected void onChange_amount5() {
		onChange_amount5_xjal(amount5);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_amount5_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsForCodeOf_amount5() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public AmountUnits getUnitsOf_amount5() {
		return CUBIC_METER;
	}

	@MireMexInternalCodegenAPI
	public double _fraction1_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired fraction of the first component in the mix when
							 * {@link #mixByAmounts} is <code>false</code>
	     * @see #_fraction1_DefaultValue_xjal()
							 */
	public void set_fraction1(double fraction1) {
		if(fraction1 == this.fraction1) return;
		double oldValue = this.fraction1;
		this.fraction1 = fraction1;
		onChange_fraction1_xjal(oldValue);
		onChange();
	}

	protected void onChange_fraction1() {
		onChange_fraction1_xjal(fraction1);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fraction1_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public double _fraction2_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired fraction of the second component in the mix when
							 * {@link #mixByAmounts} is <code>false</code>
	     * @see #_fraction2_DefaultValue_xjal()
							 */
	public void set_fraction2(double fraction2) {
		if(fraction2 == this.fraction2) return;
		double oldValue = this.fraction2;
		this.fraction2 = fraction2;
		onChange_fraction2_xjal(oldValue);
		onChange();
	}

	protected void onChange_fraction2() {
		onChange_fraction2_xjal(fraction2);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fraction2_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public double _fraction3_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired fraction of the third component in the mix when
							 * {@link #mixByAmounts} is <code>false</code>
	     * @see #_fraction3_DefaultValue_xjal()
							 */
	public void set_fraction3(double fraction3) {
		if(fraction3 == this.fraction3) return;
		double oldValue = this.fraction3;
		this.fraction3 = fraction3;
		onChange_fraction3_xjal(oldValue);
		onChange();
	}

	protected void onChange_fraction3() {
		onChange_fraction3_xjal(fraction3);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fraction3_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public double _fraction4_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired fraction of the fourth component in the mix when
							 * {@link #mixByAmounts} is <code>false</code>
	     * @see #_fraction4_DefaultValue_xjal()
							 */
	public void set_fraction4(double fraction4) {
		if(fraction4 == this.fraction4) return;
		double oldValue = this.fraction4;
		this.fraction4 = fraction4;
		onChange_fraction4_xjal(oldValue);
		onChange();
	}

	protected void onChange_fraction4() {
		onChange_fraction4_xjal(fraction4);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fraction4_xjal(double value) {
	}

	@MireMexInternalCodegenAPI
	public double _fraction5_DefaultValue_xjal() {
	    MixTank self = this;
		return 0;
	}

	/**
							 * The desired fraction of the fifth component in the mix when
							 * {@link #mixByAmounts} is <code>false</code>
	     * @see #_fraction5_DefaultValue_xjal()
							 */
	public void set_fraction5(double fraction5) {
		if(fraction5 == this.fraction5) return;
		double oldValue = this.fraction5;
		this.fraction5 = fraction5;
		onChange_fraction5_xjal(oldValue);
		onChange();
	}

	protected void onChange_fraction5() {
		onChange_fraction5_xjal(fraction5);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_fraction5_xjal(double value) {
	}

	/**
	 * The function returns the delay time for processing of uploaded resources (business delay).
	 *
	 * @param resource1 first uploaded resource
	 * @param resource2 second uploaded resource
	 * @param resource3 third uploaded resource
	 * @param resource4 fourth uploaded resource
	 * @param resource5 fifth uploaded resource
	 * @return the time interval in seconds
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTime(Object resource1, Object resource2, Object resource3, Object resource4, Object resource5) {
	    MixTank self = this;
		// The default processing time is zero, so processing ends as soon as it starts.
		return 0;
	}

	/**
	 * The function returns the delay time for processing of uploaded resources (business delay).
	 *
	 * @param resource1 first uploaded resource
	 * @param resource2 second uploaded resource
	 * @param resource3 third uploaded resource
	 * @param resource4 fourth uploaded resource
	 * @param resource5 fifth uploaded resource
	 * @param units     units for the returned value
	 * @return the time interval in the required units
	 */
	public final double delayTime(Object resource1, Object resource2, Object resource3, Object resource4, Object resource5, TimeUnits units) {
		return SECOND.convertTo(delayTime(resource1, resource2, resource3, resource4, resource5), units);
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_delayTime() {
		return SECOND;
	}

	@MireMexInternalCodegenAPI
	public boolean _limitRateOut_DefaultValue_xjal() {
	    MixTank self = this;
		return false;
	}

	/**
							 * If <code>true</code>, the tank has limited flow rate out,  specified below
	     * @see #_limitRateOut_DefaultValue_xjal()
							 */
	public void set_limitRateOut(boolean limitRateOut) {
		if(limitRateOut == this.limitRateOut) return;
		boolean oldValue = this.limitRateOut;
		this.limitRateOut = limitRateOut;
		onChange_limitRateOut_xjal(oldValue);
		onChange();
	}

	protected void onChange_limitRateOut() {
		onChange_limitRateOut_xjal(limitRateOut);
	}

	/**
	 * The argument is ignored and the current field value is pushed to the embedded tank, so the
	 * tank's limit follows this block whenever the limit is changed through the setter.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_limitRateOut_xjal(boolean value) {
		// ignoring the oldValue
		tank.set_limitRateOut(limitRateOut);
	}

	@MireMexInternalCodegenAPI
	public double _maxRateOut_DefaultValue_xjal() {
	    MixTank self = this;
		return 1;
	}

	/**
							 * Maximum output rate of the tank.
	     * 
	     * @param units units for the returned value
	     * @return value of maxRateOut in the required units
	     * @see #_maxRateOut_DefaultValue_xjal()
							 */
	public double maxRateOut(FlowRateUnits units) {
		return CUBIC_METER_PER_SECOND.convertTo(maxRateOut, units);
	}

	public void set_maxRateOut(double value, FlowRateUnits units) {
		set_maxRateOut(units.convertTo(value, CUBIC_METER_PER_SECOND));
	}

	/**
							 * Maximum output rate of the tank.
	     * @see #_maxRateOut_DefaultValue_xjal()
							 */
	public void set_maxRateOut(double maxRateOut) {
		if(maxRateOut == this.maxRateOut) return;
		double oldValue = this.maxRateOut;
		this.maxRateOut = maxRateOut;
		onChange_maxRateOut_xjal(oldValue);
		onChange();
	}

	protected void onChange_maxRateOut() {
		onChange_maxRateOut_xjal(maxRateOut);
	}

	/**
	 * The argument is ignored and the current maxRateOut is pushed to the embedded tank.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_maxRateOut_xjal(double value) {
		// ignoring the oldValue
		tank.set_maxRateOut(maxRateOut);
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public FlowRateUnits getUnitsOf_maxRateOut() {
		return CUBIC_METER_PER_SECOND;
	}

	@MireMexInternalCodegenAPI
	public OutputBatchMode _modeOutputBatch_DefaultValue_xjal() {
	    MixTank self = this;
		return OUTPUT_BATCH_DEFAULT;
	}

	/**
							 * Controls how output batch is computed by default
	     * @see #_modeOutputBatch_DefaultValue_xjal()
							 */
	public void set_modeOutputBatch(OutputBatchMode modeOutputBatch) {
		if(modeOutputBatch == this.modeOutputBatch) return;
		OutputBatchMode oldValue = this.modeOutputBatch;
		this.modeOutputBatch = modeOutputBatch;
		onChange_modeOutputBatch_xjal(oldValue);
		onChange();
	}

	protected void onChange_modeOutputBatch() {
		onChange_modeOutputBatch_xjal(modeOutputBatch);
	}

	/**
	 * The argument is ignored and the current output batch mode is pushed to the embedded tank.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_modeOutputBatch_xjal(OutputBatchMode mode) {
		// ignoring the value
		tank.set_modeOutputBatch(modeOutputBatch);
	}

	/**
	 * Returns the output batch of the mix.
	 *
	 * @param batch1 First input batch
	 * @param batch2 Second input batch
	 * @param batch3 Third input batch
	 * @param batch4 Fourth input batch
	 * @param batch5 Fifth input batch
	 */
	public Object outputBatch(Object batch1, Object batch2, Object batch3, Object batch4, Object batch5) {
	    MixTank self = this;
		// The default output batch is null. In custom output batch mode, getBatchColor raises an
		// error on a null batch while processing.
		return null;
	}

	@MireMexInternalCodegenAPI
	public boolean _customOutputBatchColor_DefaultValue_xjal() {
	    MixTank self = this;
		return false;
	}

	/**
							 * If <code>true</code>, parameter customOutputBatchColor defines output batch color,
							 * otherwise model assigns color calculated from batch name.
	     * @see #_customOutputBatchColor_DefaultValue_xjal()
							 */
	public void set_customOutputBatchColor(boolean customOutputBatchColor) {
		if(customOutputBatchColor == this.customOutputBatchColor) return;
		boolean oldValue = this.customOutputBatchColor;
		this.customOutputBatchColor = customOutputBatchColor;
		onChange_customOutputBatchColor_xjal(oldValue);
		onChange();
	}

	protected void onChange_customOutputBatchColor() {
		onChange_customOutputBatchColor_xjal(customOutputBatchColor);
	}

	/**
	 * The argument is ignored and the current customOutputBatchColor is pushed to the embedded
	 * tank.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_customOutputBatchColor_xjal(boolean value) {
		// ignoring the oldValue
		tank.set_customOutputBatchColor(customOutputBatchColor);
	}

	/**
	 * The custom computation of the output batch color, defaults to the
	 * {@link ColorConstants#deepSkyBlue} if not overridden
	 */
	public Color outputBatchColor(Object batch) {
	    MixTank self = this;
		// This is used as the output batch color only when customOutputBatchColor is true.
		return ColorConstants.deepSkyBlue;
	}

	@MireMexInternalCodegenAPI
	public StorageTank _storageTank_DefaultValue_xjal() {
	    MixTank self = this;
		return null;
	}

	/**
							 * This parameter specifies {@link StorageTank} to which out flow of this fluid tank is directed.
							 * Before this tank can start working, two prerequisites need to be met: its mix needs to be specified
							 * and there has to be some amount in {@link StorageTank}. After mixing and processing is finished, the
							 * mix is added into {@link StorageTank}'s current amount.
	     * @see #_storageTank_DefaultValue_xjal()
							 */
	public void set_storageTank(StorageTank storageTank) {
		if(storageTank == this.storageTank) return;
		StorageTank oldValue = this.storageTank;
		this.storageTank = storageTank;
		onChange_storageTank_xjal(oldValue);
		onChange();
	}

	protected void onChange_storageTank() {
		onChange_storageTank_xjal(storageTank);
	}

	/**
	 * A non-null storage tank is given this block as its data source. A null value registers
	 * nothing.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_storageTank_xjal(StorageTank value) {
        if (storageTank != null) {
            storageTank.setDataSource(this);
        }
	}

	@MireMexInternalCodegenAPI
	public boolean _showBatchesInFlowchart_DefaultValue_xjal() {
	    MixTank self = this;
		return true;
	}

	public void set_showBatchesInFlowchart(boolean showBatchesInFlowchart) {
		if(showBatchesInFlowchart == this.showBatchesInFlowchart) return;
		boolean oldValue = this.showBatchesInFlowchart;
		this.showBatchesInFlowchart = showBatchesInFlowchart;
		onChange_showBatchesInFlowchart_xjal(oldValue);
		onChange();
	}

	protected void onChange_showBatchesInFlowchart() {
		onChange_showBatchesInFlowchart_xjal(showBatchesInFlowchart);
	}

	@MireMexInternalCodegenAPI
	protected void onChange_showBatchesInFlowchart_xjal(boolean value) {
	}

	/**
	 * Invoked immediately after mixing completes.
	 * In this case:
	 * <ul>
	 * <li>current amount in the tank after the content has just been joined is official, and can be queried with <code>amount()</code> method;</li>
	 * <li>output batch for the tank content is computed and can be accessed as <code>tank.getBatch(0).</code></li>
	 * </ul>
	 * The uploads which make up this output batch can be queried with {@link #numberOfBatches()} and {@link #getBatch(int)} methods.
	 */
	public void onMixCompleted() {
	    MixTank self = this;
	}

	public void onMixReady() {
	    // This is called when processing ends, just before the output valve opens.
	    MixTank self = this;
	}

	public void onEmpty() {
	    // This is called after the output valve closes on an empty tank, before the next mix is
	    // dispensed.
	    MixTank self = this;
	}

	public void onRateChange(double rate1, double rate2, double rate3, double rate4, double rate5, double rateOut) {
	    // The rates are those of inputs 1 to 5 followed by the output, all read when
	    // eventOnRateChange fires.
	    MixTank self = this;
	}

    /**
     * Creates a mix tank embedded into the given owner.
     */
    public MixTank(Engine engine, Agent owner, AgentList<? extends MixTank> ownerPopulation) {
        // This constructor creates the embedded blocks at once. With the no-argument constructor,
        // they are created in instantiateBaseStructure_xjal.
        super(engine, owner, ownerPopulation);
        instantiateEmbeddedObjects();
    }

    /**
     * Creates a mix tank whose parameters are set later.
     */
    public MixTank() {
    }

    /**
     * Creates a mix tank with the given parameter values.
     *
     * @param mixByAmounts                If <code>true</code>, the mix is defined by fixed amounts of all components,
     *                                    otherwise a fixed mix is defined by the amounts proportions
     * @param amount1                     The desired amount of the first component in the mix when
     *                                    {@link #mixByAmounts} is <code>true</code>
     * @param amount2                     The desired amount of the second component in the mix when
     *                                    {@link #mixByAmounts} is <code>true</code>
     * @param amount3                     The desired amount of the third component in the mix when
     *                                    {@link #mixByAmounts} is <code>true</code>
     * @param amount4                     The desired amount of the fourth component in the mix when
     *                                    {@link #mixByAmounts} is <code>true</code>
     * @param amount5                     The desired amount of the fifth component in the mix when
     *                                    {@link #mixByAmounts} is <code>true</code>
     * @param fraction1                   The desired fraction of the first component in the mix when
     *                                    {@link #mixByAmounts} is <code>false</code>
     * @param fraction2                   The desired fraction of the second component in the mix when
     *                                    {@link #mixByAmounts} is <code>false</code>
     * @param fraction3                   The desired fraction of the third component in the mix when
     *                                    {@link #mixByAmounts} is <code>false</code>
     * @param fraction4                   The desired fraction of the fourth component in the mix when
     *                                    {@link #mixByAmounts} is <code>false</code>
     * @param fraction5                   The desired fraction of the fifth component in the mix when
     *                                    {@link #mixByAmounts} is <code>false</code>
     * @param limitRateOut                If <code>true</code>, the tank has limited flow rate out,  specified below
     * @param maxRateOut                  Maximum output rate of the tank.
     * @param modeOutputBatch             Controls how output batch is computed by default
     * @param customOutputBatchColor      If <code>true</code>, parameter customOutputBatchColor defines output batch color,
     *                                    otherwise model assigns color calculated from batch name.
     * @param storageTank                 The {@link StorageTank} to which out flow of this tank is directed
     * @param showBatchesInFlowchart      If <code>true</code>, the icon shows the colors of the component batches
     */
    public MixTank(boolean mixByAmounts, double amount1, double amount2, double amount3, double amount4, double amount5, double fraction1, double fraction2, double fraction3, double fraction4, double fraction5, boolean limitRateOut, double maxRateOut, OutputBatchMode modeOutputBatch, boolean customOutputBatchColor, StorageTank storageTank, boolean showBatchesInFlowchart) {
        markParametersAreSet();
				// Only the fields are assigned here. No change hooks run, and the embedded tank
				// receives these values later, in initTank.
				this.mixByAmounts = mixByAmounts;
				this.amount1 = amount1;
				this.amount2 = amount2;
				this.amount3 = amount3;
				this.amount4 = amount4;
				this.amount5 = amount5;
				this.fraction1 = fraction1;
				this.fraction2 = fraction2;
				this.fraction3 = fraction3;
				this.fraction4 = fraction4;
				this.fraction5 = fraction5;
				this.limitRateOut = limitRateOut;
				this.maxRateOut = maxRateOut;
				this.modeOutputBatch = modeOutputBatch;
				this.customOutputBatchColor = customOutputBatchColor;
				this.storageTank = storageTank;
				this.showBatchesInFlowchart = showBatchesInFlowchart;
    }

    @Override
	public void setParametersToDefaultValues() {
		// With all defaults, mixByAmounts is true and every amount is 0. The positive-total check
		// in dispenseMix then fails at startup unless some amount is set.
		super.setParametersToDefaultValues();
		mixByAmounts = _mixByAmounts_DefaultValue_xjal();
		amount1 = _amount1_DefaultValue_xjal();
		amount2 = _amount2_DefaultValue_xjal();
		amount3 = _amount3_DefaultValue_xjal();
		amount4 = _amount4_DefaultValue_xjal();
		amount5 = _amount5_DefaultValue_xjal();
		fraction1 = _fraction1_DefaultValue_xjal();
		fraction2 = _fraction2_DefaultValue_xjal();
		fraction3 = _fraction3_DefaultValue_xjal();
		fraction4 = _fraction4_DefaultValue_xjal();
		fraction5 = _fraction5_DefaultValue_xjal();
		limitRateOut = _limitRateOut_DefaultValue_xjal();
		maxRateOut = _maxRateOut_DefaultValue_xjal();
		modeOutputBatch = _modeOutputBatch_DefaultValue_xjal();
		customOutputBatchColor = _customOutputBatchColor_DefaultValue_xjal();
		storageTank = _storageTank_DefaultValue_xjal();
		showBatchesInFlowchart = _showBatchesInFlowchart_DefaultValue_xjal();
	}

    @Override
	public boolean setParameter(final String name, final Object value, final boolean useSetter) {
		{
			String _switch1 = name;
			// Parameter names are matched by hash code and then by equals. A name with the same
			// hash but different text breaks out of the switch and falls through to super. With
			// useSetter false, the field is written without running change hooks, so the embedded
			// tank keeps its old values.
			switch(_switch1.hashCode()) {
				case 1555621832:
					if(!_switch1.equals("mixByAmounts")) break;
					// Flags must be passed as Boolean and numbers as any Number. Other types throw
					// a ClassCastException.
					if(useSetter) set_mixByAmounts(((Boolean)value).<Boolean>booleanValue()); else this.mixByAmounts = ((Boolean)value).<Boolean>booleanValue();
					return true;
				case -879772967:
					if(!_switch1.equals("amount1")) break;
					if(useSetter) set_amount1(((Number)value).doubleValue()); else this.amount1 = ((Number)value).doubleValue();
					return true;
				case -879772966:
					if(!_switch1.equals("amount2")) break;
					if(useSetter) set_amount2(((Number)value).doubleValue()); else this.amount2 = ((Number)value).doubleValue();
					return true;
				case -879772965:
					if(!_switch1.equals("amount3")) break;
					if(useSetter) set_amount3(((Number)value).doubleValue()); else this.amount3 = ((Number)value).doubleValue();
					return true;
				case -879772964:
					if(!_switch1.equals("amount4")) break;
					if(useSetter) set_amount4(((Number)value).doubleValue()); else this.amount4 = ((Number)value).doubleValue();
					return true;
				case -879772963:
					if(!_switch1.equals("amount5")) break;
					if(useSetter) set_amount5(((Number)value).doubleValue()); else this.amount5 = ((Number)value).doubleValue();
					return true;
				case 273317487:
					if(!_switch1.equals("fraction1")) break;
					if(useSetter) set_fraction1(((Number)value).doubleValue()); else this.fraction1 = ((Number)value).doubleValue();
					return true;
				case 273317488:
					if(!_switch1.equals("fraction2")) break;
					if(useSetter) set_fraction2(((Number)value).doubleValue()); else this.fraction2 = ((Number)value).doubleValue();
					return true;
				case 273317489:
					if(!_switch1.equals("fraction3")) break;
					if(useSetter) set_fraction3(((Number)value).doubleValue()); else this.fraction3 = ((Number)value).doubleValue();
					return true;
				case 273317490:
					if(!_switch1.equals("fraction4")) break;
					if(useSetter) set_fraction4(((Number)value).doubleValue()); else this.fraction4 = ((Number)value).doubleValue();
					return true;
				case 273317491:
					if(!_switch1.equals("fraction5")) break;
					if(useSetter) set_fraction5(((Number)value).doubleValue()); else this.fraction5 = ((Number)value).doubleValue();
					return true;
				case -738921965:
					if(!_switch1.equals("limitRateOut")) break;
					if(useSetter) set_limitRateOut(((Boolean)value).<Boolean>booleanValue()); else this.limitRateOut = ((Boolean)value).<Boolean>booleanValue();
					return true;
				case -2137581494:
					if(!_switch1.equals("maxRateOut")) break;
					if(useSetter) set_maxRateOut(((Number)value).doubleValue()); else this.maxRateOut = ((Number)value).doubleValue();
					return true;
				case -1769971434:
					if(!_switch1.equals("modeOutputBatch")) break;
					if(useSetter) set_modeOutputBatch((OutputBatchMode)value); else this.modeOutputBatch = (OutputBatchMode)value;
					return true;
				case 1515524539:
					if(!_switch1.equals("customOutputBatchColor")) break;
					if(useSetter) set_customOutputBatchColor(((Boolean)value).<Boolean>booleanValue()); else this.customOutputBatchColor = ((Boolean)value).<Boolean>booleanValue();
					return true;
				case -525584891:
					if(!_switch1.equals("storageTank")) break;
					if(useSetter) set_storageTank((StorageTank)value); else this.storageTank = (StorageTank)value;
					return true;
				case -1524770016:
					if(!_switch1.equals("showBatchesInFlowchart")) break;
					if(useSetter) set_showBatchesInFlowchart(((Boolean)value).<Boolean>booleanValue()); else this.showBatchesInFlowchart = ((Boolean)value).<Boolean>booleanValue();
					return true;
			}
		}
		return super.setParameter(name, value, useSetter);
	}

    @SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(final String name) {
		{
			String _switch2 = name;
			switch(_switch2.hashCode()) {
				case 1555621832:
					if(!_switch2.equals("mixByAmounts")) break;
					// Primitive fields are boxed before being returned as T. Unknown names go to
					// super.
					return (T)Boolean.valueOf(this.mixByAmounts);
				case -879772967:
					if(!_switch2.equals("amount1")) break;
					return (T)Double.valueOf(this.amount1);
				case -879772966:
					if(!_switch2.equals("amount2")) break;
					return (T)Double.valueOf(this.amount2);
				case -879772965:
					if(!_switch2.equals("amount3")) break;
					return (T)Double.valueOf(this.amount3);
				case -879772964:
					if(!_switch2.equals("amount4")) break;
					return (T)Double.valueOf(this.amount4);
				case -879772963:
					if(!_switch2.equals("amount5")) break;
					return (T)Double.valueOf(this.amount5);
				case 273317487:
					if(!_switch2.equals("fraction1")) break;
					return (T)Double.valueOf(this.fraction1);
				case 273317488:
					if(!_switch2.equals("fraction2")) break;
					return (T)Double.valueOf(this.fraction2);
				case 273317489:
					if(!_switch2.equals("fraction3")) break;
					return (T)Double.valueOf(this.fraction3);
				case 273317490:
					if(!_switch2.equals("fraction4")) break;
					return (T)Double.valueOf(this.fraction4);
				case 273317491:
					if(!_switch2.equals("fraction5")) break;
					return (T)Double.valueOf(this.fraction5);
				case -738921965:
					if(!_switch2.equals("limitRateOut")) break;
					return (T)Boolean.valueOf(this.limitRateOut);
				case -2137581494:
					if(!_switch2.equals("maxRateOut")) break;
					return (T)Double.valueOf(this.maxRateOut);
				case -1769971434:
					if(!_switch2.equals("modeOutputBatch")) break;
					return (T)this.modeOutputBatch;
				case 1515524539:
					if(!_switch2.equals("customOutputBatchColor")) break;
					return (T)Boolean.valueOf(this.customOutputBatchColor);
				case -525584891:
					if(!_switch2.equals("storageTank")) break;
					return (T)this.storageTank;
				case -1524770016:
					if(!_switch2.equals("showBatchesInFlowchart")) break;
					return (T)Boolean.valueOf(this.showBatchesInFlowchart);
			}
		}
		return super.getParameter(name);
	}

    @Override
    public String[] getParameterNames() {
        // The names are cached in a static field shared by every MixTank. They are built once, as
        // the inherited names followed by this block's 17 parameters.
        String[] ret = parameterNamesCache;

        if (ret == null) {
            List<String> list = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
            list.add("mixByAmounts");
            list.add("amount1");
            list.add("amount2");
            list.add("amount3");
            list.add("amount4");
            list.add("amount5");
            list.add("fraction1");
            list.add("fraction2");
            list.add("fraction3");
            list.add("fraction4");
            list.add("fraction5");
            list.add("limitRateOut");
            list.add("maxRateOut");
            list.add("modeOutputBatch");
            list.add("customOutputBatchColor");
            list.add("storageTank");
            list.add("showBatchesInFlowchart");
            ret = list.toArray(new String[list.size()]);
			parameterNamesCache = ret;
        }

        return ret;
    }

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(EventTimeout event) {
		// These event names are the constants EVENT_FINISHED and EVENT_ON_RATE_CHANGE.
		if(event == (MixTank.this.finished)) return EVENT_FINISHED;
		if(event == (MixTank.this.eventOnRateChange)) return EVENT_ON_RATE_CHANGE;
		return super.getNameOf(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public EventTimeout.Mode getModeOf(EventTimeout event) {
		if(event == (MixTank.this.finished)) return EVENT_TIMEOUT_MODE_USER;
		if(event == (MixTank.this.eventOnRateChange)) return EVENT_TIMEOUT_MODE_USER;
		return super.getModeOf(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getFirstOccurrenceTime(EventTimeout event) {
		if(event == (MixTank.this.finished)) return toModelTime(0, SECOND);
		if(event == (MixTank.this.eventOnRateChange)) return toModelTime(0, SECOND);
		return super.getFirstOccurrenceTime(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double evaluateTimeoutOf(EventTimeout event) {
		// The timeout of finished is read from processingTime when the event is restarted.
		// eventOnRateChange has a zero timeout, so it fires at the same model time as the rate
		// change that restarted it.
		if(event == (MixTank.this.finished)) return toModelTime(processingTime, SECOND);
		if(event == (MixTank.this.eventOnRateChange)) return toModelTime(0, SECOND);
		return super.evaluateTimeoutOf(event);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void executeActionOf(EventTimeout event) {
		if(event==(MixTank.this.finished)){
			// onMixReady runs while the output valve is still closed. Inside it, isEmptying() is
			// false and the five component batches are still visible. Once the valve opens,
			// numberOfBatches() returns 1 and getBatch(0) is the tank's output batch.
			onMixReady();
			valveOut.open();
		}
		else if(event==(MixTank.this.eventOnRateChange)){
			onRateChange(
				MixTank.this.valve1.currentRate(),
				MixTank.this.valve2.currentRate(),
				MixTank.this.valve3.currentRate(),
				MixTank.this.valve4.currentRate(),
				MixTank.this.valve5.currentRate(),
				MixTank.this.valveOut.currentRate()
			);
		}
		else
			super.executeActionOf(event);
	}

	@Override
	public String getNameOf(Agent agent) {
		if(agent == (MixTank.this.merge1)) return "merge1";
		if(agent == (MixTank.this.merge2)) return "merge2";
		if(agent == (MixTank.this.tank)) return "tank";
		if(agent == (MixTank.this.valve1)) return "valve1";
		if(agent == (MixTank.this.valve2)) return "valve2";
		if(agent == (MixTank.this.valve3)) return "valve3";
		if(agent == (MixTank.this.valveOut)) return "valveOut";
		if(agent == (MixTank.this.merge3)) return "merge3";
		if(agent == (MixTank.this.merge4)) return "merge4";
		if(agent == (MixTank.this.valve4)) return "valve4";
		if(agent == (MixTank.this.valve5)) return "valve5";
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

    protected FluidMerge instantiate_merge1_xjal() {
        return new FluidMerge(getEngine(), this, null) {

            // Embedded blocks never log to the database themselves. onDestroy logs the statistics
            // for the whole mix tank.
            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

        };
    }

	private void initMerge1(FluidMerge embedded, TableInput table) {
		embedded.mode = embedded._mode_DefaultValue_xjal();
		embedded.fraction1 = embedded._fraction1_DefaultValue_xjal();
		embedded.fraction2 = embedded._fraction2_DefaultValue_xjal();
		embedded.customPriorities = embedded._customPriorities_DefaultValue_xjal();
		embedded.priorityInput1 = embedded._priorityInput1_DefaultValue_xjal();
		embedded.priorityInput1Custom = embedded._priorityInput1Custom_DefaultValue_xjal();
		embedded.priorityInput2Custom = embedded._priorityInput2Custom_DefaultValue_xjal();
		embedded.modeBatch = FluidMerge.OUTPUT_BATCH_DEFAULT;
		embedded.customBatchColor = embedded._customBatchColor_DefaultValue_xjal();
		embedded.limitRateOut = embedded._limitRateOut_DefaultValue_xjal();
		embedded.maxRateOut = embedded._maxRateOut_DefaultValue_xjal();
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadMerge1(FluidMerge embedded, TableInput table) {
	}

    protected FluidMerge instantiate_merge2_xjal() {
        return new FluidMerge(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

        };
    }

	private void initMerge2(FluidMerge embedded, TableInput table) {
		embedded.mode = embedded._mode_DefaultValue_xjal();
		embedded.fraction1 = embedded._fraction1_DefaultValue_xjal();
		embedded.fraction2 = embedded._fraction2_DefaultValue_xjal();
		embedded.customPriorities = embedded._customPriorities_DefaultValue_xjal();
		embedded.priorityInput1 = embedded._priorityInput1_DefaultValue_xjal();
		embedded.priorityInput1Custom = embedded._priorityInput1Custom_DefaultValue_xjal();
		embedded.priorityInput2Custom = embedded._priorityInput2Custom_DefaultValue_xjal();
		embedded.modeBatch = FluidMerge.OUTPUT_BATCH_DEFAULT;
		embedded.customBatchColor = embedded._customBatchColor_DefaultValue_xjal();
		embedded.limitRateOut = embedded._limitRateOut_DefaultValue_xjal();
		embedded.maxRateOut = embedded._maxRateOut_DefaultValue_xjal();
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadMerge2(FluidMerge embedded, TableInput table) {
	}

    protected Tank instantiate_tank_xjal() {
        return new Tank(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @MireMexInternalCodegenAPI
            @Override
            public AmountUnits getUnitsForCodeOf_capacity() {
                return CUBIC_METER;
            }

            @MireMexInternalCodegenAPI
            @Override
            public AmountUnits getUnitsForCodeOf_initialAmount() {
                return CUBIC_METER;
            }

            @MireMexInternalCodegenAPI
            @Override
            public FlowRateUnits getUnitsForCodeOf_maxRateOut() {
                return CUBIC_METER_PER_SECOND;
            }

            @Override
            public Object outputBatch(Object batch) {
            	// The tank's output batch is computed from this block's five input batches. The
            	// batch the tank passes in is not used.
            	return getTankOutputBatch(this, batch);
            }

            @Override
            public Color outputBatchColor(Object batch) {
            	return getTankOutputBatchColor(this, batch);
            }

            @Override
            public void onEmpty() {
            	// An empty tank ends the current mix and starts the next one.
            	onTankEmpty(this);
            }
        };
    }

	private void initTank(Tank embedded, TableInput table) {
		// The inner tank has unlimited capacity, so it never bounds the filling. The size of each
		// mix is set only by the targets in batchAmounts, and capacity() only scales the
		// fractions.
		embedded.capacity = Double.POSITIVE_INFINITY;
		embedded.initialAmount = 0;
		// limitRateOut, maxRateOut, modeOutputBatch and customOutputBatchColor are copied from
		// this block once, at creation. Later changes reach the tank only through the set_
		// methods, whose change hooks forward the new value.
		embedded.limitRateOut = limitRateOut;
		embedded.maxRateOut = maxRateOut;
		embedded.customPriority = embedded._customPriority_DefaultValue_xjal();
		embedded.priorityOutCustom = embedded._priorityOutCustom_DefaultValue_xjal();
		embedded.customInitialBatch = embedded._customInitialBatch_DefaultValue_xjal();
		embedded.initialBatch = embedded._initialBatch_DefaultValue_xjal();
		embedded.customInitialBatchColor = embedded._customInitialBatchColor_DefaultValue_xjal();
		// The tank computes the mix output batch in the mode of this block.
		embedded.modeOutputBatch = modeOutputBatch;
		embedded.customOutputBatchColor = customOutputBatchColor;
		embedded.storageTank = embedded._storageTank_DefaultValue_xjal();
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnAbove = embedded._actionOnAbove_DefaultValue_xjal();
		embedded.actionOnBelow = embedded._actionOnBelow_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadTank(Tank embedded, TableInput table) {
	}

    protected Valve instantiate_valve1_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onDispensed(double amountDispensed) {
                onValve1Dispensed(this, amountDispensed);
            }

            @Override
            public void onNewBatchIn(Object batch) {
            	onValve1NewBatchIn(this, batch);
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValve1RateChange(this, currentRate);
            }
        };
    }

	private void initValve1(Valve embedded, TableInput table) {
		// Input valves start closed at their full rate. They open only when dispenseMix asks them
		// to dispense a portion, so a new block is neither filling nor emptying.
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValve1(Valve embedded, TableInput table) {
	}

    protected Valve instantiate_valve2_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onDispensed(double amountDispensed) {
                onValve2Dispensed(this, amountDispensed);
            }

            @Override
            public void onNewBatchIn(Object batch) {
            	onValve2NewBatchIn(this, batch);
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValve2RateChange(this, currentRate);
            }
        };
    }

	private void initValve2(Valve embedded, TableInput table) {
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValve2(Valve embedded, TableInput table) {
	}

    protected Valve instantiate_valve3_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onDispensed(double amountDispensed) {
                onValve3Dispensed(this, amountDispensed);
            }

            @Override
            public void onNewBatchIn(Object batch) {
            	onValve3NewBatchIn(this, batch);
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValve3RateChange(this, currentRate);
            }
        };
    }

	private void initValve3(Valve embedded, TableInput table) {
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValve3(Valve embedded, TableInput table) {
	}

    protected Valve instantiate_valveOut_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValveOutRateChange(this, currentRate);
            }
        };
    }

	private void initValveOut(Valve embedded, TableInput table) {
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		// The output valve starts closed. Only the finished event opens it, once processing of a
		// mix is over.
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValveOut(Valve embedded, TableInput table) {
	}

    protected FluidMerge instantiate_merge3_xjal() {
        return new FluidMerge(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

        };
    }

	private void initMerge3(FluidMerge embedded, TableInput table) {
		embedded.mode = embedded._mode_DefaultValue_xjal();
		embedded.fraction1 = embedded._fraction1_DefaultValue_xjal();
		embedded.fraction2 = embedded._fraction2_DefaultValue_xjal();
		embedded.customPriorities = embedded._customPriorities_DefaultValue_xjal();
		embedded.priorityInput1 = embedded._priorityInput1_DefaultValue_xjal();
		embedded.priorityInput1Custom = embedded._priorityInput1Custom_DefaultValue_xjal();
		embedded.priorityInput2Custom = embedded._priorityInput2Custom_DefaultValue_xjal();
		embedded.modeBatch = FluidMerge.OUTPUT_BATCH_DEFAULT;
		embedded.customBatchColor = embedded._customBatchColor_DefaultValue_xjal();
		embedded.limitRateOut = embedded._limitRateOut_DefaultValue_xjal();
		embedded.maxRateOut = embedded._maxRateOut_DefaultValue_xjal();
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadMerge3(FluidMerge embedded, TableInput table) {
	}

    protected FluidMerge instantiate_merge4_xjal() {
        return new FluidMerge(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

        };
    }

	private void initMerge4(FluidMerge embedded, TableInput table) {
		embedded.mode = embedded._mode_DefaultValue_xjal();
		embedded.fraction1 = embedded._fraction1_DefaultValue_xjal();
		embedded.fraction2 = embedded._fraction2_DefaultValue_xjal();
		embedded.customPriorities = embedded._customPriorities_DefaultValue_xjal();
		embedded.priorityInput1 = embedded._priorityInput1_DefaultValue_xjal();
		embedded.priorityInput1Custom = embedded._priorityInput1Custom_DefaultValue_xjal();
		embedded.priorityInput2Custom = embedded._priorityInput2Custom_DefaultValue_xjal();
		embedded.modeBatch = FluidMerge.OUTPUT_BATCH_DEFAULT;
		embedded.customBatchColor = embedded._customBatchColor_DefaultValue_xjal();
		embedded.limitRateOut = embedded._limitRateOut_DefaultValue_xjal();
		embedded.maxRateOut = embedded._maxRateOut_DefaultValue_xjal();
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadMerge4(FluidMerge embedded, TableInput table) {
	}

    protected Valve instantiate_valve4_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onDispensed(double amountDispensed) {
                onValve4Dispensed(this, amountDispensed);
            }

            @Override
            public void onNewBatchIn(Object batch) {
            	onValve4NewBatchIn(this, batch);
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValve4RateChange(this, currentRate);
            }
        };
    }

	private void initValve4(Valve embedded, TableInput table) {
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValve4(Valve embedded, TableInput table) {
	}

    protected Valve instantiate_valve5_xjal() {
        return new Valve(getEngine(), this, null) {

            @MireMexInternalCodegenAPI
            public boolean isLoggingToDB(LoggingType loggingType) {
                return false;
            }

            @Override
            public void onDispensed(double amountDispensed) {
                onValve5Dispensed(this, amountDispensed);
            }

            @Override
            public void onNewBatchIn(Object batch) {
            	onValve5NewBatchIn(this, batch);
            }

            @Override
            public void onRateChange(double currentRate) {
            	onValve5RateChange(this, currentRate);
            }
        };
    }

	private void initValve5(Valve embedded, TableInput table) {
		embedded.maxOpenRate = true;
		embedded.openRate = embedded._openRate_DefaultValue_xjal();
		embedded.closed = true;
		embedded.showBatchesInFlowchart = embedded._showBatchesInFlowchart_DefaultValue_xjal();
		embedded.actionOnPortion = embedded._actionOnPortion_DefaultValue_xjal();
		embedded.portionSize = embedded._portionSize_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void loadValve5(Valve embedded, TableInput table) {
	}

	private Object getTankOutputBatch(Tank tank, Object batch) {
		return computeOutputBatch();
	}

	private Color getTankOutputBatchColor(Tank tank, Object batch) {
		return outputBatchColor(batch);
	}

	private void onTankEmpty(Tank tank) {
		// The output valve is closed first, so onEmpty and dispenseMix see the block as not
		// emptying. dispenseMix then starts the next mix at once, so the block cycles through
		// filling, processing and emptying with no idle state between mixes.
		valveOut.close();
		onEmpty();
	    dispenseMix();
	}

	private void onValve1Dispensed(Valve source, double amountDispensed) {
		// The valve must be closed before completeFilling runs. completeFilling goes on only when
		// isFilling() sees all five input valves closed, so the last valve to finish is the one
		// that starts processing.
		source.close();
		completeFilling();
	}

	private void onValve1NewBatchIn(Valve source, Object batch) {
	    // A batch change at input 1 replaces batch1 and color1 only while more than 1e-6 of the
	    // portion is still to come. With a target of 2.0 and 1.9999995 already dispensed, the
	    // remainder is 5e-7, so a batch arriving then does not replace the recorded one.
	    if (source.amountDispensedSoFar() < source.amountBeingDispensed() - 1e-6) {
	        this.batch1 = batch;
	        color1 = source.in.color();
	    }
	}

	private void onValve1RateChange(Valve source, double currentRate) {
		// Each valve rate change restarts a zero-delay event. Several changes at the same model
		// time therefore leave one pending occurrence, and onRateChange is called once with the
		// current rates of all six valves.
		eventOnRateChange.restart();
	}

	private void onValve2Dispensed(Valve source, double amountDispensed) {
		source.close();
		completeFilling();
	}

	private void onValve2NewBatchIn(Valve source, Object batch) {
	    // Same rule as for input 2: a batch arriving within 1e-6 of the end of the portion does
	    // not replace batch2 and color2.
	    if (source.amountDispensedSoFar() < source.amountBeingDispensed() - 1e-6) {
	        this.batch2 = batch;
	        color2 = source.in.color();
	    }
	}

	private void onValve2RateChange(Valve source, double currentRate) {
		eventOnRateChange.restart();
	}

	private void onValve3Dispensed(Valve source, double amountDispensed) {
		source.close();
		completeFilling();
	}

	private void onValve3NewBatchIn(Valve source, Object batch) {
	    // Same rule as for input 3: a batch arriving within 1e-6 of the end of the portion does
	    // not replace batch3 and color3.
	    if (source.amountDispensedSoFar() < source.amountBeingDispensed() - 1e-6) {
	        this.batch3 = batch;
	        color3 = source.in.color();
	    }
	}

	private void onValve3RateChange(Valve source, double currentRate) {
		eventOnRateChange.restart();
	}

	private void onValveOutRateChange(Valve source, double currentRate) {
		eventOnRateChange.restart();
	}

	private void onValve4Dispensed(Valve source, double amountDispensed) {
		source.close();
		completeFilling();
	}

	private void onValve4NewBatchIn(Valve source, Object batch) {
	    // Same rule as for input 4: a batch arriving within 1e-6 of the end of the portion does
	    // not replace batch4 and color4.
	    if (source.amountDispensedSoFar() < source.amountBeingDispensed() - 1e-6) {
	        this.batch4 = batch;
	        color4 = source.in.color();
	    }
	}

	private void onValve4RateChange(Valve source, double currentRate) {
		eventOnRateChange.restart();
	}

	private void onValve5Dispensed(Valve source, double amountDispensed) {
		source.close();
		completeFilling();
	}

	private void onValve5NewBatchIn(Valve source, Object batch) {
	    // Same rule as for input 5: a batch arriving within 1e-6 of the end of the portion does
	    // not replace batch5 and color5.
	    if (source.amountDispensedSoFar() < source.amountBeingDispensed() - 1e-6) {
	        this.batch5 = batch;
	        color5 = source.in.color();
	    }
	}

	private void onValve5RateChange(Valve source, double currentRate) {
		eventOnRateChange.restart();
	}

    @Override
    AmountType defaultAmountType() {
        AmountType res;
        // In amounts mode, all five amount units must share one amount type. In fractions mode,
        // the type comes from the capacity units. When the output rate is limited, the amount part
        // of the maxRateOut units must match as well.
        if (mixByAmounts) {
            res = getUnitsForCodeOf_amount1().getAmountType();
            checkCompatible(res, getUnitsForCodeOf_amount2().getAmountType());
            checkCompatible(res, getUnitsForCodeOf_amount3().getAmountType());
            checkCompatible(res, getUnitsForCodeOf_amount4().getAmountType());
            checkCompatible(res, getUnitsForCodeOf_amount5().getAmountType());
        } else {
            res = getUnitsForCodeOf_capacity().getAmountType();
        }
        if (limitRateOut) {
            checkCompatible(res, getUnitsForCodeOf_maxRateOut().getAmountUnits().getAmountType());
        }
        return res;
    }

    @Override
    FlowRateUnits getFlowRateUnits() {
        // When the output rate is limited, rates are shown in the units of maxRateOut. Otherwise
        // the inherited units are used.
        return limitRateOut ? getUnitsForCodeOf_maxRateOut() : super.getFlowRateUnits();
    }

    @Override
    AmountUnits getAmountUnits2() {
        // Amounts are shown in the units of amount1 in amounts mode, and in the units of
        // capacity() in fractions mode.
        return mixByAmounts ? getUnitsForCodeOf_amount1() : getUnitsForCodeOf_capacity();
	}

	/**
	 * Invoked when a component has been dispensed; once all inputs are closed, starts the business delay.
	 */
	private void completeFilling() {
		// Every input valve calls this when its portion is done. Only the call that finds all five
		// input valves closed goes further, so processing starts once per mix, whatever order the
		// inputs finish in.
		if (!isFilling()) {
			// The output batch is updated before onMixCompleted runs. That way the callback can
			// read it through tank.getBatch(0), as the method's documentation promises.
			tank.updateOutputBatch();
			onMixCompleted();
		    // getBatch numbers the inputs in reverse, with index 4 being input 1. Passing
		    // getBatch(4) down to getBatch(0) therefore gives delayTime the batches of inputs 1 to
		    // 5 in parameter order. processingTime must be assigned before finished.restart(),
		    // because the event reads its timeout from this field.
		    processingTime = delayTime(getBatch(4), getBatch(3), getBatch(2), getBatch(1), getBatch(0));
			// A negative processing time is rejected here, before the event is scheduled.
			tank.checkNonNegativeRate("delayTime()", processingTime);
			// The finished event fires processingTime seconds from now, converted to model time.
			// If a pending occurrence exists, it is replaced.
			finished.restart();
		}
	}

	/**
	 * Used to set amounts to be dispensed
	 */
	private void dispenseMix() {
	    // input checks and compute target amounts
	    if (mixByAmounts) {
	        tank.checkNonNegativeValue("amount1", amount1);
	        tank.checkNonNegativeValue("amount2", amount2);
	        tank.checkNonNegativeValue("amount3", amount3);
	        tank.checkNonNegativeValue("amount4", amount4);
	        tank.checkNonNegativeValue("amount5", amount5);
	        tank.checkTinyValue("amount1", amount1);
	        tank.checkTinyValue("amount2", amount2);
	        tank.checkTinyValue("amount3", amount3);
	        tank.checkTinyValue("amount4", amount4);
	        tank.checkTinyValue("amount5", amount5);
	        // Single amounts may be zero, but the total must be positive. This ensures at least
	        // one input has something to dispense and at least one valve opens.
	        tank.checkPositiveValue("amount1 + ... + amount5", amount1 + amount2 + amount3 + amount4 + amount5);
	        batchAmounts[0] = amount1;
	        batchAmounts[1] = amount2;
	        batchAmounts[2] = amount3;
	        batchAmounts[3] = amount4;
	        batchAmounts[4] = amount5;
	    } else {
	        // capacity() is read once, so all five targets come from the same value. The default
	        // capacity() returns 0.0, which the positivity check rejects, so fractions mode needs
	        // a capacity() that returns a positive amount.
	        double capacity = capacity();
	        tank.checkPositiveRate("capacity()", capacity);
	        tank.checkMinValue("capacity()", capacity);
	        tank.checkNonNegativeAmount("fraction1", fraction1);
	        tank.checkNonNegativeAmount("fraction2", fraction2);
	        tank.checkNonNegativeAmount("fraction3", fraction3);
	        tank.checkNonNegativeAmount("fraction4", fraction4);
	        tank.checkNonNegativeAmount("fraction5", fraction5);
	        // The fractions need not add up to 1, because they are divided by their sum. For
	        // example, capacity 10 with fractions 1, 1, 2, 0, 0 gives a sum of 4 and targets of
	        // 2.5, 2.5, 5, 0 and 0.
	        double sumFractions = fraction1 + fraction2 + fraction3 + fraction4 + fraction5;
	        // The sum of the fractions must be strictly positive. It is the divisor of the five
	        // target amounts below.
	        tank.checkStrictlyPositive("The sum of fractions in mix", sumFractions);
	        batchAmounts[0] = capacity * fraction1 / sumFractions;
	        batchAmounts[1] = capacity * fraction2 / sumFractions;
	        batchAmounts[2] = capacity * fraction3 / sumFractions;
	        batchAmounts[3] = capacity * fraction4 / sumFractions;
	        batchAmounts[4] = capacity * fraction5 / sumFractions;
	    }

	    // start filling
	    if (batchAmounts[0] > 0) {
	        valve1.dispense(batchAmounts[0]);
	    } else {
	        valve1.close();
	    }
	    if (batchAmounts[1] > 0) {
	        valve2.dispense(batchAmounts[1]);
	    } else {
	        valve2.close();
	    }
	    if (batchAmounts[2] > 0) {
	        valve3.dispense(batchAmounts[2]);
	    } else {
	        valve3.close();
	    }
	    if (batchAmounts[3] > 0) {
	        valve4.dispense(batchAmounts[3]);
	    } else {
	        valve4.close();
	    }
	    if (batchAmounts[4] > 0) {
	        valve5.dispense(batchAmounts[4]);
	    } else {
	        valve5.close();
	    }
	    {
	        // The batches and colors present at each input are recorded after the valves are set,
	        // as the batches of the new mix. The onValveNewBatchIn handlers replace them if a
	        // different batch reaches an input while its portion is still being dispensed.
	        batch1 = valve1.in.batch();
	        color1 = valve1.in.color();
	        batch2 = valve2.in.batch();
	        color2 = valve2.in.color();
	        batch3 = valve3.in.batch();
	        color3 = valve3.in.color();
	        batch4 = valve4.in.batch();
	        color4 = valve4.in.color();
	        batch5 = valve5.in.batch();
	        color5 = valve5.in.color();
	    }
	}

    /**
	 * Returns the amount of fluid inside the tank in default units (cubic meters).
     *
     * @return the amount of fluid inside the tank
     */
	public double amount() {
		return tank.amount();
	}

	/**
	 * Returns <code>true</code> if the mix reactor is empty
	 *
	 * @return <code>true</code> if the mix reactor is empty
	 */
	public boolean isEmpty() {
		return tank.isEmpty();
	}

    /**
     * Returns a string representation of this mix.
     *
     * @return a string representation of this mix
     */
	@Override
	public String toString() {
		String res = getFullName() + " - " + "MixTank" + "\n";
		if (valve1.in.isConnected()) {
			res = res + "in1: Rate = " + formatFlowRateUnits(valve1.in.rate(), getFlowRateUnits()) + "\n";
			res = res + "  Amount passed = " + formatAmountUnits(valve1.in.amountPassed(), getAmountUnits2()) + "\n";
			res = res + "  Priority = " + valve1.getCount(valve1.in) + "\n";
		}
		if (valve2.in.isConnected()) {
			res = res + "in2: Rate = " + formatFlowRateUnits(valve2.in.rate(), getFlowRateUnits()) + "\n";
			res = res + "  Amount passed = " + formatAmountUnits(valve2.in.amountPassed(), getAmountUnits2()) + "\n";
			res = res + "  Priority = " + valve2.getCount(valve2.in) + "\n";
		}
		if (valve3.in.isConnected()) {
			res = res + "in3: Rate = " + formatFlowRateUnits(valve3.in.rate(), getFlowRateUnits()) + "\n";
			res = res + "  Amount passed = " + formatAmountUnits(valve3.in.amountPassed(), getAmountUnits2()) + "\n";
			res = res + "  Priority = " + valve3.getCount(valve3.in) + "\n";
		}
		if (valve4.in.isConnected()) {
			res = res + "in4: Rate = " + formatFlowRateUnits(valve4.in.rate(), getFlowRateUnits()) + "\n";
			res = res + "  Amount passed = " + formatAmountUnits(valve4.in.amountPassed(), getAmountUnits2()) + "\n";
			res = res + "  Priority = " + valve4.getCount(valve4.in) + "\n";
		}
		if (valve5.in.isConnected()) {
			res = res + "in5: Rate = " + formatFlowRateUnits(valve5.in.rate(), getFlowRateUnits()) + "\n";
			res = res + "  Amount passed = " + formatAmountUnits(valve5.in.amountPassed(), getAmountUnits2()) + "\n";
			res = res + "  Priority = " + valve5.getCount(valve5.in) + "\n";
		}
		res = res + "out: Rate = " + formatFlowRateUnits(valveOut.out.rate(), getFlowRateUnits()) + "\n";
		res = res + "  Amount passed = " + formatAmountUnits(valveOut.out.amountPassed(), getAmountUnits2()) + "\n";
		res = res + "  Priority = " + valveOut.getCount(valveOut.out) + "\n";
		if (limitRateOut) {
			res = res + "Maximum output rate = " + formatFlowRateUnits(maxRateOut, getUnitsForCodeOf_maxRateOut()) + "\n";
		}
		res = res + "Contains " + formatAmountUnits(amount(), getAmountUnits2()) + "\n";
		res = res + "Mix defined by: " + (mixByAmounts ? "amounts" : "fractions") + "\n";
		res = res + "  Total amount = " + formatAmountUnits(getCapacity(), getAmountUnits2()) + "\n";
		if (batchAmounts[0] > 0) {
			// The percentage is truncated by the cast. For example, 1 dispensed of a 2.5 target
			// gives 40%. Only positive targets are listed, so the division never uses a zero
			// target.
			res = res + "  1: " + formatAmountUnits(batchAmounts[0], getAmountUnits2()) + " " + valve1.out.batch() + " (" + (int) (100 * amountOf(1) / batchAmounts[0]) + "% completed)\n";
		}
		if (batchAmounts[1] > 0) {
			res = res + "  2: " + formatAmountUnits(batchAmounts[1], getAmountUnits2()) + " " + valve2.out.batch() + " (" + (int) (100 * amountOf(2) / batchAmounts[1]) + "% completed)\n";
		}
		if (batchAmounts[2] > 0) {
			res = res + "  3: " + formatAmountUnits(batchAmounts[2], getAmountUnits2()) + " " + valve3.out.batch() + " (" + (int) (100 * amountOf(3) / batchAmounts[2]) + "% completed)\n";
		}
		if (batchAmounts[3] > 0) {
			res = res + "  4: " + formatAmountUnits(batchAmounts[3], getAmountUnits2()) + " " + valve4.out.batch() + " (" + (int) (100 * amountOf(4) / batchAmounts[3]) + "% completed)\n";
		}
		if (batchAmounts[4] > 0) {
			res = res + "  5: " + formatAmountUnits(batchAmounts[4], getAmountUnits2()) + " " + valve5.out.batch() + " (" + (int) (100 * amountOf(5) / batchAmounts[4]) + "% completed)\n";
		}
		res = res + "Current state: ";
		// The states are tested in order: filling, then processing. Anything else is reported as
		// emptying.
		if (isFilling()) {
			res = res + "Filling\n";
		} else if (isProcessing()) {
			res = res + "Processing, remaining time = " + formatTimeInterval(finished.getRest()) + "\n";
		} else {
			res = res + "Emptying\n";
		}
		res = res + "Output batch is: ";
		// The switch on modeOutputBatch has no default. A null mode throws a NullPointerException
		// when the switch is entered.
		switch (modeOutputBatch) {
			case OUTPUT_BATCH_DEFAULT: {
				res = res + "Default";
				break;
			}
			case OUTPUT_BATCH_CUSTOM: {
				res = res + "Custom, currently = " + tank.out.batch();
				break;
			}
		}
		return res;
	}

    /**
     * Amount of fluid that has passed through the selected input.
     *
     * @param inputNumber number of input (1..5)
     * @return amount of fluid passed through the selected reactor inlet so far
     */
	public double amountPassedIn(int inputNumber) {
		// Inputs are numbered 1 to 5. The final return is there for the compiler, since the switch
		// has no default.
		tank.checkInRange("input in select()", inputNumber, 1, 5);
		switch (inputNumber) {
			case 1: {
				return valve1.amountPassed();
			}
			case 2: {
				return valve2.amountPassed();
			}
			case 3: {
				return valve3.amountPassed();
			}
			case 4: {
				return valve4.amountPassed();
			}
			case 5: {
				return valve5.amountPassed();
			}
		}
		return 0;
	}

    /**
     * Amount of fluid that has passed through the output of the reactor.
     *
     * @return the amount of fluid which has passed through the output of the reactor so far
     */
	public double amountPassedOut() {
		return valveOut.amountPassed();
	}

    /**
     * Returns the amount of fluid inside of the tank at the moment.
     *
     * @param units units for the returned value
     * @return the amount of fluid in the required units
     */
	public double amount(AmountUnits units) {
		return tank.amount(units);
	}

    /**
     * See {@link #amountPassedIn(int)}.
     *
     * @param inputNumber number of input (1..5)
     * @param units units for the returned value
     * @return amount of fluid passed through the selected reactor inlet so far in the required units
     */
	public double amountPassedIn(int inputNumber, AmountUnits units) {
		// The requested units must be of this block's amount type.
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountPassedIn(inputNumber), units);
	}

    /**
     * See {@link #amountPassedOut()}.
     *
     * @param units units for the returned value
     * @return the amount of fluid which has passed through the output of the reactor so far in the required units
     */
	public double amountPassedOut(AmountUnits units) {
		return valveOut.amountPassed(units);
	}

    /**
     * Current rate through one of the inputs.
     *
     * @param inputNumber number of input (1..5)
     * @return current rate through the selected reactor inlet
     */
	public double currentRateIn(int inputNumber) {
		// Inputs are numbered 1 to 5. Note that the unit overload takes the units first and the
		// input number second.
		tank.checkInRange("input in currentRateIn()", inputNumber, 1, 5);
		switch (inputNumber) {
			case 1: {
				return valve1.currentRate();
			}
			case 2: {
				return valve2.currentRate();
			}
			case 3: {
				return valve3.currentRate();
			}
			case 4: {
				return valve4.currentRate();
			}
			case 5: {
				return valve5.currentRate();
			}
		}
		return 0;
	}

    /**
     * See {@link #currentRateIn(int)}.
     *
     * @param units rate units for the result
     * @param inputNumber number of input (1..5)
     * @return current rate through the selected reactor inlet in the required rate units
     */
	public double currentRateIn(FlowRateUnits units, int inputNumber) {
		checkAmountType(units.getAmountUnits().getAmountType());
		return CUBIC_METER_PER_SECOND.convertTo(currentRateIn(inputNumber), units);
	}

    /**
     * Current rate through the output of the reactor.
     *
     * @return current rate through the output of the reactor
     */
	public double currentRateOut() {
		return valveOut.currentRate();
	}

    /**
     * See {@link #currentRateOut()}.
     *
     * @param units rate units for the result
     * @return current rate through the output of the reactor in the required rate units
     */
	public double currentRateOut(FlowRateUnits units) {
		return valveOut.currentRate(units);
	}

	public double amountOf(int componentNumber) {
		tank.checkInRange("input in amountOf()", componentNumber, 1, 5);
		switch (componentNumber) {
			case 1: {
				// A closed valve reports its full target amount. This covers both an input whose
				// portion is finished and an input with a zero target, which gives 0. An open
				// valve reports what it has dispensed so far.
				return valve1.isClosed() ? batchAmounts[0] : valve1.amountDispensedSoFar();
			}
			case 2: {
				return valve2.isClosed() ? batchAmounts[1] : valve2.amountDispensedSoFar();
			}
			case 3: {
				return valve3.isClosed() ? batchAmounts[2] : valve3.amountDispensedSoFar();
			}
			case 4: {
				return valve4.isClosed() ? batchAmounts[3] : valve4.amountDispensedSoFar();
			}
			case 5: {
				return valve5.isClosed() ? batchAmounts[4] : valve5.amountDispensedSoFar();
			}
		}
		return 0;
	}

    /**
     * See {@link #amountOf(int)}.
     *
     * @param componentNumber number of input from which amount is retrieved (1..5)
     * @param units amount units for the resulting amount value
     * @return the amount of the selected component in the mix in the required amount units
     */
	public double amountOf(int componentNumber, AmountUnits units) {
		checkAmountType(units.getAmountType());
		return CUBIC_METER.convertTo(amountOf(componentNumber), units);
	}

	/**
	 * Returns the total target amount of the current mix.
	 *
	 * @return the sum of the target amounts of all components
	 */
	@MireMexInternalAPI
	public double getCapacity() {
		// This is the sum of the current targets, not the capacity() parameter. In amounts mode it
		// equals amount1 + ... + amount5.
		return batchAmounts[0] + batchAmounts[1] + batchAmounts[2] + batchAmounts[3] + batchAmounts[4];
	}

	/**
	 * Returns the remaining processing time for the mix inside the tank, in seconds.
	 *
	 * @return the remaining processing time
	 */
	public double remainingTime() {
		return remainingTime(SECOND);
	}

	/**
	 * Returns the number of batches inside the tank: 5 before the tank has started
	 * emptying, 1 once it has started emptying.
	 *
	 * @return the number of batches inside the tank
	 */
	public int numberOfBatches() {
		// There are five component batches until the output valve opens, and one mixed batch after
		// that.
		return isEmptying() ? 1 : 5;
	}

	/**
	 * Gets batch object for a selected part of the mix. When tank has started emptying, there is exactly one such batch.
	 *
	 * @param batchIndex From 0 to {@link #numberOfBatches()} - 1 included
	 */
	public Object getBatch(int batchIndex) {
		checkBatchIndex(batchIndex);
		if (isEmptying()) {
			return tank.getBatch(batchIndex);
		} else {
			// The batch order is the reverse of the input order. Index 0 is input 5 and index 4 is
			// input 1. completeFilling and getBatchColor rely on this when they pass getBatch(4)
			// down to getBatch(0).
			switch (batchIndex) {
				case 0: {
					return valve5.in.batch;
				}
				case 1: {
					return valve4.in.batch;
				}
				case 2: {
					return valve3.in.batch;
				}
				case 3: {
					return valve2.in.batch;
				}
				case 4: {
					return valve1.in.batch;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the amount of a batch in default units.
	 *
	 * @param batchIndex From 0 to {@link #numberOfBatches()} - 1 included
	 */
	@MireMexInternalAPI
	public double getBatchSize(int batchIndex) {
		checkBatchIndex(batchIndex);
		if (isEmptying()) {
			return tank.getBatchSize(batchIndex);
		} else {
			// Batches in order they are retrieved correspond to inbound conveyors with reverse order
			return amountOf(5 - batchIndex);
		}
	}

	/**
	 * Gets the amount of a batch in specific units.
	 *
	 * @param batchIndex From 0 to {@link #numberOfBatches()} - 1 included
	 * @param units units for retrieved amount
	 */
	public double getBatchSize(int batchIndex, AmountUnits units) {
		return CUBIC_METER.convertTo(getBatchSize(batchIndex), units);
	}

	/**
	 * Returns the color of a batch inside the tank. While processing, the color moves towards the
	 * output batch color; to define that color, use {@link #outputBatchColor(Object)} method.
	 *
	 * @param batchIndex From 0 to {@link #numberOfBatches()} - 1 included
	 * @return the color of the batch
	 */
	public Color getBatchColor(int batchIndex) {
		checkBatchIndex(batchIndex);
		if (isEmptying()) {
			return tank.getBatchColor(batchIndex);
		} else {
			Color result = null;
			switch (batchIndex) {
				case 0: {
					result = valve5.in.color;
					break;
				}
				case 1: {
					result = valve4.in.color;
					break;
				}
				case 2: {
					result = valve3.in.color;
					break;
				}
				case 3: {
					result = valve2.in.color;
					break;
				}
				case 4: {
					result = valve1.in.color;
					break;
				}
			}
			// While processing, each component color blends toward the output batch color in step
			// with processing progress. During filling and emptying, the recorded color is
			// returned unchanged.
			if (result != null && isProcessing()) {
				Color colorTo;
				if (modeOutputBatch == OUTPUT_BATCH_DEFAULT) {
					colorTo = FluidColors.defaultBatchColor;
				} else {
					// In custom output batch mode, the output batch is computed here from the
					// current input batches, and it must not be null. With customOutputBatchColor
					// set, the color it yields must not be null either.
					Object batch = outputBatch(getBatch(4), getBatch(3), getBatch(2), getBatch(1), getBatch(0));
					tank.checkNotNull("outputBatch()", batch);
					if (customOutputBatchColor) {
						colorTo = outputBatchColor(batch);
						tank.checkNotNull("outputBatchColor()", colorTo);
					} else {
						colorTo = FluidColors.batchColor(batch);
					}
				}
				// The progress is truncated to two decimals, so 0.4567 becomes 0.45 and the
				// blended color changes in steps of 1%.
				double x = (int) (getProcessingProgress() * 100) / 100.0;
				return UtilitiesColor.lerpColor(x, result, colorTo);
			}
			return result;
		}
	}

	/**
	 * Gets fill start offset of a batch inside the tank.
	 * @param batchIndex From 0 to {@link #numberOfBatches()} - 1 included
	 */
	public double getBatchOffset(int batchIndex) {
		checkBatchIndex(batchIndex);
		if (isEmptying()) {
			return tank.getBatchOffset(batchIndex);
		} else {
			// arranged such that batchIndex == 4 has 0 offset
			if (batchIndex == 4) {
				return 0.0;
			} else {
				double res = amountOf(1);
				for (int i = 3; i > batchIndex; i--) {
					res += amountOf(5 - i);
				}
				return res;
			}
		}
	}

	/**
	 * Returns <code>true</code> if the block is currently in the process of its operation.
	 *
	 * @return <code>true</code> if the block is processing
	 */
	public boolean isProcessing() {
		return finished.isActive();
	}

	/**
	 * Returns <code>true</code> if the tank has started emptying.
	 *
	 * @return <code>true</code> if the tank has started emptying
	 */
	public boolean isEmptying() {
		// The block counts as emptying exactly while the output valve is open. The valve opens
		// when finished fires and closes when the tank reports empty.
		return !valveOut.isClosed();
	}

	/**
	 * Returns <code>true</code> if the mix has started, but not finished filling, <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if the mix has started, but not finished filling.
	 */
	public boolean isFilling() {
		// The block is filling while any of the five input valves is open.
		return !(valve1.isClosed() && valve2.isClosed() && valve3.isClosed() && valve4.isClosed() && valve5.isClosed());
	}

	@MireMexInternalAPI
	public double getProcessingProgress() {
		// While processing, progress is the elapsed share of processingTime. For example, 15 s
		// left of 60 s gives 0.75. Filling gives 0. Any other state, such as emptying, gives 1.
		if (finished.isActive()) {
			return 1.0 - finished.getRest(SECOND) / processingTime;
		} else if (isFilling()) {
			return 0.0;
		}
		return 1.0;
	}

	/**
	 * Returns the remaining processing time for the resources inside the tank.
	 *
	 * @return the remaining processing time in the required units
	 */
	public double remainingTime(TimeUnits units) {
		// Returns 0 while the block is not processing.
		return finished.isActive() ? finished.getRest(units) : 0.0;
	}

	/**
	 * Invokes computation of output batch.
	 */
	public void updateOutputBatch() {
		// merge4 is the last merge before the tank, so its output batch is the batch entering the
		// tank.
		merge4.updateOutputBatch();
	}

    /**
     * Resets statistical collectors.
     */
	@Override
	public void resetStats() {
		// Statistics are kept by the embedded valves, merges and tank, so resetting them resets
		// the whole block.
		valve1.resetStats();
		valve2.resetStats();
		valve3.resetStats();
		valve4.resetStats();
		valve5.resetStats();
		merge1.resetStats();
		merge2.resetStats();
		merge3.resetStats();
		merge4.resetStats();
		tank.resetStats();
		valveOut.resetStats();
	}

	private void checkBatchIndex(int index) {
		// While emptying, only index 0 is valid, because the tank then holds one output batch.
		// Otherwise indexes 0 to 4 are valid. The && binds before the ||.
		if (isEmptying() && index != 0 || index < 0 || 4 < index) {
			error(Messages.formatString(Messages.BATCH_INDEX_RANGE, index));
		}
	}

	/**
	 * This method is used to recompute the amounts taken from each input and start filling.
	 * If the mix is defined by fixed amounts (mixByAmounts is true),
	 * it uses the values from parameters <code>amount1, amount2, amount3, etc</code>.
	 * If the mix is defined by fixed fractions for every component (mixByAmounts is false),
	 * model takes the current parameter of mix <code>capacity</code> and
	 * <code>fraction1, fraction2, fraction3, etc </code> parameters and compute amounts for each input.
	 */
	public void updateAmounts() {
		// Amounts can be recomputed only while the tank is empty. Otherwise an error is raised and
		// the targets stay as they are.
		if (!isEmpty()) {
			error(Messages.getStringValue(Messages.AMOUNT_UPDATE_NOT_EMPTY));
			return;
		}
		dispenseMix();
	}

	private Object computeOutputBatch() {
		// The default batch is used if any input with a positive target has no recorded batch. An
		// input with a zero target may have a null batch without effect. Each && pair binds before
		// the ||, so every pair tests one input.
		if (batchAmounts[0] > 0 && batch1 == null || batchAmounts[1] > 0 && batch2 == null || batchAmounts[2] > 0 && batch3 == null || batchAmounts[3] > 0 && batch4 == null || batchAmounts[4] > 0 && batch5 == null) {
			return BatchTypes.DEFAULT_BATCH;
		} else {
			// outputBatch receives the recorded batches in input order 1 to 5. Its default returns
			// null.
			return outputBatch(batch1, batch2, batch3, batch4, batch5);
		}
	}

	private double currentTimeOf() {
		return time();
	}

	// ------ Presentation ------

	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[]{0.0, 0.0, 30.0, 30.0, 20.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0.0, 50.0, 50.0, 10.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0.0, 10.0, 10.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0.0, 10.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0.0, 0.0, 0.0};
	}

	@MireMexInternalCodegenAPI
	private void addShapesToLevel1() {
		level1.addAll(new LevelElement[]{commentLine, commentText, commentLine1, commentText1});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int shapeId, int index, double clickX, double clickY) {
		// The shape ids are those of _iconClickSensor (6), _iconInfo (14) and _iconInfoButton
		// (21). The click sensor consumes the click. Clicking the info group hides the counters.
		// The info button toggles them. Other ids go to super.
		switch (shapeId) {
			case 6: {
				ShapePolyLine self = this.iconClickSensor;
				return true;
			}
			case 14: {
				ShapeGroup self = this.iconInfo;
				setCountersVisible(false);
				break;
			}
			case 21: {
				ShapePolyLine self = this.iconInfoButton;
				if (!isCountersVisible()) {
					setCountersVisible(true);
					break;
				}
				setCountersVisible(false);
				break;
			}
			default:
				return super.onShapeClick(shapeId, index, clickX, clickY);
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoAmount(ShapeText shape) {
		shape.setY(-12.0);
		shape.setText(amount());
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoOut(ShapeText shape) {
		shape.setX(31.0);
		shape.setY(50.0);
		shape.setText(tank.out.rate());
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn1(ShapeText shape) {
		boolean connected = valve1.in.isConnected();
		shape.setVisible(connected);
		if (connected) {
			shape.setX(-1.0);
			shape.setY(0.0);
			shape.setText(valve1.in.rate());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn2(ShapeText shape) {
		boolean connected = valve2.in.isConnected();
		shape.setVisible(connected);
		if (connected) {
			shape.setX(-1.0);
			shape.setY(10.0);
			shape.setText(valve2.in.rate());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn3(ShapeText shape) {
		boolean connected = valve3.in.isConnected();
		shape.setVisible(connected);
		if (connected) {
			shape.setX(-1.0);
			shape.setY(20.0);
			shape.setText(valve3.in.rate());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn4(ShapeText shape) {
		boolean connected = valve4.in.isConnected();
		shape.setVisible(connected);
		if (connected) {
			shape.setX(-1.0);
			shape.setY(30.0);
			shape.setText(valve4.in.rate());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoIn5(ShapeText shape) {
		boolean connected = valve5.in.isConnected();
		shape.setVisible(connected);
		if (connected) {
			shape.setX(-1.0);
			shape.setY(40.0);
			shape.setText(valve5.in.rate());
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfo(ShapeGroup shape) {
		shape.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackground(ShapeRectangle shape) {
		shape.setFillColor(FluidColors.iconBackgroundColor(tank.amountPassedIn() > 0.0));
	}

	@MireMexInternalCodegenAPI
	private void updateIconComponent1(ShapeRectangle shape) {
		// The bar width is 30 times a fraction. Before the output valve opens, each bar shows how
		// much of its own target has been dispensed: 1 of a target of 4 gives 7.5. Once it opens,
		// all bars shrink together by amount() / getCapacity(). A zero target gives width 0 and no
		// division.
		shape.setWidth(batchAmounts[0] > 0.0 ? 30.0 * (valveOut.isClosed() ? amountOf(1) / batchAmounts[0] : amount() / getCapacity())
				: 0.0);
		// With showBatchesInFlowchart off, every component bar uses the default batch color
		// instead of the color recorded for its input.
		shape.setFillColor(showBatchesInFlowchart ? color1 : FluidColors.defaultBatchColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconComponent2(ShapeRectangle shape) {
		shape.setWidth(batchAmounts[1] > 0.0 ? 30.0 * (valveOut.isClosed() ? amountOf(2) / batchAmounts[1] : amount() / getCapacity())
				: 0.0);
		shape.setFillColor(showBatchesInFlowchart ? color2 : FluidColors.defaultBatchColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconComponent3(ShapeRectangle shape) {
		shape.setWidth(batchAmounts[2] > 0.0 ? 30.0 * (valveOut.isClosed() ? amountOf(3) / batchAmounts[2] : amount() / getCapacity())
				: 0.0);
		shape.setFillColor(showBatchesInFlowchart ? color3 : FluidColors.defaultBatchColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconComponent4(ShapeRectangle shape) {
		shape.setWidth(batchAmounts[3] > 0.0 ? 30.0 * (valveOut.isClosed() ? amountOf(4) / batchAmounts[3] : amount() / getCapacity())
				: 0.0);
		shape.setFillColor(showBatchesInFlowchart ? color4 : FluidColors.defaultBatchColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconComponent5(ShapeRectangle shape) {
		shape.setWidth(batchAmounts[4] > 0.0 ? 30.0 * (valveOut.isClosed() ? amountOf(5) / batchAmounts[4] : amount() / getCapacity())
				: 0.0);
		shape.setFillColor(showBatchesInFlowchart ? color5 : FluidColors.defaultBatchColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButton(ShapePolyLine shape) {
		shape.setFillColor(FluidColors.infoButtonColor);
	}

	@MireMexInternalCodegenAPI
	private void updateOvalActivityOut(ShapeOval shape, int index) {
		boolean visible = tank.out.rate() > 0.0;
		shape.setVisible(visible);
		if (visible) {
			// Four dots, 5 units apart, wrap around a 20-unit track that starts at x 5 and move
			// with the animation offset. They are shown only while the tank outputs fluid.
			shape.setX(5.0 + (FluidColors.animationOffset(this, 20.0) + index * 5) % 20.0);
			shape.setFillColor(FluidColors.activityColor);
		}
	}

	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityOut_createShapeWithStaticProperties_xjal(int index) {
		return new ShapeOval(SHAPE_DRAW_2D, true, 5.0, 48.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0,
				LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private int ovalActivityOutCount() {
		return 4;
	}

	@MireMexInternalCodegenAPI
	private void updateOvalActivityIn(ShapeOval shape, int index) {
		boolean visible = tank.in.rate() > 0.0;
		shape.setVisible(visible);
		if (visible) {
			// Eight dots, 5 units apart, wrap around a 40-unit track that starts at y 3. They are
			// shown only while fluid enters the tank.
			shape.setY(3.0 + (FluidColors.animationOffset(this, 40.0) + index * 5) % 40.0);
			shape.setFillColor(FluidColors.activityColor);
		}
	}

	@MireMexInternalCodegenAPI
	protected ShapeOval _ovalActivityIn_createShapeWithStaticProperties_xjal(int index) {
		return new ShapeOval(SHAPE_DRAW_2D, true, 2.0, 3.0, 0.0, 0.0, null, null, 1.0, 1.0, 10.0, 1.0, LINE_STYLE_SOLID);
	}

	@MireMexInternalCodegenAPI
	private int ovalActivityInCount() {
		return 8;
	}

	@MireMexInternalCodegenAPI
	private void updateArcDelay(ShapeArc shape) {
		boolean active = finished.isActive();
		shape.setVisible(active);
		if (active) {
			shape.setLineColor(FluidColors.activityColor);
			// The arc sweeps 2π times the processing progress. For example, 20 s left of 60 s
			// gives 2π × 2/3, about 4.19 radians.
			shape.setAngle(6.283185307179586 * (1.0 - finished.getRest(SECOND) / processingTime));
		}
	}

	@MireMexInternalCodegenAPI
	private void updateOvalDelay(ShapeOval shape) {
		shape.setLineColor(FluidColors.activityColor);
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn1Error(ShapeOval shape) {
		boolean error = valve1.in.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorOutError(ShapeOval shape) {
		boolean error = valveOut.out.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateDecoratorOut(ShapeOval shape) {
		// shown while the open tank releases less than its maximum output rate
		boolean visible = tank.amount() > 0.0 && !valveOut.isClosed() && (limitRateOut ? maxRateOut : 1E10) > tank.out.rate();
		shape.setVisible(visible);
		if (visible) {
			shape.setFillColor(FluidColors.blockedOutputColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn2Error(ShapeOval shape) {
		boolean error = valve2.in.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn3Error(ShapeOval shape) {
		boolean error = valve3.in.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn4Error(ShapeOval shape) {
		boolean error = valve4.in.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@MireMexInternalCodegenAPI
	private void updateIndicatorIn5Error(ShapeOval shape) {
		boolean error = valve5.in.isError();
		shape.setVisible(error);
		if (error) {
			shape.setFillColor(FluidColors.errorColor);
		}
	}

	@Override
	public Level[] getLevels() {
		return allLevels;
	}

	@MireMexInternalCodegenAPI
	private void createShapes() {
		commentLine = new ShapeLine(SHAPE_DRAW_2D, false, 540.0, 750.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0, 1.0,
				10.0, LINE_STYLE_SOLID);
		commentText = new ShapeText(SHAPE_DRAW_2D, false, 540.0, 735.0, 0.0, 0.0, ColorConstants.black, "Batches",
				_commentText_Font, ALIGNMENT_LEFT);
		commentLine1 = new ShapeLine(SHAPE_DRAW_2D, false, 540.0, 1150.0, 0.0, ColorConstants.black, 620.0, 0.0, 0.0,
				1.0, 10.0, LINE_STYLE_SOLID);
		commentText1 = new ShapeText(SHAPE_DRAW_2D, false, 540.0, 1135.0, 0.0, 0.0, ColorConstants.black, "Animation",
				_commentText1_Font, ALIGNMENT_LEFT);
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, null, null, 5,
				_iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(),
				true, 10.0, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return MixTank.this.onShapeClick(6, 0, clickX, clickY);
			}
		};
		iconInfoAmount = new ShapeText(SHAPE_DRAW_2D, true, 15.0, -1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoAmount_Font, ALIGNMENT_CENTER) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoAmount(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 22.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoOut_Font, ALIGNMENT_LEFT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoOut(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn1 = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoIn1_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoIn1(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn2 = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoIn2_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoIn2(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn3 = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoIn3_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoIn3(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn4 = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoIn4_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoIn4(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoIn5 = new ShapeText(SHAPE_DRAW_2D, true, 8.0, 1.0, 0.0, 0.0, ColorConstants.blue, "0",
				_iconInfoIn5_Font, ALIGNMENT_RIGHT) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoIn5(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, null, _iconBackground_Fill_Color,
				30.0, 50.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconBackground(this);
				super.updateDynamicProperties();
			}
		};
		iconComponent1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0, null, _iconComponent1_Fill_Color,
				30.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconComponent1(this);
				super.updateDynamicProperties();
			}
		};
		iconComponent2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 60.0, 0.0, 0.0, null, _iconComponent2_Fill_Color,
				30.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconComponent2(this);
				super.updateDynamicProperties();
			}
		};
		iconComponent3 = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 70.0, 0.0, 0.0, null, _iconComponent3_Fill_Color,
				30.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconComponent3(this);
				super.updateDynamicProperties();
			}
		};
		iconComponent4 = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 80.0, 0.0, 0.0, null, _iconComponent4_Fill_Color,
				30.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconComponent4(this);
				super.updateDynamicProperties();
			}
		};
		iconComponent5 = new ShapeRectangle(SHAPE_DRAW_2D, true, 70.0, 90.0, 0.0, 0.0, null, _iconComponent5_Fill_Color,
				30.0, 10.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconComponent5(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 90.0, 50.0, 0.0, null, null, 3,
				_iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true,
				10.0, 1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoButton(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return MixTank.this.onShapeClick(21, 0, clickX, clickY);
			}
		};
		ovalActivityOut = new ReplicatedShape<ShapeOval>() {
			public Class<ShapeOval> getShapeClass() {
				return ShapeOval.class;
			}

			public int getReplication() {
				return ovalActivityOutCount();
			}

			public ShapeOval createShapeWithStaticProperties_xjal(int index) {
				return _ovalActivityOut_createShapeWithStaticProperties_xjal(index);
			}

			public void setShapeDynamicProperties_xjal(ShapeOval shape, int index) {
				updateOvalActivityOut(shape, index);
			}
		};
		ovalActivityIn = new ReplicatedShape<ShapeOval>() {
			public Class<ShapeOval> getShapeClass() {
				return ShapeOval.class;
			}

			public int getReplication() {
				return ovalActivityInCount();
			}

			public ShapeOval createShapeWithStaticProperties_xjal(int index) {
				return _ovalActivityIn_createShapeWithStaticProperties_xjal(index);
			}

			public void setShapeDynamicProperties_xjal(ShapeOval shape, int index) {
				updateOvalActivityIn(shape, index);
			}
		};
		arcDelay = new ShapeArc(SHAPE_DRAW_2D, true, 15.0, 25.0, 0.0, 0.0, null, null, 7.0, 7.0, 10.0, 0.0,
				-1.5707963267948966, 4.71238898038469, 3.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateArcDelay(this);
				super.updateDynamicProperties();
			}
		};
		ovalDelay = new ShapeOval(SHAPE_DRAW_2D, true, 15.0, 25.0, 0.0, 0.0, ColorConstants.white, null, 8.0, 8.0, 10.0,
				1.0, LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateOvalDelay(this);
				super.updateDynamicProperties();
			}
		};
		iconPlus1 = new ShapeLine(SHAPE_DRAW_2D, true, 11.0, 25.0, 0.0, ColorConstants.white, 8.0, 0.0, 0.0, 1.0, 10.0,
				LINE_STYLE_SOLID);
		iconPlus2 = new ShapeLine(SHAPE_DRAW_2D, true, 15.0, 21.0, 0.0, ColorConstants.white, 0.0, 8.0, 0.0, 1.0, 10.0,
				LINE_STYLE_SOLID);
		indicatorIn1Error = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorIn1Error(this);
				super.updateDynamicProperties();
			}
		};
		indicatorOutError = new ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 6.0, 6.0, 0.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorOutError(this);
				super.updateDynamicProperties();
			}
		};
		decoratorOut = new ShapeOval(SHAPE_DRAW_2D, true, 30.0, 50.0, 0.0, 0.0, null, null, 4.0, 4.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateDecoratorOut(this);
				super.updateDynamicProperties();
			}
		};
		indicatorIn2Error = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 10.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorIn2Error(this);
				super.updateDynamicProperties();
			}
		};
		indicatorIn3Error = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 20.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorIn3Error(this);
				super.updateDynamicProperties();
			}
		};
		indicatorIn4Error = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 30.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorIn4Error(this);
				super.updateDynamicProperties();
			}
		};
		indicatorIn5Error = new ShapeOval(SHAPE_DRAW_2D, true, 0.0, 40.0, 0.0, 0.0, null, null, 6.0, 6.0, 10.0, 0.0,
				LINE_STYLE_SOLID) {
			@Override
			public void updateDynamicProperties() {
				updateIndicatorIn5Error(this);
				super.updateDynamicProperties();
			}
		};
	}

	@MireMexInternalCodegenAPI
	private void createShapeGroups() {
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0,
				new Object[]{iconInfoAmount, iconInfoOut, iconInfoIn1, iconInfoIn2, iconInfoIn3, iconInfoIn4,
				iconInfoIn5}) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfo(this);
				super.updateDynamicProperties();
			}

			@MireMexInternalCodegenAPI
			public boolean onClick(double clickX, double clickY) {
				return MixTank.this.onShapeClick(14, 0, clickX, clickY);
			}
		};
		iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0,
				new Object[]{ovalActivityOut, ovalActivityIn, arcDelay, ovalDelay, iconPlus1, iconPlus2});
		iconIndicators = new ShapeGroup(this, SHAPE_DRAW_2D, true, 70.0, 50.0, 0.0, 0.0,
				new Object[]{indicatorIn1Error, indicatorOutError, decoratorOut, indicatorIn2Error, indicatorIn3Error,
				indicatorIn4Error, indicatorIn5Error});
	}

	@MireMexInternalCodegenAPI
	private void completeCreate() {
	}

	private void createLevels() {
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		// The level list is the inherited levels followed by level1, and getLevels() returns it.
		// The shapes are created after the level exists.
		allLevels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
		createShapes();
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

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in1) return "in1";
		if (port == in2) return "in2";
		if (port == in3) return "in3";
		if (port == out) return "out";
		if (port == in4) return "in4";
		if (port == in5) return "in5";
		return super.getNameOf(port);
	}

	// ------ Lifecycle ------

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		updateOwnerLinks();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateEmbeddedObjects();
	}

	@MireMexInternalCodegenAPI
	private void instantiateEmbeddedObjects() {
		merge1 = instantiate_merge1_xjal();
		merge2 = instantiate_merge2_xjal();
		tank = instantiate_tank_xjal();
		valve1 = instantiate_valve1_xjal();
		valve2 = instantiate_valve2_xjal();
		valve3 = instantiate_valve3_xjal();
		valveOut = instantiate_valveOut_xjal();
		merge3 = instantiate_merge3_xjal();
		merge4 = instantiate_merge4_xjal();
		valve4 = instantiate_valve4_xjal();
		valve5 = instantiate_valve5_xjal();
		createLevels();
		updateOwnerLinks();
	}

	@MireMexInternalCodegenAPI
	private void updateOwnerLinks() {
	}

	@MireMexInternalCodegenAPI
	private void prepareCreate() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		prepareCreate();
		initPlainVariables();
		Map<?, ?> usdCollections = (Map<?, ?>) getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		createShapeGroups();
		addShapesToLevel1();
		level1.initialize();
		presentation.initialize_xjal(false, false, new Object[]{level1});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		ovalActivityIn.createShapes();
		ovalActivityOut.createShapes();
		prepareCreate();
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.fluid.MixTank.icon",
				"modelElementDescriptors"), true, true,
				new Object[]{iconClickSensor, iconInfo, iconBackground, iconComponent1, iconComponent2, iconComponent3,
				iconComponent4, iconComponent5, iconInfoButton, iconMnemonic, iconIndicators});
		icon.setIconOffsets(70.0, 40.0);
		initMerge1(merge1, null);
		loadMerge1(merge1, null);
		merge1.createAsEmbedded();
		initMerge2(merge2, null);
		loadMerge2(merge2, null);
		merge2.createAsEmbedded();
		initTank(tank, null);
		loadTank(tank, null);
		tank.createAsEmbedded();
		initValve1(valve1, null);
		loadValve1(valve1, null);
		valve1.createAsEmbedded();
		initValve2(valve2, null);
		loadValve2(valve2, null);
		valve2.createAsEmbedded();
		initValve3(valve3, null);
		loadValve3(valve3, null);
		valve3.createAsEmbedded();
		initValveOut(valveOut, null);
		loadValveOut(valveOut, null);
		valveOut.createAsEmbedded();
		initMerge3(merge3, null);
		loadMerge3(merge3, null);
		merge3.createAsEmbedded();
		initMerge4(merge4, null);
		loadMerge4(merge4, null);
		merge4.createAsEmbedded();
		initValve4(valve4, null);
		loadValve4(valve4, null);
		valve4.createAsEmbedded();
		initValve5(valve5, null);
		loadValve5(valve5, null);
		valve5.createAsEmbedded();
		// Input 1 and input 2 meet in merge1, input 3 joins in merge2, input 4 in merge3 and input
		// 5 in merge4, which feeds the tank. The tank drains through valveOut to port out.
		merge2.in1.connect(merge1.out);
		valve1.out.connect(merge1.in1);
		valve2.out.connect(merge1.in2);
		valve3.out.connect(merge2.in2);
		valveOut.in.connect(tank.out);
		// The outer ports map straight onto the valves' ports. A connection to in1 to in5 or to
		// out is therefore a connection to the matching valve.
		in1.map(valve1.in);
		in2.map(valve2.in);
		in3.map(valve3.in);
		out.map(valveOut.out);
		merge2.out.connect(merge3.in1);
		merge3.out.connect(merge4.in1);
		merge4.out.connect(tank.in);
		in4.map(valve4.in);
		valve4.out.connect(merge3.in2);
		in5.map(valve5.in);
		valve5.out.connect(merge4.in2);
		setupInitialConditions_xjal(MixTank.class);
		completeCreate();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		finished.start();
		eventOnRateChange.start();
		merge1.startAsEmbedded();
		merge2.startAsEmbedded();
		tank.startAsEmbedded();
		valve1.startAsEmbedded();
		valve2.startAsEmbedded();
		valve3.startAsEmbedded();
		valveOut.startAsEmbedded();
		merge3.startAsEmbedded();
		merge4.startAsEmbedded();
		valve4.startAsEmbedded();
		valve5.startAsEmbedded();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		if (storageTank != null) {
			storageTank.setDataSource(this);
		}
		// The first mix is dispensed at startup, after the storage tank is registered. The
		// parameters must pass the checks in dispenseMix by this point, or the checks raise an
		// error.
		dispenseMix();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// All targets are zero until the first dispenseMix. Until then, getCapacity() returns 0,
		// toString lists no components and the icon bars have zero width.
		batchAmounts = new double[5];
		batch1 = null;
		batch2 = null;
		batch3 = null;
		batch4 = null;
		batch5 = null;
		color1 = null;
		color2 = null;
		color3 = null;
		color4 = null;
		color5 = null;
	}

	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list = super.getEmbeddedObjects();
		// super may return null, in which case a new list is created before the embedded blocks
		// are added.
		if (list == null) {
			list = new LinkedList<>();
		}
		list.add(merge1);
		list.add(merge2);
		list.add(tank);
		list.add(valve1);
		list.add(valve2);
		list.add(valve3);
		list.add(valveOut);
		list.add(merge3);
		list.add(merge4);
		list.add(valve4);
		list.add(valve5);
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public AgentList<? extends MixTank> getPopulation() {
		return (AgentList<? extends MixTank>) super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<? extends MixTank> agentsInRange(double distance) {
		return (List<? extends MixTank>) super.agentsInRange(distance);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator originator) {
		// The rate change event fires after every valve rate change, and its occurrences are not
		// logged to the database.
		if (originator == eventOnRateChange) {
			return false;
		}
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		finished.onDestroy();
		eventOnRateChange.onDestroy();
		in1.onDestroy();
		in2.onDestroy();
		in3.onDestroy();
		out.onDestroy();
		in4.onDestroy();
		in5.onDestroy();
		merge1.onDestroy();
		merge2.onDestroy();
		tank.onDestroy();
		valve1.onDestroy();
		valve2.onDestroy();
		valve3.onDestroy();
		valveOut.onDestroy();
		merge3.onDestroy();
		merge4.onDestroy();
		valve4.onDestroy();
		valve5.onDestroy();
		// On destroy, the block logs its units, the minimum, maximum and average amount in the
		// tank, the rates of each connected input and the rates of the output.
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
				() -> LogEntryFactory.fluidUnitsLogEntry(this, getUnitsForCodeOf_capacity().getName(),
						limitRateOut ? getUnitsForCodeOf_maxRateOut().getName() : null));
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
				() -> LogEntryFactory.fluidStoragesLogEntry(this, tank.amountMin(), tank.amountMax(),
						tank.amountAverage()));
		Valve[] valves = {valve1, valve2, valve3, valve4, valve5};
		for (int index = 0; index < valves.length; index++) {
			Valve valve = valves[index];
			// The port name comes from the loop index, so index 0 is logged as "in1". portName and
			// valve are new locals in each iteration, so each lambda captures its own input.
			String portName = "in" + (index + 1);
			if (valve.in.isConnected()) {
				UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
						() -> LogEntryFactory.fluidRatesLogEntry(this, portName, valve.in.amountPassed(), valve.in.minRate(),
								valve.in.maxRate(), valve.in.averageRate()));
			}
		}
		UtilitiesDatabase.logIfNeeded(this, LoggingType.LOGGING_FLUID_STATISTICS,
				() -> LogEntryFactory.fluidRatesLogEntry(this, "out", tank.out.amountPassed(), tank.out.minRate(),
						tank.out.maxRate(), tank.out.averageRate()));
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		super.doFinish();
		merge1.doFinish();
		merge2.doFinish();
		tank.doFinish();
		valve1.doFinish();
		valve2.doFinish();
		valve3.doFinish();
		valveOut.doFinish();
		merge3.doFinish();
		merge4.doFinish();
		valve4.doFinish();
		valve5.doFinish();
	}
    
}
