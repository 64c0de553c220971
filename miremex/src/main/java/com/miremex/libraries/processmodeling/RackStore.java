/*
 * Moves each entity that enters `in` through a chain of embedded flowchart blocks. The chain picks
 * a rack cell, can seize resource units, moves the entity to the aisle point, the cell base or the
 * cell level, can hold it for a delay, releases the units, and stores the entity in the rack as it
 * leaves through `out`. enterRack builds one EntityState record per entity as it enters. The move,
 * seize, delay and lift blocks read their targets and times from that record through stateOf, so
 * the record must outlive both the entity's stay and the wrap-up of any units released for it.
 * Released units take a separate return path that may move them back to the aisle point before
 * their task ends. finishWrapUp drops the record when the last of those units is done. doCreate
 * configures and connects the blocks, doStart starts them, and the parameter fields and
 * overridable methods are read as entities pass.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.FlowchartActivityType;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.FlowchartMappedPort;
import com.miremex.engine.Port;
import com.miremex.engine.Position;
import com.miremex.engine.TaskPreemptionPolicy;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AnimationStaticLocationProvider;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackLocation;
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

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Places entities into cells of a pallet rack or rack system, optionally seizing aisle vehicles (resources)
 * and simulating a delay at the cell.
 */
public class RackStore<T extends Agent> extends DEBlock {

	/**
	 * When true, enterRack asks the rack for a free cell and reserves it. When false, row,
	 * position, level and leftAisle come from the overridable methods of the same names.
	 */
	public boolean autoChooseCell;
	/**
	 * Read only in the automatic branch of enterRack, where it is passed to getFreeCell; it has no
	 * effect when autoChooseCell is false.
	 */
	public boolean closeToFront;
	/**
	 * Chooses how far the entity goes after moveToCell. DEST_AISLE stops at the aisle point,
	 * DEST_CELL_BASE adds the approach move to the cell base, and DEST_CELL_LEVEL adds approach,
	 * detach and the timed lift to the cell's level.
	 */
	public RackDestination movementDestination;
	/**
	 * When true, needDelay routes entities through the delay block, using the time computed once
	 * per entity in enterRack.
	 */
	public boolean useDelay;
	/**
	 * Copied into the seize block by configureSeize and again by the change hook, so the two stay
	 * in step only if the value is changed through set_entityLocationQueue.
	 */
	public AnimationStaticLocationProvider entityLocationQueue;
	/**
	 * When false, needSeize and needRelease send entities past the seize and release blocks, and
	 * leaveRack drops the entity record at once.
	 */
	public boolean useResources;
	/**
	 * When true, handleResourcesArrived gives the entity the speed of a held moving unit, and
	 * takeState later restores the speed saved at entry.
	 */
	public boolean moveWithSpeedOfResourceUnit;
	/**
	 * Copied into the seize block at creation and by the change hook; this block only forwards it.
	 */
	public boolean suspendResumeEntities;
	/**
	 * Read by returnFromAisle to decide whether units first move back to the aisle point, and by
	 * resourceEnd to decide whether units are sent home.
	 */
	public boolean resourcesGoHome;
	/**
	 * Forwarded to the seize block, which receives the choice callbacks resourceChoiceCondition,
	 * resourceSelectionMode, resourceRating and resourceComparison.
	 */
	public boolean customizeResourceChoice;
	
	/**
	 * Static cache shared by every instance. getParameterNames fills it on its first call and
	 * returns the same array afterwards.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	
	/**
	 * Aliases of the task preemption policies, so overrides of taskPreemptionPolicy can name them
	 * without a prefix. The default override returns PP_NO_PREEMPTION.
	 */
	public static final TaskPreemptionPolicy
		PP_NO_PREEMPTION = TaskPreemptionPolicy.PP_NO_PREEMPTION,
		PP_TERMINATE_SERVING = TaskPreemptionPolicy.PP_TERMINATE_SERVING,
		PP_SEIZE_ANY_RESOURCE = TaskPreemptionPolicy.PP_SEIZE_ANY_RESOURCE,
		PP_WAIT_FOR_ORIGINAL_RESOURCE = TaskPreemptionPolicy.PP_WAIT_FOR_ORIGINAL_RESOURCE,
		PP_CONTINUE_WITHOUT_RESOURCE = TaskPreemptionPolicy.PP_CONTINUE_WITHOUT_RESOURCE;
	
	/**
	 * Scratch Position passed to every rack position query in computePositions. It is allocated by
	 * initPlainVariables, so it is null until doCreate or setupPlainVariables_xjal has run.
	 */
	private Position tempPosition;
	/**
	 * Holds one record per entity currently handled here, in entry order. Records are created in
	 * enterRack and removed by takeState or finishWrapUp; stateOf fails for any entity without
	 * one.
	 */
	private LinkedHashMap<T, EntityState> states = new LinkedHashMap<T, EntityState>();
	
	/**
	 * Values accepted by movementDestination. The default is DEST_CELL_LEVEL.
	 */
	public static final RackDestination
		DEST_CELL_BASE = RackDestination.DEST_CELL_BASE,
		DEST_AISLE = RackDestination.DEST_AISLE,
		DEST_CELL_LEVEL = RackDestination.DEST_CELL_LEVEL;
	
	/**
	 * Values returned by wrapUpTaskPreemptionPolicy; both release blocks forward to it.
	 */
	public static final ResourcePreemptionPolicy
		WPP_NO_PREEMPTION = ResourcePreemptionPolicy.PP_NO_PREEMPTION,
		WPP_TERMINATE = ResourcePreemptionPolicy.PP_TERMINATE;
	
	/**
	 * Values returned by wrapUpTaskPolicyType. The default is WRAP_UP_ALWAYS.
	 */
	public static final WrapUpPolicy
		WRAP_UP_ALWAYS = WrapUpPolicy.WRAP_UP_ALWAYS,
		WRAP_UP_IF_NO_TASKS = WrapUpPolicy.WRAP_UP_IF_NO_TASKS,
		WRAP_UP_PRIORITY_BASED = WrapUpPolicy.WRAP_UP_PRIORITY_BASED;
	
	/**
	 * Values returned by resourceSelectionMode and forwarded to the seize block. The default is
	 * RESOURCE_SELECTION_SOME_UNIT.
	 */
	public static final ResourceSelectionMode
		RESOURCE_SELECTION_SOME_UNIT = ResourceSelectionMode.RESOURCE_SELECTION_SOME_UNIT,
		RESOURCE_SELECTION_NEAREST = ResourceSelectionMode.RESOURCE_SELECTION_NEAREST,
		RESOURCE_SELECTION_BASED_ON_COMPARISON = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_COMPARISON,
		RESOURCE_SELECTION_BASED_ON_RATING_VALUE = ResourceSelectionMode.RESOURCE_SELECTION_BASED_ON_RATING_VALUE;
		
	/**
	 * Holds everything computed for one entity at entry: the chosen cell, the rack object, the
	 * speed at entry, the resource sets, the delay and lift times, and the coordinates the move
	 * blocks aim at. Its count field lets the record survive the entity's exit while released
	 * units still need the coordinates.
	 */
	private class EntityState implements Serializable {
		
		private static final long serialVersionUID = 1L;
		/**
		 * Number of released units whose wrap-up has not ended yet. onUnitReleased and
		 * onCanceledUnitReleased raise it, finishWrapUp lowers it, and the record may be dropped
		 * only at zero.
		 */
		int count;
		/**
		 * Entity speed on entry. takeState writes it back when moveWithSpeedOfResourceUnit is set,
		 * undoing the unit speed set by handleResourcesArrived.
		 */
		double speed;
		/**
		 * Stored once in enterRack, and only when useResources is true, so the seize block always
		 * sees the sets chosen at entry.
		 */
		ResourcePool[][] resourceSets;
		/**
		 * Whatever rackSystem(entity) returned: a RackSystem, a PalletRack or a
		 * RackDescriptor_xjal. getRackSystem and getPalletRack narrow it for callbacks.
		 */
		PalletRackAccess<?> rackSystem;
		int row, position;
		int level;
		/**
		 * Starts as true. Only the manual branch of enterRack overwrites it, so a cell chosen
		 * automatically is reserved, approached and filled with leftAisle true.
		 */
		boolean leftAisle;
		/**
		 * Delay duration in seconds, fixed at entry. It stays 0 when useDelay is false.
		 */
		double delayTime;
		/**
		 * Aisle point in front of the cell. moveToCell and moveToAisle aim here, and aisleRotation
		 * sets the entity's heading on arrival.
		 */
		double aisleX, aisleY, aisleZ;
		double aisleRotation;
		/**
		 * Cell entry at level 0, the target of approach. The lift uses x and y from here. All
		 * three stay 0 under DEST_AISLE.
		 */
		double cellX, cellY, cellZ;
		/**
		 * Height of the cell entry at the entity's own level, used as the lift's target z. It is
		 * set only under DEST_CELL_LEVEL.
		 */
		double levelEntryZ;
		/**
		 * Lift trip time in seconds, computed as level times elevationTimePerLevel. It stays 0
		 * unless the destination is DEST_CELL_LEVEL.
		 */
		double elevationTime;
		
		EntityState() {
			count = 0;
			leftAisle = true;
		}
		
		/**
		 * Returns null when the rack is a plain PalletRack or a descriptor, so callbacks then
		 * receive a null rack system.
		 */
		RackSystem getRackSystem() {
			return (rackSystem instanceof RackSystem) ? (RackSystem) rackSystem :  null;
		}

		/**
		 * Tries the three rack kinds in turn. For a RackSystem the pallet rack is looked up by the
		 * stored row, so row 2 yields getPalletRack(2). The result is null when the object is none
		 * of the three kinds.
		 */
		PalletRack getPalletRack() {
			return (rackSystem instanceof PalletRack) ? (PalletRack) rackSystem 
				:  (rackSystem instanceof RackSystem) ? ((RackSystem)rackSystem).getPalletRack(row) 
				: (rackSystem instanceof RackDescriptor_xjal) ? ((RackDescriptor_xjal)rackSystem).palletRack : null;
		}

		/**
		 * Fills the coordinate fields according to movementDestination. DEST_CELL_LEVEL queries
		 * the entry at the stored level for levelEntryZ and then the entry at level 0 for cellX to
		 * cellZ. DEST_CELL_BASE queries only level 0. DEST_AISLE leaves the cell fields at 0. The
		 * aisle point is computed for every destination.
		 */
		void computePositions() {
			Position position01 = null;
			RackDestination local0 = RackStore.this.movementDestination;
			switch (local0)
			{
			case DEST_CELL_LEVEL:
				Position cellLevelPosition = rackSystem.getPositionAtCellEntry(this.row, this.position, this.level,
						this.leftAisle, tempPosition);
				// Copies z out before the next query, because that query receives the same
				// tempPosition object.
				this.levelEntryZ = cellLevelPosition.z;
				position01 = cellLevelPosition;
				// falls through: the entry point at the base of the cell is needed as well
			case DEST_CELL_BASE:
				// At level 0 the level entry already is the base entry, so it is reused. For
				// example, level 0 under DEST_CELL_LEVEL makes one query and level 3 makes two.
				// position01 is still null when the switch starts at DEST_CELL_BASE.
				if (this.level > 0 || position01 == null)
				{
					position01 = rackSystem.getPositionAtCellEntry(this.row, this.position, 0, this.leftAisle,
							tempPosition);
				}
				this.cellX = position01.x;
				this.cellY = position01.y;
				this.cellZ = position01.z;
				break;
			default:
				break;
			}
			// Needed in every case, since moveToCell always aims at the aisle point first.
			Position anyCase = rackSystem.getPositionInAisle(this.row, this.position, this.leftAisle, tempPosition);
			this.aisleX = anyCase.x;
			this.aisleY = anyCase.y;
			this.aisleZ = anyCase.z;
			this.aisleRotation = anyCase.rotation;
		}

		/**
		 * Idle means that no released unit is still in wrap-up, so nothing on the return path will
		 * read this record again.
		 */
		boolean isIdle() {
			if (this.count == 0)
			{
				return true;
			}
			return false;
		}
	}
	/**
	 * Built once per class at class loading; getElementDesciptors returns this shared map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(RackStore.class);
		
	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;
	
	/**
	 * The embedded blocks, created by instantiateEmbedded and connected in doCreate. The
	 * SelectOutput blocks only choose a branch; the others move, hold, seize, detach or release
	 * entities and units.
	 */
	@MireMexInternalAPI
	public SelectOutput<T> needSeize;
	@MireMexInternalAPI
	public MoveTo<T> moveToCell;
	@MireMexInternalAPI
	public Seize<T> seize;
	@MireMexInternalAPI
	public SelectOutput<T> needDelay;
	@MireMexInternalAPI
	public Delay<T> delay;
	@MireMexInternalAPI
	public SelectOutput<T> needRelease;
	@MireMexInternalAPI
	public Release<T> release;
	@MireMexInternalAPI
	public PlainTransfer<T> exit;
	@MireMexInternalAPI
	public MoveTo<T> approach;
	@MireMexInternalAPI
	public MoveTo<T> lift;
	@MireMexInternalAPI
	public SelectOutput<T> needApproach;
	@MireMexInternalAPI
	public SelectOutput<T> needLift;
	@MireMexInternalAPI
	public ResourceDetach<Agent> detach;
	@MireMexInternalAPI
	public SelectOutput<Agent> returnFromAisle;
	@MireMexInternalAPI
	public ResourceTaskEnd<Agent> resourceEnd;
	@MireMexInternalAPI
	public MoveTo<Agent> moveToAisle;
	@MireMexInternalAPI
	public Release<T> releaseForCanceledUnits;
	/**
	 * One past the largest shape handle below; the handles run from 1 to 17.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 18;
	/**
	 * The three counter texts share one font object.
	 */
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoSize_Font = new Font("SansSerif", 0, 10);
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoOut_Font = _iconInfoSize_Font;
	@MireMexInternalCodegenAPI
	protected static final Font _iconInfoIn_Font = _iconInfoSize_Font;
	/**
	 * Shapes built in initShapes and initIconGroups. The icon text and rectangle shapes update
	 * themselves from block counts on each updateDynamicProperties call.
	 */
	protected ShapePolyLine iconClickSensor;
	protected ShapeText iconInfoSize;
	protected ShapeText iconInfoOut;
	protected ShapeText iconInfoIn;
	protected ShapeGroup iconInfo;
	protected ShapeRectangle iconBackground;
	/**
	 * Initial fill only. updateIconBackground and updateIconBarActive replace the fill on every
	 * dynamic update.
	 */
	protected static final Color _iconBackground_Fill_Color = new Color(-8740391, true);
	protected ShapeRectangle iconBarActive;
	protected static final Color _iconBarActive_Fill_Color = new Color(-8740391, true);
	protected ShapePolyLine iconInfoButton;
	protected ShapeLine iconInfoButtonLine;
	protected ShapeLine line;
	protected ShapeLine line1;
	protected ShapeLine line2;
	protected ShapeRectangle rectangle1;
	protected ShapeRectangle rectangle2;
	protected ShapePolyLine polyline3;
	protected ShapePolyLine polyline4;
	protected ShapeGroup iconMnemonic;
	/**
	 * Shape handles that onShapeClick switches on. Only the click sensor, the info button and the
	 * info group pass a handle back when clicked.
	 */
	@MireMexInternalCodegenAPI
	protected static final int _line = 10;
	@MireMexInternalCodegenAPI
	protected static final int _line1 = 11;
	@MireMexInternalCodegenAPI
	protected static final int _line2 = 12;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle1 = 13;
	@MireMexInternalCodegenAPI
	protected static final int _rectangle2 = 14;
	@MireMexInternalCodegenAPI
	protected static final int _polyline3 = 15;
	@MireMexInternalCodegenAPI
	protected static final int _polyline4 = 16;
	@MireMexInternalCodegenAPI
	protected static final int _iconClickSensor = 1;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoSize = 2;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoOut = 3;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoIn = 4;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfo = 5;
	@MireMexInternalCodegenAPI
	protected static final int _iconBackground = 6;
	@MireMexInternalCodegenAPI
	protected static final int _iconBarActive = 7;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButton = 8;
	@MireMexInternalCodegenAPI
	protected static final int _iconInfoButtonLine = 9;
	@MireMexInternalCodegenAPI
	protected static final int _iconMnemonic = 17;
	
	/**
	 * The single presentation level. initLevels creates it and doCreate initializes it before the
	 * presentation group is built around it.
	 */
	protected Level level1;
	private Level[] levels;
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	
	/**
	 * doCreate maps `in` onto needSeize.in and `out` onto exit.out, so entities enter and leave
	 * through the inner blocks.
	 */
	public FlowchartMappedPort in = new FlowchartMappedPort(this);
	public FlowchartMappedPort out = new FlowchartMappedPort(this);
	
	/**
	 * Override point that must return the rack for the entity. The default null makes enterRack
	 * report an error for every entry.
	 */
	public PalletRackAccess<?> rackSystem(T entity) {
		return null;
	}

	@MireMexInternalCodegenAPI
	public boolean _autoChooseCell_DefaultValue_xjal() {
		return true;
     }
	/**
	 * Returns early when the value is unchanged, so the hook and onChange run only on a real
	 * change. The hook receives the previous value.
	 */
	public void set_autoChooseCell(boolean newValue) {
		if (newValue == autoChooseCell) { return; }
		boolean oldValue = autoChooseCell;
		autoChooseCell = newValue;
		this.onChange_autoChooseCell_xjal(oldValue);
		onChange();
	}
	
	/**
	 * Re-runs the change hook and passes the current value where a previous value is normally
	 * expected.
	 */
	protected void onChange_autoChooseCell() {
		this.onChange_autoChooseCell_xjal(autoChooseCell);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_autoChooseCell_xjal(boolean oldValue) {
	}
	
	/**
	 * Consulted only when autoChooseCell is false. The default places every entity at row 0,
	 * position 0, level 0.
	 */
	public int row(T entity) {
		return 0;
     }
	
	public int position(T entity) {
		return 0;
    }
	
	public int level(T entity) {
		return 0;
   }
	
	/**
	 * Called after the rack is known, with the narrowed views of it; for a plain PalletRack the
	 * rackSystem argument is null.
	 */
	public boolean leftAisle(T entity, RackSystem rackSystem, PalletRack palletRack) {
		return true;
   }
	
	@MireMexInternalCodegenAPI
	public boolean _closeToFront_DefaultValue_xjal() {
		return true;
     }
	
	public void set_closeToFront(boolean newValue) {
		if (newValue == closeToFront) { return; }
		boolean oldValue = closeToFront;
		closeToFront = newValue;
		this.onChange_closeToFront_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_closeToFront() {
		this.onChange_closeToFront_xjal(closeToFront);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_closeToFront_xjal(boolean oldValue) {
	}
	
	@MireMexInternalCodegenAPI
	public RackDestination _movementDestination_DefaultValue_xjal() {
		return DEST_CELL_LEVEL;
     }
	
	public void set_movementDestination(RackDestination newValue) {
		if (newValue == movementDestination) { return; }
		RackDestination oldValue = movementDestination;
		movementDestination = newValue;
		this.onChange_movementDestination_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_movementDestination() {
		this.onChange_movementDestination_xjal(movementDestination);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_movementDestination_xjal(RackDestination oldValue) {
	}
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double elevationTimePerLevel(T entity) {
		return 10.0;
    }
	
	/**
	 * Treats the overridable value as seconds and converts it into the requested units; enterRack
	 * asks for SECOND, so no scaling happens there.
	 */
	public final double elevationTimePerLevel(T entity, TimeUnits units) {
		return SECOND.convertTo(elevationTimePerLevel(entity), units);
	}
	
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsForCodeOf_elevationTimePerLevel() {
		return SECOND;
	}
	
	@MireMexInternalCodegenAPI
	public TimeUnits getUnitsOf_elevationTimePerLevel() {
		return SECOND;
	}
	
	@MireMexInternalCodegenAPI
	public boolean _useDelay_DefaultValue_xjal() {
		return false;
     }
	
	public void set_useDelay(boolean newValue) {
		if (newValue == useDelay) { return; }
		boolean oldValue = useDelay;
		useDelay = newValue;
		this.onChange_useDelay_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_useDelay() {
		this.onChange_useDelay_xjal(useDelay);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_useDelay_xjal(boolean oldValue) {
	}
	
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.SECOND)
	public double delayTime(T entity, RackSystem rackSystem, PalletRack palletRack, int row, int position, int level) {
		return triangular(0.5, 1.0, 1.5);
    }
	
	/**
	 * Same conversion as for elevation time; enterRack requests SECOND, so the sample is stored
	 * unchanged.
	 */
	public final double delayTime(T entity, RackSystem rackSystem, PalletRack palletRack, int row, int position, int level, TimeUnits units) {
		return SECOND.convertTo(delayTime(entity, rackSystem, palletRack, row, position, level), units);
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
	public AnimationStaticLocationProvider _entityLocationQueue_DefaultValue_xjal() {
		return null;
     }
	
	public void set_entityLocationQueue(AnimationStaticLocationProvider newValue) {
		if (newValue == entityLocationQueue) { return; }
		AnimationStaticLocationProvider oldValue = entityLocationQueue;
		entityLocationQueue = newValue;
		this.onChange_entityLocationQueue_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_entityLocationQueue() {
		this.onChange_entityLocationQueue_xjal(entityLocationQueue);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_entityLocationQueue_xjal(AnimationStaticLocationProvider oldValue) {
		seize.set_entityLocationQueue(entityLocationQueue);
	}
	
	@MireMexInternalCodegenAPI
	public boolean _useResources_DefaultValue_xjal() {
		return false;
     }
	
	public void set_useResources(boolean newValue) {
		if (newValue == useResources) { return; }
		boolean oldValue = useResources;
		useResources = newValue;
		this.onChange_useResources_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_useResources() {
		this.onChange_useResources_xjal(useResources);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_useResources_xjal(boolean oldValue) {
	}
	
	/**
	 * Default is one set with no pools. With useResources true, enterRack checks the result with
	 * BlockLookups.noPoolSets and reports an error when that check holds.
	 */
	public ResourcePool[][] resourceSets(T entity) {
		return new ResourcePool[][] {{ }};
    }

	@MireMexInternalCodegenAPI
	public boolean _moveWithSpeedOfResourceUnit_DefaultValue_xjal() {
		return false;
     }
	
	public void set_moveWithSpeedOfResourceUnit(boolean newValue) {
		if (newValue == moveWithSpeedOfResourceUnit) { return; }
		boolean oldValue = moveWithSpeedOfResourceUnit;
		moveWithSpeedOfResourceUnit = newValue;
		this.onChange_moveWithSpeedOfResourceUnit_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_moveWithSpeedOfResourceUnit() {
		this.onChange_moveWithSpeedOfResourceUnit_xjal(moveWithSpeedOfResourceUnit);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_moveWithSpeedOfResourceUnit_xjal(boolean oldValue) {
	}
	
	/**
	 * Consulted only by handleResourcesArrived when moveWithSpeedOfResourceUnit is true. A null
	 * result leaves the entity's speed as it is.
	 */
	public ResourcePool movingResource(T entity) {
		return null;
     }
	
	/**
	 * Forwarded unchanged to the seize block, like taskMayPreemptOtherTasks, taskPreemptionPolicy
	 * and terminatedTasksEnter below.
	 */
	public double priority(T entity) {
		return 0.0D;
    }
	
	public boolean taskMayPreemptOtherTasks(T entity) {
		return true;
 }
	
	public TaskPreemptionPolicy taskPreemptionPolicy(T entity) {
		return PP_NO_PREEMPTION;
    }
	
	/**
	 * Where units of terminated tasks are sent; the default null is passed on to seize as is.
	 */
	public Enter terminatedTasksEnter(T entity, Agent previousUnit) {
		return null;
   }
	
	@MireMexInternalCodegenAPI
	public boolean _suspendResumeEntities_DefaultValue_xjal() {
		return true;
     }
	
	public void set_suspendResumeEntities(boolean newValue) {
		if (newValue == suspendResumeEntities) { return; }
		boolean oldValue = suspendResumeEntities;
		suspendResumeEntities = newValue;
		this.onChange_suspendResumeEntities_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_suspendResumeEntities() {
		this.onChange_suspendResumeEntities_xjal(suspendResumeEntities);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_suspendResumeEntities_xjal(boolean oldValue) {
		seize.set_suspendResumeEntities(suspendResumeEntities);
	}
	
	@MireMexInternalCodegenAPI
	public boolean _resourcesGoHome_DefaultValue_xjal() {
		return true;
     }
	
	public void set_resourcesGoHome(boolean newValue) {
		if (newValue == resourcesGoHome) { return; }
		boolean oldValue = resourcesGoHome;
		resourcesGoHome = newValue;
		this.onChange_resourcesGoHome_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_resourcesGoHome() {
		this.onChange_resourcesGoHome_xjal(resourcesGoHome);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_resourcesGoHome_xjal(boolean oldValue) {
	}
	
	/**
	 * Both release blocks forward their wrap-up policy, priority and preemption questions to this
	 * method and the two after it.
	 */
	public WrapUpPolicy wrapUpTaskPolicyType(T entity, Agent unit) {
		return WRAP_UP_ALWAYS;
    }
	
	public double wrapUpTaskPriority(T entity, Agent unit) {
		return 0.0D;
   }
	
	public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T entity, Agent unit) {
		return WPP_NO_PREEMPTION;
   }
	
	@MireMexInternalCodegenAPI
	public boolean _customizeResourceChoice_DefaultValue_xjal() {
		return false;
     }
	
	public void set_customizeResourceChoice(boolean newValue) {
		if (newValue == customizeResourceChoice) { return; }
		boolean oldValue = customizeResourceChoice;
		customizeResourceChoice = newValue;
		this.onChange_customizeResourceChoice_xjal(oldValue);
		onChange();
	}
	
	protected void onChange_customizeResourceChoice() {
		this.onChange_customizeResourceChoice_xjal(customizeResourceChoice);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_customizeResourceChoice_xjal(boolean oldValue) {
		seize.set_customizeResourceChoice(customizeResourceChoice);
	}
	
	/**
	 * Forwarded to the seize block, like the three selection callbacks that follow. The defaults
	 * accept every unit, pick some unit, rate all units 0 and never prefer one unit over another.
	 */
	public boolean resourceChoiceCondition(T entity, Agent unit, ResourcePool pool) {
		return true;
     }

	public ResourceSelectionMode resourceSelectionMode(T entity, ResourcePool pool) {
		return RESOURCE_SELECTION_SOME_UNIT;
     }
	
	public double resourceRating(Agent unit, T entity) {
		return 0;
    }
	
	public boolean resourceComparison(Agent agent, Agent otherAgent, T entity) {
		return false;
	}
	
	/**
	 * Runs before enterRack, so the cell, delay and positions are not chosen yet when this
	 * callback executes.
	 */
	public void onEnter(T entity) {
	}
	
	/**
	 * Runs when the entity leaves seize, after handleResourcesArrived may have changed its speed.
	 */
	public void onResourcesArrived(T entity) {
	}
	
	/**
	 * The duration reaches this callback from onDelayEnter, together with the cell stored at
	 * entry.
	 */
	public void onDelayStarts(T entity, double duration, RackSystem rackSystem, PalletRack palletRack, int row,
			int position, int level) {
	}
	
	public void onDelayEnds(T entity) {
	}
	
	/**
	 * Runs after rackSystem.put, so the entity is already stored in its cell.
	 */
	public void onExit(T entity, RackSystem rackSystem, PalletRack palletRack, int row, int position, int level) {
	}
	
	/**
	 * Runs after takeState has removed the entity's record and restored its speed.
	 */
	public void onTaskTerminated(T entity, Agent unit) {
	}
	
	public void onTaskSuspended(T entity, Agent unit) {
	}
	
	public void onTaskResumed(T entity, Agent unit) {
	}
	
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		autoChooseCell = _autoChooseCell_DefaultValue_xjal();
		closeToFront = _closeToFront_DefaultValue_xjal();
		movementDestination = _movementDestination_DefaultValue_xjal();
		useDelay = _useDelay_DefaultValue_xjal();
		entityLocationQueue = _entityLocationQueue_DefaultValue_xjal();
		useResources = _useResources_DefaultValue_xjal();
		moveWithSpeedOfResourceUnit = _moveWithSpeedOfResourceUnit_DefaultValue_xjal();
		suspendResumeEntities = _suspendResumeEntities_DefaultValue_xjal();
		resourcesGoHome = _resourcesGoHome_DefaultValue_xjal();
		customizeResourceChoice = _customizeResourceChoice_DefaultValue_xjal();
	}
	
	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		switch (name) {
		case "autoChooseCell":
			if (callOnChange) {
				set_autoChooseCell((Boolean) value);
			} else {
				autoChooseCell = (Boolean) value;
			}
			return true;
		case "suspendResumeEntities":
			if (callOnChange) {
				set_suspendResumeEntities((Boolean) value);
			} else {
				suspendResumeEntities = (Boolean) value;
			}
			return true;
		case "useResources":
			if (callOnChange) {
				set_useResources((Boolean) value);
			} else {
				useResources = (Boolean) value;
			}
			return true;
		case "entityLocationQueue":
			if (callOnChange) {
				set_entityLocationQueue((AnimationStaticLocationProvider) value);
			} else {
				entityLocationQueue = (AnimationStaticLocationProvider) value;
			}
			return true;
		case "useDelay":
			if (callOnChange) {
				set_useDelay((Boolean) value);
			} else {
				useDelay = (Boolean) value;
			}
			return true;
		case "resourcesGoHome":
			if (callOnChange) {
				set_resourcesGoHome((Boolean) value);
			} else {
				resourcesGoHome = (Boolean) value;
			}
			return true;
		case "moveWithSpeedOfResourceUnit":
			if (callOnChange) {
				set_moveWithSpeedOfResourceUnit((Boolean) value);
			} else {
				moveWithSpeedOfResourceUnit = (Boolean) value;
			}
			return true;
		case "customizeResourceChoice":
			if (callOnChange) {
				set_customizeResourceChoice((Boolean) value);
			} else {
				customizeResourceChoice = (Boolean) value;
			}
			return true;
		case "movementDestination":
			if (callOnChange) {
				set_movementDestination((RackDestination) value);
			} else {
				movementDestination = (RackDestination) value;
			}
			return true;
		case "closeToFront":
			if (callOnChange) {
				set_closeToFront((Boolean) value);
			} else {
				closeToFront = (Boolean) value;
			}
			return true;
		default:
			break;
		}
		return super.setParameter(name, value, callOnChange);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getParameter(String name) {
		switch (name) {
		case "autoChooseCell":
			return (T) Boolean.valueOf(autoChooseCell);
		case "suspendResumeEntities":
			return (T) Boolean.valueOf(suspendResumeEntities);
		case "useResources":
			return (T) Boolean.valueOf(useResources);
		case "entityLocationQueue":
			return (T) entityLocationQueue;
		case "useDelay":
			return (T) Boolean.valueOf(useDelay);
		case "resourcesGoHome":
			return (T) Boolean.valueOf(resourcesGoHome);
		case "moveWithSpeedOfResourceUnit":
			return (T) Boolean.valueOf(moveWithSpeedOfResourceUnit);
		case "customizeResourceChoice":
			return (T) Boolean.valueOf(customizeResourceChoice);
		case "movementDestination":
			return (T) movementDestination;
		case "closeToFront":
			return (T) Boolean.valueOf(closeToFront);
		default:
			break;
		}
		return (T) super.getParameter(name);
	}
	
	@Override
	public String[] getParameterNames() {
		String[] names = parameterNames;
		if (names == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("autoChooseCell");
			list.add("closeToFront");
			list.add("movementDestination");
			list.add("useDelay");
			list.add("entityLocationQueue");
			list.add("useResources");
			list.add("moveWithSpeedOfResourceUnit");
			list.add("suspendResumeEntities");
			list.add("resourcesGoHome");
			list.add("customizeResourceChoice");
			names = list.toArray(new String[list.size()]);
			parameterNames = names;
		}
		return names;
	}
	
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}
	
	@Override
	public String getNameOf(Agent agent) {
		if (agent == needSeize) {
			return "needSeize";
		}
		if (agent == moveToCell) {
			return "moveToCell";
		}
		if (agent == seize) {
			return "seize";
		}
		if (agent == needDelay) {
			return "needDelay";
		}
		if (agent == delay) {
			return "delay";
		}
		if (agent == needRelease) {
			return "needRelease";
		}
		if (agent == release) {
			return "release";
		}
		if (agent == exit) {
			return "exit";
		}
		if (agent == approach) {
			return "approach";
		}
		if (agent == lift) {
			return "lift";
		}
		if (agent == needApproach) {
			return "needApproach";
		}
		if (agent == needLift) {
			return "needLift";
		}
		if (agent == detach) {
			return "detach";
		}
		if (agent == returnFromAisle) {
			return "returnFromAisle";
		}
		if (agent == resourceEnd) {
			return "resourceEnd";
		}
		if (agent == moveToAisle) {
			return "moveToAisle";
		}
		if (agent == releaseForCanceledUnits) {
			return "releaseForCanceledUnits";
		}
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
	
	  /**
	   * Leaves every embedded block null until instantiateBaseStructure_xjal runs.
	   */
	  public RackStore()
	  {
	  }
	  
	  /**
	   * Marks the parameters as set and then stores all ten. It does not create the embedded
	   * blocks.
	   */
	  public RackStore(boolean autoChooseCell, boolean closeToFront, RackDestination movementDestination, boolean useDelay, AnimationStaticLocationProvider entityLocationQueue, boolean useResources, boolean moveWithSpeedOfResourceUnit, boolean suspendResumeEntities, boolean resourcesGoHome, boolean customizeResourceChoice)
	  {
	    markParametersAreSet();
	    this.autoChooseCell = autoChooseCell;
	    this.closeToFront = closeToFront;
	    this.movementDestination = movementDestination;
	    this.useDelay = useDelay;
	    this.entityLocationQueue = entityLocationQueue;
	    this.useResources = useResources;
	    this.moveWithSpeedOfResourceUnit = moveWithSpeedOfResourceUnit;
	    this.suspendResumeEntities = suspendResumeEntities;
	    this.resourcesGoHome = resourcesGoHome;
	    this.customizeResourceChoice = customizeResourceChoice;
	  }
	
	  /**
	   * Creates the embedded blocks right away, so they exist before doCreate configures them.
	   */
	  public RackStore(Engine engine, Agent parent, AgentList<? extends RackStore> population)
	  {
		super(engine, parent, population);
		instantiateEmbedded();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		afterOwnerChanged();
	}

	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		// Creates the inner structure after the superclass has created its own.
		super.instantiateBaseStructure_xjal();
		instantiateEmbedded();
	}

	@MireMexInternalCodegenAPI
	private void instantiateEmbedded()
    {
      this.needSeize = instantiate_needSeize_xjal();
      this.moveToCell = instantiate_moveToCell_xjal();
      this.seize = instantiate_seize_xjal();
      this.needDelay = instantiate_needDelay_xjal();
      this.delay = instantiate_delay_xjal();
      this.needRelease = instantiate_needRelease_xjal();
      this.release = instantiate_release_xjal();
      this.exit = instantiate_exit_xjal();
      this.approach = instantiate_approach_xjal();
      this.lift = instantiate_lift_xjal();
      this.needApproach = instantiate_needApproach_xjal();
      this.needLift = instantiate_needLift_xjal();
      this.detach = instantiate_detach_xjal();
      this.returnFromAisle = instantiate_returnFromAisle_xjal();
      this.resourceEnd = instantiate_resourceEnd_xjal();
      this.moveToAisle = instantiate_moveToAisle_xjal();
      this.releaseForCanceledUnits = instantiate_releaseForCanceledUnits_xjal();
      
      initLevels();
      
      afterOwnerChanged();
    }

	@MireMexInternalCodegenAPI
	private void afterOwnerChanged() {
			
	}
	
	
	@MireMexInternalCodegenAPI
	private void beforeCreate() {
	}

	protected SelectOutput<T> instantiate_needSeize_xjal() {
		// The blocks created below all turn off database logging through isLoggingToDB.
		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public boolean condition(T entity) {
				return needSeizeCondition(this, entity);
			}

			@Override
			public void onEnter(T entity) {
				onNeedSeizeEnter(this, entity);
			}
		};
	}

	/**
	 * True when no resources are used. doCreate connects outT to moveToCell and outF to seize, so
	 * entities skip seize in that case.
	 */
	private boolean needSeizeCondition(SelectOutput<T> owner, T entity) {
		return !useResources;
	}

	/**
	 * Calls the user onEnter first and then builds the entity record. Every later stateOf call for
	 * this entity depends on the record made here.
	 */
	private void onNeedSeizeEnter(SelectOutput<T> owner, T entity) {
		onEnter(entity);
		enterRack(entity);
	}

	/**
	 * Uses a fixed condition rather than a probability, like the other SelectOutput blocks here.
	 */
	private void configureNeedSeize(SelectOutput<T> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setNeedSeizeSpeed(SelectOutput<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected MoveTo<T> instantiate_moveToCell_xjal() {
		return new MoveTo<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public double destinationX(T entity) {
				return moveToCellDestinationX(this, entity);
			}

			@Override
			public double destinationY(T entity) {
				return moveToCellDestinationY(this, entity);
			}

			@Override
			public double destinationZ(T entity) {
				return moveToCellDestinationZ(this, entity);
			}

			@Override
			public double destinationRotation(T entity) {
				return moveToCellDestinationRotation(this, entity);
			}

			@Override
			public double destinationVerticalRotation(T entity) {
				return moveToCellVerticalRotation(this, entity);
			}

			@Override
			public void onEnter(T entity) {
				onMoveToCellEnter(this, entity);
			}
		};
	}

	/**
	 * moveToCell aims at the aisle point for every destination, reading x, y, z and rotation from
	 * the record.
	 */
	private double moveToCellDestinationX(MoveTo<T> owner, T entity) {
		return stateOf(entity).aisleX;
	}

	private double moveToCellDestinationY(MoveTo<T> owner, T entity) {
		return stateOf(entity).aisleY;
	}

	private double moveToCellDestinationZ(MoveTo<T> owner, T entity) {
		return stateOf(entity).aisleZ;
	}

	private double moveToCellDestinationRotation(MoveTo<T> owner, T entity) {
		return stateOf(entity).aisleRotation;
	}

	/**
	 * Keeps the vertical rotation at 0 on arrival.
	 */
	private double moveToCellVerticalRotation(MoveTo<T> owner, T entity) {
		return 0.0;
	}

	/**
	 * Marks the entity as working from here on; defaultAgentActivityType reports WAIT otherwise.
	 */
	private void onMoveToCellEnter(MoveTo<T> owner, T entity) {
		entity.ext(BlockLookups.entityExtension).setFlowchartActivityType(FlowchartActivityType.WORK, this);
	}

	/**
	 * Turns on destination rotation, so the entity arrives facing aisleRotation; the other
	 * settings take the block defaults.
	 */
	private void configureMoveToCell(MoveTo<T> block, TableInput tableInput) {
		block.mode = block._mode_DefaultValue_xjal();
		block.destinationType = MoveTo.DEST_XYZ;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = block._useOffsets_DefaultValue_xjal();
		block.straightMovement = block._straightMovement_DefaultValue_xjal();
		block.destinationUseRotation = true;
		block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setMoveToCellSpeed(MoveTo<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected Seize<T> instantiate_seize_xjal() {
		return new Seize<T>(getEngine(), this, null) {
			@Override
			public ResourcePool[][] resourceSets(T entity) {
				return seizeResourceSets(this, entity);
			}

			@Override
			public boolean sendResources(T entity, Agent unit) {
				return seizeSendResources(this, entity, unit);
			}

			@Override
			public boolean attachResources(T entity, Agent unit) {
				return seizeAttachResources(this, entity, unit);
			}

			@Override
			public double priority(T entity) {
				return seizePriority(this, entity);
			}

			@Override
			public boolean taskMayPreemptOtherTasks(T entity) {
				return seizeTaskMayPreemptOtherTasks(this, entity);
			}

			@Override
			public TaskPreemptionPolicy taskPreemptionPolicy(T entity) {
				return seizeTaskPreemptionPolicy(this, entity);
			}

			@Override
			public Enter terminatedTasksEnter(T entity, Agent previousUnit) {
				return seizeTerminatedTasksEnter(this, entity, previousUnit);
			}

			@Override
			public boolean resourceChoiceCondition(T entity, Agent unit, ResourcePool pool) {
				return seizeResourceChoiceCondition(this, entity, unit, pool);
			}

			@Override
			public ResourceSelectionMode resourceSelectionMode(T entity, ResourcePool pool) {
				return seizeResourceSelectionMode(this, entity, pool);
			}

			@Override
			public double resourceRating(Agent agent, T entity) {
				return seizeResourceRating(this, agent, entity);
			}

			@Override
			public boolean resourceComparison(Agent agent, Agent otherAgent, T entity) {
				return seizeResourceComparison(this, agent, otherAgent, entity);
			}

			@Override
			public Release canceledUnitsRelease(T entity, Agent unit) {
				return seizeCanceledUnitsRelease(this, entity, unit);
			}

			@Override
			public void onExit(T entity) {
				onSeizeExit(this, entity);
			}

			@Override
			public void onTaskTerminated(T entity, Agent previousUnit) {
				onSeizeTaskTerminated(this, entity, previousUnit);
			}
			
			@Override
			public void onTaskSuspended(T entity, Agent unit) {
				onSeizeTaskSuspended(this, entity, unit);
			}
			
			@Override
			public void onTaskResumed(T entity, Agent unit) {
				onSeizeTaskResumed(this, entity, unit);
			}
		};
	}

	/**
	 * Returns the sets stored at entry instead of calling resourceSets(entity) again, so the sets
	 * stay fixed during one stay.
	 */
	private ResourcePool[][] seizeResourceSets(Seize<T> owner, T entity) {
		return stateOf(entity).resourceSets;
	}

	/**
	 * Every seized unit is sent to the entity and attached to it.
	 */
	private boolean seizeSendResources(Seize<T> owner, T entity, Agent previousUnit) {
		return true;
	}

	private boolean seizeAttachResources(Seize<T> owner, T entity, Agent previousUnit) {
		return true;
	}

	private double seizePriority(Seize<T> owner, T entity) {
		return priority(entity);
	}

	private boolean seizeTaskMayPreemptOtherTasks(Seize<T> owner, T entity) {
		return taskMayPreemptOtherTasks(entity);
	}

	private TaskPreemptionPolicy seizeTaskPreemptionPolicy(Seize<T> owner, T entity) {
		return taskPreemptionPolicy(entity);
	}

	private Enter seizeTerminatedTasksEnter(Seize<T> owner, T entity, Agent previousUnit) {
		return terminatedTasksEnter(entity, previousUnit);
	}

	private boolean seizeResourceChoiceCondition(Seize<T> owner, T entity, Agent unit, ResourcePool pool) {
		return resourceChoiceCondition(entity, unit, pool);
	}

	private ResourceSelectionMode seizeResourceSelectionMode(Seize<T> owner, T entity, ResourcePool pool) {
		return resourceSelectionMode(entity, pool);
	}

	private double seizeResourceRating(Seize<T> owner, Agent agent, T entity) {
		return resourceRating(agent, entity);
	}

	private boolean seizeResourceComparison(Seize<T> owner, Agent agent, Agent otherAgent, T entity) {
		return resourceComparison(agent, otherAgent, entity);
	}

	/**
	 * Canceled units always go to releaseForCanceledUnits, whose wrap-up output doCreate connects
	 * straight to resourceEnd.
	 */
	private Release seizeCanceledUnitsRelease(Seize<T> owner, T entity, Agent unit) {
		return releaseForCanceledUnits;
	}

	private void onSeizeExit(Seize<T> owner, T entity) {
		handleResourcesArrived(entity);
	}

	/**
	 * Drops the record and restores the speed before the user callback, so the entity is forgotten
	 * here even if units are still in wrap-up for it.
	 */
	private void onSeizeTaskTerminated(Seize<T> owner, T entity, Agent previousUnit) {
		takeState(entity, true);
		onTaskTerminated(entity, previousUnit);
	}
	
	private void onSeizeTaskSuspended(Seize<T> owner, T entity, Agent previousUnit) {
		onTaskSuspended(entity, previousUnit);
	}
	
	private void onSeizeTaskResumed(Seize<T> owner, T entity, Agent previousUnit) {
		onTaskResumed(entity, previousUnit);
	}
	
	private void configureSeize(Seize<T> block, TableInput tableInput) {
		// Seized units go to the entity, and canceled units are sent to the block named by
		// canceledUnitsRelease.
		block.seizeFromOnePool = block._seizeFromOnePool_DefaultValue_xjal();
		block.seizePolicy = block._seizePolicy_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.destinationType = Seize.DEST_ENTITY;
		block.entityLocationQueue = entityLocationQueue;
		block.terminatedTaskProcessing = block._terminatedTaskProcessing_DefaultValue_xjal();
		block.suspendResumeEntities = suspendResumeEntities;
		block.customizeResourceChoice = customizeResourceChoice;
		block.taskStartBlocksAreConnected = block._taskStartBlocksAreConnected_DefaultValue_xjal();
		block.taskStartBlocks = block._taskStartBlocks_DefaultValue_xjal();
		block.enableTimeout = block._enableTimeout_DefaultValue_xjal();
		block.enablePreemption = block._enablePreemption_DefaultValue_xjal();
		block.canceledUnitsBehavior = Seize.CANCELED_UNITS_GO_TO_RELEASE_WRAP_UP;
		block.pushProtocol = block._pushProtocol_DefaultValue_xjal();
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setSeizeSpeed(Seize<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected SelectOutput<T> instantiate_needDelay_xjal() {
		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public boolean condition(T entity) {
				return needDelayCondition(this, entity);
			}
		};
	}

	/**
	 * True when no delay is used. outT goes straight to needRelease and outF goes through delay.
	 */
	private boolean needDelayCondition(SelectOutput<T> owner, T entity) {
		return !useDelay;
	}

	private void configureNeedDelay(SelectOutput<T> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setNeedDelaySpeed(SelectOutput<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected Delay<T> instantiate_delay_xjal() {
		return new Delay<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public double delayTime(T entity) {
				return delayTimeFor(this, entity);
			}

			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_delayTime() {
				return SECOND;
			}

			@Override
			public void onEnter(T entity, double delayTime) {
				onDelayEnter(this, entity, delayTime);
			}

			@Override
			public void onExit(T entity) {
				onDelayExit(this, entity);
			}
		};
	}

	/**
	 * Returns the duration drawn at entry, in seconds, which matches the block's units for code.
	 */
	private double delayTimeFor(Delay<T> owner, T entity) {
		return stateOf(entity).delayTime;
	}

	private void onDelayEnter(Delay<T> owner, T entity, double delayTime) {
		// Converts the duration from seconds into getUnitsForCodeOf_delayTime, which is SECOND
		// here, so 1.2 s is reported as 1.2.
		EntityState state = states.get(entity);
		onDelayStarts(entity, SECOND.convertTo(delayTime, getUnitsForCodeOf_delayTime()), state.getRackSystem(),
				state.getPalletRack(), state.row, state.position, state.level);
	}

	private void onDelayExit(Delay<T> owner, T entity) {
		onDelayEnds(entity);
	}

	private void configureDelay(Delay<T> block, TableInput tableInput) {
		block.type = block._type_DefaultValue_xjal();
		block.capacity = block._capacity_DefaultValue_xjal();
		block.maximumCapacity = true;
		block.entityLocation = block._entityLocation_DefaultValue_xjal();
		block.pushProtocol = true;
		block.restoreEntityLocationOnExit = block._restoreEntityLocationOnExit_DefaultValue_xjal();
		block.forceStatisticsCollection = block._forceStatisticsCollection_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setDelaySpeed(Delay<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected SelectOutput<T> instantiate_needRelease_xjal() {
		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public boolean condition(T entity) {
				return needReleaseCondition(this, entity);
			}
		};
	}

	/**
	 * True when no resources are used, so the entity goes straight to exit and the release block
	 * is skipped.
	 */
	private boolean needReleaseCondition(SelectOutput<T> owner, T entity) {
		return !useResources;
	}

	private void configureNeedRelease(SelectOutput<T> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setNeedReleaseSpeed(SelectOutput<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected Release<T> instantiate_release_xjal() {
		return new Release<T>(getEngine(), this, null) {
			@Override
			public boolean movingGoHome(T entity, Agent unit) {
				return releaseMovingGoHome(this, entity, unit);
			}

			@Override
			public WrapUpPolicy wrapUpTaskPolicyType(T entity, Agent unit) {
				return releaseWrapUpTaskPolicyType(this, entity, unit);
			}

			@Override
			public double wrapUpTaskPriority(T entity, Agent unit) {
				return releaseWrapUpTaskPriority(this, entity, unit);
			}

			@Override
			public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T entity, Agent unit) {
				return releaseWrapUpTaskPreemptionPolicy(this, entity, unit);
			}

			@Override
			public void onReleaseUnit(T entity, Agent unit) {
				onUnitReleased(this, entity, unit);
			}

			@Override
			public void onWrapUpTerminated(Agent unit, T entity) {
				onReleaseWrapUpTerminated(this, unit, entity);
			}
		};
	}

	/**
	 * The release block does not send units home itself; returnFromAisle and resourceEnd decide
	 * their way back.
	 */
	private boolean releaseMovingGoHome(Release<T> owner, T entity, Agent unit) {
		return false;
	}

	private WrapUpPolicy releaseWrapUpTaskPolicyType(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPolicyType(entity, unit);
	}

	private double releaseWrapUpTaskPriority(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPriority(entity, unit);
	}

	private ResourcePreemptionPolicy releaseWrapUpTaskPreemptionPolicy(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPreemptionPolicy(entity, unit);
	}

	private void onUnitReleased(Release<T> owner, T entity, Agent unit) {
		// Counts every released unit, so the record survives the entity's exit. For example, two
		// released units raise count to 2, and the record is removed after the second
		// finishWrapUp.
		stateOf(entity).count++;
	}

	private void onReleaseWrapUpTerminated(Release<T> owner, Agent unit, T entity) {
		finishWrapUp(unit, entity);
	}

	private void configureRelease(Release<T> block, TableInput tableInput) {
		// Releases all units seized by this block's seize.
		block.releaseMode = Release.ALL_FROM_SEIZES;
		block.seizeBlocks = new Seize[] { seize };
	}

	@MireMexInternalCodegenAPI
	private void setReleaseSpeed(Release<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected PlainTransfer<T> instantiate_exit_xjal() {
		return new PlainTransfer<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public void onEnter(T entity) {
				onExitEnter(this, entity);
			}
		};
	}

	/**
	 * Storing the entity in the rack happens as it enters exit, just before it leaves through
	 * `out`.
	 */
	private void onExitEnter(PlainTransfer<T> owner, T entity) {
		leaveRack(entity);
	}

	private void configureExit(PlainTransfer<T> block, TableInput tableInput) {
	}

	@MireMexInternalCodegenAPI
	private void setExitSpeed(PlainTransfer<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected MoveTo<T> instantiate_approach_xjal() {
		return new MoveTo<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public double destinationX(T entity) {
				return approachDestinationX(this, entity);
			}

			@Override
			public double destinationY(T entity) {
				return approachDestinationY(this, entity);
			}

			@Override
			public double destinationZ(T entity) {
				return approachDestinationZ(this, entity);
			}
		};
	}

	/**
	 * approach moves in a straight line to the base entry of the cell.
	 */
	private double approachDestinationX(MoveTo<T> owner, T entity) {
		return stateOf(entity).cellX;
	}

	private double approachDestinationY(MoveTo<T> owner, T entity) {
		return stateOf(entity).cellY;
	}

	private double approachDestinationZ(MoveTo<T> owner, T entity) {
		return stateOf(entity).cellZ;
	}

	private void configureApproach(MoveTo<T> block, TableInput tableInput) {
		block.mode = block._mode_DefaultValue_xjal();
		block.destinationType = MoveTo.DEST_XYZ;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = block._useOffsets_DefaultValue_xjal();
		block.straightMovement = true;
		block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
		block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setApproachSpeed(MoveTo<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected MoveTo<T> instantiate_lift_xjal() {
		return new MoveTo<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public double destinationX(T entity) {
				return liftDestinationX(this, entity);
			}

			@Override
			public double destinationY(T entity) {
				return liftDestinationY(this, entity);
			}

			@Override
			public double destinationZ(T entity) {
				return liftDestinationZ(this, entity);
			}

			@Override
			public MoveTo.MovementType movementType(T entity) {
				return liftMovementType(this, entity);
			}

			@Override
			public double tripTime(T entity) {
				return liftTripTime(this, entity);
			}

			@Override
			@MireMexInternalCodegenAPI
			public TimeUnits getUnitsForCodeOf_tripTime() {
				return SECOND;
			}
		};
	}

	private double liftDestinationX(MoveTo<T> owner, T entity) {
		return stateOf(entity).cellX;
	}

	private double liftDestinationY(MoveTo<T> owner, T entity) {
		return stateOf(entity).cellY;
	}

	/**
	 * The lift keeps x and y at the base entry and rises to the entry height of the entity's
	 * level.
	 */
	private double liftDestinationZ(MoveTo<T> owner, T entity) {
		return stateOf(entity).levelEntryZ;
	}

	private MoveTo.MovementType liftMovementType(MoveTo<T> owner, T entity) {
		// The lift uses a fixed trip time instead of speed. At level 2 with the default 10 s per
		// level it takes 20 s, whatever the distance.
		return MoveTo.MOVE_TRIP_TIME;
	}

	private double liftTripTime(MoveTo<T> owner, T entity) {
		return stateOf(entity).elevationTime;
	}

	private void configureLift(MoveTo<T> block, TableInput tableInput) {
		block.mode = block._mode_DefaultValue_xjal();
		block.destinationType = MoveTo.DEST_XYZ;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = block._useOffsets_DefaultValue_xjal();
		block.straightMovement = true;
		block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
		// Only the lift restores the entity's speed on arrival.
		block.restoreSpeedOnArrival = true;
	}

	@MireMexInternalCodegenAPI
	private void setLiftSpeed(MoveTo<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected SelectOutput<T> instantiate_needApproach_xjal() {
		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public boolean condition(T entity) {
				return needApproachCondition(this, entity);
			}
		};
	}

	/**
	 * True for DEST_AISLE, whose outT skips approach and lift and goes to needDelay.
	 */
	private boolean needApproachCondition(SelectOutput<T> owner, T entity) {
		return movementDestination == DEST_AISLE;
	}

	private void configureNeedApproach(SelectOutput<T> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setNeedApproachSpeed(SelectOutput<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected SelectOutput<T> instantiate_needLift_xjal() {
		return new SelectOutput<T>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}

			@Override
			public boolean condition(T entity) {
				return needLiftCondition(this, entity);
			}
		};
	}

	/**
	 * True for DEST_CELL_BASE, which then skips detach and lift. DEST_CELL_LEVEL takes outF into
	 * detach and then the lift.
	 */
	private boolean needLiftCondition(SelectOutput<T> owner, T entity) {
		return movementDestination == DEST_CELL_BASE;
	}

	private void configureNeedLift(SelectOutput<T> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setNeedLiftSpeed(SelectOutput<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected ResourceDetach<Agent> instantiate_detach_xjal() {
		return new ResourceDetach<Agent>(getEngine(), this, null) {
			@Override
			@MireMexInternalCodegenAPI
			public boolean isLoggingToDB(LoggingType purpose) {
				return false;
			}
		};
	}

	private void configureDetach(ResourceDetach<Agent> block, TableInput tableInput) {
		// Detaches all units held from this block's seize before the lift.
		block.detachMode = ResourceDetach.ALL_FROM_SEIZES;
		block.seizeBlocks = new Seize[] { seize };
	}

	@MireMexInternalCodegenAPI
	private void setDetachSpeed(ResourceDetach<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected SelectOutput<Agent> instantiate_returnFromAisle_xjal() {
		return new SelectOutput<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}

			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
				return this;
			}

			@Override
			public boolean condition(Agent entity) {
				return returnFromAisleCondition(this, entity);
			}
		};
	}

	/**
	 * True unless resourcesGoHome is set, the destination is not the aisle, and the unit stands
	 * exactly on the cell base entry. For example, with DEST_CELL_BASE a unit at (cellX, cellY,
	 * cellZ) gets false and reaches resourceEnd through moveToAisle.
	 */
	private boolean returnFromAisleCondition(SelectOutput<Agent> owner, Agent unit) {
		return !resourcesGoHome || movementDestination == DEST_AISLE || !isAtHomeLocation(unit);
	}

	private void configureReturnFromAisle(SelectOutput<Agent> block, TableInput tableInput) {
		block.conditionIsProbabilistic = false;
		block.choiceIsVolatile = true;
	}

	@MireMexInternalCodegenAPI
	private void setReturnFromAisleSpeed(SelectOutput<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected ResourceTaskEnd<Agent> instantiate_resourceEnd_xjal() {
		return new ResourceTaskEnd<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}

			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
				return this;
			}

			@Override
			public boolean moveToHomeLocation(Agent entity) {
				return resourceEndMoveToHome(this, entity);
			}

			@Override
			public void onExit(Agent entity, Agent unit) {
				onResourceEndExit(this, entity, unit);
			}
		};
	}

	private boolean resourceEndMoveToHome(ResourceTaskEnd<Agent> owner, Agent entity) {
		// resourceEnd sends units to their home location exactly when resourcesGoHome is true.
		return resourcesGoHome;
	}

	@SuppressWarnings("unchecked")
	private void onResourceEndExit(ResourceTaskEnd<Agent> owner, Agent entity, Agent unit) {
		finishWrapUp(entity, (T) unit);
	}

	private void configureResourceEnd(ResourceTaskEnd<Agent> block, TableInput tableInput) {
	}

	@MireMexInternalCodegenAPI
	private void setResourceEndSpeed(ResourceTaskEnd<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected MoveTo<Agent> instantiate_moveToAisle_xjal() {
		return new MoveTo<Agent>(getEngine(), this, null) {
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative() {
				return this;
			}

			@Override
			@MireMexInternalAPI
			public FlowchartBlock getFlowchartBlockRepresentative(Agent entity) {
				return this;
			}

			@Override
			public double destinationX(Agent entity) {
				return moveToAisleDestinationX(this, entity);
			}

			@Override
			public double destinationY(Agent entity) {
				return moveToAisleDestinationY(this, entity);
			}

			@Override
			public double destinationZ(Agent entity) {
				return moveToAisleDestinationZ(this, entity);
			}
		};
	}

	private double moveToAisleDestinationX(MoveTo<Agent> owner, Agent entity) {
		// A unit finds its way back through its serviced entity's record. This works only while
		// the record exists, which is why leaveRack keeps it while count is above zero.
		return stateOf(BlockLookups.servicedEntity(entity)).aisleX;
	}

	private double moveToAisleDestinationY(MoveTo<Agent> owner, Agent entity) {
		return stateOf(BlockLookups.servicedEntity(entity)).aisleY;
	}

	private double moveToAisleDestinationZ(MoveTo<Agent> owner, Agent entity) {
		return stateOf(BlockLookups.servicedEntity(entity)).aisleZ;
	}

	private void configureMoveToAisle(MoveTo<Agent> block, TableInput tableInput) {
		block.mode = block._mode_DefaultValue_xjal();
		block.destinationType = MoveTo.DEST_XYZ;
		block.destinationInNetwork = block._destinationInNetwork_DefaultValue_xjal();
		block.useOffsets = block._useOffsets_DefaultValue_xjal();
		block.straightMovement = true;
		block.destinationUseRotation = block._destinationUseRotation_DefaultValue_xjal();
		block.restoreSpeedOnArrival = block._restoreSpeedOnArrival_DefaultValue_xjal();
	}

	@MireMexInternalCodegenAPI
	private void setMoveToAisleSpeed(MoveTo<Agent> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	protected Release<T> instantiate_releaseForCanceledUnits_xjal() {
		return new Release<T>(getEngine(), this, null) {
			@Override
			public boolean movingGoHome(T entity, Agent unit) {
				return canceledMovingGoHome(this, entity, unit);
			}

			@Override
			public WrapUpPolicy wrapUpTaskPolicyType(T entity, Agent unit) {
				return canceledWrapUpTaskPolicyType(this, entity, unit);
			}

			@Override
			public double wrapUpTaskPriority(T entity, Agent unit) {
				return canceledWrapUpTaskPriority(this, entity, unit);
			}

			@Override
			public ResourcePreemptionPolicy wrapUpTaskPreemptionPolicy(T entity, Agent unit) {
				return canceledWrapUpTaskPreemptionPolicy(this, entity, unit);
			}

			@Override
			public void onReleaseUnit(T entity, Agent unit) {
				onCanceledUnitReleased(this, entity, unit);
			}

			@Override
			public void onWrapUpTerminated(Agent unit, T entity) {
				onCanceledWrapUpTerminated(this, unit, entity);
			}
		};
	}

	/**
	 * Canceled units are not sent home by this release block either.
	 */
	private boolean canceledMovingGoHome(Release<T> owner, T entity, Agent unit) {
		return false;
	}

	private WrapUpPolicy canceledWrapUpTaskPolicyType(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPolicyType(entity, unit);
	}

	private double canceledWrapUpTaskPriority(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPriority(entity, unit);
	}

	private ResourcePreemptionPolicy canceledWrapUpTaskPreemptionPolicy(Release<T> owner, T entity, Agent unit) {
		return wrapUpTaskPreemptionPolicy(entity, unit);
	}

	private void onCanceledUnitReleased(Release<T> owner, T entity, Agent unit) {
		// Counts canceled units the same way as regular releases, so their wrap-up also holds the
		// record open.
		stateOf(entity).count++;
	}

	private void onCanceledWrapUpTerminated(Release<T> owner, Agent unit, T entity) {
		finishWrapUp(unit, entity);
	}

	private void configureReleaseForCanceledUnits(Release<T> block, TableInput tableInput) {
		block.releaseMode = Release.ALL_FROM_SEIZES;
		block.seizeBlocks = new Seize[] { seize };
	}

	@MireMexInternalCodegenAPI
	private void setReleaseForCanceledUnitsSpeed(Release<T> block, TableInput tableInput) {
		block.setSpeed(10, MPS);
	}

	/**
	 * Builds the record in order: speed, resource sets, rack, cell, delay, lift time and
	 * positions. It stores the record in the map last.
	 */
	private void enterRack(T entity) {
		EntityState state = new EntityState();
		state.speed = entity.getSpeed();
		if (useResources) {
			state.resourceSets = resourceSets(entity);
			if (BlockLookups.noPoolSets(state.resourceSets))
				error(Messages.format(Messages.ez, "resourceSets"));
		}
		state.rackSystem = rackSystem(entity);
		if (state.rackSystem == null)
			error(Messages.format(Messages.ah));
		// The automatic choice takes a free cell near the front when closeToFront is true and
		// reserves it at once, with leftAisle still at its initial true. An error is reported when
		// no free cell exists.
		if (autoChooseCell) {
			PalletRackLocation location = state.rackSystem.getFreeCell(closeToFront);
			if (location == null)
				error(Messages.format(Messages.ay, BlockLookups.rackName(state.rackSystem)));
			state.row = location.row;
			state.position = location.position;
			state.level = location.level;
			state.rackSystem.reserve(state.row, state.position, state.level, state.leftAisle);
		} else {
			state.row = row(entity);
			state.position = position(entity);
			state.level = level(entity);
			state.leftAisle = leftAisle(entity, state.getRackSystem(), state.getPalletRack());
		}
		if (useDelay) {
			state.delayTime = delayTime(entity, state.getRackSystem(), state.getPalletRack(), state.row, state.position,
					state.level, SECOND);
		}
		// For example, level 3 with the default 10 s per level gives a 30 s lift.
		if (movementDestination == RackDestination.DEST_CELL_LEVEL) {
			state.elevationTime = state.level * elevationTimePerLevel(entity, SECOND);
		}
		state.computePositions();
		states.put(entity, state);
	}

	/**
	 * Counts entities held in the seize block, which includes those waiting for units.
	 */
	public int queueSize() {
		return seize.size();
	}

	@Override
	public String toString() {
		// Builds a multi-line summary. The seize queue and delay counts appear only when that
		// stage is in use.
		String s = getFullName() + ": RackStore\n";
		s += Messages.format(Messages.ap)
				+ (autoChooseCell ? Messages.format(Messages.aq) + (closeToFront ? Messages.format(Messages.ar)
						: Messages.format(Messages.as)) : Messages.format(Messages.at))
				+ "\n";
		s += Messages.format(Messages.ak) + (useResources ? Messages.format(Messages.au) : Messages.format(Messages.av)) + "\n";
		s += Messages.format(Messages.al) + (useDelay ? Messages.format(Messages.aw) : Messages.format(Messages.ax)) + "\n";
		s += Messages.format(Messages.dR) + in + "\n";
		s += Messages.format(Messages.dS) + out + "\n";
		if (useResources) {
			s += Messages.format(Messages.am) + format(seize.queue.size()) + "\n";
		}
		s += Messages.format(Messages.an) + format(moveToCell.size()) + "\n";
		if (useDelay) {
			s += Messages.format(Messages.ao) + format(delay.size()) + "\n";
		}
		return s;
	}

	private void leaveRack(T entity) {
		// Without resources the record is removed now. With resources it is kept while released
		// units are still in wrap-up, because the return path reads its coordinates.
		EntityState state = takeState(entity, !useResources);
		// Fills the cell chosen at entry, on the same side that was used for reserving and
		// positioning.
		state.rackSystem.put(state.row, state.position, state.level, state.leftAisle, entity);
		onExit(entity, state.getRackSystem(), state.getPalletRack(), state.row, state.position, state.level);
	}

	/**
	 * Throws the error from error() when the entity has no record, so every block reading
	 * coordinates fails fast for unknown entities.
	 */
	private EntityState stateOf(T entity) {
		EntityState state = states.get(entity);
		if (state == null)
			throw error(Messages.format(Messages.aj, entity));
		return state;
	}

	/**
	 * With remove true the record is dropped at once. Otherwise it is dropped only when idle. In
	 * both cases the entity's entry speed is restored when moveWithSpeedOfResourceUnit is true.
	 */
	private EntityState takeState(T entity, boolean remove) {
		EntityState state = remove ? states.remove(entity) : states.get(entity);
		if (!remove && state.isIdle()) {
			states.remove(entity);
		}
		if (moveWithSpeedOfResourceUnit)
			entity.setSpeed(state.speed);
		return state;
	}

	/**
	 * Checks that the chosen pool holds moving units and that the entity holds a unit of it,
	 * reporting an error otherwise. It then copies that unit's speed to the entity before the user
	 * callback runs.
	 */
	private void handleResourcesArrived(T entity) {
		if (moveWithSpeedOfResourceUnit) {
			ResourcePool pool = movingResource(entity);
			if (pool != null) {
				if (pool.type != ResourceType.RESOURCE_MOVING)
					error("Moving resource is required: %s", pool.getFullName());
				ExtEntityImpl entityExt = entity.ext(BlockLookups.entityExtension);
				Agent unit = entityExt.firstHeldUnit(pool, null);
				if (unit == null)
					errorInModel(Messages.format(Messages.eI, entity, pool.getFullName()));
				entityExt.setSpeed(unit.getSpeed());
			}
		}
		onResourcesArrived(entity);
	}

	/**
	 * Lowers the count of units in wrap-up and removes the record when it reaches zero.
	 */
	private void finishWrapUp(Agent agent, T entity) {
		EntityState state = stateOf(entity);
		state.count--;
		if (state.isIdle()) {
			states.remove(entity);
		}
	}

	/**
	 * Sums the entities inside the stages that hold them: seize, the three move blocks and delay.
	 */
	public int size() {
		return seize.size() + moveToCell.size() + approach.size() + lift.size() + delay.size();
	}

	@Override
	@MireMexInternalAPI
	public FlowchartActivityType defaultAgentActivityType() {
		return FlowchartActivityType.WAIT;
	}

	public void recalculateResourceChoiceConditions() {
		seize.recalculateResourceChoiceConditions();
	}

	public void recalculateResourceChoiceConditions(Agent agent) {
		seize.recalculateResourceChoiceConditions(agent);
	}

	@Override
	public T suspend(Agent unit) {
		T entity = seize.suspend(unit);
		if (entity != null)
			return entity;
		entity = delay.suspend(unit);
		if (entity != null)
			return entity;
		entity = lift.suspend(unit);
		if (entity != null)
			return entity;
		entity = approach.suspend(unit);
		if (entity != null)
			return entity;
		entity = moveToCell.suspend(unit);
		return entity;
	}

	@Override
	public T resume(Agent unit) {
		T entity = seize.resume(unit);
		if (entity != null)
			return entity;
		entity = moveToCell.resume(unit);
		if (entity != null)
			return entity;
		entity = approach.resume(unit);
		if (entity != null)
			return entity;
		entity = lift.resume(unit);
		if (entity != null) {
			detachResourceUnits(unit);
			return entity;
		}
		entity = delay.resume(unit);
		if (entity != null) {
			detachResourceUnits(unit);
			return entity;
		}
		return entity;
	}

	/**
	 * Detaches only units that are not static, for which BlockLookups.servingSeize(unitExt) is this block's seize and
	 * whose j() is not null. Static resources and units of other seize blocks are left as they
	 * are.
	 */
	private void detachResourceUnits(Agent agent) {
		for (Agent agentAct : agent.ext(BlockLookups.entityExtension).d) {
			ResourceUnitExtension unitExt = agentAct.ext(BlockLookups.unitExtension);
			if (unitExt.getResourceType() != ResourceType.RESOURCE_STATIC)
				if (BlockLookups.servingSeize(unitExt) == seize)
					if (unitExt.getAttachedTo() != null)
						unitExt.setAttached(null);
		}
	}

	/**
	 * Uses exact equality of the coordinates, so any offset from the cell base entry counts as not
	 * at home.
	 */
	private boolean isAtHomeLocation(Agent unit) {
		EntityState state = stateOf(BlockLookups.servicedEntity(unit));
		if (unit.getX() == state.cellX && unit.getY() == state.cellY && unit.getZ() == state.cellZ)
			return true;
		return false;
	}

	private double currentTime() {
		return time();
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent entity) {
		return super.isEmbeddedAgentPresentationVisible(entity);
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDX_xjal() {
		return new double[] { 0.0, 0.0, 38.0, 38.0, 30.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDY_xjal() {
		return new double[] { 0.0, 28.0, 28.0, 8.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconClickSensor_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDX_xjal() {
		return new double[] { 0.0, 10.0, 10.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDY_xjal() {
		return new double[] { 0.0, 10.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _iconInfoButton_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDX_xjal() {
		return new double[] { 0.0, 4.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDY_xjal() {
		return new double[] { 0.0, 4.0, 8.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline3_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDX_xjal() {
		return new double[] { 0.0, 4.0, 4.0, 8.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDY_xjal() {
		return new double[] { 0.0, 0.0, -7.0, -7.0 };
	}

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline4_pointsDZ_xjal() {
		return new double[] { 0.0, 0.0, 0.0, 0.0 };
	}

	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level1.addAll(new LevelElement[] { });
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int handle, int extraData, double x, double y)
  {
    switch (handle)
    {
    case _iconClickSensor: 
      return true;
    case _iconInfoButton: 
      if (!isCountersVisible()) {
    	  this.setCountersVisible(true); 
      } else {
    	  this.setCountersVisible(false); 
      }
      break;
    case _iconInfo: 
      setCountersVisible(false); 
      break;
    default:
      return super.onShapeClick(handle, extraData, x, y);
    }
    return false;
  }
	
	@MireMexInternalCodegenAPI
	private void updateIconSize(ShapeText block) {
		block.setX(0.0+ 20);
		block.setY(-27+ 0.0);
		block.setText(size());
	}

	@MireMexInternalCodegenAPI
	private void updateIconOut(ShapeText block) {
		block.setX(40.0+ 1);
		block.setY(-0+ 0.0);
		block.setText(out.count());
	}

	@MireMexInternalCodegenAPI
	private void updateIconIn(ShapeText block) {
		block.setX(-0-1.0 );
		block.setY(-0+ 0.0);
		block.setText(in.count());
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfo(ShapeGroup block) {
		block.setVisible(isCountersVisible());
	}

	@MireMexInternalCodegenAPI
	private void updateIconBackground(ShapeRectangle block) {
		block.setFillColor(BlockIcons.stateColor(in.count() > 0));
	}

	@MireMexInternalCodegenAPI
	private void updateIconBarActive(ShapeRectangle block) {
		block.setWidth(BlockIcons.occupancyBarWidth(this, size() > 0, 40.0));
		block.setFillColor(BlockIcons.busyFill);
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButton(ShapePolyLine block) {
		block.setFillColor(BlockIcons.groupFill);
	}

	@MireMexInternalCodegenAPI
	private void updateIconInfoButtonLine(ShapeLine block) {
		block.setColor(ColorConstants.white);
	}
	
	public Level[] getLevels() {
		return this.levels;
	}
	

	@MireMexInternalCodegenAPI
	private void initShapes() {
		this.iconClickSensor = new ShapePolyLine(SHAPE_DRAW_2D, true, 51.0, 36.0, 0, null, null, 5, _iconClickSensor_pointsDX_xjal(), _iconClickSensor_pointsDY_xjal(), _iconClickSensor_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
    {
      @MireMexInternalCodegenAPI
      public boolean onClick(double x, double y)
      {
        return RackStore.this.onShapeClick(_iconClickSensor, 0, x, y);
      }
    };

	      this.iconInfoSize = new ShapeText(SHAPE_DRAW_2D, true, 0.0 + 15, 0.0 + -15 , 0, 0.0, ColorConstants.blue, "0", _iconInfoSize_Font, ALIGNMENT_CENTER)
      {
		public void updateDynamicProperties() {
        	updateIconSize(this);
            super.updateDynamicProperties();
        }
      };
	      this.iconInfoOut = new ShapeText(SHAPE_DRAW_2D, true, 0.0 + 22, 0.0 + 1.0, 0, 0.0, ColorConstants.blue, "0", _iconInfoOut_Font, ALIGNMENT_LEFT)
      {
		public void updateDynamicProperties() {
        	updateIconOut(this);
            super.updateDynamicProperties();
        }
      };
	      this.iconInfoIn = new ShapeText(SHAPE_DRAW_2D, true, 0.0 + 8, 0.0 + 1.0, 0, 0.0, ColorConstants.blue, "0", _iconInfoIn_Font, ALIGNMENT_RIGHT)
      {
		public void updateDynamicProperties() {
        	updateIconIn(this);
            super.updateDynamicProperties();
        }
      };
	      this.iconBackground = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0 + 50.0 , 0.0 + 35.0, 0, 0.0, null, _iconBackground_Fill_Color,
    		/*width*/40.0,/*height*/30.0, 10.0, 1.0, LINE_STYLE_SOLID)
      {
		public void updateDynamicProperties() {
        	updateIconBackground(this);
            super.updateDynamicProperties();
        }
      };
	      this.iconBarActive = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0 + 50.0 , 0.0 + 35.0, 0, 0.0, null, _iconBarActive_Fill_Color,
    		/*width*/10.0,/*height*/30.0, 10.0, 1.0, LINE_STYLE_SOLID)
      {
		public void updateDynamicProperties() {
        	updateIconBarActive(this);
            super.updateDynamicProperties();
        }
      };
	      this.iconInfoButton = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0 + 80.0, 0.0 + 35.0, 0, null, null, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID)
      {
           public void updateDynamicProperties() {
        	  updateIconInfoButton(this);
              super.updateDynamicProperties();
          }
        
        @MireMexInternalCodegenAPI
        public boolean onClick(double x, double y)
        {
          return RackStore.this.onShapeClick(_iconInfoButton, 0, x, y);
        }
      };
	      this.iconInfoButtonLine = new ShapeLine(SHAPE_DRAW_2D, true, 0.0 + 80.0, 0.0 + 35.0, 0, null, 0.0 + 10.0, 0.0 + 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID)
      {
           public void updateDynamicProperties() {
        	  updateIconInfoButtonLine(this);
              super.updateDynamicProperties();
          }
      };
	      this.line = new ShapeLine(SHAPE_DRAW_2D, true, 0.0 + 2.0 , 0.0-3.0 , 0, ColorConstants.white, 0.0 + 10.0, 0.0 + 0.0, 0, 2.0, 10.0, LINE_STYLE_SOLID);
	      this.line1 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0 + 2.0 , 0.0 + 8.0, 0, ColorConstants.white, 0.0 + 10.0, 0.0 + 0.0, 0, 2.0, 10.0, LINE_STYLE_SOLID);
	      this.line2 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0 + 13.0 , 0.0-11.0 , 0, ColorConstants.white, 0.0 + 0.0, 0.0 + 22.0, 0, 2.0, 10.0, LINE_STYLE_SOLID);
	      this.rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0 + 2.0, 0.0 + 1.0, 0, 0.0, null, ColorConstants.white,
    		/*width*/7.0, /*height*/4.0, 10.0, 1.0, LINE_STYLE_SOLID);
	      this.rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0 + 2.0, 0.0-10.0, 0, 0.0, null, ColorConstants.white,
    		/*width*/7.0, /*height*/4.0, 10.0, 1.0, LINE_STYLE_SOLID);
	      this.polyline3 = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0-5.0, 0.0-11.0, 0, ColorConstants.white, null, 3, _polyline3_pointsDX_xjal(), _polyline3_pointsDY_xjal(), _polyline3_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
	      this.polyline4 = new ShapePolyLine(SHAPE_DRAW_2D, true, 0.0-13.0, 0.0 + 0.0, 0, ColorConstants.white, null, 4, _polyline4_pointsDX_xjal(), _polyline4_pointsDY_xjal(), _polyline4_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);
	      
	}

	@MireMexInternalCodegenAPI
	private void initIconGroups() {
		this.iconInfo = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0 + 50.0, 0.0 + 50.0, 0, 0.0, iconInfoSize, iconInfoOut, iconInfoIn) {
			public void updateDynamicProperties() {
				updateIconInfo(this);
				super.updateDynamicProperties();
			}
      @MireMexInternalCodegenAPI
        public boolean onClick(double x, double y)
        {
          return RackStore.this.onShapeClick(_iconInfo, 0, x, y);
        }
      };
	      this.iconMnemonic = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0 + 69.0, 0.0 + 50.0, 0, 0.0, line, line1, line2, rectangle1, rectangle2, polyline3, polyline4);
	}
	
  @MireMexInternalCodegenAPI
  private void finishCreate()
  {
  }
	
	private void initLevels() {
    	  // Creates the level and then the shapes, so the shapes exist before doCreate builds the
    	  // groups.
    	  this.level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
    	  this.levels =  new Level[] {level1};
    	  
		  initShapes();
	 }



	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return this.presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return this.icon;
	}
	
	
      @Override
      @MireMexInternalCodegenAPI
      public String getNameOf(Port<?, ?> port)
      {
        if (port == this.in) {
          return "in";
        }
        if (port == this.out) {
          return "out";
        }
        return super.getNameOf(port);
      }
	

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		beforeCreate();
		initPlainVariables();
		Map usdMap = getRootAgent().ext(ExtRootModelAgent.class)
				.getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		this.initIconGroups();
		this.addLevelElements();
		this.level1.initialize();
		this.presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0,
		    	 0.0 , 0.0 ,  this.level1  );
		this.presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

		
		beforeCreate();
	    // The icon gathers seven top-level shapes, and its element descriptors are read from the
	    // element properties.
	    this.icon = new ShapeModelElementsGroup(this, ((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.processmodeling.RackStore.icon", "modelElementDescriptors")), new Object[] {
	          this.iconClickSensor, this.iconInfo, this.iconBackground, 
	          this.iconBarActive, this.iconInfoButton, this.iconInfoButtonLine, this.iconMnemonic
	        });
	      this.icon.setIconOffsets(50.0d, 30.0d);
	      setupSpace(500.0d, 500.0d, 0.0d);
	      disableSteps();
	      
			setNetworkUserDefined();
			setLayoutType(LAYOUT_USER_DEFINED);
			// Each block gets its parameters and speed before createAsEmbedded.
			configureNeedSeize(this.needSeize, null);
			setNeedSeizeSpeed(this.needSeize, null);
			this.needSeize.createAsEmbedded();
			configureMoveToCell(this.moveToCell, null);
			setMoveToCellSpeed(this.moveToCell, null);
			this.moveToCell.createAsEmbedded();
			configureSeize(this.seize, null);
			setSeizeSpeed(this.seize, null);
			this.seize.createAsEmbedded();
			configureNeedDelay(this.needDelay, null);
			setNeedDelaySpeed(this.needDelay, null);
			this.needDelay.createAsEmbedded();
			configureDelay(this.delay, null);
			setDelaySpeed(this.delay, null);
			this.delay.createAsEmbedded();
			configureNeedRelease(this.needRelease, null);
			setNeedReleaseSpeed(this.needRelease, null);
			this.needRelease.createAsEmbedded();
			configureRelease(this.release, null);
			setReleaseSpeed(this.release, null);
			this.release.createAsEmbedded();
			configureExit(this.exit, null);
			setExitSpeed(this.exit, null);
			this.exit.createAsEmbedded();
			configureApproach(this.approach, null);
			setApproachSpeed(this.approach, null);
			this.approach.createAsEmbedded();
			configureLift(this.lift, null);
			setLiftSpeed(this.lift, null);
			this.lift.createAsEmbedded();
			configureNeedApproach(this.needApproach, null);
			setNeedApproachSpeed(this.needApproach, null);
			this.needApproach.createAsEmbedded();
			configureNeedLift(this.needLift, null);
			setNeedLiftSpeed(this.needLift, null);
			this.needLift.createAsEmbedded();
			configureDetach(this.detach, null);
			setDetachSpeed(this.detach, null);
			this.detach.createAsEmbedded();
			configureReturnFromAisle(this.returnFromAisle, null);
			setReturnFromAisleSpeed(this.returnFromAisle, null);
			this.returnFromAisle.createAsEmbedded();
			configureResourceEnd(this.resourceEnd, null);
			setResourceEndSpeed(this.resourceEnd, null);
			this.resourceEnd.createAsEmbedded();
			configureMoveToAisle(this.moveToAisle, null);
			setMoveToAisleSpeed(this.moveToAisle, null);
			this.moveToAisle.createAsEmbedded();
			configureReleaseForCanceledUnits(this.releaseForCanceledUnits, null);
			setReleaseForCanceledUnitsSpeed(this.releaseForCanceledUnits, null);
			this.releaseForCanceledUnits.createAsEmbedded();
		
	        // Entity route: `in` goes to needSeize, then to seize or directly to moveToCell, then
	        // to needApproach and to approach or straight to needDelay. From approach it goes to
	        // needLift and then to detach and lift or straight to needDelay. After that it passes
	        // through delay or skips it, then through release or skips it, and leaves through exit
	        // to `out`.
	        this.moveToCell.out.connect(this.needApproach.in);
	        this.in.map(this.needSeize.in);
	        this.out.map(this.exit.out);
	        this.needRelease.outF.connect(this.release.in);
	        this.needRelease.outT.connect(this.exit.in);
	        this.needSeize.outF.connect(this.seize.in);
	        this.seize.out.connect(this.moveToCell.in);
	        this.needSeize.outT.connect(this.moveToCell.in);
	        this.needDelay.outT.connect(this.needRelease.in);
	        this.needDelay.outF.connect(this.delay.in);
	        this.delay.out.connect(this.needRelease.in);
	        this.exit.in.connect(this.release.out);
	        this.needApproach.outF.connect(this.approach.in);
	        this.detach.in.connect(this.needLift.outF);
	        this.approach.out.connect(this.needLift.in);
	        this.needLift.outT.connect(this.needDelay.in);
	        this.lift.out.connect(this.needDelay.in);
	        this.needApproach.outT.connect(this.needDelay.in);
	        this.detach.out.connect(this.lift.in);
	        // Unit route: wrap-up from release goes to returnFromAisle, and from there either
	        // straight to resourceEnd or through moveToAisle. Canceled units go straight to
	        // resourceEnd.
	        this.release.wrapUp.connect(this.returnFromAisle.in);
	        this.resourceEnd.in.connect(this.returnFromAisle.outT);
	        this.releaseForCanceledUnits.wrapUp.connect(this.resourceEnd.in);
	        this.moveToAisle.out.connect(this.resourceEnd.in);
	        this.returnFromAisle.outF.connect(this.moveToAisle.in);

		
	    setupInitialConditions_xjal(RackStore.class);
	    
	    finishCreate();
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType
				&& !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)) {
			((ExtAgentWithSpatialMetrics) ext).setSpeed(0.016666666666666666, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		// Starts the superclass and then each embedded block, in creation order.
		super.doStart();
		this.needSeize.startAsEmbedded();
		this.moveToCell.startAsEmbedded();
		this.seize.startAsEmbedded();
		this.needDelay.startAsEmbedded();
		this.delay.startAsEmbedded();
		this.needRelease.startAsEmbedded();
		this.release.startAsEmbedded();
		this.exit.startAsEmbedded();
		this.approach.startAsEmbedded();
		this.lift.startAsEmbedded();
		this.needApproach.startAsEmbedded();
		this.needLift.startAsEmbedded();
		this.detach.startAsEmbedded();
		this.returnFromAisle.startAsEmbedded();
		this.resourceEnd.startAsEmbedded();
		this.moveToAisle.startAsEmbedded();
		this.releaseForCanceledUnits.startAsEmbedded();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		initPlainVariables();
	}

	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		// Allocates the scratch position that computePositions needs.
		tempPosition = new Position();
	}
	
	  @Override
	  public List<Object> getEmbeddedObjects()
	  {
		// Adds the blocks to the superclass list, or to a new list when the superclass returns
		// null, in creation order.
		List<Object> result = super.getEmbeddedObjects();
	    if (result == null) {
	      result = new LinkedList<Object>();
	    }
	    result.add(this.needSeize);
	    result.add(this.moveToCell);
	    result.add(this.seize);
	    result.add(this.needDelay);
	    result.add(this.delay);
	    result.add(this.needRelease);
	    result.add(this.release);
	    result.add(this.exit);
	    result.add(this.approach);
	    result.add(this.lift);
	    result.add(this.needApproach);
	    result.add(this.needLift);
	    result.add(this.detach);
	    result.add(this.returnFromAisle);
	    result.add(this.resourceEnd);
	    result.add(this.moveToAisle);
	    result.add(this.releaseForCanceledUnits);
	    return result;
	  }
	
	  @Override
	  public AgentList<? extends RackStore> getPopulation()
	  {
	    return super.getPopulation();
	  }
	
	  @Override
	  public List<? extends RackStore> agentsInRange(double range)
	  {
	    return super.agentsInRange(range);
	  }
	
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the ports, then the blocks, and the superclass last.
		this.in.onDestroy();
		this.out.onDestroy();
		this.needSeize.onDestroy();
		this.moveToCell.onDestroy();
		this.seize.onDestroy();
		this.needDelay.onDestroy();
		this.delay.onDestroy();
		this.needRelease.onDestroy();
		this.release.onDestroy();
		this.exit.onDestroy();
		this.approach.onDestroy();
		this.lift.onDestroy();
		this.needApproach.onDestroy();
		this.needLift.onDestroy();
		this.detach.onDestroy();
		this.returnFromAisle.onDestroy();
		this.resourceEnd.onDestroy();
		this.moveToAisle.onDestroy();
		this.releaseForCanceledUnits.onDestroy();
		super.onDestroy();
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void doFinish() {
		// Finishes the superclass first and then every embedded block.
		super.doFinish();
		this.needSeize.doFinish();
		this.moveToCell.doFinish();
		this.seize.doFinish();
		this.needDelay.doFinish();
		this.delay.doFinish();
		this.needRelease.doFinish();
		this.release.doFinish();
		this.exit.doFinish();
		this.approach.doFinish();
		this.lift.doFinish();
		this.needApproach.doFinish();
		this.needLift.doFinish();
		this.detach.doFinish();
		this.returnFromAisle.doFinish();
		this.resourceEnd.doFinish();
		this.moveToAisle.doFinish();
		this.releaseForCanceledUnits.doFinish();
	}
	
	
}
