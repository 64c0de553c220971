/*
 * Exposes a rack storage as an agent whose store, reserve, retrieve, query and deactivate
 * operations take addresses by rack (also called unit), bay, level and cell, and hand the work to
 * a StorageController looked up from the Storage markup. Methods that call ensureController need
 * setMarkup to have run first. Many count and list queries instead return 0, an empty list, false
 * or true while no controller exists. Addresses are checked with SlotPointer, BayPointer,
 * CellPointer or a rack-range test and reported through markup.error before the controller is
 * asked. Four parameters carry default-value methods, change hooks and string-keyed get and set.
 * Construction builds a single 3D level, and doCreate builds the presentation around it.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LinkToAgentAnimationSettings;
import com.miremex.engine.LinkToAgentAnimationSettingsImpl;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.LinkToAgentStandardImpl;
import com.miremex.engine.Pair;
import com.miremex.engine.Position;
import com.miremex.engine.Scale;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.RackAccessSide;
import com.miremex.engine.markup.Storage;
import com.miremex.engine.markup.StorageCell;
import com.miremex.engine.markup.StorageCellState;
import com.miremex.engine.markup.StorageSlot;
import com.miremex.engine.markup.rack_system.IStorageDescriptor;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LinkToAgentAnimator;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ViewArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Agent-side facade of one storage; it keeps no cell state itself, and every occupancy answer
 * comes from the controller field or a neutral value when that field is null.
 */
public class StorageDescriptor extends Agent implements IStorageDescriptor {

	@MireMexInternalCodegenAPI
	protected static final int _STATECHART_COUNT_xjal = 0;

	/**
	 * Computed once when the class loads and shared by all instances; getElementDesciptors returns
	 * this same map.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(StorageDescriptor.class);

	// static variable(-s)
	@MireMexInternalCodegenAPI
	private static String[] parameterNamesCache;

	// parameter(-s)
	public boolean specifiedInslotSpeed;

	/**
	 * Default for specifiedInslotSpeed, read by setParametersToDefaultValues; the local variable
	 * is not used in the result.
	 */
	@MireMexInternalCodegenAPI
	public boolean _specifiedInslotSpeed_DefaultValue_xjal() {
		StorageDescriptor descriptor = this;
		return false;
	}

	public void setSpecifiedInslotSpeed(boolean specifiedInslotSpeed) {
		set_specifiedInslotSpeed(specifiedInslotSpeed);
	}
	/**
	 * Returns early when the value is unchanged, so the hooks fire only on a real change; the
	 * field is assigned before the hook runs, so the hook sees the new value in the field and the
	 * old one as its argument.
	 */
	public void set_specifiedInslotSpeed(boolean specifiedInslotSpeed) {
		if (specifiedInslotSpeed == this.specifiedInslotSpeed)
			return;
		boolean specifiedInslotSpeed_old = this.specifiedInslotSpeed;
		this.specifiedInslotSpeed = specifiedInslotSpeed;
		onChange_specifiedInslotSpeed_xjal(specifiedInslotSpeed_old);
		onChange();
	}

	/**
	 * Re-runs the change hook with the current value, which for this parameter reports the same
	 * cannot-change error.
	 */
	protected void onChange_specifiedInslotSpeed() {
		onChange_specifiedInslotSpeed_xjal(specifiedInslotSpeed);
	}
	/**
	 * Any runtime change of specifiedInslotSpeed through the setter ends here and is reported as
	 * an error, so the value is meant to be fixed by construction, defaults or setParameter with
	 * applySetter false.
	 */
	@MireMexInternalCodegenAPI
	protected void onChange_specifiedInslotSpeed_xjal(boolean _specifiedInslotSpeed) {
		error(RackModuleMessages.Error.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getMessage("specifiedInslotSpeed"));
	}

	/**
	 * Held internally in MPS units; the unit-taking accessors convert to and from that unit, and
	 * onStartup requires it to be positive.
	 */
	@MireMexCustomProposalType(MireMexCustomProposalType.Label.MPS)
	public double inslotSpeed;

	@MireMexInternalCodegenAPI
	public double _inslotSpeed_DefaultValue_xjal() {
		StorageDescriptor descriptor = this;
		return 1;
	}

	/**
	 * Converts the stored MPS value into the requested unit; getInslotSpeed does the same
	 * conversion.
	 */
	public double inslotSpeed(SpeedUnits units) {
		return MPS.convertTo(inslotSpeed, units);
	}
	/**
	 * Converts the caller's value from its unit into MPS first, then goes through the plain
	 * setter, so the equality check and hooks compare MPS values.
	 */
	public void set_inslotSpeed(double inslotSpeed, SpeedUnits units) {
		set_inslotSpeed(units.convertTo(inslotSpeed, MPS));
	}
	/**
	 * Exact double comparison decides whether a change happened; unlike the boolean parameters,
	 * the hook for this one is empty, so runtime changes are accepted.
	 */
	public void set_inslotSpeed(double inslotSpeed) {
		if (inslotSpeed == this.inslotSpeed)
			return;
		double inslotSpeed_old = this.inslotSpeed;
		this.inslotSpeed = inslotSpeed;
		onChange_inslotSpeed_xjal(inslotSpeed_old);
		onChange();
	}

	protected void onChange_inslotSpeed() {
		onChange_inslotSpeed_xjal(inslotSpeed);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_inslotSpeed_xjal(double _inslotSpeed) {
	}

	/**
	 * Both unit queries report MPS, matching the unit the field is stored in.
	 */
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsForCodeOf_inslotSpeed() {
		return MPS;
	}
	@MireMexInternalCodegenAPI
	public SpeedUnits getUnitsOf_inslotSpeed() {
		return MPS;
	}

	/**
	 * Same change rules as specifiedInslotSpeed: the setter reports an error on any real change.
	 */
	public boolean restrictedAisleAccess;

	@MireMexInternalCodegenAPI
	public boolean _restrictedAisleAccess_DefaultValue_xjal() {
		StorageDescriptor descriptor = this;
		return false;
	}

	public void setRestrictedAisleAccess(boolean restrictedAisleAccess) {
		set_restrictedAisleAccess(restrictedAisleAccess);
	}
	public void set_restrictedAisleAccess(boolean restrictedAisleAccess) {
		if (restrictedAisleAccess == this.restrictedAisleAccess)
			return;
		boolean restrictedAisleAccess_old = this.restrictedAisleAccess;
		this.restrictedAisleAccess = restrictedAisleAccess;
		onChange_restrictedAisleAccess_xjal(restrictedAisleAccess_old);
		onChange();
	}

	protected void onChange_restrictedAisleAccess() {
		onChange_restrictedAisleAccess_xjal(restrictedAisleAccess);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_restrictedAisleAccess_xjal(boolean _restrictedAisleAccess) {
		error(RackModuleMessages.Error.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getMessage("restrictedAisleAccess"));
	}

	/**
	 * Defaults to 1 and, unlike the two boolean parameters, may be changed at runtime because its
	 * change hook is empty.
	 */
	public int aisleCapacityRestriction;

	@MireMexInternalCodegenAPI
	public int _aisleCapacityRestriction_DefaultValue_xjal() {
		StorageDescriptor descriptor = this;
		return 1;
	}

	public void setAisleCapacityRestriction(int aisleCapacityRestriction) {
		set_aisleCapacityRestriction(aisleCapacityRestriction);
	}
	public void set_aisleCapacityRestriction(int aisleCapacityRestriction) {
		if (aisleCapacityRestriction == this.aisleCapacityRestriction)
			return;
		int aisleCapacityRestriction_old = this.aisleCapacityRestriction;
		this.aisleCapacityRestriction = aisleCapacityRestriction;
		onChange_aisleCapacityRestriction_xjal(aisleCapacityRestriction_old);
		onChange();
	}

	protected void onChange_aisleCapacityRestriction() {
		onChange_aisleCapacityRestriction_xjal(aisleCapacityRestriction);
	}
	@MireMexInternalCodegenAPI
	protected void onChange_aisleCapacityRestriction_xjal(int _aisleCapacityRestriction) {
	}

	/**
	 * Filled by createLevels with exactly one entry, the level field; stays null until
	 * createStructure runs.
	 */
	private Level[] levels;
	protected Level level;

	// presentation shape
	@MireMexInternalCodegenAPI
	protected static final int _SHAPE_NEXT_ID_xjal = 0 + 1;
	/**
	 * Built in doCreate; null before that, so getPresentationShape returns null on an agent not
	 * yet created.
	 */
	protected ShapeTopLevelPresentationGroup presentation;
	protected ShapeModelElementsGroup icon;
	/**
	 * The single view area registered by getViewAreas under the key "_origin_VA".
	 */
	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0, 0, 1000, 600);

	// connections
	@MireMexInternalCodegenAPI
	public static LinkToAgentAnimationSettings _connections_commonAnimationSettings_xjal = new LinkToAgentAnimationSettingsImpl(
		false /* animated */, /* color */ ColorConstants.black, /* width */ 1, /* style */ LINE_STYLE_SOLID,
		/* arrow */ ARROW_NONE, /* label offset */ 0
	); public LinkToAgentCollection<Agent, Agent> connections = new LinkToAgentStandardImpl(this, _connections_commonAnimationSettings_xjal); 

	/**
	 * Returns the shared static map, not a per-instance copy.
	 */
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	/**
	 * Static, so all StorageDescriptor instances share one scale object.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)
	public static final Scale scale = new Scale(10);

	public Scale getScale() {
		return scale;
	}

	/**
	 * Must be set through setMarkup before any method that calls ensureController or dereferences
	 * markup for address checks.
	 */
	public Storage markup;
	/**
	 * Null until setController or the first ensureController call; null is the state in which the
	 * lenient queries return their neutral values.
	 */
	private StorageController controller;
	/**
	 * Reset to false at creation by setupPlainVariables_xjal and doCreate; only
	 * setIgnoreCellAccessibility turns it on.
	 */
	private boolean ignoreCellAccessibility;

	/**
	 * Reports an error when there is no controller and no markup yet. Otherwise it asks the helper
	 * for the markup's space to look up the controller for this markup. The looked-up controller
	 * is stored in the controller field.
	 */
	private void ensureController() {
		if (controller == null) {
			if (markup == null) {
				error("Internal error: markup is not ready yet");
			}
			// Resolved once; later calls find the field set and skip the lookup, and setController
			// can preset it so no lookup happens at all.
			controller = RackModuleHelper.getHelper(markup.getSpace()).getStorageController(markup);
		}
	}

	/**
	 * Replaces any controller already resolved; later calls use this one without consulting the
	 * markup.
	 */
	@MireMexInternalAPI
	public void setController(StorageController controller) {
		this.controller = controller;
	}

	/**
	 * The cast through Object still checks the runtime type, so passing markup that is not a
	 * Storage throws ClassCastException.
	 */
	public void setMarkup(AbstractMarkup m) {
		this.markup = (Storage) (Object) m;
	}

	/**
	 * Units are loaded from the left unless the markup marks them inverted; the right-side variant
	 * is the exact complement, so each unit is loaded from one side only.
	 */
	public boolean isUnitAccessibleFromLeftAdd(int unit) {
		return !markup.isInvertedRack(unit);
	}

	public boolean isUnitAccessibleFromRightAdd(int unit) {
		return markup.isInvertedRack(unit);
	}

	/**
	 * Removal side follows rack type: drive-in, LIFO-flow and selective racks unload from the
	 * loading side, FIFO-flow from the other. Example: a non-inverted FIFO-flow unit loads from
	 * the left (true), so this returns false and the right-side check returns true. Any other rack
	 * type throws.
	 */
	public boolean isUnitAccessibleFromLeftRemove(int unit) {
		boolean accessibleFromLeftAdd = isUnitAccessibleFromLeftAdd(unit);
		switch (markup.getRackType()) {
		case RACK_TYPE_DRIVE_IN:
		case RACK_TYPE_LIFO_FLOW:
		case RACK_TYPE_SELECTIVE:
			return accessibleFromLeftAdd;
		case RACK_TYPE_FIFO_FLOW:
			// flow-through racks are unloaded from the opposite side
			return !accessibleFromLeftAdd;
		default:
			throw new RuntimeException("Internal error: unsupported rack type");
		}
	}

	public boolean isUnitAccessibleFromRightRemove(int unit) {
		boolean accessibleFromRightAdd = isUnitAccessibleFromRightAdd(unit);
		switch (markup.getRackType()) {
		case RACK_TYPE_DRIVE_IN:
		case RACK_TYPE_LIFO_FLOW:
		case RACK_TYPE_SELECTIVE:
			return accessibleFromRightAdd;
		case RACK_TYPE_FIFO_FLOW:
			// flow-through racks are unloaded from the opposite side
			return !accessibleFromRightAdd;
		default:
			throw new RuntimeException("Internal error: unsupported rack type");
		}
	}

	private RackAccessSide getAccessSide(int unit) {
		return RackAccessSide.LEFT;
	}

	/**
	 * Delegates to the controller's per-cell value for the four-part address; no address check is
	 * done here.
	 */
	public double getFillRatio(int unit, int bay, int level, int cell) {
		ensureController();
		return controller.getCellValue(unit, bay, level, cell);
	}

	private double currentTime() {
		return time();
	}

	// hooks
	public void onAgentRetrieval(Agent agent, StorageCell cell) {
		StorageDescriptor descriptor = this;
	}

	public void onAgentStorage(Agent agent, StorageCell cell) {
		StorageDescriptor descriptor = this;
	}

	/**
	 * Both animator switches resolve the controller first, so they fail the same way as other
	 * controller-bound calls when markup is missing.
	 */
	public void enableDebugAnimator(ShapeDrawMode drawMode) {
		ensureController();
		controller.showDebugAnimation(drawMode);
	}

	public void enableGeometryAnimator() {
		ensureController();
		controller.showGeometryAnimation();
	}

	/**
	 * Counts all cells known to the controller, regardless of their state.
	 */
	public int capacity() {
		ensureController();
		return controller.getTotalCells();
	}

	/**
	 * Resets all counters and time weighted data collectors
	 */
	public void resetStats() {
		// Without a controller there is nothing to reset, so the call does nothing.
		if (controller != null) {
			controller.resetCounters();
		}
	}

	/**
	 * This and nStored and utilization do not call ensureController, so they return 0 until some
	 * other call or setController has provided a controller.
	 */
	public int nReservedCells() {
		if (controller != null) {
			return controller.countCellsInState(StorageCellState.RESERVED);
		} else {
			return 0;
		}
	}

	public int nStored() {
		if (controller != null) {
			return controller.getStoredCount();
		} else {
			return 0;
		}
	}

	public double utilization() {
		if (controller != null) {
			return controller.getUtilization();
		} else {
			return 0;
		}
	}

	/**
	 * Unlike nReservedCells, this resolves the controller, so it requires markup to be set.
	 */
	public int nFreeCells() {
		ensureController();
		return controller.countCellsInState(StorageCellState.FREE);
	}

	public void store(Agent agent) {
		ensureController();
		controller.storeAgent(agent);
	}

	/**
	 * Whole-storage check; the overload below checks one slot after validating the rack, bay and
	 * level address.
	 */
	public boolean hasSpace() {
		ensureController();
		return controller.hasFreeCell();
	}

	public boolean hasSpace(int rack, int bay, int level) {
		ensureController();
		SlotPointer cell = new SlotPointer(markup, rack, bay, level);
		if (!cell.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(cell));
		}
		return controller.isSlotFree(cell);
	}

	/**
	 * Returns true while no controller exists, treating an unresolved storage as having room for
	 * the requester.
	 */
	public boolean unitHasAvailableCells(int unit, Agent requester) {
		if (controller == null) {
			return true;
		}

		return controller.unitHasAvailableCells(unit, requester);
	}

	/**
	 * A slot reservation needs a valid address and an agent with no existing reservation in its
	 * RackItemExtension; the error message includes the address already held so the caller can see
	 * the conflict.
	 */
	public void reserve(int rack, int bay, int level, Agent agent) {
		ensureController();
		SlotPointer cell = new SlotPointer(markup, rack, bay, level);
		if (!cell.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(cell));
		}

		RackItemExtension itemExtension = agent.ext(RackItemExtension.class);

		RackReservation res = itemExtension.getReservation();
		if (res != null) {
			markup.error(RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.
					getMessage(agent, cell, res.toAddressString()));
		}

		controller.reserveSlot(cell, agent);
	}

	/**
	 * Bay-level variant of reserve with the same one-reservation-per-agent rule, handing a
	 * BayPointer to reserveBay.
	 */
	public void reserve(int rack, int bay, Agent agent) {
		ensureController();
		BayPointer cell = new BayPointer(markup, rack, bay);
		if (!cell.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(cell));
		}

		RackItemExtension itemExtension = agent.ext(RackItemExtension.class);

		RackReservation res = itemExtension.getReservation();
		if (res != null) {
			markup.error(RackModuleMessages.Error.CANNOT_STORE_OR_RESERVE_BECAUSE_HAS_ALREADY_RESERVED_ANOTHER.
					getMessage(agent, cell, res.toAddressString()));
		}

		controller.reserveBay(cell, agent);
	}

	/**
	 * Picks one cell through the controller; what it returns when no free cell exists is decided
	 * there.
	 */
	public StorageCell getRandomFreeCell() {
		ensureController();
		StorageCell cell = controller.getRandomCell();
		return cell;
	}

	/**
	 * Valid racks are 0 through getNumberOfRacks() minus 1; for example with 4 racks, rack 4 or -1
	 * is reported as an invalid range.
	 */
	public List<StorageCell> freeCellsInUnit(int rack) {
		ensureController();
		if (rack < 0 || rack >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, rack)));
		}
		List<StorageCell> cells = controller.getCellsInRack(StorageCellState.FREE, rack);
		return cells;
	}

	public List<StorageCell> freeCellsInBay(int rack, int bay) {
		ensureController();
		BayPointer cell = new BayPointer(markup, rack, bay);
		if (!cell.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(cell));
		}

		return controller.getCellsInBay(StorageCellState.FREE, cell);
	}

	public List<StorageCell> freeCellsInSlot(int rack, int bay, int level) {
		ensureController();
		SlotPointer slotPointer = new SlotPointer(markup, rack, bay, level);
		if (!slotPointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(slotPointer));
		}

		return controller.getCellsInSlot(StorageCellState.FREE, slotPointer);
	}

	/**
	 * Validates the full cell address first, then treats every cell as free while no controller
	 * exists; with a controller, only the FREE state counts as free, so RESERVED or occupied cells
	 * give false.
	 */
	public boolean isFree(int rack, int bay, int level, int cellNumber) {
		if (!CellPointer.isValid(markup, rack, bay, level, cellNumber)) {
			markup.error(RackModuleMessages.Error.INVALID_CELL_ADDRESS.getMessage(new CellPointer(markup, rack, bay, level, cellNumber)));
		}
		boolean res = true;

		if (controller != null) {
			StorageCell cell = controller.getCell(rack, bay, level, cellNumber);

			if (cell.getState() == StorageCellState.FREE)
				res = true;
			else
				res = false;
		}

		return res;
	}

	/**
	 * Returns an empty list without a controller, after the address check, so invalid addresses
	 * are still reported.
	 */
	public List<Agent> getAgentsInCell(int rack, int bay, int level, int cellNumber) {
		if (!CellPointer.isValid(markup, rack, bay, level, cellNumber)) {
			markup.error(RackModuleMessages.Error.INVALID_CELL_ADDRESS.getMessage(new CellPointer(markup, rack, bay, level, cellNumber)));
		}
		if (controller != null) {
			return controller.getAgentsInCell(rack, bay, level, cellNumber);
		}
		return Collections.emptyList();
	}

	/**
	 * Neutral empty list when there is no controller; otherwise the controller's full agent list.
	 */
	public List<Agent> getAgents() {
		return controller == null ? Collections.emptyList() : controller.getAllAgents();
	}

	/**
	 * Strict variant of the cell lookup: it resolves the controller and validates the address
	 * before asking for the cell.
	 */
	public StorageCell getCell(int rack, int bay, int level, int cellNumber) {
		ensureController();
		if (!CellPointer.isValid(markup, rack, bay, level, cellNumber)) {
			markup.error(RackModuleMessages.Error.INVALID_CELL_ADDRESS.getMessage(new CellPointer(markup, rack, bay, level, cellNumber)));
		}
		return controller.getCell(rack, bay, level, cellNumber);
	}

	/**
	 * Returns whatever the controller maps the agent to; getPositionInAisle treats a null result
	 * as the agent not being stored.
	 */
	public StorageCell getCell(Agent agent) {
		ensureController();
		return controller.getAgentCell(agent);
	}

	/**
	 * Returns false without a controller, since nothing can be stored before one exists.
	 */
	public boolean contains(Agent agent) {
		if (controller != null) {
			return controller.isAgentStored(agent);
		} else {
			return false;
		}
	}

	/**
	 * Passes through the controller's per-slot motion suppliers, each giving a pair of a double
	 * and an integer.
	 */
	public Map<? extends StorageSlot, ? extends Supplier<Pair<Double, Integer>>> getShiftingSlotsInfo() {
		ensureController();
		return controller.getSlotMotions();
	}

	/**
	 * Only enabling is checked against the markup's support for explicit cell operations;
	 * disabling is always accepted.
	 */
	public void setIgnoreCellAccessibility(boolean ignoreCellAccessibility) {
		if (ignoreCellAccessibility) {
			RackUtils.ensureExplicitCellOperationSupported(markup,
					RackModuleMessages.Error.
							UNSUPPORTED_EXPLICIT_CELL_UNIVERSAL_OPERATION.
							getMessage(markup.getName()));
		}
		this.ignoreCellAccessibility = ignoreCellAccessibility;
	}

	public boolean isIgnoreCellAccessibility() {
		return ignoreCellAccessibility;
	}

	/**
	 * Slot-level counterpart of getRandomFreeCell.
	 */
	public StorageSlot getRandomAvailableSlot() {
		ensureController();
		return controller.getRandomSlot();
	}

	/**
	 * The front flag picks which aisle entrance of the rack and bay slot to return.
	 */
	public Position getPositionInAisle(int unit, int slotNumber, boolean front) {
		ensureController();
		return controller.getBaySlotEntrance(unit, slotNumber, front);
	}

	/**
	 * Finds the stored agent's cell, reports an error if it is missing, then reuses the cell's
	 * rack and bay as the unit and slot number for the entrance lookup.
	 */
	public Position getPositionInAisle(Agent agent, boolean front) {
		ensureController();
		StorageCell cell = getCell(agent);
		if (cell == null) {
			markup.error(RackModuleMessages.Error.AGENT_IS_NOT_FOUND_IN_STORAGE.getMessage(agent, markup.getFullName()));
		}
		return controller.getBaySlotEntrance(cell.getRack(), cell.getBay(), front);
	}

	/**
	 * Empty while there is no controller; otherwise the controller decides which stored agents are
	 * accessible.
	 */
	public List<Agent> getAccessibleAgents() {
		if (controller == null) {
			return Collections.emptyList();
		}
		return controller.getAccessibleAgents();
	}

	/**
	 * Returns the agent chosen by prepareAgentRetrieval, or null when there is no controller or
	 * the controller returns no pair.
	 */
	public Agent retrieveAgent(Agent agent) {
		if (controller != null) {
			Pair<Agent, CellPointer> targetWithPosition = controller.prepareAgentRetrieval(agent);
			if (targetWithPosition != null) {
				Agent target = targetWithPosition.getFirst();
				CellPointer position = targetWithPosition.getSecond();
				return target;
			}
		}
		return null;
	}

	/**
	 * Returns count of agents that were retrieved since last resetStats call
	 */
	public int nRetrieved() {
		if (controller != null) {
			return controller.getRetrievedCount();
		}
		else {
			return 0;
		}
	}

	/**
	 * The address is validated even without a controller; the result is null when there is no
	 * controller or nothing can be retrieved from the bay.
	 */
	public Agent retrieve(int rack, int bay) {
		BayPointer cellPointer = new BayPointer(markup, rack, bay);
		if (!cellPointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(cellPointer));
		}

		Agent target = null;

		if (controller != null) {
			Pair<Agent, CellPointer> targetWithPosition = controller.prepareBayRetrieval(cellPointer);
			CellPointer position = null;
			if (targetWithPosition != null) {
				target = targetWithPosition.getFirst();
				position = targetWithPosition.getSecond();
			}
		}
		return target;
	}

	/**
	 * Rack-wide retrieval with the same null results as the bay and slot variants.
	 */
	public Agent retrieve(int rack) {
		if (rack < 0 || rack >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, rack)));
		}

		Agent target = null;

		if (controller != null) {
			Pair<Agent, CellPointer> targetWithPosition = controller.prepareUnitRetrieval(rack);
			CellPointer position = null;
			if (targetWithPosition != null) {
				target = targetWithPosition.getFirst();
				position = targetWithPosition.getSecond();
			}
		}

		return target;
	}

	/**
	 * Counts occupied cells, which may differ from nStored if a cell can hold more than one agent.
	 */
	public int size() {
		if (controller != null) {
			return controller.getOccupiedCount();
		}
		return 0;
	}

	/**
	 * The three reservedCells overloads share a pattern: validate the address, then return the
	 * controller's RESERVED cells or an empty list when no controller exists.
	 */
	public List<StorageCell> reservedCells(int rack, int bay, int level) {
		SlotPointer slotPointer = new SlotPointer(markup, rack, bay, level);
		if (!slotPointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(slotPointer));
		}

		if (controller != null) {
			return controller.getCellsInSlot(StorageCellState.RESERVED, slotPointer);
		} else {
			return Collections.emptyList();
		}
	}

	public List<StorageCell> reservedCells(int rack, int bay) {
		BayPointer bayPtr = new BayPointer(markup, rack, bay);
		if (!bayPtr.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(bayPtr));
		}

		if (controller != null) {
			return controller.getCellsInBay(StorageCellState.RESERVED, bayPtr);
		} else {
			return Collections.emptyList();
		}
	}

	public List<StorageCell> reservedCells(int rack) {
		if (rack < 0 || rack >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, rack)));
		}

		if (controller != null) {
			return controller.getCellsInRack(StorageCellState.RESERVED, rack);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * Slot-level retrieval through prepareSlotRetrieval, returning null when nothing is found.
	 */
	public Agent retrieve(int rack, int bay, int level) {
		SlotPointer slotPointer = new SlotPointer(markup, rack, bay, level);
		if (!slotPointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(slotPointer));
		}

		Agent target = null;

		if (controller != null) {
			Pair<Agent, CellPointer> targetWithPosition = controller.prepareSlotRetrieval(slotPointer);
			CellPointer position = null;
			if (targetWithPosition != null) {
				target = targetWithPosition.getFirst();
				position = targetWithPosition.getSecond();
			}
		}

		return target;
	}

	/**
	 * The three nFreeCells overloads validate the address after resolving the controller, then
	 * count FREE cells in the rack, bay or slot.
	 */
	public int nFreeCells(int unit) {
		ensureController();
		if (unit < 0 || unit >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, unit)));
		}

		return controller.countCellsInRack(StorageCellState.FREE, unit);
	}

	public int nFreeCells(int rack, int bay) {
		ensureController();
		if (!BayPointer.isValid(markup, rack, bay)) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(new BayPointer(markup, rack, bay)));
		}
		return controller.countCellsInBay(StorageCellState.FREE, rack, bay);
	}

	public int nFreeCells(int rack, int bay, int level) {
		ensureController();
		if (!SlotPointer.isValid(markup, rack, bay, level)) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(new SlotPointer(markup, rack, bay, level)));
		}
		return controller.countCellsInSlot(StorageCellState.FREE, rack, bay, level);
	}

	/**
	 * Returns the validated pointer itself; the controller is resolved but not consulted for the
	 * slot.
	 */
	public StorageSlot getSlotPointer(int rack, int bay, int slot) {
		ensureController();
		SlotPointer ptr =  new SlotPointer(markup, rack, bay, slot);
		if (!ptr.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(ptr));
		}
		return ptr;
	}

	/**
	 * The store overloads validate the target address before resolving the controller, so bad
	 * addresses are reported even when markup has no controller yet.
	 */
	public void store(Agent agent, int unit) {
		if (unit < 0 || unit >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, unit)));
		}

		ensureController();

		controller.storeAgentInUnit(agent, unit);
	}

	public void store(Agent agent, int rack, int bay) {
		BayPointer bayPointer = new BayPointer(markup, rack, bay);
		if (!bayPointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(bayPointer));
		}
		ensureController();
		controller.storeAgentInBay(agent, bayPointer);
	}

	public void store(Agent agent, int rack, int bay, int level) {
		SlotPointer pointer = new SlotPointer(markup, rack, bay, level);
		if (!pointer.isValid()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(pointer));
		}
		ensureController();
		controller.storeAgentInSlot(agent, pointer);
	}

	/**
	 * Unreserves location previously reserved to agent.
	 *
	 * Executes silently if there is no controller yet
	 */
	public void unreserve(Agent agent) {
		if (controller != null) {
			controller.unreserve(agent);
		}
	}

	/**
	 * Each deactivateCells overload validates its address, resolves the controller and asks it to
	 * deactivate the whole slot, bay or rack.
	 */
	public void deactivateCells(int rack, int bay, int level) {
		if (!SlotPointer.isValid(markup, rack, bay, level)) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(new SlotPointer(markup, rack, bay, level)));
		}

		ensureController();

		controller.deactivateSlot(rack, bay, level);
	}

	public void deactivateCells(int rack, int bay) {
		if (!BayPointer.isValid(markup, rack, bay)) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(new BayPointer(markup, rack, bay)));
		}

		ensureController();

		controller.deactivateBay(rack, bay);
	}

	public void deactivateCells(int rack) {
		if (rack < 0 || rack >= markup.getNumberOfRacks()) {
			markup.error(RackModuleMessages.Error.INVALID_RANGE_ADDRESS.getMessage(RackModuleHelper.unitToString(markup, rack)));
		}

		ensureController();

		controller.deactivateRack(rack);
	}

	/**
	 * Full cell list from the controller; requires markup to be set.
	 */
	public List<StorageCell> getCells() {
		ensureController();
		return controller.getAllCells();
	}

	/**
	 * Plain getters that read the fields directly, without unit conversion.
	 */
	public boolean isSpecifiedInslotSpeed() {
		return specifiedInslotSpeed;
	}

	public boolean isRestrictedAisleAccess() {
		return restrictedAisleAccess;
	}

	public int getAisleCapacityRestriction() {
		return aisleCapacityRestriction;
	}

	/**
	 * Calls the superclass first, then writes each field directly, skipping the setters so the
	 * change hooks and their dynamic-change errors do not fire.
	 */
	@Override
	public void setParametersToDefaultValues() {
		StorageDescriptor descriptor = this;
		super.setParametersToDefaultValues();
		descriptor.specifiedInslotSpeed = descriptor._specifiedInslotSpeed_DefaultValue_xjal();
		descriptor.inslotSpeed = descriptor._inslotSpeed_DefaultValue_xjal();
		descriptor.restrictedAisleAccess = descriptor._restrictedAisleAccess_DefaultValue_xjal();
		descriptor.aisleCapacityRestriction = descriptor._aisleCapacityRestriction_DefaultValue_xjal();
	}

	/**
	 * With applySetter true the value goes through the setters, so changing specifiedInslotSpeed
	 * or restrictedAisleAccess to a different value reports an error; with false the field is
	 * written directly. Boolean values must be Boolean, and the numeric ones accept any Number, so
	 * an Integer works for inslotSpeed.
	 */
	@Override
	public boolean setParameter(String parameterName, Object value, boolean applySetter) {
		StorageDescriptor agent = this;
		//noinspection StringHashCode
		switch (parameterName.hashCode()) {
		// Each case is the hash of the name checked by equals below; a different name with the
		// same hash fails equals, hits break and falls through to the superclass.
		case 1842978196:
			if (parameterName.equals("specifiedInslotSpeed")) {
				if (applySetter)
					agent.set_specifiedInslotSpeed((Boolean)value);
				else
					agent.specifiedInslotSpeed = (Boolean)value;
				return true;
			}
			break;
		case 832872804:
			if (parameterName.equals("inslotSpeed")) {
				if (applySetter)
					agent.set_inslotSpeed(((Number)value).doubleValue());
				else
					agent.inslotSpeed = ((Number)value).doubleValue();
				return true;
			}
			break;
		case -640461011:
			if (parameterName.equals("restrictedAisleAccess")) {
				if (applySetter)
					agent.set_restrictedAisleAccess((Boolean)value);
				else
					agent.restrictedAisleAccess = (Boolean)value;
				return true;
			}
			break;
		case 1046286350:
			if (parameterName.equals("aisleCapacityRestriction")) {
				if (applySetter)
					agent.set_aisleCapacityRestriction(((Number)value).intValue());
				else
					agent.aisleCapacityRestriction = ((Number)value).intValue();
				return true;
			}
			break;
		}
		// Names not handled here, and hash collisions, are handled by the superclass, which
		// decides the return value.
		return super.setParameter(parameterName, value, applySetter);
	}

	/**
	 * Uses the same hash-then-equals dispatch as setParameter and boxes the field value; the
	 * unchecked cast means a caller asking for the wrong type fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName) {
		StorageDescriptor agent = this;
		//noinspection StringHashCode
		switch (parameterName.hashCode()) {
		case 1842978196:
			if (parameterName.equals("specifiedInslotSpeed"))
				return (T) Boolean.valueOf(agent.specifiedInslotSpeed);
			break;
		case 832872804:
			if (parameterName.equals("inslotSpeed"))
				return (T) Double.valueOf(agent.inslotSpeed);
			break;
		case -640461011:
			if (parameterName.equals("restrictedAisleAccess"))
				return (T) Boolean.valueOf(agent.restrictedAisleAccess);
			break;
		case 1046286350:
			if (parameterName.equals("aisleCapacityRestriction"))
				return (T) Integer.valueOf(agent.aisleCapacityRestriction);
			break;
		}
		return super.getParameter(parameterName);
	}

	/**
	 * Builds the list on the first call and stores it in the static parameterNamesCache, shared by
	 * all instances. Example: if the superclass returns 2 names, the cached array has 6, with the
	 * four names here appended in order.
	 */
	@Override
	public String[] getParameterNames() {
		String[] names = parameterNamesCache;
		if (names == null) {
			List<String> parameterNamesList = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			parameterNamesList.add("specifiedInslotSpeed");
			parameterNamesList.add("inslotSpeed");
			parameterNamesList.add("restrictedAisleAccess");
			parameterNamesList.add("aisleCapacityRestriction");
			names = parameterNamesCache = parameterNamesList.toArray(new String[parameterNamesList.size()]);
		}
		return names;
	}

	/**
	 * Called at creation and re-creation, so state reset here does not depend on which constructor
	 * ran.
	 */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		StorageDescriptor descriptor = this;

		// reset instance variables here instead of constructor to reset at creation and re-creation stages
		descriptor.resetIgnoreCellAccessibility();
	}

	@MireMexInternalCodegenAPI
	private void resetIgnoreCellAccessibility() {
		this.ignoreCellAccessibility = false;
	}


	/**
	 * Adds no elements to the level; the empty addAll call keeps the step in doCreate's sequence.
	 */
	@MireMexInternalCodegenAPI
	private void addLevelElements() {
		level.addAll(
		);
	}

	@MireMexInternalCodegenAPI
	private void afterLevelCreated() {
	}

	/**
	 * Creates the one level and wraps it in the levels array before the after-hook runs; doCreate
	 * later relies on level being non-null.
	 */
	private void createLevels() {
		level = new Level(this, "level", SHAPE_DRAW_2D3D, 0, true, true);
		this.levels = new Level[]{ level };
		afterLevelCreated();
	}

	/**
	 * Returns array of defined 3D levels.
	 *
	 * @categories Presentation
	 */
	public Level[] getLevels() {
		return levels;
	}

	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape() {
		return presentation;
	}

	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape() {
		return icon;
	}

	/**
	 * Builds the level structure for agents made with the no-argument or parametrized
	 * constructors, which do not call createStructure themselves.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal() {
		super.instantiateBaseStructure_xjal();
		createStructure();
	}


	/**
	 * The engine-aware constructor builds the structure immediately, so level exists before
	 * doCreate.
	 */
	public StorageDescriptor(Engine engine, Agent owner, AgentList<? extends StorageDescriptor> population) {
		super(engine, owner, population);
		createStructure();
	}

	/**
	 * Re-runs the owner-dependent setup after the superclass handles the owner change.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal() {
		super.onOwnerChanged_xjal();
		initOwnerDependent();
	}

	/**
	 * Level creation comes before owner-dependent setup, so that setup can rely on the level.
	 */
	@MireMexInternalCodegenAPI
	private void createStructure() {
		createLevels();
		initOwnerDependent();
	}

	@MireMexInternalCodegenAPI
	private void initOwnerDependent() {
	}


	/**
	 * Order matters: the flag is reset, then level elements are added and level is initialized
	 * before the presentation group is built around it; this fails if createStructure has not
	 * created the level.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();

		resetIgnoreCellAccessibility();
		Map<String, Object> model_custom_objects = getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		beforeInitialize();
		addLevelElements();
		level.initialize();
		// The presentation is built only here, so presentation is null on an agent that has not
		// been created.
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0,
			level);
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		icon = new ShapeModelElementsGroup(this, (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.modules.rack_system_module.StorageDescriptor.icon", "modelElementDescriptors"));
		icon.setIconOffsets(0, 0);
		// Fixes the space size, turns off steps and sets user-defined network and layout before
		// initial conditions are applied.
		setupSpace(500, 500, 0);
		disableSteps(); 
		setNetworkUserDefined();
		setLayoutType(Agent.LAYOUT_USER_DEFINED);
		setupInitialConditions_xjal(StorageDescriptor.class);

		afterCreate();
	}

	@MireMexInternalCodegenAPI
	private void beforeInitialize() {
	}

	@MireMexInternalCodegenAPI
	private void afterCreate() {
	}


	// Constructors
	public StorageDescriptor() {
	}


	// Parametrized constructors

	public StorageDescriptor(
			boolean specifiedInslotSpeed,
			double inslotSpeed,
			boolean restrictedAisleAccess,
			int aisleCapacityRestriction
	) {
		// Marks parameters as already set before assigning the four values directly, without the
		// setters or their change hooks.
		markParametersAreSet();
		this.specifiedInslotSpeed = specifiedInslotSpeed;
		this.inslotSpeed = inslotSpeed;
		this.restrictedAisleAccess = restrictedAisleAccess;
		this.aisleCapacityRestriction = aisleCapacityRestriction;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	/**
	 * Runs the inslotSpeed positivity check at startup, reporting against the markup, so a zero or
	 * negative speed is caught before the model runs.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onStartup() {
		super.onStartup();
		checkInslotSpeed();
	}

	private void checkInslotSpeed() {
		RackUtils.checkValueIsPositive(inslotSpeed, "inslotSpeed", markup);
	}

	/**
	 * Alias of inslotSpeed(units); setInslotSpeed likewise delegates to the unit-converting
	 * setter.
	 */
	public double getInslotSpeed(SpeedUnits units) {
		return MPS.convertTo(inslotSpeed, units);
	}

	public void setInslotSpeed(double inslotSpeed, SpeedUnits units) {
		set_inslotSpeed(inslotSpeed, units);
	}

	public void setSpecifiedInslotSpeed_unused_guard() {
	}

	/**
	 * With a null map only the count is computed; otherwise the origin view area is added.
	 * Example: if the superclass reports 0 areas, this returns 1.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public int getViewAreas(Map<String, ViewArea> map) {
		if (map != null) {
			map.put("_origin_VA", _origin_VA);
		}
		return super.getViewAreas(map) + 1;
	}

	/**
	 * Reports that no public presentation is defined for this agent type.
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	// connections

	public LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {
		return connections;
	}


	/**
	 * Draws the connections links only in normal mode; the settings are shared static values with
	 * animation turned off.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void drawLinksToAgents(boolean normalMode, LinkToAgentAnimator animator) {
		super.drawLinksToAgents(normalMode, animator);
		if (normalMode) {
			animator.drawLink(this, connections, true, true);
		}
	}

	/**
	 * These overrides narrow the element type to StorageDescriptor and otherwise return the
	 * superclass results unchanged.
	 */
	@Override
	public AgentList<? extends StorageDescriptor> getPopulation() {
		return super.getPopulation();
	}

	@Override
	public List<? extends StorageDescriptor> agentsInRange(double radius) {
		return super.agentsInRange(radius);
	}
}
