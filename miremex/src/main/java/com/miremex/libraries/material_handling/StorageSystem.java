package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.RackUnitAggregator;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageCellState;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.markup.rack_system.IStorageSystem;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.rack_system_module.RackItemExtension;
import com.miremex.libraries.modules.rack_system_module.RackReservation;
import com.miremex.libraries.processmodeling.Exit;
import com.miremex.libraries.processmodeling.Source;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.function.Function;
import java.util.stream.Collectors;

public class StorageSystem<T extends Agent> extends MHLBlock_xjal  implements RackUnitAggregator, IStorageSystem<T> {
	public  Storage[] storages;
	public  InitialFillingPolicy initialFillingPolicy;
	public  CapacityDefinition capacityDefinition;
	public  double capacityPercent;
	public  int capacityNumber;
	public  boolean addToCustomPopulation;
	public  OccupiedCellAnimation drawMode;
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	public static final OccupiedCellAnimation	ACCORDING_TO_STORAGE	= OccupiedCellAnimation.ACCORDING_TO_STORAGE;
	public static final OccupiedCellAnimation	COLOR_INDICATION	= OccupiedCellAnimation.COLOR_INDICATION;
	public static final OccupiedCellAnimation	AGENT_ANIMATION	= OccupiedCellAnimation.AGENT_ANIMATION;
	public static final InitialFillingPolicy	INITIAL_EMPTY	= InitialFillingPolicy.EMPTY;
	public static final InitialFillingPolicy	INITIAL_PARTIAL	= InitialFillingPolicy.PARTIAL;
	public static final InitialFillingPolicy	INITIAL_FULL	= InitialFillingPolicy.FULL;
	public static final CapacityDefinition	CAPACITY_PERCENT	= CapacityDefinition.PERCENT;
	public static final CapacityDefinition	CAPACITY_NUMBER	= CapacityDefinition.NUMBER;
	private int[] cellsPerStorage;
	private int currentStorageIndex;
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(StorageSystem.class);
	@MireMexCustomProposalPriority(
		type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT
	)
	public static final Scale	scale	= new Scale(10.0);
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	public  Source<Agent> source;

	public  Exit<Agent> exit;

	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSizeCapacity_Font = new java.awt.Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSizeCapacity = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarUtilizationInstant = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 8;
	@MireMexInternalCodegenAPI
	protected static final int _line2 = 9;
	@MireMexInternalCodegenAPI
	protected static final int _line3 = 10;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle1 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle3 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _line4 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _line7 = 14;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 15;
	@MireMexInternalCodegenAPI
	protected static final int _iconColorUtilization = 16;
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 17;
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSizeCapacity;
	protected ShapeGroup iconInfo;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeRectangle iconBarUtilizationInstant;
	protected ShapePolyLine iconBackground;
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine line2;
	protected ShapeLine line3;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle3;
	protected ShapeLine line4;
	protected ShapeLine line7;
	protected ShapeGroup iconMnemonic;
	protected ShapePolyLine iconColorUtilization;
	protected Level level;
	private Level[] levels;
	@MireMexInternalCodegenAPI
	public  com.miremex.engine.markup.Storage[] _storages_DefaultValue_xjal() {
		StorageSystem self = this;
		return null;
	}
	
	public void set_storages( Storage[] newValue ) {
		// The early return compares by identity, so passing the same array or enum value skips the
		// change handler and onChange.
		if( newValue == this.storages ) return;
		com.miremex.engine.markup.Storage[] prev = this.storages;
		this.storages = newValue;
		onChange_storages_xjal( prev );
		onChange();
	}
	
	protected void onChange_storages() {
		onChange_storages_xjal( this.storages );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_storages_xjal( Storage[] __prev_value ) {
		// The storages cannot be replaced through set_storages at run time. The field is already
		// assigned when this error is raised. setParameter with useSetter false assigns the field
		// without the error.
		error( Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format( "storages" ) );
	}
	
	@MireMexInternalCodegenAPI
public  InitialFillingPolicy _initialFillingPolicy_DefaultValue_xjal() {
		StorageSystem self = this;
		return INITIAL_EMPTY;
	}
	
	public void set_initialFillingPolicy( InitialFillingPolicy newValue ) {
		if( newValue == this.initialFillingPolicy ) return;
		InitialFillingPolicy prev = this.initialFillingPolicy;
		this.initialFillingPolicy = newValue;
		onChange_initialFillingPolicy_xjal( prev );
		onChange();
	}
	
	protected void onChange_initialFillingPolicy() {
		onChange_initialFillingPolicy_xjal( this.initialFillingPolicy );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_initialFillingPolicy_xjal( InitialFillingPolicy __prev_value ) {
	}
	
	public  Agent newEntity() {
		StorageSystem self = this;
		return new Agent();
	}
	
	public  boolean changeDimensions( T  _this ) {
		StorageSystem self = this;
		return false;
	}
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public  double length( T  _this ) {
		StorageSystem self = this;
		return 1;
	}
	
	public final double length( T  _this, LengthUnits _units ) {
		return METER.convertTo( length( _this ), _units );
	}
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_length() { return LengthUnits.METER; }
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_length() { return METER; }
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public  double width( T  _this ) {
		StorageSystem self = this;
		return 1;
	}
	
	public final double width( T  _this, LengthUnits _units ) {
		return METER.convertTo( width( _this ), _units );
	}
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_width() { return LengthUnits.METER; }
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_width() { return METER; }
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.METER)
	public  double height( T  _this ) {
		StorageSystem self = this;
		return 1;
	}
	
	public final double height( T  _this, LengthUnits _units ) {
		return METER.convertTo( height( _this ), _units );
	}
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsForCodeOf_height() { return LengthUnits.METER; }
	
	@MireMexInternalCodegenAPI
	public LengthUnits getUnitsOf_height() { return METER; }
	
	@MireMexInternalCodegenAPI
public  CapacityDefinition _capacityDefinition_DefaultValue_xjal() {
		StorageSystem self = this;
		return CAPACITY_PERCENT;
	}
	
	public void set_capacityDefinition( CapacityDefinition newValue ) {
		if( newValue == this.capacityDefinition ) return;
		CapacityDefinition prev = this.capacityDefinition;
		this.capacityDefinition = newValue;
		onChange_capacityDefinition_xjal( prev );
		onChange();
	}
	
	protected void onChange_capacityDefinition() {
		onChange_capacityDefinition_xjal( this.capacityDefinition );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_capacityDefinition_xjal( CapacityDefinition __prev_value ) {
	}
	
	@MireMexInternalCodegenAPI
public  double _capacityPercent_DefaultValue_xjal() {
		StorageSystem self = this;
		return 50;
	}
	
	public void set_capacityPercent( double newValue ) {
		if( newValue == this.capacityPercent ) return;
		double prev = this.capacityPercent;
		this.capacityPercent = newValue;
		onChange_capacityPercent_xjal( prev );
		onChange();
	}
	
	protected void onChange_capacityPercent() {
		onChange_capacityPercent_xjal( this.capacityPercent );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_capacityPercent_xjal( double __prev_value ) {
	}
	
	@MireMexInternalCodegenAPI
public  int _capacityNumber_DefaultValue_xjal() {
		StorageSystem self = this;
		return 10;
	}
	
	public void set_capacityNumber( int newValue ) {
		if( newValue == this.capacityNumber ) return;
		int prev = this.capacityNumber;
		this.capacityNumber = newValue;
		onChange_capacityNumber_xjal( prev );
		onChange();
	}
	
	protected void onChange_capacityNumber() {
		onChange_capacityNumber_xjal( this.capacityNumber );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_capacityNumber_xjal( int __prev_value ) {
	}
	
	public  StorageSlottingPolicy slottingPolicy( T  _this ) {
		StorageSystem self = this;
		return StorageSlottingPolicy.ACCORDING_TO_STORAGE;
	}
	
	@MireMexInternalCodegenAPI
	public  boolean _addToCustomPopulation_DefaultValue_xjal() {
		StorageSystem self = this;
		return false;
	}
	
	public void set_addToCustomPopulation( boolean newValue ) {
		if( newValue == this.addToCustomPopulation ) return;
		boolean prev = this.addToCustomPopulation;
		this.addToCustomPopulation = newValue;
		onChange_addToCustomPopulation_xjal( prev );
		onChange();
	}
	
	protected void onChange_addToCustomPopulation() {
		onChange_addToCustomPopulation_xjal( this.addToCustomPopulation );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_addToCustomPopulation_xjal( boolean __prev_value ) {
		// Forwarded to the embedded source, which creates the agents used for initial filling.
		source.set_addToCustomPopulation( addToCustomPopulation );
	}
	
	public  AgentList population( T  _this ) {
		StorageSystem self = this;
		return null;
	}
	
	@MireMexInternalCodegenAPI
	public  OccupiedCellAnimation _drawMode_DefaultValue_xjal() {
		StorageSystem self = this;
		return ACCORDING_TO_STORAGE;
	}
	
	public void set_drawMode( OccupiedCellAnimation newValue ) {
		if( newValue == this.drawMode ) return;
		OccupiedCellAnimation prev = this.drawMode;
		this.drawMode = newValue;
		onChange_drawMode_xjal( prev );
		onChange();
	}
	
	protected void onChange_drawMode() {
		onChange_drawMode_xjal( this.drawMode );
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_drawMode_xjal( OccupiedCellAnimation __prev_value ) {
		// Same rule as for storages: drawMode cannot be changed through its setter at run time.
		error( Messages.ErrorMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.format( "drawMode" ) );
	}
	
	/**
	 * This method is called when an agent is stored to this storage system. Parameters: (a) 'agent' -- an agent that was just stored (b) 'storageCell' -- a storage cell that was just occupied by the agent
	 */
	public void onAgentStorage( T  agent, StorageCell storageCell) { 
		StorageSystem self = this;}
	/**
	 * This method is called when an agent is retrieved from this storage system. Parameters: (a) 'agent' -- an agent that has just left storage (b) 'storageCell' -- a storage cell that was just freed by the agent
	 */
	public void onAgentRetrieval( T  agent, StorageCell storageCell ) { 
		StorageSystem self = this;}
	

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		this.storages = _storages_DefaultValue_xjal();
		this.initialFillingPolicy = _initialFillingPolicy_DefaultValue_xjal();
		this.capacityDefinition = _capacityDefinition_DefaultValue_xjal();
		this.capacityPercent = _capacityPercent_DefaultValue_xjal();
		this.capacityNumber = _capacityNumber_DefaultValue_xjal();
		this.addToCustomPopulation = _addToCustomPopulation_DefaultValue_xjal();
		this.drawMode = _drawMode_DefaultValue_xjal();
	}
	@SuppressWarnings("unchecked")
	@Override
	public boolean setParameter(String name, Object value, boolean useSetter) {
		switch (name) {
			case "storages":
				if ( useSetter ) {
					this.set_storages( ( com.miremex.engine.markup.Storage[]) value );
				}
				else {
					this.storages = ( com.miremex.engine.markup.Storage[]) value;
				}
				break;
			case "initialFillingPolicy":
				if ( useSetter ) {
					this.set_initialFillingPolicy( ( InitialFillingPolicy) value );
				}
				else {
					this.initialFillingPolicy = ( InitialFillingPolicy) value;
				}
				break;
			case "capacityDefinition":
				if ( useSetter ) {
					this.set_capacityDefinition( ( CapacityDefinition) value );
				}
				else {
					this.capacityDefinition = ( CapacityDefinition) value;
				}
				break;
			case "capacityPercent":
				if ( useSetter ) {
					this.set_capacityPercent( ((Number)value).doubleValue() );
				}
				else {
					this.capacityPercent = ((Number)value).doubleValue();
				}
				break;
			case "capacityNumber":
				if ( useSetter ) {
					this.set_capacityNumber( ((Number)value).intValue() );
				}
				else {
					this.capacityNumber = ((Number)value).intValue();
				}
				break;
			case "addToCustomPopulation":
				if ( useSetter ) {
					this.set_addToCustomPopulation( ( Boolean) value );
				}
				else {
					this.addToCustomPopulation = ( Boolean) value;
				}
				break;
			case "drawMode":
				if ( useSetter ) {
					this.set_drawMode( ( OccupiedCellAnimation) value );
				}
				else {
					this.drawMode = ( OccupiedCellAnimation) value;
				}
				break;
			default: 
			    return super.setParameter( name, value, useSetter );
		}
		return true;
	}
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		switch (name) {
			case "storages":
				return (T)( this.storages );
			case "initialFillingPolicy":
				return (T)( this.initialFillingPolicy );
			case "capacityDefinition":
				return (T)( this.capacityDefinition );
			case "capacityPercent":
				return (T)( (Double)this.capacityPercent );
			case "capacityNumber":
				return (T)( (Integer)this.capacityNumber );
			case "addToCustomPopulation":
				return (T)( (Boolean) this.addToCustomPopulation );
			case "drawMode":
				return (T)( this.drawMode );
			default: return super.getParameter( name );
		}
	}
	@Override
	public String[] getParameterNames() {
		// The names are cached in a static on first call and shared by all instances. Concurrent
		// first calls may each build the list, and the results are equal.
		String[] names = StorageSystem.parameterNames;
		if ( names == null ) {
			List<String> namesList = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );
			namesList.add( "storages" );
			namesList.add( "initialFillingPolicy" );
			namesList.add( "capacityDefinition" );
			namesList.add( "capacityPercent" );
			namesList.add( "capacityNumber" );
			namesList.add( "addToCustomPopulation" );
			namesList.add( "drawMode" );
			names = StorageSystem.parameterNames = namesList.toArray( new String[ namesList.size() ] );
		}
		return names;
	}
	@Override
	@MireMexInternalCodegenAPI
	public Map< String, IElementDescriptor > getElementDesciptors() {
		return StorageSystem.elementDescriptors;
	}
	@Override
	public Scale getScale() {
		return StorageSystem.scale;
	}
	@Override
	public String getNameOf( Agent agent ) {
		if( agent == source ) {
			return "source";
		}
		if( agent == exit ) {
			return "exit";
		}
		return super.getNameOf( agent );
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf( Agent agent ) {
		return super.getAnimationSettingsOf( agent );
	}
	@Override
	public String getNameOf( AgentList<?> populationAgentList ) {
		return super.getNameOf( populationAgentList );
	}
	@Override
	public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> populationAgentList ) {
		return super.getAnimationSettingsOf( populationAgentList );
	}
	protected  Source<Agent> instantiate_source_xjal() {
		  return new  Source<Agent>( getEngine() ,  this  , null  ) {
			@Override
			public Agent newEntity(  ) {
				return createSourceEntity(  this  );
			}
			@Override
			public boolean changeDimensions( Agent  _this ) {
				return sourceChangeDimensions(  this  , _this );
			}
			@Override
			public double length(  Agent  _this ) {
				return sourceLength(  this  , _this );
			}
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_length() { return LengthUnits.METER; }
			@Override
			public double width(  Agent  _this ) {
				return sourceWidth(  this  , _this );
			}
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_width() { return LengthUnits.METER; }
			@Override
			public double height(  Agent  _this ) {
				return sourceHeight(  this  , _this );
			}
			@Override
			@MireMexInternalCodegenAPI
			public LengthUnits getUnitsForCodeOf_height() { return LengthUnits.METER; }
			@Override
			public AgentList population(  Agent  _this ) {
				return sourcePopulation(  this  , _this );
			}
		};
	}
	
	/**
	 * Only addToCustomPopulation is copied from this block, and later changes reach the source
	 * through onChange_addToCustomPopulation_xjal.
	 */
	private void configureSource( Source<Agent> source, TableInput tableInput ) {
		source.arrivalType = Source.MANUAL;
		source.rate = source._rate_DefaultValue_xjal();
		source.firstArrivalMode = source._firstArrivalMode_DefaultValue_xjal();
		source.firstArrivalTime = source._firstArrivalTime_DefaultValue_xjal();
		source.rateSchedule = source._rateSchedule_DefaultValue_xjal();
		source.modifyRate = source._modifyRate_DefaultValue_xjal();
		source.arrivalSchedule = source._arrivalSchedule_DefaultValue_xjal();
		source.setAgentParametersFromDB = source._setAgentParametersFromDB_DefaultValue_xjal();
		source.databaseTable = source._databaseTable_DefaultValue_xjal();
		source.multipleEntitiesPerArrival = source._multipleEntitiesPerArrival_DefaultValue_xjal();
		source.limitArrivals = source._limitArrivals_DefaultValue_xjal();
		source.maxArrivals = source._maxArrivals_DefaultValue_xjal();
		source.locationType = source._locationType_DefaultValue_xjal();
		source.locationXYZInNetwork = source._locationXYZInNetwork_DefaultValue_xjal();
		source.enableCustomStartTime = source._enableCustomStartTime_DefaultValue_xjal();
		source.startTime = source._startTime_DefaultValue_xjal();
		source.addToCustomPopulation = this.addToCustomPopulation;
		source.pushProtocol = source._pushProtocol_DefaultValue_xjal();
		source.discardHangingEntities = source._discardHangingEntities_DefaultValue_xjal();
	}
	

	@MireMexInternalCodegenAPI
	private void configureSourceDatabase( Source<Agent> source, TableInput tableInput ) {
	}
	protected  Exit<Agent> instantiate_exit_xjal() {
		  return new  Exit<Agent>( getEngine() ,  this  , null  ) {
			@Override
			public void onExit(  Agent  entity ) {
				onAgentExit(  this  , entity );
			}
		};
	}
	
	private void configureExit( Exit<Agent> exit, TableInput tableInput ) {
	}
	

	@MireMexInternalCodegenAPI
	private void configureExitDatabase( Exit<Agent> exit, TableInput tableInput ) {
		
	}
	/**
	 * The embedded source delegates entity creation, sizes and population to the overridable
	 * methods of this block. The casts to T are unchecked.
	 */
	private Agent createSourceEntity( Source<Agent>  _this ) {
		StorageSystem self = this;
		return newEntity( );
	}
	private boolean sourceChangeDimensions( Source<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		return changeDimensions( (T)agent );
	}
	private double sourceLength( Source<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		return length( (T)agent );
	}
	private double sourceWidth( Source<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		return width( (T)agent );
	}
	private double sourceHeight( Source<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		return height( (T)agent );
	}
	private AgentList sourcePopulation( Source<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		return population( (T)agent );
	}
	/**
	 * Runs for every agent injected by onLevelsCreated, because doCreate wires source.out directly
	 * to exit.in. The material-item extension is obtained for the agent before it is placed.
	 */
	private void onAgentExit( Exit<Agent>  _this,Agent agent ) {
		StorageSystem self = this;
		
		MaterialItemExtension.ext( agent );
		
		this.storeInNextStorage( agent );
	}
	/**
	 * Returns collection of storages which have a cell able to accommodate the specified agent.
	 *
	 * @param agent the agent to accommodate
	 * @return a collection of underlying storages which cells can accommodate the specified agent
	 */
	Collection<Storage> findStoragesWithAvailableCells(Agent agent) {
		// The list is allocated only on the first match. Its size is the number of storages not
		// yet examined, which bounds how many more can match. When nothing matches, the shared
		// immutable empty list is returned, so callers must not add to the result.
		Collection<Storage> result = null;
		if (storages != null && storages.length > 0) {
			for (int i = 0; i < storages.length; i++) {
				// Cell accessibility is taken into account unless the storage is set to ignore it.
				if (getSettings().getStorageController(storages[i]).hasAvailableCells(agent, !storages[i].isIgnoreCellAccessibility())) {
					if (result == null) {
						result = new ArrayList<>(storages.length - i);
					}
					result.add(storages[i]);
				}
			}
		}
		if (result == null) {
			result = Collections.emptyList();
		}
		return result;
	}
	/**
	 * Converts a rack index of the whole storage system into the rack index within the storage it belongs to.
	 *
	 * @param rackIndex the rack index to find in storage system
	 * @return rack index within its underlying storage, {@code -1} if not found
	 */
	int findRackInStorages(int rackIndex) {
		for (Storage storage : storages) {
			if (rackIndex < storage.getNumberOfRacks()) {
				return rackIndex;
			}
			else {
				rackIndex -= storage.getNumberOfRacks();
			}
		}
		return -1;
	}
	@Override
	void build() {
		super.build();
		// A null storages parameter becomes an empty array, so the other methods can use
		// storages.length and streams without null checks. An empty system only warns and skips
		// initial filling. Otherwise every storage is linked to this system before filling starts.
		if (storages == null) {
			storages = new Storage[0];
		}
		if (storages.length == 0) {
			warning(Messages.WarningMessage.STORAGE_SYSTEM_IS_EMPTY.format(getName()));
		}
		else {
			for (Storage storage : storages) {
				storage.setStorageSystem(this);
			}
			
			onLevelsCreated();
		}
	}
	/**
	 * ACCORDING_TO_STORAGE defers to each storage's own setting, and COLOR_INDICATION is always
	 * simplified. AGENT_ANIMATION, like any other mode, is never simplified.
	 */
	public boolean isSimplifiedAnimation(Storage s) {
		if (drawMode == ACCORDING_TO_STORAGE) {
			return s.isSimplifiedAgentAnimation();
		}
		else if (drawMode == COLOR_INDICATION) {
			return true;
		}
		return false;
	}
	/**
	 * A capacity of 0 yields 0 instead of dividing by zero. Example: 15 agents in 60 cells give
	 * 0.25.
	 */
	public double utilization() {
		int capacity = capacity();
		return capacity == 0 ? 0 : ((double) size()) / capacity;
	}
	/**
	 * Total number of reserved cells across all storages. nReserved, toString and the icon counter
	 * use it.
	 */
	private int addLevelElements() {
		int result = 0;
		for (Storage storage : storages) {
			result += storage.nReservedCells();
		}
		return result;
	}
	public int size() {
		return sumOverStorages(Storage::size);
	}
	public int capacity() {
		return sumOverStorages(Storage::capacity);
	}
	@Override
	public String toString() {
		return getFullName() + ": StorageSystem\n" +
				"  Capacity:                  " + capacity() + " cells\n" +
				"  Reserved:                 " + addLevelElements() + " cells\n" +
				"  Utilization:            " + utilization() * 100 + "%\n" +
				"  Size:   " + size() + " agents\n";
	}
	/**
	 * Works out how many agents to place at startup and injects them through the embedded source.
	 * With EMPTY nothing is placed and cellsPerStorage stays null. Otherwise cellsPerStorage
	 * starts as each storage's capacity and becomes the per-storage quota that storeInNextStorage
	 * consumes.
	 */
	private void onLevelsCreated() {
		if (initialFillingPolicy == InitialFillingPolicy.EMPTY) {
			return;
		}
		cellsPerStorage = new int[storages.length];
		int allCells = 0;
		for (int i = 0; i < storages.length; i++) {
			int n = storages[i].capacity();
			cellsPerStorage[i] = n;
			allCells += n;
		}
		// With zero total capacity there is nothing to fill, and distributeCells is never reached
		// with allCells of 0.
		if (allCells == 0) {
			return;
		}
		int trueCount = allCells;
		if (initialFillingPolicy == InitialFillingPolicy.PARTIAL) {
			if (capacityDefinition == CapacityDefinition.NUMBER) {
				// A number above the total capacity only raises a warning. trueCount stays at
				// allCells, so every cell is filled.
				if (capacityNumber > allCells) {
					warning(Messages.WarningMessage.STORAGE_SYSTEM_IS_OVERFILLED.format(getName(), allCells));
				}
				else {
					trueCount = capacityNumber;
				}
			}
			else if (capacityPercent < 100) {
				trueCount = (int) Math.round(allCells * (capacityPercent / 100));
			}
		}
		if (trueCount > 0) {
			// The index and the quotas must be set before inject, because every injected agent
			// ends up in storeInNextStorage, which reads both. In either branch the quotas sum to
			// exactly trueCount.
			currentStorageIndex = 0;
			if (trueCount < allCells) {
				cellsPerStorage = distributeCells(cellsPerStorage, trueCount, allCells);
			}
			source.inject(trueCount);
		}
	}
	/**
	 * Splits trueCount agents across storages in proportion to their capacities. Each storage
	 * first gets the truncated share cellsPerStorage[i] * ratio, and the agents lost to truncation
	 * are then handed out one at a time. The returned counts always sum to trueCount. Example:
	 * capacities {3, 5}, trueCount 4, allCells 8 give ratio 0.5, floors {1, 2} and one agent left
	 * over.
	 */
	private int[] distributeCells(int[] cellsPerStorage, int trueCount, int allCells) {
		int[] result = new int[cellsPerStorage.length];
		double ratio = (double) trueCount / allCells;
		for (int i = 0; i < cellsPerStorage.length; i++) {
			int count = (int) (cellsPerStorage[i] * ratio);
			result[i] = count;
			trueCount -= count;
		}
		if (trueCount > 0) {
			// the rest goes one by one to the storages that are least filled relative to their capacity
			PriorityQueue<Integer> priorityQueue = new PriorityQueue<>((i1, i2) -> cellsPerStorage[i2] * (result[i1] + 1) - cellsPerStorage[i1] * (result[i2] + 1));
			for (int i = 0; i < cellsPerStorage.length; i++) {
				priorityQueue.add(i);
			}
			while (trueCount-- > 0) {
				int priorStorage = priorityQueue.poll();
				// The polled index is re-added after its count changes, because a PriorityQueue
				// orders an element only when it is inserted. Changing result for an element still
				// in the heap would leave its position stale.
				result[priorStorage]++;
				priorityQueue.add(priorStorage);
			}
			return result;
		}
		return result;
	}
	/**
	 * Places one agent during initial filling. Storages are filled in array order: the index skips
	 * storages whose quota is used up and never moves back. This relies on the number of arrivals
	 * equalling the total quota, since one more arrival would run past the end of the array.
	 */
	private void storeInNextStorage(Agent agent) {
		while (cellsPerStorage[currentStorageIndex] == 0) {
			currentStorageIndex++;
		}
		cellsPerStorage[currentStorageIndex]--;
		Storage storage = storages[currentStorageIndex];
		// For this single placement the storage is detached from this system and its callbacks are
		// muted, and both are restored afterwards. Initial filling therefore bypasses store(T),
		// and onAgentStorage is not called for these agents.
		storage.setStorageSystem(null);
		storage.muteCallbacks(true);
		// RANDOM takes a random available slot of the chosen storage. Every other policy lets the
		// storage choose the slot, and slottingPolicy returns ACCORDING_TO_STORAGE unless it is
		// overridden.
		switch (slottingPolicy(((T) (agent)))) {
			case RANDOM:
				storage.store(agent, storage.getRandomAvailableSlot());
				break;
			case ACCORDING_TO_STORAGE:
			default:
				storage.store(agent);
				break;
		}
		storage.setStorageSystem(this);
		storage.muteCallbacks(false);
	}
	
	private int sumOverStorages(Function<Storage, Integer> intFunction) {
		return Arrays.stream(storages).mapToInt(intFunction::apply).sum();
	}
	
	/**
	 * Scans from the end and compares by identity, not equals. The loop exits with i at -1 when
	 * the storage is absent. If the same storage appears twice, the last occurrence is found.
	 */
	private int indexOfStorage(Storage storage) {
		int i = storages.length;
		while (--i >= 0) {
			if (storages[i] == storage) {
			    break;
			}
		}
		return i;
	}
	private Optional<RackReservation> findReservation(T agent) {
		return Optional.ofNullable(RackItemExtension.tryExt(agent))
				.map(RackItemExtension::getReservation);
	}
	/**
	 * Cancels a storage reservation that was made for the specified item.
	 *
	 * @param agent the agent for which reservation is to be cancelled
	 */
	public void cancelReservation(T agent) {
		// Raises an error when the agent has no reservation. Otherwise the storage named in the
		// reservation does the cancelling.
		this.findReservation(agent)
				.map(RackReservation::getStorage)
				.orElseThrow(() -> error(Messages.ErrorMessage.RESERVATION_NOT_FOUND_ERROR.format(agent, getName())))
				.cancelReservation(agent);
	}
	/**
	 * Returns a list of underlying storages
	 *
	 * @return the list of underlying storages
	 */
	public List<Storage> getStorages() {
		// List.of copies the current array into an unmodifiable list. Later addStorage or
		// removeStorage calls do not show in it, and List.of rejects null elements.
		return List.of(storages);
	}
	/**
	 * Picks a random storage that has space, testing each storage at most once. It works on a copy
	 * so the order of storages is left unchanged. The live candidates are
	 * storagesCopy[0..toIndex], and uniform_discr(toIndex) draws from 0 to toIndex inclusive. A
	 * candidate without space is overwritten by the last candidate before the range shrinks. The
	 * result is empty when no storage has space or the array is empty.
	 */
	private Optional<Storage> onBeforeInit() {
		int toIndex = storages.length;
		Storage[] storagesCopy = Arrays.copyOf(this.storages, toIndex);
		while (toIndex > 0) {
			toIndex--;
			int i = uniform_discr(toIndex);
			Storage storage = storagesCopy[i];
			if (storage.hasSpace()) {
				return Optional.of(storage);
			} else {
				storagesCopy[i] = storagesCopy[toIndex];
			}
		}
		return Optional.empty();
	}
	/**
	 * Returns number of items stored
	 *
	 * @return number of items put in all underlying storages
	 */
	public int nStored() {
		return sumOverStorages(Storage::nStored);
	}
	/**
	 * Returns number of items retrieved
	 *
	 * @return number of items retrieved
	 */
	public int nRetrieved() {
		return sumOverStorages(Storage::nRetrieved);
	}
	/**
	 * Clears counters of number of items put to and retrieved from all underlying storages.
	 */
	public void resetStats() {
		for (Storage storage : storages) {
			storage.resetStats();
		}
	}
	/**
	 * Adds a storage to this storage system
	 *
	 * @param storage the storage element to add
	 */
	public void addStorage(Storage storage) {
		// The array is replaced rather than grown in place, so an array read earlier from the
		// storages field keeps its old contents. The storage is added even if it is already
		// present.
		int size = storages.length;
		Storage[] newArray = Arrays.copyOf(this.storages, size + 1);
		newArray[size] = storage;
		this.storages = newArray;
		storage.setStorageSystem(this);
	}
	/**
	 * Removes specified underlying storage from this storage system.
	 *
	 * @param storage the storage to remove
	 */
	public void removeStorage(Storage storage) {
		// Removes the occurrence found by indexOfStorage and then detaches the storage from this
		// system. An unknown storage raises an error and leaves the array unchanged.
		int position = indexOfStorage(storage);
		if (position < 0) {
			throw error(Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.format(storage, this));
		}
		int newLength = storages.length - 1;
		Storage[] newArray = new Storage[newLength];
		if (position > 0) {
			System.arraycopy(storages, 0, newArray, 0, position);
		}
		// Copies the tail after the removed position. This is skipped when the last element was
		// removed.
		if (position < newLength) {
			System.arraycopy(storages, position + 1, newArray, position, newLength - position);
		}
		this.storages = newArray;
		storage.setStorageSystem(null);
	}
	/**
	 * Returns number of storages in this storage system
	 *
	 * @return number of underlying storages
	 */
	public int getNumberOfStorages() {
		return storages.length;
	}
	/**
	 * Indicates whether this storage system contains the given storage
	 *
	 * @param storage the storage element
	 * @return {@code true} if the storage element belongs to this storage system
	 */
	public boolean containsStorage(Storage storage) {
		if (indexOfStorage(storage) >= 0) {
		    return true;
		}
		return false;
	}
	/**
	 * Returns underlying storage by index
	 *
	 * @param i  the index of storage in storage system, 0-based (first storage is number 0)
	 * @return underlying storage
	 */
	public Storage getStorage(int i) {
		if (i >= 0 && i < storages.length) {
			return storages[i];
		}
		throw error(Messages.ErrorMessage.STORAGE_INDEX_NOT_FOUND_ERROR.format(i, getName()));
	}
	/**
	 * Returns an underlying storage where the specified agent is stored.
	 *
	 * @param agent the agent contained in underlying storage
	 * @return particular storage where the agent is located
	 */
	public Storage getStorage(T agent) {
		return findStorageOfAgent(agent).orElseThrow(() -> error(Messages.ErrorMessage.AGENT_NOT_FOUND_ERROR.format(agent, this)));
	}
	/**
	 * Gives empty when the agent has no rack extension, is not stored, or is stored in a storage
	 * outside this system.
	 */
	private Optional<Storage> findStorageOfAgent(T agent) {
		RackItemExtension rackItem = RackItemExtension.tryExt(agent);
		if (rackItem != null && rackItem.isStored()) {
			Storage storage = rackItem.getStorage();
			if (containsStorage(storage)) {
				return Optional.of(storage);
			}
		}
		return Optional.empty();
	}
	/**
	 * Returns true if any underlying storage has space
	 *
	 * @return true if this storage system has space
	 */
	public boolean hasSpace() {
		// False when the array is empty. Otherwise true as soon as one storage has space.
		return Arrays.stream(storages).filter(Storage::hasSpace)
				.findAny().isPresent();
	}
	/**
	 * Returns number of reserved cells
	 *
	 * @return number of reserved cells of all underlying storages
	 */
	public int nReserved() {
		return addLevelElements();
	}
	/**
	 * Puts into storage one agent, occupying a free cell, or previously reserved for the specified agent, cell. If the specified agent has reservation, only the underlying storage that has issued reservation may take it.
	 *
	 * @param item  agent to store
	 */
	public void store(T item) {
		// An agent holding a reservation may only go to the storage that issued it, and that
		// storage must belong to this system. Without a reservation, any storage with space is
		// used; findAny promises no particular one. An error is raised when no storage has space.
		Optional<RackReservation> res = findReservation(item);
		Storage storage;
		if (res.isEmpty()) {
			storage = Arrays.stream(storages)
					.filter(Storage::hasSpace)
					.findAny()
					.orElseThrow(() -> error(Messages.ErrorMessage.STORE_ERROR_BECAUSE_OCCUPIED.format(item, getName())));
		}
		else {
			RackReservation reservation = res.get();
			storage = res.get().getStorage();
			if (!containsStorage(storage)) {
				throw error(Messages.ErrorMessage.STORE_ERROR_BECAUSE_OTHER_RESERVATION.format(item, getName(), reservation.getReservedCell()));
			}
		}
		storage.store(item);
		// The callback runs after storing so that getCell finds the cell just occupied.
		onAgentStorage(item, storage.getCell(item));
	}
	/**
	 * Retrieves the specified agent from underlying storage
	 *
	 * @param item  agent to find and retrieve
	 * @return agent that was just retrieved from storage, <code>null</code> if the storage returned another agent
	 */
	public Agent retrieve(T item) {
		Storage storage = findStorageOfAgent(item).orElseThrow(() -> error(Messages.ErrorMessage.RETRIEVAL_ERROR.format(item, this)));
		// The cell is read before retrieval so that onAgentRetrieval receives the cell the agent
		// has just freed.
		StorageCell cell = storage.getCell(item);
		Agent retrieved = storage.retrieve(item);
		// The callback and a non-null result happen only when the storage hands back this very
		// agent, compared by identity. Otherwise the method returns null without a callback.
		if (retrieved == item) {
			onAgentRetrieval(item, cell);
			return item;
		}
		return null;
	}
	/**
	 * Returns a cell occupied by the specified agent
	 *
	 * @param agent the agent contained in storage
	 * @return storage cell where the agent is contained; an error is raised if the agent is not found
	 */
	public StorageCell getCell(T agent) {
		return getStorage(agent).getCell(agent);
	}
	/**
	 * Returns a flat list of all storage cells of all underlying storages
	 *
	 * @return a list containing all cells, free or occupied
	 */
	public List<StorageCell> getCells() {
		return Arrays.stream(storages)
				.flatMap(s -> s.getCells().stream())
				.collect(Collectors.toList());
	}
	/**
	 * Returns a random free cell in the storage system. An error is raised if there is no free cell or if any storage is a FIFO or LIFO flow rack.
	 *
	 * @return  cell that is free at the moment
	 */
	public StorageCell getRandomFreeCell() {
		// Raises an error if any storage is a FIFO or LIFO flow rack. Otherwise it picks a random
		// storage with space and then a random free cell inside that storage.
		if (onInitDone()) {
			throw error(Messages.ErrorMessage.FIFO_LIFO_ERROR.getText());
		}
		return onBeforeInit()
				.map(Storage::getRandomFreeCell)
				.orElseThrow(() -> error(Messages.ErrorMessage.NO_FREE_CELLS_ERROR.getText()));
	}
	
	/**
	 * Returns true when any storage is a FIFO or LIFO flow rack. getRandomFreeCell then refuses,
	 * even if the other storages are ordinary racks.
	 */
	private boolean onInitDone() {
		return Arrays.stream(storages).
				anyMatch
						(s ->
								s.getRackType() == RackType.RACK_TYPE_FIFO_FLOW
										||
										s.getRackType() == RackType.RACK_TYPE_LIFO_FLOW
						);
	}
	/**
	 * Returns a list of free cells
	 *
	 * @return list of free storage cells
	 */
	public List<StorageCell> freeCells() {
		return Arrays.stream(storages)
				.map(Storage::getCells)
				.flatMap(Collection::stream)
				.filter(cell -> cell.getState() == StorageCellState.FREE)
				.collect(Collectors.toList());
	}
	/**
	 * Returns number of free cells
	 *
	 * @return number of free storage cells
	 */
	public int nFreeCells() {
		return sumOverStorages(Storage::nFreeCells);
	}
	/**
	 * Returns a storage slot with the specified coordinates in the storage system. If the specified storage does not belong to this storage system, an exception is thrown.
	 *
	 * @param storage the storage in which one needs the specified slot
	 * @param x  column index of underlying storage cell, 0-based
	 * @param y  row index of underlying storage cell, 0-based
	 * @param z level of storage system, 0-based
	 * @return slot with specified indices in particular storage
	 */
	public StorageSlot getSlot(Storage storage, int x, int y, int z) {
		if (!containsStorage(storage)) {
			throw error(Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.format(storage, this));
		}
		return storage.getSlot(x, y, z);
	}
	/**
	 * Returns a randomly chosen free slot from one of the storages
	 *
	 * @return slot that is available to put agents
	 */
	public StorageSlot getRandomAvailableSlot() {
		// Chooses the storage with the same random search as getRandomFreeCell, then a random
		// available slot inside it.
		return onBeforeInit()
				.map(Storage::getRandomAvailableSlot)
				.orElseThrow(() -> error(Messages.ErrorMessage.NO_FREE_SLOTS_ERROR.getText()));
	}
	/**
	 * Returns list of all agents in all underlying storages.
	 *
	 * @return list of all stored agents
	 */
	public List<Agent> getAgents() {
		return Arrays.stream(storages)
				.map(Storage::getAgents)
				.flatMap(Collection::stream)
				.collect(Collectors.toList());
	}
	/**
	 * Returns the agent located at a random cell among all storages.
	 *
	 * @return a random stored agent
	 */
	public Agent getRandomAgent() {
		// Collects agents from every storage, whether accessible or not, before picking one at
		// random.
		return randomFrom(getAgents());
	}
	/**
	 * Returns a random agent which is currently accessible in any of the underlying storages.
	 *
	 * @return a random accessible agent
	 */
	public Agent getRandomAccessibleAgent() {
		// Only agents each storage reports as accessible are candidates. Blocked agents in deep or
		// flow racks are therefore never chosen.
		return randomFrom((Arrays.stream(storages)
				.map(Storage::getAccessibleAgents)
				.flatMap(Collection::stream)
				.collect(Collectors.toList())));
	}
	/**
	 * The method returns <code>true</code>  if the specified agent is stored  in one of underlying storage components, <code>false</code> otherwise.
	 *
	 * @param item  agent to find
	 * @return true if on any of storages, false otherwise
	 */
	public boolean contains(T item) {
		return findStorageOfAgent(item).isPresent();
	}
	/**
	 * Returns the position in the aisle next to the cell where the agent is stored.
	 *
	 * @param agent the agent located in storage system
	 * @return position of agent
	 */
	public Position getPositionInAisle(T agent) {
		return findStorageOfAgent(agent)
				.orElseThrow(() -> error(Messages.ErrorMessage.AISLE_AGENT_NOT_FOUND_ERROR.format(agent, getName())))
				.getPositionInAisle(agent);
	}
	/**
	 * Returns the position in the aisle next to the cell where the agent is stored.
	 *
	 * @param agent the agent located in storage system
	 * @param rightExit if true, the position for the right exit is calculated, otherwise for the left side
	 * @return position of agent
	 */
	public Position getPositionInAisle(T agent, boolean rightExit) {
		return findStorageOfAgent(agent)
				.orElseThrow(() -> error(Messages.ErrorMessage.AISLE_AGENT_NOT_FOUND_ERROR.format(agent, getName())))
				.getPositionInAisle(agent, rightExit);
	}
	/**
	 * Returns the position in the aisle for the specified slot.
	 *
	 * @param storage storage in storage system in which one needs to get position of specified slot
	 * @param x column index of slot in aisle, 0-based
	 * @param y  row index of slot in aisle, 0-based
	 * @return position of slot in particular storage
	 */
	public Position getPositionInAisle(Storage storage, int x, int y) {
		if (!containsStorage(storage)) {
			throw error(Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.format(storage, getName()));
		}
		return storage.getPositionInAisle(x, y);
	}
	/**
	 * Returns the position in the aisle for the specified slot.
	 *
	 * @param storage storage in storage system in which one needs to get position of specified slot
	 * @param x column index of slot in aisle, 0-based
	 * @param y  row index of slot in aisle, 0-based
	 * @param rightExit if true, the position for the right exit is calculated, otherwise for the left side
	 * @return position of slot in particular storage
	 */
	public Position getPositionInAisle(Storage storage, int x, int y, boolean rightExit) {
		if (!containsStorage(storage)) {
			throw error(Messages.ErrorMessage.STORAGE_NOT_FOUND_ERROR.format(storage, getName()));
		}
		return storage.getPositionInAisle(x, y, rightExit);
	}
	private double createLevels() {
		return time();
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	/**
	 * Tells if the embedded agent's animation will be visible or not.
	 *
	 * @param agent - the agent that is about to be drawn
	 * @return false to make animation an invisible one, true or default to keep the animation visible.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[]{0, 0, 29, 38, 38, 8};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[]{0, 10, 10, 1, -8, -8};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[]{0, 0, 0, 0, 0, 0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDX_xjal() {
		return new double[]{0, 0, 40, 40, 9};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDY_xjal() {
		return new double[]{0, 11, 11, -9, -9};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconBackground_pointsDZ_xjal() {
		return new double[]{0, 0, 0, 0, 0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[]{0, -10, 6.123233995736766e-16};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[]{0, 10, 10};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[]{0, 0, 0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDX_xjal() {
		return new double[]{0, 9, 9, 0};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDY_xjal() {
		return new double[]{0, 0, -20, -11};
	}
	@MireMexInternalCodegenAPI
	protected static final double[] _iconColorUtilization_pointsDZ_xjal() {
		return new double[]{0, 0, 0, 0};
	}
	@MireMexInternalCodegenAPI
	private void initStructure() {
		level.addAll(new LevelElement[]{
		});
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick( int shapeId, int clickCount, double pickX, double pickY ) {
		// Clicks on the sensor and the background are consumed and return true. The info group
		// hides the counters, and the button toggles them. Both of those branches fall through to
		// return false.
		switch( shapeId ) {
			case _iconClickSensor: 
				ShapePolyLine clickSensor = this.iconClickSensor;
				return true;
			case _iconInfo: 
				ShapeGroup info = this.iconInfo;
				this.setCountersVisible(false);
				break;
			case _iconBackground: 
				ShapePolyLine background = this.iconBackground;
				return true;
			case _iconInfoButton: 
				ShapePolyLine infoButton = this.iconInfoButton;
				if( !isCountersVisible( ) ) {
					this.setCountersVisible(true);
				}
				else {
					this.setCountersVisible(false);
				}
				break;
			default: 
			    return super.onShapeClick( shapeId, clickCount, pickX, pickY );
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private void updateCounterText(ShapeText shape) {
		shape.setX(20);
		shape.setY(9);
		// The counter reads size/capacity, with the reserved count in brackets when any cell is
		// reserved, e.g. "12 [3]/40".
		shape.setText((addLevelElements() > 0 ? format(size()) + " [" + format(addLevelElements()) + "]" : format(size())) + "/" + format(capacity()));
	}
	
	@MireMexInternalCodegenAPI
	private void updateIconInfoVisibility(ShapeGroup shape) {
		shape.setVisible(isCountersVisible());
	}
	
	@MireMexInternalCodegenAPI
	private void updateLineColor(ShapeLine shape) {
		shape.setColor(ColorConstants.white);
	}
	
	@MireMexInternalCodegenAPI
	private void updateUtilizationBar(ShapeRectangle shape) {
		shape.setWidth(ConveyPresentationUtils.barLength(size(), capacity(), false, 20));
		shape.setFillColor(ConveyPresentationUtils.activeBarColor);
	}
	
	@MireMexInternalCodegenAPI
	private void updateButtonFill(ShapePolyLine shape) {
		shape.setFillColor(ConveyPresentationUtils.infoButtonColor);
	}
	
	@MireMexInternalCodegenAPI
	private void updateUtilizationFill(ShapePolyLine shape) {
		shape.setFillColor(ConveyPresentationUtils.utilizationColor(this.utilization()));
	}
	@Override
	public Level[] getLevels() {
		return levels;
	}
	@MireMexInternalCodegenAPI
	private void onStructureReady() {
		iconClickSensor = new ShapePolyLine( SHAPE_DRAW_2D, true, 101, -61, 0, null, null, 6, _iconClickSensor_pointsDX_xjal(),  _iconClickSensor_pointsDY_xjal(),  _iconClickSensor_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID  ) {
		@MireMexInternalCodegenAPI
			public boolean onClick(double pickX, double pickY ) {
				return StorageSystem.this.onShapeClick( _iconClickSensor, 0, pickX, pickY );
			}
		};
		iconInfoSizeCapacity = new ShapeText( SHAPE_DRAW_2D, true, 20, -2, 0, 0, ColorConstants.blue, "0", _iconInfoSizeCapacity_Font, ALIGNMENT_CENTER  ) {
			@Override
			public void updateDynamicProperties() {
				updateCounterText(this);
				super.updateDynamicProperties();
			}
		};
		iconInfoButtonLine = new ShapeLine( SHAPE_DRAW_2D, true, 140, -60, 0, null, -10, 10, 0, 1, 10, LINE_STYLE_SOLID  ) {
			@Override
			public void updateDynamicProperties() {
				updateLineColor(this);
				super.updateDynamicProperties();
			}
		};
		iconBarUtilizationInstant = new ShapeRectangle( SHAPE_DRAW_2D, true, 109, -50, 0, 4.71238898038469, null, ColorConstants.purple, 8.000000000000007, 31, 10, 1, LINE_STYLE_SOLID  ) {
			@Override
			public void updateDynamicProperties() {
				updateUtilizationBar(this);
				super.updateDynamicProperties();
			}
		};
		iconBackground = new ShapePolyLine( SHAPE_DRAW_2D, true, 100, -61, 0, null, ColorConstants.purple, 5, _iconBackground_pointsDX_xjal(),  _iconBackground_pointsDY_xjal(),  _iconBackground_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID  ) {
		@MireMexInternalCodegenAPI
			public boolean onClick(double pickX, double pickY ) {
				return StorageSystem.this.onShapeClick( _iconBackground, 0, pickX, pickY );
			}
		};
		iconInfoButton = new ShapePolyLine( SHAPE_DRAW_2D, true, 140, -60, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(),  _iconInfoButton_pointsDY_xjal(),  _iconInfoButton_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID  ) {
			@Override
			public void updateDynamicProperties() {
				updateButtonFill(this);
				super.updateDynamicProperties();
			}
		@MireMexInternalCodegenAPI
			public boolean onClick(double pickX, double pickY ) {
				return StorageSystem.this.onShapeClick( _iconInfoButton, 0, pickX, pickY );
			}
		};
		line2 = new ShapeLine( SHAPE_DRAW_2D, true, -2, 2, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID  );
		line3 = new ShapeLine( SHAPE_DRAW_2D, true, 8, -9, 0, ColorConstants.white, 0, 14, 0, 2, 10, LINE_STYLE_SOLID  );
		rectangle1 = new ShapeRectangle( SHAPE_DRAW_2D, true, -1, -5, 0, 0, null, ColorConstants.white, 6, 4, 10, 1, LINE_STYLE_SOLID  );
		rectangle3 = new ShapeRectangle( SHAPE_DRAW_2D, true, -13, -5, 0, 0, null, ColorConstants.white, 6, 4, 10, 1, LINE_STYLE_SOLID  );
		line4 = new ShapeLine( SHAPE_DRAW_2D, true, -4, -9, 0, ColorConstants.white, 0, 14, 0, 2, 10, LINE_STYLE_SOLID  );
		line7 = new ShapeLine( SHAPE_DRAW_2D, true, -14, 2, 0, ColorConstants.white, 10, 0, 0, 2, 10, LINE_STYLE_SOLID  );
		iconColorUtilization = new ShapePolyLine( SHAPE_DRAW_2D, true, 100, -50, 0, null, ColorConstants.purple, 4, _iconColorUtilization_pointsDX_xjal(),  _iconColorUtilization_pointsDY_xjal(),  _iconColorUtilization_pointsDZ_xjal(), true, 10, 1, LINE_STYLE_SOLID  ) {
			@Override
			public void updateDynamicProperties() {
				updateUtilizationFill(this);
				super.updateDynamicProperties();
			}
		};
	}
	@MireMexInternalCodegenAPI
	private void resetPlainVariables() {
		iconInfo = new ShapeGroup( this, SHAPE_DRAW_2D, true, 100, -60, 0, 0, iconInfoSizeCapacity) {
			@Override
			public void updateDynamicProperties() {
				updateIconInfoVisibility(this);
				super.updateDynamicProperties();
			}
		@MireMexInternalCodegenAPI
			public boolean onClick(double pickX, double pickY ) {
				return StorageSystem.this.onShapeClick( _iconInfo, 0, pickX, pickY );
			}
		};
		iconMnemonic = new ShapeGroup( this, SHAPE_DRAW_2D, true, 124, -59, 0, 0, line2, line3, rectangle1, rectangle3, line4, line7);
	}
	@MireMexInternalCodegenAPI
	private void getTopBlock() {
		
	}
	
	private void createPresentationLevels() {
		level = new Level( this , "level", SHAPE_DRAW_2D3D, 0.0, true, true );
		levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level});
		onStructureReady();
	}
	
	/**
	* Returns the group shape serving as top level presentation of this agent
	*/
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}
	/**
	 * Returns the group shape serving as top level icon of this agent
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}
	
	public StorageSystem( Engine __engine, Agent __owner, AgentList<? extends StorageSystem> __population ) {
		super( __engine, __owner, __population );
		instantiateStructure();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		afterOwnerChanged();
	}
	
	@MireMexInternalCodegenAPI
	@Override
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		instantiateStructure();
	}
	
	@MireMexInternalCodegenAPI
	private void instantiateStructure() {
		source = instantiate_source_xjal();
		exit = instantiate_exit_xjal();
		createPresentationLevels();
		afterOwnerChanged();
	}
	
	@MireMexInternalCodegenAPI
	private void afterOwnerChanged() {
		
	}
	public StorageSystem() {
		
	}
	public StorageSystem( com.miremex.engine.markup.Storage[] storages, InitialFillingPolicy initialFillingPolicy, CapacityDefinition capacityDefinition, double capacityPercent, int capacityNumber, boolean addToCustomPopulation, OccupiedCellAnimation drawMode ) {
		markParametersAreSet( );
		this.storages = storages;
		this.initialFillingPolicy = initialFillingPolicy;
		this.capacityDefinition = capacityDefinition;
		this.capacityPercent = capacityPercent;
		this.capacityNumber = capacityNumber;
		this.addToCustomPopulation = addToCustomPopulation;
		this.drawMode = drawMode;
	}
	
	@MireMexInternalCodegenAPI
	private void preCreate() {
		
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate() {
		super.doCreate();
		preCreate();
		// The filling state is cleared before the embedded blocks are created, so a new run never
		// starts with old quotas.
		resetFillingState( );
		Map< String, Object > usdObjectParameters_xjal = ( ( ExtRootModelAgent )
		getRootAgent().ext( ExtRootModelAgent.class ) )
		.getCustomObject( "UsdCollections", () -> new LinkedHashMap< String, Object>() );
		resetPlainVariables();
		initStructure();
		level.initialize();
		presentation.initialize_xjal( false, false,  level );
		presentation.getConfiguration3D().setBackgroundColor( ColorConstants.silver );
		preCreate();	
			icon.initialize_xjal( (ModelElementDescriptorUtils[]) getElementProperty( "com.miremex.libraries.material_handling.StorageSystem.icon", "modelElementDescriptors" ), false, true, iconClickSensor, iconInfo, iconInfoButtonLine, iconBarUtilizationInstant, iconBackground, iconInfoButton, iconMnemonic, iconColorUtilization);
		icon.setIconOffsets( 100, -60);
		// The source is set to MANUAL arrivals, so agents appear only through inject in
		// onLevelsCreated. Every other source setting takes its default, except
		// addToCustomPopulation, which follows this block.
		configureSource(  source, null );
		configureSourceDatabase( source, null );
		source.createAsEmbedded();
		configureExit(  exit, null );
		configureExitDatabase( exit, null );
		exit.createAsEmbedded();
		// Every agent created by the source goes straight to the exit and is then placed by
		// onAgentExit.
		exit.in.connect( (Port) source.out );
		setupInitialConditions_xjal( StorageSystem.class );
		getTopBlock();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doStart() {
		super.doStart();
		source.startAsEmbedded();
		exit.startAsEmbedded();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onStartup() {
		super.onStartup();
		build();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
		resetFillingState( );
	}
	@MireMexInternalCodegenAPI
	private void resetFillingState() {
		cellsPerStorage = null;
		currentStorageIndex = 0;
	}
	@Override
	public List<Object> getEmbeddedObjects() {
		List<Object> list_xjal = super.getEmbeddedObjects();
		if( list_xjal == null ) list_xjal = new LinkedList<>();
		list_xjal.add( source );
		list_xjal.add( exit );
		return list_xjal;
	}
	@Override
	public AgentList<? extends StorageSystem> getPopulation() {
		return (AgentList<? extends StorageSystem>)super.getPopulation();
	}
	@Override
	public List<? extends StorageSystem> agentsInRange( double __radius)  {
		return (List<? extends StorageSystem>)super.agentsInRange(__radius);
	}
	@MireMexInternalCodegenAPI
	@Override
	public void onDestroy() {
		// The embedded source and exit are destroyed before this block. In doFinish the order is
		// reversed, with the block finished first.
		source.onDestroy();
		exit.onDestroy();
		super.onDestroy();
	}
	@MireMexInternalCodegenAPI
	@Override
	public void doFinish() {
		super.doFinish();
		source.doFinish();
		exit.doFinish();
	}
}
