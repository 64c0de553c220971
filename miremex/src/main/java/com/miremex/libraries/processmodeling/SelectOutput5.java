package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Routes each arriving agent to one of five outputs, choosing by ordered conditions, by weighted
 * random draw or by a returned exit number. One internal input feeds five internal outputs, and an
 * internal checker is told about every choice that is evaluated and taken.
 */
public class SelectOutput5<T extends Agent> extends DEBlockResCompatible
		implements ResourceCompatibleBlock
{

	/**
	 * Selects the way to choose the output to take when agent exits the block.
	 * If TYPE_CONDITIONS, the output to take will be calculated based on customized conditions. The agent will take OUT1 port if condition for OUT1 port is true; agent will take OUT2 port
	 * if condition for OUT1 port is false and condition for OUT2 port is true; and so on.
	 * If TYPE_PROBABILITIES the probability to take a particular output should be specified for each output. When an agent arrives at the block, it chooses one of the outputs randomly according to probability pk, where k = 1..5.
	 * If TYPE_EXIT_NUMBER a custom code is used to select the output. The returned value should be in the range from 1 to 5.
	 * Default value: TYPE_PROBABILITIES
	 */
	public Type type;


	public enum Type {

				TYPE_CONDITIONS, TYPE_PROBABILITIES, TYPE_EXIT_NUMBER;

	}

	@MireMexInternalCodegenAPI
	public Type _type_DefaultValue_xjal(){
		return TYPE_PROBABILITIES;
	}

	public void set_type( Type _type ) {
		// Assigning the same value returns early, so neither change handler runs.
		if (_type == this.type) return;
		Type _oldValue_xjal = this.type;
		// The new value is stored before the handlers run, so onChange_type_xjal and onChange see
		// the new type.
		this.type = _type;
		onChange_type_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_type() {
		// The current type is passed in as the old value, so old and new are the same here.
		onChange_type_xjal( type );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_type_xjal( Type oldValue ) {
		// Every change of type is reported through error, with the message naming the parameter.
		// The checker is then brought in line with the new type.
		error( Messages.format(Messages.dL, "type") );
		selectOutputChecker_xjal.set_useProbabilities( type == TYPE_PROBABILITIES );
	}
	
	@MireMexInternalCodegenAPI
	public boolean _choiceIsVolatile_DefaultValue_xjal(){
		return false;
	}
	
	/**
	 * Passed to the internal choice checker as its conditionIsVolatile setting.
	 * Default value: false
	 */
	public boolean choiceIsVolatile;

	public void set_choiceIsVolatile( boolean _choiceIsVolatile ) {
		if (_choiceIsVolatile == this.choiceIsVolatile) return;
		boolean _oldValue_xjal = this.choiceIsVolatile;
		this.choiceIsVolatile = _choiceIsVolatile;
		onChange_choiceIsVolatile_xjal( _oldValue_xjal );
		onChange();
	}

	protected void onChange_choiceIsVolatile() {
		onChange_choiceIsVolatile_xjal( choiceIsVolatile );
	}

	@MireMexInternalCodegenAPI
	protected void onChange_choiceIsVolatile_xjal( boolean oldValue ) {
		// Same pattern as for type: the change is reported through error, then the checker's
		// volatility flag is updated.
		error( Messages.format(Messages.dL, "conditionIsVolatile") );
		selectOutputChecker_xjal.set_conditionIsVolatile( choiceIsVolatile );
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	private int chosenExit;
	
	public static final Type TYPE_CONDITIONS = Type.TYPE_CONDITIONS;
	
	public static final Type TYPE_PROBABILITIES = Type.TYPE_PROBABILITIES;
	
	public static final Type TYPE_EXIT_NUMBER = Type.TYPE_EXIT_NUMBER;

	private double[] probabilities;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SelectOutput5.class);

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> to evaluate if an agent can exit
	  SelectOutput5 through the first output when agent enters the block.
	 */
	public boolean condition1(final T agent) {
		return false;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> to evaluate if an agent can exit
	  SelectOutput5 through the second output when agent enters the block.
	 */
	public boolean condition2(final T agent) {
		return false;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> to evaluate if an agent can exit
	  SelectOutput5 through the third output when agent enters the block.
	 */
	public boolean condition3(final T agent) {
		return false;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> to evaluate if an agent can exit
	  SelectOutput5 through the fourth output when agent enters the block.
	 */
	public boolean condition4(final T agent) {
		return false;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> with the probability to 
	 * choose the first output when agent enters the block.
	 */
	public double probability1(final T agent) {
		return 0.2;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> with the probability to 
	 * choose the second output when agent enters the block.
	 */
	public double probability2(final T agent) {
		return 0.2;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> with the probability to 
	 * choose the third output when agent enters the block.
	 */
	public double probability3(final T agent) {
		return 0.2;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> with the probability to 
	 * choose the fourth output when agent enters the block.
	 */
	public double probability4(final T agent) {
		return 0.2;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> with the probability to 
	 * choose the fifth output when agent enters the block.
	 */
	public double probability5(final T agent) {
		return 0.2;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> which should return the
 index of the output through which agent exits the block. Returned value should be in the range from 1 to 5.
	 */
	public int exitNumber(final T agent) {
		return 0;
	}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent enters the block. Use this method to define agent's
 actions upon its arrival at the block.
	 */
	public void onEnter(final T agent) {}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent is about to exit the block from the first output.
	 */
	public void onExit1(final T agent) {}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent is about to exit the block from the second output.
	 */
	public void onExit2(final T agent) {}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent is about to exit the block from the third output.
	 */
	public void onExit3(final T agent) {}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent is about to exit the block from the fourth output.
	 */
	public void onExit4(final T agent) {}

	/**
	 * <b><font color="#9966CC">JAVA API method template</font></b> called when agent is about to exit the block from the fifth output.
	 */
	public void onExit5(final T agent) {}

	@MireMexInternalCodegenAPI
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		type = _type_DefaultValue_xjal();
		choiceIsVolatile = _choiceIsVolatile_DefaultValue_xjal();
	}
	

	/**
	 * Assigns the value to the parameter of the agent defined by its name.
	 */
	public boolean setParameter(String name, Object value, boolean runSetter)
	{
		switch(name){
				// With runSetter false the field is written directly and no change handler runs. A
				// value that is not a Type fails the cast with ClassCastException.
				case "type":if(runSetter){ set_type((Type)value);}else{ type=(Type)value;}return true;
				// A null value fails unboxing to boolean with NullPointerException.
				case "choiceIsVolatile":if(runSetter){ set_choiceIsVolatile((java.lang.Boolean)value);}else{ choiceIsVolatile=(java.lang.Boolean)value;}return true;
				default: return super.setParameter(name, value,runSetter);
			}
		}

	/**
	 * Return value of the parameter of the agent defined by its name.
	 */
	@SuppressWarnings("unchecked")
	public <T_O_T_P_E_> T_O_T_P_E_ getParameter(String name)
	{
		switch(name){
				case "type": return (T_O_T_P_E_)type;
				case "choiceIsVolatile": return (T_O_T_P_E_)(java.lang.Boolean)choiceIsVolatile;
				default: return super.getParameter(name);
			}
		}

	public String[] getParameterNames() {
		 // The result is cached in a static field, so it is built once and shared by every
		 // instance of this class.
		 if(parameterNames==null) {
			 java.util.List<String> array=new java.util.ArrayList<>(java.util.Arrays.asList(super.getParameterNames()));
			 array.add("type");
			 array.add("choiceIsVolatile");
			 parameterNames=array.toArray(new String[array.size()]);
			}
		 return parameterNames;
		}




	/** @return map with element descriptors*/
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors(){
		return elementDescriptors;
	}
	/**
		 * @return name of element if this element associated with field variable or some object in Collection
		 */
	@MireMexInternalCodegenAPI
	public String getNameOf(Agent obj) {
		if (obj == input) 
			return "input";
		if (obj == output1) 
			return "output1";
		if (obj == output2) 
			return "output2";
		if (obj == output3) 
			return "output3";
		if (obj == output4) 
			return "output4";
		if (obj == output5) 
			return "output5";
		if (obj == selectOutputChecker_xjal) 
			return "selectOutputChecker_xjal";
		return super.getNameOf(obj);
	}
	@MireMexInternalCodegenAPI
	public AgentAnimationSettings  getAnimationSettingsOf(Agent obj) {
		return super.getAnimationSettingsOf(obj);
	}
	
	@MireMexInternalCodegenAPI
	public String getNameOf(AgentList<?> obj) {
		return super.getNameOf(obj);
	}
	@MireMexInternalCodegenAPI
	public AgentAnimationSettings  getAnimationSettingsOf(AgentList<?> obj) {
		return super.getAnimationSettingsOf(obj);
	}
	@MireMexInternalAPI
	public InputBlock<T> input;
	@MireMexInternalAPI
	public OutputBlock<T> output1;
	@MireMexInternalAPI
	public OutputBlock<T> output2;
	@MireMexInternalAPI
	public OutputBlock<T> output3;
	@MireMexInternalAPI
	public OutputBlock<T> output4;
	@MireMexInternalAPI
	public OutputBlock<T> output5;
	
	private ArrayList<OutputBlock> outputBlocks = new ArrayList<OutputBlock>();
	
	@MireMexInternalAPI
	public SelectOutputChecker_xjal<T> selectOutputChecker_xjal;
	
	protected InputBlock<T> instantiate_input_xjal(){
			return new InputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean forwardImmediatelyToOutput(T agent, boolean bulk) {
					return SelectOutput5.this.forwardImmediately(this,agent,bulk);
				}
				public OutputBlock outputBlock(T agent, boolean bulk) {
					return SelectOutput5.this.outputBlockFor(this,agent,bulk);
				}
				public void onCancelEnter(T agent, boolean bulk) {
					SelectOutput5.this.cancelEnterInput(this,agent,bulk);
				}
				public void onEnter(T agent, boolean bulk) {
					SelectOutput5.this.enterInput(this,agent,bulk);
				}
			};
	}

	private void setupInput(InputBlock<T> agent,TableInput in) {
	}
	@MireMexInternalCodegenAPI
	private void setupInputSpeed(InputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected OutputBlock<T> instantiate_output1_xjal(){
			return new OutputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean instantTransmissionFromInput() {
					return SelectOutput5.this.output1InstantTransmission(this);
				}
				public InputBlock inputBlock() {
					return SelectOutput5.this.output1InputBlock(this);
				}
				public void onExit(T agent) {
					SelectOutput5.this.output1OnExit(this,agent);
				}
			};
	}

	private void setupOutput1(OutputBlock<T> agent,TableInput in) {
		agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
		agent.allowDisconnectedOutPort = agent._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupOutput1Speed(OutputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected OutputBlock<T> instantiate_output2_xjal(){
			return new OutputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean instantTransmissionFromInput() {
					return SelectOutput5.this.output2InstantTransmission(this);
				}
				public InputBlock inputBlock() {
					return SelectOutput5.this.output2InputBlock(this);
				}
				public void onExit(T agent) {
					SelectOutput5.this.output2OnExit(this,agent);
				}
			};
	}

	private void setupOutput2(OutputBlock<T> agent,TableInput in) {
		agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
		agent.allowDisconnectedOutPort = agent._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupOutput2Speed(OutputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected OutputBlock<T> instantiate_output3_xjal(){
			return new OutputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean instantTransmissionFromInput() {
					return SelectOutput5.this.output3InstantTransmission(this);
				}
				public InputBlock inputBlock() {
					return SelectOutput5.this.output3InputBlock(this);
				}
				public void onExit(T agent) {
					SelectOutput5.this.output3OnExit(this,agent);
				}
			};
	}

	private void setupOutput3(OutputBlock<T> agent,TableInput in) {
		agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
		agent.allowDisconnectedOutPort = agent._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupOutput3Speed(OutputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected OutputBlock<T> instantiate_output4_xjal(){
			return new OutputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean instantTransmissionFromInput() {
					return SelectOutput5.this.output4InstantTransmission(this);
				}
				public InputBlock inputBlock() {
					return SelectOutput5.this.output4InputBlock(this);
				}
				public void onExit(T agent) {
					SelectOutput5.this.output4OnExit(this,agent);
				}
			};
	}

	private void setupOutput4(OutputBlock<T> agent,TableInput in) {
		agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
		agent.allowDisconnectedOutPort = agent._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupOutput4Speed(OutputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected OutputBlock<T> instantiate_output5_xjal(){
			return new OutputBlock<T>(this.getEngine(),this,null) {
				@MireMexInternalCodegenAPI
				public boolean isLoggingToDB(LoggingType type) {
					return false;
				}
				public boolean instantTransmissionFromInput() {
					return SelectOutput5.this.output5InstantTransmission(this);
				}
				public InputBlock inputBlock() {
					return SelectOutput5.this.output5InputBlock(this);
				}
				public void onExit(T agent) {
					SelectOutput5.this.output5OnExit(this,agent);
				}
			};
	}

	private void setupOutput5(OutputBlock<T> agent,TableInput in) {
		agent.pushProtocol = agent._pushProtocol_DefaultValue_xjal();
		agent.allowDisconnectedOutPort = agent._allowDisconnectedOutPort_DefaultValue_xjal();
	}
	@MireMexInternalCodegenAPI
	private void setupOutput5Speed(OutputBlock<T> agent,TableInput in) {
			agent.setSpeed(10,MPS);
	}
	
	protected SelectOutputChecker_xjal<T> instantiate_selectOutputChecker_xjal_xjal(){
			return new SelectOutputChecker_xjal<T>(this.getEngine(),this,null) {
				public void calcProbabilitiesForCheck( T agent, double[] probabilities) {
					SelectOutput5.this.calcProbabilities(this,agent,probabilities);
				}
				public int calcExitNumberForCheck( T agent) {
					return SelectOutput5.this.calcExitNumber(this,agent);
				}
			};
	}

	private void setupChecker(SelectOutputChecker_xjal<T> agent,TableInput in) {
		
		// Only TYPE_PROBABILITIES puts the checker in probability mode. nProbabilities equals the
		// length of the probabilities array and the number of outputs.
		agent.useProbabilities = type == TYPE_PROBABILITIES;
		agent.nProbabilities = 5;
		agent.conditionIsVolatile = choiceIsVolatile;
		// Errors found by the checker are marked on this block's input port.
		agent.portToMarkOnError = this.in;
	}
	@MireMexInternalCodegenAPI
	private void setupCheckerEnvironment(SelectOutputChecker_xjal<T> agent,TableInput in) {
		agent.setEnvironment(this);
		agent.setXYZ(0,0,0);
	}
	@MireMexInternalCodegenAPI
	protected final static int _STATECHART_COUNT_xjal = 0;
	
	
	/*methods for input*/
	
	private boolean forwardImmediately( InputBlock<T> block, T agent, boolean bulk ) {
		// Always true: agents pass straight from the input to the selected output, with no waiting
		// inside this block.
		return true;
	}
	private OutputBlock outputBlockFor( InputBlock<T> block, T agent, boolean bulk ) {
		return selectOutputBlock( agent );
	}
	private void cancelEnterInput( InputBlock<T> block, T agent, boolean bulk ) {
		// An entry that was cancelled must not leave a choice evaluated for this agent in the
		// checker, because that agent may be routed again later.
		selectOutputChecker_xjal.dropEvaluatedChoice( agent );
	}
	private void enterInput( InputBlock<T> block, T agent, boolean bulk ) {
		onEnter( agent );
	}//inputs
	private boolean output1InstantTransmission( OutputBlock<T> block )  {
		return true;
	}
	/**
	 * All five outputs draw from the same single input block.
	 */
	private InputBlock output1InputBlock( OutputBlock<T> block ) {
		return input;
	}
	/**
	 * chosenExit is recorded and the checker is told about the exit before the user onExit1
	 * callback runs. That callback therefore runs after the choice has been checked.
	 */
	private void output1OnExit( OutputBlock<T> block, T agent ) {
		chosenExit = 1;
		selectOutputChecker_xjal.checkChoice( agent, 1 );
		onExit1( agent );
	}private boolean output2InstantTransmission( OutputBlock<T> block )  {
		return true;
	}
	private InputBlock output2InputBlock( OutputBlock<T> block ) {
		return input;
	}
	private void output2OnExit( OutputBlock<T> block, T agent ) {
		chosenExit = 2;
		selectOutputChecker_xjal.checkChoice( agent, 2 );
		onExit2( agent );
	}private boolean output3InstantTransmission( OutputBlock<T> block )  {
		return true;
	}
	private InputBlock output3InputBlock( OutputBlock<T> block ) {
		return input;
	}
	private void output3OnExit( OutputBlock<T> block, T agent ) {
		chosenExit = 3;
		selectOutputChecker_xjal.checkChoice( agent, 3 );
		onExit3( agent );
	}private boolean output4InstantTransmission( OutputBlock<T> block )  {
		return true;
	}
	private InputBlock output4InputBlock( OutputBlock<T> block ) {
		return input;
	}
	private void output4OnExit( OutputBlock<T> block, T agent ) {
		chosenExit = 4;
		selectOutputChecker_xjal.checkChoice( agent, 4 );
		onExit4( agent );
	}private boolean output5InstantTransmission( OutputBlock<T> block )  {
		return true;
	}
	private InputBlock output5InputBlock( OutputBlock<T> block ) {
		return input;
	}
	private void output5OnExit( OutputBlock<T> block, T agent ) {
		chosenExit = 5;
		selectOutputChecker_xjal.checkChoice( agent, 5 );
		onExit5( agent );
	}
	/*methods for internal selectOutputChecker*/
	
	private void calcProbabilities( SelectOutputChecker_xjal<T> checker, T agent, double[] p ) {
		fillProbabilities(agent,p);
	}
	private int calcExitNumber( SelectOutputChecker_xjal<T> checker, T agent ) {
		return chooseExit(agent);
	}

	/**
	 * Returns the full name of this block followed by the states of its ports.
	 */

	public String toString() {
		String s = getFullName()+": SelectOutput5\n";
		s += Messages.format(Messages.dR)+in+"\n";
		s += Messages.format(Messages.dM)+out1+"\n";
		s += Messages.format(Messages.dN)+out2+"\n";
		s += Messages.format(Messages.dO)+out3+"\n";
		s += Messages.format(Messages.dP)+out4+"\n";
		s += Messages.format(Messages.dQ)+out5;

		return s;
	}

	@MireMexInternalAPI
	public InPort getInPort(Port<?, ?> out) {
		// Any of the five internal out ports leads back to the shared input port. A port not owned
		// by this block gives null.
		if (out == output1.out || out == output2.out || out == output3.out || out == output4.out || out == output5.out)
			return input.in;
		else
			return null;
	}
	
	private int chooseExit ( T agent)
	{
		if( type == TYPE_CONDITIONS ) {
			{
				// Conditions are tested in order and testing stops at the first true one, so later
				// conditions are not evaluated for that agent. No fifth condition exists: when
				// conditions 1 to 4 are all false, the agent takes output5.
				if( condition1( agent ) )
					return 1;
				else if( condition2( agent ) )
					return 2;
				else if( condition3( agent ) )
					return 3;
				else if( condition4( agent ) )
					return 4;
				else
					return 5;
			}
		} else if( type == TYPE_EXIT_NUMBER ) {
			{
				int n = exitNumber( agent );
				// The allowed range 1..5 matches the five outputBlocks entries, which
				// selectOutputBlock indexes by n-1.
				if( n < 1 || n > 5 )
				{
					error( Messages.format(Messages.eB,"exitNumber",n) );
				}
				return n;
			}
		} else {
			// Only TYPE_PROBABILITIES reaches this branch. selectOutputBlock never calls
			// chooseExit for that type, but the checker can still call in through calcExitNumber.
			throw error( "Internal error: incorrect type: "+type );
		}
	}private OutputBlock selectOutputBlock ( T agent)
	{
		// A null type throws NullPointerException here, as for any switch on an enum. For
		// conditions and exit numbers, an exit n maps to outputBlocks entry n-1, so exit 1 is
		// output1 and exit 5 is output5.
		switch( type ) {
			case TYPE_CONDITIONS:
			case TYPE_EXIT_NUMBER: {
				{
					int exitNum = chooseExit( agent );
					// outputBlocks is filled only in doCreate, so this lookup needs doCreate to
					// have run. A value of n outside 1..5 has no entry in the list.
					return outputBlocks.get(exitNum - 1);
				}
			}
			case TYPE_PROBABILITIES: {
				{
					// This is the one shared array from initVariables, refilled for every arriving
					// agent. The checker receives this same array object each time.
					double[] p = probabilities;
					fillProbabilities(agent,p);
					selectOutputChecker_xjal.registerProbabilities( agent, p );

					/**The probabilities are automatically normalized.*/
					double selector = uniform( p[0]+p[1]+p[2]+p[3]+p[4] );

					// Cumulative walk over the first four weights only. With all weights 0.2 and
					// selector 0.5, the sum goes 0.2, 0.4, 0.6, and 0.6 is the first value above
					// 0.5, so index 2 (output3) is taken.
					double sum = 0.0;
					for( int i = 0; i < p.length-1; i++ ) {
						sum += p[i];
						if( selector < sum ) {
							return outputBlocks.get(i);
						}
					}
					// No cumulative sum of the first four weights exceeded the selector, so the
					// remaining share goes to output5. Weights of zero on outputs 1 to 4 therefore
					// send every agent here.
					return output5;
				}
			}
			default: {
				// This is reached only if Type gains a constant that this switch does not list.
				throw new IncompatibleClassChangeError();
			}
		}
	}

	/**
	 * Every probability method is called once per arriving agent, in output order 1 to 5. Results
	 * go into p[0]..p[4], so p must have at least five entries.
	 */
	private void fillProbabilities ( T agent, double[] p)
	{
		p[0] = probability1( agent );
		p[1] = probability2( agent );
		p[2] = probability3( agent );
		p[3] = probability4( agent );
		p[4] = probability5( agent );
	}
	
	private double currentTime() {return time();}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() { return false; }
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal() { return new double[]{0,13,26,13}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal() { return new double[]{0,-13,0,13}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal() { return new double[]{0,0,0,0}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDX_xjal() { return new double[]{0,0,8}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDY_xjal() { return new double[]{0,70,70}; }
	@MireMexInternalCodegenAPI
	protected static final double[] _iconLine1_pointsDZ_xjal() { return new double[]{0,0,0}; }
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font("SansSerif", Font.PLAIN, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut1_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut2_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut3_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut4_Font = _iconInfoIn_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut5_Font = _iconInfoIn_Font;
	protected static final Color _iconBackground_Fill_Color = new Color(-11362349,true);
	protected static final Color _iconLine1_Line_Color = new Color(-11362349,true);
	protected static final Color _iconLine2_Line_Color = new Color(-11362349,true);
	protected static final Color _iconLine3_Line_Color = new Color(-11362349,true);
	protected static final Color _iconLine4_Line_Color = new Color(-11362349,true);
	@MireMexInternalCodegenAPI
	@SuppressWarnings("unused")
	private void addLevelElements(){
		level.addAll(

		);
	}
	protected ShapeText iconInfoIn;
	protected ShapeText iconInfoOut1;
	protected ShapeText iconInfoOut2;
	protected ShapeText iconInfoOut3;
	protected ShapeText iconInfoOut4;
	protected ShapeText iconInfoOut5;
	protected ShapeGroup iconInfo;
	protected ShapePolyLine iconBackground;
	protected ShapePolyLine iconLine1;
	protected ShapeLine iconLine2;
	protected ShapeLine iconLine3;
	protected ShapeLine iconLine4;
	/**
	 * Model element property containing the root level 
	 */
	protected Level level;
	/**
	 * Agent property with the array of all levels of 2D presentation 
	 */
	private Level[] levels;
	/**
	 * Model element property containing shapes of the presentation 
	 */
	protected ShapeTopLevelPresentationGroup presentation;
	/**
	 * Model element property containing shapes of the model element 
	 */
	protected ShapeModelElementsGroup icon;
	@Override
	public boolean onShapeClick(int shapeId, int subId, double x, double y){
		// Clicking the counters hides them, and clicking the diamond toggles them. Both cases
		// return false.
		switch(shapeId){
		case _iconInfo: // this is ShapeGroup:
			setCountersVisible(false);
			return false;
		case _iconBackground: // this is ShapePolyLine:
			setCountersVisible(!isCountersVisible());
			return false;
		default:
			return super.onShapeClick(shapeId, subId, x, y);
		}
	}
	/**
	 * Indices of shapes in the model element 
	 */
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoIn = 1;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut1 = 2;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut2 = 3;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut3 = 4;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut4 = 5;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfoOut5 = 6;
	@MireMexInternalCodegenAPI
	protected final static int _iconInfo = 7;
	@MireMexInternalCodegenAPI
	private void updateIconInfoIn(final ShapeText target){
		target.setX(0.0);
		target.setY(0.0);
		target.setText(in.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoOut1(final ShapeText target){
		// Output counters share x 20 and are spaced 20 apart in y: 0, 20, 40, 60, 80 for outputs 1
		// to 5.
		target.setX(20.0);
		target.setY(0.0);
		target.setText(out1.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoOut2(final ShapeText target){
		target.setX(20.0);
		target.setY(20.0);
		target.setText(out2.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoOut3(final ShapeText target){
		target.setX(20.0);
		target.setY(40.0);
		target.setText(out3.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoOut4(final ShapeText target){
		target.setX(20.0);
		target.setY(60.0);
		target.setText(out4.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfoOut5(final ShapeText target){
		target.setX(20.0);
		target.setY(80.0);
		target.setText(out5.count());
	}
	@MireMexInternalCodegenAPI
	private void updateIconInfo(final ShapeGroup target){
		target.setVisible(isCountersVisible());
	}
	@MireMexInternalCodegenAPI
	private void updateIconBackgroundFill(ShapePolyLine target2){
		// The icon is coloured by whether any agent has entered through the input.
		target2.setFillColor(BlockIcons.activityColor(in.count()>0));
	}
	@MireMexInternalCodegenAPI
	protected final static int _iconBackground = 8;
	@MireMexInternalCodegenAPI
	private void updateIconLine1(ShapePolyLine target2){
		target2.setLineColor(BlockIcons.activityColor(in.count()>0));
	}
	@MireMexInternalCodegenAPI
	protected final static int _iconLine1 = 9;
	@MireMexInternalCodegenAPI
	private void updateIconLine2(ShapeLine target2){
		target2.setColor(BlockIcons.activityColor(in.count()>0));
	}
	@MireMexInternalCodegenAPI
	protected final static int _iconLine2 = 10;
	@MireMexInternalCodegenAPI
	private void updateIconLine3(ShapeLine target2){
		target2.setColor(BlockIcons.activityColor(in.count()>0));
	}
	@MireMexInternalCodegenAPI
	protected final static int _iconLine3 = 11;
	@MireMexInternalCodegenAPI
	private void updateIconLine4(ShapeLine target2){
		target2.setColor(BlockIcons.activityColor(in.count()>0));
	}
	@MireMexInternalCodegenAPI
	protected final static int _iconLine4 = 12;
	@MireMexInternalCodegenAPI
	protected final static int _SHAPE_NEXT_ID_xjal = 13;
	/**
	 * Returns all the 2D presentation levels of this agent
	 */
	public Level[] getLevels() {
		return levels;
	}
	@MireMexInternalCodegenAPI
	private void createIconShapes(){
		iconInfoIn=new ShapeText(SHAPE_DRAW_2D,true,10.0,-6.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoIn_Font,ALIGNMENT_RIGHT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoIn(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut1=new ShapeText(SHAPE_DRAW_2D,true,8.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut1_Font,ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoOut1(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut2=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut2_Font,ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoOut2(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut3=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut3_Font,ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoOut3(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut4=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut4_Font,ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoOut4(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoOut5=new ShapeText(SHAPE_DRAW_2D,true,7.0,-3.0,0.0,0.0,ColorConstants.blue,"0",_iconInfoOut5_Font,ALIGNMENT_LEFT){
			@Override
			public void updateDynamicProperties(){
				updateIconInfoOut5(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground=new ShapePolyLine(SHAPE_DRAW_2D,true,47.0,50.0,0.0,null,_iconBackground_Fill_Color,4
			,_iconBackground_pointsDX_xjal(),_iconBackground_pointsDY_xjal(),_iconBackground_pointsDZ_xjal()
			,false,10.0,1.0,LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){
				updateIconBackgroundFill(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double localX, double localY) {
				return SelectOutput5.this.onShapeClick(_iconBackground, 0, localX, localY);
			}
		};
		iconLine1=new ShapePolyLine(SHAPE_DRAW_2D,true,60.0,60.0,0.0,_iconLine1_Line_Color,null,3
			,_iconLine1_pointsDX_xjal(),_iconLine1_pointsDY_xjal(),_iconLine1_pointsDZ_xjal()
			,false,10.0,2.0,LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){
				updateIconLine1(this);
				super.updateDynamicProperties();
			}
		};
		iconLine2=new ShapeLine(SHAPE_DRAW_2D,true,61.0,70.0,0.0,_iconLine2_Line_Color,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){
				updateIconLine2(this);
				super.updateDynamicProperties();
			}
		};
		iconLine3=new ShapeLine(SHAPE_DRAW_2D,true,61.0,90.0,0.0,_iconLine3_Line_Color,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){
				updateIconLine3(this);
				super.updateDynamicProperties();
			}
		};
		iconLine4=new ShapeLine(SHAPE_DRAW_2D,true,61.0,110.0,0.0,_iconLine4_Line_Color,7.0,0.0,0.0,2.0,10.0,LINE_STYLE_SOLID){
			@Override
			public void updateDynamicProperties(){
				updateIconLine4(this);
				super.updateDynamicProperties();
			}
		};
	}
	@MireMexInternalCodegenAPI
	private void createIconGroup(){
		iconInfo=new ShapeGroup(this,SHAPE_DRAW_2D,true,50.0,50.0,0.0,0.0,new Object[]{iconInfoIn,iconInfoOut1,iconInfoOut2,iconInfoOut3,iconInfoOut4,iconInfoOut5}){
			@Override
			public void updateDynamicProperties(){
				updateIconInfo(this);
				super.updateDynamicProperties();
			}
			@MireMexInternalCodegenAPI
			public boolean onClick(double localX, double localY) {
				return SelectOutput5.this.onShapeClick(_iconInfo, 0, localX, localY);
			}
		};
	}
	@MireMexInternalCodegenAPI
	private void finishCreate(){
	}
	/**
	 * Creates the presentation level and the icon shapes
	 */
	@MireMexInternalCodegenAPI
	private void createLevel() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		levels = new Level[]{level};
		createIconShapes();
	}

	/**
	* Returns top-level shape node for this agent.
	*/
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape(){
		// This is null until doCreate has built the presentation group.
		return presentation;
	}
	/**
	* Returns top-level shape node for this agent.
	*/
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape(){
		// This is null until doCreate has built the icon group.
		return icon;
	}
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if (port == in)
			return "in";
		if (port == out5)
			return "out5";
		if (port == out1)
			return "out1";
		if (port == out3)
			return "out3";
		if (port == out2)
			return "out2";
		if (port == out4)
			return "out4";
		return super.getNameOf(port);
	}
	/**
	 * The input port of the block. Agents arrive at the block through this port.<br>
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);

	
	/**
	 * The output port providing a way for agents to exit the block through the fifth output
	 */
	public FlowchartMappedPort out5 = new FlowchartMappedPort(this);
	
	/**
	 * The output port providing a way for agents to exit the block through the first output
	 */
	public FlowchartMappedPort out1 = new FlowchartMappedPort(this);
	
	/**
	 * The output port providing a way for agents to exit the block through the third output
	 */
	public FlowchartMappedPort out3 = new FlowchartMappedPort(this);
	
	/**
	 * The output port providing a way for agents to exit the block through the second output
	 */
	public FlowchartMappedPort out2 = new FlowchartMappedPort(this);
	
	/**
	 * The output port providing a way for agents to exit the block through the fourth output
	 */
	public FlowchartMappedPort out4 = new FlowchartMappedPort(this);
	
	/**
	 * Constructor for base model
	 */
	public SelectOutput5(Engine engine, Agent owner, AgentList<? extends SelectOutput5> population) {
		super(engine, owner, population);
		// Internal blocks and icon shapes are created here. Wiring and configuration wait until
		// doCreate.
		createSubobjects();
		
	}


	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		afterSubobjects();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createSubobjects();
	}

	@MireMexInternalCodegenAPI
	private void createSubobjects() {
		// The internal blocks are created in a fixed order, and the level and its shapes follow
		// them.
		input = instantiate_input_xjal();
		output1 = instantiate_output1_xjal();
		output2 = instantiate_output2_xjal();
		output3 = instantiate_output3_xjal();
		output4 = instantiate_output4_xjal();
		output5 = instantiate_output5_xjal();
		selectOutputChecker_xjal = instantiate_selectOutputChecker_xjal_xjal();
		createLevel();
		afterSubobjects();
	}
	@MireMexInternalCodegenAPI
	private void afterSubobjects() {
	}


	/**
	 * Constructor for top-level agent
	 */
	public SelectOutput5() {
		
	}
	
	/**
	 * Constructor for top-level agent
	 */
	public SelectOutput5( Type _par_type , boolean _par_choiceIsVolatile ) {

		// The given values are stored directly, so no change handler runs for them.
		markParametersAreSet();
			this.type = _par_type;
			this.choiceIsVolatile = _par_choiceIsVolatile;
	}

	@MireMexInternalCodegenAPI
	private void prepareCreate() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		prepareCreate();
		initVariables();
		
		// The shared collection map is fetched, or created on first use, by the root agent.
		ExtRootModelAgent emRoot = getRootAgent().ext(ExtRootModelAgent.class);
		@SuppressWarnings("unchecked")
		Map<String, Object> usdCollections = (Map<String, Object>) emRoot.getCustomObject("UsdCollections", () -> new LinkedHashMap<String, Object>());
		createIconGroup();
		addLevelElements();
		level.initialize();
		presentation = new ShapeTopLevelPresentationGroup(this,true,0,0,0,0,new Object[]{level});
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		{
			// From here on, outputBlocks entry i is output i+1. selectOutputBlock relies on this
			// order, and agents can only be routed once this list is filled.
			UtilitiesCollection.<OutputBlock>addAll(outputBlocks, new OutputBlock[]{output1,output2,output3,output4,output5});
			prepareCreate();
			icon = new ShapeModelElementsGroup(
					this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.SelectOutput5.icon", "modelElementDescriptors")
			, new Object[]{iconInfo,iconBackground,iconLine1,iconLine2,iconLine3,iconLine4}
			);
			icon.setIconOffsets(40,40);
		}
		// Each internal block is configured before createAsEmbedded and before the outer ports are
		// mapped. This order means no agent can reach an internal block that has not been set up.
		setupSpace(500,500,0);
		disableSteps();
		setNetworkUserDefined();
		setLayoutType(LAYOUT_USER_DEFINED);
		setupInput(input,null);
		setupInputSpeed(input,null);
		input.createAsEmbedded();
		setupOutput1(output1,null);
		setupOutput1Speed(output1,null);
		output1.createAsEmbedded();
		setupOutput2(output2,null);
		setupOutput2Speed(output2,null);
		output2.createAsEmbedded();
		setupOutput3(output3,null);
		setupOutput3Speed(output3,null);
		output3.createAsEmbedded();
		setupOutput4(output4,null);
		setupOutput4Speed(output4,null);
		output4.createAsEmbedded();
		setupOutput5(output5,null);
		setupOutput5Speed(output5,null);
		output5.createAsEmbedded();
		setupChecker(selectOutputChecker_xjal,null);
		setupCheckerEnvironment(selectOutputChecker_xjal,null);
		selectOutputChecker_xjal.createAsEmbedded();
		// Each outer port is wired to the matching internal port. Agents reach the internal blocks
		// only through these mappings.
		out1.map(output1.out);
		in.map(input.in);
		out2.map(output2.out);
		out3.map(output3.out);
		out4.map(output4.out);
		out5.map(output5.out);
		setupInitialConditions_xjal(SelectOutput5.class);
		finishCreate();
	}
	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// A speed of 1/60 m/s is set only when the new extension carries a space type and the
		// current spatial extension does not.
		if( ext instanceof ExtAgentWithSpatialMetrics ) {
				if( ext instanceof ExtWithSpaceType) {
					if ( !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ) {
						((ExtAgentWithSpatialMetrics)ext).setSpeed(1 / 60.0, MPS);
					}
				}
			}
	}

	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
		// Internal blocks start after the superclass start. The checker starts last.
		input.startAsEmbedded();
		output1.startAsEmbedded();
		output2.startAsEmbedded();
		output3.startAsEmbedded();
		output4.startAsEmbedded();
		output5.startAsEmbedded();
		selectOutputChecker_xjal.startAsEmbedded();
	}
	
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){

		initVariables();
	}

	@MireMexInternalCodegenAPI
	private void initVariables(){
		// -1 means no exit has been taken yet. Valid exits are 1..5.
		chosenExit = -1;
		// This array is reused for every draw in selectOutputBlock. Its length 5 must match
		// fillProbabilities and nProbabilities.
		probabilities = new double[5];
	}
	
	public List<Object> getEmbeddedObjects(){
		List<Object> result = super.getEmbeddedObjects();
		
		// When the superclass returns null, a new list is started so that the internal blocks are
		// still reported.
		if (result == null) {
			result = new LinkedList<Object>();
		}
		result.add(input);
		result.add(output1);
		result.add(output2);
		result.add(output3);
		result.add(output4);
		result.add(output5);
		result.add(selectOutputChecker_xjal);
		return result;
	}
	
	/**
	 * Returns population of this agent
	 */
	public AgentList<? extends SelectOutput5> getPopulation() {
		return (AgentList<? extends SelectOutput5>)super.getPopulation();
	}
	/**
	 * Returns agents from the agent's population, which are located within the specified distance from this agent.
	 */
	public List<? extends SelectOutput5> agentsInRange(double radius) {
		return (List<? extends SelectOutput5>)super.agentsInRange(radius);
	}
	/**
	 * The outer ports are destroyed first, then the internal blocks and the checker, and the
	 * superclass last.
	 */
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		/*destroy in*/
		in.onDestroy();
		/*destroy out5*/
		out5.onDestroy();
		/*destroy out1*/
		out1.onDestroy();
		/*destroy out3*/
		out3.onDestroy();
		/*destroy out2*/
		out2.onDestroy();
		/*destroy out4*/
		out4.onDestroy();
		/*destroy input*/
		input.onDestroy();
		/*destroy output1*/
		output1.onDestroy();
		/*destroy output2*/
		output2.onDestroy();
		/*destroy output3*/
		output3.onDestroy();
		/*destroy output4*/
		output4.onDestroy();
		/*destroy output5*/
		output5.onDestroy();
		/*destroy selectOutputChecker_xjal*/
		selectOutputChecker_xjal.onDestroy();
		super.onDestroy();
	}
	@MireMexInternalCodegenAPI
	public void doFinish(){
		super.doFinish();
		// Internal blocks finish after the superclass finish.
		input.doFinish();
		output1.doFinish();
		output2.doFinish();
		output3.doFinish();
		output4.doFinish();
		output5.doFinish();
		selectOutputChecker_xjal.doFinish();
	}
	@MireMexInternalLibraryAPI
	public boolean isPortStateAnimated(){
		return false;
	}
}
