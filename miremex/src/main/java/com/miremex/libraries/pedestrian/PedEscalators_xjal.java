/*
 * Routes each arriving pedestrian to one of several embedded escalator agents, then routes it back
 * out through the exit or cancel exit of the escalator that handled it. Agents entering through
 * the in port are passed to selectEscalatorBlock, whose choice calls chooseEscalator to pick an
 * escalator by the CLOSEST or CUSTOM policy of the agent's registered escalator and returns that
 * escalator's enterBlock. The out and ccl ports of every escalator converge on the shared
 * exitBlock and cancelBlock, which use the agent's entry in agentConfs to send it to that
 * escalator's exitSOO or cancelSOO. An agent must therefore be registered with registerAgent
 * before it reaches any of the three blocks. The escalators themselves are built by initEscalators
 * from the markup group, one per markup escalator. Escalators chosen by pedestrian groups are
 * cached and are dropped when a group disassembles or an escalator is removed.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Escalator;
import com.miremex.engine.markup.EscalatorGroup;
import com.miremex.engine.markup.EscalatorMovementDirection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.processmodeling.EntityLocationUpdater;
import com.miremex.libraries.processmodeling.SelectOutputIn;
import com.miremex.libraries.processmodeling.SelectOutputOut;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public
class PedEscalators_xjal<T extends Agent> extends PedBlock_xjal implements EntityLocationUpdater
{

	/*
	 * Parameters
	 */
	   @MireMexInternalCodegenAPI 
	 public
	  EscalatorGroup                                                  _markup_DefaultValue_xjal()
	{
	  // Null by default, so markup must be assigned before initEscalators runs, because onCreated
	  // iterates markup.getEscalators().
	  return null;
	}

	   /**
	    * Escalator group whose escalators each become one embedded PedEscalator_xjal in onCreated.
	    */
	   public EscalatorGroup markup;
	    
	            /**
	             * Assigning the same reference returns at once and fires no callbacks; otherwise
	             * the new value is stored first, so both callbacks see the new field, and the hook
	             * receives the previous value.
	             */
	            public void set_markup(EscalatorGroup _markup)
	      {
	        if ( _markup == markup ) return;
	        EscalatorGroup oldValue = markup;
	         markup = _markup;
	        onChange_markup_xjal(  oldValue );
	        onChange();
	      }

	      /**
	       * Passes the current value as the "old" value, so the hook runs without a real change.
	       */
	      protected  void onChange_markup()
	      {
	        onChange_markup_xjal( markup );
	      }

	      @MireMexInternalCodegenAPI
	      protected void onChange_markup_xjal( EscalatorGroup _oldValue )
	      { 
	            
	      }
	   

		/**
		 * Shared by all instances and built on first use by getParameterNames.
		 */
		@MireMexInternalCodegenAPI
		private static String[] parameterNames;
	
		@Override
		public void setParametersToDefaultValues()
		{
			super.setParametersToDefaultValues();
		        markup = _markup_DefaultValue_xjal();
		}
		
		@Override
		public boolean setParameter(String parameter, Object value, boolean checkValue)
		{
			// With checkValue true the value goes through set_markup and fires change callbacks;
			// with false it is stored directly. Any name other than "markup" is delegated to the
			// superclass.
			switch( parameter )
			{
			case "markup":
			{
		            if ( checkValue ) set_markup( (EscalatorGroup)value ); else markup = (EscalatorGroup)value;
			}
			return true;
	
			}
			return super.setParameter( parameter,  value,  checkValue);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T getParameter(String parameter)
		{
			switch( parameter )
			{
			case "markup":
			{
			return (T)this.markup;
			}
	
			}
			return super.getParameter(parameter);
		}
		
		@Override
		public String[] getParameterNames()
		{
			// The first call builds the superclass names plus "markup" and caches the result;
			// later calls return the same array instance.
			String[] parameterNames = PedEscalators_xjal.parameterNames;
			if( parameterNames == null )
			{
				ArrayList<String> names = new ArrayList<String>( Arrays.asList( super.getParameterNames() ) );
				names.add( "markup" );
				parameterNames = names.toArray( new String[names.size()] );
				PedEscalators_xjal.parameterNames = parameterNames;
			}
			return parameterNames;
		}
	
		@Override
		@MireMexInternalCodegenAPI
		public Map<String, IElementDescriptor> getElementDesciptors()
		{
			return elementDescriptors;
		}

	@Override
	public String getNameOf( Agent agent )
	{
		// Matches by identity, so only these exact block instances get these names.
		if( agent == exitBlock ) return "exitBlock";
		if( agent == cancelBlock ) return "cancelBlock";
		if( agent == selectEscalatorBlock ) return "selectEscalatorBlock";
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
		if( list == escalators ) return "escalators";
		return super.getNameOf( list );
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> list )
	{
		return super.getAnimationSettingsOf( list );
	}

	/**
	 * Orders escalators by ascending distanceCost from a fixed origin for one movement direction.
	 */
	private class EscalatorComparator
		implements Comparator
	{
		EscalatorComparator(Point origin, EscalatorMovementDirection direction)
		{
			this.origin = origin;
			this.direction = direction;
		}
		final Point origin;
		final EscalatorMovementDirection direction;
		public int compareEscalators(PedEscalator_xjal<?> e1, PedEscalator_xjal<?> e2)
		{
			double d1 = distanceCost(e1);
			double d2 = distanceCost(e2);
			// Equal costs compare as 0, and because Collections.sort is stable, tied escalators
			// keep their population order.
			return Double.compare(d1, d2);
		}

		// distance to the escalator, increased by 10% for every pedestrian already heading to it
		private double distanceCost(PedEscalator_xjal<?> e)
		{
			// For UP the pedestrian boards at the lower landing, and for any other direction at
			// the upper landing.
			Point p = direction == EscalatorMovementDirection.UP ? e.getLowerLandingCenter() : e.getUpperLandingCenter();
			double d = PedGeometry.distance(origin, p);
			// Example: a landing 20 m away with 3 pedestrians heading to it costs 20 + 20 * 3 *
			// 0.1 = 26, so it loses to an empty escalator 25 m away.
			return d + d * e.pedGoTo_xjal.getPeds().size() * 0.1;
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			return compareEscalators((PedEscalator_xjal<?>)o1, (PedEscalator_xjal<?>)o2);
		}
	}

	/**
	 * Only disassembly has an effect: it drops the group's cached escalator so that a later lookup
	 * for that group picks again.
	 */
	private class GroupEventListener
		implements PedGroupListener, Serializable
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void pedAdded(PedGroup group, Agent ped)
		{
	
		}

		@Override
		public void pedRemoved(PedGroup group, Agent ped)
		{
	
		}

		@Override
		public void leaderChanged(PedGroup group, Agent prevLeader, Agent newLeader)
		{
	
		}

		@Override
		public void formationChanged(PedGroup group, Formation formType, Formation oldFormType)
		{
	
		}

		@Override
		public void groupAssembled(PedGroup group)
		{
		}

		@Override
		public void groupDisassembled(PedGroup group)
		{
			removeGroup(group);
		}
	}

	/**
	 * Per-agent record of the escalator block the agent was registered with and the direction
	 * computed for the agent at registration.
	 */
	protected class PedEscalatorsConf
		implements Serializable
	{
		PedEscalatorsConf(PedEscalator escalator)
		{
			this.escalator = escalator;
		}
		@MireMexCustomSerialization
		final transient PedEscalator escalator;
		private static final long serialVersionUID = 1L;
		EscalatorMovementDirection direction;
	}

	/**
	 * Registered with the group manager in initEscalators.
	 */
	private final GroupEventListener groupListener = new GroupEventListener();
	/**
	 * Filled by registerAgent and emptied by unregisterAgent; the exit, cancel and enter choices
	 * all read it, so they need the agent to be present.
	 */
	private LinkedHashMap<T, PedEscalatorsConf> agentConfs = new LinkedHashMap<>();
	/**
	 * Lets chooseCustomEscalator turn the markup escalator returned by a user choice into its
	 * agent; remove_escalators clears the entries for a removed agent.
	 */
	@MireMexCustomSerialization
	private transient LinkedHashMap<Escalator, PedEscalator_xjal> escalatorsByMarkup = new LinkedHashMap<>();
	// escalator chosen by each pedestrian group, so that all its members use the same one
	private LinkedHashMap<PedGroup, PedEscalator_xjal> groupEscalators = new LinkedHashMap<>();
	/**
	 * Accumulated from every escalator by onLevelsCreated.
	 */
	private LinkedList<Constraint> constraints = new LinkedList<>();

	   @MireMexInternalCodegenAPI 
	 static private Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors( com.miremex.libraries.pedestrian.PedEscalators_xjal.class ); 
	   @MireMexInternalCodegenAPI 
	 protected static final int _STATECHART_COUNT_xjal = 0;

	public SelectOutputIn<Agent> exitBlock;
	public SelectOutputIn<Agent> cancelBlock;
	   
	public SelectOutputIn<T> selectEscalatorBlock;
	
	/*
	 * Embedded agent population
	 */
	public
	    @MireMexCustomProposalType(
		value = MireMexCustomProposalType.Label.POPULATION,
		customText = "PedEscalator_xjal<T>")
	_escalators_Population escalators = new _escalators_Population( this );

	/**
	 * The engine's setup hook goes to configureEscalator, and its create hook wires the ports
	 * through connectEscalator before create, so the exit and cancel routing exists before the
	 * escalator runs.
	 */
	public
	class _escalators_Population extends AgentArrayList< PedEscalator_xjal<T> >
	{
		_escalators_Population( Agent owner )
		{
			super( owner );
		}

		@Override
		@MireMexInternalCodegenAPI 
		 public
		 PedEscalator_xjal<T>  instantiateAgent( int index )
		{
			return instantiate_escalators_xjal( index );
		}

		@Override
		@MireMexInternalCodegenAPI 
		 public void callSetupParameters(PedEscalator_xjal<T>  agent,
		 	int index, TableInput table )
		{
			configureEscalator( agent, index, table );
		}

		@Override
		@MireMexInternalCodegenAPI 
		 public void callCreate(PedEscalator_xjal<T>  agent,
		 	int index, TableInput table )
		{
			connectEscalator( agent, index, table );
			agent.create();
		}

		@MireMexInternalCodegenAPI 
		 public
		 boolean isPresentationEnabled()
		{
			return false;
		}
	}

	protected  Level level1;
	private Level[]  levels4;

	/**
	 * Called on group disassembly; the group's next member lookup will choose afresh.
	 */
	private void removeGroup(PedGroup group)
	{
		groupEscalators.remove(group);
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative(Agent agent)
	{
		// A registered agent is shown as belonging to its escalator, and any other agent as
		// belonging to this block.
		PedEscalatorsConf c = agentConfs.get(agent);
		return c == null ? this : c.escalator;
	}

	@MireMexInternalAPI
	public FlowchartBlock getFlowchartBlockRepresentative()
	{
		return this;
	}

	@Override
	public boolean updateCoordinates(Agent e, boolean wasGod)
	{
		// Forwards to every escalator and ignores their results, so this method always returns
		// true.
		for( PedEscalator_xjal ped : escalators )
			ped.updateCoordinates(e, wasGod);
		return true;
	}

	void onLevelsCreated()
	{
	    // Appends on each call, so a second call would add each escalator's constraints again.
	    for( PedEscalator_xjal esc : escalators )
	      constraints.addAll( esc.getConstraints() );
	}
	
	 private double getCurrentTime()
	{
		return time();
	}

	   @Override
	   @MireMexInternalCodegenAPI public
	 boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}
	   
	   @Override
	   @MireMexInternalCodegenAPI public
		boolean isEmbeddedAgentPresentationVisible(final Agent agent)
	   {
	   	return super.isEmbeddedAgentPresentationVisible(agent);
	   }
	
	   @MireMexInternalCodegenAPI
	 private
	 void setupBlock()
	{
		// Needs createShapes to have run first, which createBlocks ensures through createLevels2.
		level1.addAll(new LevelElement[]{ParametersLabel, FunctionsLabel});
	}
	
	protected ShapeText ParametersLabel;
	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font( "SansSerif", 1, 16 );
	
	protected ShapeText FunctionsLabel;
	@MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 3;
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 4;
	
	   @MireMexInternalCodegenAPI private
	 void resetPlainVariables()
	{
				
	}
	
	   @MireMexInternalCodegenAPI private
	 void createShapes()
	{
		ParametersLabel = new ShapeText( SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT );
		FunctionsLabel = new ShapeText( SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT );
	}

	   @MireMexInternalCodegenAPI private
	 void initShapes()
	{
	}

	   @MireMexInternalCodegenAPI private
	 void finishCreation()
	{
	}

	private void createLevels2()
	{
		// level1 is appended after the superclass levels into levels4, which getLevels returns;
		// the shapes are created only after the level exists.
		level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true);
		levels4	= UtilitiesArray.concatenateArrays( super.getLevels(), new Level[]{ level1 } );
		createShapes();	
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}
	
	@Override
	public Level[] getLevels()
	{
		return levels4;
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	/* 
	 * Element name by element
	 */
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf( Port<?, ?> element)
	{
		if( in == element ) return "in";
		return super.getNameOf( element);
	}

	/*
	 * Agent constructors.
	 */
	public PedEscalators_xjal( Engine engine, Agent owner, AgentList< ? extends PedEscalators_xjal > populationOfThisAgent) {
		// createBlocks runs after the superclass constructor, so the blocks, level and owner
		// references exist before any create call.
		super(engine, owner, populationOfThisAgent);
	     createBlocks();
	}

	@Override
	   @MireMexInternalCodegenAPI
	 public
	 void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		// Rebuilds the embedded blocks, level and shapes whenever the base structure is
		// instantiated again.
		createBlocks();
	}
	
	   @MireMexInternalCodegenAPI private
	 void createBlocks()
	{
	// The blocks are created before createLevels2 and the owner references are refreshed last.
	exitBlock  = instantiate_exitBlock_xjal();
	cancelBlock  = instantiate_cancelBlock_xjal();
	selectEscalatorBlock  = instantiate_selectEscalatorBlock_xjal();
	createLevels2();
		updateOwnerReferences();
	}
	
	/* 
	 * Non-model-tree owner support
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		updateOwnerReferences();
	}
	
    @MireMexInternalCodegenAPI private
    void updateOwnerReferences()
    {
		// Both are cached from the owner and are null when the owner is not a PedLevel_xjal; they
		// are recomputed when the owner changes.
		pedLevel_xjal = get_PedLevel_xjal();
		pedSettings = get_PedSettings();
    }

	public PedEscalators_xjal() {
	}
	
    public
    PedEscalators_xjal(EscalatorGroup markup)
    {
      // Stores the markup directly rather than through set_markup, so no change callbacks fire.
      markParametersAreSet();
      this.markup = markup;
    }

	@MireMexInternalCodegenAPI
	 private
	 void createMissingEscalators()
	{
		// With required fixed at 0 the loop body never executes; escalators come from
		// add_escalators instead.
		int required = 0;
		for( int i = escalators.size(); i < required; ++i )
		{
			instantiate_escalators_xjal( i);
		}
	}
								   	
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
	
		createMissingEscalators();
	
		resetPlainVariables();
			  
	    Map<String, Object> USD = ( getRootAgent().ext( ExtRootModelAgent.class ) ).getCustomObject( "UsdCollections", () -> new LinkedHashMap<String, Object>() );

		initShapes();
		setupBlock();
		level1.initialize();
		//Presentation shape for content view
		presentation.initialize_xjal(false,false,level1);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
		//Embedded collection of agents
		createMissingEscalators();
		
		//creating icon
		icon.initialize_xjal( (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.pedestrian.PedEscalators_xjal.icon", "modelElementDescriptors" ), false, true);
		icon.setIconOffsets(0,0);
		
		//Embedded blocks creation and parameters setting
	   configureExitBlock( exitBlock, null );
	   setExitBlockSpeed( exitBlock, null );
	exitBlock .createAsEmbedded();
	
	   configureCancelBlock( cancelBlock, null );
	   setCancelBlockSpeed( cancelBlock, null );
	   cancelBlock .createAsEmbedded();
	
	   configureSelectEscalatorBlock( selectEscalatorBlock, null );
	   setSelectEscalatorBlockSpeed( selectEscalatorBlock, null );
	selectEscalatorBlock .createAsEmbedded();

	  // Agents entering this block are handed straight to selectEscalatorBlock, whose choice
	  // performs the escalator selection.
	  in.map( (Port) selectEscalatorBlock.in );
				
	//Populate embedded collections
		for( int i= 0; i< escalators.size(); i++)
		{
	      // Each escalator already in the population is configured and has its out and ccl wired
	      // to exitBlock and cancelBlock before its embedded creation.
	      PedEscalator_xjal el = escalators.get( i );
		  configureEscalator( el, i, null );
		  connectEscalator( el, i, null );
		  el.createAsEmbedded();
		}
						
		setupInitialConditions_xjal( PedEscalators_xjal.class);
		   
	finishCreation();
	}
	
	   @Override
	   @MireMexInternalCodegenAPI public
	 void doStart()
	{
		super.doStart();
		// The escalators start before the three routing blocks.
		for( Agent a : escalators ) a.startAsEmbedded();
		exitBlock .startAsEmbedded();
		cancelBlock .startAsEmbedded();
		selectEscalatorBlock .startAsEmbedded();
		
	}

	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		resetPlainVariables();
	}
	
	   @Override
	   @MireMexInternalCodegenAPI public
	 void doFinish()
	{
		super.doFinish();
		
		//Embedded agent finish
		for( Agent a : escalators ) a.doFinish();
		
		//Embedded blocks finish
		exitBlock .doFinish();   
		cancelBlock .doFinish();   
		selectEscalatorBlock .doFinish();   
 
	}
	
	   @Override
	   @MireMexInternalCodegenAPI public
	 void onDestroy()
	{
		// The in port is destroyed first, then the escalators and the blocks, and the superclass
		// last.
		in.onDestroy();
		
		//Embedded agent onDestroy()
		for( Agent a : escalators )
			a.onDestroy();
		
		/*Embedded blocks onDestroy()*/
		exitBlock .onDestroy();
		cancelBlock .onDestroy();
		selectEscalatorBlock .onDestroy();
		
		super.onDestroy();
		
	}
	
	public
	PedLevel_xjal get_PedLevel_xjal()
	  {
	   Agent owner = getOwner();
	   // Null when this block is not owned by a pedestrian level.
	   if( owner instanceof PedLevel_xjal )
	   	   return (PedLevel_xjal) owner;
	   return null;
	   }
	
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE )
	public
		transient
	PedLevel_xjal pedLevel_xjal;
	
	public
	PedSettings get_PedSettings()
	  {
	   // Null when there is no owning level or that level has no settings.
	   PedLevel_xjal lv = get_PedLevel_xjal();
	   if( lv != null )
	   {
	   	  PedSettings settings = lv.get_PedSettings();
	   	  if( settings != null )
	   	  	  return settings;
	   }
	   return null;
	   }
	
	@MireMexCustomSerialization( MireMexCustomSerializationMode.REFERENCE )
	public
		transient
	PedSettings pedSettings;

	@Override
	@SuppressWarnings("unchecked")
		public
		AgentList< ? extends PedEscalators_xjal > getPopulation ()
		{	
		  return (AgentList< ? extends PedEscalators_xjal >) super.getPopulation();
		}

	@Override
	@SuppressWarnings("unchecked")
	public List< ? extends PedEscalators_xjal > agentsInRange( double distance )
	{
		return (List< ? extends PedEscalators_xjal >) super.agentsInRange( distance );
	}
	
	   @Override
	 public
	 List<Object> getEmbeddedObjects()
	 	{
	        // Uses a new list when the superclass returns null, then appends the population and
	        // the three blocks.
	        List parents = super.getEmbeddedObjects();
	        if (parents == null)
	            parents = new LinkedList();
	        parents.add( escalators );
	        parents.add( exitBlock );
	        parents.add( cancelBlock );
	        parents.add( selectEscalatorBlock );
	        
	        return parents;
	    }
	
	@MireMexInternalCodegenAPI 
	 @Override
	 public
	 boolean isLoggingToDB(LoggingType type)
	{
		return false;
	}

	public PedEscalator_xjal<T> escalators( int index )
	{
		return escalators.get( index );
	}

	public PedEscalator_xjal<T> add_escalators()
	{
		// The new escalator's index equals the population size before the add, because
		// instantiate_escalators_xjal appends it immediately.
		int index = escalators.size();
		PedEscalator_xjal e = instantiate_escalators_xjal( index );
		// Unlike the markup overload, this version runs the setup hook, so markup is reset to the
		// escalator's default value.
		escalators.callSetupParameters( e, index );
		escalators.callCreate( e, index );
		e.start();
		return e;
	}
	
	/*
	 * Instantiation agent method 
	 */ 
	protected  PedEscalator_xjal<T>  instantiate_escalators_xjal( final int i )
	{
		 // The anonymous subclass only turns off database logging; the agent is added to the
		 // population before it is configured.
		 PedEscalator_xjal a = new  PedEscalator_xjal<T> ( getEngine(), this, escalators) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType type)
			{
				return false;
			}
		 };
		escalators._add( a );
		
		return a;
	}
  
	/*
	 * setupParameters agent method 
	 */ 
	private void configureEscalator( PedEscalator_xjal<T> e, int i, TableInput dataTable ) 
	{
	// Sets the back-reference used by the escalator and resets its markup to the escalator's own
	// default.
	e.container = this;
	e.markup = e._markup_DefaultValue_xjal();
	}
	
	/*
	 * create agent method 
	 */
	@MireMexInternalCodegenAPI
	private void connectEscalator( PedEscalator_xjal<T> e, int i, TableInput dataTable )
	{
		// Every escalator feeds the same two blocks, which then send each agent back to its own
		// escalator's exits through agentConfs.
		exitBlock.in.connect( e.out );
		cancelBlock.in.connect( e.ccl );
	}

   protected  SelectOutputIn<Agent> instantiate_exitBlock_xjal(){
     	return new SelectOutputIn<Agent>( getEngine(), this, null){
			@Override
			@MireMexInternalCodegenAPI 
			 public
			 boolean isLoggingToDB(LoggingType type)
			{
				return false;
			}

      @Override
      public SelectOutputOut choice( Agent element )
      {
      	// The routing decision is made in exitChoice, based on the agent's registration.
      	return exitChoice( this ,element );
      }
		  };};

	private void configureExitBlock ( SelectOutputIn<Agent> block, TableInput dataTable ) 
	{
	//Set block parameters
	       block.conditionIsProbabilistic = false;
	       block.choiceIsVolatile = true;
	}
        
	@MireMexInternalCodegenAPI
	private void setExitBlockSpeed( SelectOutputIn<Agent> block, TableInput dataTable )
	{
		block.setSpeed(10, MPS );
	}

   protected  SelectOutputIn<Agent> instantiate_cancelBlock_xjal(){
     	return new SelectOutputIn<Agent>( getEngine(), this, null){ 
			@Override
			@MireMexInternalCodegenAPI 
			 public
			 boolean isLoggingToDB(LoggingType type)
			{
				return false;
			}

      @Override
      public SelectOutputOut choice( Agent element )
      {
      	return cancelChoice( this ,element );
      }
		  };};

	private void configureCancelBlock ( SelectOutputIn<Agent> block, TableInput dataTable ) 
	{
	//Set block parameters
	       block.conditionIsProbabilistic = false;
	       block.choiceIsVolatile = true;
	}
        
	@MireMexInternalCodegenAPI
	private void setCancelBlockSpeed( SelectOutputIn<Agent> block, TableInput dataTable )
	{
		block.setSpeed(10, MPS );
	}

   protected  SelectOutputIn<T> instantiate_selectEscalatorBlock_xjal(){
     	return new SelectOutputIn<T>( getEngine(), this, null){ 
			@Override
			@MireMexInternalCodegenAPI 
			 public
			 boolean isLoggingToDB(LoggingType type)
			{
				return false;
			}

      @Override
      public SelectOutputOut choice( T element )
      {
      	return enterChoice( this ,element );
      }
		  };};

	private void configureSelectEscalatorBlock ( SelectOutputIn<T> block, TableInput dataTable ) 
	{
	//Set block parameters
	       block.conditionIsProbabilistic = false;
	       block.choiceIsVolatile = true;
	}
        
	@MireMexInternalCodegenAPI
	private void setSelectEscalatorBlockSpeed( SelectOutputIn<T> block, TableInput dataTable )
	{
		block.setSpeed(10, MPS );
	}

	private SelectOutputOut exitChoice( SelectOutputIn<Agent> exitBlock, Agent agent )
	{
		// The agent is sent to the exit of the escalator it was registered with; an unregistered
		// agent has no conf and the lookup fails.
		return agentConfs.get( agent ).escalator.exitSOO;
	};

	private SelectOutputOut cancelChoice( SelectOutputIn<Agent> cancelBlock, Agent agent )
	{
		// Same lookup as exitChoice, but returns the escalator's cancel output.
		return agentConfs.get( agent ).escalator.cancelSOO;
	};

private SelectOutputOut enterChoice( SelectOutputIn<T> selectEscalator, T agent )
	{
		// The chosen escalator's enterBlock is where the agent goes next.
		return chooseEscalator( agent ).enterBlock;
	};
    
    void registerAgent( T agent, PedEscalator e)
    {
    	PedEscalatorsConf conf = new PedEscalatorsConf(e); 
    	// The direction is fixed at registration and later decides which escalators findEscalator
    	// considers.
    	conf.direction = conf.escalator.direction(agent);
    	// Registering the same agent again replaces its previous conf.
    	agentConfs.put( agent, conf  );
    }
    
    void unregisterAgent( T agent )
    {
    	agentConfs.remove( agent );
    }
    
    void cancelAgent( T agent ) {
       // Every escalator is asked to cancel the agent, since this block does not track which
       // escalator holds it.
       for( PedEscalator_xjal esc : escalators )
      	  esc.cancel( agent );
    }
    
    void cancelAllAgents() {
       for( PedEscalator_xjal esc : escalators )
      	  esc.cancelAll();
    }
    
    private PedEscalator_xjal chooseEscalator(T agent)
    {
		// The agent's conf supplies the choice policy, so the agent must already be registered.
		PedEscalatorsConf conf = agentConfs.get(agent);
		PedEscalator_xjal resultEscalator = null;
		
		PedGroup group = GroupRegistry.getGroup(agent);
		if (group != null)
		{
			// A group that already has an escalator reuses it without consulting the policy.
			// Example: in a group of three, the first member triggers findEscalator and the other
			// two get the cached result.
			resultEscalator = groupEscalators.get(group);
			if (resultEscalator != null)
				return resultEscalator;
		}
		
		switch( conf.escalator.escalatorChoicePolicy )
		{
		  case CLOSEST:  resultEscalator = findEscalator(GroupRegistry.getLocation( agent ), conf.direction);
				 if (group != null)
				     groupEscalators.put(group, resultEscalator);
		      	break;
		    case CUSTOM:
		    	resultEscalator = chooseCustomEscalator(agent);
				if (group != null)
		    		groupEscalators.put(group, resultEscalator);
		        break;
		    // Any other policy leaves the result null, which leads to the exception below.
		    default:
		        break;
		    }
		
		// A null result from any branch ends in a RuntimeException without a message.
		if (resultEscalator != null)
			return resultEscalator;
		else
			throw new RuntimeException();
    }
    
    void initEscalators()
  {
	   // The escalators must exist before their constraints are collected, and the group listener
	   // is added last.
	   onCreated();
       onLevelsCreated();
       getSettings().getGroupManager().addListener(groupListener);
   }
    
   private void onCreated()
   {
	  // Creates and starts one escalator per markup escalator in the group's order, maps it by its
	  // markup, then calls setupEscalator on it.
	  for( Escalator escalator : (List<Escalator>) (List) markup.getEscalators() )
      {
		  PedEscalator_xjal esc = add_escalators(this, escalator);
		  escalatorsByMarkup.put( escalator, esc );
         esc.setupEscalator();
      }
   }

    // prefers the cheapest escalator in the given direction that is neither blocked nor stopped
    PedEscalator_xjal<T> findEscalator(Point point, final EscalatorMovementDirection movementDirection)
    {
        // Only escalators moving in the requested direction are candidates.
        List<PedEscalator_xjal<T>> candidates = new ArrayList<PedEscalator_xjal<T>>(escalators.size());
        for( PedEscalator_xjal p : escalators )
        {
            if( p.markup.getMovementDirection() == movementDirection )
                candidates.add( p );
        }
        // The cheapest escalator comes first, where the cost is distance plus 10% per pedestrian
        // already heading to it.
        Collections.sort( candidates, new EscalatorComparator( point, movementDirection ));
        for( PedEscalator_xjal e : candidates )
        {
            // Blocked or stopped escalators are skipped in cost order.
            if (e.markup.isBlocked() || !e.markup.isRunning() )
                continue;
            return e;
        }
        // When every candidate is blocked or stopped, the cheapest one is returned anyway; with no
        // candidates in this direction, get(0) throws IndexOutOfBoundsException.
        return candidates.get( 0 );
    }
    
    private PedEscalator_xjal chooseCustomEscalator(T agent)
    {
    	PedEscalator e = agentConfs.get(agent).escalator;
    	// The user choice is read from the escalator the agent registered with; a markup that is
    	// unknown to escalatorsByMarkup gives null, which chooseEscalator turns into a
    	// RuntimeException.
    	Escalator markup = e.choiceEscalator(agent);
    	if (markup == null)
    		e.error( Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.formatMessage( "choiceEscalator" ) );
    	
    	return escalatorsByMarkup.get(markup);
    }

	public  PedEscalator_xjal<T> add_escalators(PedEscalators_xjal<T> container, Escalator markup)
	  {
		    int index = escalators.size();
		    
		    // Skips the setup hook and assigns the container and the given markup directly;
		    // callCreate still wires the ports.
		    PedEscalator_xjal e = instantiate_escalators_xjal(index);
		    e.markParametersAreSet();
		    e.container = container;
		    e.markup = markup;
		    escalators.callCreate(e, index);
		    e.start();
		    return e;
	  }

	public  boolean remove_escalators(PedEscalator_xjal<T> e)
	  {
		    // An escalator that is not in the population returns false and leaves both maps
		    // untouched.
		    if (!escalators._remove(e))
		    {
		      return false;
		    }
		    // Every mapping to this escalator is removed, so groups that had chosen it pick again
		    // at their next lookup.
		    escalatorsByMarkup.values().removeAll( Collections.singleton( e ) );
		    groupEscalators.values().removeAll( Collections.singleton( e ) );
		    e.removeFromFlowchart();
		    e.setDestroyed();
		    e.removeUsdObjects();
		    
		    return true;
	 }

	   /**
	    * Entry port of this block, mapped in doCreate onto selectEscalatorBlock.in.
	    */
	   public 
		Port<Object,Object> in = new Port<>(this);
  }
