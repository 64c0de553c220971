package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.markup.RackType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a single program that should be performed during bay motion.
 * 
 * It consists of a list of RackCommands for primary and secondary agents respectively.
 */
public class RackProgram implements Serializable {
	private static final long serialVersionUID = 1L;
		
	/**
	 * Callbacks attached to commands are anonymous classes that capture the enclosing builder, so
	 * both this interface and the builders must be Serializable for a program to serialize.
	 */
	public interface SerializableRunnable extends Serializable, Runnable{};
	
    List<RackCommand> primaryCommands;
    List<RackCommand> secondaryCommands;
    
	/**
	 * The lists are stored as given, not copied, so the program shares them with its builder and
	 * later builder calls still change it.
	 */
	private RackProgram(List<RackCommand> primaryCommands, List<RackCommand> secondaryCommands) {
		super();
		this.primaryCommands = primaryCommands;
		this.secondaryCommands = secondaryCommands;
	}
	
	private RackProgram() {}
	
	/**
	 * A basic builder for rack program. Provides a set of basic functionality.
	 */
	public static class GeneralBuilder implements Serializable{
		private static final long serialVersionUID = 1L;

		AbstractProgramInfo info;
		
		List<RackCommand> primaryCommands = new ArrayList<>();
	    List<RackCommand> secondaryCommands = new ArrayList<>();
	    
	    boolean built = false;
	    
		private GeneralBuilder(AbstractProgramInfo info) {
			this.info = info;
		}
		
		RackProgram build() {
			return new RackProgram(primaryCommands, secondaryCommands);
		}
		
		/**
		 * The target agent gets a wait of the same time so both lists grow together.
		 */
		void addWait(double time) {
			RackCommandWait commandP = new RackCommandWait(info.agent, time);
			primaryCommands.add(commandP);
			if(info.hasTargetAgent()) {
				RackCommandWait commandS = new RackCommandWait(info.targetAgent, time);
				secondaryCommands.add(commandS);
			}
		}
		
		/*
		 * General move commands
		 */
		
		/**
		 * Adds a movement command with two points as destinations (one for primary and one for secondary agents),
		 * with parameters for whether to move corresponding agent(s).
		 * 
		 * @param movePrimary whether to move primary
		 * @param moveSecondary whether to move secondary
		 * @param primaryPoint destination point for primary agent
		 * @param secondaryPoint destination point for secondary agent
		 */
		void addMove(boolean movePrimary, boolean moveSecondary, Point primaryPoint, Point secondaryPoint) {
			// The loadTime field is what is passed on as the move speed here.
			addMoveAtSpeed(movePrimary, moveSecondary, primaryPoint, secondaryPoint, info.loadTime);
		}
		
		void addMoveWithSecondarySpeed(boolean movePrimary, boolean moveSecondary, Point primaryPoint, Point secondaryPoint) {
			// Same as addMove but passes the unloadTime field as the speed.
			addMoveAtSpeed(movePrimary, moveSecondary, primaryPoint, secondaryPoint, info.unloadTime);
		}
		
		void addMoveAtSpeed(boolean movePrimary, boolean moveSecondary, Point primaryPoint, Point secondaryPoint, double speed) {
			RackCommandMove secondaryMove = null;
			RackCommandMove primaryMove = null;
			
			boolean moveP = movePrimary;
			boolean moveS = moveSecondary;
			
			// Without a target agent the secondary list is never written to, whatever
			// moveSecondary says.
			if(!info.hasTargetAgent()) {
				moveS = false;
			}
			
			if(moveS) {
				secondaryMove = new RackCommandMove(info.targetAgent, secondaryPoint, speed);
			}
			if(moveP) {
				primaryMove = new RackCommandMove(info.agent, primaryPoint, speed);
				// With no target agent there is nothing to pair with, so the primary move is added
				// alone.
				if(!info.hasTargetAgent()) {
					primaryCommands.add(primaryMove);
					return;
				}
			} 
			
			if(moveP && moveS) {
				secondaryCommands.add(secondaryMove);
				primaryCommands.add(primaryMove);
			} else {
				// When only one agent moves, the other list gets a RackCommandFake for its own
				// agent, wrapping the moving command, so the list lengths stay equal.
				if(!moveP && info.hasTargetAgent()) {
					RackCommandFake fake = new RackCommandFake(info.agent, secondaryMove);
					primaryCommands.add(fake);
					secondaryCommands.add(secondaryMove);
				} else if(!moveS && info.hasTargetAgent()) {
					RackCommandFake fake = new RackCommandFake(info.targetAgent, primaryMove);
					secondaryCommands.add(fake);
					primaryCommands.add(primaryMove);
				}
			}
		}
		
		/*
		 * Move commands
		 */
		
		/**
		 * Adds a dwell wait of the configured duration, if it is not zero.
		 */
		void addDwell() {
			// A zero duration adds nothing to either list.
			RackCommand lastCommandS = getLastSecondaryCommand();
			
			if(info.duration != 0) {
				RackCommandWait forksWait = new RackCommandWait(info.agent, info.duration);
				
				primaryCommands.add(forksWait);
				if(info.hasTargetAgent())
					secondaryCommands.add(new RackCommandWait(info.targetAgent, info.duration));
			}
		}
		
		void addCallback(RackCommandCallback.CallbackType callbackType) {
			primaryCommands.add(new RackCommandCallback(info.agent, callbackType));
			if(info.hasTargetAgent()) {
				// A zero-length wait on the target agent keeps the secondary list level with the
				// primary one.
				secondaryCommands.add(new RackCommandWait(info.targetAgent, 0));
			}
		}
		
		void moveToSlotLevel() {
			CellPointer cellPointer = RackModuleHelper
					.getHelper(info.agent)
					.getStorageController(info.storage)
					.findInsideCell(new SlotPointer(info.storage, info.unit, info.bay, info.level));
			
			// A null cell pointer means a disabled slot; building a program for it is treated as
			// an internal error.
			if(cellPointer == null) {
				throw new RuntimeException("Internal error: attempt to build program to disabled slot");
			}
			
			double lift_z = info.storage.getOutsideLevelZ() + info.storage.getZ();
			
			// Flow racks lift to the cell entrance height, other rack types to the floor centre of
			// the cell; both are added to the outside level plus the storage z.
			if(info.storage.getRackType() == RackType.RACK_TYPE_LIFO_FLOW ||
					info.storage.getRackType() == RackType.RACK_TYPE_FIFO_FLOW) {
				lift_z += RackUtils.getCellEntrance(cellPointer).z;
			} else {
				Point cellCenter = RackUtils.getCellFloorCenterXYZ(cellPointer);
				lift_z += cellCenter.z;
			}
						
			// The point is made relative to info.position, and only then is z overwritten with the
			// absolute lift height.
			Point moveCenter = offsetByLiftHalfLength(getSlotEntrancePoint(true));
			moveCenter.sub(info.position);
			moveCenter.z = lift_z;

			// Only the primary moves; the target agent gets a fake command.
			addMoveWithSecondarySpeed(true, false, moveCenter, null);
		}
		
		void moveToEntrance() {
			// At level 0 no move to the entrance is added.
			if(info.level != 0) {
				addMoveWithSecondarySpeed(true, false, getSlotEntrancePoint(false), null);
			}
		}
		
		void finishLastCommand() {
			// An empty primary list makes this a no-op.
			if (!primaryCommands.isEmpty()) {
				primaryCommands.get(primaryCommands.size() - 1).markDone();
			}
		}
		
		void addBayEnterCallback(boolean putIn, boolean setReserved) {
			// The callback attaches to whichever primary command is last at call time; with an
			// empty list nothing is attached.
			if (!this.primaryCommands.isEmpty()) {
				this.primaryCommands.get(this.primaryCommands.size() - 1).addCallback(new SerializableRunnable() {
					@Override
					public void run() {
						RackModuleHelper
							.getHelper(info.agent)
							.getStorageController(info.storage)
							.enterBayQueue(new BayPointer(info.storage, info.unit, info.bay),
									BayEnterQueue.EntryType.of(putIn), setReserved);
					}
				});
			}
		}
		
		/*
		 * General function allowing to connect neighbour points in the rack
		 * (e.g., need to connect point above entrance and point inside slot).
		 */
		
		/*
		 * Link last two pairs of commands in a single sequence.
		 */
		void linkLastCommands() {
			RackCommand recentCommandP = getLastPrimaryCommand();
			RackCommand recentCommandS = getLastSecondaryCommand();
			RackCommand previousCommandP = getSecondLastPrimaryCommand();
			RackCommand previousCommandS = getSecondLastSecondaryCommand();
			
			if(recentCommandP != null && previousCommandS != null) {
				if(previousCommandS.parent == null && recentCommandP.child == null) {
					recentCommandP.setChild(previousCommandS);
					previousCommandS.setParent(recentCommandP);
				}
			}
			if(recentCommandS != null && previousCommandP != null) {
				if(previousCommandP.parent == null && recentCommandS.child == null) {
					recentCommandS.setChild(previousCommandP);
					previousCommandP.setParent(recentCommandS);
				}
			}
		}
		
		/*
		 * General functions for providing usual positioning.
		 */
		
		Point getCellPoint() {
			return getCellFloorPoint(new CellPointer(info.storage, info.unit, info.bay, info.level, info.depth));
		}
		
		Point getCellFloorPoint(CellPointer cellPointer) {
			Point cellPoint = RackUtils.getCellFloorCenterXYZ(cellPointer);
			cellPoint.setLocation(cellPoint.x, cellPoint.y, cellPoint.z);
			RackUtils.transformInPlaceToOuter(info.storage, cellPoint);
			return cellPoint;
		}
		
		Point getSlotEntrancePoint(boolean storing) {
			StorageController storageController = RackModuleHelper.getHelper(info.agent).getStorageController(info.storage);
			return storing ? storageController.getSlotEntranceAdd(info.unit, info.bay) :
				storageController.getSlotEntranceRemove(info.unit, info.bay);
		}
		
		Point getPathExitPoint(boolean storing) {
			StorageController storageController = RackModuleHelper.getHelper(info.agent).getStorageController(info.storage);
			return storing ? storageController.getPathExitAdd(info.unit, info.bay) :
				storageController.getPathExitRemove(info.unit, info.bay);
		}
		
		/**
		 * Shift the point to the level.
		 * @param point source point, not modified
		 * @return shifted copy of the point
		 */
		Point offsetByLevel(Point point) {
			Point modifiedPoint = new Point(point);
			// Raises z by whole cell heights, e.g. level 2 with cell height 30 gives z + 60.
			modifiedPoint.z += info.level * info.storage.getCellHeight();
			return modifiedPoint;
		}
		
		/**
		 * Shift the point outside the rack.
		 * @param point source point, not modified
		 * @return shifted copy of the point
		 */
		Point setOutsideLevel(Point point) {
			Point modifiedPoint = new Point(point);
			// Replaces z rather than adding to it, so any level offset on the input is dropped.
			modifiedPoint.z = info.storage.getOutsideLevelZ() + info.storage.getZ();
			return modifiedPoint;
		}
		
		/**
		 * Adds an appropriate shift to half of the added lift length to the given point
		 * This is used to avoid collisions between forks and the points inside the slots.
		 * Does not modify the point given, creates a new one.
		 */
		Point offsetByLiftHalfLength(Point point) {
			// Without a target agent the argument itself is returned, not a copy.
			if(!info.hasTargetAgent()) return point;
			
			Point modifiedPoint = new Point(point);
			// Half the target agent's length in pixels, e.g. 4 m at 10 px per m gives a shift of
			// 20.
			double length_m = info.storage.getSpace().toPixels(info.targetAgent.getLength(), AgentConstants.METER) / 2;
			
			// The shift points one way along the rack's x axis when loaded and the other way when
			// not, before being rotated with the storage.
			int inSign = info.isLoaded ? 1 : -1;
			Point shift = new Point(length_m * inSign, 0);
			RackUtils.rotateInPlace(shift, info.storage.getRotation());
			
			modifiedPoint.add(shift);
			
			return modifiedPoint;
		}
		
		void addSlotApproach(boolean storing) {
			Point absolutePoint = offsetByLiftHalfLength(getSlotEntrancePoint(storing));
			// The primary gets a point relative to info.position, the secondary the absolute
			// point.
			Point relativePoint = absolutePoint.clone().sub(info.position);
			if(storing) {
				addMove(true, true, relativePoint, absolutePoint);
			} else {
				// When retrieving, only the secondary moves and the primary gets a fake command.
				addMove(false, true, relativePoint, absolutePoint);
			}
		}
		
		/*
		 * Start vertical rotation of the primary agent after the last primary command.
		 */
		void addVerticalRotation() {
			SerializableRunnable rotate = new SerializableRunnable() {
				@Override
				public void run() {
					info.agent.setVerticalRotation(RackUtils.getAgentIncellVerticalRotation(
							info.storage
							));
				}
			};
			// A primary command must already exist for the rotation callback to attach to.
			if(primaryCommands.isEmpty()) {
				info.storage.error("Internal error while trying to set vertical rotation");
			}
			primaryCommands.get(primaryCommands.size() - 1).callbacks.add(rotate);
		}
		
		RackCommand getLastSecondaryCommand() {
			if(secondaryCommands == null || secondaryCommands.isEmpty()) return null;
			return secondaryCommands.get(secondaryCommands.size() - 1);
		}
		
		RackCommand getSecondLastSecondaryCommand() {
			if(secondaryCommands == null || secondaryCommands.size() < 2) return null;
			return secondaryCommands.get(secondaryCommands.size() - 2);
		}
		
		RackCommand getLastPrimaryCommand() {
			if(primaryCommands == null || primaryCommands.isEmpty()) return null;
			return primaryCommands.get(primaryCommands.size() - 1);
		}
		
		RackCommand getSecondLastPrimaryCommand() {
			if(primaryCommands == null || primaryCommands.size() < 2) return null;
			return primaryCommands.get(primaryCommands.size() - 2);
		}
		
	}
	
	/**
	 * Builder with functions, that allow to pick from selective or random add-remove.
	 */
	public static class SelectiveBuilder extends GeneralBuilder implements Serializable {
		private static final long serialVersionUID = 1L;

		private SelectiveBuilder(AbstractProgramInfo info) {
			super(info);
		}
		
		/*
		 * Program building commands
		 */
		
		void addMoveToSlot(boolean storing) {
			// Moving into the slot is only valid when storing; removal goes through
			// addMoveFromSlot.
			Point position = getCellPoint();
			if(storing) {
				addMove(true, false, position, null);
			} else {
				info.storage.error("Internal error: invalid request for movement inside rack slot");
			}
		}
		
		void addMoveFromSlot(boolean storing) {
			Point slotPoint = offsetByLevel(getSlotEntrancePoint(storing));
			if(storing) {
				info.storage.error("Internal error: invalid request for movement inside rack slot");
			} else {
				addMove(true, false, slotPoint, null);
			}
		}
		
		void addMoveThroughPathExit(boolean storing) {
			Point point = getPathExitPoint(storing);
			// When storing only the secondary moves through the path exit; when retrieving both
			// move.
			if(storing) {
				addMove(false, true, point, point);
			} else {
				addMove(true, true, point, point);
			}
		}
	}
	
	/**
	 * Builder for drive-in racks.
	 */
	public static class DriveInBuilder extends GeneralBuilder implements Serializable {
		private static final long serialVersionUID = 1L;

		private DriveInBuilder(AbstractProgramInfo info) {
			super(info);
		}
		
		/*
		 * Program building commands
		 */
		
		/**
		 * Adds a program that drives the vehicle in or out, depending on storing value.<br>
		 * 
		 * If storing is true: the primary agent moves to the cell point, and the secondary agent moves to
		 * that point shifted by half lift length and set to the outside level.<br>
		 * 
		 * If storing is false: the first occupied depth of the slot is determined (or the slot depth if all
		 * cells are free), and only the secondary agent moves to that cell shifted by half lift length
		 * and set to the outside level.
		 * 
		 */
		void addDriveIn(boolean storing) {
			Point cellPoint = getCellPoint();
			Point cellPointFinal = offsetByLiftHalfLength(cellPoint);
			cellPointFinal = setOutsideLevel(cellPointFinal);
			
			if(storing) {
				addMove(true, true, cellPoint, cellPointFinal);
			} else {
				//Find depth
				int depth = 0;
				for(; depth < info.depth; depth++) {
					if(!info.storage.getCell(info.unit, info.bay, info.level, depth).isFree()) {
						break;
					}
				}
				cellPoint = getCellFloorPoint(new CellPointer(info.storage, info.unit, info.bay, info.level, depth));
				cellPointFinal = setOutsideLevel(offsetByLiftHalfLength(cellPoint));
				
				addMove(false, true, cellPoint, cellPointFinal);
			}
		}
		
		void addDriveInExit(boolean storing) {
			Point exitPoint = getSlotEntrancePoint(storing);
			// The primary goes to the entrance raised to the slot level, the secondary to the
			// unraised entrance shifted by half the lift length.
			Point exitPointOnLevel = offsetByLevel(exitPoint);
			Point exitPointFinal = offsetByLiftHalfLength(exitPoint);
			
			if(storing) {
				addMove(false, true, exitPointOnLevel, exitPointFinal);
			} else {
				addMove(true, true, exitPointOnLevel, exitPointFinal);
			}
		}
		
		void addDriveInPath(boolean storing) {
			Point exitPoint = getPathExitPoint(storing);
			if(storing) {
				addMove(false, true, exitPoint, exitPoint);
			} else {
				addMove(true, true, exitPoint, exitPoint);
			}
		}
	}
	
	/**
	 * Extended builder for pushback racks.
	 */
	public static class PushbackBuilder extends SelectiveBuilder implements Serializable {
		private PushbackBuilder(AbstractProgramInfo info) {
			super(info);
		}

		void buildPushbackSlotMove() {
			CellPointer cellPointer = RackModuleHelper
					.getHelper(info.agent)
					.getStorageController(info.storage)
					.findInsideCell(new SlotPointer(info.storage, info.unit, info.bay, info.level));
			
			if(cellPointer == null) {
				throw new RuntimeException("Internal error: attempt to build program to disabled slot");
			}
			
			Point cellEntrance = RackUtils.getCellEntrance(cellPointer);
			RackUtils.transformInPlaceToOuter(info.storage, cellEntrance);
			// Both points are the same, but only the primary moves.
			addMove(true, false, cellEntrance, cellEntrance);
		}
		
		/**
		 * Attaches a callback to the last primary command that starts the smooth neighbour shift in the slot.
		 */
		void addNeighbourShift() {
			SerializableRunnable shift = new SerializableRunnable() {
				@Override
				public void run() {
					RackModuleHelper
						.getHelper(info.agent)
						.getStorageController(info.storage)
						.initiateSmoothShiftStore(new SlotPointer(info.storage, info.unit, info.bay, info.level),
								0, info.agent);
				}
			};
			
			// A primary command must already exist for the shift callback to attach to.
			if(primaryCommands.isEmpty()) {
				info.storage.error("Internal error while trying to initiate neighbour shift");
			}
			primaryCommands.get(primaryCommands.size() - 1).callbacks.add(shift);
		}
	}
	
	/**
	 * Builder for FIFO flow racks.
	 */
	public static class FifoFlowBuilder extends SelectiveBuilder implements Serializable {
		

		private FifoFlowBuilder(AbstractProgramInfo info) {
			super(info);
		}

		void buildFifoFlowSlotMove() {
			CellPointer cellPointer = RackModuleHelper
					.getHelper(info.agent)
					.getStorageController(info.storage)
					.findInsideCell(new SlotPointer(info.storage, info.unit, info.bay, info.level));
			
			if(cellPointer == null) {
				throw new RuntimeException("Internal error: attempt to build program to disabled slot");
			}
			
			Point cellCenter = RackUtils.getCellFloorCenterXYZ(cellPointer);
			RackUtils.transformInPlaceToOuter(info.storage, cellCenter);
			addMove(true, false, cellCenter, cellCenter);
		}
	}
	
	
	static DriveInBuilder newDriveInBuilder(AbstractProgramInfo info) {
		return new DriveInBuilder(info);
	}
	
	static SelectiveBuilder newSelectiveBuilder(AbstractProgramInfo info) {
		return new SelectiveBuilder(info);
	}
	
	static FifoFlowBuilder newFifoFlowBuilder(AbstractProgramInfo info) {
		return new FifoFlowBuilder(info);
	}
	
	static PushbackBuilder newPushbackBuilder(AbstractProgramInfo info) {
		return new PushbackBuilder(info);
	}
}
