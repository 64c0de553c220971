/*
 * Routes each entity that arrives on the input port to one of five push output ports, either by
 * testing four conditions in turn (the fifth port, outD, is the fallback) or by a weighted random
 * draw over five weights, depending on useConditions. The event condition inMonitor watches the
 * input; when an entity is ready, executeActionOf runs onEnter, picks a branch, stores it in
 * lastOutput, runs that branch's exit hook, pushes the entity out and restarts the monitor.
 * lastOutput is the one piece of routing state kept between arrivals, and the icon reads it to
 * show the route last taken. The constructors build the label shapes and ports, doCreate builds
 * the icon group, doStart starts the monitor, onStartup registers the ports, and onDestroy tears
 * all of it down in reverse. The remaining overrides map numeric shape ids to geometry, colours
 * and text and expose useConditions by name.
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
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Directs arriving entities through one of five outputs, based on user-specified logic.
 * 
 */
public class SelectOutput5<T extends Entity>  extends Agent {

	
	/**
	 * Chooses the routing mode: true means the first true of condition0 to condition3 decides,
	 * false means the five probability weights decide. executeActionOf also reads it on the
	 * fallback branch to choose between onExitDefault and onExit4.
	 */
	public boolean useConditions;

	/**
	 * Default value generator for the useConditions parameter 
	 * 
	 */
	@MireMexInternalCodegenAPI
	public boolean _useConditions_DefaultValue_xjal() { 
		SelectOutput5 self=this;
		// Used by setParametersToDefaultValues, so a block with default parameters routes by
		// probability weights.
		return(false);
	}
	
	/**
	 * Index 0 to 4 of the port chosen for the latest entity, set to -1 by
	 * setupPlainVariables_SelectOutput5_xjal before any arrival. It is kept after the entity
	 * leaves because the icon's route line and polylines read it when they are redrawn.
	 */
	private int lastOutput;
	
	public void set_useConditions(boolean useConditions) { 
		// Returns early when the value is unchanged, so setting the same value fires neither the
		// change hook nor onChange.
		if(useConditions==this.useConditions)
				return;
		boolean _oldValue_xjal=this.useConditions;
		// The per-parameter hook gets the old value first; onChange then also notifies inMonitor
		// so it re-tests its condition.
		this.useConditions=useConditions;onChange_useConditions_xjal(_oldValue_xjal);onChange();
	}
	
	protected void onChange_useConditions() {
		// Runs the change hook outside set_useConditions and passes the current value in the
		// old-value slot.
		onChange_useConditions_xjal(useConditions);
		
	}
	
	@MireMexInternalCodegenAPI protected void onChange_useConditions_xjal(boolean oldValue) { 
											
	}
	public void onEnter(T that) {
		// Runs for every entity taken from the input, in both modes, before any condition or
		// weight is evaluated.
		SelectOutput5 self=this;
	}
	
	//Don't change the following functions' names. If the <u>useConditions</u> parameter is checked, they implement which one of the five exit ports 
	//should the arriving entity choose
	
	public boolean condition0(T that) {
		// Tested first in condition mode; a true result sends the entity to out0 and the later
		// conditions are not evaluated. If randomTrue(p) is true with probability p, the default
		// chain 1/5, 1/4, 1/3, 1/2 gives each port a 1/5 share: out1 gets 4/5 × 1/4 = 1/5, out2
		// gets 3/5 × 1/3 = 1/5, and so on.
		SelectOutput5 self=this;
		//Write the logic determining the conditions for choosing the first output branch
		return randomTrue(1/5.0); //remove or replace this statement after editing
	}
	
	public double probability0(T that) {
		// Relative weight of out0 in probability mode. The weights do not need to sum to 1,
		// because executeActionOf draws against their sum.
		SelectOutput5 self=this;
		//Write the logic for calculating value of probability of choosing the index output branch.
		return 1/5.0; //remove or replace this statement after editing
	}
	
	public void onExit0(T that) {
		// Runs after the branch is chosen and before out0.take, so the entity has not left yet
		// when this hook runs.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port 0
	}
	
	public boolean condition1(T that) {
		// Evaluated only when condition0 returned false for the same entity.
		SelectOutput5 self=this;
		//Write the logic determining the conditions for choosing the second output branch
		return randomTrue(1/4.0); //remove or replace this statement after editing
	}
	
	public double probability1(T that) {
		// Weight of out1. Like every weight, it is read again for each arrival, so it may depend
		// on the entity or on model state.
		SelectOutput5 self=this;
		//Write the logic for calculating value of probability of choosing the index output branch.
		return 1/5.0; //remove or replace this statement after editing
	}
	
	public void onExit1(T that) {
		// Runs just before the entity is pushed through out1.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port 1
	}	
	
			
	public boolean condition2(T that) {
		// Evaluated only when condition0 and condition1 both returned false.
		SelectOutput5 self=this;
		//Write the logic determining the conditions for choosing the third output branch
		return randomTrue(1/3.0); //remove or replace this statement after editing
	}
	
	public double probability2(T that) {
		// Weight of out2; it is called even when an earlier branch wins the draw.
		SelectOutput5 self=this;
		//Write the logic for calculating value of probability of choosing the index output branch.
		return 1/5.0; //remove or replace this statement after editing
	}
	
	public void onExit2(T that) {
		// Runs just before the entity is pushed through out2.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port 2
	}	
	
	
	public boolean condition3(T that) {
		// Last condition in the chain; when it is false the entity falls through to outD.
		SelectOutput5 self=this;
		//Write the logic determining the conditions for choosing the fourth output branch
		return randomTrue(1/2.0); //remove or replace this statement after editing
	}
	
	public double probability3(T that) {
		// Weight of out3 in the cumulative comparison.
		SelectOutput5 self=this;
		//Write the logic for calculating value of probability of choosing the index output branch.
		return 1/5.0; //remove or replace this statement after editing
	}
	
	public void onExit3(T that) {
		// Runs just before the entity is pushed through out3.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port 3
	}	
	
	
	//***The following section represents no conditions for the output port 4, however, coefficients are considered***
	public double probability4(T that) {
		// Weight of the fifth branch, outD. It is used only in probability mode, because condition
		// mode has no fifth condition and reaches outD by elimination.
		SelectOutput5 self=this;
		//Write the logic for calculating value of probability of choosing the index output branch.
		return 1/5.0; //remove or replace this statement after editing
	}
	
	public void onExitDefault(T that) {
		// Exit hook for outD in condition mode only; in probability mode onExit4 runs instead.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port default
	}	
	
	public void onExit4(T that) {
		// Exit hook for outD in probability mode only. Either way the entity then leaves through
		// outD.
		SelectOutput5 self=this;
		//You may add some additional logic specifying the behaviour when agent choose output port 4
	}	
	@Override
	public void setParametersToDefaultValues() {
		// Inherited parameters are reset first; useConditions is then assigned directly, so no
		// change callbacks fire during the reset.
		super.setParametersToDefaultValues();
		useConditions = _useConditions_DefaultValue_xjal();
		
	}
	
	@Override
	public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {
	// Dispatches on the parameter name and returns true when this class handled it. The value is
	// cast to Boolean, so a value of another type throws ClassCastException and a null throws
	// NullPointerException on unboxing.
	switch(_name_xjal) {
	case "useConditions":
		// With callOnChange the setter runs, which skips unchanged values and fires the change
		// hooks; otherwise the field is overwritten silently.
		if(_callOnChange_xjal)
			set_useConditions((Boolean)_value_xjal);
		else
			useConditions = (Boolean)_value_xjal;
						
			return true;
	}
	
	// Unknown names go to the superclass, which decides what a miss returns.
	return super.setParameter(_name_xjal, _value_xjal, _callOnChange_xjal);
	}
	
	@Override
	public <T> T getParameter(String _name_xjal) {
	Object _result_xjal;
	switch(_name_xjal) {
	case "useConditions":
		_result_xjal = useConditions;
		break;
	default:
		_result_xjal = super.getParameter(_name_xjal);
		break;
	}
	
	return (T)_result_xjal;
	}
	
	@Override
	public String[] getParameterNames() {
	// Builds the list once from the superclass names with useConditions appended last, then keeps
	// the array in a static field that every instance shares.
	String[] result = _parameterNames_xjal;
	if(result == null) {
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
	
		list.add("useConditions");
	result = list.toArray(new String[list.size()]);
		_parameterNames_xjal = result;
	}
	return result;
	}
	
	@MireMexInternalCodegenAPI
	static private  String[] _parameterNames_xjal;
	
	
	@MireMexInternalCodegenAPI
	private static  Map<String, IElementDescriptor> elementDesciptors_xjal =  null;
	
	@Override
    @MireMexInternalCodegenAPI 
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built on the first call from the superclass descriptors plus those found on this class,
		// then reused by every instance.
		if (elementDesciptors_xjal == null) {
			elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), SelectOutput5.class);
		}
		return elementDesciptors_xjal;
	}
	
	
	
	/**
	 * Event condition that fires when the input port has an entity ready. The test and the action
	 * are supplied by testConditionOf and executeActionOf, which recognise it by identity.
	 */
	public EventCondition inMonitor = new com.miremex.engine.EventCondition(this);
	
	// Runtime  infrastructure for Statechart declarations  
	@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;
	
	@Override
    @MireMexInternalCodegenAPI 
	public String getNameOf(EventCondition _e) {
		// Compared by reference, so only this instance's own monitor gets the name.
		if (_e==inMonitor) return "inMonitor";
		return super.getNameOf(_e);
	}
	
	@Override 
	@MireMexInternalCodegenAPI 
	public boolean testConditionOf( EventCondition _e) {
		// The monitor's condition is simply whether the input port has an entity waiting.
		if (_e==inMonitor) return in.isEntityReady();
		return super.testConditionOf(_e);
	}
	
	@Override 
	@MireMexInternalCodegenAPI 
	public void executeActionOf( EventCondition _e) {
		// Handles one arrival per firing: takes the entity, picks a branch, pushes it out, then
		// re-arms the monitor.
		if (_e==inMonitor){
			EventCondition self=(EventCondition)_e;
			
			// The port returns an untyped entity; the unchecked cast assumes every entity reaching
			// this block is of the block's T.
			T that = (T)in.getEntity();
			// When no entity comes back, nothing is routed and no hook runs, but the monitor is
			// still restarted below.
			if (that != null) {
				onEnter(that);
				if (useConditions) {
					// First match wins: condition0 is tested before condition1 and so on, and a
					// later condition is never called once an earlier one is true.
					if(condition0(that)) 
						lastOutput = 0;
					else if(condition1(that)) 
						lastOutput = 1;	
					else if(condition2(that)) 
						lastOutput = 2;
					else if(condition3(that)) 
						lastOutput = 3;
					else 
						lastOutput = 4;
				} else {
					// All five weights are computed for every arrival, before the draw.
					double p0 = probability0(that);
					double p1 = probability1(that);
					double p2 = probability2(that);
					double p3 = probability3(that);
					double p4 = probability4(that);
					
					double sumprob= p0+p1+p2+p3+p4;
					// The random value is compared against running sums of the weights. With
					// weights 1, 1, 2, 0 and 1 the sum is 5; a draw of 2.5 is not below 1 or 2 but
					// is below 4, so branch 2 is chosen.
					double rnd= uniform(sumprob);
					// Each weight owns an interval as wide as itself, so a zero weight makes its
					// branch unreachable unless every weight before it is also zero and the draw
					// is 0.
					if (rnd < p0) 
						lastOutput = 0;
					else if (rnd < p0 + p1) 
						lastOutput = 1;	
					else if (rnd < p0 + p1 + p2) 
						lastOutput = 2;
					else if (rnd < p0 + p1 + p2 + p3) 
						lastOutput = 3;
					else 
						lastOutput = 4;
				}
				
				// The exit hook always runs before take, so it sees the entity before the output
				// port handles it.
				switch(lastOutput){
					case 0: onExit0(that);out0.take(that);break;
					case 1: onExit1(that);out1.take(that);break;
					case 2: onExit2(that);out2.take(that);break;
					case 3: onExit3(that);out3.take(that);break;
					// Covers index 4, the only other value either mode can assign.
					default: 
						// The fallback port is shared by both modes; only the hook differs.
						if (useConditions)
							onExitDefault(that);
						else{
							onExit4(that);
						}
						outD.take(that);
						break;
				}
			}
			
			// Re-arms the monitor so the next ready entity triggers another firing.
			inMonitor.restart();
			return;
		}			
		// Any other event condition is handled by the superclass.
		super.executeActionOf(_e);
	}
	
	/**
	 * Returns the full name of the agent followed by the state of its ports
	 */
	@Override
	public String toString() {
		// Header line with the full agent name, then one line per port using label strings from
		// Messages; the last line has no trailing newline.
		String sResult=getFullName()+  ": SelectOutput5"+ "\n"; 
		sResult+=Messages.get(Messages.TOSTR_STD_IN) + in + "\n";
		sResult+=Messages.get(Messages.SELECTOUT5_OUT0) + out0 + "\n";
		sResult+=Messages.get(Messages.SELECTOUT5_OUT1) + out1 + "\n";
		sResult+=Messages.get(Messages.SELECTOUT5_OUT2) + out2 + "\n";
		sResult+=Messages.get(Messages.SELECTOUT5_OUT3) + out3 + "\n";
		sResult+=Messages.get(Messages.SELECTOUT5_OUTD) + outD;
		return sResult;
	}
	
	
	/**
	 * Eight-point font shared by all the counter texts; the other counter fonts below alias it.
	 */
	@MireMexInternalCodegenAPI protected static final Font _textOut0Count_Font = (new Font("SansSerif", 0, 8));
	
	/**
	 * Seven-point font shared by the port label texts.
	 */
	@MireMexInternalCodegenAPI protected static final Font _text1_Font = (new Font("SansSerif", 0, 7));
	
	@MireMexInternalCodegenAPI protected static final Font _text_Font = _text1_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _textInCount_Font = _textOut0Count_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _text2_Font = _text1_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _text3_Font = _text1_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _text4_Font = _text1_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _textOut1Count_Font = _textOut0Count_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _textOut2Count_Font = _textOut0Count_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _textOut3Count_Font = _textOut0Count_Font;
	
	@MireMexInternalCodegenAPI protected static final Font _textOut4Count_Font = _textOut0Count_Font;
		
	// Shapes and other presentation elements declaration
	protected static final int cannotExit0Indicator=1;
	/**
	 * Ids 1 to 24 name the shapes drawn by id through the getters below. Ids with a leading
	 * underscore (6, 7, 9 to 11, 16 to 19) refer to the persistent shape objects returned by
	 * getPersistentShape.
	 */
	protected static final int textOut0Count=2;
	protected static final int clickSensitiveArea=3;
	protected static final int line=4;
	protected static final int line1=5;
	@MireMexInternalCodegenAPI protected static final int _text1=6;
	@MireMexInternalCodegenAPI protected static final int _text=7;
	protected static final int textInCount=8;
	@MireMexInternalCodegenAPI protected static final int _text2=9;
	@MireMexInternalCodegenAPI protected static final int _text3=10;
	@MireMexInternalCodegenAPI protected static final int _text4=11;
	protected static final int textOut1Count=12;
	protected static final int textOut2Count=13;
	protected static final int textOut3Count=14;
	protected static final int textOut4Count=15;
	@MireMexInternalCodegenAPI protected static final int _polyline=16;
	@MireMexInternalCodegenAPI protected static final int _polyline1=17;
	@MireMexInternalCodegenAPI protected static final int _polyline2=18;
	@MireMexInternalCodegenAPI protected static final int _polyline3=19;
	protected static final int cannotExit0Indicator1=20;
	protected static final int cannotExit2Indicator=21;
	protected static final int cannotExit3Indicator=22;
	protected static final int cannotExitDIndicator=23;
	protected static final int oval=24;
	
	
// Common elements presentations declarations
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 25;	
	/**
	 * Ids 0 and -1 refer to the top-level presentation group and the icon group in
	 * getPersistentShape.
	 */
	@MireMexInternalCodegenAPI protected static final int _presentation = 0;	
	@MireMexInternalCodegenAPI protected static final int _icon = -1;	
	
	/**
	 * Port label texts, created in the constructors and placed in the icon group by doCreate.
	 */
	protected ShapeText text1; 
	protected ShapeText text; 
	protected ShapeText text2; 
	protected ShapeText text3; 
	protected ShapeText text4; 
	/**
	 * Route polylines from the junction at (65,50) down to the rows of out1, out2, out3 and outD,
	 * shown one at a time according to lastOutput.
	 */
	protected ShapePolyLine polyline; 
	protected ShapePolyLine polyline1; 
	protected ShapePolyLine polyline2; 
	protected ShapePolyLine polyline3; 
	/**
	 * Created empty in doCreate; it holds no shapes.
	 */
	protected ShapeTopLevelPresentationGroup presentation ; 
	/**
	 * Created in doCreate with every icon shape, mixing Integer ids and persistent shape objects.
	 */
	protected ShapeGroup icon ; 
	@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined() {return false;};
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent _a) {
	return super.isEmbeddedAgentPresentationVisible(_a);
	}
	
	
	/**
	 * Point offsets are relative to the polyline origin (65,50). For this polyline the path runs
	 * (65,50) to (65,65) to (75,65), ending at the height of out1, which is drawn at (80,65).
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX_xjal() { 
	return new double[]{0,0,10  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY_xjal() { 
	return new double[]{0,15,15  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDZ_xjal() { 
	return new double[]{0,0,0 
							 };
	}
	
	/**
	 * Same shape with a drop of 30, so the line ends at y 80, the row of out2.
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal() { 
	return new double[]{0,0,10  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal() { 
	return new double[]{0,30,30  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal() { 
	return new double[]{0,0,0 
							 };
	}
	
	/**
	 * Drop of 45, ending at y 95, the row of out3.
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDX_xjal() { 
	return new double[]{0,0,10  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDY_xjal() { 
	return new double[]{0,45,45  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDZ_xjal() { 
	return new double[]{0,0,0 
							 };
	}
	
	/**
	 * Drop of 60, ending at y 110, the row of outD.
	 */
	@MireMexInternalCodegenAPI protected static final double[] _polyline3_pointsDX_xjal() { 
	return new double[]{0,0,10  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline3_pointsDY_xjal() { 
	return new double[]{0,60,60  
							 };
	}
	
	@MireMexInternalCodegenAPI protected static final double[] _polyline3_pointsDZ_xjal() { 
	return new double[]{0,0,0 
							 };
	}
	
	@Override
	@MireMexInternalCodegenAPI public boolean onShapeClick(int _shape,int index,double clickx,double clicky){
		switch (_shape) {
		// Clicks on the rounded rectangle are consumed here, so the superclass never sees them.
		case clickSensitiveArea:
			return true;
		default:
			return super.onShapeClick(_shape,index,clickx,clicky);
		}
	}
	@Override
	@MireMexInternalCodegenAPI public String getNameOfShape (int _shape) {
		// Covers only the ids drawn through the getters; the underscore ids fall through to the
		// superclass.
		switch (_shape) {
		case cannotExit0Indicator: return "cannotExit0Indicator";
		case textOut0Count: return "textOut0Count";
		case clickSensitiveArea: return "clickSensitiveArea";
		case line: return "line";
		case line1: return "line1";
		case textInCount: return "textInCount";
		case textOut1Count: return "textOut1Count";
		case textOut2Count: return "textOut2Count";
		case textOut3Count: return "textOut3Count";
		case textOut4Count: return "textOut4Count";
		case cannotExit0Indicator1: return "cannotExit0Indicator1";
		case cannotExit2Indicator: return "cannotExit2Indicator";
		case cannotExit3Indicator: return "cannotExit3Indicator";
		case cannotExitDIndicator: return "cannotExitDIndicator";
		case oval: return "oval";
		}	
	return super.getNameOfShape(_shape);
	}
	@Override
	@MireMexInternalCodegenAPI public ShapeType getShapeType (int _shape) {
		switch (_shape) {
		case cannotExit0Indicator: return SHAPE_OVAL;
		case textOut0Count: return SHAPE_TEXT;
		case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
		case line: return SHAPE_LINE;
		case line1: return SHAPE_LINE;
		case textInCount: return SHAPE_TEXT;
		case textOut1Count: return SHAPE_TEXT;
		case textOut2Count: return SHAPE_TEXT;
		case textOut3Count: return SHAPE_TEXT;
		case textOut4Count: return SHAPE_TEXT;
		case cannotExit0Indicator1: return SHAPE_OVAL;
		case cannotExit2Indicator: return SHAPE_OVAL;
		case cannotExit3Indicator: return SHAPE_OVAL;
		case cannotExitDIndicator: return SHAPE_OVAL;
		case oval: return SHAPE_OVAL;
		}	
	return super.getShapeType(_shape);
	}
	@Override
	@MireMexInternalCodegenAPI public boolean isShapeVisible (int _shape) {
		switch (_shape) {
		// The red ring beside each output shows while that port reports a time violation.
		case cannotExit0Indicator: return out0.timeViolation();
		// The short horizontal line from the junction to out0 shows only when the latest entity
		// went to out0; the polylines cover branches 1 to 4.
		case line1: if (lastOutput == 0)
										{return true;}
										else
										{return false;} 
		case cannotExit0Indicator1: return out1.timeViolation();
		case cannotExit2Indicator: return out2.timeViolation();
		case cannotExit3Indicator: return out3.timeViolation();
		case cannotExitDIndicator: return outD.timeViolation();
		}	
	return super.isShapeVisible(_shape);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeX (int _shape,int index) {
		switch (_shape) {
		// The x values place the rings and counters at the port column, x 80 to 85; the junction
		// oval and route lines start at x 65.
		case cannotExit0Indicator: return 80 ;
		case textOut0Count: return 85 ;
		case clickSensitiveArea: return 55 ;
		case line: return 55 ;
		case line1: return 65 ;
		case textInCount: return 60 ;
		case textOut1Count: return 85 ;
		case textOut2Count: return 85 ;
		case textOut3Count: return 85 ;
		case textOut4Count: return 85 ;
		case cannotExit0Indicator1: return 80 ;
		case cannotExit2Indicator: return 80 ;
		case cannotExit3Indicator: return 80 ;
		case cannotExitDIndicator: return 80 ;
		case oval: return 65 ;
		}	
	return super.getShapeX(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeY (int _shape,int index) {
		switch (_shape) {
		// Rows step by 15 from y 50 to y 110, matching the output port positions used in
		// drawModelElements_Ports_xjal.
		case cannotExit0Indicator: return 50 ;
		case textOut0Count: return 50 ;
		case clickSensitiveArea: return 45 ;
		case line: return 50 ;
		case line1: return 50 ;
		case textInCount: return 56 ;
		case textOut1Count: return 65 ;
		case textOut2Count: return 79 ;
		case textOut3Count: return 95 ;
		case textOut4Count: return 110 ;
		case cannotExit0Indicator1: return 65 ;
		case cannotExit2Indicator: return 80 ;
		case cannotExit3Indicator: return 95 ;
		case cannotExitDIndicator: return 110 ;
		case oval: return 50 ;
		}	
	return super.getShapeY(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public Color getShapeLineColor (int _shape, int index ) {
		switch (_shape) {
		case cannotExit0Indicator: return UtilitiesColor.red; 
		// The click area has no outline colour.
		case clickSensitiveArea: return null; 
		case line: return UtilitiesColor.black; 
		case line1: return UtilitiesColor.black; 
		case cannotExit0Indicator1: return UtilitiesColor.red; 
		case cannotExit2Indicator: return UtilitiesColor.red; 
		case cannotExit3Indicator: return UtilitiesColor.red; 
		case cannotExitDIndicator: return UtilitiesColor.red; 
		case oval: return UtilitiesColor.black; 
		default: return super.getShapeLineColor(_shape,index );
		}		
	}
	@Override
	@MireMexInternalCodegenAPI public Color getShapeFillColor (int _shape, int index ) {
		switch (_shape) {
		// Every counter text uses royalBlue, and the junction oval is filled white.
		case textOut0Count: return UtilitiesColor.royalBlue; 
		case textInCount: return UtilitiesColor.royalBlue; 
		case textOut1Count: return UtilitiesColor.royalBlue; 
		case textOut2Count: return UtilitiesColor.royalBlue; 
		case textOut3Count: return UtilitiesColor.royalBlue; 
		case textOut4Count: return UtilitiesColor.royalBlue; 
		case oval: return UtilitiesColor.white; 
		default: return super.getShapeFillColor(_shape,index );
		}		
	}
	@Override
	@MireMexInternalCodegenAPI public LineStyle getShapeLineStyle (int _shape, int index ) {
		switch (_shape) {
		case cannotExit0Indicator: return LINE_STYLE_SOLID; 
		case clickSensitiveArea: return LINE_STYLE_SOLID; 
		case line: return LINE_STYLE_SOLID; 
		case line1: return LINE_STYLE_SOLID; 
		case cannotExit0Indicator1: return LINE_STYLE_SOLID; 
		case cannotExit2Indicator: return LINE_STYLE_SOLID; 
		case cannotExit3Indicator: return LINE_STYLE_SOLID; 
		case cannotExitDIndicator: return LINE_STYLE_SOLID; 
		case oval: return LINE_STYLE_SOLID; 
		default: return super.getShapeLineStyle(_shape,index );
		}		
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineWidth (int _shape,int index) {
		switch (_shape) {
		// A width of 3 gives the warning rings a heavier outline.
		case cannotExit0Indicator: return 3;
		case cannotExit0Indicator1: return 3;
		case cannotExit2Indicator: return 3;
		case cannotExit3Indicator: return 3;
		case cannotExitDIndicator: return 3;
		}	
	return super.getShapeLineWidth(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineDx (int _shape,int index) {
		switch (_shape) {
		// With dx 10 and dy 0, both lines are horizontal and 10 long: line runs from x 55 to 65 on
		// the input side, and line1 from x 65 to 75 towards out0.
		case line: return 10;
		case line1: return 10;
		}	
	return super.getShapeLineDx(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeLineDy (int _shape,int index) {
		switch (_shape) {
		case line: return 0;
		case line1: return 0;
		}	
	return super.getShapeLineDy(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeWidth (int _shape,int index) {
		switch (_shape) {
		// The rings are 20 by 20. The click area is 20 wide and 70 tall, so from y 45 it reaches y
		// 115 and covers every port row from 50 to 110.
		case cannotExit0Indicator: return 20;
		case clickSensitiveArea: return 20;
		case cannotExit0Indicator1: return 20;
		case cannotExit2Indicator: return 20;
		case cannotExit3Indicator: return 20;
		case cannotExitDIndicator: return 20;
		case oval: return 6;
		}	
	return super.getShapeWidth(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeHeight (int _shape,int index) {
		switch (_shape) {
		case cannotExit0Indicator: return 20;
		case clickSensitiveArea: return 70;
		case cannotExit0Indicator1: return 20;
		case cannotExit2Indicator: return 20;
		case cannotExit3Indicator: return 20;
		case cannotExitDIndicator: return 20;
		case oval: return 6;
		}	
	return super.getShapeHeight(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeRadiusX (int _shape,int index) {
		switch (_shape) {
		// Radius 10 on a 20 by 20 shape makes each ring a full circle; the junction oval is 6
		// across with radius 3.
		case cannotExit0Indicator: return 10;
		case clickSensitiveArea: return 5;
		case cannotExit0Indicator1: return 10;
		case cannotExit2Indicator: return 10;
		case cannotExit3Indicator: return 10;
		case cannotExitDIndicator: return 10;
		case oval: return 3;
		}	
	return super.getShapeRadiusX(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public double getShapeRadiusY (int _shape,int index) {
		switch (_shape) {
		// Each oval's vertical radius is taken from its horizontal radius, so the two cannot drift
		// apart.
		case cannotExit0Indicator: return getShapeRadiusX(cannotExit0Indicator,index );
		case clickSensitiveArea: return 5;
		case cannotExit0Indicator1: return getShapeRadiusX(cannotExit0Indicator1,index );
		case cannotExit2Indicator: return getShapeRadiusX(cannotExit2Indicator,index );
		case cannotExit3Indicator: return getShapeRadiusX(cannotExit3Indicator,index );
		case cannotExitDIndicator: return getShapeRadiusX(cannotExitDIndicator,index );
		case oval: return getShapeRadiusX(oval,index );
		}	
	return super.getShapeRadiusY(_shape,index);
	}
	@Override
	@MireMexInternalCodegenAPI public  Object getShapeText  (int _shape,int index) {
		switch (_shape) {
		// The counters show each port's count, read each time the text is requested.
		case textOut0Count: return format(out0.count()); 
		case textInCount: return format(in.count()); 
		case textOut1Count: return format(out1.count()); 
		case textOut2Count: return format(out2.count()); 
		case textOut3Count: return format(out3.count()); 
		case textOut4Count: return format(outD.count()); 
		default: return super.getShapeText(_shape,index );
		}
	}
	@Override
	@MireMexInternalCodegenAPI public Font getShapeFont (int _shape, int index ) {
		switch (_shape) {
		case textOut0Count: return _textOut0Count_Font; 
		case textInCount: return _textInCount_Font; 
		case textOut1Count: return _textOut1Count_Font; 
		case textOut2Count: return _textOut2Count_Font; 
		case textOut3Count: return _textOut3Count_Font; 
		case textOut4Count: return _textOut4Count_Font; 
		default: return super.getShapeFont(_shape,index );
		}		
	}
	@Override
	@MireMexInternalCodegenAPI public TextAlignment getShapeTextAlignment (int _shape, int index ) {
		switch (_shape) {
		case textOut0Count: return ALIGNMENT_LEFT; 
		// The input count is right-aligned, so it ends at x 60 near the input side; the output
		// counts are left-aligned at x 85.
		case textInCount: return ALIGNMENT_RIGHT; 
		case textOut1Count: return ALIGNMENT_LEFT; 
		case textOut2Count: return ALIGNMENT_LEFT; 
		case textOut3Count: return ALIGNMENT_LEFT; 
		case textOut4Count: return ALIGNMENT_LEFT; 
		default: return super.getShapeTextAlignment(_shape,index );
		}		
	}
	@MireMexInternalCodegenAPI private 	void _polyline_SetDynamicParams_xjal(ShapePolyLine shape){
		// Refreshed on each dynamic update: visible only while the latest entity went to out1.
		boolean _visible = lastOutput==1;
		shape.setVisible(_visible);
	}
	@MireMexInternalCodegenAPI private 	void _polyline1_SetDynamicParams_xjal(ShapePolyLine shape){
		boolean _visible = lastOutput==2;
		shape.setVisible(_visible);
	}
	@MireMexInternalCodegenAPI private 	void _polyline2_SetDynamicParams_xjal(ShapePolyLine shape){
		boolean _visible = lastOutput==3;
		shape.setVisible(_visible);
	}
	@MireMexInternalCodegenAPI private 	void _polyline3_SetDynamicParams_xjal(ShapePolyLine shape){
		// Branch 4 is outD, reached in either mode.
		boolean _visible = lastOutput==4;
		shape.setVisible(_visible);
	}
	@MireMexInternalCodegenAPI private void _createPersistentElementsBP0_xjal() { 
		// Builds the persistent label texts and route polylines; the constructors call it before
		// the ports are created.
		text1 = new ShapeText (SHAPE_DRAW_2D,true, 87, 42
					,0, 0, UtilitiesColor.dimGray,"0",_text1_Font,ALIGNMENT_CENTER);
		text = new ShapeText (SHAPE_DRAW_2D,true, 87, 102
					,0, 0, UtilitiesColor.dimGray,"D",_text_Font,ALIGNMENT_CENTER);
		text2 = new ShapeText (SHAPE_DRAW_2D,true, 87, 72
					,0, 0, UtilitiesColor.dimGray,"2",_text2_Font,ALIGNMENT_CENTER);
		text3 = new ShapeText (SHAPE_DRAW_2D,true, 87, 57
					,0, 0, UtilitiesColor.dimGray,"1",_text3_Font,ALIGNMENT_CENTER);
		text4 = new ShapeText (SHAPE_DRAW_2D,true, 87, 87
					,0, 0, UtilitiesColor.dimGray,"3",_text4_Font,ALIGNMENT_CENTER);
		polyline = new ShapePolyLine (SHAPE_DRAW_2D,true, 65, 50, 0
					,UtilitiesColor.black, null, 3
					,_polyline_pointsDX_xjal()
					,_polyline_pointsDY_xjal()
					,_polyline_pointsDZ_xjal(), false, 0, 1
					,LINE_STYLE_SOLID)			{
					@MireMexInternalCodegenAPI private static final long serialVersionUID = -8646346528666585450L;

					// Each polyline's anonymous subclass sets its own visibility from lastOutput
					// before the inherited update runs.
					@Override public void updateDynamicProperties(boolean publicOnly){ 
						_polyline_SetDynamicParams_xjal(this); 
						super.updateDynamicProperties(publicOnly);
					}
					
				};
		polyline1 = new ShapePolyLine (SHAPE_DRAW_2D,true, 65, 50, 0
					,UtilitiesColor.black, null, 3
					,_polyline1_pointsDX_xjal()
					,_polyline1_pointsDY_xjal()
					,_polyline1_pointsDZ_xjal(), false, 0, 1
					,LINE_STYLE_SOLID)			{
					@MireMexInternalCodegenAPI private static final long serialVersionUID = -8646346528666585405L;

					@Override public void updateDynamicProperties(boolean publicOnly){ 
						_polyline1_SetDynamicParams_xjal(this); 
						super.updateDynamicProperties(publicOnly);
					}
					
				};
		polyline2 = new ShapePolyLine (SHAPE_DRAW_2D,true, 65, 50, 0
					,UtilitiesColor.black, null, 3
					,_polyline2_pointsDX_xjal()
					,_polyline2_pointsDY_xjal()
					,_polyline2_pointsDZ_xjal(), false, 0, 1
					,LINE_STYLE_SOLID)			{
					@MireMexInternalCodegenAPI private static final long serialVersionUID = -8646346528666585401L;

					@Override public void updateDynamicProperties(boolean publicOnly){ 
						_polyline2_SetDynamicParams_xjal(this); 
						super.updateDynamicProperties(publicOnly);
					}
					
				};
		polyline3 = new ShapePolyLine (SHAPE_DRAW_2D,true, 65, 50, 0
					,UtilitiesColor.black, null, 3
					,_polyline3_pointsDX_xjal()
					,_polyline3_pointsDY_xjal()
					,_polyline3_pointsDZ_xjal(), false, 0, 1
					,LINE_STYLE_SOLID)			{
					@MireMexInternalCodegenAPI private static final long serialVersionUID = -8646346528666585401L;

					@Override public void updateDynamicProperties(boolean publicOnly){ 
						_polyline3_SetDynamicParams_xjal(this); 
						super.updateDynamicProperties(publicOnly);
					}
					
				};
	}
	/**
	 * Runs in doCreate but creates nothing.
	 */
	@MireMexInternalCodegenAPI private void _createPersistentElementsAP0_xjal() { 
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int shape) {
		switch ( shape ) {
			// Maps the underscore ids and the two group ids to the objects they stand for; other
			// ids go to the superclass.
			case _presentation: return presentation;
			case _icon: return icon;
			case _text1: return text1;
			case _text: return text;
			case _text2: return text2;
			case _text3: return text3;
			case _text4: return text4;
			case _polyline: return polyline;
			case _polyline1: return polyline1;
			case _polyline2: return polyline2;
			case _polyline3: return polyline3;
			}
		return super.getPersistentShape(shape);
	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object shape) {try{  
		// A null shape yields null; otherwise each known persistent shape is tried in turn and the
		// first match gives the name.
		if(shape==null) return null;
		String _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, presentation, "presentation"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, icon, "icon"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, text1, "text1"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, text, "text"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, text2, "text2"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, text3, "text3"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, text4, "text4"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, polyline, "polyline"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, polyline1, "polyline1"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, polyline2, "polyline2"); 
		if(_name_xjal!=null) return _name_xjal;
		_name_xjal = checkNameOfShape_xjal(shape, polyline3, "polyline3"); 
		if(_name_xjal!=null) return _name_xjal;
	 }catch (Exception e) {	 return null; }
	// Reached only when none of this class's shapes matched.
	return super.getNameOfShape_xjal(shape);}
	
	@MireMexInternalCodegenAPI private void drawModelElements_Ports_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// When drawing as a superclass in public-only mode, no ports are drawn.
		if (_isSuperClass&&_publicOnly) return;
		// The input port is at (50,50); the outputs sit in a column at x 80 with out0 at y 50,
		// out1 at 65, out2 at 80, out3 at 95 and outD at 110.
		drawPort(_panel, _g, 50, 50, -20
						, -20, null, in);
		drawPort(_panel, _g, 80, 110, 0
						, 20, null, outD);
		drawPort(_panel, _g, 80, 50, 0
						, -20, null, out0);
		drawPort(_panel, _g, 80, 80, 0
						, -20, null, out2);
		drawPort(_panel, _g, 80, 65, 0
						, -20, null, out1);
		drawPort(_panel, _g, 80, 95, 0
						, -20, null, out3);
	}
	@MireMexInternalCodegenAPI private void drawModelElements_Parameters_xjal(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) {
		// Parameters and hooks are drawn only when not in public-only mode, in a column at x 350.
		// Only useConditions is drawn with a value; the hooks are drawn with null and flag 4096.
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 50, 10, 0, "useConditions", this.useConditions, 0);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 550, 10, 0, "onEnter", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 100, 10, 0, "condition0", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 300, 10, 0, "probability0", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 600, 10, 0, "onExit0", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 150, 10, 0, "condition1", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 350, 10, 0, "probability1", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 650, 10, 0, "onExit1", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 200, 10, 0, "condition2", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 400, 10, 0, "probability2", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 700, 10, 0, "onExit2", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 250, 10, 0, "condition3", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 450, 10, 0, "probability3", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 750, 10, 0, "onExit3", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 500, 10, 0, "probability4", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 850, 10, 0, "onExitDefault", null, 4096);
		if (!_publicOnly)
			drawParameter(_panel, _g, 350, 800, 10, 0, "onExit4", null, 4096);
	}
	
	@Override
    @MireMexInternalCodegenAPI public void drawModelElements(Panel _panel, Graphics2D _g, boolean _publicOnly, boolean _isSuperClass) 
	{
		// The superclass draws first, told it is a superclass, then this class's ports and
		// parameters are drawn over it.
		super.drawModelElements(_panel, _g, _publicOnly, true);
		drawModelElements_Ports_xjal(_panel,_g,_publicOnly,_isSuperClass);
		drawModelElements_Parameters_xjal(_panel,_g,_publicOnly,_isSuperClass);
	}
	
	@MireMexInternalCodegenAPI private boolean onClickModelAt_Parameters_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) 
	{
		// Of the drawn parameters, only useConditions opens an inspector when clicked.
		if (!_publicOnly&&modelElementContains(_x,_y,350,50))
		{
			_panel.addInspect(350,50,this,"useConditions");
			return true;
		}
		return false;
	}
	@MireMexInternalCodegenAPI private boolean onClickModelAt_Ports_xjal(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) 
	{
		if (_isSuperClass&&_publicOnly) return false;
		// Ports are tested in a fixed order and the first hit opens its inspector.
		if (modelElementContains(_x,_y,50,50))
		{
			_panel.addInspect(50,50,this,"in");
			return true;
		}
		if (modelElementContains(_x,_y,80,110))
		{
			_panel.addInspect(80,110,this,"outD");
			return true;
		}
		if (modelElementContains(_x,_y,80,50))
		{
			_panel.addInspect(80,50,this,"out0");
			return true;
		}
		if (modelElementContains(_x,_y,80,80))
		{
			_panel.addInspect(80,80,this,"out2");
			return true;
		}
		if (modelElementContains(_x,_y,80,65))
		{
			_panel.addInspect(80,65,this,"out1");
			return true;
		}
		if (modelElementContains(_x,_y,80,95))
		{
			_panel.addInspect(80,95,this,"out3");
			return true;
		}
		return false;
	}
	
	@Override
	@MireMexInternalCodegenAPI public boolean onClickModelAt(Panel _panel, double _x, double _y, int _clickCount, boolean _publicOnly, boolean _isSuperClass) 
	{
		// Parameters are tested before ports, and the superclass only when neither handled the
		// click.
		if(onClickModelAt_Parameters_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))return true;
		if(onClickModelAt_Ports_xjal( _panel, _x, _y, _clickCount, _publicOnly, _isSuperClass))return true;
		return super.onClickModelAt(_panel, _x, _y, _clickCount, _publicOnly, true);
	}
	@Override 
	@MireMexInternalCodegenAPI public String getNameOf(Port<?,?> _p) {
		// Resolved by reference identity against this instance's six ports.
		if (_p == in) return "in";
		if (_p == outD) return "outD";
		if (_p == out0) return "out0";
		if (_p == out2) return "out2";
		if (_p == out1) return "out1";
		if (_p == out3) return "out3";
		return super.getNameOf(_p);
	}
	
	/**
	 * The single input port; inMonitor polls it for a ready entity.
	 */
	public InPort in;
	/**
	 * Fallback output, used for branch 4 in both modes.
	 */
	public OutPortPush outD;
	public OutPortPush out0;
	public OutPortPush out2;
	public OutPortPush out1;
	public OutPortPush out3;
	
	/**
	 * Engine constructor: the shapes are built, then the six ports, then the base structure is set
	 * up.
	 */
	public SelectOutput5(Engine engine, Agent owner, AgentList<? extends SelectOutput5> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		
		
		_createPersistentElementsBP0_xjal();
		
		
		//init ports
		in = new InPort(this);
		outD = new OutPortPush(this);
		out0 = new OutPortPush(this);
		out2 = new OutPortPush(this);
		out1 = new OutPortPush(this);
		out3 = new OutPortPush(this);
	

		instantiateBaseStructureThis_xjal();
	}
	
	/**
	 *  Should be called in embedded agents, if their owners changed 
	 */
	 @Override
	 @MireMexInternalCodegenAPI
	
	 public void onOwnerChanged_xjal() {
		// After the superclass handles the new owner, references are set up again.
		super.onOwnerChanged_xjal();
		setupReferences_xjal();
		
	}
	 @Override
	 @MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// The superclass structure is set up before this class's.
		super.instantiateBaseStructure_xjal();
		instantiateBaseStructureThis_xjal();
	}
	@MireMexInternalCodegenAPI 	private void instantiateBaseStructureThis_xjal() {
		setupReferences_xjal();
		
		
	}
	/**
	 * No references to set up in this class.
	 */
	@MireMexInternalCodegenAPI 	private void setupReferences_xjal() {
		
	}
	
	/**
	 * Builds the same shapes and ports as the engine constructor, but does not set up the base
	 * structure.
	 */
	public SelectOutput5() { 
		
		_createPersistentElementsBP0_xjal();
		//init ports
		in = new InPort(this);
		outD = new OutPortPush(this);
		out0 = new OutPortPush(this);
		out2 = new OutPortPush(this);
		out1 = new OutPortPush(this);
		out3 = new OutPortPush(this);
	}
	public SelectOutput5(boolean useConditions) { 
		
		_createPersistentElementsBP0_xjal();
		//init ports
		in = new InPort(this);
		outD = new OutPortPush(this);
		out0 = new OutPortPush(this);
		out2 = new OutPortPush(this);
		out1 = new OutPortPush(this);
		out3 = new OutPortPush(this);
		// The parameters are marked as set and useConditions is assigned directly, so no change
		// callbacks run.
		markParametersAreSet();
		this.useConditions=useConditions;
		
	}
	@Override 
	@MireMexInternalCodegenAPI public void doCreate() {
		// lastOutput is reset to -1 after the superclass is created, so a new instance shows no
		// route line.
		super.doCreate();
		
		setupPlainVariables_SelectOutput5_xjal();
		
		
		_createPersistentElementsAP0_xjal();
		presentation = new ShapeTopLevelPresentationGroup(this,true, 0, 0,0, 0 ,new Object[] { })
		;
		// The icon group lists the shape ids and persistent shapes together, so the persistent
		// shapes must exist before this line, which the constructors ensure.
		icon = new ShapeGroup(this,true, 0, 0,0 ,new Object[] { Integer.valueOf(cannotExit0Indicator), Integer.valueOf(textOut0Count), Integer.valueOf(clickSensitiveArea), Integer.valueOf(line), Integer.valueOf(line1), text1, text, Integer.valueOf(textInCount), text2, text3, text4, Integer.valueOf(textOut1Count), Integer.valueOf(textOut2Count), Integer.valueOf(textOut3Count), Integer.valueOf(textOut4Count), polyline, polyline1, polyline2, polyline3, Integer.valueOf(cannotExit0Indicator1), Integer.valueOf(cannotExit2Indicator), Integer.valueOf(cannotExit3Indicator), Integer.valueOf(cannotExitDIndicator), Integer.valueOf(oval)});
		setupInitialConditions_xjal(SelectOutput5.class);
	
	}
	
	    @MireMexInternalCodegenAPI public void setupExt_xjal (AgentExtension _ext)
	    {
	    	// Applies only to an extension of both types; any other extension is left unchanged.
	    	if (_ext instanceof ExtAgentWithSpatialMetrics
	    			&& (_ext instanceof ExtWithSpaceType))
	    	{
	    		// Speed is 10 divided by pixels per meter, then by 60. At 10 pixels per meter this
	    		// is 10 / 10 / 60 ≈ 0.0167 meters per second.
	    		double _value = 10 / 
	    				getScale().pixelsPerUnit(METER) / 60.;
	    		((ExtAgentWithSpatialMetrics)_ext).setSpeed(_value, MPS);
	    	}
	    }
	    
	
	@Override 
	@MireMexInternalCodegenAPI public void doStart()  {
		// The monitor starts only after the superclass start, so no entity is routed before the
		// agent is running.
		super.doStart();
		
		inMonitor.start();
	}
	
	@Override 
	@MireMexInternalCodegenAPI public void onStartup()  {
		// All six ports are registered after the superclass startup.
		super.onStartup();
		
		// register base structure ports with environment
		in.register();
		out0.register();
		out1.register();
		out2.register();
		out3.register();
		outD.register();
		
	}
	
	/**
	 * Resets only lastOutput.
	 */
	@MireMexInternalCodegenAPI public void setupPlainVariables_xjal() { 
		setupPlainVariables_SelectOutput5_xjal();
		
	}
	
	@MireMexInternalCodegenAPI private void setupPlainVariables_SelectOutput5_xjal() {
		// -1 matches no branch, so line1 and the four polylines all stay hidden until the first
		// entity is routed.
		lastOutput = -1;
		
		
	}
	
	
	
	@Override
	public AgentList<? extends SelectOutput5> getPopulation() { 
		// Narrows the superclass result with an unchecked cast.
		return (AgentList<? extends SelectOutput5>) super.getPopulation();
		}
   
    @Override
	public List<? extends SelectOutput5> agentsInRange(double distance)
	{
		// Narrows the superclass list with an unchecked cast.
		return (List<? extends SelectOutput5>) super.agentsInRange(distance);
	}
	
	@Override
	@MireMexInternalCodegenAPI public boolean isLoggingToDB(EventOriginator _e) {
		// Firings of the input monitor are kept out of database logging.
		if (_e == inMonitor) return false;
		
		return super.isLoggingToDB(_e);
	}

	@Override 
	public void onChange() { 
		super.onChange();
		
		// Any change to the agent makes the monitor re-evaluate whether an entity is ready.
		inMonitor.onChange();
		
	}
	
	@Override
	@MireMexInternalCodegenAPI public void onDestroy()  {
		 
		// The monitor is destroyed first so it cannot route another entity. The ports are then
		// destroyed and unregistered, and the superclass is torn down last.
		inMonitor.onDestroy();
		in.onDestroy();
		outD.onDestroy();
		out0.onDestroy();
		out2.onDestroy();
		out1.onDestroy();
		out3.onDestroy();

		// unregister base structure ports from environment
		in.unregister();
		out0.unregister();
		out1.unregister();
		out2.unregister();
		out3.unregister();
		outD.unregister();
		
		super.onDestroy();
	}
	
	
	@MireMexInternalCodegenAPI private static final long serialVersionUID = -8646346528602692733L; 
}
