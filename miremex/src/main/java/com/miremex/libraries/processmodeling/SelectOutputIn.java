/*
 * Routes each agent arriving at the port in to one of several registered SelectOutputOut blocks,
 * either by the exit that choice returns or by a draw weighted by each exit's probabilityOf. The
 * outer port in is mapped onto an embedded InputBlock whose hooks call back into this block to
 * pick the OutputBlock. An embedded SelectOutputChecker_xjal is fed the same probabilities and
 * choices. Exits register through addOutput into the outs list, which the first routing call
 * freezes together with the shared probabilities array, so every registration must happen before
 * that call. The remaining code builds a small diamond icon with a counter for the port in and an
 * info button that shows or hides it.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexInternalLibraryAPI;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Generic over the agent type T handled by the embedded input block and checker; the exits
 * themselves live in the SelectOutputOut blocks that register with this block.
 */
public class SelectOutputIn<T extends Agent>
	extends DEBlock
{
	/**
	 * When true, routing draws an exit weighted by each registered exit's probabilityOf; when
	 * false, it asks choice. selectOutputBlock reads it on every call, so a change applies to the
	 * next agent routed.
	 */
	public boolean conditionIsProbabilistic;

	@MireMexInternalCodegenAPI
	public boolean _conditionIsProbabilistic_DefaultValue_xjal()
	{
		SelectOutputIn self = this;
			return true
		    ;
	}

	/**
	 * Returns without any callback when the value is unchanged; otherwise it stores the value,
	 * runs the field-specific handler with the old value and then the general onChange.
	 */
	public void set_conditionIsProbabilistic( boolean newValue )
	{
		if( newValue == conditionIsProbabilistic )
			return;
		boolean oldValue = conditionIsProbabilistic;
		conditionIsProbabilistic = newValue;
		onChange_conditionIsProbabilistic_xjal(oldValue);
		onChange();
	}

	/**
	 * Re-runs the change handler with the current value passed as the previous one, for callers
	 * that changed the field directly.
	 */
	protected void onChange_conditionIsProbabilistic() {
		onChange_conditionIsProbabilistic_xjal( conditionIsProbabilistic );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_conditionIsProbabilistic_xjal( boolean previousValue ) {
		error(Messages.format(Messages.dL, "conditionIsProbabilistic"));
selectOutputChecker_xjal.set_useProbabilities(conditionIsProbabilistic);
	}

	/**
	 * Copied into the checker's conditionIsVolatile by configureChecker and by the change handler;
	 * routing in this block does not read it.
	 */
	public boolean choiceIsVolatile;

	@MireMexInternalCodegenAPI
	public boolean _choiceIsVolatile_DefaultValue_xjal()
	{
		SelectOutputIn self = this;
			return false
		    ;
	}

	public void set_choiceIsVolatile( boolean newValue )
	{
		if( newValue == choiceIsVolatile )
			return;
		boolean oldValue = choiceIsVolatile;
		choiceIsVolatile = newValue;
		onChange_choiceIsVolatile_xjal(oldValue);
		onChange();
	}

	protected void onChange_choiceIsVolatile() {
		onChange_choiceIsVolatile_xjal( choiceIsVolatile );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_choiceIsVolatile_xjal( boolean previousValue ) {
		error(Messages.format(Messages.dL, "choiceIsVolatile"));
selectOutputChecker_xjal.set_conditionIsVolatile(choiceIsVolatile);
	}

	/**
	* Returns the exit the agent should follow.
	*/
	public SelectOutputOut choice(T agent  )
	{
		// The default returns null, which findChoice rejects with an error, so routing with
		// conditionIsProbabilistic false needs this method to return a SelectOutputOut registered
		// with this block.
		SelectOutputIn self = this;
			return null
		    ;
		
		
	}

	/**
	* Code to be executed on entering agent.
	*/
	public void onEnter(T agent  )
	{
		// Reached through handleEnter for each agent the embedded input block reports as entering;
		// the default body does nothing.
		SelectOutputIn self = this;
	}

	@Override
	public void setParametersToDefaultValues()
	{
		// Resets after the parent's defaults using the same default methods, so
		// conditionIsProbabilistic becomes true and choiceIsVolatile false.
		super.setParametersToDefaultValues();
		conditionIsProbabilistic = _conditionIsProbabilistic_DefaultValue_xjal();
		choiceIsVolatile = _choiceIsVolatile_DefaultValue_xjal();
	}

	/**
	 * Shared by all instances and filled lazily by getParameterNames.
	 */
	private static String[] parameterNames;
	@Override
	public boolean setParameter(String name, Object value, boolean callback)
	{
		String s0 = name;
		// The hashCode switch narrows to a candidate name, and the equals check sends any other
		// string with the same hash on to the parent. With callback set, the value goes through
		// the setter and its change handlers; otherwise the field is written directly. The cast
		// means the value must be a non-null Boolean for these two names.
		switch (s0.hashCode())
		{
		case -1804513978:	// conditionIsProbabilistic
		    if (!s0.equals("conditionIsProbabilistic"))
				break;
			if(callback)
				set_conditionIsProbabilistic((Boolean)value);
			else
				conditionIsProbabilistic = (Boolean)value;
			return true;

		case 241305959:	// choiceIsVolatile
		    if (!s0.equals("choiceIsVolatile"))
				break;
			if(callback)
				set_choiceIsVolatile((Boolean)value);
			else
				choiceIsVolatile = (Boolean)value;
			return true;

		}
		return super.setParameter(name, value, callback);
	}

	@Override
	public <T> T getParameter(String name)
	{
		String s0 = name;
		// Same hash-then-equals lookup as setParameter; names not matched here are answered by the
		// parent.
		switch (s0.hashCode())
		{
		case -1804513978:	// conditionIsProbabilistic
		    if (!s0.equals("conditionIsProbabilistic"))
				break;
			return (T)(Boolean)conditionIsProbabilistic;

		case 241305959:	// choiceIsVolatile
		    if (!s0.equals("choiceIsVolatile"))
				break;
			return (T)(Boolean)choiceIsVolatile;

		}
		return super.getParameter(name);
	}

	@Override
	public String[] getParameterNames()
	{
		// Builds the parent's names plus this block's two parameters on the first call and returns
		// the cached array on later calls.
		String[] vars = parameterNames;
		if( vars == null )
		{
		    List<String> varsList = new ArrayList<String>( Arrays.asList( super.getParameterNames() ) );
		    varsList.add( "conditionIsProbabilistic" );
		    varsList.add( "choiceIsVolatile" );
		    vars = varsList.<String>toArray( new String[varsList.size()] );
		    parameterNames = vars;
		}
		return vars;
	}

	/**
	 * Registered exits in registration order; index i lines up with probabilities[i] and with the
	 * number addOutput returned for that exit. resetVariables replaces it with a fresh ArrayList,
	 * and ensureInitialized replaces it with an unmodifiable view.
	 */
	private List<SelectOutputOut<?>> outs;

	/**
	 * Embedded block that receives agents through the port in; its routing hooks are bound to this
	 * block in instantiate_input_xjal.
	 */
	@MireMexInternalAPI
	public InputBlock<T> input ;


	/**
	 * Embedded checker that is given the probabilities and choices this block computes; its
	 * callbacks are bound in instantiate_selectOutputChecker_xjal_xjal.
	 */
	@MireMexInternalAPI
	public SelectOutputChecker_xjal<T> selectOutputChecker_xjal;

	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(SelectOutputIn.class);

	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Single view area at the origin, reported through getViewAreas.
	 */
	public ViewArea _origin_VA = new ViewArea( this, "[Origin]", 0, 0, 1000, 600 );

	@Override
	public String getNameOf( Agent agent )
	{
		// Names the two embedded agents by their fields; any other agent is named by the parent.
		if( agent == input ) return "input";
		if( agent == selectOutputChecker_xjal ) return "selectOutputChecker_xjal";
		return super.getNameOf( agent );
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf( Agent agent )
	{
		return super.getAnimationSettingsOf( agent );
	}

	@Override
	public String getNameOf( AgentList<?> list )
	{
		return super.getNameOf( list );
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> list )
	{
		return super.getAnimationSettingsOf( list );
	}

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0 ;

	/**
	 * Each routing hook of the input block delegates to a private method of this block and passes
	 * itself as callee, so the routing rules stay in this class. Database logging is switched off
	 * for this block.
	 */
	protected InputBlock<T> instantiate_input_xjal()
	{
		return new InputBlock<T>( getEngine(), this, null )
		{

			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB( com.miremex.engine.database.LoggingType loggingType )
			{
				return false;
			}

			@Override
			public boolean forwardImmediatelyToOutput( T agent, boolean calledFromWaiting )
			{
				return SelectOutputIn.this.forwardImmediately( this, agent, calledFromWaiting );
			}

			@Override
			public OutputBlock outputBlock( T agent, boolean calledFromWaiting )
			{
				return SelectOutputIn.this.selectOutputBlock( this, agent, calledFromWaiting );
			}

			@Override
			public void onCancelEnter( T agent, boolean calledUponExitAgent )
			{
				SelectOutputIn.this.dropChoice( this, agent, calledUponExitAgent );
			}

			@Override
			public void onEnter( T agent, boolean calledFromWaiting )
			{
				SelectOutputIn.this.handleEnter( this, agent, calledFromWaiting );
			}
		};
	}

	private void initInputParameters( InputBlock<T> castedElement, TableInput table ){
	}

	@MireMexInternalCodegenAPI
	private void setInputSpeed( InputBlock<T> castedElement, TableInput table ){
		// Fixed speed given to the embedded input block before doCreate creates it.
		castedElement.setSpeed(10.0, MPS);
	}

	protected SelectOutputChecker_xjal<T> instantiate_selectOutputChecker_xjal_xjal()
	{
		// The checker asks this block for probabilities, the chosen exit number and exit names, so
		// it sees the same computations that routing uses.
		return new SelectOutputChecker_xjal<T>( getEngine(), this, null )
		{
			@Override
			public void calcProbabilitiesForCheck( T choice, double[] probabilities )
			{
				SelectOutputIn.this.calcProbabilities( this, choice, probabilities );
			}

			@Override
			public int calcExitNumberForCheck( T choice )
			{
				return SelectOutputIn.this.calcExitNumber( this, choice );
			}

			@Override
			public String exitNameFormatter( int exitNumber )
			{
				return SelectOutputIn.this.formatExitName( this, exitNumber );
			}
		};
	}

	private void configureChecker( SelectOutputChecker_xjal<T> castedElement, TableInput table ){
		// Copies the parameter values current at creation; later changes reach the checker only
		// through the change handlers. The port in is the port the checker is told to mark on
		// error.
		castedElement.useProbabilities = conditionIsProbabilistic;
		castedElement.nProbabilities = castedElement._nProbabilities_DefaultValue_xjal();
		castedElement.conditionIsVolatile = choiceIsVolatile;
		castedElement.portToMarkOnError = in;
	}

	@MireMexInternalCodegenAPI
	private void setCheckerEnvironment( SelectOutputChecker_xjal<T> castedElement, TableInput table ){
		// Places the checker inside this block at the origin.
		castedElement.setEnvironment(this);
		castedElement.setXYZ(0, 0, 0);
	}

	private boolean forwardImmediately( InputBlock<T> callee, T agent, boolean calledFromWaiting )
	{
		// Returns true for every agent, whatever calledFromWaiting says.
		return true;
	}

	private OutputBlock selectOutputBlock( InputBlock<T> callee, T agent, boolean calledFromWaiting  )
	{
		// The first routing call runs the lazy setup, which freezes outs; addOutput fails after
		// that.
		ensureInitialized();

		if( conditionIsProbabilistic )
		{
			// Fills the shared probabilities array in outs order and returns the total, and the
			// checker is handed the same array before the draw.
			double sum = sumProbabilities( agent, probabilities );
			selectOutputChecker_xjal.registerProbabilities( agent, probabilities );

			// Takes a draw from uniform(sum) and picks the first exit whose running prefix sum
			// exceeds it. Example: weights 0.2, 0.5 and 0.3 give imax 2; a draw of 0.6 passes 0.2,
			// stops at 0.7 and returns outs[1]. The last exit is never tested, so a draw such as
			// 0.9, not below any earlier prefix sum, falls through to it.
			double value = uniform( sum );
			double px = 0.0;
			int imax = probabilities.length - 1;
			for( int i = 0; i < imax; i++ )
			{
				px += probabilities[i];
				if( value < px )
					return outs.get( i ).output;
			}

			return outs.get( outs.size() - 1 ).output;
		}

		// Routing by choice goes through findChoice, which raises an error for a null exit or an
		// exit belonging to another block.
		SelectOutputOut<T> so = findChoice( agent );
		return so.output;
	}

	/**
	 * For a cancelled entry, the checker discards the choice it had evaluated for that agent.
	 */
	private void dropChoice( InputBlock<T> callee, T agent, boolean calledUponExitAgent )
	{
		selectOutputChecker_xjal.dropEvaluatedChoice( agent );
	}

	private void handleEnter( InputBlock<T> callee, T agent, boolean calledFromWaiting )
	{
		onEnter( agent );
	}

	/**
	 * Fills the checker's array through sumProbabilities and discards the sum. The loop runs over
	 * the passed array's length, so that length must not exceed the number of registered exits.
	 */
	private void calcProbabilities( SelectOutputChecker_xjal<T> callee, T choice, double[] probabilities )
	{
		sumProbabilities( choice, probabilities );
	}

	/**
	 * Resolves the exit through findChoice, so the same errors as in routing apply, and returns a
	 * number stored on the chosen SelectOutputOut.
	 */
	private int calcExitNumber( SelectOutputChecker_xjal<T> callee, T choice )
	{
		SelectOutputOut<T> so = findChoice( choice );
		return so.a;
	}

	/**
	 * pos indexes outs in registration order; an index outside the list makes List.get throw
	 * IndexOutOfBoundsException.
	 */
	private String formatExitName( SelectOutputChecker_xjal<T> callee, int pos )
	{
		SelectOutputOut<?> so = outs.get( pos );
		return so.getFullName();
	}

	@Override
	public String toString()
	{
		String s = getFullName() + ": SelectOutput" + "\n";
		s += Messages.format( Messages.dR ) + in + "\n";
		// Lists at most two exits and summarises the rest. With five exits, the third pass sets
		// cnt to 5 - 3 + 1 = 3 and appends "3 more ...", which covers exits three to five.
		int cnt = 0;
		for( SelectOutputOut<?> o : outs )
		{
			cnt++;
			if( cnt > 2 )
			{
				cnt = outs.size() - cnt + 1;
				s += cnt + " more ..." + "\n";
				break;
			}
			s += "  " + o.getFullName() + ": " + o.out + "\n";
		}

		return s;
	}


	@MireMexInternalAPI
	public InPort getInPort( OutPort port )
	{
		return null;
	}

	/**
	 * Returns the index the new exit takes in outs, read before the add, so the first registration
	 * gets 0. Once ensureInitialized has wrapped outs as unmodifiable, add throws and the failure
	 * is reported as an error about connecting to an already started block.
	 */
	int addOutput( SelectOutputOut<?> out )
	{
		try
		{
			int res = outs.size();
			outs.add( out );
			return res;
		}
		catch( Exception e )
		{
			throw error( "New SelectOutputOut block cannot be connected to already started SelectOutputIn block" );
		}
	}

	private void ensureInitialized()
	{
		// probabilities serves as the initialised flag: it is null until this method runs and
		// becomes null again after resetVariables.
		if( probabilities != null )
			return;

		if( outs.isEmpty() )
			error( "Should be at least one SelectOutputOut block referencing to this block." );

		// Freezing outs, sizing probabilities and telling the checker the count happen together,
		// so all three agree on the number of exits from here on.
		outs = Collections.unmodifiableList( outs );
		probabilities = new double[outs.size()];
		selectOutputChecker_xjal.set_nProbabilities( outs.size() );
	}

	public int count() {
		// Counts the agents in the embedded input block, not at the outer port.
		return input.count();
	}


	/**
	 * Scratch array reused by every probabilistic routing call, with one slot per registered exit;
	 * it is null before ensureInitialized.
	 */
	private double[] probabilities;

	/**
	 * Writes each exit's weight for the agent into the given array and returns the sum. Example:
	 * two exits weighing 1 and 3 fill the array with {1, 3} and return 4.
	 */
	private double sumProbabilities( T agent, double[] probabilities )
	{
		double sum = 0.0;
		for( int i = 0; i < probabilities.length; i++ )
		{
			double p = outs.get( i ).probabilityOf( agent );
			probabilities[i] = p;
			sum += p;
		}

		return sum;
	}

	/**
	 * Accepts the exit from choice only if it is non-null and its selectOutputIn is this block;
	 * otherwise it throws an error that names the agent and the exit's full name, or null.
	 */
	private SelectOutputOut<T> findChoice( T agent )
	{
		SelectOutputOut<T> o = choice( agent );
		if( o == null || o.selectOutputIn != this )
			throw error( "Invalid Output Choice for agent %s: %s. Should be SelectOutputOut connected with this SelectOutputIn block.", agent, o == null ? null : o.getFullName() );

		return o;
	}

	private double currentTime()
	{
		return time();
	}

	//====================== Auxilary methods ========================================//
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas( Map<String, ViewArea> customViewAreas )
	{
		// Registers the origin view area when a map is given and counts it in either case, so the
		// result is one more than the parent's count.
		if(customViewAreas != null)
		{
			customViewAreas.put("_origin_VA", _origin_VA);
		}
		int count = 0 ;
		count += super.getViewAreas( customViewAreas );
		return 1+count;
	}

	// Presentation
	protected Level level;
	/**
	 * Holds the single level made in createLevels; getLevels returns this array and doCreate
	 * initialises each level in it.
	 */
	private Level[] levels;

	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapePolyLine iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;


	protected ShapeModelElementsGroup icon;
	protected ShapeTopLevelPresentationGroup presentation;
	
	/**
	 * Ids the clickable shapes pass to onShapeClick; _SHAPE_NEXT_ID_xjal is the first id after
	 * them.
	 */
	@MireMexInternalCodegenAPI
	protected static final int 	_iconClickSensor      	        =  1 ,
			_iconInfoIn                           	=  2 ,
			_iconInfo                             	=  3 ,
			_iconBackground                       	=  4 ,
			_iconInfoButton                       	=  5 ,
			_iconInfoButtonLine                   	=  6 , 
			_SHAPE_NEXT_ID_xjal                   	=  7 ;
	protected static final Color _iconBackground_Fill_Color = new Color( -11362349, true );
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = new Font( Font.SANS_SERIF, Font.PLAIN, 10 );

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible( Agent agent )
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
	/**
	 * The click sensor is a triangle with points (0,0), (-9,9) and (0,18) relative to its
	 * position.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[] {0.0, -9.0, 0.0};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] {0.0, 9.0, 	18.0};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] {0.0, 0.0, 	0.0};
	}	
	
	
	/**
	 * The background points trace a diamond 20 wide and 20 tall starting from its left tip; the
	 * values near 10 and 0 are those coordinates up to floating-point rounding.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal() {
		return new double[] {0.0, 			9.999999999999996, 	20.0, 				10.000000000000004};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal() {
		return new double[] {0.0, 			-10.000000000000004, 	-2.4492935982947065E-15, 9.999999999999996};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal() {
		return new double[] {0.0, 0.0, 0.0, 0.0};
	}	
	
	
	/**
	 * The info button is a triangle 14 high pointing right; the white line drawn at the same
	 * position runs along its vertical edge.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] {0.0, 7.0, 0.0};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] {0.0, 7.0, 14.0};
	}	
	
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] {0.0, 0.0, 	0.0};
	}	
	
	
	@MireMexInternalCodegenAPI
	private void addLevelElements()
	{
		level.addAll(new LevelElement[] {
		});
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick( int shapeId, int eventType, double pickRayX, double pickRayY )
	{
		// The click sensor returns true and does nothing else; the info group hides the counters
		// and the info button toggles them, and both return false. Other ids go to the parent.
		switch( shapeId ) {

		case _iconClickSensor      	 :
			return true;

		case _iconInfo               :  setCountersVisible( false );
			return false;

		case _iconInfoButton         :  setCountersVisible( !isCountersVisible() );
			return false;

		}

		return super.onShapeClick( shapeId, eventType, pickRayX, pickRayY );
	}	
	
	@MireMexInternalCodegenAPI
	private void updateCounterText(ShapeText shape)
	{
		// Shows the count reported by the port in, refreshed on every dynamic update.
		shape.setX(0d);
		shape.setY(0d);
		shape.setText(this.in.count());
		
	}

	@MireMexInternalCodegenAPI
	private void updateCounterGroup(ShapeGroup shape)
	{
		shape.setVisible(this.isCountersVisible());
		
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackgroundColor(ShapePolyLine shape)
	{
		// The background colour follows whether the port in counts any agents.
		shape.setFillColor(BlockIcons.activityColor(this.in.count() > 0));
		
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonColor(ShapePolyLine shape)
	{
		shape.setFillColor(BlockIcons.groupFill);
		
	}

	@MireMexInternalCodegenAPI
	private void updateInfoButtonLineColor(ShapeLine shape)
	{
		shape.setColor(com.miremex.engine.presentation.ColorConstants.white);
		
	}

	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void createShapes()
	{
		// Positions are fixed in model units. Each shape with dynamic properties runs its update
		// method before the parent's update, and the clickable shapes forward clicks to
		// onShapeClick with their own id.
		iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 60.0, 41.0, 0.0, null, null, 3, _iconClickSensor_pointsDX_xjal() , _iconClickSensor_pointsDY_xjal() , _iconClickSensor_pointsDZ_xjal() ,false, 10.0, 1.0, LINE_STYLE_SOLID) {
            @MireMexInternalCodegenAPI
            public boolean onClick( double pickRayX, double pickRayY ) { return onShapeClick(_iconClickSensor, 0, pickRayX, pickRayY ); }
        };
		iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 13.0, -5.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
        	@Override
            public void updateDynamicProperties() {
				updateCounterText(this);
				super.updateDynamicProperties(); }
        };
		iconBackground = new ShapePolyLine(SHAPE_DRAW_2D, true, 50.0, 50.0, 0.0, null, _iconBackground_Fill_Color, 4, _iconBackground_pointsDX_xjal() , _iconBackground_pointsDY_xjal() , _iconBackground_pointsDZ_xjal() ,false, 10.0, 1.0, LINE_STYLE_SOLID) {
        	@Override
            public void updateDynamicProperties() {
				updateIconBackgroundColor(this);
				super.updateDynamicProperties(); }
        };
		iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 61.0, 43.0, 0.0, null, com.miremex.engine.presentation.ColorConstants.white, 3, _iconInfoButton_pointsDX_xjal() , _iconInfoButton_pointsDY_xjal() , _iconInfoButton_pointsDZ_xjal() ,false, 10.0, 1.0, LINE_STYLE_SOLID) {
        	@Override
            public void updateDynamicProperties() {
				updateInfoButtonColor(this);
				super.updateDynamicProperties(); }

            @MireMexInternalCodegenAPI
            public boolean onClick( double pickRayX, double pickRayY ) { return onShapeClick(_iconInfoButton, 0, pickRayX, pickRayY ); }
        };
		iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 61.0, 43.0, 0.0, null, 0.0, 14.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
        	@Override
            public void updateDynamicProperties() {
				updateInfoButtonLineColor(this);
				super.updateDynamicProperties(); }
        };
	}

	@MireMexInternalCodegenAPI
	private void createIconInfo()
	{
		// The group wraps iconInfoIn, so createShapes must already have run; it runs from
		// createLevels during instantiateStructure.
		iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 50.0, 50.0,  0.0, 0.0, new Object[] {
			iconInfoIn} ) {
        	@Override
            public void updateDynamicProperties() {
				updateCounterGroup(this);
				super.updateDynamicProperties(); }

            @MireMexInternalCodegenAPI
            public boolean onClick( double pickRayX, double pickRayY ) { return onShapeClick(_iconInfo, 0, pickRayX, pickRayY ); }
        };
	}	
	
	@MireMexInternalCodegenAPI
	private void postConstructPresentation()
	{
	}

	private void createLevels()
	{
		// The level exists before the shapes are created; doCreate later adds the shapes to the
		// presentation.
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true) ;
		levels = new Level[] {level};
		createShapes();
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( Port<?, ?> port )
	{
		// Names the port in; other ports are named by the parent.
		if( port == in ) return "in";
		return super.getNameOf( port );
	}

	// Presentation END

	// Constructor

	public SelectOutputIn( com.miremex.engine.Engine engine, Agent owner, AgentList<? extends SelectOutputIn> pop )
	{
		// Builds the input block, checker, level and shapes at once; configuring them and creating
		// them as embedded agents waits for doCreate.
		super( engine, owner, pop );
		this.instantiateStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		onOwnerChangedStructure();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		instantiateStructure();
	}

	@MireMexInternalCodegenAPI
	private void instantiateStructure()
	{
		// Order matters: doCreate configures the input block and checker made here, and
		// createLevels makes the shapes that createIconInfo and the icon group refer to.
		input = instantiate_input_xjal();
		selectOutputChecker_xjal = instantiate_selectOutputChecker_xjal_xjal();
		createLevels();
		onOwnerChangedStructure();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerChangedStructure()
	{
	}

	// Constructor END

	/**
 * Creates SelectOutputIn block.
 */
	public SelectOutputIn()
	{
	}

	public SelectOutputIn(
		boolean conditionIsProbabilistic,
		boolean choiceIsVolatile
		)
	{
		// Marks the parameters as set before storing the two values passed in.
		markParametersAreSet();
		this.conditionIsProbabilistic = conditionIsProbabilistic;
		this.choiceIsVolatile = choiceIsVolatile;
	}



	@MireMexInternalCodegenAPI
	private void prepareCreate()
	{
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		prepareCreate();
		// Resets outs and probabilities first so registrations start from an empty list. The
		// presentation is then assembled from shapes made on the constructor path, the input block
		// and checker are configured and created, and the port in is mapped last.
		resetVariables();
		Map<?, ?> map = (Map<?, ?>)this.getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());
		createIconInfo();
		addLevelElements();
		for (Level level : levels)
		{
			level.initialize();
		}
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0, new Object[]
			{
				level
			});
		presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);
		prepareCreate();
		icon = new ShapeModelElementsGroup(this , (ModelElementDescriptorUtils[])this.getElementProperty("com.miremex.libraries.processmodeling.SelectOutputIn.icon", "modelElementDescriptors"), new Object[] 
			{
				iconClickSensor , iconInfo , iconBackground , iconInfoButton , iconInfoButtonLine 
			});
		icon.setIconOffsets( 50.0 , 40.0 );
		
		
			setupSpace(500,500, 0)

		;
		disableSteps();
		
		setNetworkUserDefined();
		setLayoutType( LAYOUT_USER_DEFINED );
		
				initInputParameters(input, null);
				setInputSpeed(input, null);

		input.createAsEmbedded();

				// The checker receives the parameter values as they stand at this point.
				configureChecker( selectOutputChecker_xjal, null );
				setCheckerEnvironment( selectOutputChecker_xjal, null );

		selectOutputChecker_xjal.createAsEmbedded();
		// Mapping in onto input.in sends arriving agents into the embedded input block, whose
		// hooks then do the routing.
		in.map( input.in );
		setupInitialConditions_xjal( SelectOutputIn.class );
		postConstructPresentation();

	}
	
	@MireMexInternalCodegenAPI
	public void setupExt_xjal( AgentExtension ext )
	{
		if( ( ext instanceof ExtAgentWithSpatialMetrics ) && ( ext instanceof ExtWithSpaceType ) && !( tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType ) ) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed( 0.016666666666666666, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		// The embedded agents start after this block's own start, the input block before the
		// checker.
		super.doStart();
		input.startAsEmbedded();
				
		selectOutputChecker_xjal.startAsEmbedded();

	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(  )
	{
		resetVariables();
	}

	@MireMexInternalCodegenAPI
	private void resetVariables()
	{
		// A fresh list lets SelectOutputOut blocks register again, and a null probabilities makes
		// the next routing call rerun ensureInitialized.
		outs = new ArrayList<SelectOutputOut<?>>();
		probabilities = null;
	}

	@Override
	public List<Object> getEmbeddedObjects()
	{
		// Extends the parent's list with the input block and checker, or creates a new list when
		// the parent returns null.
		List<Object> result = super.getEmbeddedObjects();
		if( result == null )
		{
			result = new LinkedList<Object>();
		}
		result.add( input );
		result.add( selectOutputChecker_xjal );
		return result;
	}

	// API


	@Override
	public AgentList<? extends SelectOutputIn> getPopulation()
	{
		return super.getPopulation();
	}


	@Override
	public List<? extends SelectOutputIn> agentsInRange( double distance )
	{
		return super.agentsInRange( distance );
	}

	// API END

	// Destroy

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Destroys the port first, then the embedded agents, and this block last through the
		// parent.
		in.onDestroy();
		input.onDestroy();
		selectOutputChecker_xjal.onDestroy();
		super.onDestroy();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doFinish()
	{
		// Finishing runs in the reverse order of destroying: the parent first, then the embedded
		// agents.
		super.doFinish();
		input.doFinish();
		selectOutputChecker_xjal.doFinish();
		
	}

	// Destroy END


	// Variables

	/**
	* Flowchart port.
	*/


	public FlowchartMappedPort in  = new FlowchartMappedPort(this);


	// Variables END

	@MireMexInternalLibraryAPI
	public boolean isPortStateAnimated(){
		return false;
	}

}
