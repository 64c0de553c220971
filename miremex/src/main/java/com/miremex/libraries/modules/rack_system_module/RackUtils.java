package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Pair;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.markup.MarkupShape;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.Storage;

/**
 * A collection of utilities for converting between different coordinate system representations.
 */
public class RackUtils {	

	/**
	 * the possible actions that can be performed on a storage unit by a load
	 */
	enum StorageAction {
		STORE,
		RETRIEVE,
		RESERVE,
		UNRESERVE
	}
	
	/**
	 * Checks the value of a parameter to be positive. In case of an error an error message is posted on the shape 
	 * specifying the name of a parameter.
	 * 
	 * @param value - The value to be checked
	 * @param parameterName - The name of the parameter which should be included in the error message if the value is not acceptable
	 * @param s - The shape where the error will be posted
	 */
	public static void checkValueIsPositive(double value, String parameterName, MarkupShape s) {
		// NaN fails the <= 0 test, so the finiteness check is what rejects NaN as well as both
		// infinities.
		if (value <= 0 || !Double.isFinite(value) )
			s.error(RackModuleMessages.Error.INVALID_PARAMETER_VALUE.getMessage(parameterName, value));
	}
	
	/**
	 * Returns the shift length for a shuttle to cross the storage from one aisle side to another
	 * 
	 * @param s - the storage
	 * @return the shift length
	 */
	public static double getShiftLength(Storage s) {
		// Angles are in radians, and the depth here is taken in meters, unlike the other geometry
		// helpers in this class. Example: depth 1 m at tilt 0 gives 1 m; at tilt π/3 it gives 2 m.
		return s.getCellDepth(AgentConstants.METER) / Math.cos(s.getShelvesTiltAngle());
	}
	
	/**
	 * Calculates the position of a particular cell relative to the storage.
	 * 
	 * @param s - the storage which contains the given cell
	 * @param unitXYZ - location of the unit containing the given cell
	 * @param inverted - specifies whether cell numbers increase towards the rear wall of the unit or not
	 * @param bay - the cell index in horizontal direction along the shelf
	 * @param level - the cell index in vertical direction, relative to other levels in the same shelf
	 * @param cell - the cell index in the depth of the shelf, from the entrance wall to the rear wall
	 * @return the position of the given cell
	 */
	private static Point getCellPosition(Storage s, Point unitXYZ, boolean inverted, int bay, int level, int cell) {
		// A copy, so the caller's unit point is never modified.
		Point cellPosition = new Point(unitXYZ);
		double celldepth = s.getCellDepth();
		double cellwidth = s.getCellWidth();
		double cellheight = s.getCellHeight();
		int npi = s.getNumberOfCellsPerSlot();
		
		if (inverted) {
			// In an inverted unit, cell 0 sits at the far end. With 4 cells per slot, cell 0 is
			// offset by 3 depths and cell 3 by none.
			cellPosition.x = cellPosition.x + (npi - 1 - cell) * celldepth;
		}
		else {
			cellPosition.x = cellPosition.x + cell * celldepth;
		}
		cellPosition.z = cellPosition.z + level * cellheight;
		// Add the tilt offset to the z coordinate of the position.
		// Only flow racks get this offset; elsewhere
		// the points representing different cells stay in the same plane.
		int effectiveCell = 0;
		// FIFO lifts low cell indices and LIFO lifts high ones; the lift follows the cell index,
		// not the inverted x order. Example: 4 cells and tilt 0.1 per cell raise FIFO cell 0 by
		// 0.3 and LIFO cell 0 by nothing.
		if(s.getRackType() == RackType.RACK_TYPE_FIFO_FLOW) 
			effectiveCell = (npi - 1-cell);
		if(s.getRackType() == RackType.RACK_TYPE_LIFO_FLOW) 
			effectiveCell = cell;
		cellPosition.z = cellPosition.z + effectiveCell * getTiltPerCell(s);
		
		cellPosition.y = cellPosition.y + bay * cellwidth;
		return cellPosition;
	}
	
	/**
	 * Calculates the position of a particular cell relative to the storage.
	 * @param cp a CellPointer specifying the cell for which the position is requested.
	 * @return the position of the requested cell relative to the storage.
	 */
	private static Point getCellPosition(CellPointer cp) {
		Storage s = cp.getStorage();
		Point unitXYZ = getUnitXYZ_(s, cp.getUnit());
		return getCellPosition(s, unitXYZ, s.isInvertedRack(cp.getUnit()), cp.getBay(), cp.getLevel(), cp.getDepth());
	}
	
	/**
	 * Returns the vector between the first and the second cell of the given slot, scaled by the given factor.
	 */
	public static Point getShiftedPointDelta(SlotPointer shaftCellings, double overTaking) {
		// The depth is set on new pointers rather than on the argument.
		CellPointer cp0 = new CellPointer();
		cp0.set(shaftCellings);
		cp0.setDepth(0);
		CellPointer cp1 = new CellPointer();
		cp1.set(shaftCellings);
		// Depth 1 is used even when a slot has one cell. The position comes from the index alone,
		// so the delta is always one cell step, including its tilt.
		cp1.setDepth(1);
		Point p0 = getCellPosition(cp0);
		Point p1 = getCellPosition(cp1);
		
		// p1 is a fresh point from getCellPosition, so it can become the delta in place.
		p1.sub(p0);
		
		// Account for overTaking by scaling the delta-vector
		p1.x *= overTaking;
		p1.y *= overTaking;
		p1.z *= overTaking;
		
		return p1;
	}
	
	/**
	 * Calculates the position and dimensions of a particular cell relative to the position of the storage it belongs to. 
	 * See {@link #getCellDimensionsRel(Storage s, int unit, int bay, int level, int cell)} for details.
	 * @param cp a CellPointer specifying the cell for which the position and dimensions are requested.
	 * @return the position and dimensions of the requested cell relative to the position of the storage it belongs to.
	 */
	public static Pair<Point, Point> getCellDimensionsRel(CellPointer cp) {
		return getCellDimensionsRel(cp.getStorage(), cp.getUnit(), cp.getBay(), cp.getLevel(), cp.getDepth());
	}

	/**
	 * Calculates the position and dimensions of a particular cell in global coordinate space. See {@link #getCellDimensionsAbs(Storage s, int u, int b, int l, int d)} for details.
	 * @param cp a CellPointer specifying the cell for which the position and dimensions are requested.
	 * @return the position and dimensions of the requested cell in global coordinate space.
	 */		
	public static Pair<Point, Point> getCellDimensionsAbs(CellPointer cp) {
		return getCellDimensionsAbs(cp.getStorage(), cp.getUnit(), cp.getBay(), cp.getLevel(), cp.getDepth());
	}
	
	/**
	 *  Calculate the length of the tilted part of the shelf along the slot depth dimension
	 * @param s the storage
	 * @return the calculated tilt
	 */
	public static double getFullTilt(Storage s) {
		double angle = s.getShelvesTiltAngle();
		// Example: slot depth 2 and angle 0.1 rad give about 0.2.
		return Math.tan(angle) * s.getSlotDepth();
	}

	/**
	 *  Calculate the height of each cell change along the slot depth for a conveyor-based system
	 * @param s the storage
	 * @return the calculated tilt
	 */
	public static double getTiltPerCell(Storage s) {
		// This is double division, so zero cells per slot gives an infinite or NaN result rather
		// than an exception.
		return getFullTilt(s) / s.getNumberOfCellsPerSlot();
	}
	
	/**
	 *  Common code for calculation of size and position of a cell, both absolute and relative (for item placement)
	 * @param s the storage
	 * @param unitXYZ location of the unit containing the cell
	 * @param inverted whether the unit is mirrored or not
	 * @param bay the bay
	 * @param level the level
	 * @param cell the depth
	 * @return size and position of the cell.
	 */
	private static Pair<Point, Point> buildCellDimensions(Storage s, Point unitXYZ, boolean inverted, int bay, int level, int cell) {
		double celldepth = s.getCellDepth();
		double cellwidth = s.getCellWidth();
		// add tilt to cell height for the sake of proper positioning of cells at the top shelf
		double cellHeight = s.getCellHeight() + getTiltPerCell(s);
		// The size is ordered depth, width, height to match the x, y, z axes of the cell position.
		Point size = new Point(celldepth, cellwidth, cellHeight );
		Point cellPosition = getCellPosition(s, unitXYZ, inverted, bay, level, cell);
			
		return new Pair<Point,Point>(cellPosition, size);
	}
	
	/**
	 * Calculates the position and dimensions of a particular cell relative to the position of the storage it belongs to.
	 * Coordinates represent the position of cell's low-left-behind corner relative to the position of the storage it belongs to.
	 *
	 * @param s the storage to which the cell belongs
	 * @param unit the unit index to which the cell belongs
	 * @param bay the bay index to which the cell belongs
	 * @param level the level index to which the cell belongs
	 * @param cell the cell index within the slot
	 * @return a pair of points containing the cell's coordinates and size. 
	 */
	public static Pair<Point, Point> getCellDimensionsRel(Storage s, int unit, int bay, int level, int cell) {
		Point unitXYZ = getUnitXYZ_(s, unit);
		return buildCellDimensions(s, unitXYZ, s.isInvertedRack(unit), bay, level, cell);
	}
	
	/**
	 * Calculates the position and dimensions of the cells in global coordinate space.
	 * Coordinates represent the position of the cell's low-left-behind corner in global coordinate space.
	 *
	 * @param s the storage to which the cell belongs
	 * @param unit the unit index to which the cell belongs
	 * @param bay the bay index to which the cell belongs
	 * @param level the level index to which the cell belongs
	 * @param cell the cell index within the slot
	 * @return a pair of points containing the cell's coordinates and size. 
	 * The coordinates represent the position of cell's low-left-behind corner in global coordinate space.
	 */
	public static Pair<Point, Point> getCellDimensionsAbs(Storage s, int unit, int bay, int level, int cell) {
		Pair<Point, Point> unitDim = getCellDimensionsRel(s, unit, bay, level, cell);
		// Only the position is moved to global space; the size keeps the storage's own axes.
		transformInPlaceToOuter(s, unitDim.getFirst());
		return unitDim;
	}

	/**
	 * Calculates the position of the center of the specified cell's floor,
	 * relative to the storage.
	 * 
	 * @param cp a CellPointer specifying the cell for which the position is requested.
	 * @return the position of the center of the cell's floor.
	 */		
	public static Point getCellFloorCenterXYZ(CellPointer cp) {
		Storage s = cp.getStorage();
		Pair<Point, Point> dims = getCellDimensionsRel(s, cp.getUnit(), cp.getBay(), cp.getLevel(), cp.getDepth());

		// Halve the x and y size and use half the per-cell tilt for z
		// to get the offset from the cell corner to the floor center.
		dims.getSecond().x = dims.getSecond().x / 2;
		dims.getSecond().y = dims.getSecond().y / 2;
		dims.getSecond().z = getTiltPerCell(s) / 2;

		dims.getFirst().add(dims.getSecond());
		
		return new Point(dims.getFirst());
	}

	/**
	 * Computes the position where an agent should be when it is
	 * in a particular cell, including its orientation.
	 * 
	 * @param cp - a pointer to the cell
	 * @return the agent's position
	 */
	public static Position getAgentCellPosition(CellPointer cp) {
		Storage s = cp.getStorage();

		double rotation = s.getRotation();
		// Units reached from the right face the opposite way, so the agent is turned by half a
		// turn.
		if(s.isUnitAccessibleFromRightAdd(cp.getUnit()))
			rotation += Math.PI;
		
		// Compute the vertical angle at which the agent has to stand
		// to account for the tilted shelf. 
		double verticalRotation = getAgentIncellVerticalRotation(s);
		Point cellCenterPoint = getCellFloorCenterXYZ( cp);

		Position cellPosition = new Position(cellCenterPoint, rotation, verticalRotation);
		
		return cellPosition;
	}
	
	/**
	 * Returns the shelf tilt used as the agent's pitch. Only LIFO flips the sign; FIFO and all
	 * other types keep it.
	 */
	public static double getAgentIncellVerticalRotation(Storage s) {
		double verticalRotation = s.getShelvesTiltAngle();
		RackType rt = s.getRackType();
		// LIFO shelves are tilted in the opposite direction
		if(rt == RackType.RACK_TYPE_LIFO_FLOW)
			verticalRotation *= -1;
		return verticalRotation;
	}
	
	/**
	 * Computes the cell entrance, that is,
	 * the point on the shelf where a carriable can enter or exit the cell.
	 * @param s the storage 
	 * @param unit the unit containing the specified cell
	 * @param bay the bay containing the specified cell
	 * @param level the level containing the specified cell
	 * @param cell the cell within the slot
	 * @return the point of the entrance relative to the storage
	 */
	public static Point getCellEntrance(Storage s, int unit, int bay, int level, int cell) {
		Point result;
		
		// Entrances are defined only for flow racks; any other type posts an error on the storage.
		if (s.getRackType() != RackType.RACK_TYPE_LIFO_FLOW && s.getRackType() != RackType.RACK_TYPE_FIFO_FLOW) 
			s.error("Unsupported operation");
		
		// This point is the lower-left corner of the cell
		boolean inverted = s.isInvertedRack(unit);
		Point unitXYZ = getUnitXYZ_(s, unit);
		result =  getCellPosition(s, unitXYZ, inverted, bay, level, cell) ;
		
		// The FIFO cells are tilted so the position need to be moved to the top edge of the cell
		if (s.getRackType() == RackType.RACK_TYPE_FIFO_FLOW)  {
			result.z += getTiltPerCell(s);
		}
		// enter the cell from the center of its side edge
		result.y += s.getCellWidth() / 2;
		
		// Since it is inverted, we just add the depth to get the other side
		if (inverted) {
			result.x += s.getCellDepth();
		}

		return result;		
	}
	
	/**
	 * Computes the cell entrance, that is,
	 * the point on the shelf where a carriable can enter or exit the cell.
	 * @param cp the cell 
	 * @return the point of the entrance relative to the storage
	 */
	public static Point getCellEntrance(CellPointer cp) {
		return getCellEntrance(cp.getStorage(), cp.getUnit(), cp.getBay(), cp.getLevel(), cp.getDepth());
	}
	
	/**
	 * Calculates the position of a unit relative to the position of the storage it belongs to.
	 *
	 * @param s the storage
	 * @param unit the unit index
	 * @return the unit's position
	 */		
	public static Point getUnitXYZ_(Storage s, int unit) {
		double unitwidth = getUnitWidth(s);
		double unitheight = getUnitHeight(s);
		
		int rack = 0;
		switch (s.getRackPlacement()) {
		case RACK_PLACEMENT_STAND_ALONE:				
			// check is cell numbering is reversed
			if (s.isLoadingDirectionReversed())
				unit = s.getNumberOfRacks()-1-unit;				
			rack = unit;
			break;				
		case RACK_PLACEMENT_BACK_TO_BACK: 		
			int pairNumber;
			// Back-to-back units share aisles in pairs, and rack counts the aisles before the
			// unit. Without a single first unit, units 0 and 1 give 0 and units 2 and 3 give 1.
			// With one, unit 0 gives 0 and units 1 and 2 give 1.
			if (s.isSingleUnitFirst()) 
				pairNumber = unit + 1;				
			else 
				pairNumber = unit;
						
			rack = (pairNumber / 2); 
			break;
		default:
			// The x offset is still computed after the error, as if no aisle preceded the unit.
			rack = 0;
			s.error("Unsupported storage configuration");			
		}
				
		// Example: back-to-back, no single first unit, unit 3, aisle width 3 and unit width 1 give
		// rack 1 and x = 3 + 3 = 6. y and z are always 0.
		double x = rack * s.getAisleWidth() + unitwidth * unit;
		return new Point(x,0.,0.);
	}

	/**
	 * Calculates the position and dimensions of a particular cluster of cells composing a unit relative to the position of the storage it belongs to.
	 *
	 * @param s the storage
	 * @param unit the unit index
	 * @return a pair of points containing the cluster's coordinates and size. 
	 */		
	public static Pair<Point, Point> getUnitDimensionsRel(Storage s, int unit) {
		Point pos = getUnitXYZ_(s, unit);
		double unitwidth = getUnitWidth(s);
		double unitheight = getUnitHeight(s);
		double unitZHeight = getUnitZHeight(s);
		Point size = new Point(unitwidth, unitheight, unitZHeight);
		
		return new Pair<>(pos, size);
	}
	
	/**
	 * Calculates the position and dimensions of a particular cluster of cells composing a unit in global coordinate space.
	 *
	 * @param s the storage
	 * @param unit the unit index
	 * @return a pair of points containing the cluster's coordinates and size. 
	 */		
	public static Pair<Point, Point> getUnitDimensionsAbs(Storage s, int unit) {
		Pair<Point, Point> unitSize = getUnitDimensionsRel(s, unit);
		transformInPlaceToOuter(s, unitSize.getFirst());
		return unitSize;
	}

	/**
	 * Returns the width of a unit, which equals the slot depth.
	 * @param s the storage who's unit width is returned
	 * @return the width of a unit
	 */
	public static double getUnitWidth(Storage s) {
		return s.getSlotDepth();
	}
	
	/**
	 * Returns the length of a unit along the Y coordinate.
	 * @param s the storage
	 * @return Height of the unit in Y dimension
	 */
	public static double getUnitHeight(Storage s) {
		return s.getUnitLength();
		
	}
	
	/**
	 * Z-height is the length of the tilted part of the shelf along the slot depth dimension
	 * plus the height of all shelves
	 * @return Height of the unit in Z dimension
	 */
	public static double getUnitZHeight(Storage s) {
		// Example: full tilt 0.2 and 5 shelves of height 1 give 5.2.
		return getFullTilt(s) + s.getNumberOfShelves() * s.getCellHeight();
	}
	
	/**
	 * Transforms the coordinates of the storage element to the outside space coordinates
	 * Applies rotation to the points and moves them to the storage point
	 * @param point the input/output point to transform
	 */
	static void transformInPlaceToOuter(Storage s, Point point) {
		// rotate by the storage rotation
		rotateInPlace(point, s.getRotation());

		// now add the location of the storage
		point.x += s.getX();
		point.y += s.getY();
		// Only x and y are rotated; z is shifted by the level elevation plus the storage z.
		point.z += s.getOutsideLevelZ() + s.getZ();
	}
	
	/**
	 * rotates a point around the origin
	 * @param p the point to rotate
	 * @param angle the angle to rotate to
	 */
	static void rotateInPlace(Point p, double angle) {
		// Rotates in the xy plane only; z is left unchanged.
		RackUtils.rotateInPlaceAround(p, angle, 0., 0.);
	}
	
	/**
	 * Rotates a point around another point
	 * @param p the point to rotate, is changed in place
	 * @param angle the angle to rotate to
	 * @param rotationOriginX X coordinate of the rotation origin
	 * @param rotationOriginY Y coordinate of the rotation origin
	 */
	static void rotateInPlaceAround(Point p, double angle, double rotationOriginX, double rotationOriginY) {
		double xo = rotationOriginX, yo = rotationOriginY;
		double dx = p.x - xo;
		double dy = p.y - yo;
		// This uses polar form. At the origin, atan2(0, 0) is 0 and rho is 0, so the point stays
		// put. Example: (1, 0) turned by π/2 becomes about (0, 1).
		double theta = Math.atan2(dy, dx) + angle;
		double rho = Math.sqrt(dx * dx + dy * dy);
		p.x = xo + rho * Math.cos(theta);
		p.y = yo + rho * Math.sin(theta);
	}
	
	/**
	 * Transforms the coordinates of the global space to the storage element coordinate system
	 * moves points away from the storage point and applies inverse rotation to the points 
	 * @param s the storage used for the transformation
	 * @param point the input/output point to transform
	 */
	static void transformInPlaceToInner(Storage s, Point point) {		
		// subtract the storage location
		 point.x -= s.getX();
		 point.y -= s.getY();
		 // The steps run in the reverse order of transformInPlaceToOuter: translate back first,
		 // then undo the rotation.
		 point.z -= s.getOutsideLevelZ() + s.getZ();
		 
		 // now we rotate in reverse again:
		 rotateInPlace(point, -s.getRotation());
		
	}
	
	/**
	 * Calculate relative position and dimensions of a slot
	 * @param cs the pointer to the slot
	 * @return pair of points - position and size of the slot relative to the storage.
	 */
	public static Pair<Point,Point> getSlotDimensionsRel(SlotPointer cs) {
		
		Storage s = cs.getStorage();
		double cellHeight = s.getCellHeight();
			
		// we set the X and Y, the shelf Z geometry will be relative to this
		Pair<Point,Point> slotDim = getBayDimensionsRel(cs.bay());
		
		// The position of the shelf is calculated from cell positions
		slotDim.getFirst().z = slotDim.getFirst().z +  cs.getLevel() *  cellHeight ;				
		
		// add the length of the tilted part of the shelf to the slot height
		double levelTilt  = RackUtils.getFullTilt(s); 
		
		Point slotSize = slotDim.getSecond();
		
		// Example: cell height 1 and full tilt 0.2 give a slot height of 1.2. The x size stays the
		// unit width.
		slotSize.z =  cellHeight + levelTilt ;
		
		return slotDim;
					
	}

	/**
	 * Calculate absolute position and coordinates of a slot
	 * See {@link #getCellDimensionsAbs(Storage, int, int, int, int)}
	 * @param cs the pointer to the slot
	 * @return  pair of points - position and size of the slot in global coordinate space
	 */
	public static Pair<Point,Point> getSlotDimensionsAbs(SlotPointer cs) {
		Pair<Point,Point> slotDim = getSlotDimensionsRel(cs);
		
		transformInPlaceToOuter(cs.getStorage(), slotDim.getFirst());

		
		return slotDim;
	}
	
	/**
	 * @param bs specifies a bay in the storage for which the dimensions are returned
	 * @return	a Pair where the first point represents the absolute bay position and the second represents the size
	 */
	public static Pair<Point, Point> getBayDimensionsAbs(BayPointer bs) {
		Pair<Point,Point> unitdim = getBayDimensionsRel(bs);
		transformInPlaceToOuter(bs.getStorage(), unitdim.getFirst());
		return unitdim;
	}
	/**
	 * Calculate relative position and dimensions of a bay of the unit 
	 * @param bs the pointer to the bay
	 * @return pair of points - position and size of the bay
	 */
	public static Pair<Point, Point> getBayDimensionsRel(BayPointer bs) {

		Storage s = bs.getStorage();
	
		double cellWidth = s.getCellWidth();
		Pair<Point,Point> uDim = getUnitDimensionsRel(s, bs.getUnit());
		// The unit pair is freshly built, so moving its corner to the bay in place affects nothing
		// else. The x and z sizes keep the unit's width and z-height.
		uDim.getFirst().y = uDim.getFirst().y +  bs.getBay() *  cellWidth ;	

		// we just need to set the position and the size
		uDim.getSecond().y = cellWidth;
		
		return uDim;
	}
	
	/**
	 * Transforms the point specified in the coordinate space of the storage to the global coordinates
	 * @param s the storage whose coordinate space is used
	 * @param localPoint point in the local coordinate system of the storage object
	 * @param outer reusable point to hold the result, may be null
	 * @return a Point in the transformed coordinates
	 */
	public static Point transformToOuterSpace(Storage s, Point localPoint, Point outer) {
		
		double rotationAngle = s.getRotation();
		double x0 = s.getX();
		double y0 = s.getY();
		double z0 = s.getOutsideLevelZ() + s.getZ();
		
		// This is the same rotation as rotateInPlace, but as a matrix, avoiding atan2 and sqrt.
		double cosAngle = Math.cos(rotationAngle), sinAngle = Math.sin(rotationAngle);
		
		// All coordinates are read before any are written, so outer may be the same object as
		// localPoint.
		double x = localPoint.x, y = localPoint.y, z = localPoint.z;
		
		double outerX = cosAngle * x - sinAngle * y + x0;
		double outerY = sinAngle * x + cosAngle * y + y0;
		double outerZ = z + z0;
		
		if (outer == null) {
			// A new point is allocated only when no reusable one is passed.
			outer = new Point(outerX, outerY, outerZ);
		}
		else {
			outer.setLocation(outerX, outerY, outerZ);
		}
		
		return outer;
	}
	
	/**
	 * Checks if the current storage type supports explicit cell operations 
	 * and posts an error message if this operation is not
	 * @param s the storage
	 * @param message the message to post
	 */
	public static void ensureExplicitCellOperationSupported(Storage s, String message) {
		
		if( ! isSupportingExplicitCellOperations(s))
			s.error(message);
	}
	
	/**
	 * FIFO and LIFO flows don't support explicit cell operations
	 * @param s the storage
	 * @return True when explicit cell operations are supported
	 */
	public static boolean isSupportingExplicitCellOperations(Storage s) {
		RackType rt = s.getRackType();
		// Rack types not listed here return false.
		switch (rt) {
		case RACK_TYPE_FIFO_FLOW:  //fallthrough
		case RACK_TYPE_LIFO_FLOW: {
			return false; 
		}
		case RACK_TYPE_DRIVE_IN: //fallthrough
		case RACK_TYPE_SELECTIVE:
			return true;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Calculates total number of cells in a storage
	 * @param s the storage object
	 * @return total number of cells
	 */
	public static int getTotalNumberOfCells(Storage s) {
		// This is an int product, so counts whose product exceeds Integer.MAX_VALUE wrap around.
		return s.getNumberOfRacks() * s.getNumberOfBays() * s.getNumberOfShelves() * s.getNumberOfCellsPerSlot();
	}
}
