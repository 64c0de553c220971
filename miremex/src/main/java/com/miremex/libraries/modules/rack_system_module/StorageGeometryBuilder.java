package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.AgentConstants;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Utilities;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Helper class that computes the access positions of the bays of a storage
 * and the nearby paths leading to them.
 */

class StorageGeometryBuilder {

	// the storage for which the geometry is built
	private Storage storage;
	// the paths found near the storage
	private List<Path> paths = new ArrayList<>();
	
	/**
	 * Side indices also select array slots: (side + 1) % 2 flips one to the other.
	 */
	private static final int SIDE_A = 0, SIDE_B = 1;
	private static final int END_A = 0, END_B = 1;
	
	/**
	 * Creates the builder for the passed storage 
	 * and collects the paths near it
	 * @param storage the storage object we build the geometry of
	 */
	StorageGeometryBuilder(Storage storage) {
		this.storage = storage;
		// Paths are collected once here; networks changed later are not seen by this builder.
		collectNearbyPaths();
	}

	/**
	 * Each array is indexed [rack][bay].
	 */
	class PositionGrids {
		Position[][] slotEntrancesAdd;
		Position[][] slotEntrancesRemove;
		Position[][] pathExitsAdd;
		Position[][] pathExitsRemove;
		
		PositionGrids(Position[][] slotEntrancesAdd, Position[][] slotEntrancesRemove, Position[][] pathExitsAdd,
				Position[][] pathExitsRemove) {
			this.slotEntrancesAdd = slotEntrancesAdd;
			this.slotEntrancesRemove = slotEntrancesRemove;
			this.pathExitsAdd = pathExitsAdd;
			this.pathExitsRemove = pathExitsRemove;
		}

		
	}
	
	/**
	 * processes the geometry of the storage to calculate all Bay positions
	 */
	PositionGrids build() {
		
		final int numRacks = storage.getNumberOfRacks();
		final int numBays = storage.getNumberOfBays();
		
		Position[][] racksAccessFromA = new Position[numRacks][numBays];
		Position[][] racksAccessFromB = new Position[numRacks][numBays];
		Position[][] racksAccessFromAPathPos = new Position[numRacks][numBays];
		Position[][] racksAccessFromBPathPos = new Position[numRacks][numBays];
		
		for(int rack = 0; rack < numRacks; rack++) {

			// The side reached from the left is SIDE_A, otherwise SIDE_B. Either way its results
			// fill the A arrays, and for FIFO the opposite side fills the B arrays.
			int side = storage.isUnitAccessibleFromLeftAdd(rack) ? SIDE_A : SIDE_B;
			Position[][] buildResults = buildRackSidePositions(rack, side);
			racksAccessFromA[rack] = buildResults[0];
			racksAccessFromAPathPos[rack] = buildResults[1];
			
			if (storage.getRackType() == RackType.RACK_TYPE_FIFO_FLOW) {
				int sideOpposite = (side + 1) % 2 ;
				buildResults = buildRackSidePositions(rack, sideOpposite);
				racksAccessFromB[rack] = buildResults[0];
				racksAccessFromBPathPos[rack] = buildResults[1];
			}
			else {  // only FIFO racks are accessed from both sides
				// Other rack types make the B arrays the same objects as the A arrays, so both
				// names read the same positions.
				racksAccessFromB = racksAccessFromA;
				racksAccessFromBPathPos = racksAccessFromAPathPos;
			}
		}
		
		return new PositionGrids(
				racksAccessFromA, racksAccessFromB, 
				racksAccessFromAPathPos, racksAccessFromBPathPos);
	}
	
	/**
	 * Calculates the access positions for each bay of a rack side
	 * and the positions on the nearest path in front of each bay.
	 * @param rack the rack id
	 * @param side Side of the rack (SIDE_A or SIDE_B)
	 * @return Returns coordinate arrays. 
	 * The first array (r[0]) contains the access positions in front of the bays.
	 * The second array r[1] holds the positions on the nearest path, or null where no path is close enough.
	 */
	private Position[][] buildRackSidePositions(int rack, int side) {
		Position[] sideSuggestedPositions	= new Position[storage.getNumberOfBays()];
		Position[] sideSuggestedPathPositions	= new Position[storage.getNumberOfBays()];
	
		// Access positions sit half a meter outside the rack face, converted to the space's pixel
		// units.
		double offset = storage.getSpace().toPixels( 0.5, AgentConstants.METER);
		double celldepth = storage.getSlotDepth();
		double cellwidth = storage.getCellWidth();
		Point start = new Point();
		
		double rotation = storage.getRotation();

		start.setLocation(RackUtils.getUnitXYZ_(storage, rack));
	
		Point leftEnd = new Point();
		leftEnd.setLocation(start);
		if(side == SIDE_B) {
			// Side B is the far face at x + slot depth, and agents there face the other way.
			leftEnd.x += celldepth;
			rotation += Math.PI;
		}
		// the start is shifted to the middle of the first bay
		leftEnd.y += 0.5 *cellwidth;
		// the right end lies outside the rack, at the given offset
		Point rightEnd = new Point(leftEnd);
		// The ray points away from the rack: toward -x on side A and +x on side B.
		rightEnd.x += side == SIDE_B ? offset : -offset;
		
		// Both ends move to global coordinates once. The bay step is rotated separately below so
		// it can be added in global space.
		RackUtils.transformInPlaceToOuter(storage, leftEnd);
		RackUtils.transformInPlaceToOuter(storage, rightEnd);
		
		Point subsequentBayDelta = new Point(0, cellwidth);

		
		RackUtils.rotateInPlace(subsequentBayDelta, storage.getRotation() );
		
		// the ray for access to look for the path		
		Point rightEndAux = new Point();
		Point leftEndAux = new Point();
		// z does not change from bay to bay, so it is set once.
		rightEndAux.z = rightEnd.z;
		leftEndAux.z = leftEnd.z;

		for(int bay = 0; bay < storage.getNumberOfBays(); bay++) {
			
			double deltaX = bay * subsequentBayDelta.x;
			double deltaY = bay * subsequentBayDelta.y;
			
			leftEndAux.x = leftEnd.x + deltaX;
			leftEndAux.y = leftEnd.y + deltaY;

			rightEndAux.x = rightEnd.x + deltaX;
			rightEndAux.y =  rightEnd.y + deltaY;
						
			// look for the nearby path
			Path foundPath = null;
			Point pathPoint = new Point();
			Point candidatePathPointTmp = new Point();
			double distSq = Double.POSITIVE_INFINITY;
		
			for (Path path : paths) {
				double pointOffset = path.getNearestPointOnRay(leftEndAux.x, leftEndAux.y, rightEndAux.x, rightEndAux.y, candidatePathPointTmp);
				// A negative offset means the path has no nearest point on this ray.
				if (pointOffset < 0) continue; // this point is not actually "on the ray"
				// The distance is planar and measured from the rack face, not from the ray's outer
				// end.
				double thisPathDist = Utilities.getDistanceSq(leftEndAux.x, leftEndAux.y, candidatePathPointTmp.x,
						candidatePathPointTmp.y);
				if (thisPathDist < distSq) {
					foundPath = path;
					path.getPointAtOffset(pointOffset, pathPoint);
					distSq = thisPathDist;
				}
			}
		
			
			// Only connect the rack to path if the path is "close enough",
			// measured from the left end of the ray, which
			// lies along the outside edge of the rack.
			if(!(distSq <= getPassageWidthSquared(rack, side))) {
				foundPath = null;
			}
			
			// The access position is stored for every bay whether or not a path was found; it lies
			// at the ray's outer end.
			sideSuggestedPositions[bay] = new Position(rightEndAux, rotation, 0);
			
			if (foundPath != null) {
				sideSuggestedPathPositions[bay] = new Position(pathPoint, rotation, 0);
			}

		}
		return new Position[][] {sideSuggestedPositions, sideSuggestedPathPositions};
	}
	

	/**
	 * Collects all the paths with a point that is "close to the rack"
	 * This is used for later searching 
	 */
	void collectNearbyPaths() {

		Point[] corners = storage.getCorners();
		double storageY = storage.getFullHeight(); // over the entrances
		double storageX = storage.getFullWidth();
		Point tmpPointSL = new Point();
		
		for (Network net : (List<Network>) (List) storage.getLevel().getNetworks()) {

			// A set, so a path reached both from the network and through a connector is checked
			// once.
			Set<Path> storagePaths = new HashSet<>(net.paths());			
			// collect all possible paths - the ones of the network and also the ones connected directly to a connector
			Set<Path> connectedPaths =	net.nodes().stream().filter((n) -> n instanceof PointNode)
				.map(n -> (PointNode)n)
				.flatMap(pn -> pn.getConnectors().stream())
				.map(pnc -> pnc.getPathConnector())
				.filter(Objects::nonNull)
				.collect(Collectors.toSet());
			
			storagePaths.addAll(connectedPaths);

			for (Path path : storagePaths) {				
				// figure out if there is any point of the path
				//   inside the rack's geometry
				path.getStartPoint(tmpPointSL);
				// The start point is moved into storage axes, then shifted back by the storage x
				// and y, as corner 0 is. This makes the rectangle test run on an unrotated
				// rectangle. Only the path's start point is tested here.
				RackUtils.transformInPlaceToInner(storage, tmpPointSL);
				Point altered = new Point(tmpPointSL);

				altered.x += storage.getX();
				altered.y += storage.getY();
				
				Point corner = new Point(corners[0].x, corners[0].y);
				RackUtils.transformInPlaceToInner(storage, corner);
				corner.x += storage.getX();
				corner.y += storage.getY();
			
				if ( Utilities.isPointInsideRectangle(corner.x, corner.y, storageX, storageY, altered.x, altered.y)) {
						paths.add(path);
						continue;
				}			
				// Otherwise a path qualifies if its nearest point on a ray along a storage edge
				// lies within that edge's length of the ray start. The limit is the width for
				// edges 0-1 and 3-2 and the height for edges 1-2 and 0-3.
				if (path.getNearestPointOnRay(corners[0].x, corners[0].y, corners[1].x, corners[1].y, tmpPointSL) >=0) {
					if(	Utilities.getDistanceSq(corners[0].x, corners[0].y, tmpPointSL.x, tmpPointSL.y) <= Utilities.sqr(storageX)) {
						paths.add(path);
						continue;
					}
				}
				if (path.getNearestPointOnRay(corners[3].x, corners[3].y, corners[2].x, corners[2].y, tmpPointSL) >=0) {
					if(	Utilities.getDistanceSq(corners[3].x, corners[3].y, tmpPointSL.x, tmpPointSL.y) <= Utilities.sqr(storageX)) {
						paths.add(path);
						continue;
					}
				}
				
				if (path.getNearestPointOnRay(corners[1].x, corners[1].y, corners[2].x, corners[2].y, tmpPointSL) >=0) {
					if(	Utilities.getDistanceSq(corners[1].x, corners[1].y, tmpPointSL.x, tmpPointSL.y) <= Utilities.sqr(storageY)) {
						paths.add(path);
						continue;
					}
				}
				
				if (path.getNearestPointOnRay(corners[0].x, corners[0].y, corners[3].x, corners[3].y, tmpPointSL) >=0) {
					if(	Utilities.getDistanceSq(corners[0].x, corners[0].y, tmpPointSL.x, tmpPointSL.y) <= Utilities.sqr(storageY)) {
						paths.add(path);
						continue;
					}
				}
			}
		}			
	}

	
	/**
	 * Returns the squared width of the passage at the given side of a rack
	 * @param rack the rack for which the width is desired
	 * @param side the side of the rack
	 * @return the squared width of the passage
	 */
	private double getPassageWidthSquared(int rack, int side) {
		
		int lastRack = storage.getNumberOfRacks() -1;
		// Invalid input posts an error and returns 0, which rejects every path except one at zero
		// distance.
		if(rack < 0 || rack > lastRack || !( side == SIDE_A || side == SIDE_B) ) {
			storage.error("Internal error in calculating geometry points");
			return 0;
		}
		
		// With reversed loading, the index is mapped back so the left and right passages apply to
		// the physically outermost racks.
		if (storage.isLoadingDirectionReversed()) 
			rack = lastRack - rack;
		
		double regularPassageWidth = storage.getAisleWidth();
		
		// the outermost racks use the left and right passages
		double passageW;
		if (rack == 0 && side == SIDE_A) {
			passageW = storage.getLeftPassage();
		}
		else if (rack == lastRack && side == SIDE_B) {
			passageW = storage.getRightPassage();
		}
		else {
			passageW = regularPassageWidth;
		}
		// Squared so it compares directly with squared distances without a square root. Example: a
		// passage of 3 gives 9.
		return passageW * passageW;
	}
}
